package app.recording;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

/**
 * kind 0 fails the microphone test callback; any other kind updates the editor UI.
 */
public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

  public final int kind;
  public final Object target;

  public PlaybackErrorListener(int kind, Object obj) {
    this.kind = kind;
    this.target = obj;
  }

  @Override
  public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
    Object target = this.target;
    switch (kind) {
      case 0:
        {
          n2.l_2 complete = (n2.l_2) target;
          o2.d.e(complete, "$complete");
          IllegalStateException error = new IllegalStateException("试音播放失败");
          f2.c_2 failure = new f2.c_2(error);
          complete.d(new f2.d(failure));
          // Returning true marks the error handled, so MediaPlayer does not also call its
          // completion listener.
          return true;
        }
      default:
        {
          int defaultTab = RecordingEditorActivity.DEFAULT_TAB;
          RecordingEditorActivity editor = (RecordingEditorActivity) target;
          o2.d.e(editor, "this$0");
          TextView statusText = editor.statusText;
          if (statusText == null) {
            o2.d.g("status");
            throw null;
          }
          statusText.setText("视频预览失败，原始素材已保留。");
          View playPreviewButton = editor.playPreviewButton;
          if (playPreviewButton == null) {
            o2.d.g("playPreview");
            throw null;
          }
          // Play and seek stay disabled because the preview cannot play; the source material is
          // not removed.
          playPreviewButton.setEnabled(false);
          View previewSeekBar = editor.previewSeekBar;
          if (previewSeekBar == null) {
            o2.d.g("previewSeek");
            throw null;
          }
          previewSeekBar.setEnabled(false);
          return true;
        }
    }
  }
}
