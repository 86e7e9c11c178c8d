/*
 * Builds an 80dp entry row with a title on top, a single-line text input along the bottom and a
 * unit label at the bottom right that can open a drop-down of unit choices. bindData copies the
 * unit options and shows the first one. It enables the arrow and the popup only when there are at
 * least two options. A click on the unit area then builds a ListPopupWindow whose rows are
 * TextInfoCell views and writes the chosen option into the unit label. Text edits go to an
 * optional InputListener, and getInputText and getUnit read the current values.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.rhealth.R;

import java.util.ArrayList;
import java.util.List;

public class TitleTextInputCell extends FrameLayout implements View.OnClickListener {

    /**
     * Static and created once by the first instance, so all cells share the same grey divider
     * paint.
     */
    private static Paint paint;
    private ImageView downView;
    private FrameLayout containLyout;
    private TextView titleView;
    private MaterialEditText inputView;
    private TextView unitView;
    private boolean needDivider;
    /**
     * The cell's own list of unit options. bindData replaces its contents, and the popup adapter
     * reads this same list, so the popup reflects the latest bind.
     */
    private List<String> lists = new ArrayList<>();
    private ListPopupWindow listPopup;
    private TextInfoCell cell;

    public TitleTextInputCell(Context context) {
        super(context);
        initView(context);
    }


    public TitleTextInputCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleTextInputCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void showPop() {
        // A new popup and adapter are created on every open, anchored to the unit area. The popup
        // is modal, so an outside touch dismisses it instead of reaching the views beneath.
        listPopup = new ListPopupWindow(getContext());
        listPopup.setAdapter(new PopupListAdapter(lists, getContext()));
        listPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        listPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        listPopup.setAnchorView(containLyout);
        listPopup.setModal(true);
        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so the label gets exactly the
                // text of the tapped row.
                unitView.setText(lists.get(position));
                listPopup.dismiss();
            }
        });
        listPopup.show();
    }

    public void bindData(List<String> lists) {
        // The incoming list is copied, so later changes to the caller's list do not affect the
        // options; null or empty input leaves the options empty.
        this.lists.clear();
        if (lists != null && lists.size() > 0) {
            this.lists.addAll(lists);
        }
        // With zero or one option there is nothing to choose: the arrow is hidden, the unit area
        // takes no clicks and the unit text is centred.
        if (this.lists.size() <= 1) {
            downView.setVisibility(GONE);
            containLyout.setClickable(false);
            unitView.setGravity(Gravity.CENTER);
        } else {
            downView.setVisibility(VISIBLE);
            // setOnClickListener also makes the container clickable again after an earlier bind
            // with one option.
            containLyout.setOnClickListener(this);
        }
        // With no options the unit label keeps whatever text it had, for instance from setUnit.
        if (this.lists.size() > 0) {
            unitView.setText(this.lists.get(0));
        }
    }

    public CharSequence getInputText() {
        return inputView.getText();
    }

    public CharSequence getUnit() {
        return unitView.getText();
    }

    public void initView(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
            paint.setStrokeWidth(1);
        }
        titleView = new TextView(context);
        titleView.setTextColor(0xde000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT, 0, 8, 0, 8));
        inputView = new MaterialEditText(context);
        inputView.setBaseColor(0xff212121);
        inputView.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        inputView.setMaxLines(1);
        inputView.setSingleLine(true);
        inputView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Keeps the keyboard from opening a full-screen extract editor and shows a search action
        // key.
        inputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        // The 64dp right margin leaves room for the 56dp unit container placed at the bottom
        // right.
        addView(inputView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT, 0, 0, 64, 0));
        containLyout = new FrameLayout(context);
        addView(containLyout, LayoutHelper.createFrame(56, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
        unitView = new TextView(context);
        unitView.setTextColor(0xff212121);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        unitView.setSingleLine(true);
        unitView.setEllipsize(TextUtils.TruncateAt.END);
        unitView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        containLyout.addView(unitView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                Gravity.LEFT, 8, 0, 0, 0));
        downView = new ImageView(context);
        downView.setFocusable(false);
        downView.setVisibility(GONE);
        downView.setImageResource(R.drawable.ic_arrow_drop_down_grey600_24dp);
        downView.setBackgroundResource(R.drawable.transparent);
        // The 24dp arrow sits at the container's right edge, over the unit text, which starts 8dp
        // in.
        containLyout.addView(downView, LayoutHelper.createFrame(24, 24, Gravity.RIGHT, 8, 0, 0, 0));
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forwards the whole text after each change; setInputText also passes through
                // here, because setText notifies text watchers.
                if (inputListener != null) {
                    inputListener.input(s.toString());
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        showPop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // The divider is inset 16dp on both sides and sits on the last pixel row.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth() - AndroidUtilities.dp(16), getHeight() - 1, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = AndroidUtilities.dp(80);
        // The height is exactly 80dp, plus one pixel when a divider is shown, so the line does not
        // overlap the content.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height + (needDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setInputText(CharSequence charSequence) {
        inputView.setText(charSequence);
    }

    public void setUnit(CharSequence text) {
        unitView.setText(text);
    }

    public void setValue(String value, boolean divider) {
        titleView.setText(value);
        needDivider = divider;
        // onDraw is needed only when a divider is shown.
        setWillNotDraw(!needDivider);
    }

    /**
     * Null until setInputListener is called; the text watcher checks for null before forwarding.
     */
    private InputListener inputListener;


    public interface InputListener {
        void input(String value);
    }

    class PopupListAdapter extends BaseAdapter {
        private List<String> items = new ArrayList<>();
        private Context context;

        public PopupListAdapter(List<String> items, Context context) {
            // Keeps a reference to the list passed in, which showPop supplies as the cell's own
            // options list.
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are recycled: a TextInfoCell is created only when no convertView is offered,
            // then refilled with the option at position and a divider.
            if (view == null) {
                view = new TextInfoCell(context);
            }
            cell = (TextInfoCell) view;
            cell.setValue(items.get(position), true);
            return view;
        }
    }
}
