package app.imagesaver;

import java.util.List;

public abstract class TitleRules {
   /**
    * Exact sub-pages come before their prefix patterns, such as "^/personal-center/notifications$"
    * ahead of "^/personal-center" and the "/daily-routine" pages ahead of "^/daily-routine". This
    * order only matters to a first-match lookup.
    */
   public static final List titles = g2.h.n0(new f2.b_2[]{new f2.b_2(new v2.d("^/practice/[^/]+$"), "练习"), new f2.b_2(new v2.d("^/score/[^/]+$"), "曲谱"), new f2.b_2(new v2.d("^/tutorials/[^/]+$"), "教程"), new f2.b_2(new v2.d("^/tutorials$"), "教程"), new f2.b_2(new v2.d("^/article/[^/]+$"), "文章"), new f2.b_2(new v2.d("^/sponsor$"), "赞助"), new f2.b_2(new v2.d("^/shop$"), "赞助"), new f2.b_2(new v2.d("^/mine/redeem$"), "兑换赞助码"), new f2.b_2(new v2.d("^/personal-center/notifications$"), "系统通知"), new f2.b_2(new v2.d("^/personal-center"), "个人中心"), new f2.b_2(new v2.d("^/sponsors$"), "赞助者名人堂"), new f2.b_2(new v2.d("^/request-score$"), "求谱"), new f2.b_2(new v2.d("^/daily-routine/breathe$"), "气息练习"), new f2.b_2(new v2.d("^/daily-routine/rhythm-trainer$"), "节奏练习"), new f2.b_2(new v2.d("^/daily-routine/midi-visualize$"), "MIDI 可视化"), new f2.b_2(new v2.d("^/daily-routine"), "日常练习"), new f2.b_2(new v2.d("^/tools/metronome$"), "节拍器"), new f2.b_2(new v2.d("^/tools$"), "工具"), new f2.b_2(new v2.d("^/mine/practice$"), "我的练习"), new f2.b_2(new v2.d("^/legal/support$"), "帮助与支持"), new f2.b_2(new v2.d("^/legal/terms$"), "用户协议"), new f2.b_2(new v2.d("^/legal/privacy$"), "隐私政策"), new f2.b_2(new v2.d("^/login/reset-password"), "重置密码")});
}
