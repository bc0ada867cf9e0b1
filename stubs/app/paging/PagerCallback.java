// Stands in for a CameraX callback the wrapper also serves (UNSURE which interface).
package app.paging;

public interface PagerCallback {
    void onIndexChanged(int index);

    void onStatusChanged(int status);

    void release();
}
