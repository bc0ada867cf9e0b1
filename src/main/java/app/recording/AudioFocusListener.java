/*
 * Turns any negative focus change, meaning any focus loss that AudioManager reports, into a
 * main-thread stop request through ScheduledAction kind 0.
 */
package app.recording;

import android.media.AudioManager;

/** 音频焦点被其它 app 抢走时，在主线程停止录制。 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange < 0) {
            PracticeRecording.mainHandler.post(new ScheduledAction(0));
        }
    }
}
