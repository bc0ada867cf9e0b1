/*
 * One MediaPlayer error listener serves two uses, selected by kind. With kind 0 the target is a
 * result callback, and the error is reported to it as a failed sample playback. Any other kind
 * treats the target as a RecordingEditorActivity and puts its video preview into a failed state.
 * Both branches return true, so the error counts as handled and MediaPlayer does not go on to call
 * its completion listener.
 */
package app.recording;

import f2.Result;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.drarania.harmonicahome.recording.RecordingEditorActivity;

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
          Function1 complete = (Function1) target;
          Intrinsics.checkNotNullParameter(complete, "$complete");
          IllegalStateException error = new IllegalStateException("试音播放失败");
          Failure failure = new Failure(error);
          complete.invoke(new Result(failure));
          return true;
        }
      default:
        {
          int defaultTab = RecordingEditorActivity.DEFAULT_TAB;
          RecordingEditorActivity editor = (RecordingEditorActivity) target;
          Intrinsics.checkNotNullParameter(editor, "this$0");
          TextView statusText = editor.statusText;
          // The editor's views are assigned after construction; reaching this before they exist
          // throws instead of dereferencing null.
          if (statusText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("status");
            throw null;
          }
          statusText.setText("视频预览失败，原始素材已保留。");
          View playPreviewButton = editor.playPreview;
          if (playPreviewButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playPreview");
            throw null;
          }
          // Both preview controls are disabled so playback cannot be retried on a player that has
          // reported an error.
          playPreviewButton.setEnabled(false);
          View previewSeekBar = editor.previewSeek;
          if (previewSeekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previewSeek");
            throw null;
          }
          previewSeekBar.setEnabled(false);
          return true;
        }
    }
  }
}
