/*
 * Keeps one matrix mapping picture pixels to the content area inside the padding: a uniform scale
 * of baseScale times currentZoom, then a translation. Pinches go through zoomTo, drags shift the
 * translation in onTouchEvent, and both end in applyMatrix, which clamps the translation before
 * the matrix is set. Taps run the inverse matrix to reach picture coordinates for the listeners,
 * while onDraw runs the stored marks forward through the same matrix. Any change of picture or
 * size calls resetZoom, which drops the zoom back to 1.
 */
package com.garbevan.finddifnature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.EventObject;

/**
 * ImageView with pinch-zoom and drag. At zoom 1 the picture fits the view, centred. Taps are
 * reported in picture pixel coordinates (the drawable's intrinsic size), and found marks and the
 * hint ring are drawn over the picture in those coordinates.
 */
public class TouchImageView extends ImageView {

    /**
     * Called after every ACTION_MOVE, pinches included, once the drag has been applied.
     */
    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final float MIN_ZOOM = 1;
    private static final float MAX_ZOOM = 4;
    // hint ring radius in dp of the picture, the size of the found marks
    private static final float LIFELINE_RADIUS = 30;

    /**
     * Works in content coordinates; padding is added or subtracted at each use.
     */
    private final Matrix matrix = new Matrix();
    // scale that fits the picture in the view at zoom 1; 0 until view and picture have a size
    private float baseScale;
    private float currentZoom = MIN_ZOOM;
    /**
     * Offset of the picture's top-left corner within the content area, in view pixels; applyMatrix
     * writes back the clamped values.
     */
    private float transX, transY;
    /**
     * Mean finger position from the previous event, the base for the next drag step.
     */
    private float lastX, lastY;

    // found marks and the hint ring as {x, y, radius} in picture coordinates
    private final ArrayList<float[]> points = new ArrayList<>();
    /**
     * At most one hint ring; each UseLifeline call replaces it.
     */
    private float[] lifeline;
    private final ArrayList<TapListener> tapListeners = new ArrayList<>();
    private OnTouchImageViewListener touchListener;

    private Paint pointPaint, lifelinePaint;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector tapDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type makes the view draw with the matrix given to setImageMatrix alone.
        setScaleType(ScaleType.MATRIX);
        pointPaint = newPaint(Color.RED);
        lifelinePaint = newPaint(Color.YELLOW);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The focus is moved into content coordinates to match the matrix.
                zoomTo(currentZoom * detector.getScaleFactor(),
                        detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                return true;
            }
        });

        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Matrix inverse = new Matrix();
                matrix.invert(inverse);
                // E.g. scale 1 and transX -100: a tap at content x 50 maps back to picture x 150.
                float[] p = {e.getX() - getPaddingLeft(), e.getY() - getPaddingTop()};
                inverse.mapPoints(p);
                for (TapListener listener : tapListeners) {
                    listener.TapEventEvent(new EventObject(TouchImageView.this), p[0], p[1]);
                }
                return true;
            }
        });
        // With long press off, a slow tap still reaches onSingleTapUp instead of being taken as a
        // long press.
        tapDetector.setIsLongpressEnabled(false);

        resetZoom();
    }

    private Paint newPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // 3 dp strokes, e.g. 6 px at density 2.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        return paint;
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchListener = listener;
    }

    public void addEventListener(TapListener listener) {
        tapListeners.add(listener);
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public float getMinZoom() {
        return MIN_ZOOM;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    // Zooms to the value, clamped to min..max, about the centre of the view.
    public void ZoomAnimationClick(float zoom) {
        zoomTo(zoom, contentWidth() / 2f, contentHeight() / 2f);
    }

    // Takes the other view's zoom and position; its listener is not called.
    public void setZoom(TouchImageView other) {
        // applyMatrix below reclamps the copied offsets against this view's own size and
        // baseScale.
        currentZoom = other.currentZoom;
        transX = other.transX;
        transY = other.transY;
        applyMatrix();
    }

    public void AddPoint(float x, float y, float radius) {
        // Kept in picture pixels with no duplicate check; nothing shows until drawPoints.
        points.add(new float[]{x, y, radius});
    }

    public void drawPoints() {
        invalidate();
    }

    public void UseLifeline(float x, float y) {
        // Radius in picture pixels, e.g. 60 at density 2; the matrix scales it again when drawn.
        lifeline = new float[]{x, y, LIFELINE_RADIUS * getResources().getDisplayMetrics().density};
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor sets android:src before the fields exist; init() fits it then.
        if (scaleDetector != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; returning true below keeps the whole gesture in this
        // view.
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);

        // Drags follow the mean position of the fingers that stay down.
        int action = event.getActionMasked();
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            // The lifting finger is left out, so the mean jumps to the remaining fingers without a
            // drag: fingers at x 100 and 300 give 200, and after the second lifts lastX is 100.
            // count is at least 1 for every action.
            if (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        float x = sumX / count;
        float y = sumY / count;
        // Only moves shift the picture; down and up events just reset the reference point.
        if (action == MotionEvent.ACTION_MOVE) {
            transX += x - lastX;
            transY += y - lastY;
            applyMatrix();
            if (touchListener != null) {
                touchListener.onMove();
            }
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (float[] point : points) {
            drawCircle(canvas, point, pointPaint);
        }
        if (lifeline != null) {
            drawCircle(canvas, lifeline, lifelinePaint);
        }
    }

    private void drawCircle(Canvas canvas, float[] point, Paint paint) {
        float[] p = {point[0], point[1]};
        matrix.mapPoints(p);
        // Padding is added because the matrix maps into the content area; mapRadius scales the
        // radius by the zoom.
        canvas.drawCircle(p[0] + getPaddingLeft(), p[1] + getPaddingTop(), matrix.mapRadius(point[2]), paint);
    }

    // Zoom 1 with the picture fitted and centred.
    private void resetZoom() {
        Drawable d = getDrawable();
        currentZoom = MIN_ZOOM;
        // 0 marks an unmeasured view or picture, for which applyMatrix uses the identity.
        baseScale = 0;
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && contentWidth() > 0 && contentHeight() > 0) {
            // Fit inside: content 400x300 and picture 800x400 give min(0.5, 0.75) = 0.5.
            baseScale = Math.min((float) contentWidth() / d.getIntrinsicWidth(),
                    (float) contentHeight() / d.getIntrinsicHeight());
        }
        applyMatrix();
    }

    private void zoomTo(float zoom, float focusX, float focusY) {
        // At a limit the ratio is 1, so further pinching leaves the translation as is.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        // the picture point under the focus stays there
        float ratio = zoom / currentZoom;
        // E.g. focus 100, transX 0, zoom 1 to 2: transX becomes 100 - 100 * 2 = -100.
        transX = focusX - (focusX - transX) * ratio;
        transY = focusY - (focusY - transY) * ratio;
        currentZoom = zoom;
        applyMatrix();
    }

    // Builds the image matrix, keeping the picture in view (centred where it is smaller).
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null || baseScale == 0) {
            matrix.reset();
        } else {
            float scale = baseScale * currentZoom;
            transX = clampTranslation(transX, contentWidth(), d.getIntrinsicWidth() * scale);
            transY = clampTranslation(transY, contentHeight(), d.getIntrinsicHeight() * scale);
            matrix.setScale(scale, scale);
            matrix.postTranslate(transX, transY);
        }
        setImageMatrix(matrix);
    }

    private static float clampTranslation(float translation, float viewSize, float pictureSize) {
        if (pictureSize <= viewSize) {
            // A picture narrower than the view is centred: 300 in 400 gives 50.
            return (viewSize - pictureSize) / 2;
        }
        // Otherwise its edges may not leave the view's edges: 600 in 400 allows -200..0.
        return Math.max(viewSize - pictureSize, Math.min(0, translation));
    }

    private int contentWidth() {
        // Zero or less before layout, which resetZoom checks.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
