// Stands in for two shrunk library classes under one name: lifecycle's internal ViewModelProviderImpl
// (handing on to the real ViewModelProvider) and core's InputContentInfoCompat.InputContentInfoCompatBaseImpl.
package D;

import android.content.ClipDescription;
import android.net.Uri;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class g_2 {
    private ViewModelProvider provider;
    public Uri contentUri;
    public ClipDescription description;
    public Uri linkUri;

    public g_2(ViewModelStore store, ViewModelProvider.Factory factory, CreationExtras extras) {
        this.provider = new ViewModelProvider(store, factory, extras);
    }

    public g_2(Uri contentUri, ClipDescription description, Uri linkUri, int unused, boolean unusedFlag) {
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }

    public ViewModel P(o2.b_2 modelClass, String key) {
        return provider.get(key, (Class<ViewModel>) modelClass.a);
    }
}
