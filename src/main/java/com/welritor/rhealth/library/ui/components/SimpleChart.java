/*
 * Draws one or more series of float values as smooth curves, with an optional dashed standard line
 * for each series, and shows a message box when there is no data. Each onDraw first lays out the
 * plot area from the canvas size. initXScale then finds the X step and the min and max across
 * every series, and initYScale widens that range for each series by its standard value before the
 * series is drawn. Point positions are collected while drawing, overdrawn with small white dots at
 * the end, then cleared. addData and setData replace or extend the series list and request a
 * redraw.
 */
package com.welritor.rhealth.library.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.library.AppResources;
import com.welritor.rhealth.library.util.ConstantOffsets;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 简单趋势图
 */
public class SimpleChart extends View {

    //定义四个屏幕值
    private int height;
    private int width;
    private int XPoint;//原点的X坐标
    private int blankSize;//原点到XY轴点的空白距离
    private int YPoint;//原点的Y坐标
    /**
     * Used as the right-hand x coordinate of the plot box and the standard line, and also as the
     * width that initXScale splits into X steps.
     */
    private int XLength;//X轴的长度
    private int YLength;//Y轴的长度

    /**
     * Copied from the series being drawn; true once setStandardData has been called on that
     * series.
     */
    private boolean ifSetStandardLine;
    /**
     * True when exactly one series is set; only then is the area above the standard line shaded.
     */
    private boolean ifOneDataLine;
    private boolean ifDrawPoint;

    //X,Y轴的刻度长度
    private float XScale;
    private float YScale;
    /**
     * Shared by all series in one draw: initXScale resets both to 0 and fills them from every
     * value, and initYScale may widen them further.
     */
    private float maxValue;//数组的最大值
    private float minValue;//数组最小值
    private String noDataInfo;//无数据时显示的相关信息
    private float standardData;//标准线的值
    /**
     * A distance in pixels above YPoint, not an absolute y; drawing uses YPoint - standardLine.
     */
    private float standardLine;//标准线的坐标系中的像素值
    private List<SimpleChartData> chartDatas;
    /**
     * Filled by drawLine and onDraw during a draw, and emptied by drawBlankPoint at its end.
     */
    private List<Point> points;

    /**
     * One decimal place for the standard value label, e.g. 98.66 shows as 98.7.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");

    public SimpleChart(Context context) {
        super(context);
        noDataInfo = "暂无数据";
        points = new ArrayList<Point>();
        chartDatas = new ArrayList<SimpleChartData>();
        ifOneDataLine = false;
        ifDrawPoint = false;
    }

    /**
     * Runs last in onDraw so the 4dp white dots sit on top of the 8dp coloured dots from
     * drawPoint, making each point look like a ring. The list is cleared even when dots are off,
     * so it does not grow across redraws.
     */
    private void drawBlankPoint(Canvas canvas, Paint paint) {
        if (ifDrawPoint) {
            paint.setStrokeWidth(AndroidUtilities.dp(4));
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(Color.WHITE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            for (Point point : points) {
                canvas.drawPoint(point.pointX, point.pointY, paint);
            }
        }
        points.clear();
    }

    /**
     * Needs at least two values; onDraw calls it only then. Each segment joins value i-1 to value
     * i with a cubic curve whose two control points share the middle x, one at the start height
     * and one at the end height, so the curve leaves and meets each point flat. Example: XPoint
     * 24, XScale 50, i = 1 gives x 24, tempX 74 and both controls at x 49.
     */
    private void drawLine(SimpleChartData chartData, Paint paint, Canvas canvas) {
        float x = 0, y = 0;
        float tempX = 0, tempY = 0;

        Path path = new Path();
        for (int i = 1; i < chartData.size(); i++) {
            x = XPoint + (i - 1) * XScale;
            // Y grows downward, so larger values are drawn higher, and a value equal to minValue
            // lands on YPoint.
            y = YPoint - (chartData.getYValue(i - 1) - minValue) * YScale;
            tempX = XPoint + i * XScale;
            tempY = YPoint - (chartData.getYValue(i) - minValue) * YScale;

            float controlX = (x + tempX) / 2;
            path.moveTo(x, y);
            path.cubicTo(controlX, y, controlX, tempY, tempX, tempY);

            // Only the start of each segment is marked inside the loop; the last value is marked
            // after it.
            drawPoint(x, y, getResources().getColor(chartData.getColor()), paint, canvas);
            points.add(new Point((int) x, (int) y));
        }
        drawPoint(tempX, tempY, getResources().getColor(chartData.getColor()), paint, canvas);
        points.add(new Point((int) tempX, (int) tempY));

        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStyle(Paint.Style.STROKE);
        // getColor returns a colour resource id, resolved here. With dots on, the line uses the
        // colour adjusted by ConstantOffsets.withOffsetB instead of the plain series colour.
        if (ifDrawPoint) {
            paint.setColor(ConstantOffsets.withOffsetB(getResources().getColor(chartData.getColor())));
        } else {
            paint.setColor(getResources().getColor(chartData.getColor()));
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Draws a dashed box over the plot area and centres noDataInfo in it. The dash effect is left
     * on the paint, and onDraw draws nothing more after this call.
     */
    private void drawNoDataView(Paint paint, Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(AppResources.ColorResources.md_blue_100));
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
        canvas.drawRect(XPoint, blankSize, XLength, YPoint, paint);

        paint.setColor(getResources().getColor(AppResources.ColorResources.md_blue_100));
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(AndroidUtilities.dp(20));
        Paint.FontMetrics fmt = paint.getFontMetrics();
        paint.setTextAlign(Paint.Align.CENTER);
        // Adding the descent to the vertical middle of the box gives the text baseline.
        canvas.drawText(noDataInfo, XLength / 2, (blankSize + YPoint) / 2 + fmt.descent, paint);
    }

    /**
     * Draws a round 8dp dot only when ifDrawPoint is set; callers record the point either way.
     */
    private void drawPoint(float x, float y, int color, Paint paint, Canvas canvas) {
        if (ifDrawPoint) {
            paint.setColor(color);
            paint.setStrokeWidth(AndroidUtilities.dp(8));
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeCap(Paint.Cap.ROUND);
            canvas.drawPoint(x, y, paint);
        }
    }

    /**
     * Called once per non-empty series after initYScale, so the line follows that series' scale.
     * With a single series, the band from the plot top down to the line is tinted first. The label
     * is drawn just right of XLength with its baseline one descent below the line, and a grey
     * vertical rule marks the right edge.
     */
    private void drawStandardLine(Canvas canvas, Paint paint, SimpleChartData chartData) {
        if (ifSetStandardLine) {
            // Example: standardData 120, minValue 80 and YScale 4 give 160 px, so the line is
            // drawn at YPoint - 160.
            standardLine = (standardData - minValue) * YScale;

            if (ifOneDataLine) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFFEF1ED);//填充色
                canvas.drawRect(XPoint, blankSize, XLength, YPoint - standardLine, paint);
            }

            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setTextSize(AndroidUtilities.dp(12));
            paint.setStrokeWidth(AndroidUtilities.dp(2));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = fontMetrics.descent;

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ConstantOffsets.withOffsetA(getResources().getColor(chartData.getColor())));
            paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
            Path path = new Path();
            path.moveTo(XPoint, YPoint - standardLine);
            path.lineTo(XLength, YPoint - standardLine);
            canvas.drawPath(path, paint);

            // Cleared so that the label text and later series lines are not dashed.
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(decimalFormat.format(standardData), XLength + blankSize / 2, fontHeight + (YPoint - standardLine), paint);

            paint.setColor(Color.parseColor("#d9d9d9"));
            canvas.drawLine(XLength, YPoint, XLength, blankSize, paint);
        }
    }

    /**
     * Recomputed on every draw from the canvas size, with an 8dp margin. Example at 3x density
     * (dp(8) = 24, dp(12) = 36), width 1080, height 400: XPoint 24, YPoint 376, XLength 972 - 24 -
     * 36 = 912, YLength 352. The right tenth of the width is left for the standard value label.
     */
    private void initCoordinate(Canvas canvas) {
        height = canvas.getHeight();//得到画布的宽、高
        width = canvas.getWidth();

        blankSize = AndroidUtilities.dp(8);

        XPoint = blankSize;
        YPoint = height - blankSize;
        XLength = width * 9 / 10 - XPoint - AndroidUtilities.dp(12);
        YLength = YPoint - blankSize;
    }

    /**
     * Sets a default YScale of YLength / 10 in integer pixels, which stays in force when every
     * value is 0. The X step comes from the longest series, with at least 8 slots. Example:
     * XLength 912 with 12 points gives XScale 76; with 5 points it gives 912 / 8 = 114 by integer
     * division.
     */
    private void initXScale(List<SimpleChartData> chartDatas) {
        YScale = (YLength / 10);

        //获取所有的Y值
        minValue = 0;
        maxValue = 0;
        // A new list, so sorting it leaves each series' own list in its original order.
        List<Float> allValue = new ArrayList<Float>();
        int maxSize = 0;
        int len = chartDatas.size();
        for (int i = 0; i < len; i++) {
            SimpleChartData chartData = chartDatas.get(i);
            allValue.addAll(chartData.getyValues());
            if (chartData.size() > maxSize) {
                maxSize = chartData.size();
            }
        }
        //获取点个数最大的数组，用于计算每个X轴上点的间隔
        if (maxSize > 8) {
            XScale = XLength / maxSize;
        } else {
            XScale = XLength / 8;
        }

        //获取所有的Y值中最大和最小值，冒泡排序
        int i, j;
        float temp = 0;
        // After this ascending sort, the first and last elements are the min and max; with no
        // values at all, both stay 0.
        for (i = allValue.size() - 1; i > 0; i--) {
            for (j = 0; j < i; j++) {
                float f1 = allValue.get(j);
                float f2 = allValue.get(j + 1);
                if (f2 < f1) {
                    temp = f1;
                    allValue.set(j, f2);
                    allValue.set(j + 1, temp);
                }
            }
        }
        if (allValue.size() > 0) {
            minValue = allValue.get(0);
            maxValue = allValue.get(allValue.size() - 1);
        }
    }

    /**
     * Widens the shared range to include this series' standard value, which is 0 when none was
     * set. minValue and maxValue are not reset between series, so later series keep the widening
     * from earlier ones. Example: values 80 to 140 with standard 160 give a range of 80, and with
     * YLength 352, YScale is 4.4 px per unit.
     */
    private void initYScale(SimpleChartData chartData) {
        standardData = chartData.getStandardData();
        ifSetStandardLine = chartData.isIfSetStandardLine();

        if (standardData < minValue) {
            minValue = standardData;
        } else if (standardData > maxValue) {
            maxValue = standardData;
        }

        float len = maxValue - minValue;
        if (len > 0) {
            YScale = (YLength / len);
        } else if (len == 0 && minValue != 0) {//所有值都相同的情况
            YScale = (YLength / minValue / 2);
        }
    }

    /**
     * Appends a series to those already shown, keeping the existing ones.
     */
    public void addData(SimpleChartData chartData) {
        if (chartDatas == null) {
            chartDatas = new ArrayList<SimpleChartData>();
        }
        chartDatas.add(chartData);
        invalidate();//更新画布
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setData(List) may store null, in which case nothing is drawn at all.
        if (chartDatas == null) {
            return;
        }
        super.onDraw(canvas);
        initCoordinate(canvas);//初始化坐标系

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
        paint.setStrokeJoin(Paint.Join.ROUND);//弧形转接处更顺滑

        int len = chartDatas.size();
        ifOneDataLine = len == 1;
        if (len > 0) {
            initXScale(chartDatas);
            // Counts empty series; when every series is empty, the no-data view replaces the white
            // dots.
            int nullNum = 0;
            for (int i = 0; i < len; i++) {
                SimpleChartData chartData = chartDatas.get(i);

                //初始化标准值
                initYScale(chartData);

                int nums = chartData.size();
                if (nums > 0) {
                    //画标准线
                    drawStandardLine(canvas, paint, chartData);

                    //画数据的折线
                    if (nums > 1) {
                        drawLine(chartData, paint, canvas);
                    }
                    //等于1的话画点
                    else {
                        // A single value is placed at the origin's x, with no line.
                        float x = XPoint;
                        float y = YPoint - (chartData.getYValue(0) - minValue) * YScale;
                        drawPoint(x, y, getResources().getColor(chartData.getColor()), paint, canvas);
                        points.add(new Point(x, y));
                    }
                } else {
                    ++nullNum;
                }
            }
            //所有的数据都为空，画无数据的视图
            if (nullNum >= len) {
                drawNoDataView(paint, canvas);
                return;
            }
            //画白色的填充点
            drawBlankPoint(canvas, paint);
        } else {
            drawNoDataView(paint, canvas);
        }
    }

    /**
     * Replaces all current series with just this one.
     */
    public void setData(SimpleChartData chartData) {
        if (chartDatas == null) {
            chartDatas = new ArrayList<SimpleChartData>();
        }
        chartDatas.clear();
        chartDatas.add(chartData);
        invalidate();
    }

    /**
     * Keeps the caller's list itself, so later changes to it show on the next redraw.
     */
    public void setData(List<SimpleChartData> chartDatas) {
        this.chartDatas = chartDatas;
        invalidate();//更新画布
    }

    /**
     * Takes effect on the next redraw; no invalidate is requested here, nor in setNoDataInfo.
     */
    public void setIfDrawPoint(boolean ifDrawPoint) {
        this.ifDrawPoint = ifDrawPoint;
    }

    public void setNoDataInfo(String noDataInfo) {
        this.noDataInfo = noDataInfo;
    }

    //存储点的坐标值
    private class Point {
        public float pointX;
        public float pointY;

        public Point(float x, float y) {
            pointX = x;
            pointY = y;
        }
    }
}
