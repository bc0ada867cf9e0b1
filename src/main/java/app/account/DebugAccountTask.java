/*
 * Runs one of two deferred jobs chosen by kind, with its inputs held in five untyped slots that
 * each kind reads differently. Kind 1 moves to the main thread, asks the request function for the
 * signed-in user id, changes or clears the debug home through AppSettings, and replies with a
 * Result holding either an owner/url JSONObject or a Failure. The other kind ends the audio test.
 * It drops the file if the test was already answered, forwards a capture Failure, or plays the
 * file and leaves the answer to the player's listeners.
 */
package app.account;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.config.AppSettings;
import app.recording.PlaybackCompletionListener;
import app.recording.PlaybackErrorListener;
import app.recording.PreviewCleanupAction;

import f2.Result;

import kotlin.Result.Failure;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Kind 1: a debug-account operation (get, set or reset of the debug home) for the bridge.
 * Kind 3: the second step of the audio test, which plays the recorded test file back.
 */
public final class DebugAccountTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    /**
     * Selects the job in run: 1 is the account job, and every other value takes the playback
     * branch, so the five slots must be filled to match the kind.
     */
    public final int kind;

    public DebugAccountTask(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                // Runs on AppSettings.executor. The page check reads the WebView and the reply
                // touches the UI, so the operation itself is finished on the main thread.
                new Handler(Looper.getMainLooper()).post(this::finishAccount);
                return;
            }
            default: {
                // Kind 3, on the main thread after the test capture.
                AtomicBoolean completed = (AtomicBoolean) this.first;
                File file = (File) this.second;
                Object result = this.third;
                Ref.ObjectRef playback = (Ref.ObjectRef) this.fourth;
                Function1 complete = (Function1) this.fifth;
                // The test was cancelled meanwhile and has been answered; only the file is left.
                if (completed.get()) {
                    file.delete();
                    return;
                }
                // The third slot carries the capture's outcome; a Failure is wrapped unchanged, so
                // the caller sees the capture error rather than a playback one.
                if (result instanceof Failure) {
                    complete.invoke(new Result(result));
                    return;
                }
                try {
                    MediaPlayer player = new MediaPlayer();
                    // The player goes into the shared holder before any setup, so whoever holds
                    // that reference can reach it even when setDataSource or prepare throws below.
                    playback.element = player;
                    player.setOnCompletionListener(new PlaybackCompletionListener((PreviewCleanupAction) this.fifth));
                    player.setOnErrorListener(new PlaybackErrorListener(0, complete));
                    player.setDataSource(file.getAbsolutePath());
                    player.prepare();
                    player.start();
                } catch (Throwable error) {
                    complete.invoke(new Result(new Failure(error)));
                }
                return;
            }
        }
    }

    /**
     * Checks that the page is still the signed-in /mine page, applies the operation and replies
     * with the debug home now in force.
     */
    private void finishAccount() {
        Function1 reply = (Function1) this.second;
        Function0 request = (Function0) this.third;
        String operation = (String) this.fifth;
        Object outcome;
        try {
            String userId = (String) request.invoke();
            if (userId == null) {
                throw new IllegalArgumentException("请在「我的」页使用已登录的 Debug 账号操作");
            }
            // Any other operation, such as "get", changes nothing and only reports the current
            // values; a null operation throws here and is answered as a Failure.
            if (operation.equals("set")) {
                AppSettings.setDebugHome(userId, Uri.parse((String) this.fourth));
            } else if (operation.equals("reset")) {
                AppSettings.setDebugHome(null, null);
            }
            // Read after the change, so a set reports the new owner and url, while a reset reports
            // null for both, sent as JSON null.
            Uri url = AppSettings.url;
            String owner = AppSettings.owner;
            outcome = new JSONObject()
                    .put("owner", owner != null ? owner : JSONObject.NULL)
                    .put("url", url != null ? url.toString() : JSONObject.NULL);
        } catch (Throwable error) {
            outcome = new Failure(error);
        }
        reply.invoke(new Result(outcome));
    }
}
