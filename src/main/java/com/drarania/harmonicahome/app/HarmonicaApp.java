/*
 * Loads the saved owner and page address from the "debug_home" preferences into the shared
 * AppSettings fields when the process starts, then registers a ResumeTracker on the process
 * lifecycle. The address is read only when an owner is saved, and it goes through
 * SessionStore.normalizeUrl before parsing. AppSettings.url therefore stays null unless both
 * values are present and parsing succeeds.
 */
package com.drarania.harmonicahome.app;

import app.config.AppSettings;
import app.config.ResumeTracker;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.lifecycle.ProcessLifecycleOwner;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

import app.session.SessionStore;

public final class HarmonicaApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences instance = getSharedPreferences("debug_home", 0);
        Intrinsics.checkNotNullExpressionValue(instance, "getSharedPreferences(...)");
        // This is assigned before the reads below, because the owner branch reads the preferences
        // back through AppSettings.prefs rather than through the local.
        AppSettings.prefs = instance;

        String owner = instance.getString("owner", null);
        AppSettings.owner = owner;

        Uri url = null;
        if (owner != null) {
            SharedPreferences preferences = AppSettings.prefs;
            if (preferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
            String savedUrl = preferences.getString("url", null);
            if (savedUrl != null) {
                // A stored value that cannot be parsed leaves the url unset
                Object parsed;
                try {
                    parsed = Uri.parse(SessionStore.normalizeUrl(savedUrl));
                } catch (Throwable e) {
                    parsed = new Result.Failure(e);
                }
                if (!(parsed instanceof Result.Failure)) {
                    url = (Uri) parsed;
                }
            }
        }
        // This is written on every start, so a null result replaces any earlier value.
        AppSettings.url = url;

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ResumeTracker());
    }
}
