/*
 * Computes a display size for video from Android measure specs and stores it in measuredWidth and
 * measuredHeight instead of returning it. Callers set videoWidth, videoHeight, sarNum, sarDen,
 * rotation and scaleMode, call onMeasure, then read the two measured fields. When both specs are
 * AT_MOST, scaleMode picks a fit, fill or natural-size rule against a target ratio. Other spec
 * combinations scale the video's own ratio to match an exact or limited side. A video size that is
 * not positive falls back to View.getDefaultSize.
 */
package app.ui.misc;

import android.view.View;

import java.lang.ref.WeakReference;

public final class AspectRatioMeasurer {

    public int videoWidth;
    public int videoHeight;
    /**
     * Read only when both specs are AT_MOST, except 3, which skips all sizing. 0, 4 and 5 fit
     * inside the spec, 1 fills it, and any other value stays within the natural video size. 4 and
     * 5 replace the video ratio with 16:9 or 4:3.
     */
    public int scaleMode = 0;

    /**
     * When sarNum and sarDen are both positive they scale the video ratio, e.g. 720x576 with 16/15
     * gives 1.25 * 16 / 15 = 1.333.
     */
    public int sarNum;
    public int sarDen;
    /**
     * Only 90 and 270 change the result: they swap the specs and invert the fixed 16:9 and 4:3
     * ratios.
     */
    public int rotation;
    public int measuredWidth;
    public int measuredHeight;

    public AspectRatioMeasurer(View hostView) {
        new WeakReference<>(hostView);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A rotated video swaps the width and height specs.
        if (rotation == 90 || rotation == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;

        // Used only when the video size is not positive. getDefaultSize returns the video size for
        // an UNSPECIFIED spec and the spec size otherwise.
        int defaultWidth = View.getDefaultSize(videoWidth, width);
        int defaultHeight = View.getDefaultSize(videoHeight, height);

        // Scale mode 3 keeps the specs as they are.
        if (scaleMode != 3) {
            if (videoWidth > 0 && videoHeight > 0) {
                int widthMode = View.MeasureSpec.getMode(width);
                width = View.MeasureSpec.getSize(width);
                int heightMode = View.MeasureSpec.getMode(height);
                height = View.MeasureSpec.getSize(height);
                if (widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.AT_MOST) {
                    float specWidth = width;
                    float specHeight = height;
                    float specAspectRatio = specWidth / specHeight;
                    float desiredAspectRatio;
                    switch (scaleMode) {
                        case 4: // 16:9
                            desiredAspectRatio = rotation == 90 || rotation == 270 ? 9f / 16 : 16f / 9;
                            break;

                        case 5: // 4:3
                            desiredAspectRatio = rotation == 90 || rotation == 270 ? 3f / 4 : 4f / 3;
                            break;

                        default:
                            desiredAspectRatio = (float) videoWidth / videoHeight;
                            if (sarNum > 0 && sarDen > 0) {
                                desiredAspectRatio = desiredAspectRatio * sarNum / sarDen;
                            }
                            break;
                    }

                    // True when the target is wider than the spec box, e.g. a 1600x900 video in a
                    // 1000x1000 box: 1.778 > 1.0.
                    boolean shouldBeWider = desiredAspectRatio > specAspectRatio;

                    switch (scaleMode) {
                        case 0:
                        case 4:
                        case 5:
                            // Fit inside the spec.
                            if (shouldBeWider) {
                                // Width keeps the box size and height shrinks: 1000 / 1.778 = 562.
                                height = (int) (specWidth / desiredAspectRatio);
                            } else {
                                width = (int) (specHeight * desiredAspectRatio);
                            }
                            break;
                        case 1:
                            // Fill the spec.
                            if (shouldBeWider) {
                                // Height keeps the box size and width grows past it: 1000 * 1.778
                                // = 1777, so the result can exceed the spec.
                                width = (int) (specHeight * desiredAspectRatio);
                            } else {
                                height = (int) (specWidth / desiredAspectRatio);
                            }
                            break;
                        default:
                            // Stay within the natural video size.
                            if (shouldBeWider) {
                                // Caps width at the video's own width, e.g. min(1600, 1000) =
                                // 1000, then derives height 562 from the ratio. An 800x450 video
                                // keeps 800x450 and is not scaled up.
                                width = Math.min(videoWidth, width);
                                height = (int) (width / desiredAspectRatio);
                            } else {
                                height = Math.min(videoHeight, height);
                                width = (int) (height * desiredAspectRatio);
                            }
                            break;
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                    // Width and height are both specified exactly. Change the aspect ratio to fit within the spec.
                    if (videoWidth * height < width * videoHeight) {
                        // Width would be relatively larger, so reduce the width.
                        width = videoWidth * height / videoHeight;
                    } else if (videoWidth * height > width * videoHeight) {
                        // Height would be relatively larger, so reduce the height.
                        height = videoHeight * width / videoWidth;
                    }
                } else if (widthMode == View.MeasureSpec.EXACTLY) {
                    // Set precise width. Change height if it fits within the spec.
                    int scaledHeight = videoHeight * width / videoWidth;
                    // An AT_MOST height keeps its limit when the scaled height would exceed it,
                    // while an UNSPECIFIED height always takes the scaled value. For example,
                    // 1600x900 at exact width 1000 gives 562. The width branch below applies the
                    // same rule.
                    if (heightMode != View.MeasureSpec.AT_MOST || scaledHeight <= height) {
                        height = scaledHeight;
                    }
                } else if (heightMode == View.MeasureSpec.EXACTLY) {
                    // Set precise height. Change width if it fits within the spec.
                    int scaledWidth = videoWidth * height / videoHeight;
                    if (widthMode != View.MeasureSpec.AT_MOST || scaledWidth <= width) {
                        width = scaledWidth;
                    }
                } else {
                    // Neither dimension is fixed. Take the natural dimensions.
                    int naturalWidth = videoWidth;
                    // E.g. 1600x900 with height AT_MOST 450: width becomes 1600 * 450 / 900 = 800
                    // and height stays 450. With no height limit, height becomes 900.
                    if (heightMode == View.MeasureSpec.AT_MOST && videoHeight > height) {
                        // Try to fit the video in the AT_MOST constraint on height.
                        naturalWidth = naturalWidth * height / videoHeight;
                    } else {
                        height = videoHeight;
                    }
                    // If the width is still over an AT_MOST limit, width keeps the spec size and
                    // height is derived from it instead.
                    if (widthMode == View.MeasureSpec.AT_MOST && naturalWidth > width) {
                        // We don't satisfy the AT_MOST constraint on width.
                        height = videoHeight * width / videoWidth;
                    } else {
                        width = naturalWidth;
                    }
                }
            } else {
                width = defaultWidth;
                height = defaultHeight;
            }
        }

        // With scaleMode 3 these receive the spec ints as passed, after any rotation swap, with
        // their mode bits included.
        this.measuredWidth = width;
        this.measuredHeight = height;
    }
}
