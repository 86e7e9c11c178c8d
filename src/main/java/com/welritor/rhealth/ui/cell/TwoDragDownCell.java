/*
 * Lays out two equal-width drop-down style labels in a horizontal row, each a single-line black
 * text with a drop-down arrow drawn at its right end. The left label can also carry a 40dp leading
 * image, loaded either from a drawable resource or through a CloudImageView from a path. Both
 * labels expose their views and accept click listeners, so the owner decides what a tap on each
 * one opens.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.R;

public class TwoDragDownCell extends LinearLayout {

    private TextView dragView;
    private TextView imgDragView;
    /**
     * One arrow drawable instance is shared by both labels and reused each time the left label's
     * image changes.
     */
    private Drawable dragImg;

    public TwoDragDownCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout imgDragLayout = new FrameLayout(context);
        FrameLayout dragLayout = new FrameLayout(context);
        dragImg = getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here from its
        // intrinsic width and minimum height.
        dragImg.setBounds(0, 0, dragImg.getIntrinsicWidth(), dragImg.getMinimumHeight());

        imgDragView = new TextView(context);
        imgDragView.setMaxLines(1);
        // Only the left label ellipsizes long text, since it shares its width with a leading
        // image.
        imgDragView.setEllipsize(TextUtils.TruncateAt.END);
        imgDragView.setSingleLine(true);
        imgDragView.setTextColor(Color.BLACK);
        imgDragView.setGravity(Gravity.CENTER_VERTICAL);
        imgDragView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        imgDragView.setCompoundDrawables(null, null, dragImg, null);

        dragView = new TextView(context);
        dragView.setMaxLines(1);
        dragView.setSingleLine(true);
        dragView.setTextColor(Color.BLACK);
        dragView.setGravity(Gravity.CENTER_VERTICAL);
        dragView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        dragView.setCompoundDrawables(null, null, dragImg, null);

        imgDragLayout.addView(imgDragView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        dragLayout.addView(dragView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        // Both children start from the same 120dp width with weight 1, so leftover space is split
        // evenly between them; the left one also gets an 8dp start margin.
        addView(imgDragLayout, LayoutHelper.createLinear(120, LayoutHelper.MATCH_PARENT, 1.0f, Gravity.CENTER_VERTICAL, 8, 0, 16, 0));
        addView(dragLayout, LayoutHelper.createLinear(120, LayoutHelper.MATCH_PARENT, 1.0f, Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    public TextView getDragView() {
        return dragView;
    }

    public TextView getImgDragView() {
        return imgDragView;
    }

    public void setDragViewText(String text) {
        dragView.setText(text);
    }

    public void setImgDragViewImgres(int res) {
        Drawable drawable = getResources().getDrawable(res);
        // The bounds give the image a 40dp square, since setCompoundDrawables does not size
        // drawables itself.
        drawable.setBounds(0, 0, AndroidUtilities.dp(40), AndroidUtilities.dp(40));
        // The compound drawables are cleared and then set again, with the image on the left and
        // the shared arrow on the right.
        imgDragView.setCompoundDrawables(null, null, null, null);
        imgDragView.setCompoundDrawables(drawable, null, dragImg, null);
    }

    public void setImgDragViewImgres(String path) {
        // This CloudImageView serves only to supply a drawable and is not added to the layout;
        // whatever drawable it returns right after setup is what the label shows.
        CloudImageView cloudImageView = new CloudImageView(getContext());
        cloudImageView.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        cloudImageView.setImagePath(path);
        cloudImageView.setRound(AndroidUtilities.dp(56));
        Drawable d = cloudImageView.getDrawable();
        // Sized to the same 40dp square as the resource-based overload, so both image sources line
        // up alike.
        d.setBounds(0, 0, AndroidUtilities.dp(40), AndroidUtilities.dp(40));
        imgDragView.setCompoundDrawables(null, null, null, null);
        imgDragView.setCompoundDrawables(d, null, dragImg, null);
    }

    public void setImgDragViewText(String text) {
        // Two leading spaces separate the text from a leading image set by either
        // setImgDragViewImgres overload.
        imgDragView.setText("  " + text);
    }

    public void setOnDragViewClick(OnClickListener l) {
        dragView.setOnClickListener(l);
    }

    public void setOnImgDragViewClick(OnClickListener l) {
        imgDragView.setOnClickListener(l);
    }
}
