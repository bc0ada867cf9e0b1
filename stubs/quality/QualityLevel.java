// Stands in for CameraX androidx.camera.video.Quality, whose constants it holds.
package quality;

import androidx.camera.video.Quality;

public final class QualityLevel {
    public static final QualityLevel HIGHEST = new QualityLevel(Quality.HIGHEST);
    public static final QualityLevel UHD = new QualityLevel(Quality.UHD);
    public static final QualityLevel FHD = new QualityLevel(Quality.FHD);
    public static final QualityLevel HD = new QualityLevel(Quality.HD);
    public static final QualityLevel SD = new QualityLevel(Quality.SD);
    public static final QualityLevel LOWEST = new QualityLevel(Quality.LOWEST);

    public final Quality quality;

    private QualityLevel(Quality quality) {
        this.quality = quality;
    }

    @Override
    public String toString() {
        return quality.toString();
    }
}
