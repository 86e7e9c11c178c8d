/*
 * Hosts the home screen: a navigation drawer with a user header and a menu list, an action bar
 * titled with today's date, a strip of seven weekday tabs, and a two-page pager of daily and
 * weekly data fragments. onCreate picks the starting user from the "lastUserId" preferences or
 * from the own-user record, then builds the views. It must set currentUser and the row indexes
 * before the drawer header and the menu adapter read them. From onCreate until onDestroy the
 * activity observes four NotificationCenter2 events: it rebinds the header on user changes,
 * re-selects the tab when data loads, and clears stored state on logout. selectedDay and today
 * hold Calendar day-of-week numbers, shared by the tab delegate, onResume and the notification
 * handler.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.userdata.Preferences;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.ActionBar.MenuDrawable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.session.UserSession;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.metrics.AvatarResources;
import com.welritor.rhealth.metrics.Navigator;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.library.ui.test.TestInputActivity;
import com.welritor.rhealth.ui.adapter.GridAdapter;
import com.welritor.rhealth.ui.cell.IconViewTextCell;
import com.welritor.rhealth.ui.cell.UserSwitchCell;
import com.welritor.rhealth.ui.components.BottomCell;
import com.welritor.rhealth.ui.components.CircleIndicator;
import com.welritor.rhealth.ui.components.LogoCell;
import com.welritor.rhealth.ui.fragment.ChooseUserDialogFragment;
import com.welritor.rhealth.ui.fragment.OneDayDataFragment;
import com.welritor.rhealth.ui.fragment.WeekInfoFragment;
import com.welritor.rhealth.ui.test.BLEDeviceDiscoveryActivity;
import com.welritor.rhealth.ui.test.ContecTestActivity;
import com.welritor.rhealth.ui.test.TestActivity;
import com.welritor.rhealth.ui.test.ViewTextActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Read once per instance. When it equals 1, assignRowIndexes hides the knowledge row and both
     * blood curve rows.
     */
    private final int buildMode = AppApplication.getChannelCode();
    private DrawerLayout drawerLayout;
    private ActionBar actionBar;
    private SimpleDateFormat dateFormat;

    /**
     * Pager pages in order: index 0 is the one-day fragment and index 1 the week fragment, as
     * added in onCreate.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private BottomCell bottomCell;
    /**
     * Both use Calendar.DAY_OF_WEEK numbering, 1 for Sunday to 7 for Saturday. Tab indexes are
     * these numbers minus one, because the weekday tabs are added Sunday first.
     */
    private int selectedDay;
    private int today;

    /**
     * User shown in the drawer header. It must be non-null before setupDrawer runs, because the
     * header binding and the selection listener dereference it.
     */
    private HomeUserEntity currentUser;

    /**
     * Time of the last back press that showed the exit hint. Starting at 0 means the first press
     * always shows the hint.
     */
    private long lastBackPressTime = 0;

    private ChooseUserDialogFragment chooseUserDialog;
    private NavigationView navigationView;
    private CloudImageView avatarImage;
    private UserSwitchCell userSwitchCell;

    // Drawer Layout -----------------------------------
    private int rowCount = 0;

    /**
     * Positions of the drawer menu rows, filled by assignRowIndexes together with rowCount. A
     * hidden optional row gets -1, which never equals a list position, so the click and view
     * lookups skip it.
     */
    private int logoRow;
    private int historyRow;
    private int addMemberRow;
    private int knowledgeRow;
    private int curveHeaderRow;
    private int weightCurveRow;
    private int bloodPressureCurveRow;
    private int bloodSugarCurveRow;
    private int settingsRow;
    private int systemSettingRow;
    private int logoutRow;

    /**
     * Shows a progress message and asks the CurrentUser singleton to switch. The header is rebound
     * in didReceivedNotification when userSwitched is handled.
     */
    private void switchUser(String userId) {
        needShowProgress("正在切换用户...");
        CurrentUser.getInstance().switchUser(userId);
    }

    /**
     * Refreshes the drawer header from the FamilyMember record for userId. An avatar stored as an
     * integer string is an index into AvatarResources, so "3" selects avatar 3. Any other value is
     * a path handed to the CloudImageView loader.
     */
    private void bindUser(String userId) {
        FamilyMember member = new FamilyMember(userId);
        String imgPath = member.getAvatar();
        if (NumberValidator.isInteger(imgPath)) {
            avatarImage.setImageResource(AvatarResources.getInstance().getAvatar(Integer.valueOf(imgPath)));
        } else {
            avatarImage.setImagePath(imgPath);
        }
        userSwitchCell.setValue(member.getUserName(), member.getRelationShip());

    }

    /**
     * Copies the session's user id, org and phone into Preferences. onCreate calls
     * Preferences.save() right after, so these writes must come first.
     */
    private void saveUserInfo() {
        Preferences.setUserId(UserSession.getInstance().getUserId());
        Preferences.putUserData(this, "Org", UserSession.getInstance().getOrg());
        Preferences.putUserData(this, "Phone", UserSession.getInstance().getPhone());
    }

    /**
     * Builds a header 160 high, holding the avatar, the name cell and a switch-user label, with
     * the menu list below it. The list's top margin of 160 matches the header height, so the two
     * values must change together. navigationView and currentUser must already be set.
     */
    private void setupDrawer() {
        FrameLayout drawerHeader = new FrameLayout(this);
        drawerHeader.setBackgroundResource(R.color.theme_primary);
        drawerHeader.setClickable(false);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.HORIZONTAL);
        avatarImage = new CloudImageView(this);
        avatarImage.setRound(AndroidUtilities.dp(56));
        avatarImage.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        avatarImage.setScaleType(ImageView.ScaleType.CENTER);
        drawerHeader.addView(container, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 48, 0, 0));
        userSwitchCell = new UserSwitchCell(this);
        container.addView(avatarImage, LayoutHelper.createLinear(48, 48, Gravity.CENTER, 16, 0, 16, 0));
        container.addView(userSwitchCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        TextView accountName = new TextView(this);
        accountName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        accountName.setTextColor(Color.WHITE);
        accountName.setText("更换用户");
        accountName.setGravity(Gravity.LEFT);
        Drawable dropDrawable = getResources().getDrawable(R.drawable.ic_arrow_drop_down);
        dropDrawable.setBounds(0, 0, dropDrawable.getIntrinsicWidth(), dropDrawable.getMinimumHeight());
        accountName.setCompoundDrawables(null, null, dropDrawable, null);
        accountName.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        drawerHeader.addView(accountName, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        // Tapping the header anywhere outside the label opens the profile of whichever user
        // CurrentUser holds at that moment.
        drawerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userInfo = new Intent(MainActivity.this, UserInfoActivity.class);
                userInfo.putExtra("key_user_id", CurrentUser.getInstance().getCurrentUserId());
                startActivity(userInfo);
            }
        });
        accountName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created once and then reused. Its listener compares ids, so
                // picking the user already shown does nothing.
                if (chooseUserDialog == null) {
                    chooseUserDialog = new ChooseUserDialogFragment();
                    chooseUserDialog.setUserSelectionListener(new ChooseUserDialogFragment.UserSelectionListener() {
                        @Override
                        public void onUserSelected(HomeUserEntity entity) {
                            if (!currentUser.getId().equals(entity.getId())) {
                                // The header is updated right away from the picked entity, and
                                // then the switch is started through switchUser.
                                currentUser = entity;
                                String imgPath = new FamilyMember(currentUser.getId()).getAvatar();
                                if (NumberValidator.isInteger(imgPath)) {
                                    avatarImage.setImageResource(AvatarResources.getInstance().getAvatar(Integer.valueOf(imgPath)));
                                } else {
                                    avatarImage.setImagePath(imgPath);
                                }
                                userSwitchCell.setValue(currentUser.getName(), currentUser.getRelationShipText());
                                switchUser(currentUser.getId());
                            }
                        }
                    });
                }
                // isAdded prevents a second show while the dialog is already attached, for example
                // after a quick double tap.
                if (!chooseUserDialog.isAdded()) {
                    chooseUserDialog.show(getFragmentManager(), "ChooseUser");
                }
            }
        });

        drawerHeader.setLayoutParams(LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 160, 0, 0, 0, 0));
        navigationView.addHeaderView(drawerHeader);
        ListView menuList = new ListView(this);
        menuList.setDividerHeight(0);
        menuList.setDivider(null);
        menuList.setVerticalScrollBarEnabled(false);
        navigationView.addView(menuList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP, 0, 160, 0, 0));
        // Row indexes must be assigned before the adapter is set, because getCount returns
        // rowCount.
        assignRowIndexes();
        menuList.setAdapter(new MenuAdapter(this));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are compared against the row fields in turn. Header rows are disabled
                // in the adapter, so they never arrive here, and the -1 of a hidden row never
                // matches.
                if (position == historyRow) {
                    Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
                    startActivity(intent);
                } else if (position == addMemberRow) {
                    Intent intent = new Intent(MainActivity.this, FamilyGroupActivity.class);
                    startActivity(intent);
                } else if (position == knowledgeRow) {
                    Intent intent = new Intent(MainActivity.this, HealthKnowledgeActivity.class);
                    startActivity(intent);
                } else if (position == settingsRow) {
                    Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                    startActivityForResult(intent, 100);
                } else if (position == weightCurveRow) {
                    // Each curve row passes its own curveType code and a localized title to
                    // openCurve.
                    openCurve(0, getString(R.string.weight_curve));
                } else if (position == bloodPressureCurveRow) {
                    openCurve(7, getString(R.string.blood_pressure_curve));
                } else if (position == bloodSugarCurveRow) {
                    openCurve(8, getString(R.string.blood_sugar_curve));
                } else if (position == logoutRow) {
                    UserSession.logout();
                }
            }
        });
        // The header is bound last, once avatarImage and userSwitchCell exist.
        bindUser(currentUser.getId());
    }

    /**
     * Numbers the visible rows in display order by post-incrementing rowCount. Example with the
     * logo enabled, buildMode not 1 and isFirstLaunch true: logo 0, history 1, add member 2,
     * knowledge 3, curve header 4, weight 5, blood pressure 6, blood sugar 7, system setting 8,
     * settings 9, logout 10, so rowCount is 11. With the logo off and buildMode 1, knowledge and
     * both blood rows become -1 and rowCount is 7.
     */
    public void assignRowIndexes() {
        // Reset so that a repeat call renumbers from zero instead of continuing to count up.
        rowCount = 0;
        if (AppApplication.isLogoEnabled()) {
            logoRow = rowCount++;
        } else {
            logoRow = -1;
        }

        historyRow = rowCount++;
        addMemberRow = rowCount++;
        if (buildMode != 1 && AppApplication.isFirstLaunch) {//测试版本直接过滤
            knowledgeRow = rowCount++;
        } else {
            knowledgeRow = -1;
        }

        curveHeaderRow = rowCount++;
        weightCurveRow = rowCount++;
        if (buildMode != 1) {//测试版本直接过滤
            bloodPressureCurveRow = rowCount++;
            bloodSugarCurveRow = rowCount++;
        } else {
            bloodPressureCurveRow = -1;
            bloodSugarCurveRow = -1;
        }
        systemSettingRow = rowCount++;
        settingsRow = rowCount++;
        logoutRow = rowCount++;

    }

    /**
     * Drawer menu adapter that resolves every position only by comparing it with the outer row
     * fields. Its rows therefore follow whatever assignRowIndexes last assigned.
     */
    public class MenuAdapter extends BaseAdapter {
        private Context context;

        public MenuAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data, so the position itself serves as both the item and its id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns, 0 to 2. The list then recycles views
            // only between rows of the same cell class.
            return 3;
        }

        // 0: icon row, 1: logo, 2: section header or logout text row
        @Override
        public int getItemViewType(int position) {
            if (position == logoRow) {
                return 1;
            } else if (position == curveHeaderRow || position == systemSettingRow || position == logoutRow) {
                return 2;
            }
            return 0;
        }

        @Override
        public boolean isEnabled(int i) {
            // The logo and the two section headers are not clickable. The logout row shares view
            // type 2 with the headers but stays enabled.
            return !(i == logoRow || i == curveHeaderRow || i == systemSettingRow);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused only within the same view type, so the casts below match the
            // class created for that type.
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = new IconViewTextCell(context);
                }
                IconViewTextCell cell = (IconViewTextCell) convertView;
                // The third argument is true only for the settings row.
                if (position == weightCurveRow) {
                    cell.setText(R.drawable.ic_assessment_white_24dp, getString(R.string.weight_curve), false);
                } else if (position == bloodPressureCurveRow) {
                    cell.setText(R.drawable.ic_assessment_white_24dp, getString(R.string.blood_pressure_curve), false);
                } else if (position == bloodSugarCurveRow) {
                    cell.setText(R.drawable.ic_assessment_white_24dp, getString(R.string.blood_sugar_curve), false);
                } else if (position == historyRow) {
                    cell.setText(R.drawable.ic_history_white_24dp, getString(R.string.history), false);
                } else if (position == addMemberRow) {
                    cell.setText(R.drawable.ic_group_white_24dp, getString(R.string.add_member), false);
                } else if (position == knowledgeRow) {
                    cell.setText(R.drawable.ic_library_books_white_24dp, getString(R.string.health_knowledge), false);
                } else if (position == settingsRow) {
                    cell.setText(R.drawable.ic_settings_white_24dp, getString(R.string.action_settings), true);
                }
            } else {
                // The logo cell takes no per-position data.
                if (type == 1) {
                    if (convertView == null) {
                        convertView = new LogoCell(context);
                    }
                } else if (type == 2) {
                    if (convertView == null) {
                        convertView = new TextSettingsCell(context);
                    }
                    TextSettingsCell cell = (TextSettingsCell) convertView;
                    if (position == systemSettingRow) {
                        cell.setText(getString(R.string.system_setting), true);
                        cell.setTextColor(getResources().getColor(R.color.md_blue_grey_900));
                    } else if (position == curveHeaderRow) {
                        cell.setText(getString(R.string.curve), true);
                        cell.setTextColor(getResources().getColor(R.color.md_blue_grey_900));
                    } else if (position == logoutRow) {
                        cell.setText(getString(R.string.log_out), false);
                        cell.setTextColor(getResources().getColor(R.color.md_red_400));
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Opens CurveActivity with the curve code under "curveType" and the title under "title". The
     * drawer uses the codes 0, 7 and 8.
     */
    public void openCurve(int curveType, String title) {
        Intent curve = new Intent(this, CurveActivity.class);
        curve.putExtra("curveType", curveType);
        curve.putExtra("title", title);
        startActivity(curve);
    }

    /**
     * An open drawer consumes the back press. Otherwise, a press more than 2000 ms after the last
     * hint shows the hint again and records the time, and a press within 2000 ms finishes the
     * activity. A hint at t followed by a press at t+1500 exits, while a press at t+2500 only
     * shows the hint again.
     */
    public void handleBack() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, getString(R.string.again_to_exit), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.dataLoaded) {
            // Re-applies the current tab so the weekday strip matches selectedDay after data
            // loads.
            bottomCell.setSelected(selectedDay - 1);
        } else if (id == NotificationCenter2.userSwitched) {
            // Reloads the user from the CurrentUser singleton rather than the entity picked in the
            // dialog, then rebinds the header and re-selects the tab.
            currentUser = CurrentUser.getInstance().getCurrentUser();
            bindUser(currentUser.getId());
            bottomCell.setSelected(selectedDay - 1);
        } else if (id == NotificationCenter2.userInfoChanged) {
            // Same avatar and name binding as bindUser, applied to the user already shown.
            FamilyMember member = new FamilyMember(currentUser.getId());
            String imgPath = member.getAvatar();
            if (NumberValidator.isInteger(imgPath)) {
                avatarImage.setImageResource(AvatarResources.getInstance().getAvatar(Integer.valueOf(imgPath)));
            } else {
                avatarImage.setImagePath(imgPath);
            }
            userSwitchCell.setValue(member.getUserName(), member.getRelationShip());
        } else if (id == NotificationCenter2.userLoggedOut) {
            // Clearing the "lastUserId" preferences makes the next onCreate fall back to loadMy.
            // The activity then closes and the guide screen opens.
            SharedPreferences sp = getSharedPreferences("lastUserId", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            //清空所有数据
            editor.clear();
            //提交修改
            editor.apply();
            editor.commit();
            finish();
            Navigator.openGuideActivity(MainActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The returned instance is discarded. The call only makes sure DeviceManager is
        // initialised before the screen is built.
        DeviceManager.getInstance();

        // Resolves the starting user. The stored lastUserId is used if it still loads; otherwise
        // the own-user record from loadMy is used, for example when the key is missing after a
        // logout.
        SharedPreferences sp = getSharedPreferences("lastUserId", MODE_PRIVATE);
        String lastUserId = sp.getString("lastUserId", null);
        if (lastUserId != null) {
            currentUser = DBInterface.instance().loadHomeUser(lastUserId);
            if (currentUser == null) {
                currentUser = DBInterface.instance().loadMy();
            }
        } else {
            currentUser = DBInterface.instance().loadMy();
        }
        // Switches directly on the singleton, without the progress message that switchUser shows.
        CurrentUser.getInstance().switchUser(currentUser.getId());
        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        contentView.setBackgroundColor(0xfff0f0f0);
        drawerLayout = new DrawerLayout(this);
        actionBar = new ActionBar(this);
        bottomCell = new BottomCell(this);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        final TextView alert = new TextView(this);
        alert.setTextColor(getResources().getColor(R.color.md_grey_700));
        alert.setVisibility(View.GONE);
        alert.setBackgroundColor(getResources().getColor(R.color.md_yellow_50));
        alert.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        alert.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        // Vertical order of the content column: the action bar, the weekday tabs, the alert bar
        // (added hidden), and then the inflated layout filling the rest.
        contentView.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        contentView.addView(bottomCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        contentView.addView(alert, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        contentView.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        navigationView = new NavigationView(this);
        // setupDrawer needs navigationView created and currentUser set, and both are done above.
        setupDrawer();
        navigationView.setBackgroundColor(Color.WHITE);
        drawerLayout.addView(contentView, new DrawerLayout.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // The drawer panel is 300 dp wide and slides in from the start edge.
        drawerLayout.addView(navigationView, new DrawerLayout.LayoutParams(AndroidUtilities.dp(300), LayoutHelper.MATCH_PARENT, Gravity.START));
        // findViewById for the pager and indicator below only finds them after the content view is
        // set here.
        setContentView(drawerLayout, actionBar);

        setActionBarColor(actionBar, getResources().getColor(R.color.theme_primary));
        actionBar.setBackButtonDrawable(new MenuDrawable());
        // Overflow menu: ids 1 and 102 are always added, while 99 to 105 other than 102 are added
        // only when isFirstLaunch. The click handler below dispatches them.
        ActionBarMenuItem other = actionBar.createMenu().addItem(0, R.drawable.ic_ab_other);
        other.addSubItem(1, getString(R.string.health_device), 0);
        other.addSubItem(102, "我的设备", 0);
        if (AppApplication.isFirstLaunch) {
            other.addSubItem(99, "Contec Test", 0);
            other.addSubItem(100, "BLE Discovery Test", 0);
            other.addSubItem(101, "View Test", 0);
            other.addSubItem(103, "测试动态录入", 0);
            other.addSubItem(104, "测试", 0);
            other.addSubItem(105, "蓝牙扫描", 0);
        }

        // The pattern comes from a string resource. onResume reuses this formatter to refresh the
        // title.
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.cn_en_time));
        actionBar.setTitle(dateFormat.format(new Date()));

        final OneDayDataFragment oneDayDataFragment = new OneDayDataFragment();
        final WeekInfoFragment weekInfoFragment = new WeekInfoFragment();

        fragments.add(oneDayDataFragment);
        fragments.add(weekInfoFragment);

        GridAdapter pagerAdapter = new GridAdapter(getSupportFragmentManager(), fragments);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_view);
        pager.setAdapter(pagerAdapter);
        final CircleIndicator mCircleIndicator = (CircleIndicator) findViewById(R.id.circleIndicator);
        mCircleIndicator.setViewPager(pager);

        // Sunday comes first, so the tab index equals Calendar.DAY_OF_WEEK minus one.
        List<String> day = Arrays.asList(getResources().getString(R.string.Sunday), getResources().getString(R.string.Monday),
                getResources().getString(R.string.Tuesday), getResources().getString(R.string.Wednesday),
                getResources().getString(R.string.Thursday), getResources().getString(R.string.Friday),
                getResources().getString(R.string.Saturday));

        for (String y : day) {
            bottomCell.addTab().setText(y)
                    .setTextColor(Color.parseColor("#eeeeee"),
                            getResources().getColor(R.color.md_white_1000))
                    .setBackgroundColor(getResources().getColor(R.color.theme_primary),
                            getResources().getColor(R.color.theme_primary_light));
        }

        bottomCell.setUpWithPager(pager);
        // Example: on a Wednesday DAY_OF_WEEK is 4, so selectedDay is 4 and tab 3 is selected.
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        selectedDay = today;
        bottomCell.setSelected(selectedDay - 1);
        // Receives a zero-based tab index and converts it to day-of-week numbering. It posts
        // selectedDayChanged and returns true only when the day changes to one not after today.
        // Re-tapping the current tab also returns false. On a Tuesday (3), tapping Thursday (index
        // 4, day 5) returns false, and the selection stays.
        bottomCell.setDelegate(new BottomCell.BottomCellDelegate() {
            @Override
            public boolean onTabSelected(int tab) {
                tab = tab + 1;
                if (selectedDay != tab) {
                    // days after today cannot be selected
                    if (tab <= today) {
                        selectedDay = tab;
                        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.selectedDayChanged, selectedDay);
                    } else {
                        return false;
                    }
                    return true;
                }
                return false;
            }

        });

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 comes from the back button, which carries the MenuDrawable, and opens the
                // drawer.
                if (id == -1) {
                    drawerLayout.openDrawer(Gravity.START);
                } else if (id == 1) {
                    Intent intent = new Intent(MainActivity.this, supportDeviceActivity.class);
                    startActivity(intent);
                } else if (id == 99) {
                    Intent intent = new Intent(MainActivity.this, ContecTestActivity.class);
                    startActivity(intent);
                } else if (id == 100) {
                    Intent intent = new Intent(MainActivity.this, BLEDeviceDiscoveryActivity.class);
                    startActivity(intent);
                } else if (id == 101) {
                    Intent intent = new Intent(MainActivity.this, ViewTextActivity.class);
                    startActivity(intent);
                } else if (id == 102) {
                    Intent intent = new Intent(MainActivity.this, MyDeviceActivity.class);
                    startActivity(intent);
                } else if (id == 103) {
                    Intent intent = new Intent(MainActivity.this, TestInputActivity.class);
                    startActivity(intent);
                } else if (id == 104) {
                    Intent intent = new Intent(MainActivity.this, TestActivity.class);
                    startActivity(intent);
                } else if (id == 105) {
                    Intent intent = new Intent(MainActivity.this, SPO2BlueToothSearchActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Session data is persisted each time the screen is created.
        saveUserInfo();
        Preferences.save();

        // Registered last, after every view the handler touches exists. Each registration is
        // undone in onDestroy.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.dataLoaded);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.userSwitched);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.userInfoChanged);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.userLoggedOut);
    }


    @Override
    public void onDestroy() {
        // Removes the four observers added in onCreate, so the center stops calling into a
        // destroyed activity.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.dataLoaded);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.userSwitched);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.userInfoChanged);
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.userLoggedOut);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen. It refreshes the title date and
        // today in case the day changed while away, resets the selection to today, and posts
        // selectedDayChanged with that day number.
        actionBar.setTitle(dateFormat.format(new Date()));
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        selectedDay = today;
        bottomCell.setSelected(selectedDay - 1);
        NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.selectedDayChanged, selectedDay);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
