/*
 * Bundles unrelated callbacks behind one class: each constructor fixes type and the object in
 * target, and the callbacks cast target to the class they need, so a method used on a holder from
 * the wrong constructor fails with ClassCastException. onFailure, onSuccess and attachCompleter
 * also branch on type. Built with type 24, the holder stores recording works per user, one
 * directory per canonical UUID under no-backup storage with a work.json inside, and readWork,
 * writeWork and listWorks synchronize on it. The list constructor keeps a Quirk list that the
 * lookup helpers search by class.
 */
package app.media;

import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.util.AtomicFile;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;
import androidx.camera.core.Logger;
import androidx.camera.core.impl.Quirk;
import androidx.camera.core.impl.utils.Threads;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.core.impl.utils.futures.FutureCallback;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.arch.core.util.Function;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.content.ContextCompat;
import androidx.core.util.Preconditions;
import androidx.core.util.Supplier;
import androidx.emoji2.text.EmojiCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;
import org.json.JSONObject;

import com.google.common.util.concurrent.ListenableFuture;

import kotlin.Result.Failure;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import app.json.WorkJson;
import app.recording.PracticeRecording;
import app.recording.RecordingWork;
import app.tasks.RecordingListTask;
import app.session.SessionStore;

import preview.PreviewSurfaceRequest;
import preview.SurfaceProvider;

import webkit.WebViewProviderFactory;

public class DispatchHolder implements CallbackToFutureAdapter.Resolver, AsyncFunction, EmojiCompat.MetadataRepoLoader, Observer, FutureCallback, ProfileInstaller.DiagnosticsCallback, SurfaceProvider, Supplier, WebViewProviderFactory {
    /**
     * Holds whatever the chosen constructor stored, such as a Quirk list, the recordings
     * directory, an application Context, a view helper, a ViewModel provider or a frame layout;
     * methods cast it without checking.
     */
    public final Object target;
    /**
     * Selects the branch in onFailure, onSuccess and attachCompleter; constructors set it, for
     * example 0 for the list constructor, 24 for the recordings store and 26 for the ViewModel
     * provider.
     */
    public int type;

    /**
     * The caller must pass an obj whose class matches what the methods for type i3 cast it to,
     * such as a P.A_2 recorder for 13 or a W.B_2 encoder for the default onFailure branch.
     */
    public DispatchHolder(int i3, Object obj) {
        this.type = i3;
        this.target = obj;
    }

    /**
     * Returns an empty string, never null, when no session is stored, the stored JSON cannot be
     * parsed, or the id is blank.
     */
    public static String getUserId() {
        // The in-memory session string is preferred; the preferences entry under "supabase" is
        // read only when it is null, and with no preferences either the session stays null.
        String cachedJson = SessionStore.session;
        String userId = null;
        JSONObject session;
        read: {
            if (cachedJson == null) {
                SharedPreferences preferences = SessionStore.prefs;
                if (preferences != null) {
                    cachedJson = preferences.getString("supabase", null);
                } else {
                    cachedJson = null;
                }
                if (cachedJson == null) {
                    session = null;
                    break read;
                }
            }
            Object parsed;
            // A JSON parse error is captured as a Failure instead of thrown, and the cast below
            // turns it into a null session, so malformed storage reads as signed out.
            try {
                parsed = new JSONObject(cachedJson);
            } catch (Throwable th) {
                parsed = new Failure(th);
            }
            session = (JSONObject) (parsed instanceof Failure ? null : parsed);
        }
        if (session != null) {
            String optString = session.optString("userId");
            // optString yields an empty string for a missing key, so an absent, empty or
            // whitespace-only userId all leave userId null.
            if (optString != null && !StringsKt.isBlank(optString)) {
                userId = optString;
            }
        }
        // Callers take a blank result to mean there is no signed-in user.
        return userId == null ? "" : userId;
    }

    public DispatchHolder(ViewModelStore store, ViewModelProvider.Factory factory) {
        this.type = 26;
        Intrinsics.checkNotNullParameter(store, "store");
        CreationExtras defaultExtras = CreationExtras.Empty.INSTANCE;
        this.type = 26;
        Intrinsics.checkNotNullParameter(store, "store");
        Intrinsics.checkNotNullParameter(defaultExtras, "defaultCreationExtras");
        // This provider, built with empty creation extras, is what getViewModel looks models up
        // in.
        D.g_2 provider = new D.g_2(store, factory, defaultExtras);
        this.target = provider;
    }

    public static String joinClassNames(DispatchHolder holder) {
        ArrayList names = new ArrayList<>();
        // holder.target must be a Quirk list from the list constructor. Names are joined with " |
        // ", so quirks of classes A and B give "A | B", and an empty list gives an empty string.
        for (Quirk entry : (ArrayList<Quirk>) holder.target) {
            names.add(entry.getClass().getSimpleName());
        }
        StringBuilder builder = new StringBuilder();
        Iterator iterator = names.iterator();
        if (iterator.hasNext()) {
            while (true) {
                builder.append((CharSequence) iterator.next());
                if (!iterator.hasNext()) {
                    break;
                }
                builder.append((CharSequence) " | ");
            }
        }
        return builder.toString();
    }

    public DispatchHolder(List list) {
        this.type = 0;
        // The list is copied, so later changes to the caller's list do not reach the lookup
        // helpers.
        this.target = new ArrayList(list);
    }

    public DispatchHolder(EditText editText) {
        this.type = 9;
        // A null editText throws NullPointerException with this message before any wrapper is
        // made.
        Preconditions.checkNotNull(editText, "editText cannot be null");
        this.target = new H_2(editText);
    }

    public DispatchHolder(TextView textView) {
        this.type = 10;
        Preconditions.checkNotNull(textView, "textView cannot be null");
        this.target = new K0.g_2(textView);
    }

    @Override
    public void onFailure(Throwable th) {
        // Type 13 ends a recording, 14 reports an encoder setup failure, 18 forwards a buffer's
        // failure to the encoder held by the nested holder, and any other type treats the failure
        // as not getting an input buffer.
        switch (this.type) {
            case 13: {
                P.A_2 recorder = (P.A_2) this.target;
                // An in-progress recording must exist here; checkState throws
                // IllegalStateException otherwise.
                Preconditions.checkState(recorder.p != null, "In-progress recording shouldn't be null");
                // When the recording's l flag is already set, the failure is ignored and nothing
                // is finalized.
                if (!recorder.p.l) {
                    Logger.d("Recorder", "Encodings end with error: " + th);
                    int errorCode;
                    // The error code passed to i depends only on whether recorder.B is set: 6 when
                    // it is, 8 when it is null.
                    if (recorder.B == null) {
                        errorCode = 8;
                    } else {
                        errorCode = 6;
                    }
                    recorder.i(errorCode, th);
                    return;
                }
                return;
            }
            case 14:
                Logger.e("VideoEncoderSession", "VideoEncoder configuration failed.", th);
                ((J.i) this.target).l();
                return;
            case 18: {
                // Type 18 holders are made in onSuccess with the default-type holder as target, so
                // the encoder sits one level down.
                DispatchHolder holder = (DispatchHolder) this.target;
                // MediaCodec.CodecException failures reach the encoder's b with code 1, all other
                // throwables with code 0.
                if (!(th instanceof MediaCodec.CodecException)) {
                    ((W.B_2) holder.target).b(0, th.getMessage(), th);
                    return;
                }
                MediaCodec.CodecException codecException = (MediaCodec.CodecException) th;
                ((W.B_2) holder.target).b(1, codecException.getMessage(), codecException);
                return;
            }
            default:
                ((W.B_2) this.target).b(0, "Unable to acquire InputBuffer.", th);
                return;
        }
    }

    /**
     * Runs the held Function synchronously and wraps its result in an already completed future; an
     * exception from the function is thrown from this call rather than delivered through the
     * future.
     */
    @Override
    public ListenableFuture apply(Object obj) {
        return Futures.immediateFuture(((Function) this.target).apply(obj));
    }

    @Override
    public void onSuccess(Object obj) {
        switch (this.type) {
            // Type 13 finishes the recording with the result values kept in recorder.R and
            // recorder.S.
            case 13: {
                Logger.d("Recorder", "Encodings end successfully.");
                P.A_2 recorder = (P.A_2) this.target;
                recorder.i(recorder.R, recorder.S);
                return;
            }
            case 14:
                return;
            case 18:
                return;
            default: {
                // Default type: obj is the acquired input buffer. Its f flag marks it as submitted
                // or canceled, and either state makes this call throw IllegalStateException.
                W.C_2 inputBuffer = (W.C_2) obj;
                W.B_2 encoder = (W.B_2) this.target;
                long timestamp = C1.e_2.o();
                boolean submitted = inputBuffer.f.get();
                if (!submitted) {
                    // The timestamp from C1.e_2.o() must not be negative; checkArgument throws
                    // IllegalArgumentException otherwise.
                    Preconditions.checkArgument(timestamp >= 0L);
                    inputBuffer.g = timestamp;
                    // The flag is read again after the timestamp is stored, so a buffer submitted
                    // or canceled in between still throws instead of being used.
                    if (inputBuffer.f.get()) {
                        submitted = true;
                    } else {
                        submitted = false;
                    }
                    if (!submitted) {
                        // Sets h and calls b() on the buffer, then watches its future d on the
                        // encoder's h_2 executor through a type-18 holder.
                        inputBuffer.h = true;
                        inputBuffer.b();
                        // nonCancellationPropagating keeps cancellation of the watched future from
                        // cancelling d itself.
                        Futures.addCallback(Futures.nonCancellationPropagating(inputBuffer.d), new DispatchHolder(18, this), encoder.h_2);
                        return;
                    }
                    throw new IllegalStateException("The buffer is submitted or canceled.");
                }
                throw new IllegalStateException("The buffer is submitted or canceled.");
            }
        }
    }

    @Override
    public void onSurfaceRequested(PreviewSurfaceRequest request) {
        // Off the main thread, the whole request is re-posted to the context's executor and
        // handled again from there.
        if (!Threads.isMainThread()) {
            ContextCompat.getMainExecutor(((Z.j_2) this.target).getContext()).execute(() -> onSurfaceRequested(request));
            return;
        }
        Logger.d("PreviewView", "Surface requested by Preview.");
        // The camera's f() value and the viewport crop are refreshed before any implementation is
        // chosen.
        D_2 camera = request.e;
        ((Z.j_2) this.target).U = camera.f();
        Z.l_2 viewport = ((Z.j_2) this.target).T;
        Rect crop = camera.l().d();
        new Rational(crop.width(), crop.height());
        // The crop is assigned while holding the viewport's monitor, so code synchronized on the
        // viewport sees a whole value.
        synchronized (viewport) {
            viewport.b = crop;
        }
        // Registers an a0_2 callback with code 5 on the request, run on the main executor.
        request.c(ContextCompat.getMainExecutor(((Z.j_2) this.target).getContext()), new a0_2(this, camera, request, 5));
        Z.j_2 previewView = (Z.j_2) this.target;
        Z.k_2 impl = previewView.N;
        Z.g_2 mode = previewView.M;
        // Replace the implementation unless a surface-view one is already in place and still suitable
        if (!(impl instanceof Z.r_2) || Z.j_2.b(request, mode)) {
            Z.k_2 newImpl;
            // When Z.j_2.b accepts the request and mode, a Z.t_2 is built with i false and a fresh
            // k reference; otherwise a Z.r_2 is built.
            if (Z.j_2.b(request, previewView.M)) {
                Z.t_2 textureImpl = new Z.t_2(previewView, previewView.P);
                newImpl = textureImpl;
                textureImpl.i = false;
                textureImpl.k = new AtomicReference<>();
            } else {
                newImpl = new Z.r_2(previewView, previewView.P);
            }
            previewView.N = newImpl;
        }
        // A new observer tied to the current implementation replaces the one in S and is
        // registered on the camera's k() source on the main executor.
        Z.c_2 streamObserver = new Z.c_2(camera.f(), previewView.R, previewView.N);
        previewView.S.set(streamObserver);
        camera.k().h(ContextCompat.getMainExecutor(previewView.getContext()), streamObserver);
        // The request is handed to the implementation with an a0_2 callback, code 6, holding the
        // observer and camera.
        previewView.N.e(request, new a0_2(this, streamObserver, camera, 6));
        // O is added only when it is not already a child, so repeated requests do not add it
        // twice, which Android rejects for a view that already has a parent.
        if (previewView.indexOfChild(previewView.O) == -1) {
            previewView.addView(previewView.O);
        }
    }

    @Override
    public void onResultReceived(int i3, Object data) {
        String str;
        // Codes map to profile installer result names; unlisted codes such as 9 map to an empty
        // message.
        switch (i3) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }
        // Codes 6, 7 and 8 are logged as errors with data cast to the Throwable behind them; the
        // rest are logged at debug level without data. In every case the code is then passed to
        // the receiver's setResultCode.
        if (i3 == 6 || i3 == 7 || i3 == 8) {
            Log.e("ProfileInstaller", str, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(i3);
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        // Every diagnostic code logs the same fixed message; code and data are ignored.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onChanged(Object obj) {
        // Null values are ignored. A non-null value with P0 false does nothing; with P0 set, the
        // Q() view must have no parent, or IllegalStateException is thrown.
        if (obj != null) {
            M0.r_2 dialogFragment = (M0.r_2) this.target;
            if (dialogFragment.P0) {
                View view = dialogFragment.Q();
                if (view.getParent() == null) {
                    // With no T0 the view is left detached; otherwise it becomes T0's content
                    // view.
                    if (dialogFragment.T0 != null) {
                        // Level 3 is Log.DEBUG, so the message is built only when debug logging is
                        // enabled for this tag.
                        if (Log.isLoggable("FragmentManager", 3)) {
                            Log.d("FragmentManager", "DialogFragment " + this + " setting the content view on " + dialogFragment.T0);
                        }
                        dialogFragment.T0.setContentView(view);
                        return;
                    }
                    return;
                }
                throw new IllegalStateException("DialogFragment can not be attached to a container view");
            }
        }
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // Type 3 stores the completer in an E.d chain, any other type in an E.n_2 list future; a
        // second attach throws IllegalStateException. The returned text serves only as the
        // adapter's debug tag.
        switch (this.type) {
            case 3: {
                E.d chain = (E.d) this.target;
                Preconditions.checkState(chain.b == null, "The result can only set once!");
                chain.b = completer;
                return "FutureChain[" + chain + "]";
            }
            default: {
                E.n_2 listFuture = (E.n_2) this.target;
                Preconditions.checkState(listFuture.f == null, "The result can only set once!");
                listFuture.f = completer;
                return "ListFuture[" + this + "]";
            }
        }
    }

    @Override
    public Object get() {
        // Builds audio settings from the P.a_2 spec held as target; source and format come from
        // z2.a_2 helpers.
        P.a_2 audioSpec = (P.a_2) this.target;
        int audioSource = z2.a_2.y0(audioSpec);
        int sourceFormat = z2.a_2.z0(audioSpec);
        int channelCount = audioSpec.e;
        // -1 marks an unspecified channel count, which falls back to 1.
        if (channelCount == -1) {
            Logger.d("DefAudioResolver", "Using fallback AUDIO channel count: 1");
            channelCount = 1;
        } else {
            Logger.d("DefAudioResolver", "Using supplied AUDIO channel count: " + channelCount);
        }
        Range fallbackRange = P.a_2.g;
        Range range = audioSpec.d;
        int sampleRate;
        // A range equal to the default P.a_2.g means no rate was requested and gives 44100 Hz;
        // otherwise D0 picks a rate, with the range's upper bound as the preferred value. A spec
        // with e = -1 and d equal to g thus yields one channel at 44100 Hz.
        if (fallbackRange.equals(range)) {
            Logger.d("DefAudioResolver", "Using fallback AUDIO sample rate: 44100Hz");
            sampleRate = 44100;
        } else {
            sampleRate = z2.a_2.D0(range, channelCount, sourceFormat, (Integer) range.getUpper());
            Logger.d("DefAudioResolver", "Using AUDIO sample rate resolved from AudioSpec: " + sampleRate + "Hz");
        }
        List defaultSources = S.j_2.e;
        I0.w settings = new I0.w();
        settings.M = -1;
        settings.N = -1;
        settings.O = -1;
        settings.P = -1;
        settings.M = audioSource;
        settings.P = sourceFormat;
        settings.O = channelCount;
        settings.N = sampleRate;
        return settings.m();
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        // The factory's raw statics object is cast through BoundaryInterfaceReflectionUtil into a
        // StaticsBoundaryInterface proxy.
        return (StaticsBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.target).getStatics());
    }

    @Override
    public void load(EmojiCompat.MetadataRepoLoaderCallback callback) {
        I0.a_2 threadFactory = new I0.a_2("EmojiCompatInitializer");
        // Core size 0 with an unbounded deque: ThreadPoolExecutor still starts a worker when none
        // is running, so tasks run one at a time on a single thread that exits after 15 idle
        // seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The runnable, code 1, receives the callback and this executor.
        threadPoolExecutor.execute(new TaskRunnable(this, callback, threadPoolExecutor, 1));
    }

    public void checkAvailableSpace(double sizeMb) {
        // target is the recordings directory. The threshold is the larger of 100,000,000 bytes and
        // sizeMb × 1,000,000: sizeMb 250 needs more than 250,000,000 free bytes, sizeMb 20 still
        // needs more than 100,000,000. Free space equal to the threshold also throws.
        if (new StatFs(((File) this.target).getAbsolutePath()).getAvailableBytes() <= Math.max(100000000L, (long) (1000000 * sizeMb))) {
            throw new IllegalStateException("可用空间不足，请清理空间后重试");
        }
    }

    @Override
    public String[] getWebViewFeatures() {
        // Returns the provider's feature array as is, without a boundary cast.
        return ((WebViewProviderFactoryBoundaryInterface) this.target).getSupportedFeatures();
    }

    /**
     * True when some quirk's class is cls or a subclass of it; an empty list gives false.
     * findInstance matches the exact class instead.
     */
    public boolean hasInstanceOf(Class cls) {
        ArrayList arrayList = (ArrayList) this.target;
        if (!arrayList.isEmpty()) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                if (cls.isAssignableFrom(((Quirk) it.next()).getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void deleteWork(String workId) {
        Intrinsics.checkNotNullParameter(workId, "id");
        // readWork is called only for its checks: a bad id, an unreadable work.json or another
        // user's work throws before anything is deleted.
        RecordingWork recordingWork = readWork(workId);
        PracticeRecording practiceRecording = PracticeRecording.INSTANCE;
        // Deletion is refused while this work is being recorded. A failed deletion
        // throws.
        if (!PracticeRecording.isRecording(workId)) {
            if (!FilesKt.deleteRecursively(getWorkDir(workId))) {
                throw new IllegalStateException("作品删除失败");
            }
            return;
        }
        throw new IllegalStateException("请先结束录制");
    }

    public File resolveWorkFile(RecordingWork recordingWork, String name) {
        Intrinsics.checkNotNullParameter(recordingWork, "work");
        Intrinsics.checkNotNullParameter(name, "name");
        // The work id is checked by getWorkDir; name is used as given.
        return new File(getWorkDir(recordingWork.id), name);
    }

    public File getWorkDir(String workId) {
        Intrinsics.checkNotNullParameter(workId, "id");
        Object obj;
        try {
            // The id is parsed as a UUID, and the re-formatted text is passed with the original to
            // equals ignoring case. Anything but a true result, including a parse failure, is rejected before
            // the id becomes a directory name.
            obj = StringsKt.equals(UUID.fromString(workId).toString(), workId, true);
        } catch (Throwable th) {
            obj = new Failure(th);
        }
        // Mixed-case UUID text passes because the compare ignores case, while "1-2-3-4-5", which
        // UUID.fromString accepts, reformats to zero-padded text and is rejected.
        if (!(Boolean) (obj instanceof Failure ? Boolean.FALSE : obj)) {
            throw new IllegalArgumentException("作品编号不正确");
        }
        // An accepted id is 36 hex digits and dashes, so the directory cannot leave target through
        // separators or "..".
        return new File((File) this.target, workId);
    }

    /**
     * Returns the first quirk whose class is exactly cls, subclasses excluded, or null when none
     * matches or the list is empty.
     */
    public Quirk findInstance(Class cls) {
        Object next;
        ArrayList arrayList = (ArrayList) this.target;
        if (arrayList.isEmpty()) {
            return null;
        }
        Iterator it = arrayList.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (((Quirk) next).getClass() == cls) {
                break;
            }
        }
        return (Quirk) next;
    }

    public ViewModel getViewModel(Class modelClass) {
        o2.b_2 kotlinClass = o2.j_2.a(modelClass);
        Class jClass = kotlinClass.a;
        Intrinsics.checkNotNullParameter(jClass, "jClass");
        String qualifiedName = null;
        // Anonymous and local classes leave qualifiedName null and are rejected below.
        if (!jClass.isAnonymousClass() && !jClass.isLocalClass()) {
            boolean array = jClass.isArray();
            HashMap classNames = o2.b_2.c;
            // Primitive arrays use the table name plus "Array", other arrays "kotlin.Array"; other
            // classes use the table mapping, falling back to the canonical name, which can also be
            // null and then throws.
            if (array) {
                Class componentType = jClass.getComponentType();
                if (componentType.isPrimitive()) {
                    String primitiveName = (String) classNames.get(componentType.getName());
                    if (primitiveName != null) {
                        qualifiedName = primitiveName.concat("Array");
                    }
                }
                if (qualifiedName == null) {
                    qualifiedName = "kotlin.Array";
                }
            } else {
                qualifiedName = (String) classNames.get(jClass.getName());
                if (qualifiedName == null) {
                    qualifiedName = jClass.getCanonicalName();
                }
            }
        }
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // A class a.b.Foo gives the key "androidx.lifecycle.ViewModelProvider.DefaultKey:a.b.Foo".
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName);
        return ((D.g_2) this.target).P(kotlinClass, key);
    }

    public ArrayList filterInstances(Class cls) {
        ArrayList arrayList = new ArrayList();
        // Collects, in list order, every quirk whose class is cls or a subclass into a fresh list,
        // empty when nothing matches.
        ArrayList arrayList2 = (ArrayList) this.target;
        if (!arrayList2.isEmpty()) {
            Iterator it = arrayList2.iterator();
            while (it.hasNext()) {
                Quirk entry = (Quirk) it.next();
                if (cls.isAssignableFrom(entry.getClass())) {
                    arrayList.add(entry);
                }
            }
        }
        return arrayList;
    }

    /**
     * Synchronized like readWork and writeWork, so recovery writes do not interleave with other
     * reads or writes. With no user, an empty list is returned without touching the directory.
     */
    public synchronized List listWorks() {
        if (StringsKt.isBlank(getUserId())) {
            return CollectionsKt.emptyList();
        }
        // listFiles returns null when target is not a readable directory; that is treated as no
        // works.
        File[] listFiles = ((File) this.target).listFiles();
        if (listFiles == null) {
            listFiles = new File[0];
        }
        ArrayList arrayList = new ArrayList();
        for (File file : listFiles) {
            Object result;
            try {
                // Each entry's name is read as a work id; entries that fail, such as non-UUID
                // names, a missing work.json or another user's work, are skipped through the
                // Failure below.
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                RecordingWork readWork = readWork(name);
                // A work left in an active state without a running recorder is recovered as a draft
                if (CollectionsKt.listOf(new String[]{"recording", "countdown", "finalizing"}).contains(readWork.state) && !PracticeRecording.isRecording(readWork.id)) {
                    // A screen-mode work without screen.mp4 has RecordingListTask.mergeSegments applied to its
                    // directory, with failures ignored, and recovery continues.
                    if (Intrinsics.areEqual(readWork.mediaType, "screen") && !resolveWorkFile(readWork, "screen.mp4").exists()) {
                        try {
                            RecordingListTask.mergeSegments(getWorkDir(readWork.id));
                        } catch (Throwable th) {
                        }
                    }
                    // readDuration reads screen.mp4, which may be absent for works that are not
                    // screen mode.
                    double screenDuration = SessionStore.readDuration(resolveWorkFile(readWork, "screen.mp4"));
                    // 44 bytes of the WAV file are excluded as header; a missing file has length
                    // 0, giving -44, which is clamped to 0.
                    long audioBytes = resolveWorkFile(readWork, "microphone.wav").length() - 44;
                    if (audioBytes < 0L) {
                        audioBytes = 0L;
                    }
                    // The byte count is divided by 96000: a 960,044-byte file gives 960,000 /
                    // 96000 = 10.0 seconds.
                    double audioDuration = (double) audioBytes / 96000;
                    double length;
                    // Each track is shortened by origin minus its own origin field, clamped at 0;
                    // audio works use the microphone only, others the shorter of screen and
                    // microphone. Example: audio 10.0 s, origin 2.5, microphoneOrigin 1.0 gives
                    // 8.5 s.
                    if (Intrinsics.areEqual(readWork.mediaType, "audio")) {
                        length = audioDuration - RangesKt.coerceAtLeast(readWork.origin - readWork.microphoneOrigin, 0.0);
                    } else {
                        length = Math.min(screenDuration - RangesKt.coerceAtLeast(readWork.origin - readWork.videoOrigin, 0.0),
                                audioDuration - RangesKt.coerceAtLeast(readWork.origin - readWork.microphoneOrigin, 0.0));
                    }
                    // A negative length is stored as 0; the work is then marked interrupted, set
                    // to draft and saved, so the next listing sees it as a plain draft.
                    readWork.duration = RangesKt.coerceAtLeast(length, 0.0);
                    readWork.interrupted = true;
                    readWork.state = "draft";
                    writeWork(readWork);
                }
                // Only drafts are listed; works in any other state become null and are skipped.
                result = Intrinsics.areEqual(readWork.state, "draft") ? readWork : null;
            } catch (Throwable th2) {
                result = new Failure(th2);
            }
            if (result instanceof Failure) {
                result = null;
            }
            RecordingWork recordingWork = (RecordingWork) result;
            if (recordingWork != null) {
                arrayList.add(recordingWork);
            }
        }
        // Newest first by createdAt.
        Comparator comparator = (a, b) -> Long.compare(((RecordingWork) b).createdAt, ((RecordingWork) a).createdAt);
        // Zero or one work returns a copy; longer lists are sorted as an array with Arrays.sort,
        // which is stable, so works with equal createdAt keep the order listFiles gave.
        if (arrayList.size() <= 1) {
            return CollectionsKt.toList(arrayList);
        } else {
            Object[] array = arrayList.toArray(new Object[0]);
            Intrinsics.checkNotNullParameter(array, "<this>");
            if (array.length > 1) {
                Arrays.sort(array, comparator);
            }
            List sorted = Arrays.asList(array);
            Intrinsics.checkNotNullExpressionValue(sorted, "asList(...)");
            return sorted;
        }
    }

    public synchronized RecordingWork readWork(String workId) {
        try {
            Intrinsics.checkNotNullParameter(workId, "id");
            File workDir = getWorkDir(workId);
            // AtomicFile.readFully throws FileNotFoundException when work.json is absent.
            AtomicFile atomicFile = new AtomicFile(new File(workDir, "work.json"));
            byte[] readFully = atomicFile.readFully();
            Intrinsics.checkNotNullExpressionValue(readFully, "readFully(...)");
            Charset charset = Charsets.UTF_8;
            String json = new String(readFully, charset);
            RecordingWork recordingWork = WorkJson.parseWork(new JSONObject(json));
            // The work is returned only when a user is signed in and owns it; otherwise
            // IllegalArgumentException is thrown, so works stay hidden across accounts.
            if (!StringsKt.isBlank(getUserId()) && Intrinsics.areEqual(recordingWork.owner, getUserId())) {
                return recordingWork;
            }
            throw new IllegalArgumentException("找不到当前账号的作品");
        } catch (Throwable th) {
            // Checked exceptions such as IOException or JSONException escape unchanged through
            // sneakyThrow without being declared.
            throw sneakyThrow(th);
        }
    }

    /**
     * target must be an M0.E_2; calls R() on its W field.
     */
    public void releaseResources() {
        ((M0.E_2) this.target).W.R();
    }

    public DispatchHolder(Uri uri, ClipDescription clipDescription, Uri uri2) {
        this.type = 6;
        // API 25 and later use an E0.f_2; earlier versions fall back to a D.g_2 with extra
        // arguments 1 and false.
        if (Build.VERSION.SDK_INT >= 25) {
            this.target = new E0.f_2(uri, clipDescription, uri2);
        } else {
            this.target = new D.g_2(uri, clipDescription, uri2, 1, false);
        }
    }

    public DispatchHolder(Context context, int i3) {
        this.type = i3;
        switch (i3) {
            // Type 24 makes the holder the recordings store, rooted at "recordings" in no-backup
            // storage; mkdirs' result is ignored, so an existing directory is fine. Other types
            // keep the application context.
            case 24:
                Intrinsics.checkNotNullParameter(context, "context");
                File file = new File(context.getNoBackupFilesDir(), "recordings");
                file.mkdirs();
                this.target = file;
                return;
            default:
                this.target = context.getApplicationContext();
                return;
        }
    }

    public synchronized void writeWork(RecordingWork recordingWork) {
        try {
            Intrinsics.checkNotNullParameter(recordingWork, "work");
            // getWorkDir rejects a non-UUID id before any directory is created.
            File file = getWorkDir(recordingWork.id);
            file.mkdirs();
            AtomicFile atomicFile = new AtomicFile(new File(file, "work.json"));
            // AtomicFile keeps the previous work.json until finishWrite commits; on any error
            // failWrite discards the partial write and the error is rethrown.
            FileOutputStream startWrite = atomicFile.startWrite();
            try {
                String jSONObject = recordingWork.toJson().toString();
                Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
                byte[] bytes = jSONObject.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                startWrite.write(bytes);
                atomicFile.finishWrite(startWrite);
            } catch (Throwable th) {
                atomicFile.failWrite(startWrite);
                throw th;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        return (WebViewProviderBoundaryInterface) BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.target).createWebView(webView));
    }

    public DispatchHolder(ViewGroup viewGroup, FrameLayout frameLayout, int i3) {
        this.type = i3;
        // Stores frameLayout as target with the caller-chosen type.
        this.target = frameLayout;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so no throws clause is required; the
        // unchecked cast throws the original throwable as is. Callers write throw sneakyThrow(th)
        // only so the compiler sees the path end, since it never returns.
        throw (T) thrown;
    }
}
