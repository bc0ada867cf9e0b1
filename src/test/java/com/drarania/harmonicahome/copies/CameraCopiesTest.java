/*
 * Exercises the camera-related classes against Robolectric's Android shadows: the video quality
 * filter with its quirk lists, the time source wrapper, the preview transform's geometry, the
 * preview state observer and the trace helper. Camera objects are dynamic proxies built by
 * cameraInfo, which records the session capture callbacks the observer registers so a test can
 * fire and inspect them. The observer test runs the main looper by hand, so its LiveData checks
 * depend on idling it after each step. Trace state lives in static shadow fields and is reset
 * after every test.
 */
package com.drarania.harmonicahome.copies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.internal.compat.quirk.SurfaceProcessingQuirk;
import androidx.camera.video.Quality;
import androidx.camera.video.internal.compat.quirk.VideoQualityQuirk;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.MutableLiveData;

import app.media.CameraConfig;
import app.media.CameraState;
import app.media.DispatchHolder;
import app.media.E_2;
import app.media.EncoderProfile;
import app.media.N_2;
import app.media.QualityFilter;
import app.media.TimeSourceWrapper;

import camera.preview.CropMode;
import camera.preview.PreviewStateObserver;
import camera.preview.PreviewTransform;
import camera.preview.StreamState;
import camera.video.VideoQualityFilter;

import com.google.common.util.concurrent.ListenableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.trace.TraceUtil;

/** The library copies that run on Android classes: CameraX/camera-view copies and TraceUtil. */
@RunWith(RobolectricTestRunner.class)
public class CameraCopiesTest {

    /**
     * Lets a lambda stand in for a quality quirk that offers no surface-processing workaround.
     */
    interface QualityQuirk extends VideoQualityQuirk {
    }

    /**
     * Joins both quirk interfaces so one anonymous object can flag a quality and also report
     * whether surface processing works around it.
     */
    interface ProcessedQualityQuirk extends VideoQualityQuirk, SurfaceProcessingQuirk {
    }

    /** A camera info that only keeps the session capture callbacks added to it. */
    static CameraInfoInternal cameraInfo(List<CameraCaptureCallback> callbacks) {
        // Only the callback methods have behavior: on add the callback is taken from the second
        // argument, on remove from the first, and List.remove relies on the callback's equals.
        return (CameraInfoInternal) Proxy.newProxyInstance(CameraCopiesTest.class.getClassLoader(),
                new Class<?>[] {CameraInfoInternal.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "addSessionCaptureCallback":
                            callbacks.add((CameraCaptureCallback) args[1]);
                            return null;
                        case "removeSessionCaptureCallback":
                            callbacks.remove(args[0]);
                            return null;
                        // Identity-based hashCode and equals let the proxy be compared and used as
                        // a key; without these cases both would return null and fail on unboxing.
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        // Every other method returns null, so calling one with a primitive return
                        // type throws NullPointerException inside the proxy.
                        default: return null;
                    }
                });
    }

    @After
    public void resetTrace() {
        // ShadowTrace keeps its enabled flag and counters in static fields, so they are cleared
        // after each test to keep the trace test independent of run order.
        ShadowTrace.reset();
    }

    @Test
    public void videoQualityFilterNarrowsTheDelegateByQualityQuirks() {
        CameraInfoInternal info = cameraInfo(new ArrayList<>());
        List<Object> asked = new ArrayList<>();
        // ArrayList.add always returns true, so the quirk records every camera info it is asked
        // about and then flags only FHD.
        QualityQuirk fhd = (c, q) -> asked.add(c) && q == Quality.FHD;
        // A one-element array lets the anonymous quirk read a value the test changes later, which
        // a captured local variable could not be.
        boolean[] workaround = {true};
        ProcessedQualityQuirk processed = new ProcessedQualityQuirk() {
            @Override public boolean isProblematicVideoQuality(CameraInfoInternal c, Quality q) {
                return q == Quality.FHD;
            }
            @Override public boolean workaroundBySurfaceProcessing() {
                return workaround[0];
            }
        };
        // Every method of this profile returns null; only its identity matters, through
        // assertSame.
        EncoderProfile profile = (EncoderProfile) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {EncoderProfile.class}, (p, m, a) -> null);
        QualityFilter delegate = new QualityFilter() {
            @Override public boolean isSupported(int quality) {
                return quality != 4;
            }
            @Override public EncoderProfile getProfile(int quality) {
                return profile;
            }
        };
        CameraConfig config = new CameraConfig(info);
        VideoQualityFilter plain = new VideoQualityFilter(config, delegate, new DispatchHolder(0, new ArrayList<>(Arrays.asList(fhd))));
        // The delegate rejects 4 and the quirk stays unasked, so a quality the delegate refuses
        // never reaches the quirks.
        assertFalse(plain.isSupported(4));
        assertTrue(asked.isEmpty());
        assertNull(plain.getProfile(4));
        // Quality 3 is accepted with the quirk still unasked, so not every int quality is checked
        // against the quirks.
        assertTrue(plain.isSupported(3));
        assertTrue(asked.isEmpty());
        assertTrue(plain.isSupported(8));
        // The delegate accepts 6 but the FHD quirk refuses it, so 6 is the value that reaches the
        // quirk as FHD, and getProfile then gives null instead of the delegate's profile.
        assertFalse(plain.isSupported(6));
        assertNull(plain.getProfile(6));
        // The quirk receives the same camera info the CameraConfig was built with.
        assertSame(info, asked.get(0));
        assertSame(profile, plain.getProfile(5));
        VideoQualityFilter viaProcessing = new VideoQualityFilter(config, delegate, new DispatchHolder(0, new ArrayList<>(Arrays.asList(processed))));
        // The processed quirk also flags FHD, but while it reports a surface-processing workaround
        // the quality stays supported; switching the workaround off makes 6 unsupported.
        assertTrue(viaProcessing.isSupported(6));
        workaround[0] = false;
        assertFalse(viaProcessing.isSupported(6));
    }

    @Test
    public void timeSourceWrapperDecidesRetriesOfBothKinds() {
        // Kind 1 and kind 0 are each fed the same two sorts of E_2 cause, a plain RuntimeException
        // and an N_2, so a change in either branch shows up as a different y.L_2 constant.
        TimeSourceWrapper policy = new TimeSourceWrapper(1, 1000);
        assertEquals(1000, policy.a());
        assertSame(y.L_2.e, policy.b(new E_2(0, new RuntimeException(), 10, 1)));
        assertSame(y.L_2.d, policy.b(new E_2(0, new N_2("x", 2, null), 5000, 3)));

        // Under kind 0 an N_2 with 2 gives different constants at 10 and at 5000, while an N_2
        // with 0 or a plain RuntimeException at 5000 gives d, as kind 1 does for its N_2.
        TimeSourceWrapper legacy = new TimeSourceWrapper(0, 1000);
        assertEquals(1000, legacy.a());
        assertSame(y.L_2.e, legacy.b(new E_2(0, new N_2("x", 2, null), 10, 1)));
        assertSame(y.L_2.f, legacy.b(new E_2(0, new N_2("x", 2, null), 5000, 3)));
        assertSame(y.L_2.d, legacy.b(new E_2(0, new N_2("x", 0, null), 5000, 3)));
        assertSame(y.L_2.d, legacy.b(new E_2(0, new RuntimeException(), 5000, 3)));
        // withTime returns a wider type, hence the cast; the result keeps kind 0 and reports 7000
        // from a().
        TimeSourceWrapper renewed = (TimeSourceWrapper) legacy.withTime(7000);
        assertEquals(0, renewed.kind);
        assertEquals(7000, renewed.a());
        assertSame(y.L_2.f, renewed.b(new E_2(0, new N_2("x", 1, null), 8000, 3)));
    }

    /**
     * Builds a transform that is ready to map: a 640x480 crop filling a 640x480 surface, an
     * identity transform matrix and the given crop mode.
     */
    static PreviewTransform transform(CropMode mode) {
        PreviewTransform t = new PreviewTransform();
        t.cropRect = new Rect(0, 0, 640, 480);
        t.surfaceSize = new Size(640, 480);
        t.transformMatrix = new Matrix();
        t.cropMode = mode;
        return t;
    }

    /**
     * mapPoints writes its result in place, so a fresh two-element array is used and returned.
     */
    static float[] map(Matrix matrix, float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    @Test
    public void previewTransformMapsTheCropOntoTheView() {
        PreviewTransform t = transform(CropMode.FILL_CENTER);
        assertTrue(t.isReady());
        assertEquals(new Size(640, 480), t.getRotatedSize());
        // FILL_CENTER onto 1280x480 scales by max(1280/640, 480/480) = 2 to 1280x960 and centers
        // it, so the top is (480 - 960) / 2 = -240.
        assertEquals(new RectF(0, 0, 640, 480), t.mapRectToBuffer(new Size(640, 480), 0));
        assertEquals(new RectF(0, -240, 1280, 720), t.mapRectToBuffer(new Size(1280, 480), 0));
        // FILL_START keeps the scale of 2 but pins the top-left corner, giving 0,0 to 1280,960.
        assertEquals(new RectF(0, 0, 1280, 960), transform(CropMode.FILL_START).mapRectToBuffer(new Size(1280, 480), 0));
        // FIT_CENTER scales by min(2, 1) = 1 and centers the 640-wide rect in 1280: left is (1280
        // - 640) / 2 = 320.
        assertEquals(new RectF(320, 0, 960, 480), transform(CropMode.FIT_CENTER).mapRectToBuffer(new Size(1280, 480), 0));
        // With 1 as the second argument, FIT_START puts the same 640-wide rect at the right end,
        // 640 to 1280, instead of at 0.
        assertEquals(new RectF(640, 0, 1280, 480), transform(CropMode.FIT_START).mapRectToBuffer(new Size(1280, 480), 1));

        // Mirroring alone leaves x = 100 unchanged; only with frontFacing is the point flipped, to
        // 640 - 100 = 540. The rect stays the same because flipping a full-width rect about its
        // center gives that rect back.
        t.mirrored = true;
        assertEquals(100f, map(t.computeMatrix(new Size(640, 480), 0), 100, 50)[0], 0.01f);
        t.frontFacing = true;
        assertEquals(540f, map(t.computeMatrix(new Size(640, 480), 0), 100, 50)[0], 0.01f);
        assertEquals(new RectF(0, 0, 640, 480), t.mapRectToBuffer(new Size(640, 480), 0));

        PreviewTransform turned = transform(CropMode.FILL_CENTER);
        // Rotation 90 swaps width and height for layout, so a 480x640 view is filled exactly and
        // the buffer corner 0,0 lands at the view's top-right, 480,0.
        turned.rotation = 90;
        assertEquals(new Size(480, 640), turned.getRotatedSize());
        assertEquals(new RectF(0, 0, 480, 640), turned.mapRectToBuffer(new Size(480, 640), 0));
        float[] corner = map(turned.computeMatrix(new Size(480, 640), 0), 0, 0);
        assertEquals(480f, corner[0], 0.01f);
        assertEquals(0f, corner[1], 0.01f);

        assertTrue(transform(CropMode.FILL_CENTER).getBufferTransform().isIdentity());
        Matrix byRotation = turned.getBufferTransform();
        assertFalse(byRotation.isIdentity());
        // With frontFacing and rotation 90, the buffer transform equals the plain rotated one when
        // lensFacing is Surface.ROTATION_270 and differs with ROTATION_90, so lensFacing takes
        // part in the result.
        PreviewTransform byTarget = transform(CropMode.FILL_CENTER);
        byTarget.rotation = 90;
        byTarget.frontFacing = true;
        byTarget.lensFacing = Surface.ROTATION_270;
        assertEquals(byRotation, byTarget.getBufferTransform());
        byTarget.lensFacing = Surface.ROTATION_90;
        assertNotEquals(byRotation, byTarget.getBufferTransform());

        // A lensFacing of -1 makes the transform not ready, as does a transform with nothing set,
        // and mapping then throws IllegalStateException.
        byTarget.lensFacing = -1;
        assertFalse(byTarget.isReady());
        assertFalse(new PreviewTransform().isReady());
        try {
            byTarget.mapRectToBuffer(new Size(640, 480), 0);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void previewStateObserverMovesTheStreamStateWithTheCamera() {
        // callbacks gets what the observer registers through the proxy camera info, and frames
        // keeps each completer so the test decides when a frame future finishes.
        List<CameraCaptureCallback> callbacks = new ArrayList<>();
        List<CallbackToFutureAdapter.Completer<Void>> frames = new ArrayList<>();
        MutableLiveData live = new MutableLiveData(StreamState.IDLE);
        List<Object> seen = new ArrayList<>();
        // observeForever delivers the current IDLE at once, so seen starts with it and then
        // records every later delivery.
        live.observeForever(seen::add);
        // The supplier makes a new future per call; the string returned from the resolver is only
        // the debug tag CallbackToFutureAdapter attaches.
        PreviewStateObserver observer = new PreviewStateObserver(new CameraConfig(cameraInfo(callbacks)), live,
                () -> CallbackToFutureAdapter.getFuture(c -> frames.add(c) ? "frame" : null));

        observer.onNewData(CameraInternal.State.OPENING);
        // Reaching OPEN marks the observer streaming and registers exactly one session capture
        // callback, without changing the LiveData yet.
        observer.onStateChanged(CameraState.OPEN);
        assertTrue(observer.streaming);
        assertEquals(1, callbacks.size());
        // The first completed capture removes the callback and asks the supplier for one frame
        // future.
        callbacks.get(0).onCaptureCompleted(0, null);
        assertTrue(callbacks.isEmpty());
        assertEquals(1, frames.size());
        // Idling here shows the pending frame alone does not move the state; only completing the
        // future and running the main looper turns it to STREAMING, after which the future field
        // is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StreamState.IDLE, live.getValue());
        frames.get(0).set(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StreamState.STREAMING, live.getValue());
        assertNull(observer.future);

        // CLOSING clears streaming once the main looper has run.
        observer.onStateChanged(CameraState.CLOSING);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(observer.streaming);
        // PENDING_OPEN starts a new flow and registers a callback; CLOSED then cancels that flow,
        // clears the field and removes the callback, leaving nothing registered.
        observer.onStateChanged(CameraState.PENDING_OPEN);
        ListenableFuture<Object> flow = observer.future;
        assertNotNull(flow);
        assertEquals(1, callbacks.size());
        observer.onStateChanged(CameraState.CLOSED);
        assertTrue(flow.isCancelled());
        assertNull(observer.future);
        assertTrue(callbacks.isEmpty());

        // An error while OPENING cancels the running flow in the same way.
        observer.onStateChanged(CameraState.OPENING);
        flow = observer.future;
        observer.onError(new RuntimeException());
        assertTrue(flow.isCancelled());
        assertNull(observer.future);
        shadowOf(Looper.getMainLooper()).idle();
        // The list holds no entry from the transitions after CLOSING or from the error.
        assertEquals(Arrays.asList(StreamState.IDLE, StreamState.STREAMING, StreamState.IDLE), seen);
    }

    @Test
    public void traceUtilCallsAndroidTrace() {
        // isEnabled follows the shadow's flag both ways, and setCounter records exactly one
        // counter with the given name and the value widened to long.
        ShadowTrace.setEnabled(true);
        assertTrue(TraceUtil.isEnabled());
        ShadowTrace.setEnabled(false);
        assertFalse(TraceUtil.isEnabled());
        TraceUtil.setCounter("takes", 3);
        assertEquals(1, ShadowTrace.getCounters().size());
        assertEquals("takes", ShadowTrace.getCounters().get(0).getName());
        assertEquals(3L, ShadowTrace.getCounters().get(0).getValue());
    }
}
