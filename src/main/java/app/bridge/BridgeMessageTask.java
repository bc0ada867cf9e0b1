/*
 * Runs one bridge request against a WebBridge. It reaches the WebView and the host only through
 * the bridge's weak references, so a collected page or activity turns the work into a no-op. A
 * page message is parsed into an action name, an optional numeric id and an optional payload. The
 * name is looked up in NativeAction, and the action is dispatched by ordinal to handlers for
 * session sync, screen, links, images, titles, recording and debug accounts. Handlers that answer
 * the page need an id and reply through bridge.sendResult or a callback holding the bridge and id,
 * sometimes after handing work to a background executor. Unknown actions get an explanatory error,
 * malformed messages are only logged, and nothing is handled while the bridge is paused.
 */
package app.bridge;

import app.media.FileStore;
import app.media.TaskRunnable;

import app.account.DebugAccountTask;

import app.tasks.RecordingListTask;

import app.recording.RecordingWork;
import app.recording.PracticeRecording;
import app.recording.RecordingCallback;
import app.recording.StopAction;
import app.recording.StartCallback;

import app.config.AppLinks;
import app.config.AppSettings;

import app.imagesaver.ImageSaver;
import app.imagesaver.WebChromeCallbacks;

import app.navigation.RecordingNavigator;


import app.session.SessionStore;

import kotlin.Result.Failure;
import f2.Result;

import app.host.HostActivity;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

// bridge 任务：kind 为 0 时在 WebView 中执行脚本，否则解析网页发来的 json 消息并按 action 分发
public final class BridgeMessageTask implements Runnable {
    /**
     * Selects the branch in run. A value of 0 evaluates payload as a script, and any other value
     * treats payload as a JSON message from the page.
     */
    public final int kind;
    public final WebBridge bridge;
    public final String payload;

    public BridgeMessageTask(WebBridge bridge, String payload, int kind) {
        this.kind = kind;
        this.bridge = bridge;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // These locals are shared by the action cases. flag is the false fallback used when a
        // Boolean payload is absent, and boolValue and value hold the Boolean once one is seen.
        // Only one case runs per call, so value starts null in each; a payload of "yes" is not a
        // Boolean, so value stays null and false is passed on.
        boolean flag = false;
        Boolean boolValue = null;
        Object value = null;
        switch (this.kind) {
            case 0: {
                WebBridge bridge = this.bridge;
                String script = this.payload;
                // The WebView is held weakly by the bridge, so if it has been collected the script
                // is simply dropped. The result callback is null, so whatever the script returns
                // is discarded.
                WebView wv = (WebView) bridge.viewRef.get();
                if (wv != null) {
                    wv.evaluateJavascript(script, null);
                }
                return;
            }
            default: {
                WebBridge bridge = this.bridge;
                String rawJson = this.payload;
                // While the bridge is paused the whole message is discarded without any reply,
                // even when it carried an id.
                if (!bridge.paused) {
                    Object parsed;
                    // A JSON syntax error is caught and wrapped in a Failure instead of being
                    // thrown. The next line then maps it to null, and the message is routed as
                    // invalid rather than ending the runnable with an exception.
                    try {
                        parsed = new JSONObject(rawJson);
                    } catch (Throwable t) {
                        parsed = new Failure(t);
                    }
                    JSONObject messageObject = (JSONObject) (parsed instanceof Failure ? null : parsed);
                    InvalidMessage invalidMessage = InvalidMessage.INSTANCE;
                    Object dispatch;
                    if (messageObject != null) {
                        // optString returns an empty string for a missing action, so an empty
                        // action and an absent one both become null and end up as invalidMessage.
                        // For example {"id":3} is only logged, and id 3 never gets a reply.
                        String rawAction = messageObject.optString("action");
                        String actionName = rawAction;
                        if (actionName.length() <= 0) {
                            actionName = null;
                        }
                        if (actionName != null) {
                            Integer intOrNull;
                            // A missing id and an explicit JSON null both give a null id, which
                            // means no reply can be sent later. Any other value is read through
                            // optInt.
                            if (messageObject.isNull("id")) {
                                intOrNull = null;
                            } else {
                                intOrNull = messageObject.optInt("id");
                            }
                            // A JSON null payload is turned into Java null so that handlers can
                            // test payload == null. In action case 0, that null means sign-out.
                            Object payloadValue = messageObject.isNull("payload") ? null : messageObject.opt("payload");
                            NativeAction.registry.getClass();
                            // The lookup uses the exact action name. On a miss, the name and id
                            // are kept so the page can still be told the action is unsupported.
                            NativeAction nativeAction = (NativeAction) NativeAction.byName.get(actionName);
                            if (nativeAction == null) {
                                dispatch = new UnknownActionResult(intOrNull, actionName);
                            } else {
                                dispatch = new OkResult(new ActionCall(intOrNull, nativeAction, payloadValue, 22, false));
                            }
                        } else {
                            dispatch = invalidMessage;
                        }
                    } else {
                        dispatch = invalidMessage;
                    }
                    if (dispatch instanceof OkResult) {
                        ActionCall actionCall = ((OkResult) dispatch).message;
                        String defaultError = "录制操作失败";
                        // The host is held weakly. Once it is gone, every recognised action is
                        // dropped silently, including those that would otherwise reply.
                        WebChromeCallbacks activity = (WebChromeCallbacks) bridge.hostRef.get();
                        if (activity != null) {
                            // Dispatch is on the enum ordinal, so the position of each
                            // NativeAction constant decides which handler runs. An ordinal with no
                            // case here, such as 4, reaches default and does nothing.
                            l1: switch (((NativeAction) actionCall.action).ordinal()) {
                                case 0: {
                                    // Session sync starts here. A payload that is not an object,
                                    // or a missing or blank userId, leaves bridge.title null, and
                                    // the account checks below compare that null against the
                                    // stored owner.
                                    Object p = actionCall.payload;
                                    JSONObject repr = p instanceof JSONObject ? (JSONObject) p : null;
                                    String st;
                                    if (repr == null || (st = repr.optString("userId")) == null || StringsKt.isBlank(st)) {
                                        st = null;
                                    }
                                    bridge.title = st;
                                    Object sessionPayload = actionCall.payload;
                                    // A null payload signs out: the in-memory session and the
                                    // persisted "supabase" entry are both cleared. Each step of
                                    // the editor chain is null-checked, so a missing prefs store
                                    // just skips persistence.
                                    if (sessionPayload == null) {
                                        SessionStore.session = null;
                                        SharedPreferences pref = SessionStore.prefs;
                                        if (pref != null) {
                                            SharedPreferences.Editor editor = pref.edit();
                                            if (editor != null) {
                                                SharedPreferences.Editor edited = editor.remove("supabase");
                                                if (edited != null) {
                                                    edited.apply();
                                                }
                                            }
                                        }
                                    } else {
                                        String sessionJson;
                                        JSONObject sessionObject = sessionPayload instanceof JSONObject ? (JSONObject) sessionPayload : null;
                                        if (sessionObject != null) {
                                            sessionJson = sessionObject.toString();
                                        } else {
                                            sessionJson = null;
                                        }
                                        // A non-null payload that is not a JSON object is logged
                                        // and ignored. The previous session stays both in memory
                                        // and in prefs, although bridge.title has already been
                                        // updated above.
                                        if (sessionJson == null) {
                                            Log.w("SessionStore", "session payload 不是对象，忽略");
                                        } else {
                                            SessionStore.session = sessionJson;
                                            SharedPreferences pref = SessionStore.prefs;
                                            if (pref != null) {
                                                SharedPreferences.Editor editor = pref.edit();
                                                if (editor != null) {
                                                    SharedPreferences.Editor edited = editor.putString("supabase", sessionJson);
                                                    if (edited != null) {
                                                        edited.apply();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    SharedPreferences settingsPrefs = AppSettings.prefs;
                                    String currentUserId = bridge.title;
                                    WebView wv = (WebView) bridge.viewRef.get();
                                    String url;
                                    Uri uri;
                                    // The page URL decides whether stored user data may be
                                    // cleared. With no WebView, or a WebView without a URL, the
                                    // whole check is skipped.
                                    if (wv != null && (url = wv.getUrl()) != null) {
                                        uri = Uri.parse(url);
                                    } else {
                                        uri = null;
                                    }
                                    // 当前页面属于站点且登录账号已变化时，清理旧账号的数据
                                    if (uri != null) {
                                        Uri debugAccountUri = AppLinks.baseUri;
                                        if (AppSettings.sameOrigin(uri, AppLinks.baseUri)) {
                                            String storedUserId = AppSettings.owner;
                                            // Clearing happens only when an owner is stored and
                                            // differs from the current one. A stored "u1" with a
                                            // current null (signed out) is cleared, while a stored
                                            // null is never cleared.
                                            if (storedUserId != null && !storedUserId.equals(currentUserId)) {
                                                AppSettings.clearUser();
                                            }
                                        }
                                    }
                                    PracticeRecording practiceRecording = PracticeRecording.INSTANCE;
                                    // The recording owner is PracticeRecording.userId, falling
                                    // back to the owner of the session work. It is null when
                                    // neither exists.
                                    String recordingOwner = PracticeRecording.userId;
                                    if (recordingOwner == null) {
                                        RecordingWork recordingWork = PracticeRecording.session;
                                        if (recordingWork != null) {
                                            recordingOwner = recordingWork.owner;
                                        } else {
                                            recordingOwner = null;
                                        }
                                    }
                                    // The comparison target is the FileStore user id, or null if
                                    // no store has been created yet. areEqual treats two nulls as
                                    // equal, so an active recording with no owner and no store is
                                    // left running; a mismatch is only logged here, and the stop
                                    // or cancel follows.
                                    if (PracticeRecording.getActive() && !Intrinsics.areEqual(recordingOwner, PracticeRecording.store != null ? FileStore.getUserId() : null)) {
                                        Log.i("PracticeRecording", "录制账号发生变化：阶段=" + PracticeRecording.state);
                                    }
                                    // 录制进行中账号变了：停止或取消当前录制
                                    if (!PracticeRecording.getActive() || Intrinsics.areEqual(recordingOwner, PracticeRecording.store != null ? FileStore.getUserId() : null)) {
                                        break;
                                    }
                                    // If a capture is already running, the recording is stopped
                                    // with StopAction.STOP. Otherwise it is still preparing and is
                                    // cancelled by its work id.
                                    if (PracticeRecording.getHasCapture()) {
                                        practiceRecording.stop(true, StopAction.STOP);
                                        break;
                                    }
                                    RecordingWork work = PracticeRecording.session;
                                    String workId;
                                    Unit unit;
                                    if (work != null && (workId = work.id) != null) {
                                        practiceRecording.cancelPreparing(workId);
                                        unit = Unit.INSTANCE;
                                    } else {
                                        unit = null;
                                    }
                                    // When there is no session id to cancel by, the state is reset
                                    // by hand instead. generation is bumped first, then the idle
                                    // state is published through notifyState(null).
                                    if (unit == null) {
                                        PracticeRecording.generation++;
                                        PracticeRecording.state = "idle";
                                        practiceRecording.reset();
                                        PracticeRecording.notifyState(null);
                                    }
                                    break;
                                }
                                case 1: {
                                    // The host activity and the bridge are passed to KeepScreenOn.
                                    // A missing or non-Boolean payload counts as false.
                                    WeakHashMap weakHashMap = KeepScreenOn.holdersByActivity;
                                    HostActivity hostActivity = activity.getWebViewClient();
                                    Object p = actionCall.payload;
                                    if (p instanceof Boolean) {
                                        boolValue = (Boolean) p;
                                        value = boolValue;
                                    }
                                    KeepScreenOn.setKeepScreenOn(hostActivity, bridge, value != null ? boolValue.booleanValue() : flag);
                                    break;
                                }
                                case 2: {
                                    Object object3 = actionCall.payload;
                                    // Only a String payload is handled. A parse failure is caught
                                    // and the link is ignored, and neither that case nor a
                                    // non-String payload gets any reply.
                                    String link = object3 instanceof String ? (String) object3 : null;
                                    if (link != null) {
                                        HostActivity p = activity.getWebViewClient();
                                        Object parsedUri = null;
                                        try {
                                            parsedUri = Uri.parse(link);
                                        } catch (Throwable t4) {
                                            parsedUri = new Failure(t4);
                                        }
                                        Uri uri = (Uri) (parsedUri instanceof Failure ? null : parsedUri);
                                        if (uri != null) {
                                            SessionStore.openExternal(p, uri);
                                            break;
                                        }
                                    }
                                    break;
                                }
                                case 3: {
                                    // saveImage needs an id because its answer comes back through
                                    // a callback. Without one the request is only logged.
                                    Integer idValue = (Integer) actionCall.id;
                                    if (idValue != null) {
                                        int requestId = idValue.intValue();
                                        Object saveImage = actionCall.payload;
                                        String imageSource = saveImage instanceof String ? (String) saveImage : null;
                                        WebChromeCallbacks activity3 = (WebChromeCallbacks) bridge.hostRef.get();
                                        Context context;
                                        if (activity3 != null) {
                                            context = activity3.getWebViewClient().getApplicationContext();
                                        } else {
                                            context = null;
                                        }
                                        // A missing, non-String or blank source is answered at
                                        // once with a "参数不对" failure. So is a host that vanished
                                        // between the two weak lookups.
                                        if (imageSource == null || StringsKt.isBlank(imageSource) || context == null) {
                                            bridge.sendResult(requestId, "参数不对", false);
                                            break;
                                        } else {
                                            // The save runs on ImageSaver.executor. The
                                            // ResolveCallback carries the bridge and request id
                                            // that any later reply to the page requires.
                                            TaskRunnable runnable = new TaskRunnable(new ResolveCallback(bridge, requestId, 1), context, imageSource, 22);
                                            ImageSaver.executor.execute(runnable);
                                            break;
                                        }
                                    } else {
                                        Log.w("Bridge", "saveImage 没带 id，忽略");
                                        break;
                                    }
                                }
                                case 5: {
                                    Object p = actionCall.payload;
                                    // Only a String payload is forwarded to onReceivedTitle; any
                                    // other payload is ignored.
                                    String newTitle = p instanceof String ? (String) p : null;
                                    if (newTitle == null) {
                                        break;
                                    }
                                    activity.onReceivedTitle(newTitle);
                                    break;
                                }
                                case 6: {
                                    // Forwards to the host's onHideCustomView, using no payload
                                    // and sending no reply.
                                    activity.onHideCustomView();
                                    break;
                                }
                                case 7: {
                                    Object p = actionCall.payload;
                                    // Any JSON number is accepted and truncated by intValue, so
                                    // 2.9 becomes 2. Anything else is ignored.
                                    Number progress = p instanceof Number ? (Number) p : null;
                                    if (progress == null) {
                                        break;
                                    }
                                    activity.openTab(progress.intValue());
                                    break;
                                }
                                case 8: {
                                    Object p = actionCall.payload;
                                    // Boolean handling is the same as in case 1, but the value
                                    // goes straight to the host's setKeepScreenOn.
                                    if (p instanceof Boolean) {
                                        boolValue = (Boolean) p;
                                        value = boolValue;
                                    }
                                    activity.setKeepScreenOn(value != null ? boolValue.booleanValue() : flag);
                                    break;
                                }
                                case 9: {
                                    // Recording operations always answer, so they need an id and a
                                    // live WebView. Without either, the request is dropped
                                    // silently.
                                    Integer idValue = (Integer) actionCall.id;
                                    if (idValue == null) {
                                        break;
                                    }
                                    int requestId = idValue.intValue();
                                    WebView wv = (WebView) bridge.viewRef.get();
                                    if (wv == null) {
                                        break;
                                    }
                                    PracticeRecording practiceRecording = PracticeRecording.INSTANCE;
                                    HostActivity recording = activity.getWebViewClient();
                                    ResolveCallback callback = new ResolveCallback(bridge, requestId, 0);
                                    // The FileStore is created lazily and cached in
                                    // PracticeRecording.store. Later operations and the owner
                                    // comparison in case 0 therefore see the same instance.
                                    FileStore fileStore = PracticeRecording.store;
                                    if (fileStore == null) {
                                        fileStore = new FileStore(recording, 24);
                                        PracticeRecording.store = fileStore;
                                    }
                                    Object params = actionCall.payload;
                                    Throwable error;
                                    // 每个录制操作要么自行回复后跳出，要么抛出异常，由下方统一回复失败
                                    try {
                                        // A payload that is not a JSON object fails at once with
                                        // 录制参数不正确.
                                        JSONObject request = params instanceof JSONObject ? (JSONObject) params : null;
                                        if (request == null) {
                                            throw new IllegalStateException("录制参数不正确");
                                        }
                                        // getString throws when operation is missing, and the
                                        // catch then reports JSONObject's own message.
                                        String operation = request.getString("operation");
                                        if (operation == null) {
                                            throw new IllegalStateException("不支持的录制操作");
                                        }
                                        BridgeEvent bridgeEvent = BridgeEvent.RECORDING_WORKS_CHANGED;
                                        // The switch is on the string's hash code, and each case
                                        // confirms the match with equals, since different strings
                                        // can share a hash. A failed confirmation throws the same
                                        // unsupported-operation error as default.
                                        switch (operation.hashCode()) {
                                            case -1367751899: {
                                                if (!operation.equals("camera")) {
                                                    throw new IllegalStateException("不支持的录制操作");
                                                }
                                                // camera, like the other asynchronous operations,
                                                // hands callback on and leaves the action switch.
                                                // The reply comes from that callback, not from the
                                                // failure path below.
                                                PracticeRecording.startCameraPermission(recording, PracticeRecording.readId(request, fileStore), callback);
                                                break l1;
                                            }
                                            case -1367724422: {
                                                if (!operation.equals("cancel")) {
                                                    throw new IllegalStateException("不支持的录制操作");
                                                }
                                                // After the preparation is cancelled, the reply is
                                                // the current status object from buildStatus.
                                                practiceRecording.cancelPreparing(PracticeRecording.readId(request, fileStore));
                                                JSONObject json = PracticeRecording.buildStatus(null);
                                                Throwable ex = Result.exceptionOrNull(json);
                                                if (ex == null) {
                                                    bridge.sendResult(requestId, json, true);
                                                    break l1;
                                                } else {
                                                    String message = ex.getMessage();
                                                    bridge.sendResult(requestId, message == null ? "录制操作失败" : message, false);
                                                    break l1;
                                                }
                                            }
                                            case -1335458389: {
                                                if (!operation.equals("delete")) {
                                                    throw new IllegalStateException("不支持的录制操作");
                                                }
                                                // After the delete, HomeEventBus listeners are told
                                                // the works list changed, and then the page receives
                                                // {"deleted":true}.
                                                fileStore.deleteWork(PracticeRecording.readId(request, fileStore));
                                                List handlers = HomeEventBus.handlers;
                                                HomeEventBus.emit(bridgeEvent, null);
                                                JSONObject json = new JSONObject().put("deleted", true);
                                                Throwable ex = Result.exceptionOrNull(json);
                                                if (ex == null) {
                                                    bridge.sendResult(requestId, json, true);
                                                    break l1;
                                                } else {
                                                    String message = ex.getMessage();
                                                    bridge.sendResult(requestId, message == null ? "录制操作失败" : message, false);
                                                    break l1;
                                                }
                                            }
                                            case -1307827859: {
                                                if (!operation.equals("editor")) {
                                                    throw new IllegalStateException("不支持的录制操作");
                                                }
                                                // readWork runs before the active check, so a bad id
                                                // is reported before 请先结束录制.
                                                RecordingWork work = fileStore.readWork(PracticeRecording.readId(request, fileStore));
                                                if (PracticeRecording.getActive()) {
                                                    throw new IllegalStateException("请先结束录制");
                                                }
                                                // 仅当打开的是刚录完、未中断的草稿时算作新录制
                                                boolean newRecording = false;
                                                // The requested flag counts only if the work is the
                                                // session's current work, with the same owner, the
                                                // state is "draft" and the work was not interrupted.
                                                // Reopening an older work with newRecording true
                                                // still opens the editor with false.
                                                if (request.optBoolean("newRecording")) {
                                                    RecordingWork current = PracticeRecording.session;
                                                    if (Intrinsics.areEqual(current != null ? current.id : null, work.id)) {
                                                        RecordingWork latest = PracticeRecording.session;
                                                        if (Intrinsics.areEqual(latest != null ? latest.owner : null, work.owner) && Intrinsics.areEqual(PracticeRecording.state, "draft") && !work.interrupted) {
                                                            newRecording = true;
                                                        }
                                                    }
                                                }
                                                RecordingNavigator.openEditor(recording, work.id, newRecording);
                                                JSONObject json = new JSONObject().put("opened", true);
                                                Throwable ex = Result.exceptionOrNull(json);
                                                if (ex == null) {
                                                    bridge.sendResult(requestId, json, true);
                                                    break l1;
                                                } else {
                                                    String message = ex.getMessage();
                                                    bridge.sendResult(requestId, message == null ? "录制操作失败" : message, false);
                                                    break l1;
                                                }
                                            }
                                            case -934594754: {
                                                if (!operation.equals("rename")) {
                                                    throw new IllegalStateException("不支持的录制操作");
                                                }
                                                RecordingWork work = fileStore.readWork(PracticeRecording.readId(request, fileStore));
                                                String title = request.getString("title");
                                                // The title is trimmed and then cut to its first 100
                                                // characters, so "  Take 1  " becomes "Take 1". A
                                                // title made only of spaces trims to empty and
                                                // throws below.
                                                String trimmed = StringsKt.take(StringsKt.trim(title).toString(), 100);
                                                if (!(trimmed.length() <= 0)) {
                                                    work.title = trimmed;
                                                    // The renamed work is saved and listeners are
                                                    // notified before the page gets the work's summary
                                                    // JSON.
                                                    fileStore.writeWork(work);
                                                    List handlers = HomeEventBus.handlers;
                                                    HomeEventBus.emit(bridgeEvent, null);
                                                    JSONObject json = work.toSummaryJson(fileStore);
                                                    Throwable ex = Result.exceptionOrNull(json);
                                                    if (ex == null) {
                                                        bridge.sendResult(requestId, json, true);
                                                        break l1;
                                                    } else {
                                                        String message = ex.getMessage();
                                                        bridge.sendResult(requestId, message == null ? "录制操作失败" : message, false);
                                                        break l1;
                                                    }
                                                }
                                                throw new IllegalArgumentException("作品名称不能为空");
                                            }
                                            case -892481550: {
                                                if (!operation.equals("status")) {
                                                    throw new IllegalStateException("不支持的录制操作");
                                                }
                                                JSONObject json = PracticeRecording.buildStatus(null);
                                                Throwable ex = Result.exceptionOrNull(json);
                                                if (ex == null) {
                                                    bridge.sendResult(requestId, json, true);
                                                    break l1;
                                                } else {
                                                    String message = ex.getMessage();
                                                    bridge.sendResult(requestId, message == null ? "录制操作失败" : message, false);
                                                    break l1;
                                                }
                                            }
                                            case -318370553: {
                                                if (!operation.equals("prepare")) {
                                                    throw new IllegalStateException("不支持的录制操作");
                                                }
                                                // Recording may only be prepared from a practice
                                                // page. The path must be /practice/ plus one
                                                // non-empty segment and an optional trailing slash,
                                                // so /practice/abc/ passes while /practice/abc/x and
                                                // /practice/ fail.
                                                String path = Uri.parse(wv.getUrl()).getPath();
                                                if (path != null) {
                                                    Pattern pattern = Pattern.compile("/practice/[^/]+/?");
                                                    if (pattern.matcher(path).matches()) {
                                                        JSONObject options = request.getJSONObject("options");
                                                        practiceRecording.prepare(recording, wv, options, callback);
                                                        break l1;
                                                    }
                                                }
                                                throw new IllegalStateException("请从学习页开始录制");
                                            }
                                            case 3322014: {
                                                if (!operation.equals("list")) {
                                                    throw new IllegalStateException("不支持的录制操作");
                                                }
                                                // Listing runs on PracticeRecording.ioExecutor and
                                                // answers through callback.
                                                RecordingListTask listTask = new RecordingListTask(fileStore, 4, callback);
                                                PracticeRecording.ioExecutor.execute(listTask);
                                                break l1;
                                            }
                                            case 3540994: {
                                                if (!operation.equals("stop")) {
                                                    throw new IllegalStateException("不支持的录制操作");
                                                }
                                                RecordingWork current = PracticeRecording.session;
                                                String currentId = current != null ? current.id : null;
                                                // stop is refused unless the requested id equals the
                                                // current session id. A request naming any other
                                                // work therefore cannot end the running recording.
                                                if (!Intrinsics.areEqual(currentId, PracticeRecording.readId(request, fileStore))) {
                                                    throw new IllegalStateException("录制会话已失效");
                                                }
                                                // A manual stop passes false, and callback is
                                                // wrapped with the FileStore in a StartCallback.
                                                practiceRecording.stop(false, new StartCallback(callback, 1, fileStore));
                                                break l1;
                                            }
                                            case 3556498: {
                                                if (!operation.equals("test")) {
                                                    throw new IllegalStateException("不支持的录制操作");
                                                }
                                                PracticeRecording.runTest(recording, callback);
                                                break l1;
                                            }
                                            case 109757538: {
                                                if (!operation.equals("start")) {
                                                    throw new IllegalStateException("不支持的录制操作");
                                                }
                                                practiceRecording.startProjection(recording, PracticeRecording.readId(request, fileStore), callback);
                                                break l1;
                                            }
                                            default: {
                                                throw new IllegalStateException("不支持的录制操作");
                                            }
                                        }
                                    } catch (Throwable th) {
                                        error = th;
                                    }
                                    // This point is reached only through the catch. The thrown
                                    // message, or defaultError when the message is null, goes back
                                    // as the failure reply.
                                    Failure result = new Failure(error);
                                    Throwable ex = Result.exceptionOrNull(result);
                                    WebBridge target = callback.bridge;
                                    int targetId = callback.id;
                                    if (ex != null) {
                                        String errormsg = ex.getMessage();
                                        target.sendResult(targetId, errormsg == null ? defaultError : errormsg, false);
                                        break;
                                    } else {
                                        target.sendResult(targetId, result, true);
                                        break;
                                    }
                                }
                                case 10: {
                                    Integer idValue = (Integer) actionCall.id;
                                    if (idValue == null) {
                                        break;
                                    }
                                    int requestId = idValue.intValue();
                                    // Debug-account requests need an id for the reply. The page
                                    // URI is captured here and given to MineTitleProvider together
                                    // with the bridge.
                                    WebView wv = (WebView) bridge.viewRef.get();
                                    String url;
                                    Uri pageUri;
                                    if (wv != null && (url = wv.getUrl()) != null) {
                                        pageUri = Uri.parse(url);
                                    } else {
                                        pageUri = null;
                                    }
                                    SharedPreferences settingsPrefs = AppSettings.prefs;
                                    Object p = actionCall.payload;
                                    MineTitleProvider request = new MineTitleProvider(bridge, pageUri);
                                    RecordingCallback reply = new RecordingCallback(bridge, requestId, actionCall, activity);
                                    JSONObject params = p instanceof JSONObject ? (JSONObject) p : null;
                                    String operation;
                                    if (params != null) {
                                        operation = params.optString("operation");
                                    } else {
                                        operation = null;
                                    }
                                    // A missing operation or token becomes an empty string, which
                                    // then fails the gate below instead of throwing.
                                    if (operation == null) {
                                        operation = "";
                                    }
                                    String accessToken;
                                    if (params != null) {
                                        accessToken = params.optString("accessToken");
                                    } else {
                                        accessToken = null;
                                    }
                                    if (accessToken == null) {
                                        accessToken = "";
                                    }
                                    // 只允许在站点的「我的」页、带登录令牌时操作 Debug 账号
                                    if (pageUri != null) {
                                        Uri debugAccountUri = AppLinks.baseUri;
                                        // The gate requires the same origin as AppLinks.baseUri, a
                                        // path of exactly "/mine" (so "/mine/" fails), an
                                        // operation of get, set or reset, and a non-blank token.
                                        // If any check fails, the reply is the error below.
                                        if (AppSettings.sameOrigin(pageUri, AppLinks.baseUri) && Intrinsics.areEqual(pageUri.getPath(), "/mine") && ArraysKt.toSet(new String[]{"get", "set", "reset"}).contains(operation) && !StringsKt.isBlank(accessToken)) {
                                            try {
                                                // Only set reads a url, which is normalised through
                                                // SessionStore.normalizeUrl. An exception there
                                                // becomes a Failure that is reported through reply,
                                                // and for get and reset, value stays null when it is
                                                // passed to the task.
                                                if (operation.equals("set")) {
                                                    String accountUrl = params.optString("url");
                                                    value = SessionStore.normalizeUrl(accountUrl);
                                                }
                                            } catch (Throwable th2) {
                                                value = new Failure(th2);
                                            }
                                            if (value instanceof Failure) {
                                                Throwable throwable = Result.exceptionOrNull(value);
                                                Failure failure = new Failure(throwable);
                                                reply.invoke(new Result(failure));
                                                break;
                                            }
                                            // An accepted request runs on AppSettings.executor.
                                            // The token, reply, MineTitleProvider, normalised
                                            // value and operation all travel with the task.
                                            DebugAccountTask poolTask = new DebugAccountTask(accessToken, reply, request, value, operation, 1);
                                            AppSettings.executor.execute(poolTask);
                                            break;
                                        }
                                    }
                                    Throwable t5 = new IllegalArgumentException("请在「我的」页使用已登录的 Debug 账号操作");
                                    Failure failure = new Failure(t5);
                                    reply.invoke(new Result(failure));
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    } else if (dispatch instanceof UnknownActionResult) {
                        // A name found in AllowedActions.allowedActions gets the text saying
                        // Android lacks the feature. Any other name gets the text asking the user
                        // to upgrade the app.
                        Set unsupported = AllowedActions.allowedActions;
                        UnknownActionResult unknownActionResult = (UnknownActionResult) dispatch;
                        String errorText = unsupported.contains(unknownActionResult.action) ? "安卓版不支持该功能" : "当前 App 版本不支持该功能，请升级";
                        Log.w("Bridge", "不认识的 action: " + unknownActionResult.action);
                        Number unknownActionID = unknownActionResult.id;
                        // The page is told only when it sent an id. The warning log is written
                        // either way.
                        if(unknownActionID != null) {
                            bridge.sendResult(unknownActionID.intValue(), errorText, false);
                        }
                    } else if(dispatch.equals(invalidMessage)) {
                        // Invalid messages are never answered, and only the first 200 characters
                        // of the raw text are logged.
                        Log.w("Bridge", "bridge 消息解析失败: " + StringsKt.take(rawJson, 200));
                    }
                }
                return;
            }
        }
    }
}
