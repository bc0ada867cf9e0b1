package camera.video;

import app.media.CameraConfig;
import app.media.DispatchHolder;
import app.media.EncoderProfile;
import app.media.QualityFilter;

import quality.QualityLevel;

import androidx.camera.core.internal.compat.quirk.SurfaceProcessingQuirk;
import androidx.camera.video.internal.compat.quirk.VideoQualityQuirk;

import java.util.Collection;
import java.util.HashMap;

/**
 * A {@link QualityFilter} that also rejects qualities reported as problematic
 * by a {@link VideoQualityQuirk}.
 */
public final class VideoQualityFilter implements QualityFilter {

    /**
     * Quality codes missing from this map skip the quirk checks entirely.
     */
    public static final HashMap<Integer, QualityLevel> qualityMap = new HashMap<>();

    static {
        qualityMap.put(1, QualityLevel.HIGHEST);
        qualityMap.put(8, QualityLevel.UHD);
        qualityMap.put(6, QualityLevel.FHD);
        qualityMap.put(5, QualityLevel.HD);
        qualityMap.put(4, QualityLevel.SD);
        qualityMap.put(0, QualityLevel.LOWEST);
    }

    public final QualityFilter delegate;
    public final CameraConfig config;
    public final DispatchHolder quirks;

    /**
     * Creates a new video quality filter.
     *
     * @param config   the camera information.
     * @param delegate the delegate capture filter.
     * @param quirks   quirks to apply for per-quality stability decisions.
     */
    public VideoQualityFilter(CameraConfig config,
                              QualityFilter delegate,
                              DispatchHolder quirks) {
        this.delegate = delegate;
        this.config = config;
        this.quirks = quirks;
    }

    @Override
    public boolean isSupported(int quality) {
        // The delegate is asked first, so a quirk can only narrow its answer and never widen it.
        if (!delegate.isSupported(quality)) {
            return false; // If the quality is not supported by the delegate, return false
        }
        // An unmapped code is accepted once the delegate accepts it.
        QualityLevel videoQuality = qualityMap.get(quality);
        if (videoQuality != null) {
            Collection<VideoQualityQuirk> quirkList = quirks.filterInstances(VideoQualityQuirk.class); // filter problematic quality deciding whether to support it or not.
            for (VideoQualityQuirk quirk : quirkList) {
                // Any one flagging quirk rejects the quality unless it is a SurfaceProcessingQuirk
                // whose c() returns true.
                if (quirk != null && quirk.isProblematicVideoQuality(config.info, videoQuality.quality)) { // Problematic, unless surface processing works around it
                    if(!(quirk instanceof SurfaceProcessingQuirk)) return false;
                    if(!((SurfaceProcessingQuirk) quirk).workaroundBySurfaceProcessing()) return false;
                }
            }
        }
        return true;
    }

    @Override
    public EncoderProfile getProfile(int quality) {
        // Unsupported qualities yield null instead of the delegate's profile.
        if (!isSupported(quality)) {
            return null;
        }
        return delegate.getProfile(quality);
    }
}
