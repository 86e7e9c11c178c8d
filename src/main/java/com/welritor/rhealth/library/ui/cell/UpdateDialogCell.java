/*
 * A dialog body laid out top to bottom: a one-line title, a divider, a scrolling message, another
 * divider, and a row of two equal buttons split by a vertical divider. All the views are created
 * once in setupViews, which both constructors reach. Each button's click stream is subscribed
 * there and forwards to the matching method of the ActionListener stored in the listener field.
 * Because the field is read at click time, a listener set after construction still receives
 * clicks, and clicks with no listener do nothing.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.AppResources;

import rx.functions.Action1;

public class UpdateDialogCell extends LinearLayout {

    /**
     * Only the four views that the rest of the class needs to reach later are kept as fields; the
     * dividers and containers stay local.
     */
    private TextView titleView, messageView, leftButton, rightButton;
    private ActionListener listener;

    public UpdateDialogCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateDialogCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // Clears the "will not draw" flag that ViewGroups set by default, then stacks the children
        // vertically.
        setWillNotDraw(false);
        setOrientation(VERTICAL);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTextColor(0xff212121);
        titleView.setMaxLines(1);
        // The title is kept to one line and cut with an ellipsis at the end.
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 12, 16, 12));

        //divider
        View divider = new View(context);
        divider.setBackgroundColor(0xffd9d9d9);
        // ViewGroup.addView(View, int, int) takes the width and the height in raw pixels, so this
        // divider is 1 px tall and not 1 dp.
        addView(divider, LayoutHelper.MATCH_PARENT, 1);

        ScrollView scrollView = new ScrollView(context);
        // The weight of 1 lets the scroll view take up or give up the height left between the
        // fixed parts, so a long message scrolls while the buttons stay in place.
        addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1f));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageView.setTextColor(0xff212121);
        // The right padding is 8 dp, while the left is 16 dp to line up with the title's 16 dp
        // margin.
        messageView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));

        scrollView.addView(messageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        //divider
        divider = new View(context);
        divider.setBackgroundColor(0xffd9d9d9);
        addView(divider, LayoutHelper.MATCH_PARENT, 1);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        leftButton = new TextView(context);
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        leftButton.setTextColor(0xff212121);
        leftButton.setMaxLines(1);
        leftButton.setEllipsize(TextUtils.TruncateAt.END);
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setBackgroundResource(AppResources.Drawables.list_selector);
        leftButton.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        // The two buttons share the row's width equally through their matching weights of 1.
        layout.addView(leftButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1f));

        //divider
        divider = new View(context);
        divider.setBackgroundColor(0xffd9d9d9);
        // Here the arguments are width 1 and height MATCH_PARENT, which gives a 1 px vertical line
        // between the buttons.
        layout.addView(divider, 1, LayoutHelper.MATCH_PARENT);

        rightButton = new TextView(context);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        rightButton.setTextColor(0xff212121);
        rightButton.setMaxLines(1);
        rightButton.setEllipsize(TextUtils.TruncateAt.END);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setBackgroundResource(AppResources.Drawables.list_selector);
        rightButton.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        layout.addView(rightButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 1f));

        // These subscriptions last as long as this view and are set up only once, when it is
        // constructed.
        RxViewAction.clickNoDouble(leftButton)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (listener != null) {
                            listener.onLeftClick();
                        }
                    }
                });

        RxViewAction.clickNoDouble(rightButton)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (listener != null) {
                            listener.onRightClick();
                        }
                    }
                });
    }

    /**
     * The left and right callbacks match the two buttons in the bottom row.
     */
    public interface ActionListener {

        void onLeftClick();

        void onRightClick();
    }
}
