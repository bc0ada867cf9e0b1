package app.media;

import android.content.Context;

/**
 * The works store: DispatchHolder type 24, whose target is the recordings directory. The store's
 * methods (getUserId, getWorkDir, readWork, writeWork, listWorks, ...) are DispatchHolder's.
 */
public class FileStore extends DispatchHolder {
    public FileStore(Context context, int type) {
        super(context, type);
    }
}
