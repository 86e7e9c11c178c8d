/*
 * An edit text that reports the delete key to an optional listener. It does this by wrapping the
 * input connection the keyboard uses. A single-character backspace sent as a text deletion is
 * turned into DEL key events, so both kinds of delete reach one place. When a listener is set, it
 * takes over DEL presses and the field's own text is not deleted by them.
 */
package com.welritor.rhealth.library.ui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.welritor.android.ui.Components.materialedittext.MaterialEditText;

public class SquareEditText extends MaterialEditText {

    private DelKeyListener delKeyListener;

    public SquareEditText(Context context) {
        super(context);
    }

    public SquareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The wrapper is mutable, and every call it does not override goes straight to the
        // connection built by the superclass.
        return new DelKeyInputConnection(super.onCreateInputConnection(outAttrs),
                true);
    }

    public void setDelKeyEventListener(DelKeyListener listener) {
        delKeyListener = listener;
    }

    private class DelKeyInputConnection extends InputConnectionWrapper {

        public DelKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // a single backspace may arrive as deleteSurroundingText(1, 0); turn it into DEL key events
            if (beforeLength == 1 && afterLength == 0) {
                // Both events go back through this wrapper's sendKeyEvent, so the listener sees
                // the down event. The up event is sent only if the down event returned true.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // With a listener set, the DEL down event is consumed and returns true, so the text is
            // left unchanged and the listener does the deleting. DEL up events, other keys, and
            // DEL without a listener are passed on.
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_DEL)) {
                if (delKeyListener != null) {
                    delKeyListener.onDelKeyPressed();
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }
    }

    public interface DelKeyListener {

        void onDelKeyPressed();
    }
}
