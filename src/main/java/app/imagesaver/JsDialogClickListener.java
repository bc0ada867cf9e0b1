/*
 * Settles a pending JavaScript dialog result when a dialog button is pressed. The mode picks the
 * outcome: 0 confirms, 1 cancels, and any other value confirms.
 */
package app.imagesaver;

import android.content.DialogInterface;
import android.webkit.JsResult;

import kotlin.jvm.internal.Intrinsics;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {
   public final int mode;
   public final JsResult result;

   public JsDialogClickListener(JsResult result, int mode) {
      this.mode = mode;
      this.result = result;
   }

   /**
    * The which argument is ignored, so each listener instance gives one fixed outcome. A null
    * result throws before confirm or cancel is called.
    */
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.mode) {
      case 0:
         JsResult confirmed = this.result;
         Intrinsics.checkNotNullParameter(confirmed, "$result");
         confirmed.confirm();
         return;
      case 1:
         JsResult cancelled = this.result;
         Intrinsics.checkNotNullParameter(cancelled, "$result");
         cancelled.cancel();
         return;
      default:
         JsResult fallback = this.result;
         Intrinsics.checkNotNullParameter(fallback, "$result");
         fallback.confirm();
      }
   }
}
