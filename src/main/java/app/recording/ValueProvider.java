/*
 * Zero-argument Lambda whose result depends on kind: 0 begins recording a work, 1 reads an
 * AtomicBoolean, 3 recreates the home tab of a MainActivity held weakly, and any other kind works
 * out the Uri that a WebPageActivity should load.
 */
package app.recording;

import android.net.Uri;

import app.config.AppLinks;
import com.drarania.harmonicahome.root.MainActivity;
import com.drarania.harmonicahome.web.WebPageActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 无参回调：0 倒计时中开始录制，1 读取标记，2 取生命周期相关对象，3 重建主页标签，其余解析网页地址。
 */
public final class ValueProvider extends Lambda implements Function0 {
    public final int kind;
    public final Object payload;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // PlaybackTask passes this instance to camera startRecording. When invoked, it
                // begins recording only if finalizing has not started and the state is still
                // countdown.
                if (!PracticeRecording.finalizing && Intrinsics.areEqual(PracticeRecording.state, "countdown")) {
                    PracticeRecording.INSTANCE.beginRecording((RecordingWork) this.payload);
                }
                return Unit.INSTANCE;
            }
            case 1:
                return ((AtomicBoolean) this.payload).get();
            case 3: {
                // The activity is held weakly, so a MainActivity that has been collected makes
                // this a no-op.
                MainActivity activity = (MainActivity) ((WeakReference) this.payload).get();
                if (activity != null) {
                    activity.recreateHomeTab();
                }
                return Unit.INSTANCE;
            }
            default: {
                String url = ((WebPageActivity) this.payload).getIntent().getStringExtra("url");
                Uri uri;
                // Uri.parse returns a Uri for any non-null string, so the path fallback below
                // applies only when the url extra is missing.
                if (url != null) {
                    uri = Uri.parse(url);
                } else {
                    uri = null;
                }
                if (uri == null) {
                    // 没有完整地址时按 path 拼接站点地址
                    String path = ((WebPageActivity) this.payload).getIntent().getStringExtra("path");
                    // A missing path extra falls back to the root path.
                    uri = AppLinks.withPath(path == null ? "/" : path, AppLinks.currentUri);
                }
                return uri;
            }
        }
    }

    public ValueProvider(RecordingWork work) {
        super(0);
        this.kind = 0;
        this.payload = work;
    }

    public ValueProvider(int kind, Object payload) {
        super(0);
        this.kind = kind;
        this.payload = payload;
    }
}
