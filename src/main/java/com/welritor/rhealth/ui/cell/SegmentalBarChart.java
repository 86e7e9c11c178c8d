/*
 * Draws a row of stages as bar groups, one group per SegmentalBarChartData, each group taking an
 * equal share of the width with one bar per value. onDraw reads the canvas size and calls
 * initCoordinate, which picks the vertical range from every value and the reference value. It then
 * draws each stage's bars, splitting any bar that rises above the reference line into a light
 * lower part and a deep upper part. Only the stage chosen with setCurrentStage keeps its own
 * colours; the rest are grey.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentalBarChart extends View {

    /**
     * Stages in left-to-right order; while null, onDraw draws nothing.
     */
    private List<SegmentalBarChartData> datas;
    private int bottomLineColor;
    private float XPoint, YPoint;// 坐标的交叉点
    private float XScale, YScale;// XScale一个单位长度的刻度值代表的长度值，单位dp。YScale一个单位长度的刻度值代表的数据长度
    private float XLength, YLength;// X,Y轴的长度
    private float height, width;
    private float XSegmentalLength;
    private float lengendSize = 15;// 图例小方块的大小
    /**
     * The width is split into this many equal stage columns, whatever the number of data entries.
     */
    private float stageCount = 7;// 默认的阶段数
    private float maxValue, minValue;
    private int index = 0;
    /**
     * Stays 0 until setStandardData is called, and is still used to pick cutValue.
     */
    private float standardData;
    private float standardLine;
    /**
     * Value mapped to the bottom edge; bars show only the part of each value above it.
     */
    private float cutValue;// 取值起点值
    private boolean ifSetStandardLine = false;// 是否设置了参照值

    public SegmentalBarChart(Context context) {
        super(context);
    }

    // 初始化坐标系
    private void initCoordinate() {
        // ---确定坐标系的交叉点
        XPoint = 0;
        YPoint = SegmentalBarChart.this.height;
        // ---确定坐标系的X,Y轴长度
        XLength = SegmentalBarChart.this.width - XPoint;
        YLength = YPoint;
        // ---确定坐标系的X,Y轴一个单位长度的刻度
        XSegmentalLength = XLength / stageCount;
        YScale = YLength / 10;
        // 查找纵坐标所有数据的最大值,和最小值,用于自适应Y轴的高度
        maxValue = 0;

        List<Float> lists = new ArrayList<>();
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            List<Float> yValues = datas.get(i).getYValues();
            lists.addAll(yValues);
        }
        int size1 = lists.size();
        // Bubble sort ascending over all values of all stages; only the first and last entries are
        // used afterwards.
        for (int i = size1 - 1; i > 0; i--) {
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
            maxValue = (lists.get(lists.size() - 1));
            minValue = lists.get(0);
            // cutValue is 95% of the smaller of the reference and the data minimum, so the lowest
            // bar keeps some height. Example: minValue 60 and reference 80 give 60 / 20 * 19 = 57.
            // With the reference left at 0 and positive data, cutValue is 0.
            if (standardData < minValue) {
                cutValue = standardData / 20 * 19;
            } else {
                cutValue = minValue / 20 * 19;

                // The top is raised to the reference only in this branch, so a reference above the
                // data still fits inside the view.
                if (standardData > maxValue) {
                    maxValue = standardData;
                }
            }

            if (maxValue - cutValue != 0) {
                // Example: maxValue 100, cutValue 57 and YLength 430 give YScale 10, so 100 maps
                // to the full height and 80 to 230.
                YScale = YLength / (maxValue - cutValue);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (datas != null) {
            width = canvas.getWidth();
            height = canvas.getHeight();

            Paint mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(AndroidUtilities.dp(2));

            Paint linePaint = new Paint();
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(AndroidUtilities.dp(2));

            initCoordinate();

            // Height of the reference line above the baseline; it must follow initCoordinate
            // because it needs cutValue and YScale.
            standardLine = (standardData - cutValue) * YScale;

            float startX = XPoint;
            int count = datas.size();

            for (int i = 0; i < count; i++) {
                SegmentalBarChartData data = datas.get(i);
                int size = data.size();
                if (size > 0) {
                    // Each value gets an equal slice of its stage, e.g. a 140 px stage with 7
                    // values gives 20 px bars.
                    XScale = XSegmentalLength / size;
                    float x = startX;

                    for (int j = 0; j < size; j++) {
                        if (i == index) {
                            mPaint.setColor(data.getLightColor());
                        } else {
                            mPaint.setColor(Color.parseColor("#eeeeee"));
                        }

                        float currentLine = (data.getYValue(j) - cutValue) * YScale;
                        if (currentLine <= standardLine) {
                            canvas.drawRect(x, YPoint - currentLine, x + XScale, YPoint, mPaint);// 长方形
                        } else {
                            // A reference below cutValue would give a negative height; it is
                            // clamped to the baseline and stays clamped for the rest of this pass.
                            if (standardLine < 0) {
                                standardLine = 0;
                            }
                            canvas.drawRect(x, YPoint - standardLine, x + XScale, YPoint, mPaint);// 长方形

                            // 超出参照值的部分用深色绘制
                            if (i == this.index) {
                                mPaint.setColor(data.getDeepColor());
                            } else {
                                mPaint.setColor(Color.parseColor("#cccccc"));
                            }
                            canvas.drawRect(x, YPoint - currentLine, x + XScale, YPoint - standardLine, mPaint);// 长方形
                        }

                        x += XScale;
                    }

                    // The reference line is drawn once for each stage that has values, spanning
                    // only that stage.
                    if (ifSetStandardLine) {
                        linePaint.setColor(getResources().getColor(R.color.md_red_100));
                        canvas.drawLine(startX, YPoint - standardLine, startX + XSegmentalLength, YPoint - standardLine, linePaint);
                    }
                } else {
                    // A stage with no values shows a grey text label in its column instead of
                    // bars.
                    String temp = "未测量";
                    mPaint.setColor(Color.parseColor("#cccccc"));

                    mPaint.setTextSize(AndroidUtilities.dp(10));
                    Paint.FontMetrics mPaintFontMetrics = mPaint.getFontMetrics();
                    float indicateHeight = mPaintFontMetrics.descent - mPaintFontMetrics.ascent;
                    float indicateDistance = mPaintFontMetrics.descent;
                    float letterWidth = mPaint.measureText(temp);
                    float x = startX + (XSegmentalLength - letterWidth) / 2;

                    // The baseline (text height + YPoint) / 2 minus descent centres the text
                    // vertically; x - 6 nudges it left.
                    canvas.drawText(temp, x - 6, (indicateHeight + YPoint) / 2 - indicateDistance, mPaint);
                }
                startX += XSegmentalLength;
            }
        }
    }

    public void setCurrentStage(int index) {
        this.index = index;
        this.invalidate();
    }

    public void setData(List<SegmentalBarChartData> datas) {
        // Does not redraw; the new list shows on the next invalidate.
        this.datas = datas;
    }

    public void setStandardData(float standardData) {
        this.standardData = standardData;
        ifSetStandardLine = true;
    }

}
