/*
 * Builds FrameLayout, RelativeLayout and LinearLayout params from sizes and margins given in dp.
 * Every width and height goes through size(), so negative constants reach the platform unchanged
 * while other values are scaled by AndroidUtilities.dp. Margins are passed to dp unconditionally.
 * Where a gravity is given, it is assigned after construction. The overloads differ only by
 * parameter types, so the type of the third argument decides between weight and gravity.
 */
package com.welritor.android.ui.Components;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welritor.android.AndroidUtilities;

/**
 * Layout parameters from sizes and margins in dp. MATCH_PARENT and WRAP_CONTENT pass through
 * unchanged.
 */
public class LayoutHelper {

    /**
     * Equal to the platform's ViewGroup.LayoutParams.MATCH_PARENT (-1), so it passes through
     * size() as is.
     */
    public static final int MATCH_PARENT = -1;
    /**
     * Equal to the platform's WRAP_CONTENT (-2).
     */
    public static final int WRAP_CONTENT = -2;

    /**
     * Any negative value is only truncated to int, e.g. -1 stays -1. A value of 0 or more is
     * scaled, e.g. 48 becomes dp(48).
     */
    private static int size(float size) {
        return size < 0 ? (int) size : AndroidUtilities.dp(size);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        // The float height is truncated for negatives, so -1.0f becomes -1.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        layoutParams.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return layoutParams;
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity) {
        return new FrameLayout.LayoutParams(size(width), size(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(size(width), size(height));
    }

    public static RelativeLayout.LayoutParams createRelative(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size(width), size(height));
        layoutParams.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return layoutParams;
    }

    public static RelativeLayout.LayoutParams createRelative(int width, int height) {
        return new RelativeLayout.LayoutParams(size(width), size(height));
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size(width), size(height), weight);
        layoutParams.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        // Gravity is set as a field because the LinearLayout.LayoutParams constructors take no
        // gravity argument.
        layoutParams.gravity = gravity;
        return layoutParams;
    }

    /**
     * A float third argument picks this overload. For example, createLinear(0, MATCH_PARENT, 1.0f,
     * 16, 0, 8, 0) gives weight 1 and left margin 16.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size(width), size(height), weight);
        layoutParams.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return layoutParams;
    }

    /**
     * An int third argument picks this overload, so createLinear(w, h, 1, 0, 0, 0, 0) sets gravity
     * 1, not weight 1.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size(width), size(height));
        layoutParams.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        layoutParams.gravity = gravity;
        return layoutParams;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size(width), size(height));
        layoutParams.setMargins(AndroidUtilities.dp(leftMargin), AndroidUtilities.dp(topMargin), AndroidUtilities.dp(rightMargin), AndroidUtilities.dp(bottomMargin));
        return layoutParams;
    }

    /**
     * A weight and a gravity, with no margins.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size(width), size(height), weight);
        layoutParams.gravity = gravity;
        return layoutParams;
    }

    /**
     * createLinear(w, h, 1) resolves here and sets gravity. Write 1f to get a weight of 1 through
     * the next overload.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size(width), size(height));
        layoutParams.gravity = gravity;
        return layoutParams;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(size(width), size(height), weight);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return new LinearLayout.LayoutParams(size(width), size(height));
    }
}
