/*
 * Turns one-finger drags and two-finger pinches on one ImageView into pan and zoom by rewriting
 * its image matrix, and reports the image's bounds and relative scale to an optional listener
 * after each change. A Builder sets the initial scale type and the min/max strategies, and
 * create() then reads XML attributes, which override those settings when present. On the first
 * touch after setup or reset, the view's laid-out matrix becomes the base, and the initial, min
 * and max scales are derived from it. Move events rebuild currentMatrix from the gesture's base
 * matrix, and every handled event clamps the translation in limitDraggingArea and applies it. On
 * release, a scale outside the strategy bounds snaps back, and canChangePage decides from the
 * image's edges whether a drag is left unconsumed.
 */
package com.drarerio.android.widget.zoomable;

import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.drarerio.android.compat.view.ViewCompatUtils;
import com.drarerio.android.framework.R;

/**
 * Touches from any view other than the ImageView it was built with are ignored, so it must be
 * registered on that same view.
 */
public class ZoomableViewManager implements View.OnTouchListener {

    private static final boolean ENABLE_TECHNICAL_LOG = false;

    /**
     * Min/Max scale should be set between these values.
     */
    private static final float LIMIT_MAX_SCALE = 1000000.0f;
    /**
     * Floor used when minScale or the min strategy bound would be zero or less, as with a minScale
     * attribute of 0.
     */
    private static final float LIMIT_MIN_SCALE = 1.401298464324817E-45f;

    /**
     * FIT_CENTER and CENTER_CROP are applied through the ImageView's own ScaleType.
     * FIT_WIDTH_START has none: updateImageMatrix lays it out and limitDraggingArea anchors it to
     * the top-left. The XML attribute indexes these constants by their order.
     */
    public enum InitialScaleType {
        FIT_CENTER(ScaleType.FIT_CENTER),
        CENTER_CROP(ScaleType.CENTER_CROP),
        FIT_WIDTH_START(null);

        private final ScaleType scaleType;

        InitialScaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
        }
    }

    /**
     * Chooses the lowest scale kept after release: MATCH uses initialScale, HALF uses
     * max(initialScale / 2, minScale), MIN_SCALE uses minScale and NONE uses LIMIT_MIN_SCALE. The
     * XML attribute indexes these constants by their order.
     */
    public enum MinScaleStrategy {
        NONE, MATCH_INITIAL_SCALING, HALF_INITIAL_SCALING, MIN_SCALE
    }

    /**
     * Chooses the highest scale kept after release: MATCH uses initialScale, DOUBLE uses
     * min(initialScale * 2, maxScale), MAX_SCALE uses maxScale and NONE uses LIMIT_MAX_SCALE.
     */
    public enum MaxScaleStrategy {
        NONE, MATCH_INITIAL_SCALING, DOUBLE_INITIAL_SCALING, MAX_SCALE
    }

    private static final String LOG_TAG = "ZoomableViewManager";

    /**
     * The only way to build a manager. attrs and defStyle are held until create(), so XML values
     * can override what the builder sets.
     */
    public static Builder newBuilder(ImageView imageView, AttributeSet attrs, int defStyle) {
        return new Builder(imageView, attrs, defStyle);
    }

    public static class Builder {

        private final ZoomableViewManager zoomableViewManager;
        private final AttributeSet attrs;
        private final int defStyle;

        private Builder(ImageView imageView, AttributeSet attrs, int defStyle) {
            this.zoomableViewManager = new ZoomableViewManager(imageView);
            this.attrs = attrs;
            this.defStyle = defStyle;
        }

        public Builder setInitialScaleType(InitialScaleType initScaleType) {
            zoomableViewManager.initialScaleType = initScaleType;
            return this;
        }

        public Builder setMinScaleStrategy(MinScaleStrategy strategy) {
            zoomableViewManager.minScaleStrategy = strategy;
            return this;
        }

        public Builder setMaxScaleStrategy(MaxScaleStrategy strategy) {
            zoomableViewManager.maxScaleStrategy = strategy;
            return this;
        }

        /**
         * Must be the last builder call. initialize replaces any strategy or scale type set above
         * when the matching attribute is present. It throws IllegalArgumentException when a scale
         * attribute is out of range.
         */
        public ZoomableViewManager create() {
            zoomableViewManager.initialize(attrs, defStyle);
            return zoomableViewManager;
        }
    }

    private final ImageView imageView;

    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.FIT_CENTER;
    private static final MinScaleStrategy DEFAULT_MIN_SCALE_STRATEGY = MinScaleStrategy.MATCH_INITIAL_SCALING;
    private static final float DEFAULT_MIN_SCALE_FOR_STRATEGY = 0.5f;
    private static final float DEFAULT_MIN_SCALE = 0.25f;
    private static final MaxScaleStrategy DEFAULT_MAX_SCALE_STRATEGY = MaxScaleStrategy.NONE;
    private static final float DEFAULT_MAX_SCALE_FOR_STRATEGY = 1000000f;
    private static final float DEFAULT_MAX_SCALE = 1000000f;

    /** Image's initial ScaleType attribute. **/
    private InitialScaleType initialScaleType;

    /** Image's intrinsic width **/
    private float imageWidth;

    /** Image's intrinsic height **/
    private float imageHeight;

    /** Image's ScaleType Attribute **/
    private ScaleType mSettingScaleType = DEFAULT_SCALE_TYPE;

    /**
     * Screen point that one-finger drag offsets are measured from, and one end of the pinch mid
     * point. It is set on down and when a pointer lifts.
     */
    private final PointF start = new PointF();
    /**
     * Id and index of the tracked finger; -1 means no gesture is in progress.
     */
    private int pointerId = -1;
    private int pointerIndex = -1;
    /**
     * Matrix at the start of the current gesture step, from which move events rebuild
     * currentMatrix. While it is identity, it also marks that no base has been captured since
     * setup or reset.
     */
    private final Matrix downStateMatrix = new Matrix();
    /**
     * Distance between the first two pointers when the second one went down; the pinch ratio
     * divides by it.
     */
    private float downStateGap = 1;
    private float downStateScale = 1;
    private final PointF downStateMidPoint = new PointF();
    /**
     * Pinch mid point mapped back into image coordinates and used as the pivot for scaling.
     */
    private final PointF downStateRawImageMidPoint = new PointF();
    private final PointF movementMidPoint = new PointF();

    private final MotionEvent.PointerCoords tempPointerCoords = new MotionEvent.PointerCoords();

    /**
     * Matrix last applied to the view and reported to the listener.
     */
    private final Matrix currentMatrix = new Matrix();

    /**
     * Scale of the image when the base was captured. The min and max scales are multiples of it,
     * and reported scales are divided by it.
     */
    private float initialScale = 1;

    /**
     * Bound enforced when the last finger lifts, as chosen by minScaleStrategy.
     */
    private float minScaleForStrategy = DEFAULT_MIN_SCALE_FOR_STRATEGY;
    private MinScaleStrategy minScaleStrategy = DEFAULT_MIN_SCALE_STRATEGY;
    private float minScaleFromAttribute = DEFAULT_MIN_SCALE;
    /**
     * Soft floor that pinching in approaches: minScaleFromAttribute times initialScale.
     */
    private float minScale = DEFAULT_MIN_SCALE;

    /**
     * Bound enforced when the last finger lifts, as chosen by maxScaleStrategy.
     */
    private float maxScaleForStrategy = DEFAULT_MAX_SCALE_FOR_STRATEGY;

    private MaxScaleStrategy maxScaleStrategy = DEFAULT_MAX_SCALE_STRATEGY;
    private float maxScaleFromAttribute = DEFAULT_MAX_SCALE;
    /**
     * Ceiling that pinching out approaches: maxScaleFromAttribute times initialScale.
     */
    private float maxScale = DEFAULT_MAX_SCALE;

    /**
     * The same instance is passed to every listener call, so a listener that keeps the bounds must
     * copy them.
     */
    private final RectF tempBounds = new RectF();

    private ZoomableViewManager(ImageView imageView) {
        this.imageView = imageView;
        this.minScaleStrategy = DEFAULT_MIN_SCALE_STRATEGY;
        this.maxScaleStrategy = DEFAULT_MAX_SCALE_STRATEGY;
    }

    private void initialize(AttributeSet attrs, int defStyle) {
        // The theme resolves attrs together with defStyle; the array is recycled only after all
        // reads below.
        final TypedArray a = imageView.getContext().getTheme()
                .obtainStyledAttributes(attrs, R.styleable.ZoomableImageView, defStyle, 0);

        /*
         * Read initialScaleType from xml, if set, override initialScaleType and
         * set it
         */
        if (a.hasValue(R.styleable.ZoomableImageView_initialScaleType)) {
            // The XML integer is used as an index into values(), so the attribute's values must
            // follow the constant order. An unknown value throws ArrayIndexOutOfBoundsException.
            initialScaleType = InitialScaleType.values()[a.getInt(
                    R.styleable.ZoomableImageView_initialScaleType, InitialScaleType.FIT_CENTER.ordinal())];
        }

        /*
         * Read minScaleStrategy from xml, if set, override minScaleStrategy.
         */
        if (a.hasValue(R.styleable.ZoomableImageView_minScaleStrategy)) {
            minScaleStrategy = MinScaleStrategy.values()[a.getInt(
                    R.styleable.ZoomableImageView_minScaleStrategy, MinScaleStrategy.MATCH_INITIAL_SCALING.ordinal())];
        }

        /*
         * Read maxScaleStrategy from xml, if set, override maxScaleStrategy.
         */
        if (a.hasValue(R.styleable.ZoomableImageView_maxScaleStrategy)) {
            maxScaleStrategy = MaxScaleStrategy.values()[a.getInt(
                    R.styleable.ZoomableImageView_maxScaleStrategy, MaxScaleStrategy.NONE.ordinal())];
        }

        // Both scale attributes are factors of the initial scale, not absolute scales: 0.25 means
        // a quarter of the laid-out scale.
        minScaleFromAttribute = a.getFloat(R.styleable.ZoomableImageView_minScale, minScaleFromAttribute);
        if (minScaleFromAttribute > 1f || minScaleFromAttribute < 0f) {
            throw new IllegalArgumentException("Min scale must be between [0 - 1].");
        }

        maxScaleFromAttribute = a.getFloat(R.styleable.ZoomableImageView_maxScale, maxScaleFromAttribute);
        if (maxScaleFromAttribute < 1f) {
            throw new IllegalArgumentException("Max scale must be more than or equal to 1.");
        }

        a.recycle();

        // Kept so resetTransformation can restore it when no initial scale type is set, since
        // touching switches the view to MATRIX.
        mSettingScaleType = imageView.getScaleType();

        // With no drawable yet this takes the padded view size; the first touch and
        // recalculateDataFromDrawable read it again.
        updateImageSize();
    }

    /**
     * Returns true to consume the event. Down, pointer down and pointer up always return true.
     * Move returns true only when canChangePage refuses. Up, cancel and other actions return
     * false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // if touched view is not image view, don't handle the touch event
        if (this.imageView != v) {
            return false;
        }

        // If ScaleType of ImageView is not Matrix, change the ScaleType to
        // Matrix for onDraw().
        this.imageView.setScaleType(ScaleType.MATRIX);
        // If downStateMatrix is identity, initialize and rewrite
        // downStateMatrix value
        Matrix imageMatrix = imageView.getImageMatrix();
        // This runs on the first touch after setup or resetTransformation. While the view's matrix
        // is identity it stays pending, and initialScale and the bounds keep their previous
        // values.
        if (this.downStateMatrix.isIdentity() && !imageMatrix.isIdentity()) {
            this.downStateMatrix.set(imageMatrix);
            this.currentMatrix.set(downStateMatrix);

            // initialScale now reads the captured matrix, so every bound below is relative to how
            // the image was first laid out.
            updateInitialScale();
            // Min scale is relative to the initial scale.
            if (this.minScaleFromAttribute <= LIMIT_MIN_SCALE) {
                this.minScale = LIMIT_MIN_SCALE;
            } else {
                // Example: an attribute of 0.25 with initialScale 0.5 gives minScale 0.125.
                this.minScale = (float) Math.max((double) this.minScaleFromAttribute
                        * (double) this.initialScale, (double) LIMIT_MIN_SCALE);
            }

            // With initialScale 0.5 and minScale 0.125, HALF_INITIAL_SCALING gives 0.25 and
            // MATCH_INITIAL_SCALING gives 0.5.
            switch (minScaleStrategy) {
                case MATCH_INITIAL_SCALING:
                    minScaleForStrategy = this.initialScale;
                    break;
                case HALF_INITIAL_SCALING:
                    minScaleForStrategy = Math.max(this.initialScale / 2f, this.minScale);
                    break;
                case MIN_SCALE:
                    minScaleForStrategy = this.minScale;
                    break;
                case NONE:
                    minScaleForStrategy = LIMIT_MIN_SCALE;
                    break;
            }

            // Max scale is relative to the initial scale.
            if (this.maxScaleFromAttribute >= LIMIT_MAX_SCALE) {
                this.maxScale = LIMIT_MAX_SCALE;
            } else {
                // Example: an attribute of 4 with initialScale 0.5 gives maxScale 2. The default
                // attribute equals LIMIT_MAX_SCALE and takes the first branch.
                this.maxScale = (float) Math.min((double) this.maxScaleFromAttribute
                        * (double) this.initialScale, (double) LIMIT_MAX_SCALE);
            }

            // With initialScale 0.5 and maxScale 2, DOUBLE_INITIAL_SCALING gives 1.
            switch (maxScaleStrategy) {
                case MATCH_INITIAL_SCALING:
                    maxScaleForStrategy = this.initialScale;
                    break;
                case DOUBLE_INITIAL_SCALING:
                    maxScaleForStrategy = Math.min(this.initialScale * 2f, this.maxScale);
                    break;
                case MAX_SCALE:
                    maxScaleForStrategy = this.maxScale;
                    break;
                case NONE:
                    maxScaleForStrategy = LIMIT_MAX_SCALE;
                    break;
            }

            // Reads the drawable's intrinsic size again, in case create() ran before a drawable
            // was set.
            updateImageSize();
        }

        // Handle touch events
        boolean doImmediately = false;
        // Set only for move events; it decides whether the return value comes from canChangePage.
        boolean dragging = false;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from taking the gesture. Pointer up and up release this again
                // so a parent can intercept.
                this.imageView.getParent().requestDisallowInterceptTouchEvent(true);
                // Folds earlier gestures into the base so moves start from what is on screen.
                this.downStateMatrix.set(this.currentMatrix);
                this.start.set(ev.getX(), ev.getY());
                this.pointerIndex = 0;
                this.pointerId = ev.getPointerId(0);
                doImmediately = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.imageView.getParent().requestDisallowInterceptTouchEvent(true);
                // Only the first two pointers take part. A third pointer's down changes nothing
                // but the return value.
                if (ev.getPointerCount() <= 2) {
                    // A pointer inserted at or before the tracked index shifts it up by one,
                    // keeping pointerIndex on the same finger. Example: when tracking index 0 and
                    // a new pointer arrives at index 0, tracking moves to 1.
                    if (ev.getActionIndex() <= pointerIndex) {
                        pointerIndex++;
                    }
                    // downStateMatrix is not refreshed here, so it still holds the matrix from the
                    // last down or pointer up, and move events rebuild from that.
                    downStateGap = spacing(ev);
                    downStateScale = getScale(downStateMatrix);
                    ev.getPointerCoords(ev.getActionIndex(), tempPointerCoords);
                    // The mid point lies between start and the new pointer, both in screen
                    // coordinates.
                    midPoint(tempPointerCoords, downStateMidPoint);
                    float[] values = new float[9];
                    downStateMatrix.getValues(values);
                    float originX = values[Matrix.MTRANS_X];
                    float originY = values[Matrix.MTRANS_Y];
                    downStateRawImageMidPoint.set(downStateMidPoint.x - originX, downStateMidPoint.y - originY);
                    // Maps the screen mid point through the inverse base matrix, so the pivot is
                    // in image coordinates. Example: base scale 2 with translation (100, 0) maps
                    // the mid point (300, 200) to (100, 100).
                    ZoomableViewManager.invertProjection(downStateMidPoint, downStateMatrix, downStateRawImageMidPoint);
                }
                doImmediately = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.imageView.getParent().requestDisallowInterceptTouchEvent(false);
                // The base is refreshed so the remaining finger continues from the current matrix
                // instead of jumping back.
                if (ev.getPointerCount() <= 2) {
                    downStateMatrix.set(this.currentMatrix);
                    final int pointerOuterIndex = ev.getActionIndex();
                    final int pointerId = ev.getPointerId(pointerOuterIndex);
                    // If the lifted pointer was the tracked one, tracking moves to the other of
                    // the first two. Either way start moves to the tracked pointer's position, as
                    // the matrix already holds the movement so far.
                    if (this.pointerId == pointerId) {
                        this.pointerIndex = (pointerOuterIndex == 0 ? 1 : 0);
                        this.pointerId = ev.getPointerId(this.pointerIndex);
                    }
                    if (this.pointerIndex >= 0) {
                        ev.getPointerCoords(this.pointerIndex, this.tempPointerCoords);
                        this.start.set(this.tempPointerCoords.x, this.tempPointerCoords.y);
                    }
                    // With two pointers, every branch ends at index 0, the survivor's index once
                    // the lifted pointer is removed. Lifting index 0 leaves tracked index 1,
                    // lifting index 1 leaves tracked index 0, and max(0, index - 1) maps both to
                    // 0.
                    this.pointerIndex = Math.max(0, this.pointerIndex - 1);
                }
                doImmediately = true;
                break;
            case MotionEvent.ACTION_UP:
                this.imageView.getParent().requestDisallowInterceptTouchEvent(false);
                // Snap back on release: scaling by 1/current and then by the bound gives a net
                // factor of bound/current about the stored pivot. Example: a current scale of 0.3
                // with a bound of 0.5 is scaled by about 1.67 and ends at 0.5.
                float currentScale = getScale(this.currentMatrix);
                if (currentScale < this.minScaleForStrategy) {
                    float calibrationScale = 1f / currentScale;
                    this.currentMatrix.postScale(calibrationScale, calibrationScale, this.downStateRawImageMidPoint.x,
                            this.downStateRawImageMidPoint.y);
                    this.currentMatrix.postScale(this.minScaleForStrategy, this.minScaleForStrategy,
                            this.downStateRawImageMidPoint.x, this.downStateRawImageMidPoint.y);
                } else if (currentScale > this.maxScaleForStrategy) {
                    float calibrationScale = 1f / currentScale;
                    this.currentMatrix.postScale(calibrationScale, calibrationScale, this.downStateRawImageMidPoint.x,
                            this.downStateRawImageMidPoint.y);
                    this.currentMatrix.postScale(this.maxScaleForStrategy, this.maxScaleForStrategy,
                            this.downStateRawImageMidPoint.x, this.downStateRawImageMidPoint.y);
                }
                // Clearing the tracked pointer makes a move that arrives without a down fall back
                // to the event's first pointer.
                this.pointerId = -1;
                this.pointerIndex = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                this.pointerId = -1;
                this.pointerIndex = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Recompute currentMatrix from downStateMatrix: two pointers
                // translate and scale around the mid point, one pointer drags.
                this.currentMatrix.set(this.downStateMatrix);
                if (ev.getPointerCount() >= 2) {
                    ZoomableViewManager.this.midPoint(ev, movementMidPoint);
                    // preTranslate applies the mid point's screen movement before the base matrix,
                    // so the offset is taken in image units.
                    currentMatrix.preTranslate(movementMidPoint.x - downStateMidPoint.x, movementMidPoint.y
                            - downStateMidPoint.y);
                    float gap = spacing(ev);
                    if (gap > 0) {
                        // Ratio of the current finger distance to the starting one: above 1 zooms
                        // in, 1 or below zooms out.
                        float scale = gap / downStateGap;
                        // Modification of Prescale against Min / Max Scale
                        if (scale <= 1) {
                            float minScaleForCalc;
                            // When the base is already below the release bound, pinching in may go
                            // down to minScale if that is lower. Otherwise it uses
                            // LIMIT_MIN_SCALE, so the remap below still shrinks when minScale lies
                            // above the base.
                            if (this.downStateScale < this.minScaleForStrategy) {
                                if (this.minScale < this.minScaleForStrategy) {
                                    minScaleForCalc = this.minScale;
                                } else {
                                    minScaleForCalc = LIMIT_MIN_SCALE;
                                }
                            } else {
                                minScaleForCalc = this.minScale;
                            }
                            // Remaps the ratio so the result runs from the floor (ratio 0) to the
                            // base (ratio 1). It stays above the floor while the fingers are apart
                            // and the base is above the floor. Example: base 1, floor 0.25 and
                            // ratio 0.5 give (0.25 + 0.5 × 0.75) / 1 = 0.625.
                            scale = (minScaleForCalc + scale * (this.downStateScale - minScaleForCalc)) / this.downStateScale;
                        } else {
                            float maxScaleForCalc;
                            // Mirrors the min case. A base already above the release bound uses
                            // maxScale only when that is lower than the bound, otherwise
                            // LIMIT_MAX_SCALE.
                            if (this.downStateScale > this.maxScaleForStrategy) {
                                if (this.maxScale < this.maxScaleForStrategy) {
                                    maxScaleForCalc = this.maxScale;
                                } else {
                                    maxScaleForCalc = LIMIT_MAX_SCALE;
                                }
                            } else {
                                maxScaleForCalc = this.maxScale;
                            }
                            // With a real ceiling, zoom grows linearly with finger distance and
                            // reaches the ceiling when the fingers are a screen width apart.
                            // Example: width 1080, starting gap 270, base 1 and ceiling 2; a gap
                            // of 675 (ratio 2.5) gives (1.5 / 3 × 1 + 1) / 1 = 1.5. A ceiling of
                            // LIMIT_MAX_SCALE keeps the raw ratio.
                            if (maxScaleForCalc < LIMIT_MAX_SCALE) {
                                int screenWidth = this.imageView.getContext().getResources().getDisplayMetrics().widthPixels;
                                maxScaleForCalc = ((scale - 1f) / (screenWidth / downStateGap - 1f)
                                        * (maxScaleForCalc - this.downStateScale) + this.downStateScale)
                                        / this.downStateScale;
                                scale = maxScaleForCalc;
                            }

                        }

                        // preScale acts before the base, so the image point under the pinch start
                        // keeps its screen position apart from the mid point's movement.
                        currentMatrix.preScale(scale, scale, this.downStateRawImageMidPoint.x,
                                this.downStateRawImageMidPoint.y);
                    }
                } else {
                    float x;
                    float y;
                    // The tracked finger's offset from start drives the drag. An index of -1, from
                    // a move with no down seen, falls back to the first pointer.
                    if (this.pointerIndex >= 0) {
                        x = ev.getX(this.pointerIndex);
                        y = ev.getY(this.pointerIndex);
                    } else {
                        x = ev.getX();
                        y = ev.getY();
                    }
                    this.currentMatrix.postTranslate(x - this.start.x, y - this.start.y);
                }
                dragging = true;
                doImmediately = true;
                break;
        }

        // Apply limitation of translation.
        limitDraggingArea(this.currentMatrix);

        // Every handled event, including up and cancel, applies the clamped matrix and notifies
        // the listener.
        this.imageView.setImageMatrix(this.currentMatrix);

        sendImageTransformListener();

        // A drag is consumed unless canChangePage allows a page change in the finger's direction;
        // true means the finger is to the right of start.
        if (dragging) {
            return !canChangePage(ev.getX() > this.start.x);
        } else {
            return doImmediately;
        }
    }

    /**
     * Works from the matrix on the view, in padded content coordinates. It returns true whenever
     * the view is not in MATRIX mode, such as while it keeps a FIT_CENTER scale type.
     */
    public boolean canChangePage(final boolean isImageLeftMoved) {
        boolean canChange = true;
        if (imageView.getScaleType() == ScaleType.MATRIX) {
            float[] imageValues = new float[9];
            imageView.getImageMatrix().getValues(imageValues);

            int left = Math.round(imageValues[Matrix.MTRANS_X]);
            int top = Math.round(imageValues[Matrix.MTRANS_Y]);

            final float currentScaleX = imageValues[Matrix.MSCALE_X];
            final float currentScaleY = imageValues[Matrix.MSCALE_Y];

            // The exact edge comparisons below use these pixel-rounded values. Example:
            // translation -500 and a scaled width of 2000 in a 1080-wide view give left -500 and
            // right 1500, so neither direction may page.
            final int currentImageWidth = Math.round(imageWidth * currentScaleX);
            final int currentImageHeight = Math.round(imageHeight * currentScaleY);

            int right = left + currentImageWidth;
            int bottom = top + currentImageHeight;

            // Paging is always allowed while the image spans the full height
            // and lies strictly inside the view horizontally.
            if (top != 0 || bottom != getDisplayHeight(imageView) || left <= 0
                    || right >= getDisplayWidth(imageView)) {
                // Otherwise, true needs the left edge exactly at 0, and false needs the right edge
                // exactly at the display width.
                if (isImageLeftMoved) {
                    if (left != 0) {
                        canChange = false; // do not change
                    }
                } else {
                    if (right != getDisplayWidth(imageView)) {
                        canChange = false; // do not change
                    }
                }
            }

        }
        return canChange;
    }

    public void resetTransformation() {
        // Reset ScaleType
        if (initialScaleType != null) {
            // For FIT_WIDTH_START this only records the type and changes no ScaleType.
            setInitialScaleType(initialScaleType);
        } else {
            imageView.setScaleType(mSettingScaleType);
        }

        // Reset ImageMatrix
        currentMatrix.reset();
        // Identity marks the base as not captured, so the next touch reads the view's laid-out
        // matrix again.
        downStateMatrix.reset();
        imageView.setImageMatrix(currentMatrix);
        imageView.refreshDrawableState();

        // currentMatrix is identity here, so initialScale becomes 1. The listener sees the
        // unscaled size at the origin until the next touch recaptures the base.
        updateInitialScale();
        sendImageTransformListener();
    }

    /**
     * Set the initial ScaleType.
     */
    public void setInitialScaleType(InitialScaleType scaleType) {
        initialScaleType = scaleType;
        // scaleType must not be null, since switching on null throws NullPointerException.
        // FIT_WIDTH_START is only recorded; its layout comes from recalculateDataFromDrawable and
        // limitDraggingArea.
        switch (scaleType) {
            case FIT_CENTER:
            case CENTER_CROP:
                mSettingScaleType = (scaleType.scaleType == null ? DEFAULT_SCALE_TYPE : scaleType.scaleType);
                imageView.setScaleType(mSettingScaleType);
                break;
            default:
                break;
        }
    }

    private OnImageTransformListener mOnImageTransformListener;

    public void setOnImageTransformListener(OnImageTransformListener listener) {
        mOnImageTransformListener = listener;
    }

    /**
     * Bounds are the translation plus intrinsic size times scale, in padded content coordinates.
     * Scales are reported relative to initialScale. Example: initialScale 0.5 and a current scale
     * of 1 report 2.
     */
    private void sendImageTransformListener() {
        if (mOnImageTransformListener != null) {
            float[] imageValues = new float[9];
            this.currentMatrix.getValues(imageValues);
            tempBounds.left = imageValues[Matrix.MTRANS_X];
            tempBounds.top = imageValues[Matrix.MTRANS_Y];
            final float currentScaleX = imageValues[Matrix.MSCALE_X];
            final float currentScaleY = imageValues[Matrix.MSCALE_Y];
            final float currentImageWidth = imageWidth * currentScaleX;
            final float currentImageHeight = imageHeight * currentScaleY;
            tempBounds.right = tempBounds.left + currentImageWidth;
            tempBounds.bottom = tempBounds.top + currentImageHeight;

            mOnImageTransformListener.onTransform(tempBounds, currentScaleX / initialScale, currentScaleY
                    / initialScale);
        }
    }

    /**
     * Only MSCALE_X is read; every scale this class applies is uniform, so it stands for both
     * axes. A null matrix counts as scale 1.
     */
    private float getScale(Matrix matrix) {
        float currentScale = 1f;
        if (matrix != null) {
            float[] imageValues = new float[9];
            matrix.getValues(imageValues);
            currentScale = imageValues[Matrix.MSCALE_X];
        }
        return currentScale;
    }

    /**
     * Uses pointers 0 and 1 only, so it needs at least two pointers, and extra fingers do not
     * change the pinch distance.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Averages every pointer, unlike spacing, so a third finger moves the mid point used for
     * panning.
     */
    private void midPoint(MotionEvent event, PointF point) {
        int pointCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int index = 0; index < pointCount; index++) {
            x += event.getX(index);
            y += event.getY(index);
        }
        point.set(x / pointCount, y / pointCount);
    }

    /**
     * Mid point between the drag start and the given pointer, both in screen coordinates.
     */
    private void midPoint(MotionEvent.PointerCoords coords, PointF point) {
        point.set((this.start.x + coords.x) / 2, (this.start.y + coords.y) / 2);
    }

    private static void projection(PointF point, Matrix matrix, PointF transformedPoint) {
        float[] values = new float[] { point.x, point.y };
        matrix.mapPoints(values);
        transformedPoint.x = values[0];
        transformedPoint.y = values[1];
    }

    /**
     * If the matrix cannot be inverted, Matrix.invert leaves inverseMatrix as identity and the
     * point comes back unchanged.
     */
    private static void invertProjection(PointF point, Matrix matrix, PointF outPoint) {
        Matrix inverseMatrix = new Matrix();
        matrix.invert(inverseMatrix);
        projection(point, inverseMatrix, outPoint);
    }

    /**
     * Changes only the translation, never the scale. Height is derived with MSCALE_X as well,
     * relying on uniform scaling.
     */
    private void limitDraggingArea(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);

        final int displayWidth = getDisplayWidth(imageView);
        final int displayHeight = getDisplayHeight(imageView);

        float preDraggingUpX = values[Matrix.MTRANS_X];
        float preDraggingUpY = values[Matrix.MTRANS_Y];

        float currentScaleX = values[Matrix.MSCALE_X];

        float currentImageWidth = imageWidth * currentScaleX;
        float currentImageHeight = imageHeight * currentScaleX;

        float currentImageRight = preDraggingUpX + currentImageWidth;
        float currentImageBottom = preDraggingUpY + currentImageHeight;

        float deltaX = 0;
        float deltaY = 0;

        // FIT_WIDTH_START anchors a smaller image at the top-left and otherwise closes gaps at
        // either edge; other types center a smaller image. Example: a 540-wide image at x 100 in a
        // 1080-wide view moves to x 0 here, or to the centered x 270 below.
        if (InitialScaleType.FIT_WIDTH_START.equals(initialScaleType)) {
            // currentImage takes up less space than the imageView horizontally
            if (currentImageWidth < displayWidth) {
                if (preDraggingUpX == 0) {
                    deltaX = 0;
                } else {
                    deltaX = -preDraggingUpX;
                }
            }
            // currentImage is to the right of the imageView
            else if (preDraggingUpX > 0) {
                deltaX = -preDraggingUpX;
            }
            // currentImage is to the left of the imageView
            else if (currentImageRight < displayWidth) {
                // Example: a 2000-wide image at x -1200 ends at 800, so it moves right by 280 to
                // end at 1080.
                deltaX = displayWidth - currentImageRight;
            }

            // currentImage takes up less space than the imageView vertically
            if (currentImageHeight < displayHeight) {
                if (preDraggingUpY == 0) {
                    deltaY = 0;
                } else {
                    deltaY = -preDraggingUpY;
                }
            }
            // currentImage is to the bottom of the imageView
            else if (preDraggingUpY > 0) {
                deltaY = -preDraggingUpY;
            }
            // currentImage is to the top of the imageView
            else if (currentImageBottom < displayHeight) {
                deltaY = displayHeight - currentImageBottom;
            }
        } else {
            // currentImage takes up less space than the imageView horizontally
            if (currentImageWidth < displayWidth) {
                float centeredX = (displayWidth - currentImageWidth) / 2f;
                if (preDraggingUpX != centeredX) {
                    deltaX = centeredX - preDraggingUpX;
                }
            }
            // currentImage is to the right of the imageView
            else if (preDraggingUpX > 0f && currentImageRight > displayWidth) {
                deltaX = -preDraggingUpX;
            }
            // currentImage is to the left of the imageView
            else if (preDraggingUpX < 0f && currentImageRight < displayWidth) {
                deltaX = displayWidth - currentImageRight;
            }

            // currentImage takes up less space than the imageView vertically
            if (currentImageHeight < displayHeight) {
                float centeredY = (displayHeight - currentImageHeight) / 2f;
                if (preDraggingUpY != centeredY) {
                    deltaY = centeredY - preDraggingUpY;
                }
            }
            // currentImage is to the bottom of the imageView
            else if (preDraggingUpY > 0f && currentImageBottom > displayHeight) {
                deltaY = -preDraggingUpY;
            }
            // currentImage is to the top of the imageView
            else if (preDraggingUpY < 0f && currentImageBottom < displayHeight) {
                deltaY = displayHeight - currentImageBottom;
            }
        }

        // A single postTranslate applies both corrections after the base transform, in screen
        // units.
        if (deltaX != 0 || deltaY != 0) {
            matrix.postTranslate(deltaX, deltaY);
        }
    }

    /**
     * Reads the view's current drawable and refreshes the intrinsic size. If no touch base has
     * been captured and an initial scale type is set, it also rebuilds currentMatrix for that
     * type. For FIT_CENTER and CENTER_CROP that matrix is identity, so initialScale becomes 1.
     */
    public void recalculateDataFromDrawable() {
        // reset ImageWidth/ImageHeight
        updateImageSize();

        Drawable drawableNew = imageView.getDrawable();
        if (drawableNew != null) {
            if (this.initialScaleType != null && this.downStateMatrix.isIdentity()) {
                this.currentMatrix.set(ZoomableViewManager.updateImageMatrix(this.imageView,
                        this.initialScaleType));
            }
            updateInitialScale();
            sendImageTransformListener();
        }
    }

    /**
     * Without a drawable the padded view size is used, so bounds and clamping then treat the whole
     * view as the image.
     */
    private void updateImageSize() {
        Drawable drawable = this.imageView.getDrawable();
        if (drawable != null) {
            this.imageWidth = drawable.getIntrinsicWidth();
            this.imageHeight = drawable.getIntrinsicHeight();
        } else {
            this.imageWidth = getDisplayWidth(this.imageView);
            this.imageHeight = getDisplayHeight(this.imageView);
        }
    }

    /**
     * Reads currentMatrix rather than the view's matrix, so callers set currentMatrix first.
     */
    private void updateInitialScale() {
        this.initialScale = getScale(this.currentMatrix);
    }

    /**
     * Example: a content width of 1080 and a drawable width of 540 give scale 2, filling the width
     * from the top-left. A zero view width, as before layout, uses scale 1. Other types return
     * identity and leave the view untouched.
     */
    private static Matrix updateImageMatrix(ImageView imageView, InitialScaleType scaleType) {
        Matrix initialMatrix = new Matrix();
        if (scaleType == InitialScaleType.FIT_WIDTH_START) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                int drawableWidth = drawable.getIntrinsicWidth();
                int viewWidth = getDisplayWidth(imageView);
                float scale = viewWidth == 0 ? 1 : (float) viewWidth / drawableWidth;
                initialMatrix.postScale(scale, scale);
                imageView.setScaleType(ScaleType.MATRIX);
                imageView.setImageMatrix(initialMatrix);
            }
        }
        return initialMatrix;
    }

    /**
     * Get display width excluding padding
     */
    @SuppressWarnings("deprecation")
    private static int getDisplayWidth(ImageView imageView) {
        return imageView.getWidth() - ViewCompatUtils.getPaddingStart(imageView)
                - ViewCompatUtils.getPaddingEnd(imageView);
    }

    /**
     * Get display height excluding padding
     */
    private static int getDisplayHeight(ImageView imageView) {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /**
     * <p>
     * Listener for passing a image transformation information, which represents
     * current state of image.
     * </p>
     */
    public interface OnImageTransformListener {
        /**
         * A callback function called when image transform occur.
         * 
         * @param bounds
         *            image boundary
         * @param xScale
         *            scale value to X
         * @param yScale
         *            scale value to Y
         */
        public void onTransform(RectF bounds, float xScale, float yScale);
    }

    private void dumpEvent(MotionEvent event) {
    }

    private void logInfo(String msg) {
    }

}
