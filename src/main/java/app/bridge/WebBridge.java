package app.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.imagesaver.WebChromeCallbacks;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JavaScript bridge for a WebView. Every instance registers itself in
 * {@link HomeEventBus} so events reach all live bridges.
 *
 * JS communicates through:
 *   postMessage(jsonString)                                  -> this.postMessage
 *   window.__KQHomeResolve(id, ok, message)                  <- sendResult
 *   window.__KQHomeEmit(event, payload)                      <- HomeEventBus.emit
 */
public final class WebBridge {
    /**
     * The WebView this bridge belongs to.
     */
    public final WeakReference viewRef;

    /**
     * Host that created this bridge.
     */
    public final WeakReference hostRef;

    /**
     * Main-thread handler that runs the posted tasks.
     */
    public final Handler handler;

    /**
     * While set, no title is reported for the /mine page.
     */
    public boolean paused;

    /**
     * Title reported while the /mine page is shown.
     */
    public String title;

    public WebBridge(WebView webView, WebChromeCallbacks host) {
        Intrinsics.checkNotNullParameter(host, "host");
        // The view and host are held weakly, so the bridge does not keep either one alive.
        this.viewRef = new WeakReference<>(webView);
        this.hostRef = new WeakReference<>(host);
        // Everything that reaches the page is posted to the main looper, so callers on any thread
        // can use the bridge.
        this.handler = new Handler(Looper.getMainLooper());
        List list = HomeEventBus.handlers;
        Intrinsics.checkNotNullExpressionValue(list, "handlers");
        // The list is a synchronized list, so a compound step like prune-then-add must hold its
        // lock to stay atomic.
        synchronized (list) {
            Intrinsics.checkNotNullExpressionValue(list, "handlers");
            CollectionsKt.removeAll(list, ClearedRefPredicate.instance);
            // Only a weak reference is stored, so registration does not keep the bridge alive.
            list.add(new WeakReference(this));
        }
    }

    // ---------- JavaScript calls into the page ----------

    public final void callJs(String param, List values) {
        // Arguments become a JSON array; null values become JSONObject.NULL.
        JSONArray valuesJson = new JSONArray();
        // Values keep their order. A null list throws here.
        for (Object value : values) {
            if (value == null) value = JSONObject.NULL;
            valuesJson.put(value);
        }
        // The function is only called if the page defines it.
        String chain = new StringBuilder()
                .append("window.").append(param)
                .append(" && window.").append(param)
                .append(".apply(null, ").append(valuesJson.toString())
                .append(");")
                .toString();
        BridgeMessageTask msg = new BridgeMessageTask(this, chain, 0);
        handler.post(msg);
    }

    /**
     * Resolves a pending JS call with its id, success flag and message.
     */
    public final void sendResult(int id, Object message, boolean success) {
        // Arguments go in the order id, success, message, as __KQHomeResolve expects.
        List reply = CollectionsKt.listOf(id, success, message);
        callJs("__KQHomeResolve", reply);
    }

    /**
     * JavaScript calls this method off the main thread. The work is handed to the main-thread
     * handler instead of being done here.
     */
    @JavascriptInterface
    public final void postMessage(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        BridgeMessageTask msg = new BridgeMessageTask(this, json, 1);
        handler.post(msg);
    }
}
