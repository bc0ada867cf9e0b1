/*
 * Builds, entirely in code, a screen that previews one stored recording work, lets the user adjust
 * its mix, and saves and shares the result. onCreate loads the work named by the "id" intent extra
 * from a FileStore and keeps a deep copy as the baseline that survives recreation. It then builds
 * a toolbar, a preview frame with play controls, three tabbed panels of sliders and preset
 * buttons, and a footer, and ends by starting a first render. preparePreview persists the edited
 * work and schedules a delayed render. renderPreview, startExport and shareFile queue their jobs
 * on one single-thread executor; render and export jobs each receive their own AtomicBoolean that
 * later calls set to cancel them. Sliders, value labels, preset buttons, panels and tabs are
 * reached by index through lists filled in onCreate, so refreshMixViews and selectTab depend on
 * that build order.
 */
package com.drarania.harmonicahome.recording;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.back.BackCallback;
import app.bridge.BridgeEvent;
import app.bridge.HomeEventBus;
import app.json.WorkJson;
import app.media.CameraCallback;
import app.media.FileStore;
import app.media.TaskRunnable;
import app.preview.PreviewTicker;
import app.recording.ActivityIndexLambda;
import app.recording.CaptureRunnable;
import app.recording.EditorActionLambda;
import app.recording.EditorActionListener;
import app.recording.EditorSeekBarListener;
import app.recording.PlaybackErrorListener;
import app.recording.PreviewPreparedListener;
import app.recording.RecordingMix;
import app.recording.RecordingStartJob;
import app.recording.RecordingWork;
import app.recording.SetPresetLambda;
import app.recording.RenameDialogListener;
import app.ui.ClickListener;

import f2.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Holds its state in fields shared between UI-thread methods and objects that receive this
 * activity.
 */
public final class RecordingEditorActivity extends AppCompatActivity {
    /**
     * Index of the tab shown first; onCreate passes the literal 0 to selectTab, which is the same
     * value.
     */
    public static final int DEFAULT_TAB = 0;
    public ImageButton playOverlay;
    public Button playPreview;
    public SeekBar previewSeek;
    public TextView previewTime;
    public boolean previewPrepared;
    public VideoView videoView;
    public Button save;
    public TextView statusText;
    public ProgressBar progress;
    /**
     * File of the current rendered preview; startExport does nothing while it is null,
     * setControlsEnabled keys the play, seek and save controls on it, and onDestroy deletes it.
     */
    public File previewFile;
    /**
     * Latest delayed render posted by preparePreview, kept so that a newer call or onDestroy can
     * remove it from the handler.
     */
    public CaptureRunnable pendingRender;
    public boolean isExporting;
    public boolean destroyed;
    public FileStore store;
    public RecordingWork work;
    /**
     * Deep copy of the work as last loaded or saved, written to the saved-instance bundle and
     * replaced after a successful export.
     */
    public RecordingWork originalWork;
    public boolean newRecording;
    public LinearLayout stack;
    public LinearLayout activePanel;
    public TextView titleView;
    public TextView effectDetail;
    /**
     * Panels in creation order; a panel's index is the tab index that selectTab shows it for, so
     * it must line up with tabButtons.
     */
    public final ArrayList<LinearLayout> panels = new ArrayList<>();
    public final ArrayList<Button> tabButtons = new ArrayList<>();
    public final int textColor;
    public final int secondaryTextColor;
    public final int accentColor;
    public final int surfaceColor;
    public final int backgroundColor;
    public final PreviewTicker previewTicker;
    /**
     * Parallel to sliderValues, in the order 0 performance, 1 accompaniment, 2 effect strength, 3
     * offset, which refreshMixViews reads by position.
     */
    public final ArrayList<SeekBar> sliders;
    public final ArrayList<TextView> sliderValues;
    public final ArrayList<Button> presetButtons;
    /**
     * Single thread, so render, export and share jobs run one at a time in the order they were
     * queued.
     */
    public final ExecutorService executor;
    public final Handler handler;
    /**
     * Replaced by a new flag for each render or export job; setting the current one to true tells
     * the job that received it to stop.
     */
    public AtomicBoolean cancelFlag;
    public int resumePosition;
    /**
     * Registered from the constructor, since an activity must register result launchers before it
     * reaches the STARTED state.
     */
    public final ActivityResultLauncher permissionLauncher;

    public RecordingEditorActivity() {
        textColor = -15194563;
        secondaryTextColor = -9866364;
        accentColor = -16746059;
        surfaceColor = -518;
        backgroundColor = -264205;
        previewTicker = new PreviewTicker(14, this);
        sliders = new ArrayList<>();
        sliderValues = new ArrayList<>();
        presetButtons = new ArrayList<>();
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        cancelFlag = new AtomicBoolean(false);
        // Starts at 1 and is overwritten with the player position each time renderPreview runs.
        resumePosition = 1;
        ActivityResultContracts.RequestPermission contract = new ActivityResultContracts.RequestPermission();
        CameraCallback callback = new CameraCallback(11, this);
        permissionLauncher = registerForActivityResult(contract, callback);
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds: 125000 gives 2:05, and a negative
     * value is clamped so that -500 gives 0:00.
     */
    public static final String formatTime(RecordingEditorActivity activity, int ms) {
        int clamped = ms < 0 ? 0 : ms;
        return clamped / 60000 + ":" + StringsKt.padStart(String.valueOf(clamped / 1000 % 60), 2, '0');
    }

    /**
     * Does nothing while an export runs or the activity is going away, which keeps the dialog from
     * opening over an export or on a dead window.
     */
    public static final void showExitDialog(RecordingEditorActivity activity) {
        if (!activity.isExporting && !activity.destroyed && !activity.isFinishing()) {
            activity.videoView.pause();
            // The message depends on whether this is a fresh recording or an existing work; the
            // two buttons hand codes 0 and 1 to EditorActionListener, and the neutral button has
            // no listener, so it only dismisses the dialog.
            String message = activity.newRecording
                    ? "\u4fdd\u5b58\u540e\u53ef\u5728\u300c\u6211\u7684\u4f5c\u54c1\u300d\u7ee7\u7eed\u8c03\u97f3\uff1b\u4e0d\u4fdd\u5b58\u5c06\u5220\u9664\u672c\u6b21\u5f55\u5236\u3002"
                    : "\u4fdd\u5b58\u672c\u6b21\u4fee\u6539\u5230\u8349\u7a3f\uff1f\u4e0d\u4fdd\u5b58\u4f1a\u4fdd\u7559\u539f\u6709\u4f5c\u54c1\u3002";
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("\u9000\u51fa\u4f5c\u54c1\u9884\u89c8\uff1f");
            builder.setMessage(message);
            EditorActionListener saveListener = new EditorActionListener(activity, 0);
            builder.setPositiveButton("\u4fdd\u5b58\u8349\u7a3f", saveListener);
            EditorActionListener discardListener = new EditorActionListener(activity, 1);
            builder.setNegativeButton("\u4e0d\u4fdd\u5b58", discardListener);
            builder.setNeutralButton("\u53d6\u6d88", null);
            builder.show();
        }
    }

    /**
     * Creates a vertical rounded card, makes it activePanel so that the following addSlider and
     * note calls append to it, and adds it to both panels and the scrolling stack.
     */
    public final void addPanel(String title, String subtitle) {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(1);
        panel.setBackground(roundedRect(surfaceColor, 20));
        panel.setPadding(dp(18), dp(16), dp(18), dp(16));
        this.activePanel = panel;
        TextView titleText = createTextView(title, 17.0F);
        // Style 1 is Typeface.BOLD, applied on top of the current typeface.
        titleText.setTypeface(titleText.getTypeface(), 1);
        panel.addView(titleText);
        // A blank or whitespace-only subtitle adds no second line, which is how onCreate builds
        // its first two panels.
        if (!StringsKt.isBlank(subtitle)) {
            TextView subtitleText = createTextView(subtitle, 13.0F);
            subtitleText.setTextColor(secondaryTextColor);
            activePanel.addView(subtitleText);
        }
        panels.add(activePanel);
        stack.addView(activePanel);
    }

    /**
     * Adds a label and value row plus a full-width SeekBar to the current panel and appends both
     * to the parallel sliderValues and sliders lists, so call order fixes each slider's index.
     */
    public final void addSlider(int max, int progressValue, String label) {
        TextView valueText = createTextView("", 15.0F);
        int accent = this.accentColor;
        valueText.setTextColor(accent);
        valueText.setTypeface(Typeface.create("sans-serif-medium", 0));
        LinearLayout row = new LinearLayout(this);
        // Gravity 16 is CENTER_VERTICAL; the label gets width 0 with weight 1, so it fills the row
        // and pushes the value text to the right edge.
        row.setGravity(16);
        row.setPadding(0, dp(12), 0, 0);
        row.addView(createTextView(label, 15.0F), new LinearLayout.LayoutParams(0, -2, 1.0F));
        row.addView(valueText);
        SeekBar bar = new SeekBar(this);
        bar.setMax(max);
        bar.setProgress(progressValue);
        bar.setContentDescription(label);
        bar.setProgressTintList(ColorStateList.valueOf(accent));
        bar.setThumbTintList(ColorStateList.valueOf(accent));
        bar.setProgressBackgroundTintList(ColorStateList.valueOf(-1643537));
        // The value text starts empty; refreshMixViews fills it in from the work's mix.
        sliderValues.add(valueText);
        sliders.add(bar);
        activePanel.addView(row);
        activePanel.addView(bar, new LinearLayout.LayoutParams(-1, dp(44)));
        bar.setOnSeekBarChangeListener(new EditorSeekBarListener(this, 0));
    }

    /**
     * Builds the app's flat rounded button: zero minimum widths let layout weights shrink it, a
     * null tint list and state-list animator drop the default tinting and elevation, and the
     * ripple has no mask, so it is drawn over the rounded background.
     */
    public final Button createButton(String text, Function0 onClick) {
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setMinHeight(dp(44));
        button.setMinimumWidth(0);
        button.setMinWidth(0);
        button.setTextSize(14.0F);
        button.setTextColor(textColor);
        button.setBackgroundTintList(null);
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(403209898), roundedRect(backgroundColor, 14), null));
        button.setStateListAnimator(null);
        button.setPadding(dp(12), 0, dp(12), 0);
        // The Kotlin Function0 passed in is wrapped in a ClickListener with code 5.
        button.setOnClickListener(new ClickListener(5, onClick));
        return button;
    }

    /**
     * Only sets the flag the running export received; isExporting and the save button are not
     * reset here.
     */
    public final void cancelExport() {
        if (isExporting) {
            cancelFlag.set(true);
            statusText.setText("\u6b63\u5728\u53d6\u6d88\uff0c\u8349\u7a3f\u5c06\u4fdd\u7559\u2026");
        }
    }

    /**
     * Clamps the mix, clears the exported mark and writes the work to the store before any render,
     * so the stored draft always matches the controls.
     */
    public final void preparePreview() {
        work.mix.sanitize();
        work.exported = false;
        store.writeWork(work);
        videoView.pause();
        // Controls stay disabled until a later render finishes and a preview is ready.
        playPreview.setEnabled(false);
        previewSeek.setEnabled(false);
        save.setEnabled(false);
        // Signals any render already running to stop, because its result would no longer match the
        // mix.
        cancelFlag.set(true);
        refreshMixViews();
        statusText.setText("\u6b63\u5728\u51c6\u5907\u8bd5\u542c\u6548\u679c\u2026");
        CaptureRunnable pending = pendingRender;
        Handler mainHandler = handler;
        // Removing the previous runnable means several calls within 400 ms lead to one posted
        // runnable, not one per call.
        if (pending != null) {
            mainHandler.removeCallbacks(pending);
        }
        // Debounce: render the preview only after the controls have been still for a moment.
        CaptureRunnable next = new CaptureRunnable(1, this);
        mainHandler.postDelayed(next, 400L);
        pendingRender = next;
    }

    /**
     * Converts dp to pixels and truncates: at density 2.75, 18 dp is 49.5 and becomes 49 px.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final boolean isAudio() {
        // Objects.equals makes a null mediaType count as video, which then selects the mp4
        // extension and the video wording.
        return Objects.equals(work.mediaType, "audio");
    }

    /** The export and share tasks ask under this name; it is isAudio. */
    public final boolean isAudioExport() {
        return isAudio();
    }

    public final TextView createTextView(String text, float size) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(textColor);
        view.setPadding(0, dp(4), 0, dp(4));
        return view;
    }

    /**
     * After destruction a posted render must not start a job on the executor that onDestroy shut
     * down.
     */
    public final void renderPreview() {
        if (destroyed) {
            return;
        }
        // Cancels the previous job through its own flag, then gives this job a fresh flag, so one
        // job's flag never cancels another.
        cancelFlag.set(true);
        AtomicBoolean flag = cancelFlag = new AtomicBoolean(false);
        // The job gets a deep copy of the work and mix, so slider changes made on the UI thread
        // while it runs cannot change what it renders.
        RecordingWork snapshot = RecordingWork.copyWithMix(work, RecordingMix.copyOf(work.mix));
        UUID uuid = UUID.randomUUID();
        String extension = isAudio() ? "m4a" : "mp4";
        // A random UUID in the name keeps each preview file distinct from the one still being
        // played.
        File output = store.resolveWorkFile(work, "preview-" + uuid + "." + extension);
        // The current playback position is saved and passed to the job along with the file.
        int position = resumePosition = videoView.getCurrentPosition();
        save.setEnabled(false);
        playPreview.setEnabled(false);
        previewSeek.setEnabled(false);
        // Visibility 0 is View.VISIBLE.
        progress.setVisibility(0);
        executor.execute(new RecordingStartJob(this, snapshot, output, flag, position));
    }

    public final void startExport() {
        // Without a finished preview there is nothing to export, so the call is ignored.
        File file = previewFile;
        if (file == null) {
            return;
        }
        Object result;
        try {
            // Checks free space against the work's duration; an exception is caught as a Failure
            // and its message is shown, leaving isExporting false and every control unchanged.
            store.checkAvailableSpace(work.duration);
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = new Failure(e);
        }
        Throwable error = Result.exceptionOrNull(result);
        if (error != null) {
            statusText.setText(error.getMessage());
            return;
        }
        isExporting = true;
        // A fresh flag for this export, which cancelExport and onPause set through the field.
        AtomicBoolean flag = cancelFlag = new AtomicBoolean(false);
        // Sliders, presets, tabs and playback are disabled, while save stays enabled because a
        // preview exists.
        setControlsEnabled(false);
        // While exporting, the save button cancels the export.
        save.setText("\u53d6\u6d88\u5bfc\u51fa");
        save.setEnabled(true);
        progress.setVisibility(0);
        statusText.setText(isAudio() ? "\u6b63\u5728\u4fdd\u5b58\u97f3\u9891\u2026"
                : "\u6b63\u5728\u4fdd\u5b58\u5230\u76f8\u518c\u2026");
        // Task code 20 runs with the cancel flag and the preview file on the shared executor,
        // after any queued render.
        executor.execute(new TaskRunnable(this, flag, file, 20));
    }

    /** The export tasks report a saved file under this name; it is onExportFinished. */
    public final void onExportSaved(File file) {
        onExportFinished(file);
    }

    /**
     * Marks the work exported and persists it; only when that write succeeds does the work become
     * the new baseline and stop counting as a new recording, which changes the exit dialog's
     * message.
     */
    public final void onExportFinished(File file) {
        if (destroyed) {
            return;
        }
        RecordingWork current = work;
        current.exported = true;
        try {
            store.writeWork(current);
            RecordingWork saved = work;
            originalWork = RecordingWork.copyWithMix(saved, RecordingMix.copyOf(saved.mix));
            newRecording = false;
        } catch (Throwable e) {
            statusText.setText("\u6587\u4ef6\u5df2\u4fdd\u5b58\uff0c\u4f46\u8349\u7a3f\u4fdd\u5b58\u5931\u8d25\uff1a"
                    + e.getMessage());
            return;
        }
        statusText.setText(isAudio() ? "\u97f3\u9891\u5df2\u4fdd\u5b58\u5230\u97f3\u4e50\u76ee\u5f55"
                : "\u5df2\u4fdd\u5b58\u5230\u76f8\u518c");
        List handlers = HomeEventBus.handlers;
        // Tells other screens listening on the bus that the list of recording works changed; no
        // payload is sent.
        HomeEventBus.emit(BridgeEvent.RECORDING_WORKS_CHANGED, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = isAudio() ? "\u97f3\u9891\u5df2\u4fdd\u5b58" : "\u5df2\u4fdd\u5b58\u5230\u76f8\u518c";
        builder.setTitle(title);
        builder.setMessage("\u539f\u59cb\u7d20\u6750\u548c\u8c03\u97f3\u8349\u7a3f\u4ecd\u4fdd\u5b58\u5728\u672c\u673a\u3002");
        String shareLabel = isAudio() ? "\u5206\u4eab\u97f3\u9891" : "\u5206\u4eab\u89c6\u9891";
        // Share hands the exported file to RenameDialogListener, the neutral button only closes
        // the dialog, and the negative button passes code 3 to EditorActionListener.
        RenameDialogListener shareListener = new RenameDialogListener(this, file);
        builder.setPositiveButton(shareLabel, shareListener);
        builder.setNeutralButton("\u7ee7\u7eed\u8c03\u97f3", null);
        EditorActionListener backListener = new EditorActionListener(this, 3);
        builder.setNegativeButton("\u8fd4\u56de\u5b66\u4e60", backListener);
        builder.show();
    }

    /**
     * Shows the panel whose index equals selected and hides the rest (0 VISIBLE, 8 GONE); an index
     * outside 0 to 2 hides every panel and highlights no tab.
     */
    public final void selectTab(int selected) {
        int index = 0;
        for (LinearLayout panel : panels) {
            panel.setVisibility(index == selected ? 0 : 8);
            index++;
        }
        int tabIndex = 0;
        for (Button button : tabButtons) {
            boolean active = tabIndex == selected;
            button.setSelected(active);
            // Inactive tabs get color 0, which is fully transparent, so only the selected tab
            // shows a filled background.
            int color = active ? accentColor : 0;
            button.setBackground(new RippleDrawable(ColorStateList.valueOf(403209898), roundedRect(color, 14), null));
            button.setTextColor(active ? surfaceColor : textColor);
            button.setTypeface(null, active ? 1 : 0);
            tabIndex++;
        }
    }

    /**
     * Play and seek need both enabled and a preview, but save depends only on a preview existing,
     * so during an export it stays tappable as the cancel button.
     */
    public final void setControlsEnabled(boolean enabled) {
        for (SeekBar bar : sliders) {
            bar.setEnabled(enabled);
        }
        for (Button button : presetButtons) {
            button.setEnabled(enabled);
        }
        for (Button button : tabButtons) {
            button.setEnabled(enabled);
        }
        playPreview.setEnabled(enabled && previewFile != null);
        previewSeek.setEnabled(enabled && previewFile != null);
        save.setEnabled(previewFile != null);
        // refreshMixViews runs last and resets the effect-strength slider from the preset and
        // isExporting, so that slider's final state comes from there.
        refreshMixViews();
    }

    /**
     * Radius is given in dp and converted, so 14 means 14 dp on every screen density.
     */
    public final GradientDrawable roundedRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radius));
        return drawable;
    }

    /**
     * Places the shared copy in a cache subfolder under a UUID name so repeated shares do not
     * overwrite each other; mkdirs is harmless when the folder already exists.
     */
    public final void shareFile(File file) {
        File cacheDir = getCacheDir();
        File shareDir = new File(cacheDir, "recording-shares");
        shareDir.mkdirs();
        UUID uuid = UUID.randomUUID();
        String extension = isAudio() ? "m4a" : "mp4";
        String name = "\u6f14\u594f-" + uuid + "." + extension;
        File target = new File(shareDir, name);
        // Task code 18 receives the source and target files and queues behind any running render
        // or export.
        executor.execute(new TaskRunnable(this, file, target, 18));
    }

    /**
     * Requires the four sliders, four value labels and four preset buttons built in onCreate,
     * since every view is fetched by position.
     */
    public final void refreshMixViews() {
        ArrayList<TextView> values = sliderValues;
        float percent = 100;
        // Mix levels are fractions shown as truncated percentages: 0.85 shows 85%, and 0.999 shows
        // 99%.
        values.get(0).setText((int) (work.mix.performance * percent) + "%");
        values.get(1).setText((int) (work.mix.accompaniment * percent) + "%");
        values.get(2).setText((int) (work.mix.strength * percent) + "%");
        // The offset is shown in milliseconds, unlike the slider position, which is shifted by
        // 300.
        values.get(3).setText((int) work.mix.offsetMs + " ms");
        // Effect strength has no meaning for the untouched preset.
        sliders.get(2).setEnabled(!Objects.equals(work.mix.effect, "original") && !isExporting);
        int index = 0;
        // These keys must stay in the same order as the presetButtons built in onCreate, because
        // index pairs each key with its button, label and description.
        for (Object o : CollectionsKt.listOf(new String[]{"original", "bright", "warm", "stage"})) {
            String preset = (String) o;
            Button button = presetButtons.get(index);
            button.setSelected(Objects.equals(preset, work.mix.effect));
            boolean active = Objects.equals(preset, work.mix.effect);
            ColorStateList ripple = ColorStateList.valueOf(402684341);
            GradientDrawable shape = roundedRect(active ? -1444358 : surfaceColor, 14);
            int accent = this.accentColor;
            shape.setStroke(dp(1), active ? accent : -1449252);
            button.setBackground(new RippleDrawable(ripple, shape, null));
            button.setTextColor(active ? accent : textColor);
            // Index 1 of the compound drawables is the top icon set in onCreate; it was mutated
            // there, so this tint affects only this button.
            Drawable icon = button.getCompoundDrawables()[1];
            if (icon != null) {
                icon.setTint(active ? accent : textColor);
            }
            // If the effect matches none of the four keys, effectDetail keeps whatever text it
            // had.
            if (Objects.equals(preset, work.mix.effect)) {
                effectDetail.setText((CharSequence) CollectionsKt.listOf(new String[]{"\u4fdd\u7559\u81ea\u7136\u97f3\u8272\uff0c\u4e0d\u6dfb\u52a0\u6548\u679c\u3002",
                        "\u8ba9\u6f14\u594f\u66f4\u6e05\u6670\u3001\u660e\u4eae\u3002",
                        "\u67d4\u548c\u7684\u97f3\u8272\uff0c\u9002\u5408\u8212\u7f13\u65cb\u5f8b\u3002",
                        "\u8f7b\u76c8\u7684\u7a7a\u95f4\u611f\uff0c\u50cf\u5728\u5c0f\u821e\u53f0\u6f14\u594f\u3002"})
                        .get(index));
            }
            button.setText((CharSequence) CollectionsKt.listOf(new String[]{"\u539f\u58f0", "\u6e05\u4eae", "\u6e29\u6696",
                    "\u5c0f\u821e\u53f0"}).get(index));
            index++;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Task code 24 configures the store that all later reads and writes use.
        FileStore fileStore = store = new FileStore(this, 24);
        Object result;
        try {
            String id = getIntent().getStringExtra("id");
            // A missing id extra is passed as an empty string; any read failure is caught as a
            // Failure.
            result = fileStore.readWork(id == null ? "" : id);
        } catch (Throwable e) {
            result = new Failure(e);
        }
        // A work that cannot be read closes the screen before any view is built, which is why
        // onDestroy and onResume check their fields for null.
        if (Result.exceptionOrNull(result) != null) {
            finish();
            return;
        }
        RecordingWork loaded = (RecordingWork) result;
        this.work = loaded;
        RecordingWork original;
        // The baseline comes from the saved bundle when there is one and it parses; otherwise it
        // is a fresh deep copy of the loaded work.
        if (bundle != null) {
            String saved = bundle.getString("originalWork");
            if (saved != null) {
                Object parsed;
                try {
                    parsed = WorkJson.parseWork(new JSONObject(saved));
                } catch (Throwable e) {
                    parsed = new Failure(e);
                }
                original = (RecordingWork) (parsed instanceof Failure ? null : parsed);
                // A restored snapshot only counts if it belongs to the same work.
                if (original == null || !Objects.equals(original.id, loaded.id) || !Objects.equals(original.owner, loaded.owner)) {
                    original = null;
                }
                if (original == null) {
                    original = RecordingWork.copyWithMix(loaded, RecordingMix.copyOf(loaded.mix));
                }
            } else {
                original = RecordingWork.copyWithMix(loaded, RecordingMix.copyOf(loaded.mix));
            }
        } else {
            original = RecordingWork.copyWithMix(loaded, RecordingMix.copyOf(loaded.mix));
        }
        originalWork = original;
        // After recreation the flag comes from the bundle and defaults to false when the key is
        // missing; on first launch it comes from the intent.
        newRecording = bundle != null ? bundle.getBoolean("newRecording") : getIntent().getBooleanExtra("newRecording", false);
        // Stream 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust media volume
        // on this screen.
        setVolumeControlStream(3);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(1);
        int background = this.backgroundColor;
        root.setBackgroundColor(background);
        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setOrientation(0);
        toolbar.setGravity(16);
        toolbar.setPadding(dp(12), dp(8), dp(12), dp(8));
        // The two toolbar buttons pass codes 2 and 3 to EditorActionLambda.
        toolbar.addView(createButton("\u9000\u51fa", new EditorActionLambda(this, 2)));
        TextView heading = createTextView("\u4f5c\u54c1\u9884\u89c8", 17.0F);
        heading.setGravity(17);
        heading.setTypeface(heading.getTypeface(), 1);
        toolbar.addView(heading, new LinearLayout.LayoutParams(0, dp(48), 1.0F));
        toolbar.addView(createButton("\u66f4\u591a", new EditorActionLambda(this, 3)));
        root.addView(toolbar);
        ScrollView scroll = new ScrollView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(1);
        content.setPadding(dp(20), dp(8), dp(20), dp(16));
        this.stack = content;
        scroll.addView(content);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        TextView title = createTextView(work.title, 26.0F);
        title.setTypeface(Typeface.create("serif", 1));
        titleView = title;
        stack.addView(title);
        // Duration is truncated to whole seconds and shown as minutes and padded seconds: 75 gives
        // 1:15.
        int seconds = (int) work.duration;
        int minutes = seconds / 60;
        String paddedSeconds = StringsKt.padStart(String.valueOf(seconds % 60), 2, '0');
        TextView meta = createTextView(minutes + ":" + paddedSeconds + "  \u00b7  " + (work.hasAccompaniment ? "\u914d\u4f34\u594f" : "\u6e05\u594f")
                + "  \u00b7  \u672c\u673a\u8349\u7a3f", 13.0F);
        int secondary = this.secondaryTextColor;
        meta.setTextColor(secondary);
        stack.addView(meta);
        if (work.interrupted) {
            stack.addView(createTextView("\u5f55\u5236\u66fe\u4e2d\u65ad\uff0c\u5df2\u4fdd\u7559\u53ef\u6062\u590d\u7684\u5185\u5bb9\u3002",
                    14.0F));
        }
        FrameLayout previewFrame = new FrameLayout(this);
        previewFrame.setBackground(roundedRect(-15259853, 18));
        previewFrame.setClipToOutline(true);
        // The VideoView fills the frame for both media types; for audio a label is laid over its
        // bottom (gravity 81 is BOTTOM with CENTER_HORIZONTAL).
        previewFrame.addView(videoView = new VideoView(this), new FrameLayout.LayoutParams(-1, -1, 17));
        boolean audio = isAudio();
        int surface = this.surfaceColor;
        if (audio) {
            TextView audioLabel = createTextView("\u97f3\u9891\u4f5c\u54c1", 18.0F);
            audioLabel.setGravity(17);
            audioLabel.setTextColor(surface);
            previewFrame.addView(audioLabel, new FrameLayout.LayoutParams(-1, dp(42), 81));
        }
        ImageButton overlay = new ImageButton(this);
        overlay.setImageResource(2131165418);
        overlay.setBackground(roundedRect(-1728053248, 28));
        overlay.setContentDescription("\u64ad\u653e\u9884\u89c8");
        // Disabled until a preview is prepared; its click goes to ClickListener with code 4.
        overlay.setEnabled(false);
        overlay.setOnClickListener(new ClickListener(4, this));
        playOverlay = overlay;
        previewFrame.addView(overlay, new FrameLayout.LayoutParams(dp(52), dp(52), 17));
        // Preview height follows the screen height, kept between 140 and 200 dp.
        int previewHeight = RangesKt.coerceIn((int) (getResources().getDisplayMetrics().heightPixels
                / getResources().getDisplayMetrics().density * 0.18), 140, 200);
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(-1, dp(previewHeight));
        frameParams.topMargin = dp(12);
        stack.addView(previewFrame, frameParams);
        Button playButton = createButton("\u64ad\u653e", new EditorActionLambda(this, 0));
        playButton.setEnabled(false);
        playButton.setContentDescription("\u64ad\u653e\u6216\u6682\u505c\u9884\u89c8");
        int accent = this.accentColor;
        playButton.setTextColor(accent);
        playPreview = playButton;
        TextView timeText = createTextView("00:00 / 00:00", 11.0F);
        timeText.setTextColor(secondary);
        previewTime = timeText;
        SeekBar seek = new SeekBar(this);
        seek.setContentDescription("\u9884\u89c8\u8fdb\u5ea6");
        seek.setEnabled(false);
        seek.setProgressTintList(ColorStateList.valueOf(accent));
        seek.setThumbTintList(ColorStateList.valueOf(accent));
        seek.setOnSeekBarChangeListener(new EditorSeekBarListener(this, 1));
        previewSeek = seek;
        LinearLayout controls = new LinearLayout(this);
        controls.setGravity(16);
        controls.addView(playPreview, new LinearLayout.LayoutParams(dp(56), dp(44)));
        controls.addView(previewSeek, new LinearLayout.LayoutParams(0, dp(44), 1.0F));
        controls.addView(previewTime);
        LinearLayout.LayoutParams controlsParams = new LinearLayout.LayoutParams(-1, -2);
        controlsParams.bottomMargin = dp(12);
        stack.addView(controls, controlsParams);
        // Playback readiness and errors are handed to listener objects that receive this activity.
        videoView.setOnPreparedListener(new PreviewPreparedListener(this));
        videoView.setOnErrorListener(new PlaybackErrorListener(1, this));
        // Posts the ticker once on the main handler; onDestroy removes it.
        handler.post(previewTicker);
        LinearLayout tabs = new LinearLayout(this);
        tabs.setBackground(roundedRect(-857372, 22));
        tabs.setPadding(dp(4), dp(4), dp(4), dp(4));
        Iterator iterator = CollectionsKt.listOf(new String[]{"\u97f3\u91cf", "\u97f3\u6548", "\u5bf9\u9f50"}).iterator();
        int tabIndex = 0;
        while (iterator.hasNext()) {
            Object label = iterator.next();
            // Each tab passes its own index to ActivityIndexLambda, which gives panels and
            // tabButtons matching positions.
            Button tab = createButton((String) label, new ActivityIndexLambda(this, tabIndex));
            tabButtons.add(tab);
            tabs.addView(tab, new LinearLayout.LayoutParams(0, dp(44), 1.0F));
            tabIndex++;
        }
        LinearLayout.LayoutParams tabsParams = new LinearLayout.LayoutParams(-1, -2);
        tabsParams.bottomMargin = dp(16);
        stack.addView(tabs, tabsParams);
        // An empty subtitle is skipped by addPanel.
        addPanel("\u6f14\u594f\u4e0e\u4f34\u594f", "");
        float percent = 100;
        // Performance allows up to 150, so the mix value may go up to 1.5, while accompaniment
        // stops at 100.
        addSlider(150, (int) (work.mix.performance * percent), "\u6f14\u594f\u97f3\u91cf");
        if (work.hasAccompaniment) {
            addSlider(100, (int) (work.mix.accompaniment * percent), "\u4f34\u594f\u97f3\u91cf");
        } else {
            // Placeholders keep the slider indices stable.
            sliders.add(new SeekBar(this));
            sliderValues.add(new TextView(this));
        }
        // The extra note is added only for works that have accompaniment and were recorded with
        // the speaker flag set.
        if (work.hasAccompaniment && work.speaker) {
            TextView note = createTextView("\u5916\u653e\u4f34\u594f\u53ef\u80fd\u88ab\u91cd\u590d\u6536\u97f3\uff0c\u65e0\u6cd5\u5b8c\u5168\u5355\u72ec\u8c03\u8282\u3002",
                    13.0F);
            note.setTextColor(secondary);
            activePanel.addView(note);
        }
        addPanel("\u9009\u62e9\u6f14\u594f\u97f3\u8272", "");
        Iterable labels = CollectionsKt.listOf(new String[]{"\u539f\u58f0", "\u6e05\u4eae", "\u6e29\u6696",
                "\u5c0f\u821e\u53f0"});
        List presets = CollectionsKt.listOf(new String[]{"original", "bright", "warm", "stage"});
        List icons = CollectionsKt.listOf(new Integer[]{2131165415, 2131165414, 2131165417, 2131165416});
        ViewGroup presetRow = new LinearLayout(this);
        int presetIndex = 0;
        for (Object label : labels) {
            // Each button gets the shared key list and its own index through SetPresetLambda.
            Button presetButton = createButton((String) label, new SetPresetLambda(this, presets, presetIndex));
            presetButton.setPadding(dp(4), 0, dp(4), 0);
            presetButton.setSingleLine(true);
            presetButton.setCompoundDrawablePadding(dp(5));
            Drawable drawable = ContextCompat.getDrawable(this, ((Number) icons.get(presetIndex)).intValue());
            Objects.requireNonNull(drawable);
            // mutate gives this button its own drawable state, so refreshMixViews can tint one
            // icon without changing others built from the same resource.
            Drawable icon = drawable.mutate();
            icon.setBounds(0, 0, dp(22), dp(22));
            presetButton.setCompoundDrawables(null, icon, null, null);
            presetButtons.add(presetButton);
            LinearLayout.LayoutParams presetParams = new LinearLayout.LayoutParams(0, dp(68), 1.0F);
            // Every button except the fourth gets a 6 dp right margin, so there is no gap after
            // the last one.
            presetParams.rightMargin = presetIndex < 3 ? dp(6) : 0;
            presetRow.addView(presetButton, presetParams);
            presetIndex++;
        }
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.topMargin = dp(12);
        rowParams.bottomMargin = dp(8);
        activePanel.addView(presetRow, rowParams);
        TextView detail = createTextView("", 13.0F);
        detail.setTextColor(secondary);
        effectDetail = detail;
        activePanel.addView(detail);
        // This is slider index 2, which refreshMixViews disables for the original preset and
        // during export.
        addSlider(100, (int) (work.mix.strength * percent), "\u6548\u679c\u5f3a\u5ea6");
        addPanel("\u8ba9\u6f14\u594f\u8ddf\u4e0a\u753b\u9762",
                "\u542c\u5230\u6f14\u594f\u504f\u6162\u65f6\uff0c\u5411\u5de6\u8c03\uff1b\u504f\u5feb\u65f6\uff0c\u5411\u53f3\u8c03\u3002");
        // The offset slider runs from 0 to 600 and maps to -300..+300 ms.
        addSlider(600, (int) work.mix.offsetMs + 300, "\u6f14\u594f\u58f0\u5bf9\u9f50");
        TextView offsetHint = createTextView("\u2212300 ms \u00b7 \u63d0\u524d                  \u5ef6\u540e \u00b7 +300 ms", 12.0F);
        offsetHint.setTextColor(secondary);
        offsetHint.setGravity(17);
        activePanel.addView(offsetHint);
        selectTab(0);
        TextView statusText = createTextView("\u6b63\u5728\u51c6\u5907\u8bd5\u542c\u6548\u679c\u2026", 13.0F);
        statusText.setGravity(17);
        statusText.setTextColor(secondary);
        this.statusText = statusText;
        // The bar is indeterminate and starts hidden (8 is GONE); renderPreview and startExport
        // make it visible.
        ProgressBar bar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        bar.setIndeterminate(true);
        bar.setIndeterminateTintList(ColorStateList.valueOf(accent));
        bar.setVisibility(8);
        progress = bar;
        // The footer sits outside the ScrollView, so status, progress and save stay in view while
        // the panels scroll.
        LinearLayout footer = new LinearLayout(this);
        footer.setOrientation(1);
        footer.setPadding(dp(20), dp(8), dp(20), dp(12));
        footer.setBackgroundColor(background);
        footer.addView(statusText);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(-1, dp(4));
        progressParams.bottomMargin = dp(8);
        footer.addView(progress, progressParams);
        // The save button passes code 1 to EditorActionLambda; startExport later changes its text
        // to the cancel label.
        Button saveButton = createButton(isAudio() ? "\u4fdd\u5b58\u97f3\u9891" : "\u4fdd\u5b58\u5230\u76f8\u518c", new EditorActionLambda(this, 1));
        saveButton.setBackground(new RippleDrawable(ColorStateList.valueOf(536870912), roundedRect(accent, 28), null));
        saveButton.setTextColor(surface);
        saveButton.setTextSize(16.0F);
        saveButton.setTypeface(saveButton.getTypeface(), 1);
        save = saveButton;
        footer.addView(saveButton, new LinearLayout.LayoutParams(-1, dp(54)));
        root.addView(footer);
        setContentView(root);
        // Back presses go to BackCallback with code 1, bound to this activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, new BackCallback(this, 1));
        // All views must exist before these two calls, since both read fields set above.
        refreshMixViews();
        renderPreview();
    }

    @Override
    public final void onDestroy() {
        // Set first so that a render or export result arriving after this point returns early.
        destroyed = true;
        Handler mainHandler = handler;
        mainHandler.removeCallbacks(previewTicker);
        // Stops whatever render or export job holds the current flag.
        cancelFlag.set(true);
        CaptureRunnable pending = pendingRender;
        if (pending != null) {
            mainHandler.removeCallbacks(pending);
        }
        VideoView view = videoView;
        if (view != null) {
            view.stopPlayback();
        }
        File file = previewFile;
        if (file != null) {
            // Deletes the current preview, which only renderPreview's jobs produce, so it does not
            // stay in the work's storage.
            file.delete();
        }
        // shutdown stops new tasks but does not interrupt queued or running ones, so jobs rely on
        // the cancel flag and on the destroyed check when they report back.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Leaving the screen pauses playback and cancels any export in progress; the draft is left
        // in place.
        videoView.pause();
        if (isExporting) {
            cancelExport();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Null only when onCreate failed to load a work.
        RecordingWork current = work;
        if (current != null) {
            // Leave the editor when the work no longer belongs to the signed-in user.
            String userId = FileStore.getUserId();
            if (!Objects.equals(current.owner, userId)) {
                finish();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        RecordingWork original = originalWork;
        // Saves the baseline as JSON along with the new-recording flag; onCreate accepts it only
        // if its id and owner match the reloaded work.
        if (original != null) {
            outState.putString("originalWork", original.toJson().toString());
            outState.putBoolean("newRecording", newRecording);
        }
        super.onSaveInstanceState(outState);
    }
}
