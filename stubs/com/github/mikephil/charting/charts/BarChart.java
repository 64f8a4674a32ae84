// Stand-in for MPAndroidChart: a plain View that keeps its data and draws simple stacked bars (no axes, labels, legend, zoom or animation).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint();
    private Description description = new Description();
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This setter and the grid and offset setters below do nothing here, whereas the library's
     * chart keeps these settings and applies them.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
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

    public BarData getData() {
        return data;
    }

    /**
     * Only stores the data and redraws, whereas the library's chart also recomputes its value
     * ranges and offsets from the new data.
     */
    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    /** Draws the bars at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** One slot per x from 0 to the largest x; each stack scaled to the tallest stack. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float maxX = 0f;
        float maxSum = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float sum = 0f;
                for (float y : entry.getYVals()) sum += y;
                maxX = Math.max(maxX, entry.getX());
                maxSum = Math.max(maxSum, sum);
            }
        }
        if (maxSum <= 0f) return;
        float slot = getWidth() / (maxX + 1f);
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float left = (entry.getX() + 0.5f - data.getBarWidth() / 2f) * slot;
                float right = left + data.getBarWidth() * slot;
                float bottom = getHeight();
                float[] values = entry.getYVals();
                for (int k = 0; k < values.length; k++) {
                    float top = bottom - values[k] / maxSum * getHeight();
                    paint.setColor(set.getColor(k));
                    canvas.drawRect(left, top, right, bottom, paint);
                    bottom = top;
                }
            }
        }
    }
}
