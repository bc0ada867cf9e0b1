/*
 * Pairs page-path regex patterns with Chinese title strings in a fixed list order.
 */
package app.imagesaver;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

public abstract class TitleRules {
   /**
    * Patterns without $ match any path with that prefix; for example, "^/personal-center" matches
    * "/personal-center/orders". The notifications and daily-routine sub-entries come before their
    * prefix rules, so a lookup taking the first match would pick them.
    */
   public static final List titles = CollectionsKt.listOf(new Pair[]{new Pair(new Regex("^/practice/[^/]+$"), "练习"), new Pair(new Regex("^/score/[^/]+$"), "曲谱"), new Pair(new Regex("^/tutorials/[^/]+$"), "教程"), new Pair(new Regex("^/tutorials$"), "教程"), new Pair(new Regex("^/article/[^/]+$"), "文章"), new Pair(new Regex("^/sponsor$"), "赞助"), new Pair(new Regex("^/shop$"), "赞助"), new Pair(new Regex("^/mine/redeem$"), "兑换赞助码"), new Pair(new Regex("^/personal-center/notifications$"), "系统通知"), new Pair(new Regex("^/personal-center"), "个人中心"), new Pair(new Regex("^/sponsors$"), "赞助者名人堂"), new Pair(new Regex("^/request-score$"), "求谱"), new Pair(new Regex("^/daily-routine/breathe$"), "气息练习"), new Pair(new Regex("^/daily-routine/rhythm-trainer$"), "节奏练习"), new Pair(new Regex("^/daily-routine/midi-visualize$"), "MIDI 可视化"), new Pair(new Regex("^/daily-routine"), "日常练习"), new Pair(new Regex("^/tools/metronome$"), "节拍器"), new Pair(new Regex("^/tools$"), "工具"), new Pair(new Regex("^/mine/practice$"), "我的练习"), new Pair(new Regex("^/legal/support$"), "帮助与支持"), new Pair(new Regex("^/legal/terms$"), "用户协议"), new Pair(new Regex("^/legal/privacy$"), "隐私政策"), new Pair(new Regex("^/login/reset-password"), "重置密码")});
}
