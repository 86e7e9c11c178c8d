/*
 * Builds a vertical group box from a header TextView and a vertical content LinearLayout below it.
 * The header shows white 18 dp single-line text on the actionbar_border_blue background, and the
 * content area uses the bottom_radius_background. setTitle changes the header text.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;

public class GroupTagCell extends LinearLayout{

    private LinearLayout contentLayout;
    /**
     * initView sets tagVisible to true and isSingle to false; setIfSingle overwrites isSingle.
     */
    private boolean tagVisible, isSingle;
    private TextView tagView;


    public GroupTagCell(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public GroupTagCell(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        setOrientation(LinearLayout.VERTICAL);

        isSingle = false;
        tagVisible = true;

        tagView = new TextView(context);
        tagView.setBackgroundResource(AppResources.Drawables.actionbar_border_blue);
        tagView.setTextColor(-1);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // One line at most, with an end ellipsis, so a long title is truncated instead of making
        // the header taller.
        tagView.setMaxLines(1);
        tagView.setEllipsize(TextUtils.TruncateAt.END);
        tagView.setSingleLine(true);
        tagView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        addView(tagView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundResource(AppResources.Drawables.bottom_radius_background);
        // Both children fill the width; the content area's height follows whatever it holds.
        addView(contentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

    }

    public void setIfSingle(boolean arg) {
        this.isSingle = arg;
    }

    public void setTitle(String title){
        tagView.setText(title);
    }

}
