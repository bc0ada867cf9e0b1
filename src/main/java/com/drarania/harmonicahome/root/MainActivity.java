/*
 * Hosts the bottom-navigation tab screen, with one web page fragment per tab. On create it opens
 * the encrypted session store if none is open yet. It then builds a WebPageFragment for each entry
 * of TabRoutes.tabPaths and reuses any fragment the fragment manager already restored under its
 * "tab_<index>" tag. All tab fragments share one container, and only the one at initialTabIndex is
 * left visible. tabFragments keeps them in tab order, and recreateHomeTab swaps entry 0,
 * postponing through deferredSetup while state is saved. AppSettings.sessionListener points at
 * this activity from onCreate until onDestroy.
 */
package com.drarania.harmonicahome.root;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.drarania.harmonicahome.R;

import app.back.BackCallback;
import kotlin.collections.CollectionsKt;
import app.config.AppLinks;
import app.config.AppSettings;
import app.config.TabRoutes;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;
import app.host.HostActivity;
import app.imagesaver.WebPageFragment;
import app.media.CameraCallback;
import app.media.DispatchHolder;
import app.recording.ValueProvider;
import app.shared.ReselectListener;
import app.session.SessionStore;
import f2.Result;
import kotlin.Result.Failure;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends HostActivity {
    /**
     * Fragments in the same order as TabRoutes.tabPaths; entry 0 is the home page and is replaced
     * in place by recreateHomeTab.
     */
    public final ArrayList<Fragment> tabFragments = new ArrayList<>();
    /**
     * Tab left visible when the fragments are built; 0 on first launch, otherwise read back from
     * "state_tab_index".
     */
    public int initialTabIndex;
    public DispatchHolder binding;
    /**
     * Set when recreateHomeTab is called while fragment state is saved; onResumeFragments sees it
     * and runs the rebuild again.
     */
    public boolean deferredSetup;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();
        // Open the encrypted session store once; if it is unavailable the session stays in memory only
        if (SessionStore.prefs == null) {
            Object result;
            try {
                MasterKey.Builder keyBuilder = new MasterKey.Builder(getApplicationContext());
                keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
                MasterKey keyParams = keyBuilder.build();
                result = EncryptedSharedPreferences.create(getApplicationContext(), "session_store", keyParams, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            } catch (Throwable e) {
                result = new Failure(e);
            }
            // exceptionOrNull gives the Throwable only when result is a Failure wrapper, so a
            // store that opened falls through to the assignment unchanged.
            Throwable error = Result.exceptionOrNull(result);
            if (error != null) {
                Log.w("SessionStore", "加密存储不可用，本次运行只在内存里保留会话", error);
            }
            // A failed open leaves prefs null, and because of the null check above, the next
            // onCreate tries to open the store again.
            SessionStore.prefs = (SharedPreferences) (result instanceof Failure ? null : result);
        }

        View inflate = getLayoutInflater().inflate(2131427356, null, false);
        // i tracks the id being looked up, so the exception at the end names whichever required
        // view was missing.
        int i = R.id.bottom_navigation;
        BottomNavigationView bottomNavigationView = (BottomNavigationView) inflate.findViewById(R.id.bottom_navigation);
        if (bottomNavigationView != null) {
            i = R.id.flFragmentContainer;
            FrameLayout frameLayout = (FrameLayout) inflate.findViewById(R.id.flFragmentContainer);
            if (frameLayout != null) {
                LinearLayout layout = (LinearLayout) inflate;
                this.binding = new DispatchHolder(layout, bottomNavigationView, 22);
                setContentView(layout);
                setVolumeControlStream(3);
                // savedInstanceState is null on first launch, giving tab 0.
                this.initialTabIndex = savedInstanceState != null ? savedInstanceState.getInt("state_tab_index") : 0;

                FragmentManager fm = getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(fm, "getSupportFragmentManager(...)");
                FragmentTransaction transaction = fm.beginTransaction();
                // index counts tabs by hand; the negative check below can only trip if the counter
                // overflows int.
                int index = 0;
                for (Object obj : TabRoutes.tabPaths) {
                    int i2 = index + 1;
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    String str = (String) obj;
                    String indexedKey = "tab_" + index;
                    // After recreation the fragment manager has already restored fragments under
                    // these tags, so an existing one is reused instead of being added a second
                    // time.
                    Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(indexedKey);
                    WebPageFragment webPageFragment = findFragmentByTag instanceof WebPageFragment ? (WebPageFragment) findFragmentByTag : null;
                    WebPageFragment tabFragment;
                    if (webPageFragment == null) {
                        Uri withPath;
                        // Tab 0 loads "/score" on AppSettings.url, or on AppLinks.currentUri when
                        // that is null. Every other tab appends its own tabPaths entry to
                        // AppLinks.currentUri.
                        if (index == 0) {
                            Uri homeUri = AppSettings.url;
                            if (homeUri == null) {
                                homeUri = AppLinks.currentUri;
                            }
                            withPath = AppLinks.withPath("/score", homeUri);
                        } else {
                            withPath = AppLinks.withPath(str, AppLinks.currentUri);
                        }
                        boolean z = index == 0;
                        WebPageFragment webPageFragment2 = new WebPageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", withPath.toString());
                        // Only the home fragment, index 0, gets debug_home true.
                        bundle.putBoolean("debug_home", z);
                        webPageFragment2.setArguments(bundle);
                        tabFragment = webPageFragment2;
                    } else {
                        tabFragment = webPageFragment;
                    }
                    // Restored fragments are already in the container, so only newly built ones
                    // are added.
                    if (webPageFragment == null) {
                        transaction.add(R.id.flFragmentContainer, tabFragment, indexedKey);
                    }
                    // Every tab except initialTabIndex is hidden, so all tab fragments stay in the
                    // container at once.
                    if (index != this.initialTabIndex) {
                        transaction.hide(tabFragment);
                    }
                    this.tabFragments.add(tabFragment);
                    index = i2;
                }

                // A single commit adds and hides all tabs together.
                transaction.commit();
                // The listener holds this activity only through a WeakReference, and onDestroy
                // clears the field.
                AppSettings.sessionListener = new ValueProvider(3, new WeakReference(this));

                ((BottomNavigationView) this.binding.target).setOnItemSelectedListener(new CameraCallback(12, this));
                ((BottomNavigationView) this.binding.target).setOnItemReselectedListener(new ReselectListener(17));
                ((BottomNavigationView) this.binding.target).setSelectedItemId(TAB_ITEM_IDS[this.initialTabIndex]);
                // TAB_ITEM_IDS is indexed by tab position, so initialTabIndex must stay below its
                // length of 4.
                getOnBackPressedDispatcher().addCallback(this, new BackCallback(this, 2));
                return;
            }
        }
        // Reached when either required view is missing; i then holds that view's id.
        String concat = "Missing required view with ID: ".concat(inflate.getResources().getResourceName(i));
        throw new NullPointerException(concat);
    }

    /**
     * Out-of-range indexes are ignored, and 4 is the length of TAB_ITEM_IDS. A valid index is
     * selected through the bottom bar, as onCreate does for the initial tab.
     */
    public final void selectTab(int i) {
        if (i >= 0 && i < 4) {
            ((BottomNavigationView) this.binding.target).setSelectedItemId(TAB_ITEM_IDS[i]);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one.
        setIntent(intent);
        // A missing extra reads as -1 and becomes null, so nothing is selected. An extra of 2
        // selects TAB_ITEM_IDS[2], while 7 passes this check and is then dropped by selectTab.
        Integer valueOf = Integer.valueOf(intent.getIntExtra("tab_index", -1));
        if (valueOf.intValue() < 0) {
            valueOf = null;
        }
        if (valueOf != null) {
            selectTab(valueOf.intValue());
        }
    }

    /** Runs a rebuild of tab 0 that was postponed while the fragment state was saved. */
    @Override
    public final void onResumeFragments() {
        super.onResumeFragments();
        if (this.deferredSetup) {
            recreateHomeTab();
        }
    }

    /**
     * Replaces tab 0 with a fresh page for the current home address. While the fragment state is
     * saved no transaction may be committed, so the rebuild is flagged and retried on resume.
     */
    public final void recreateHomeTab() {
        // A finishing activity gets no rebuild, and the flag is left as it is.
        if (isFinishing()) {
            return;
        }
        if (getSupportFragmentManager().isStateSaved()) {
            this.deferredSetup = true;
            return;
        }
        // Clearing the flag before the commit stops onResumeFragments from rebuilding a second
        // time.
        this.deferredSetup = false;
        Uri homeUri = AppSettings.url;
        Uri withPath = AppLinks.withPath("/score", homeUri == null ? AppLinks.currentUri : homeUri);
        WebPageFragment webPageFragment = new WebPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", withPath.toString());
        bundle.putBoolean("debug_home", true);
        webPageFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fm, "getSupportFragmentManager(...)");
        FragmentTransaction transaction = fm.beginTransaction();
        // The old home fragment is removed and its replacement added under the same "tab_0" tag,
        // so a later onCreate after recreation finds the new one.
        transaction.remove(this.tabFragments.get(0));
        transaction.add(R.id.flFragmentContainer, webPageFragment, "tab_0");
        // The new fragment stays visible only when initialTabIndex is 0.
        if (this.initialTabIndex != 0) {
            transaction.hide(webPageFragment);
        }
        transaction.commit();
        // Keeps entry 0 in step with the fragment now in the container, so the next rebuild
        // removes the right one.
        this.tabFragments.set(0, webPageFragment);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // Only initialTabIndex is saved; onCreate reads it back under the same key.
        outState.putInt("state_tab_index", this.initialTabIndex);
    }

    @Override
    public final void onDestroy() {
        // Drops the listener set in onCreate before the activity is torn down.
        AppSettings.sessionListener = null;
        super.onDestroy();
    }

    /**
     * Bottom bar menu item ids by tab position; selectTab's bound of 4 depends on this length.
     */
    public static final int[] TAB_ITEM_IDS = {R.id.nav_score, R.id.nav_album, R.id.nav_help, R.id.nav_settings};
}
