/*
 * Gives a WebPane popup windows and native JavaScript dialogs. onCreateWindow hands the page a
 * fresh WebView whose WebPaneClient comes from the (Context, WebPane) constructor, which puts that
 * client into popup mode so every navigation in the popup is redirected instead of loaded. Alert
 * and confirm are shown as non-cancelable AlertDialogs whose buttons resolve the JsResult.
 */
package app.imagesaver;

import android.content.Context;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.drarania.harmonicahome.web.WebPane;

import kotlin.jvm.internal.Intrinsics;

public final class WebPaneChromeClient extends WebChromeClient {

    public final WebPane pane;
    public final Context context;

    public WebPaneChromeClient(Context context, WebPane pane) {
        this.context = context;
        this.pane = pane;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Intrinsics.checkNotNullParameter(view, "view");
        Object obj = (resultMsg != null ? resultMsg.obj : null);
        // Without a WebViewTransport in the message there is nowhere to put a new window, so false
        // refuses the window.open request.
        WebView.WebViewTransport transport1 = (obj instanceof WebView.WebViewTransport ? (WebView.WebViewTransport) obj : null);
        if (transport1 == null) {
            return false;
        }
        // The popup view is not added to any layout here; its client intercepts the navigation the
        // page starts in it.
        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebPaneClient(context, pane));
        transport1.setWebView(webView);
        // Sending the message returns the transport to WebView, which then loads the requested URL
        // into the new view.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(result, "result");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Not cancelable, so the dialog can only close through a button that resolves the
        // JsResult; a back-press dismissal would leave the page's script waiting.
        builder.setCancelable(false);
        JsDialogClickListener listener = new JsDialogClickListener(result, 0);
        builder.setPositiveButton(2131755168, listener);
        builder.show();
        // True tells WebView the app shows the dialog itself, so no default dialog appears.
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(result, "result");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        JsDialogClickListener listener1 = new JsDialogClickListener(result, 1);
        // Both buttons resolve the same JsResult, using listener modes 1 and 2.
        builder.setNegativeButton(2131755053, listener1);
        JsDialogClickListener listener2 = new JsDialogClickListener(result, 2);
        builder.setPositiveButton(2131755168, listener2);
        builder.show();
        return true;
    }
}
