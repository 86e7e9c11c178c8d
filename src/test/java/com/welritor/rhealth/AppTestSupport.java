package com.welritor.rhealth;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritor.rhealth.server.StandInServer;
import com.welritor.rhealth.ui.activity.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests and the start runner: the stand-in server on 127.0.0.1 with the app's
 * settings pointed at it, main-looper waiting and the texts a screen shows.
 */
public final class AppTestSupport {
    private static StandInServer server;

    private AppTestSupport() {
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("rhealth.api.url", server.getBaseUrl() + "index.php/");
        System.setProperty("rhealth.bill.url", server.getBaseUrl());
        System.setProperty("rhealth.doc.url", server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs in through SignInActivity as a user would (the seeded accounts of the stand-in server);
     * returns the screen once the server has answered: finished when it worked.
     */
    public static SignInActivity signIn(String phone, String password) {
        server();
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        List<TextView> inputs = new ArrayList<>();
        List<View> buttons = new ArrayList<>();
        find(screen.getWindow().getDecorView(), inputs, buttons);
        inputs.get(0).setText(phone);
        inputs.get(1).setText(password);
        buttons.get(0).performClick();
        idleUntil(() -> screen.isFinishing() || !ShadowDialog.getLatestDialog().isShowing(), 10000);
        return screen;
    }

    private static void find(View view, List<TextView> inputs, List<View> buttons) {
        if (view instanceof android.widget.EditText) {
            inputs.add((TextView) view);
        } else if (view instanceof android.widget.Button) {
            buttons.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), inputs, buttons);
            }
        }
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
