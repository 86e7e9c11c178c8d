/*
 * Tests the dashboard's account actions through its drawer and back button, on a Robolectric
 * screen 800dp tall. Every test starts with AppTestSupport.ownServer and ends with
 * AppTestSupport.leave. The first two tests sign a member in and open MainActivity. One switches
 * members from a dialog and checks the drawer, CurrentUser and the saved preference. Another logs
 * out and follows the guide screens until sign-in and sync reopen the dashboard. The third counts
 * back presses.
 */
package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.stats.CurrentUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The dashboard's account jobs: switching the member it shows, logging out and leaving it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainActivityAccountTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test and is paired with leave in tearDown, so each test begins from
        // the same starting point.
        AppTestSupport.ownServer();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so a failing test does not carry its state into
        // the next one.
        AppTestSupport.leave();
    }

    @Test
    public void switchingTheUserFromTheDrawerShowsThatMember() {
        AppTestSupport.signInWithSelf("张伟");
        // Adds a second family member to the signed-in account; the drawer is later expected to
        // show 子女 for this member.
        AppTestSupport.syncFamily(AppTestSupport.member("小明", "4", false, "BIRTHDAY", "1980-05-06"));
        MainActivity home = AppTestSupport.open(MainActivity.class);
        assertTrue(AppTestSupport.openDrawer(home).contains("张伟"));

        AppTestSupport.click(home, "更换用户");
        assertTrue(AppTestSupport.dialogTexts().contains("小明"));
        AppTestSupport.clickInDialog("小明");
        // Lets the switch finish before the drawer is read again; reading it earlier could still
        // show the previous member.
        AppTestSupport.idleWhileProgress();
        List<String> drawer = AppTestSupport.openDrawer(home);
        // The drawer's texts are the failure message. The check requires that the new member and
        // 子女 appear and that the old name is gone.
        assertTrue(drawer.toString(), drawer.contains("小明") && drawer.contains("子女") && !drawer.contains("张伟"));
        String id = CurrentUser.getInstance().getCurrentUserId();
        assertEquals("小明", new FamilyMember(id).getUserName());
        // The current member's id is expected in the lastUserId preferences under the key of the
        // same name.
        assertEquals(id, home.getSharedPreferences("lastUserId", Context.MODE_PRIVATE).getString("lastUserId", null));
    }

    @Test
    public void loggingOutFromTheDrawerOpensTheGuideWhichSignsInAgain() {
        MainActivity home = AppTestSupport.home("张伟");
        AppTestSupport.openDrawer(home);
        AppTestSupport.click(home, "退出登录");
        // Logging out finishes the dashboard and clears the session before the guide opens.
        assertTrue(home.isFinishing());
        assertFalse(UserSession.isReady());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = AppTestSupport.open(GuideActivity.class, next);
        // Three 下一步 taps page through the guide, then the last button asks for sign-in; the 400 ms
        // idles let each page change settle.
        for (String button : new String[]{"下一步", "下一步", "下一步", "开启示例智慧健康"}) {
            AppTestSupport.click(guide, button);
            AppTestSupport.idleFor(400);
        }
        Intent forSignIn = shadowOf(guide).getNextStartedActivityForResult().intent;
        SignInActivity signIn = AppTestSupport.signIn(forSignIn, "13800000001", "123456");
        // The sign-in screen's result code is handed back with no data, as the guide would receive
        // it from the system.
        shadowOf(guide).receiveResult(forSignIn, shadowOf(signIn).getResultCode(), null);
        AppTestSupport.idleFor(400);
        assertTrue(AppTestSupport.texts(guide).contains("正在同步信息..."));
        // Advances until the guide finishes after syncing, and only then reads which screen it
        // started.
        AppTestSupport.advanceUntil(guide::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenLeavesOnlyWhenPressedTwice() {
        MainActivity home = AppTestSupport.home("张伟");
        AppTestSupport.openDrawer(home);
        home.onBackPressed();
        // The first back press only closes the open drawer: no toast is shown and the screen
        // stays.
        assertFalse(AppTestSupport.settleDrawer(home).isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // The second back press, with the drawer shut, only warns; the third finishes the
        // dashboard.
        home.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
