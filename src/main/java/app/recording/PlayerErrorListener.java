/*
 * Reports any accompaniment player error as a recording failure and returns true, so MediaPlayer
 * treats the error as handled and does not call its completion listener.
 */
package app.recording;

import android.media.MediaPlayer;

/** 伴奏播放出错时按录制失败处理。 */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        PracticeRecording.INSTANCE.fail(new IllegalStateException("伴奏播放失败"));
        return true;
    }
}
