/*
 * Shows health-metric charts for one family member. The action bar holds a two-part drop-down
 * cell: the left part picks the metric and the right part picks the member. Below it, a tab strip
 * above a ViewPager switches among three HealthChartFragment pages built for range types 1, 2 and
 * 3. The starting metric index and its label come from the launching intent, and the starting
 * member comes from CurrentUser. Later choices do not rebuild the pages: each one updates the cell
 * and posts NotificationCenter2.curveChanged, which is how the charts learn of the change.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.PagerTextSlidingTabStrip;
import com.welritor.android.ui.adapter.FragmentViewPagerAdapter;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.ui.base.LightActionBarActivity;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.metrics.AvatarResources;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.ui.adapter.IconTextAdapter;
import com.welritor.rhealth.ui.cell.TwoDragDownCell;
import com.welritor.rhealth.ui.fragment.HealthChartFragment;

import java.util.ArrayList;
import java.util.List;

public class CurveActivity extends LightActionBarActivity{
    /**
     * Read once when the activity is constructed; any value other than 1 adds the blood pressure
     * and blood sugar entries to the metric menu.
     */
    private final int appType= AppApplication.getChannelCode();
    private ViewPager viewPager;
    private PagerTextSlidingTabStrip tabStrip;
    private List<Fragment> fragments;
    private TitledFragmentAdapter pagerAdapter;
    /**
     * Metric index shared by the pages and the metric menu. It starts from the "curveType" extra
     * (0 if absent) and is later set straight from the chosen menu position.
     */
    private int curveType;
    private String title;
    /**
     * Menu labels in index order: position i names the metric whose index is i, so adding or
     * reordering entries changes which metric each index selects.
     */
    private ArrayList<String> curveNames;
    private TwoDragDownCell dragCell;
    /**
     * Family members for the member menu. They are loaded from the database on the first open and
     * then reused, so members added later are not listed until the activity is recreated.
     */
    private List<HomeUserEntity> homeUsers;
    /**
     * Member whose data is shown; replaced each time a different member is picked.
     */
    private HomeUserEntity currentUser;
    /**
     * Builds the three pages in tab order, each given the metric index as it stands when called,
     * so onCreate must read curveType before calling this.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fs = new ArrayList<>();
        HealthChartFragment f1 = new HealthChartFragment();
        f1.setRangeType(1);
        f1.setDataType(curveType);
        HealthChartFragment f2 = new HealthChartFragment();
        f2.setRangeType(2);
        f2.setDataType(curveType);
        HealthChartFragment f3 = new HealthChartFragment();
        f3.setRangeType(3);
        f3.setDataType(curveType);
        fs.add(f1);
        fs.add(f2);
        fs.add(f3);
        return fs;
    }

    /**
     * Tab labels in the same order as the pages from createFragments: 7 days for range 1, 30 days
     * for range 2, 12 months for range 3.
     */
    private List<CharSequence> createTabTitles() {
        List<CharSequence> tls = new ArrayList<>();
        tls.add("7天");
        tls.add("30天");
        tls.add("12个月");
        return tls;
    }

    /**
     * Pager adapter that adds a title per page. The titles are copied into its own list and looked
     * up by page position, so there must be at least as many titles as fragments.
     */
    class TitledFragmentAdapter extends FragmentViewPagerAdapter {
        private final List<CharSequence> titles = new ArrayList<>();

        public TitledFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<CharSequence> titles) {
            super(fm, fragments);
            this.titles.addAll(titles);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        curveType = getIntent().getIntExtra("curveType", 0);
        // The initial metric label is this extra as given; it is not looked up from curveNames by
        // curveType.
        title = getIntent().getStringExtra("title");
        currentUser=CurrentUser.getInstance().getCurrentUser();


        curveNames =new ArrayList<>();
        curveNames.add(getString(R.string.weight_curve));
        curveNames.add(getString(R.string.fat_curve));
        curveNames.add(getString(R.string.hydration_curve));
        curveNames.add(getString(R.string.muscle_curve));
        curveNames.add(getString(R.string.bone_curve));
        curveNames.add(getString(R.string.Kcal_curve));
        curveNames.add(getString(R.string.bmi_curve));

        if(appType!= 1) {
            curveNames.add(getString(R.string.blood_pressure_curve));
            curveNames.add(getString(R.string.blood_sugar_curve));
        }

        ActionBarLayout.LinearLayoutContainer linearLayoutMain = new ActionBarLayout.LinearLayoutContainer(this);

        linearLayoutMain.setBackgroundColor(0xfffafafa);

        ActionBar mActionBar = new ActionBar(this);

        linearLayoutMain.addView(mActionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        setContentView(linearLayoutMain, mActionBar);


        dragCell = new TwoDragDownCell(this);
        dragCell.setDragViewText(title);

        // The avatar is read through a FamilyMember built from the member id. A value that parses
        // as an integer is used as an index into AvatarResources; any other string is handed to
        // the cell as it is.
        FamilyMember familyMember = new FamilyMember(currentUser.getId());
        dragCell.setImgDragViewText(currentUser.getName());
        String avatarId = familyMember.getAvatar();
        if (NumberValidator.isInteger(avatarId)) {
            dragCell.setImgDragViewImgres(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatarId).intValue()));
        } else {
            dragCell.setImgDragViewImgres(avatarId);
        }


        mActionBar.addView(dragCell, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 60, 0, 0, 0));

        dragCell.setOnImgDragViewClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lazy load on the first tap; later taps reuse the cached list.
                if (homeUsers == null) {
                    homeUsers = DBInterface.instance().loadHomeUserByMe();
                }

                // Names and avatars are built in the same order as homeUsers, so one popup
                // position indexes all three lists alike.
                int homeUsersCount = homeUsers.size();
                final String[] avatars = new String[homeUsersCount];
                final List<String> names = new ArrayList<>();
                for (int i = 0; i < homeUsersCount; i++) {
                    HomeUserEntity homeUser = homeUsers.get(i);

                    FamilyMember familyMember = new FamilyMember(homeUser.getId());


                    names.add(homeUser.getName());
                    avatars[i] = familyMember.getAvatar();
                }

                final ListPopupWindow popup = new ListPopupWindow(CurveActivity.this);
                popup.setWidth(AndroidUtilities.dp(192));

                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popup.dismiss();

                        // Position indexes names, avatars and homeUsers together because they were
                        // filled in the same loop.
                        String name = names.get(position);
                        // Matching is by id, so picking a different member whose name equals the
                        // current one still switches the chart.
                        if (!TextUtils.equals(homeUsers.get(position).getId(), currentUser.getId())) {
                            //目标用户不同
                            if (NumberValidator.isInteger(avatars[position])) {
                                // Same integer-or-string avatar rule as for the initial member.
                                dragCell.setImgDragViewImgres(AvatarResources.getInstance().getAvatar(Integer.valueOf(avatars[position]).intValue()));
                            } else {
                                dragCell.setImgDragViewImgres(avatars[position]);

                            }
                            dragCell.setImgDragViewText(name);

                            // The new member is posted together with the metric index, while a
                            // metric change posts the index alone, so listeners of curveChanged
                            // receive one or two arguments.
                            currentUser=homeUsers.get(position);
                            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.curveChanged,curveType,currentUser);
                        }
                    }
                });
                popup.setAdapter(new IconTextAdapter(names, avatars, CurveActivity.this));
                popup.setAnchorView(dragCell.getImgDragView());
                popup.show();
            }
        });

        dragCell.setOnDragViewClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ListPopupWindow popup = new ListPopupWindow(CurveActivity.this);
                popup.setWidth(AndroidUtilities.dp(192));

                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        popup.dismiss();

                        // Picking the metric already shown does nothing. Otherwise the menu
                        // position becomes the new index: choosing the third entry sets curveType
                        // to 2 and shows the R.string.hydration_curve label.
                        if (position != curveType) {
                            //目标不同
                            dragCell.setDragViewText(curveNames.get(position));
                            curveType = position;
                            NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.curveChanged, curveType);
                        }
                    }

                });
                // The menu lists curveNames in order, which is why its positions map directly onto
                // metric indexes.
                popup.setAdapter(new IconTextAdapter(curveNames, CurveActivity.this));
                popup.setAnchorView(dragCell.getDragView());
                popup.show();
            }
        });




        mActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Id -1 is treated as the back item and closes the screen.
                if (id == -1) {
                    finish();
                }
            }

        });
        tabStrip = new PagerTextSlidingTabStrip(this);
        tabStrip.setShouldExpand(true);
        tabStrip.setShouldColorFilterIcon(true);
        tabStrip.setIndicatorHeight(AndroidUtilities.dp(2));
        tabStrip.setUnderlineHeight(AndroidUtilities.dp(1));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.theme_primary));
        tabStrip.setUnderlineColor(0xffd9d9d9);
        tabStrip.initTabTextColor(0xff757575);
        linearLayoutMain.addView(tabStrip, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        viewPager = new ViewPager(this);
        viewPager.setPageMargin(AndroidUtilities.dp(8));

        linearLayoutMain.addView(viewPager, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        fragments = createFragments();

        pagerAdapter = new TitledFragmentAdapter(getSupportFragmentManager(), fragments, createTabTitles());

        viewPager.setAdapter(pagerAdapter);
        // With three pages the limit is 2, so pages up to two away from the current one stay
        // attached and all three remain alive while swiping.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabStrip.setViewPager(viewPager);
    }

}
