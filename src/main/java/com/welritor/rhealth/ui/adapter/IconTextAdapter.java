/*
 * Lists labels as IconTextCell rows, one per label. Without icon keys every row gets the default
 * assessment icon. Otherwise the key at the same position picks the icon: an integer string is
 * resolved to an avatar drawable through AvatarResources, and any other key is passed to the cell
 * as a string.
 */
package com.welritor.rhealth.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritor.rhealth.R;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.metrics.AvatarResources;
import com.welritor.rhealth.ui.cell.IconTextCell;

import java.util.List;

public class IconTextAdapter extends BaseAdapter {
    private List<String> labels;
    private Context context;
    private String[] iconKeys;
    private int defaultIcon = R.drawable.ic_assessment_black_24dp;

    public IconTextAdapter(List<String> labels,Context context){
        this.labels = labels;
        this.context = context;
    }

    /**
     * When iconKeys is non-empty it needs at least as many entries as labels, because getView
     * indexes it by row position.
     */
    public  IconTextAdapter(List<String> labels,String[] iconKeys,Context context){
        this.labels = labels;
        this.context = context;
        this.iconKeys = iconKeys;
    }
    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view==null){
            view = new IconTextCell(context);
        }
        IconTextCell iconTextCell = (IconTextCell)view;
        // A null or empty key array falls back to the default icon for every row.
        if (iconKeys == null || iconKeys.length == 0) {
            iconTextCell.setIconAndText(defaultIcon, labels.get(i));
        } else {
            String iconkey = iconKeys[i];
            // For example, key "3" becomes getAvatar(3)'s drawable id, while a non-numeric key
            // goes to the string overload of setIconAndText.
            if (NumberValidator.isInteger(iconkey)) {
                int drawable = AvatarResources.getInstance().getAvatar(Integer.valueOf(iconkey));
                iconTextCell.setIconAndText(drawable, labels.get(i));
            } else {
                iconTextCell.setIconAndText(iconkey, labels.get(i));
            }
        }
        return view;
    }
}
