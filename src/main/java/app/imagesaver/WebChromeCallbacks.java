/*
 * Declares operations for hiding custom views, keeping the screen on, title and URL updates,
 * loading state, and opening tabs.
 */
package app.imagesaver;

import app.host.HostActivity;

public interface WebChromeCallbacks {
   void onHideCustomView();

   void setKeepScreenOn(boolean fullScreen);

   HostActivity getWebViewClient();

   void onReceivedTitle(String path);

   void openTab(int tab);

   boolean isLoading();

   void onPageUrlChanged(String url);
}
