/*
 * Computes matrices that place a camera crop rectangle inside a target view size, taking rotation,
 * crop mode and front-camera mirroring into account. Callers set the public fields directly;
 * computeMatrix, getBufferTransform and mapRectToBuffer check isReady, and mapToSource returns
 * early without it. computeMatrix is the core: it picks a destination rectangle in the view, then
 * maps the crop rect onto it with rotation and mirroring, and mapRectToBuffer and mapToSource
 * build on it.
 */
package camera.preview;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

import geometry.Rotations;

import support.CameraSupport;
import support.TransformMath;

import util.CameraUtil;

/**
 * Computes transform matrices for a preview from its crop rect, rotation,
 * mirroring and crop mode.
 */
public final class PreviewTransform {

    // The surface size.
    public Size surfaceSize;

    // Information for calculating transform correction.
    public Rect cropRect;
    public int rotation;

    // The non-correcting part of the transform.
    public Matrix transformMatrix;

    /**
     * Converted to degrees for getBufferTransform when frontFacing; -1 together with frontFacing
     * makes isReady false.
     */
    public int lensFacing;
    public boolean mirrored;
    public boolean frontFacing;

    public CropMode cropMode;

    /**
     * Builds the inverse of the source-to-buffer transform, followed by the mapping of
     * {@code rect} onto the unit square. The result is not kept.
     */
    public final void mapToSource(Size size, int rotated, Rect rect) {
        if (!isReady()) {
            return;
        }

        Matrix inverted = new Matrix();
        Matrix sourceToBuffer;
        // Already checked at the top, so this always builds the combined matrix: transformMatrix
        // first, then computeMatrix.
        if (!isReady()) {
            sourceToBuffer = null;
        } else {
            sourceToBuffer = new Matrix(transformMatrix);
            sourceToBuffer.postConcat(computeMatrix(size, rotated));
        }
        sourceToBuffer.invert(inverted);
        Matrix rect2sensor = new Matrix();
        float width = rect.width();
        float height = rect.height();
        RectF s = new RectF(0, 0, 1, 1);
        RectF d = new RectF(0, 0, width, height);
        // FILL maps the rect onto the unit square, e.g. a 640x480 rect scales by 1/640 and 1/480.
        rect2sensor.setRectToRect(d,s, Matrix.ScaleToFit.FILL);
        inverted.postConcat(rect2sensor);
    }

    public final Size getRotatedSize() {
        // Swaps sides for 90 or 270, e.g. a 640x480 crop with rotation 90 gives 480x640.
        return TransformMath.is90or270(rotation)
                ? new Size(cropRect.height(), cropRect.width())
                : new Size(cropRect.width(), cropRect.height());
    }

    public final Matrix computeMatrix(Size size, int rotated){
        CameraUtil.checkState(null, isReady());
        RectF dest;
        // When the view's aspect ratio matches the rotated crop, the crop fills the whole view and
        // no fitting is needed.
        if (TransformMath.isAspectRatioMatching(size, true, getRotatedSize())) {
            dest = new RectF(0, 0, size.getWidth(), size.getHeight());
        } else {
            final RectF src = new RectF(0, 0, size.getWidth(), size.getHeight());
            // dest is the crop region with the rotation applied.
            Size rotatedViewportSize = getRotatedSize();
            float w = (float) rotatedViewportSize.getWidth();
            float h = (float) rotatedViewportSize.getHeight();
            dest = new RectF(0, 0, w,h);

            // Map the rotated dest to src based on the crop mode.
            Matrix matrix = new Matrix();
            Matrix.ScaleToFit scaleToFit;
            // Uses the enum's ordinal, so reordering CropMode changes the result: ordinals 0 and 3
            // give START, 1 and 4 CENTER, 2 and 5 END, and anything else logs a warning and falls
            // back to FILL.
            switch (cropMode.ordinal()) {
                case 0:
                    scaleToFit = Matrix.ScaleToFit.START;
                    break;
                case 1:
                    scaleToFit = Matrix.ScaleToFit.CENTER;
                    break;
                case 2:
                    scaleToFit = Matrix.ScaleToFit.END;
                    break;
                case 3:
                    scaleToFit = Matrix.ScaleToFit.START;
                    break;
                case 4:
                    scaleToFit = Matrix.ScaleToFit.CENTER;
                    break;
                case 5:
                    scaleToFit = Matrix.ScaleToFit.END;
                    break;
                default:
                    CameraSupport.warn("PreviewTransform",
                            "Unexpected crop rect: " + cropMode);
                    scaleToFit = Matrix.ScaleToFit.FILL;
            }

            // FIT modes map dest into src; the other modes use the inverse of src-to-dest.
            if (cropMode == CropMode.FIT_CENTER || cropMode == CropMode.FIT_START
                    || cropMode == CropMode.FIT_END) {
                matrix.setRectToRect(dest, src, scaleToFit);
            } else {
                matrix.setRectToRect(src, dest, scaleToFit);
                matrix.invert(matrix);
            }
            // Update the dest with the mapped value.
            matrix.mapRect(dest);

            // Mirror dest horizontally within the size's width.
            if (rotated == 1) {
                // The sum equals the full width, so with width 1080 a dest spanning 0 to 540
                // becomes 540 to 1080.
                float scaledSensorWidth = size.getWidth() / 2f + size.getWidth() / 2f;
                dest = new RectF(
                        scaledSensorWidth - dest.right,
                        dest.top,
                        scaledSensorWidth - dest.left,
                        dest.bottom);
            }
        }
        // Maps the crop rect onto the chosen dest, applying rotation.
        Matrix matrix = TransformMath.getRectToRect(
                new RectF(cropRect),
                dest,
                rotation,
                false);

        if (mirrored) {
            if (frontFacing) {
                // preScale works in crop coordinates before rotation, so at 90 or 270 a vertical
                // flip there shows as a horizontal flip in the view.
                if (TransformMath.is90or270(rotation)) {
                    matrix.preScale(1, -1, cropRect.centerX(),
                            cropRect.centerY());
                } else {
                    matrix.preScale(-1, 1, cropRect.centerX(),
                            cropRect.centerY());
                }
            }
        }
        return matrix;
    }

    public final Matrix getBufferTransform(){
        CameraUtil.checkState(null, isReady());
        final RectF rect = new RectF(0, 0, surfaceSize.getWidth(), surfaceSize.getHeight());
        // Uses rotation unless frontFacing, in which case the angle is the negated degrees of
        // lensFacing.
        return TransformMath.getRectToRect(rect,rect,!frontFacing  ? rotation: -Rotations.toDegrees(lensFacing), false);
    }

    public final RectF mapRectToBuffer(Size size, int rotated) {
        CameraUtil.checkState(null, isReady() );
        Matrix matrix = computeMatrix(size, rotated);

        final RectF edges = new RectF(0, 0, surfaceSize.getWidth(), surfaceSize.getHeight());
        // mapRect stores the bounding box of the mapped corners, so a rotated rect still yields an
        // axis-aligned result.
        matrix.mapRect(edges);
        return edges;
    }

    public final boolean isReady(){
        boolean mirroringWorked = !(frontFacing && lensFacing == -1);
        return cropRect != null && surfaceSize != null && mirroringWorked;
    }
}
