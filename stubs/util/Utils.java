// Stands in for shrunk library helpers: emoji2's DefaultEmojiCompatConfig.create (createFontConfig),
// CallbackToFutureAdapter.getFuture, CameraX Preconditions.checkState and Threads.isMainThread; hands on to them.
package util;

import android.content.Context;

import androidx.camera.core.impl.utils.Threads;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.util.Preconditions;
import androidx.emoji2.text.DefaultEmojiCompatConfig;

import adapter.CallbackFuture;
import emoji.FontConfig;

public final class Utils {
    public static FontConfig createFontConfig(Context context) {
        // The config's metadata loader is not public, so only its absence is reported here.
        return DefaultEmojiCompatConfig.create(context) == null ? null : new FontConfig();
    }

    public static CallbackFuture getFuture(CallbackToFutureAdapter.Resolver resolver) {
        return new CallbackFuture(CallbackToFutureAdapter.getFuture(resolver));
    }

    public static void checkState(String message, boolean state) {
        Preconditions.checkState(state, message);
    }

    public static boolean isMainThread() {
        return Threads.isMainThread();
    }
}
