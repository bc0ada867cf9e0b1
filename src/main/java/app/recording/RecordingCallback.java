/*
 * Lambda with two roles, chosen by constructor. Kind 0 receives a camera-permission result; if the
 * preparation is still current, it builds a CameraPreviewController, stores it in
 * PracticeRecording.camera and shows it, and ReadyCallback carries the outcome back. In every
 * other case the ResolveCallback gets a failure. Kind 1 receives the Result of a Debug operation
 * and returns it through the WebBridge under the request id. After any operation other than a
 * query it switches the main activity to its first tab.
 */
package app.recording;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Ref;

import app.bridge.ActionCall;
import app.bridge.ResolveCallback;
import app.bridge.WebBridge;
import app.imagesaver.WebChromeCallbacks;
import com.drarania.harmonicahome.root.MainActivity;
import kotlin.Result.Failure;
import f2.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

/** 摄像头权限结果回调（准备摄像头预览）与 Debug 操作结果回调（把 JSON 返回给 H5）。 */
public final class RecordingCallback extends Lambda implements Function1 {
    /**
     * Selects the branch in invoke: the permission constructor sets 0 and the bridge constructor
     * sets 1.
     */
    public final int kind;
    /**
     * Holds the generation number for kind 0 and the bridge request id for kind 1.
     */
    public final int sessionId;
    /**
     * Holds the session id string for kind 0 and the WebBridge for kind 1; target and callback
     * likewise change meaning by kind.
     */
    public final Object request;
    public final Object target;
    public final Object callback;

    @Override
    public final Object invoke(Object result) {
        switch (this.kind) {
            case 0: {
                boolean granted = (Boolean) result;
                // Each path that answers the caller breaks out of this block, so reaching its end
                // means a check failed and the cancellation failure below is sent.
                done: {
                    // The preparation counts as stale if the generation moved on, the state left
                    // ready, or another session or activity took over while the permission request
                    // was pending.
                    if (this.sessionId == PracticeRecording.generation && Intrinsics.areEqual(PracticeRecording.state, "ready")) {
                        RecordingWork current = PracticeRecording.session;
                        if (Intrinsics.areEqual(current != null ? current.id : null, (String) this.request)) {
                            Object host = PracticeRecording.activityRef.get();
                            AppCompatActivity activity = (AppCompatActivity) this.target;
                            if (host == activity) {
                                if (!granted) {
                                    Function1 reply = (Function1) this.callback;
                                    IllegalStateException error = new IllegalStateException("需要摄像头权限，请到系统设置中开启");
                                    reply.invoke(new Result(new Failure(error)));
                                    break done;
                                }
                                CameraPreviewController controller = new CameraPreviewController(activity, PracticeRecording.stageRect);
                                PracticeRecording.camera = controller;
                                // Shared between ReadyCallback and the catch block below, so only
                                // one of them can answer the caller.
                                Ref.BooleanRef store = new Ref.BooleanRef();
                                try {
                                    controller.show(new ReadyCallback(controller, this.sessionId, (String) this.request, store, (Function1) this.callback));
                                    break done;
                                } catch (Throwable e) {
                                    // If show throws, the controller is removed from global state
                                    // and released, and the failure goes through deliverOnce in
                                    // case ReadyCallback has already answered.
                                    PracticeRecording.camera = null;
                                    deliverOnce(store, (Function1) this.callback, new Failure(e));
                                    controller.release();
                                    break done;
                                }
                            }
                        }
                    }
                    Function1 reply = (Function1) this.callback;
                    IllegalStateException error = new IllegalStateException("录制准备已取消");
                    reply.invoke(new Result(new Failure(error)));
                }
                return Unit.INSTANCE;
            }
            default: {
                Object value = ((Result) result).value;
                WebBridge bridge = (WebBridge) this.request;
                // A result that arrives while the bridge is paused gets no reply.
                if (!bridge.paused) {
                    Throwable error = Result.exceptionOrNull(value);
                    int requestId = this.sessionId;
                    if (error == null) {
                        bridge.sendResult(requestId, (JSONObject) value, true);
                        Object params = ((ActionCall) this.target).payload;
                        // A payload that is not a JSONObject, or that has no operation field
                        // (optString then gives an empty string), counts as a non-query, so the
                        // tab switch below still happens.
                        JSONObject object = params instanceof JSONObject ? (JSONObject) params : null;
                        // 非查询操作完成后回到首页标签
                        if (!Intrinsics.areEqual(object != null ? object.optString("operation") : null, "get")) {
                            // The tab changes only when the web client's host is a MainActivity.
                            AppCompatActivity host = ((WebChromeCallbacks) this.callback).getWebViewClient();
                            MainActivity activity = host instanceof MainActivity ? (MainActivity) host : null;
                            if (activity != null) {
                                activity.selectTab(0);
                            }
                        }
                    } else {
                        String message = error.getMessage();
                        // An exception without a message is reported with the fixed Debug failure
                        // text.
                        bridge.sendResult(requestId, message == null ? "Debug 操作失败" : message, false);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }

    public RecordingCallback(WebBridge bridge, int requestId, ActionCall call, WebChromeCallbacks callbacks) {
        super(1);
        this.kind = 1;
        this.request = bridge;
        this.sessionId = requestId;
        this.target = call;
        this.callback = callbacks;
    }

    /** 只回调一次结果，之后的结果忽略。 */
    public static final void deliverOnce(Ref.BooleanRef store, Function1 callback, Object value) {
        // The flag is set before the callback runs, so a delivery that the callback itself
        // triggers is also ignored.
        if (!store.element) {
            store.element = true;
            callback.invoke(new Result(value));
        }
    }

    public RecordingCallback(int sessionId, String requestId, AppCompatActivity activity, ResolveCallback callback) {
        super(1);
        this.kind = 0;
        this.sessionId = sessionId;
        this.request = requestId;
        this.target = activity;
        this.callback = callback;
    }
}
