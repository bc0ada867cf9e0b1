/*
 * Serves three roles through one class: an AsyncFunction, an activity result callback and a bottom
 * navigation listener. Each role casts owner to the type it needs, so an instance must be
 * registered only for the role matching its kind. The navigation role switches the visible tab in
 * one fragment transaction and records the index in initialTabIndex, which the tab host's back
 * handling reads.
 */
package app.media;

import android.view.MenuItem;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationBarView;
import com.google.common.util.concurrent.ListenableFuture;

import app.recording.EditorActionListener;
import camera.preview.PreviewStateObserver;
import com.drarania.harmonicahome.recording.RecordingEditorActivity;
import com.drarania.harmonicahome.root.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callbacks: 8 waits for the next preview frame (preview stream observer), 11 the storage
 * permission result of the editor's export, 12 the tab host's bottom navigation selection.
 */
public class CameraCallback implements NavigationBarView.OnItemSelectedListener, ActivityResultCallback, AsyncFunction {
    public final int kind;
    public final Object owner;

    public CameraCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final ListenableFuture apply(Object input) {
        // The input is ignored; the returned future is the scheduler's next-frame wait.
        return ((PreviewStateObserver) this.owner).scheduler.waitForNextFrame();
    }

    @Override
    public final void onActivityResult(Object result) {
        RecordingEditorActivity editor = (RecordingEditorActivity) this.owner;
        // Only a true result starts the export; false or null falls through to the denial path.
        if (Boolean.TRUE.equals(result)) {
            editor.startExport();
            return;
        }
        // Without the permission nothing is written; the settings screen can grant it.
        editor.statusText.setText("没有存储权限，无法保存到相册");
        new AlertDialog.Builder(editor)
                .setMessage("没有存储权限，无法保存到相册。可以在系统设置里允许后重试。")
                .setPositiveButton("去设置", new EditorActionListener(editor, 4))
                .setNegativeButton("取消", null)
                .show();
    }

    /** Shows the tab of the chosen item and hides the others; false for an unknown item. */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        MainActivity activity = (MainActivity) this.owner;
        int itemId = item.getItemId();
        int index = -1;
        for (int i = 0; i < 4; i++) {
            // Linear search over the first four ids; an unknown id leaves index at -1.
            if (MainActivity.TAB_ITEM_IDS[i] == itemId) {
                index = i;
                break;
            }
        }
        ArrayList<Fragment> pages = activity.tabFragments;
        // Example: the item matching TAB_ITEM_IDS[2], with four pages, shows page 2, hides pages
        // 0, 1 and 3, and stores 2 in initialTabIndex.
        if (index >= 0 && index < pages.size()) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            for (int position = 0; position < pages.size(); position++) {
                if (position == index) {
                    transaction.show(pages.get(position));
                } else {
                    transaction.hide(pages.get(position));
                }
            }
            // commit runs later on the main thread, while initialTabIndex changes at once.
            transaction.commit();
            activity.initialTabIndex = index;
        }
        // A known id whose page does not exist yet still returns true, with nothing changed.
        return index >= 0;
    }
}
