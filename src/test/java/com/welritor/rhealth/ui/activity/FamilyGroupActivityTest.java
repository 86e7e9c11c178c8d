/*
 * Each test starts from ownServer. It signs in an account with its own member, syncs in one more
 * member and opens FamilyGroupActivity through the dashboard's drawer. The tests then act on the
 * list and check the stored HomeUserEntity rows through DBInterface: adding a member through
 * UserInfoActivity with a relationship chosen from a popup, editing a member, swipe-deleting, and
 * using the list as a member picker for a measure screen.
 */
package com.welritor.rhealth.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welritor.rhealth.R;
import com.welritor.rhealth.AppTestSupport;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.stats.CurrentUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The family list from the drawer: adding, editing and removing members, and picking the member a
 * measurement belongs to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class FamilyGroupActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.ownServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.leave();
    }

    /** Drawer → 家庭成员, for an account whose family is its own member and 小明 (子女). */
    private static FamilyGroupActivity openFamily() {
        AppTestSupport.signInWithSelf("张伟");
        // Syncs the second member with the relationship code "4". The edit test expects that code
        // to survive an edit.
        AppTestSupport.syncFamily(AppTestSupport.member("小明", "4", false, "BIRTHDAY", "1980-05-06"));
        MainActivity home = AppTestSupport.open(MainActivity.class);
        AppTestSupport.openDrawer(home);
        AppTestSupport.click(home, "家庭成员");
        return AppTestSupport.follow(home, FamilyGroupActivity.class);
    }

    private static HomeUserEntity stored(String name) {
        // Looks up by exact name among the account's stored members. It returns the first match,
        // or null when none matches.
        for (HomeUserEntity user : DBInterface.instance().loadHomeUserByMe()) {
            if (name.equals(user.getName())) {
                return user;
            }
        }
        return null;
    }

    /** Swipes the row with the name to the left and taps the delete item it uncovers. */
    private static void swipeDelete(FamilyGroupActivity family, String name) {
        ListView list = (ListView) family.findViewById(R.id.family_list);
        // getPositionForView gives an adapter position, which is used as a child index. The two
        // match only while the list is not scrolled.
        View row = list.getChildAt(list.getPositionForView(AppTestSupport.find(list, name)));
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A leftward drag through x 250 → 60 over 100 ms, at the row's vertical middle, uncovers
        // the row's swipe menu.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 60, y, 0));
        // The swipe menu is taken to be the row's last child, and its first item the delete
        // action.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        menu.getChildAt(0).performClick();
        AppTestSupport.idle();
    }

    @Test
    public void addingAMemberStoresItWithItsRelationshipAndListsIt() {
        FamilyGroupActivity family = openFamily();
        family.findViewById(R.id.fab_add).performClick();
        Intent add = shadowOf(family).getNextStartedActivity();
        UserInfoActivity profile = AppTestSupport.open(UserInfoActivity.class, add);
        AppTestSupport.input(profile, R.id.user_name_input, "李梅");
        // The relationship field first shows "父亲". Tapping it opens a popup window, which is read
        // from the application shadow.
        AppTestSupport.click(profile.findViewById(R.id.user_relation_ship_input), "父亲");
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppTestSupport.click(popup, "母亲");
        AppTestSupport.click(profile, "保存");
        AppTestSupport.advanceUntil(profile::isFinishing);

        HomeUserEntity added = stored("李梅");
        // The relationship picked is stored as the code "2". A member added here is not the own
        // member, so isOnlySelf is 0.
        assertEquals("2", added.getRelationShip());
        assertEquals(0, (int) added.getIsOnlySelf());
        List<String> listed = AppTestSupport.texts(family);
        assertTrue(listed.toString(), listed.contains("李梅") && listed.contains("母亲"));
    }

    @Test
    public void editingAMemberSavesTheNewValues() {
        FamilyGroupActivity family = openFamily();
        AppTestSupport.click(family, "小明");
        UserInfoActivity profile = AppTestSupport.follow(family, UserInfoActivity.class);
        // An existing member's profile opens read-only, without a save button. Menu item 0 turns
        // on editing.
        assertFalse(AppTestSupport.texts(profile).contains("保存"));
        AppTestSupport.menu(profile, 0);
        AppTestSupport.input(profile, R.id.user_name_input, "小亮");
        AppTestSupport.input(profile, R.id.user_weight_input, "31");
        AppTestSupport.click(profile, "保存");
        AppTestSupport.advanceUntil(profile::isFinishing);

        // FamilyMember is loaded by the stored id to read the weight and the relationship kept
        // with it.
        FamilyMember edited = new FamilyMember(stored("小亮").getId());
        assertEquals("31", edited.getWeight());
        assertEquals("4", edited.getUser().getRelationShip());
        // The old name no longer matches any row, so the edit renamed the member instead of adding
        // one.
        assertNull(stored("小明"));
        assertTrue(AppTestSupport.texts(family).contains("小亮"));
    }

    @Test
    public void swipingRemovesAMemberButNeverYourself() {
        FamilyGroupActivity family = openFamily();
        swipeDelete(family, "张伟");
        // Deleting the own member is refused with a dialog, and its stored info remains.
        assertTrue(AppTestSupport.dialogTexts().contains("不能删除您自己"));
        AppTestSupport.dialog().dismiss();
        assertTrue(DBInterface.instance().hasMyInfo());

        // The member removed is the one the app shows; it goes back to the own member.
        CurrentUser.getInstance().switchUser(stored("小明").getId());
        swipeDelete(family, "小明");
        AppTestSupport.clickInDialog("确定");
        // Waits until the current user id equals the own member's id.
        AppTestSupport.advanceUntil(() -> DBInterface.instance().loadMy().getId().equals(CurrentUser.getInstance().getCurrentUserId()));
        assertNull(stored("小明"));
        assertFalse(AppTestSupport.texts(family).contains("小明"));
        assertTrue(AppTestSupport.texts(family).contains("张伟"));
    }

    @Test
    public void aMeasurementsMemberIsPickedFromTheFamilyList() {
        openFamily();
        WeightMeasureActivity measure = AppTestSupport.open(WeightMeasureActivity.class);
        AppTestSupport.idleFor(100);
        // Tapping the member name on the measure screen starts the family list as a picker.
        AppTestSupport.click(measure, "张伟");
        Intent pick = shadowOf(measure).getNextStartedActivity();
        FamilyGroupActivity picker = AppTestSupport.open(FamilyGroupActivity.class, pick);
        // In picker mode the add button is hidden.
        assertFalse(picker.findViewById(R.id.fab_add).isShown());
        AppTestSupport.click(picker, "小明");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not route the result between activities, so the picker's result intent
        // is delivered to the measure screen by hand.
        shadowOf(measure).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppTestSupport.advanceUntil(() -> AppTestSupport.texts(measure).contains("小明"));
        assertFalse(AppTestSupport.texts(measure).contains("张伟"));
    }
}
