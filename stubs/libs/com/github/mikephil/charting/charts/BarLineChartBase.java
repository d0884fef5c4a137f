// Stand-in for MPAndroidChart's chart base (com.github.mikephil.charting.charts.BarLineChartBase;
// the library is not served): a View that keeps the data it is given with its axes, legend and
// description, and draws the line data sets plainly in onDraw, scaled to the view. Touch: pinch to
// zoom (when pinch zoom is on) and drag to pan a zoomed chart, unless touch is turned off.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * MPAndroidChart derives this class from Chart, which is a ViewGroup. This stub extends View
 * directly.
 */
public abstract class BarLineChartBase<T> extends View {

    private static final float MAX_ZOOM = 10f;

    private T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean touchEnabled = true;
    private boolean pinchZoom = false;
    private float extraBottomOffset = 0f;
    private float phaseX = 1f;
    private ValueAnimator animator;

    private float zoom = 1f;
    private float panX = 0f;
    private float panY = 0f;
    private float lastTouchX;
    private float lastTouchY;
    private final ScaleGestureDetector scaleDetector;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Plot area of the last layout pass, in view pixels.
    private float contentLeft;
    private float contentTop;
    private float contentRight;
    private float contentBottom;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        // This stub zooms both axes by one shared factor and caps it between 1 and MAX_ZOOM.
        // MPAndroidChart's viewport has no upper scale limit by default.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                // Keep the point under the fingers in place.
                float focusX = detector.getFocusX() - contentLeft;
                float focusY = detector.getFocusY() - contentTop;
                panX = focusX - (focusX - panX) * factor;
                panY = focusY - (focusY - panY) * factor;
                zoom = newZoom;
                clampPan();
                invalidate();
                return true;
            }
        });
    }

    /** The line data sets to draw from the current data; empty when there is none. */
    protected abstract List<ILineDataSet> getLineDataSets();

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    /** Null draws no description. */
    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** Extra room below the plot area, in dp. */
    public void setExtraBottomOffset(float offset) {
        this.extraBottomOffset = offset;
        invalidate();
    }

    /** Reveals the data from left to right over the given time. */
    public void animateX(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            phaseX = (float) animation.getAnimatedValue();
            invalidate();
        });
        phaseX = 0f;
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        // With pinch zoom off, this stub does not zoom at all. MPAndroidChart still zooms in that
        // case, scaling the x and y axes separately.
        if (pinchZoom) {
            scaleDetector.onTouchEvent(event);
        }
        // Only one-finger panning of a zoomed chart is handled here. MPAndroidChart also
        // highlights the touched value on tap and zooms on double tap by default; this stub does
        // neither.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && zoom > 1f) {
                    panX += event.getX() - lastTouchX;
                    panY += event.getY() - lastTouchY;
                    clampPan();
                    invalidate();
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    private void clampPan() {
        float width = contentRight - contentLeft;
        float height = contentBottom - contentTop;
        panX = Math.min(0f, Math.max(-(zoom - 1f) * width, panX));
        panY = Math.min(0f, Math.max(-(zoom - 1f) * height, panY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float labelTextSize = 10f * density;
        float margin = 5f * density;
        textPaint.setTextSize(labelTextSize);
        float textHeight = textPaint.getFontSpacing();

        List<ILineDataSet> sets = data == null ? new ArrayList<ILineDataSet>() : getLineDataSets();
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : sets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                xMin = Math.min(xMin, entry.getX());
                xMax = Math.max(xMax, entry.getX());
                yMin = Math.min(yMin, entry.getY());
                yMax = Math.max(yMax, entry.getY());
            }
        }
        // When there are no entries, nothing is drawn. With no data set, MPAndroidChart draws its
        // no-data text instead, which this stub never does.
        if (xMin > xMax) {
            return;
        }
        if (xMin == xMax) {
            xMin -= 1f;
            xMax += 1f;
        }
        if (yMin == yMax) {
            yMin -= 1f;
            yMax += 1f;
        }
        float yPadding = (yMax - yMin) * 0.05f;
        yMin -= yPadding;
        yMax += yPadding;

        float xStep = labelStep(xMin, xMax, xAxis.getGranularity());
        float yLeftStep = labelStep(yMin, yMax, axisLeft.getGranularity());
        float yRightStep = labelStep(yMin, yMax, axisRight.getGranularity());

        List<ILineDataSet> legendSets = new ArrayList<>();
        for (ILineDataSet set : sets) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                legendSets.add(set);
            }
        }
        boolean drawLegend = legend.isEnabled() && !legendSets.isEmpty();
        float legendHeight = legend.getOrientation() == Legend.LegendOrientation.VERTICAL
                ? legendSets.size() * textHeight : textHeight;

        contentLeft = getPaddingLeft() + margin;
        contentRight = getWidth() - getPaddingRight() - margin;
        contentTop = getPaddingTop() + margin;
        contentBottom = getHeight() - getPaddingBottom() - margin - extraBottomOffset * density;
        if (showsLabels(axisLeft)) {
            contentLeft += maxLabelWidth(yMin, yMax, yLeftStep) + margin;
        }
        if (showsLabels(axisRight)) {
            contentRight -= maxLabelWidth(yMin, yMax, yRightStep) + margin;
        }
        if (showsLabels(xAxis)) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                contentTop += textHeight;
            } else {
                contentBottom -= textHeight;
            }
        }
        if (drawLegend && !legend.isDrawInsideEnabled()) {
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                contentTop += legendHeight + margin;
            } else {
                contentBottom -= legendHeight + margin;
            }
        }
        if (contentRight <= contentLeft || contentBottom <= contentTop) {
            return;
        }
        clampPan();

        drawXAxis(canvas, xMin, xMax, xStep, textHeight);
        drawYAxis(canvas, axisLeft, true, yMin, yMax, yLeftStep);
        drawYAxis(canvas, axisRight, false, yMin, yMax, yRightStep);

        canvas.save();
        canvas.clipRect(contentLeft, contentTop, contentRight, contentBottom);
        // Each set is drawn as straight segments in entry order. MPAndroidChart's line renderer
        // also supports cubic and stepped modes and filled areas, and this stub draws none of
        // them.
        for (ILineDataSet set : sets) {
            drawDataSet(canvas, set, xMin, xMax, yMin, yMax, density);
        }
        canvas.restore();

        if (drawLegend) {
            drawLegend(canvas, legendSets, legendHeight, textHeight, margin, density);
        }
        if (description != null && description.getText() != null && !description.getText().isEmpty()) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - margin,
                    getHeight() - getPaddingBottom() - margin, textPaint);
        }
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float pixelX(float x, float xMin, float xMax) {
        return contentLeft + panX + (x - xMin) / (xMax - xMin) * (contentRight - contentLeft) * zoom;
    }

    private float pixelY(float y, float yMin, float yMax) {
        return contentTop + panY + (1f - (y - yMin) / (yMax - yMin)) * (contentBottom - contentTop) * zoom;
    }

    /** About five labels across the range, never closer than the granularity. */
    private static float labelStep(float min, float max, float granularity) {
        float raw = (max - min) / 5f;
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        float step = (float) Math.ceil(raw / magnitude) * magnitude;
        if (granularity > 0f) {
            step = Math.max(granularity, (float) Math.ceil(step / granularity) * granularity);
        }
        return step;
    }

    private static String formatLabel(float value, float step) {
        if (step >= 1f && step == (float) Math.floor(step)) {
            return String.format(Locale.getDefault(), "%d", Math.round(value));
        }
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    private float maxLabelWidth(float min, float max, float step) {
        float width = 0f;
        for (float value = (float) Math.ceil(min / step) * step; value <= max; value += step) {
            width = Math.max(width, textPaint.measureText(formatLabel(value, step)));
        }
        return width;
    }

    private void drawXAxis(Canvas canvas, float xMin, float xMax, float step, float textHeight) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float axisY = top ? contentTop : contentBottom;
        float density = getResources().getDisplayMetrics().density;
        for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
            float px = pixelX(x, xMin, xMax);
            if (px < contentLeft - 1f || px > contentRight + 1f) {
                continue;
            }
            if (xAxis.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.LTGRAY);
                linePaint.setStrokeWidth(density);
                canvas.drawLine(px, contentTop, px, contentBottom, linePaint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                textPaint.setColor(xAxis.getTextColor());
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(formatLabel(x, step), px,
                        top ? axisY - textPaint.descent() : axisY + textHeight - textPaint.descent(), textPaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            linePaint.setColor(xAxis.getAxisLineColor());
            linePaint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
            canvas.drawLine(contentLeft, axisY, contentRight, axisY, linePaint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left, float yMin, float yMax, float step) {
        if (!axis.isEnabled()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float axisX = left ? contentLeft : contentRight;
        for (float y = (float) Math.ceil(yMin / step) * step; y <= yMax; y += step) {
            float py = pixelY(y, yMin, yMax);
            if (py < contentTop - 1f || py > contentBottom + 1f) {
                continue;
            }
            if (axis.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.LTGRAY);
                linePaint.setStrokeWidth(density);
                canvas.drawLine(contentLeft, py, contentRight, py, linePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                textPaint.setColor(axis.getTextColor());
                textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float gap = 5f * density;
                canvas.drawText(formatLabel(y, step), left ? axisX - gap : axisX + gap,
                        py - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            linePaint.setColor(axis.getAxisLineColor());
            linePaint.setStrokeWidth(axis.getAxisLineWidth() * density);
            canvas.drawLine(axisX, contentTop, axisX, contentBottom, linePaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float xMin, float xMax, float yMin, float yMax,
                             float density) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        // The animation reveals entries from the first to the last.
        int shown = Math.max(1, (int) Math.ceil(count * phaseX));
        Path path = new Path();
        for (int i = 0; i < shown; i++) {
            Entry entry = set.getEntryForIndex(i);
            float px = pixelX(entry.getX(), xMin, xMax);
            float py = pixelY(entry.getY(), yMin, yMax);
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(path, linePaint);

        for (int i = 0; i < shown; i++) {
            Entry entry = set.getEntryForIndex(i);
            float px = pixelX(entry.getX(), xMin, xMax);
            float py = pixelY(entry.getY(), yMin, yMax);
            float radius = set.getCircleRadius() * density;
            if (set.isDrawCirclesEnabled()) {
                fillPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, radius, fillPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    fillPaint.setColor(Color.WHITE);
                    canvas.drawCircle(px, py, radius / 2f, fillPaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                textPaint.setColor(set.getColor());
                textPaint.setTextAlign(Paint.Align.CENTER);
                float textSize = textPaint.getTextSize();
                textPaint.setTextSize(set.getValueTextSize() * density);
                // Values are always written with one decimal here, whatever formatter the data set
                // has. MPAndroidChart formats them through the set's value formatter.
                canvas.drawText(formatLabel(entry.getY(), 0.1f), px, py - radius - 2f * density, textPaint);
                textPaint.setTextSize(textSize);
            }
        }
    }

    private void drawLegend(Canvas canvas, List<ILineDataSet> sets, float legendHeight, float textHeight,
                            float margin, float density) {
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        boolean top = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        boolean leftAligned = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT;
        float formSize = 8f * density;
        float gap = 4f * density;
        float rowTop;
        float areaLeft;
        float areaRight;
        if (legend.isDrawInsideEnabled()) {
            rowTop = top ? contentTop + margin : contentBottom - margin - legendHeight;
            areaLeft = contentLeft + margin;
            areaRight = contentRight - margin;
        } else {
            rowTop = top ? contentTop - margin - legendHeight : contentBottom + margin
                    + (showsLabels(xAxis) && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? textHeight : 0f);
            areaLeft = getPaddingLeft() + margin;
            areaRight = getWidth() - getPaddingRight() - margin;
        }
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float rowWidth = 0f;
        for (ILineDataSet set : sets) {
            rowWidth += formSize + gap + textPaint.measureText(set.getLabel()) + 2 * gap;
        }
        float x = leftAligned || vertical ? areaLeft : areaRight - rowWidth;
        float y = rowTop;
        for (ILineDataSet set : sets) {
            float itemWidth = formSize + gap + textPaint.measureText(set.getLabel());
            float itemX = vertical && !leftAligned ? areaRight - itemWidth : x;
            float centerY = y + textHeight / 2f;
            fillPaint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(itemX + formSize / 2f, centerY, formSize / 2f, fillPaint);
            } else {
                canvas.drawRect(itemX, centerY - formSize / 2f, itemX + formSize, centerY + formSize / 2f, fillPaint);
            }
            canvas.drawText(set.getLabel(), itemX + formSize + gap,
                    centerY - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            if (vertical) {
                y += textHeight;
            } else {
                x += itemWidth + 2 * gap;
            }
        }
    }
}
