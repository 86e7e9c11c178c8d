/*
 * Draws one or more groups of stages as smoothed curves, with an optional dashed reference line
 * and a legend under the plot. onDraw reads the canvas size and calls initCoordinate, which scales
 * the Y axis to the smallest and largest value across every group. For each group it takes the
 * first non-empty stage as a sample and calls drawStandardLine with it, which may widen the range
 * and rescale, then drawCurveLine and drawLegend; the x that drawLegend returns places the next
 * group's legend. If a group has no values at all, a dashed placeholder with noDataInfo is drawn
 * and drawing stops.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.R;
import com.welritor.rhealth.library.util.ConstantOffsets;

import java.util.ArrayList;
import java.util.List;

public class SegmentalCurve extends View {

    /**
     * Each inner list is one group; within it each SegmentalCurveData is one stage.
     */
    private List<List<SegmentalCurveData>> listDatas;

    private int XPoint, YPoint;// 坐标的交叉点
    private float XScale, YScale;// XScale一个单位长度的刻度值代表的长度值，单位dp。YScale一个单位长度的刻度值代表的数据长度
    private int XLength, YLength;// X,Y轴的长度
    private int height, width;
    private int XSegmentalLength;// X轴一个单位的长度

    private int count = 7;// 默认的阶段数
    /**
     * Gap in px used around legend squares and text.
     */
    private int blankSize = AndroidUtilities.dp(6);
    private float maxValue, minValue;
    /**
     * Stage drawn in full colour; the others use the colour passed through
     * ConstantOffsets.withOffsetA.
     */
    private int index = 0;
    private boolean ifSetStandardLine = false;
    private String noDataInfo = "本周尚未测量";
    private boolean ifDrawLegend = true;

    public SegmentalCurve(Context context) {
        super(context);
    }

    /**
     * onDraw passes XPoint as startX for every group, so groups overlay each other in the same
     * columns. Stages with fewer than two values draw nothing but still take their column.
     */
    private void drawCurveLine(Canvas canvas, Paint paint, float startX, List<SegmentalCurveData> segmentals) {

        paint.setStyle(Paint.Style.STROKE);
        int segmentalSize = segmentals.size();
        for (int i = 0; i < segmentalSize; i++) {
            SegmentalCurveData segmental = segmentals.get(i);
            int size = segmental.size();

            if (index == i) {
                // The stage colour is read as a colour resource id here.
                paint.setColor(getResources().getColor(segmental.getColor()));
            } else {
                paint.setColor(ConstantOffsets.withOffsetA(getResources().getColor(segmental.getColor())));
            }

            if (size > 1) {
                // Integer division: a 100 px stage with 3 values gives XScale 33.
                XScale = XSegmentalLength / size;

                int newSize = size - 1;
                Path path = new Path();
                // Each piece joins point j - 1 to point j with both control points at the
                // horizontal midpoint, the first at the left height and the second at the right,
                // giving a smooth S-shaped step. A stage with exactly two values skips this loop.
                for (int j = 1; j < newSize; j++) {
                    float x1 = startX + XScale * (j - 1);
                    float y1 = YPoint - (segmental.getYValue(j - 1) - minValue) * YScale;
                    float x2 = startX + XScale * j;
                    float y2 = YPoint - (segmental.getYValue(j) - minValue) * YScale;
                    float x3 = (x1 + x2) / 2;
                    float y3 = y1;
                    float x4 = x3;
                    float y4 = y2;
                    path.moveTo(x1, y1);
                    path.cubicTo(x3, y3, x4, y4, x2, y2);
                }

                canvas.drawPath(path, paint);

                // 最后一段曲线延伸到本阶段的末端
                float x1 = startX + XScale * (segmental.size() - 2);
                float y1 = YPoint - (segmental.getYValue(segmental.size() - 2) - minValue) * YScale;
                float x2 = startX + XSegmentalLength;
                float y2 = YPoint - (segmental.getYValue(segmental.size() - 1) - minValue) * YScale;

                float x3 = (x1 + x2) / 2;
                float y3 = y1;
                float x4 = x3;
                float y4 = y2;

                path = new Path();
                path.moveTo(x1, y1);
                path.cubicTo(x3, y3, x4, y4, x2, y2);
                canvas.drawPath(path, paint);
            }

            startX += XSegmentalLength;
        }
    }

    private void drawEmptyView(Canvas canvas, Paint paint) {
        // Local 8 dp inset, hiding the 6 dp field.
        int blankSize = AndroidUtilities.dp(8);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.md_blue_100));
        Path path = new Path();
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
        canvas.drawRect(XPoint + blankSize, blankSize, XLength - blankSize, YPoint, paint);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(AndroidUtilities.dp(20));
        Paint.FontMetrics mPaintFontMetrics = paint.getFontMetrics();
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(noDataInfo, XLength / 2, (YPoint + blankSize) / 2 + mPaintFontMetrics.descent, paint);
    }

    /**
     * Returns the x at which the next legend entry should start, or 0 when legends are off. An
     * empty title draws nothing and returns startX unchanged.
     */
    private float drawLegend(Canvas canvas, Paint paint, float startX, SegmentalCurveData segmental) {
        if (!ifDrawLegend) {
            return 0;
        }
        float legendTextSize = segmental.getLegendTextSize();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(legendTextSize);
        Paint.FontMetrics mPaintFontMetrics = paint.getFontMetrics();
        float indicateHeight = mPaintFontMetrics.descent - mPaintFontMetrics.ascent;
        float indicateDistance = mPaintFontMetrics.descent;

        // 绘制图例
        int legendSize = segmental.getLegendSize();
        String legendName = segmental.getTitle();
        if (!TextUtils.isEmpty(legendName)) {
            paint.setColor(getResources().getColor(segmental.getColor()));
            startX += blankSize;
            paint.setTextSize(legendTextSize);
            // The square sits two gaps below the axis, in the space initCoordinate leaves when
            // legends are on.
            canvas.drawRect(startX, YPoint + blankSize + blankSize, startX + legendSize, YPoint + blankSize + blankSize + legendSize, paint);
            canvas.drawText(legendName, startX + legendSize + blankSize, YPoint + blankSize + blankSize + (legendSize + indicateHeight) / 2 - indicateDistance, paint);
            // The advance is estimated as characters times text size, not measured.
            startX += blankSize + legendSize + legendName.length() * paint.getTextSize();
        }

        return startX;
    }

    private void drawStandardLine(Canvas canvas, Paint paint, SegmentalCurveData segmental) {
        ifSetStandardLine = segmental.isIfSetStandardLine();
        if (ifSetStandardLine) {
            float standardData = segmental.getStandardData();
            // The range is widened to include the reference so the dashed line stays inside the
            // plot.
            if (standardData < minValue) {
                minValue = standardData;
            } else if (standardData > maxValue) {
                maxValue = standardData;
            }

            float middleValue = (maxValue - minValue);
            if (middleValue > 0) {
                YScale = YLength / middleValue;
            } else if (middleValue == 0) {
                // With a flat range, the axis height is spread over twice minValue, e.g. YLength
                // 200 and minValue 50 give YScale 2.
                YScale = YLength / minValue / 2;
            }

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ConstantOffsets.withOffsetA(getResources().getColor(segmental.getColor())));
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));

            // The line spans the full axis width, not one stage.
            float repairY = (standardData - minValue) * YScale;
            Path path = new Path();
            path.moveTo(XPoint, YPoint - repairY);
            path.lineTo(XLength, YPoint - repairY);
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
        }
    }

    // 初始化坐标系
    private void initCoordinate() {
        // ---确定坐标系的交叉点
        XPoint = 0;
        if (ifDrawLegend) {
            // Keeps the lowest 20% of the height for the legend, e.g. a 500 px view puts the axis
            // at 400.
            YPoint = height * 8 / 10;
        } else {
            YPoint = height - AndroidUtilities.dp(2);
        }

        // ---确定坐标系的X,Y轴长度
        XLength = SegmentalCurve.this.width - XPoint;
        // Leaves a 2 dp margin above the top value.
        YLength = (YPoint - AndroidUtilities.dp(2));
        // ---确定坐标系的X,Y轴一个单位长度的刻度
        XSegmentalLength = XLength / count;

        // 暂时让纵坐标的高度为总高度的1/10
        YScale = YLength / 10;

        // 查找纵坐标所有数据的最大值,和最小值,用于自适应Y轴的高度
        minValue = 0;

        List<Float> lists = new ArrayList<>();

        int listSize = listDatas.size();
        for (int i = 0; i < listSize; i++) {
            List<SegmentalCurveData> segmentals = listDatas.get(i);
            int segmentalSize = segmentals.size();
            for (int j = 0; j < segmentalSize; j++) {
                SegmentalCurveData segmental = segmentals.get(j);
                List<Float> yValues = segmental.getyValues();

                lists.addAll(yValues);
            }
        }

        int size = lists.size();
        // Bubble sort ascending; only the first and last entries are used.
        for (int i = size - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                float f1 = lists.get(j);
                float f2 = lists.get(j + 1);
                if (f2 < f1) {
                    lists.set(j, f2);
                    lists.set(j + 1, f1);
                }
            }
        }

        if (lists.size() > 0) {
            minValue = lists.get(0);
            maxValue = lists.get(lists.size() - 1);
        }

        float middleValue = (maxValue - minValue);
        if (middleValue > 0) {
            YScale = YLength / middleValue;
        } else if (middleValue == 0 && minValue != 0) {
            YScale = YLength / minValue / 2;
        }
    }

    /**
     * Appends a group; nothing is redrawn until the next invalidate.
     */
    public void addData(List<SegmentalCurveData> data) {
        if (listDatas == null) {
            listDatas = new ArrayList<>();
        }
        listDatas.add(data);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (listDatas == null) {
            return;
        }
        super.onDraw(canvas);

        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(AndroidUtilities.dp(2));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);

        width = canvas.getWidth();
        height = canvas.getHeight();

        initCoordinate();

        float startX = XPoint;
        int listSize = listDatas.size();
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                List<SegmentalCurveData> segmentals = listDatas.get(i);

                // First stage with values; its colour, title and reference stand for the whole
                // group.
                SegmentalCurveData sampleSegmental = null;// 样例
                int segmentalSize = segmentals.size();
                for (int j = 0; j < segmentalSize; j++) {
                    SegmentalCurveData segmental = segmentals.get(j);
                    if (segmental.size() > 0) {
                        sampleSegmental = segmental;
                        break;
                    }
                }
                // One empty group is enough to replace the whole chart with the placeholder.
                if (sampleSegmental == null) {
                    drawEmptyView(canvas, linePaint);
                    return;
                }

                // Must run before drawCurveLine because it may change the minValue, maxValue and
                // YScale that the curves use.
                drawStandardLine(canvas, linePaint, sampleSegmental);

                drawCurveLine(canvas, linePaint, XPoint, segmentals);


                startX = drawLegend(canvas, linePaint, startX, sampleSegmental);
            }
        }
    }

    public void setCurrentStage(int index) {
        this.index = index;
        invalidate();
    }

    /**
     * Replaces all groups with this single one, reusing the existing list.
     */
    public void setData(List<SegmentalCurveData> data) {
        if (listDatas == null) {
            this.listDatas = new ArrayList<>();
        }
        listDatas.clear();
        listDatas.add(data);
    }

    public void setDatas(List<List<SegmentalCurveData>> datas) {
        // Stores the caller's list itself, so later changes to it show on the next draw.
        this.listDatas = datas;
    }

    public void setIfDrawLegend(boolean ifDrawLegend) {
        this.ifDrawLegend = ifDrawLegend;
    }

    public void setNoDataInfo(String noDataInfo) {
        this.noDataInfo = noDataInfo;
    }
}
