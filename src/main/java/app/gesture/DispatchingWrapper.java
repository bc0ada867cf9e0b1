/*
 * Routes many unrelated callback and wrapper interfaces through one object. Each constructor
 * records an integer kind and a target. Each interface method casts target to the type it needs
 * and forwards to it. Methods shared by several interfaces, such as onError, onMenuChanged,
 * onMenuItemSelected, onSuccess and toString, switch on kind to choose their behaviour; the other
 * methods assume target already has the matching type and throw ClassCastException on a wrapper
 * built for something else. Camera session and device constructors pick an API 28 implementation
 * or a handler-based one by SDK level, and the static helpers build dynamic-range and camera-info
 * wrappers.
 */
package app.gesture;

import app.media.CameraCallback;
import app.camera.CaptureCallback;
import app.camera.CaptureSource;
import app.camera.DefaultSpec;
import app.media.DispatchHolder;
import app.media.ForwardingStore;
import app.camera.Releasable;
import app.camera.ValueHolder;

import app.content.ContentDelegate;

import app.drag.CallbackBase;

import app.support.SignalCallback;

import app.shared.DynamicRangeInfo;
import app.shared.ReselectListener;

import app.checks.Checks;

import app.callbacks.CallbackWrapper;

import app.fragments.FragmentBatch;
import app.fragments.FragmentOp;
import app.fragments.FragmentRegistry;
import app.fragments.ListenerEntry;

import app.ranges.ExposureCallback;
import app.ranges.RangeCalculator;

import app.platform.ContentInfoApi;

import app.recording.CaptureRunnable;

import app.pages.PageFragment;

import app.collections.Iterables;

import android.content.ClipData;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.DynamicRangeProfiles;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Size;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;

import app.menu.ActionMenuView;
import androidx.camera.camera2.internal.compat.quirk.AeFpsRangeLegacyQuirk;
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk;
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk;
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk;
import app.coordinator.CoordinatorLayout;

import app.support.SwipeDismissBehavior;
import com.drarania.harmonicahome.root.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import app.menu.MenuCallback;
import app.menu.MenuEntry;
import app.menu.MenuItemHolder;
import app.menu.MenuListener;
import app.menu.MenuRunnable;
import app.menu.MenuViewCallback;
import app.menu.PopupController;
import app.menu.SubMenuEntry;

import app.popup.MenuDelegate;
import app.popup.MenuPresenterCallback;
import app.popup.PresenterCallbacks;
import app.popup.PresenterImpl;
import app.popup.ViewHolderCallback;

import app.coordinator.ChildParams;

import app.paging.PagerCallback;

import app.nullness.NullChecks;

import app.session.SessionControllerImpl;
import app.session.SessionEntry;
import app.session.SessionImpl;
import app.session.SessionImplBase;
import app.session.SessionRegistry;
import app.session.SessionStateListener;
import app.session.SessionStates;

import app.device.CharacteristicsReader;
import app.device.DeviceHandlerExecutor;
import app.device.DeviceImplApi28;
import app.device.DeviceImplBase;
import app.device.HandlerExecutor;
import app.device.SessionImplApi28;

import app.dynamicrange.DynamicRangeProfilesWrapper;
import app.dynamicrange.DynamicRanges;

import app.quirks.QuirkRegistry;

import app.navigation.NavBarView;
import com.google.android.material.navigation.NavigationBarView;

import app.images.CameraInfoSource;
import app.images.CameraInfoWrapper;

import app.viewsupport.ContentCallback;
import app.viewsupport.ContentPayload;
import app.viewsupport.InsetsListener;
import app.viewsupport.InsetsSnapshot;
import app.viewsupport.InsetsState;
import app.viewsupport.ViewListener;
import app.viewsupport.ViewStore;

public class DispatchingWrapper implements ContentDelegate, PresenterCallbacks, MenuListener, MenuViewCallback, ViewHolderCallback, InsetsListener, PagerCallback, SignalCallback, SessionStateListener, ForwardingStore, CaptureSource, ContentCallback, ViewListener
{
    /**
     * Chooses the branch taken by the switching methods; fixed at construction, for example 12 for
     * a capture session, 14 for a camera device and 28 for a ContentInfo.
     */
    public final int kind;
    /**
     * The object every forwarding method casts and delegates to; its required type follows from
     * the constructor used, and the (int, boolean) constructor leaves it null.
     */
    public Object target;
    
    /**
     * Generic form where the caller supplies a kind and a target of the matching type;
     * fromCameraCharacteristics uses it with kind 16.
     */
    public DispatchingWrapper(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }
    
    /**
     * Kind 12; on API 28 and above the handler is not passed on, while below that it is adapted
     * into a HandlerExecutor for SessionImplBase.
     */
    public DispatchingWrapper(final CameraCaptureSession cameraCaptureSession, final Handler handler) {
        this.kind = 12;
        if (Build.VERSION.SDK_INT >= 28) {
            this.target = new SessionImplApi28(cameraCaptureSession, null);
        }
        else {
            this.target = new SessionImplBase(cameraCaptureSession, new HandlerExecutor(handler));
        }
    }
    
    /**
     * Kind 14; only the API 28 branch rejects a null device up front with requireNonNull, while
     * the older branch hands the device straight to DeviceImplBase.
     */
    public DispatchingWrapper(final CameraDevice cameraDevice, final Handler handler) {
        this.kind = 14;
        if (Build.VERSION.SDK_INT >= 28) {
            this.target = new DeviceImplApi28(Objects.requireNonNull(cameraDevice), null);
        }
        else {
            this.target = new DeviceImplBase(cameraDevice, new DeviceHandlerExecutor(handler));
        }
    }
    
    /**
     * Kind 27; the target is whatever ContentInfoApi.create returns for the clip and source.
     */
    public DispatchingWrapper(final ClipData clipData, final int source) {
        this.kind = 27;
        this.target = ContentInfoApi.create(clipData, source);
    }
    
    /**
     * Kind 28; a null ContentInfo fails here at construction rather than later in getContentInfo,
     * getFlags or toString.
     */
    public DispatchingWrapper(final ContentInfo contentInfo) {
        this.kind = 28;
        Objects.requireNonNull(contentInfo);
        this.target = contentInfo;
    }
    
    /**
     * The flag is ignored and target stays null, so until a caller assigns target only methods
     * that do not read it can be used.
     */
    public DispatchingWrapper(final int kind, final boolean flag) {
        this.kind = kind;
    }
    
    /**
     * Kind 20 stores the CaptureSessionOnClosedNotCalledQuirk found in the holder, or null if it
     * is absent; any other kind stores that quirk's target AE FPS range from
     * AeFpsRangeLegacyQuirk, or null when that quirk is absent.
     */
    public DispatchingWrapper(final DispatchHolder dispatchHolder, final int kind) {
        this.kind = kind;
        switch (kind) {
            case 20:
                this.target = (CaptureSessionOnClosedNotCalledQuirk) dispatchHolder.findInstance(CaptureSessionOnClosedNotCalledQuirk.class);
                return;
            default: {
                final AeFpsRangeLegacyQuirk aeFpsRangeLegacyQuirk = (AeFpsRangeLegacyQuirk) dispatchHolder.findInstance(AeFpsRangeLegacyQuirk.class);
                if (aeFpsRangeLegacyQuirk == null) {
                    this.target = null;
                }
                else {
                    this.target = aeFpsRangeLegacyQuirk.getTargetAeFpsRange();
                }
                return;
            }
        }
    }
    
    /**
     * Looks in the global QuirkRegistry instead of a holder: kind 19 stores
     * ExtraSupportedSurfaceCombinationsQuirk and any other kind stores SmallDisplaySizeQuirk,
     * either of which may be null when it is not registered.
     */
    public DispatchingWrapper(final int kind) {
        this.kind = kind;
        switch (kind) {
            case 19:
                this.target = (ExtraSupportedSurfaceCombinationsQuirk) QuirkRegistry.quirks.findInstance(ExtraSupportedSurfaceCombinationsQuirk.class);
                return;
            default:
                this.target = (SmallDisplaySizeQuirk) QuirkRegistry.quirks.findInstance(SmallDisplaySizeQuirk.class);
                return;
        }
    }
    
    /**
     * Returns a kind-16 wrapper around the camera's DynamicRangeProfiles only on API 33 and above
     * when the characteristic is present; below API 33, or when the key yields null, returns the
     * shared DynamicRanges.DEFAULT_RANGES.
     */
    public static DispatchingWrapper fromCameraCharacteristics(final CharacteristicsReader characteristicsReader) {
        final int sdkInt = Build.VERSION.SDK_INT;
        DispatchingWrapper dispatchingWrapper = null;
        if (sdkInt >= 33) {
            final DynamicRangeProfiles dynamicRangeProfiles = (DynamicRangeProfiles)characteristicsReader.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES);
            if (dynamicRangeProfiles != null) {
                // Repeats the API 33 condition of the enclosing branch, so on this path the check
                // cannot fail.
                Checks.checkArgument("DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.", sdkInt >= 33);
                dispatchingWrapper = new DispatchingWrapper(16, new DynamicRangeProfilesWrapper(dynamicRangeProfiles));
            }
        }
        DispatchingWrapper ranges;
        if ((ranges = dispatchingWrapper) == null) {
            ranges = DynamicRanges.DEFAULT_RANGES;
        }
        return ranges;
    }
    
    /**
     * A null source gives null; otherwise the source is paired with a Size made from its width and
     * height and with a DynamicRangeInfo whose calculator combines DefaultSpec.DEFAULT with the
     * source's dynamic range spec.
     */
    public static CameraInfoWrapper wrapCameraInfo(final CameraInfoSource cameraInfoSource) {
        if (cameraInfoSource == null) {
            return null;
        }
        return new CameraInfoWrapper(cameraInfoSource, new Size(cameraInfoSource.getWidth(), cameraInfoSource.getHeight()), new DynamicRangeInfo(new RangeCalculator(null, DefaultSpec.DEFAULT, cameraInfoSource.getDynamicRange().getSpec())));
    }
    
    private void handleError(final Throwable t) {
    }
    
    private void onMenuClosed(final MenuEntry menuEntry) {
    }
    
    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo)this.target;
    }
    
    /**
     * Forwards to the wrapped CaptureSource and rewraps the result with wrapCameraInfo, so a null
     * result stays null.
     */
    @Override
    public CameraInfoSource getCameraInfo() throws Exception {
        return wrapCameraInfo(((CaptureSource)this.target).getCameraInfo());
    }
    
    @Override
    public void onIndexChanged(final int index) {
    }
    
    @Override
    public void onStatusChanged(final int status) {
    }
    
    @Override
    public void release() {
    }
    
    /**
     * Removes every pending callback and message posted with menuEntry as the token, which cancels
     * the runnable that dispatchMenuDelayed scheduled for that entry.
     */
    @Override
    public void removeMenuCallbacks(final MenuEntry menuEntry, final MenuCallback menuCallback) {
        ((PopupController)this.target).handler.removeCallbacksAndMessages(menuEntry);
    }
    
    /**
     * Kind 8 aborts a session controller that failed while in state 3, 5 or 6, unless the failure
     * is a cancellation; kind 10 tears down this session entry and the entries ahead of it in the
     * registry; other kinds ignore the error.
     */
    @Override
    public void onError(final Throwable t) {
        switch (this.kind) {
            case 8:
                // The flush, the state read and the abort all happen under the controller's lock,
                // so they form one step for any other code that takes the same lock.
                synchronized (((SessionControllerImpl)this.target).lock) {
                    ((SessionControllerImpl)this.target).pendingCallbacks.flush();
                    final int state = SessionStates.getState(((SessionControllerImpl)this.target).state);
                    // A CancellationException is neither logged nor aborted, whatever the state.
                    if ((state == 3 || state == 5 || state == 6) && !(t instanceof CancellationException)) {
                        CallbackBase.logWarning("CaptureSession", "Opening session with fail ".concat(SessionStates.getStateName(((SessionControllerImpl)this.target).state)), t);
                        ((SessionControllerImpl)this.target).abort();
                    }
                }
                return;
            case 10: {
                final SessionEntry sessionEntry = (SessionEntry)this.target;
                final SessionImpl session = (SessionImpl)sessionEntry;
                // Releases each pending Releasable and then nulls the list under the session lock,
                // so a repeated onError finds null and releases nothing a second time.
                synchronized (session.lock) {
                    final List releasables = session.releasables;
                    if (releasables != null) {
                        for (final Releasable releasable : (List<Releasable>)releasables) {
                            releasable.release();
                        }
                        session.releasables = null;
                    }
                }
                // Closing the callbacks happens after the lock is released.
                session.callbacks.close();
                final SessionRegistry registry = sessionEntry.registry;
                // Walks the registry snapshot in its order and stops at this entry, so only
                // entries ahead of it get the same release and close. Example: with a snapshot A,
                // B, C and B failing, A is torn down and C is left untouched.
                for (final SessionEntry otherEntry : (ArrayList<SessionEntry>)registry.snapshot()) {
                    if (otherEntry == sessionEntry) {
                        break;
                    }
                    final SessionImpl otherSession = (SessionImpl)otherEntry;
                    synchronized (otherSession.lock) {
                        final List otherReleasables = otherSession.releasables;
                        if (otherReleasables != null) {
                            for (final Releasable releasable : (List<Releasable>)otherReleasables) {
                                releasable.release();
                            }
                            otherSession.releasables = null;
                        }
                    }
                    otherSession.callbacks.close();
                }
                // Finally removes the failed entry from the registry's set under the registry
                // lock.
                synchronized (registry.lock) {
                    ((LinkedHashSet)registry.sessions).remove(sessionEntry);
                }
                return;
            }
            default:
                return;
        }
    }
    
    @Override
    public void onMenuChanged(final MenuEntry menuEntry) {
        // Only kind 4 reacts, forwarding to the menu view's callback when one is set.
        switch (this.kind) {
            case 4: {
                final MenuViewCallback callback = ((ActionMenuView)this.target).k0;
                if (callback != null) {
                    callback.onMenuChanged(menuEntry);
                }
                return;
            }
            default:
                return;
        }
    }
    
    /**
     * Reads the maximum digital zoom and never returns less than 1.0: null gives 1.0, 0.5 gives
     * 1.0 and 4.0 gives 4.0.
     */
    @Override
    public float getMaxZoom() {
        final Float maxZoom = (Float)((CharacteristicsReader)this.target).get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxZoom == null) {
            return 1.0f;
        }
        if (maxZoom < 1.0f) {
            return 1.0f;
        }
        return maxZoom;
    }
    
    /**
     * Only when the insets differ from those held in c0 does it store them, set d0 to whether the
     * top inset is positive, update drawing and request a layout; equal insets return at once with
     * no layout pass.
     */
    @Override
    public InsetsSnapshot onApplyWindowInsets(final View view, final InsetsSnapshot insets) {
        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout)this.target;
        if (!Objects.equals(coordinatorLayout.c0, insets)) {
            coordinatorLayout.c0 = insets;
            final int insetTop = insets.getInsetTop();
            boolean drawsInsets = true;
            if (insetTop <= 0) {
                drawsInsets = false;
            }
            coordinatorLayout.d0 = drawsInsets;
            // Drawing is skipped only when the top inset is not positive and there is no
            // background; for example, a top inset of 24 keeps drawing on even without a
            // background.
            coordinatorLayout.setWillNotDraw(!drawsInsets && coordinatorLayout.getBackground() == null);
            final InsetsState state = insets.state;
            if (!state.isConsumed()) {
                for (int childCount = coordinatorLayout.getChildCount(), i = 0; i < childCount; ++i) {
                    final View child = coordinatorLayout.getChildAt(i);
                    final WeakHashMap tags = ViewStore.tags;
                    if (child.getFitsSystemWindows() && ((ChildParams)child.getLayoutParams()).behavior != null && state.isConsumed()) {
                        break;
                    }
                }
            }
            coordinatorLayout.requestLayout();
        }
        return insets;
    }
    
    @Override
    public ValueHolder getDelegate() {
        return (ValueHolder)this.target;
    }
    
    /**
     * For a submenu, the whole menu tree is closed from its root first, and then the event goes to
     * the delegate's listener if there is one.
     */
    @Override
    public void onMenuModeChange(final MenuEntry menuEntry, final boolean closeAll) {
        if (menuEntry instanceof SubMenuEntry) {
            ((SubMenuEntry)menuEntry).parentMenu.getRootMenu().close(false);
        }
        final MenuListener listener = ((MenuDelegate)this.target).listener;
        if (listener != null) {
            listener.onMenuModeChange(menuEntry, closeAll);
        }
    }
    
    /**
     * Kind 4 polls the menu host listeners and returns true at the first whose handle() returns
     * true, or false when none does or when no presenter callback is set. Every other kind treats
     * target as a navigation bar.
     */
    @Override
    public boolean onMenuItemSelected(final MenuEntry menuEntry, final MenuItem menuItem) {
        boolean handled = false;
        boolean result = true;
        switch (this.kind) {
            case 4: {
                final MenuPresenterCallback presenterCallback = ((ActionMenuView)this.target).p0;
                if (presenterCallback != null) {
                    // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or
                    // removed during dispatch do not disturb this loop.
                    final Iterator iterator = ((CopyOnWriteArrayList)((PresenterImpl)presenterCallback).owner.menuHost.listeners).iterator();
                    do {
                        if (!iterator.hasNext()) {
                            return handled;
                        }
                    } while (!((ListenerEntry)iterator.next()).listener.handle());
                    handled = true;
                }
                return handled;
            }
            default: {
                final NavBarView navBar = (NavBarView)this.target;
                // Reselecting the item that is already selected takes this branch, which returns
                // true without calling the item-selected listener.
                if (navBar.reselectListener != null && menuItem.getItemId() == navBar.getSelectedItemId()) {
                    ((ReselectListener)navBar.reselectListener).getClass();
                    final int[] navItemIds = MainActivity.TAB_ITEM_IDS;
                }
                else {
                    final NavigationBarView.OnItemSelectedListener navigationListener = navBar.navigationListener;
                    if (navigationListener != null) {
                        final CameraCallback callback = (CameraCallback)navigationListener;
                        final int[] navItemIds = MainActivity.TAB_ITEM_IDS;
                        final MainActivity activity = (MainActivity)callback.owner;
                        NullChecks.checkParameter(activity, "this$0");
                        NullChecks.checkParameter(menuItem, "item");
                        final int[] itemIds = MainActivity.TAB_ITEM_IDS;
                        final int itemId = menuItem.getItemId();
                        // Linear search over the first four tab ids; index ends as the matching
                        // position or -1. For example, an item whose id equals the third tab id
                        // gives index 2.
                        int index = 0;
                        while (true) {
                            if (index >= 4) {
                                index = -1;
                                break;
                            }
                            if (itemId == itemIds[index]) {
                                break;
                            }
                            ++index;
                        }
                        if (index >= 0 && index >= 0) {
                            final ArrayList pages = activity.tabFragments;
                            // A tab index with no matching page in tabFragments leaves the
                            // fragments unchanged.
                            if (index < pages.size()) {
                                final FragmentRegistry registry = new FragmentRegistry(activity.getSupportFragmentManager());
                                NullChecks.checkValue(registry, "getSupportFragmentManager(...)");
                                final FragmentBatch batch = new FragmentBatch(registry);
                                // One batch adds an op for the selected page and hides every other
                                // page, and it is committed once after the loop.
                                int position = 0;
                                for (final Object page : pages) {
                                    final int nextPosition = position + 1;
                                    // A negative position can only come from counter overflow, and
                                    // throwIndexOverflow throws in that case.
                                    if (position < 0) {
                                        Iterables.throwIndexOverflow();
                                        throw null;
                                    }
                                    final PageFragment fragment = (PageFragment)page;
                                    if (position == index) {
                                        final FragmentRegistry fragmentRegistry = fragment.registry;
                                        // A page already attached to a different fragment manager
                                        // cannot join this batch, so the call fails with
                                        // IllegalStateException.
                                        if (fragmentRegistry != null && fragmentRegistry != batch.registry) {
                                            throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment "
                                                    + fragment.toString() + " is already attached to a FragmentManager.");
                                        }
                                        batch.addOp(new FragmentOp(5, fragment));
                                    }
                                    else {
                                        batch.hide(fragment);
                                    }
                                    position = nextPosition;
                                }
                                batch.commit();
                                // The chosen index is stored on the activity only after the
                                // commit.
                                activity.initialTabIndex = index;
                            }
                        }
                        if (index < 0) {
                            handled = true;
                        }
                    }
                    // Outside the reselect case the result is handled, which stays false when no
                    // navigation listener is set.
                    result = handled;
                }
                return result;
            }
        }
    }
    
    /**
     * Cancels every pending post on the popup handler, finds menuEntry among the items and
     * schedules a MenuRunnable 200 ms later with the item after it, or null if it is last. An
     * entry that is not in the list schedules nothing. Example: with items [A, B], entry A passes
     * B and entry B passes null.
     */
    @Override
    public void dispatchMenuDelayed(final MenuEntry menuEntry, final MenuCallback menuCallback) {
        final PopupController popupController = (PopupController)this.target;
        final Handler handler = popupController.handler;
        // A null token clears every pending callback on this handler, not only the ones for this
        // entry.
        handler.removeCallbacksAndMessages(null);
        final ArrayList items = popupController.items;
        final int size = items.size();
        int index = 0;
        while (true) {
            if (index >= size) {
                index = -1;
                break;
            }
            if (menuEntry == ((MenuItemHolder)items.get(index)).menu) {
                break;
            }
            ++index;
        }
        if (index == -1) {
            return;
        }
        ++index;
        final MenuItemHolder next = index < items.size() ? (MenuItemHolder)items.get(index) : null;
        final MenuRunnable menuRunnable = new MenuRunnable(this, next, menuCallback, menuEntry);
        final long uptime = SystemClock.uptimeMillis() + 200L;
        // Posting with menuEntry as the token lets removeMenuCallbacks cancel this run by entry.
        popupController.handler.postAtTime(menuRunnable, menuEntry, uptime);
    }
    
    /**
     * Returns false when the entry is already current. Otherwise it stores the submenu item's id
     * as pending and returns the listener's answer, or false if there is no listener. The cast
     * requires any entry that is not current to be a SubMenuEntry.
     */
    @Override
    public boolean onSubMenuRequested(final MenuEntry menuEntry) {
        final MenuDelegate menuDelegate = (MenuDelegate)this.target;
        final boolean b = false;
        if (menuEntry == menuDelegate.currentMenu) {
            return false;
        }
        menuDelegate.pendingSubMenu = ((SubMenuEntry)menuEntry).menuItem.id;
        boolean onSubMenuRequested = b;
        final MenuListener listener = menuDelegate.listener;
        if (listener != null) {
            onSubMenuRequested = listener.onSubMenuRequested(menuEntry);
        }
        return onSubMenuRequested;
    }
    
    @Override
    public void onSuccess(final Object result) {
        // Kinds 8 and 10 ignore success, and any other kind runs target, which must then be a
        // Runnable.
        switch (this.kind) {
            case 8:
                return;
            case 10:
                return;
            default:
                ((Runnable)this.target).run();
                return;
        }
    }
    
    @Override
    public Surface getSurface() {
        // Pure pass-through to the wrapped CaptureSource, like the other capture getters below.
        return ((CaptureSource)this.target).getSurface();
    }
    
    /**
     * A null target does nothing. In edit mode, or for a text editor, focus is requested on the
     * view itself; otherwise the view focused in its hierarchy is used, falling back to the root's
     * android.R.id.content view. A CaptureRunnable is posted only to a view that has window focus.
     */
    public void requestFocusOnView() {
        final View view = (View)this.target;
        if (view == null) {
            return;
        }
        View focus;
        if (!view.isInEditMode() && !view.onCheckIsTextEditor()) {
            focus = view.getRootView().findFocus();
        }
        else {
            view.requestFocus();
            focus = view;
        }
        if (focus == null) {
            focus = view.getRootView().findViewById(android.R.id.content);
        }
        if (focus != null && focus.hasWindowFocus()) {
            focus.post(new CaptureRunnable(21, focus));
        }
    }
    
    @Override
    public String toString() {
        // Kind 28 prints the wrapped ContentInfo inside ContentInfoCompat{...}; other kinds fall
        // back to Object.toString.
        switch (this.kind) {
            case 28:
                return "ContentInfoCompat{" + (ContentInfo)this.target + "}";
            default:
                return super.toString();
        }
    }
    
    @Override
    public void close() {
        ((CaptureSource)this.target).close();
    }
    
    @Override
    public void setCallback(final ExposureCallback exposureCallback) {
    }
    
    /**
     * If swipeBehavior.r rejects the view, returns false with no change. Otherwise it moves the
     * view one full width aside and makes it transparent. With d 0 and right-to-left, or d 1 and
     * left-to-right, it moves left; any other case moves right. Example: width 300, d 0,
     * left-to-right gives an offset of +300.
     */
    @Override
    public boolean tryDismiss(final View view) {
        final SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior)this.target;
        final boolean r = swipeDismissBehavior.r(view);
        int rtl = 0;
        if (r) {
            final WeakHashMap tags = ViewStore.tags;
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
            if (view.getLayoutDirection() == 1) {
                rtl = 1;
            }
            final int d = swipeDismissBehavior.d;
            view.offsetLeftAndRight(((d == 0 && rtl != 0) || (d == 1 && rtl == 0)) ? (-view.getWidth()) : view.getWidth());
            view.setAlpha(0.0f);
            return true;
        }
        return false;
    }
    
    /**
     * Builds the ContentInfo from the builder held in target and wraps it in a new kind-28 wrapper
     * for the payload.
     */
    @Override
    public ContentPayload build() {
        return new ContentPayload(new DispatchingWrapper(((ContentInfo.Builder)this.target).build()));
    }
    
    @Override
    public CameraInfoSource getCurrentCameraInfo() {
        return wrapCameraInfo(((CaptureSource)this.target).getCurrentCameraInfo());
    }
    
    @Override
    public void onCaptureCompleted(final TotalCaptureResult totalCaptureResult) {
    }
    
    /**
     * Always 1.0, whatever the target.
     */
    @Override
    public float getZoomRatio() {
        return 1.0f;
    }
    
    /**
     * getFlags, getSource and getClipData read straight from a ContentInfo target.
     */
    @Override
    public int getFlags() {
        return ((ContentInfo)this.target).getFlags();
    }
    
    @Override
    public int getCaptureMode() {
        return ((CaptureSource)this.target).getCaptureMode();
    }
    
    @Override
    public void addCallback(final CaptureCallback captureCallback, final Executor executor) {
        // The target registers a kind-10 CallbackWrapper around the caller's callback, not the
        // callback itself.
        final CallbackWrapper callbackWrapper = new CallbackWrapper(this, 10, captureCallback);
        ((CaptureSource)this.target).addCallback(callbackWrapper, executor);
    }
    
    @Override
    public void clearCallbacks() {
        ((CaptureSource)this.target).clearCallbacks();
    }
    
    @Override
    public int getCaptureFormat() {
        return ((CaptureSource)this.target).getCaptureFormat();
    }
    
    @Override
    public int getFrameCount() {
        return ((CaptureSource)this.target).getFrameCount();
    }
    
    @Override
    public ClipData getClipData() {
        return ((ContentInfo)this.target).getClip();
    }
    
    @Override
    public int getCaptureIndex() {
        return ((CaptureSource)this.target).getCaptureIndex();
    }
    
    /**
     * These setters, like build, cast target to ContentInfo.Builder, so they need a wrapper whose
     * target is one.
     */
    @Override
    public void setLinkUri(final Uri uri) {
        ContentInfoApi.setLinkUri((ContentInfo.Builder)this.target, uri);
    }
    
    @Override
    public void setSource(final int source) {
        ContentInfoApi.setSource((ContentInfo.Builder)this.target, source);
    }
    
    @Override
    public void setZoomStep(final int step, final float offset) {
    }
    
    @Override
    public int getSource() {
        return ((ContentInfo)this.target).getSource();
    }
    
    @Override
    public void setExtras(final Bundle extras) {
        ContentInfoApi.setExtras((ContentInfo.Builder)this.target, extras);
    }
}
