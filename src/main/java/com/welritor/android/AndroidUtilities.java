package com.welritor.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Static UI helpers: unit conversion, main-thread posting, keyboard and text helpers.
 */
public class AndroidUtilities {

    /** Screen size in px; filled by {@link ApplicationLoader#onCreate()}. */
    public static Point displaySize = new Point();

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static Typeface materialTypeface;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        displaySize.set(metrics.widthPixels, metrics.heightPixels);
    }

    private static Resources resources() {
        Context context = ApplicationLoader.applicationContext;
        return context != null ? context.getResources() : Resources.getSystem();
    }

    static void checkDisplaySize(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager != null ? manager.getDefaultDisplay() : null;
        if (display != null) {
            display.getSize(displaySize);
        }
    }

    /** dp to px, rounded up; 0 stays 0. */
    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(resources().getDisplayMetrics().density * value);
    }

    /** sp to px, for Paint text sizes. */
    public static float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources().getDisplayMetrics());
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        if (delay == 0) {
            uiHandler.post(runnable);
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    /** Text size in dp. */
    public static void setTextSize(TextView textView, int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /** Medium-weight sans-serif, the material title face. */
    public static void setMaterialTypeface(TextView textView) {
        if (materialTypeface == null) {
            materialTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        textView.setTypeface(materialTypeface);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shakes the view sideways: {@code x} dp to one side, then alternately to the other, in short
     * steps counted from {@code num}; the sixth step brings it back to rest.
     */
    public static void shakeView(final View view, final float x, final int num) {
        if (num > 5) {
            return;
        }
        view.animate().translationX(num == 5 ? 0 : dp(x)).setDuration(50).withEndAction(new Runnable() {
            @Override
            public void run() {
                shakeView(view, -x, num + 1);
            }
        }).start();
    }

    /** Smallest width of 600dp or more. */
    public static boolean isTablet() {
        return resources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
