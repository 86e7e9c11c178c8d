package com.welritor.rhealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserLabelEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.library.ui.cell.InputCell;
import com.welritor.rhealth.server.StandInServer;
import com.welritor.rhealth.sync.HealthDataSync;
import com.welritor.rhealth.ui.activity.MainActivity;
import com.welritor.rhealth.ui.activity.SignInActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the account, family and password tests: a stand-in server of their own per test (so a
 * family or password made by one test is not seen by another), the app's settings pointed at it,
 * sign-in through SignInActivity, and views found and tapped by their text as a user would.
 */
public final class SessionFixture {
    private static StandInServer server;

    private SessionFixture() {
    }

    /** Starts this test's server, signed out and with no screen of an earlier test listening. */
    public static StandInServer start() throws Exception {
        stop();
        server = StandInServer.start(0);
        System.setProperty("rhealth.api.url", server.getBaseUrl() + "index.php/");
        System.setProperty("rhealth.bill.url", server.getBaseUrl());
        System.setProperty("rhealth.doc.url", server.getBaseUrl());
        return server;
    }

    /** Ends the test's session (its singletons outlive the test) and its server. */
    public static void stop() {
        forgetObservers();
        UserSession.clearLoginInfo();
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Screens of earlier tests are never destroyed, so they would still hear this test's
     * notifications (and read a database that is not theirs).
     */
    private static void forgetObservers() {
        try {
            Field observers = NotificationCenter.class.getDeclaredField("observers");
            observers.setAccessible(true);
            ((SparseArray<?>) observers.get(NotificationCenter2.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types the account into the sign-in screen (opened by the intent, if given) and taps sign-in. */
    public static SignInActivity signIn(Intent intent, String phone, String password) {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        type(root, "手机号", phone);
        type(root, "密码", password);
        click(root, "登录");
        idleWhileProgress();
        return screen;
    }

    /** Signs in with the first seeded account and stores its own member through the family sync. */
    public static String signInWithSelf(String name) {
        signIn(null, "13800000001", "123456");
        sync(member(name, "0", true));
        return DBInterface.instance().loadMy().getId();
    }

    /** A new member as the profile screen sends it (a birthday is always given there). */
    public static JsonNode member(String name, String relationship, boolean self) {
        return new FamilyMember.NewBuilder().withUserName(name).withRelationShip(relationship).withOnlySelf(self)
                .addLabel(new HomeUserLabelEntity.Builder().withAutoGuid().buildKey("BIRTHDAY").buildValue("1980-05-06").build())
                .build();
    }

    /** Sends the member (or nothing, when null) through the family sync and waits for the reply. */
    public static void sync(JsonNode member) {
        boolean[] done = new boolean[1];
        HealthDataSync.SyncCallback callback = new HealthDataSync.SyncCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
                done[0] = true;
            }
        };
        if (member == null) {
            HealthDataSync.getInstance().syncFamilyUsers(RuntimeEnvironment.getApplication(), callback);
        } else {
            HealthDataSync.getInstance().syncFamilyUsers(RuntimeEnvironment.getApplication(), member, callback);
        }
        AppTestSupport.idleUntil(() -> done[0], 10000);
    }

    /** The dashboard as the app opens it for a signed-in account with its own member. */
    public static MainActivity home(String name) {
        signInWithSelf(name);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return home;
    }

    /** Opens the dashboard's drawer with the action bar's menu button; returns the drawer's texts. */
    public static List<String> openDrawer(MainActivity home) {
        tapActionBar(home, -1);
        return AppTestSupport.texts(settleDrawer(home));
    }

    /** No frames are drawn here, so the drawer's slide is stepped as frames would step it. */
    public static DrawerLayout settleDrawer(MainActivity home) {
        DrawerLayout drawer = first(home.getWindow().getDecorView(), DrawerLayout.class);
        for (int i = 0; i < 40; i++) {
            idle(16);
            drawer.computeScroll();
        }
        return drawer;
    }

    /** Runs the main looper, moving its clock on by the given time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, its clock moving on, while a progress dialog shows. */
    public static void idleWhileProgress() {
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        AppTestSupport.idleUntil(() -> {
            idle(50);
            return condition.getAsBoolean();
        }, 10000);
    }

    public static List<String> texts(Activity activity) {
        return AppTestSupport.texts(activity.getWindow().getDecorView());
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static List<String> dialogTexts() {
        return AppTestSupport.texts(dialog().getWindow().getDecorView());
    }

    /** Taps the action bar's back (or menu) button for -1, else its menu item at that place. */
    public static void tapActionBar(Activity activity, int item) {
        ActionBar bar = first(activity.getWindow().getDecorView(), ActionBar.class);
        ViewGroup row = (ViewGroup) bar.getChildAt(0);
        View button = item < 0 ? row.getChildAt(0) : ((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildAt(item);
        button.performClick();
        idle(0);
    }

    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown views whose text (or, for a field, hint) is the given one, in layout order. */
    private static List<View> findAll(View view, String text, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
                || view instanceof EditText && text.equals(String.valueOf(((TextView) view).getHint())))) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
        return out;
    }

    public static View find(View root, String text) {
        List<View> all = findAll(root, text, new ArrayList<>());
        if (all.isEmpty()) {
            throw new AssertionError("no \"" + text + "\" in " + AppTestSupport.texts(root));
        }
        return all.get(0);
    }

    /**
     * Taps the shown view with the text as a user would: the first such view that takes clicks
     * itself, else the list row or the nearest parent that takes them.
     */
    public static void click(View root, String text) {
        View view = null;
        for (View candidate : findAll(root, text, new ArrayList<>())) {
            if (view == null && candidate.hasOnClickListeners()) {
                view = candidate;
            }
        }
        if (view == null) {
            view = find(root, text);
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    idle(0);
                    return;
                }
                view = (View) view.getParent();
            }
        }
        view.performClick();
        idle(0);
    }

    /** Types into the text field of a profile's input cell. */
    public static void input(Activity screen, int cell, String text) {
        ((InputCell) screen.findViewById(cell)).getInputView().setText(text);
    }

    /** Types into the shown field with the hint. */
    public static void type(View root, String hint, String text) {
        for (View view : findAll(root, hint, new ArrayList<>())) {
            if (view instanceof EditText) {
                ((EditText) view).setText(text);
                return;
            }
        }
        throw new AssertionError("no field \"" + hint + "\" in " + AppTestSupport.texts(root));
    }

    public static void type(Activity activity, String hint, String text) {
        type(activity.getWindow().getDecorView(), hint, text);
    }

    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    public static void clickInDialog(String text) {
        click(dialog().getWindow().getDecorView(), text);
    }
}
