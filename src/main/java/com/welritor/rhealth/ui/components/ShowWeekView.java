/*
 * Hosts a seven-column grid inside a frame fixed at 288dp tall. setGridAdapter supplies the grid's
 * cells.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;

public class ShowWeekView extends FrameLayout {
    private Paint paint;
    private GridView gridView;

    public ShowWeekView(Context context) {
        super(context);
        initView(context);
    }

    public ShowWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShowWeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            // setStrokeWidth takes raw pixels, so this width does not scale with density.
            paint.setStrokeWidth(5);
            paint.setColor(getResources().getColor(R.color.theme_primary));
        }
        LinearLayout linearLayout = new LinearLayout(context);
        gridView = new GridView(context);
        // Adapter item i lands in row i / 7 and column i % 7. For example, item 9 goes to row 1,
        // column 2.
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER);
        linearLayout.addView(gridView, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(linearLayout, LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 288dp. setWillNotDraw(false) runs on every measure pass
        // and lets the frame's own onDraw run.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(288), MeasureSpec.EXACTLY));
        setWillNotDraw(false);
    }

    public void setGridAdapter(ListAdapter adapter) {
        gridView.setAdapter(adapter);
    }
}
