/*
 * Draws a row of equal-width cells, each stacking a name, a large coloured value and a
 * description, with optional thin dividers between cells. bindValue fills the list and gives
 * palette colours to items that have none. onDraw lays out the cells from the canvas width,
 * records how tall the content came out, and calls requestLayout so onMeasure sizes the view to
 * exactly that height. The paints are static and shared by every instance, so drawItem sets colour
 * and size before each use.
 */
package com.welritor.rhealth.library.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.welritor.android.AndroidUtilities;
import com.welritor.rhealth.library.util.TextLayoutUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 快捷数据显示视图
 */
public class ValueGridView extends View {
    /**
     * Default colours picked by list position; with six entries, the seventh item gets the first
     * colour again.
     */
    private static final int[] VALUE_COLOR = new int[]{0xff8e24aa, 0xff1e88e5, 0xfff4511e, 0xff0a8f08, 0xfff4511e, 0xff00897b};

    public static class Value {
        public final CharSequence name;
        public final CharSequence desc;
        public final CharSequence value;
        /**
         * Not final: -1 marks it unset, and bindValue replaces it with a palette colour in the
         * caller's own object. Opaque white is -1 as an int, so it also counts as unset.
         */
        public int color;

        public Value(CharSequence name, CharSequence value, CharSequence desc, int color) {
            this.name = name == null ? "" : name;
            this.value = value == null ? "" : value;
            this.desc = desc == null ? "" : desc;
            this.color = color;
        }

        public Value(CharSequence name, CharSequence value, CharSequence desc) {
            this(name, value, desc, -1);
        }
    }

    private final List<Value> values = new ArrayList<>();

    /**
     * Created in init by the first instance, then shared; colour and size are overwritten on each
     * draw.
     */
    private static TextPaint textPaint;
    private static TextPaint valuePaint;
    private static Paint dividerPaint;

    //名字字体大小
    private int textSizeForName = 16;
    //值字体大小
    private int textSizeForValue = 34;
    //描述文字大小
    private int textSizeForDesc = 14;

    //名字文字颜色
    private int textColorForName = 0xff212121;
    //值文字颜色，-1 表示使用各项自身颜色
    private int textColorForValue = -1;
    //描述的文字颜色
    private int textColorForDesc = 0x80000000;

    /**
     * Height used by onMeasure; it is 96dp until the first draw replaces it with the content
     * height.
     */
    private float viewHeight = AndroidUtilities.dp(96);

    private boolean needDivider = true;

    public ValueGridView(Context context) {
        super(context);
        init(context);
    }

    public ValueGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ValueGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Vertical line inset 16dp from the top and bottom of the full canvas height, not the content
     * height.
     */
    private void drawDivider(Canvas canvas, float startX, float viewHeight) {
        final float offsetY = AndroidUtilities.dp(16);

        canvas.drawLine(startX, offsetY, startX, viewHeight - offsetY, dividerPaint);
    }

    /**
     * Draws the three texts centred in a box 8dp in from each side of the cell, one under another.
     * It returns the y just below the description so onDraw can size the view. Each step down is
     * the text height from TextLayoutUtils plus 4dp.
     */
    private float drawItem(Canvas canvas, Value value, float itemWidth, float startX, float startY) {
        final float textMaxWidth = itemWidth - AndroidUtilities.dp(16);
        final float offsetX = startX + AndroidUtilities.dp(8);

        textPaint.setColor(textColorForName);
        textPaint.setTextSize(AndroidUtilities.sp(textSizeForName));
        TextLayoutUtils.drawEllipsizedText(value.name, canvas, textPaint, offsetX, startY, textMaxWidth, Layout.Alignment.ALIGN_CENTER);

        startY = startY + (TextLayoutUtils.getTextHeight(textPaint, AndroidUtilities.dp(20)) + AndroidUtilities.dp(4));

        // A view-wide value colour overrides each item's colour unless it is -1.
        valuePaint.setColor(textColorForValue != -1 ? textColorForValue : value.color);
        valuePaint.setTextSize(AndroidUtilities.sp(textSizeForValue));
        TextLayoutUtils.drawEllipsizedText(value.value, canvas, valuePaint, offsetX, startY, textMaxWidth, Layout.Alignment.ALIGN_CENTER);

        startY = startY + (TextLayoutUtils.getTextHeight(valuePaint, AndroidUtilities.dp(32)) + AndroidUtilities.dp(4));

        textPaint.setColor(textColorForDesc);
        textPaint.setTextSize(AndroidUtilities.sp(textSizeForDesc));
        TextLayoutUtils.drawEllipsizedText(value.desc, canvas, textPaint, offsetX, startY, textMaxWidth, Layout.Alignment.ALIGN_CENTER);

        return startY + TextLayoutUtils.getTextHeight(textPaint, AndroidUtilities.dp(20));
    }

    private void init(Context context) {
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(textColorForName);
            textPaint.setTextSize(AndroidUtilities.sp(textSizeForName));
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }

        if (valuePaint == null) {
            valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            valuePaint.setColor(0xff212121);
            valuePaint.setTextSize(AndroidUtilities.sp(textSizeForValue));
            valuePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        }

        if (dividerPaint == null) {
            dividerPaint = new Paint();
            dividerPaint.setStyle(Paint.Style.FILL);
            dividerPaint.setStrokeWidth(1);
            dividerPaint.setColor(0xffd9d9d9);
        }
    }

    /**
     * Replaces the contents with this single item, or with nothing when null, and gives the item
     * the first palette colour if it has none.
     */
    public void bindValue(Value value) {
        values.clear();
        if (value != null) {
            values.add(value);
            if (value.color == -1) {
                value.color = VALUE_COLOR[0];
            }
        }
        invalidate();
    }

    /**
     * Replaces the contents; items that already have a colour keep it, so a reused Value keeps the
     * colour it got the first time. Example: seven unset items get palette entries 0 to 5, then 0.
     */
    public void bindValue(List<Value> list) {
        values.clear();
        if (list != null && list.size() > 0) {
            values.addAll(list);
        }
        for (int i = 0; i < values.size(); i++) {
            Value value = values.get(i);
            if (value.color == -1) {
                value.color = VALUE_COLOR[i % VALUE_COLOR.length];
            }
        }
        invalidate();
    }

    public void needDivider(boolean needDivider) {
        this.needDivider = needDivider;
    }

    /**
     * Example: canvas width 1000 px, dp(16) = 48 at 3x, and three items give cells of 317.33 px,
     * the first starting at x 24. With no items the loop is skipped, and the division by zero only
     * yields an unused infinite width.
     */
    @Override
    public void onDraw(Canvas canvas) {
        float currentX;
        int size = values.size();

        final float maxViewHeight = canvas.getHeight();

        final float itemWidth = (canvas.getWidth() - AndroidUtilities.dp(16)) / ((float) size);

        currentX = AndroidUtilities.dp(8);
        float currentY = AndroidUtilities.dp(8);
        // With no items, the height ends as 8dp plus the 16dp bottom padding.
        viewHeight = currentY;
        Iterator<Value> iterator = values.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            float height = drawItem(canvas, iterator.next(), itemWidth, currentX, currentY);
            // Every cell starts at the same y, so the last cell's bottom is taken as the content
            // height.
            viewHeight = height;
            currentX = currentX + itemWidth;
            if (needDivider && i < size - 1) {
                drawDivider(canvas, currentX, maxViewHeight);
            }
            i++;
        }
        viewHeight = viewHeight + AndroidUtilities.dp(16);
        // Asks for a new measure pass so that onMeasure applies the height just computed.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height is forced to viewHeight whatever the parent
        // asks.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) viewHeight, MeasureSpec.EXACTLY));
    }

    /**
     * The colour and size setters do not redraw; bindValue or invalidate applies them.
     */
    public void setTextColorForDesc(int textColorForDesc) {
        this.textColorForDesc = textColorForDesc;
    }

    public void setTextColorForName(int textColorForName) {
        this.textColorForName = textColorForName;
    }

    public void setTextColorForValue(int textColorForValue) {
        this.textColorForValue = textColorForValue;
    }

    /**
     * Sizes are in sp and converted in drawItem on each draw.
     */
    public void setTextSizeForDesc(int textSizeForDesc) {
        this.textSizeForDesc = textSizeForDesc;
    }

    public void setTextSizeForName(int textSizeForName) {
        this.textSizeForName = textSizeForName;
    }

    public void setTextSizeForValue(int textSizeForValue) {
        this.textSizeForValue = textSizeForValue;
    }
}
