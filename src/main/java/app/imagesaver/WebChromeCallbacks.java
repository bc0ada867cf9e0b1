package app.imagesaver;

/**
 * Callbacks the page host implements for the page's window, title, progress and message events.
 */
public interface WebChromeCallbacks {
   void onClose();

   void setLoading(boolean loading);

   g.i getActivity();

   void setTitle(String title);

   void setProgress(int progress);

   boolean isActive();

   void showMessage(String message);
}
