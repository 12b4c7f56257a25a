// Stand-in for the MPAndroidChart class of this name, written for this project: it holds only
// what Graph_Activity calls and draws each data set's points as a plain line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {

    private LineData data;
    private final Description description = new Description();
    private OnChartValueSelectedListener listener;
    private boolean drawGridBackground = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In this stub the listener is only stored and never called, unlike MPAndroidChart, which
     * calls it when the user selects a value on the chart.
     */
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /**
     * In this stub the description is returned but never drawn, unlike MPAndroidChart, which draws
     * its description text on the chart.
     */
    public Description getDescription() {
        return description;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /**
     * This stub draws only the lines, circles, value labels and a text legend at the top. It draws
     * no axes or grid lines, unlike MPAndroidChart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawGridBackground) {
            canvas.drawColor(Color.rgb(240, 240, 240));
        }
        if (data == null) {
            return;
        }
        // One scale for every set: x and y ranges over all points, with a margin around them.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0f, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (maxX < minX) {
            return;
        }
        float margin = 40f;
        float w = getWidth() - 2 * margin, h = getHeight() - 2 * margin;
        float spanX = maxX > minX ? maxX - minX : 1f, spanY = maxY > minY ? maxY - minY : 1f;
        int legendLine = 0;
        for (LineDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            paint.setTextSize(set.getValueTextSize());
            canvas.drawText(set.getLabel(), margin, margin / 2 + legendLine++ * set.getValueTextSize(), paint);
            float lastX = 0f, lastY = 0f;
            boolean first = true;
            for (Entry e : set.getValues()) {
                float x = margin + (e.getX() - minX) / spanX * w;
                float y = margin + h - (e.getY() - minY) / spanY * h;
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getLineWidth());
                if (!first) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius(), paint);
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize());
                canvas.drawText(String.valueOf(e.getY()), x, y - set.getCircleRadius() - 4f, paint);
                lastX = x;
                lastY = y;
                first = false;
            }
        }
    }
}
