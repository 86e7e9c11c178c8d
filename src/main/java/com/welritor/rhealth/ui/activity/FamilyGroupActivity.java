/*
 * Lists the user's family members, with the user's own profile first. Tapping a row opens that
 * member's details; when the screen was started with a CHECKOUTUSER extra, it returns the chosen
 * member to the caller instead. Members are deleted through a swipe menu. reloadUsers rebuilds the
 * shared users list from the local database and refreshes the adapter, which draws each row from
 * that list. Deletion asks for confirmation, sends a delete request to the server and, on success,
 * removes the local record and syncs family users again.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fasterxml.jackson.databind.JsonNode;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.network.Message;
import com.welritor.android.network.parser.JSONNodeParser;
import com.welritor.android.network.protocol.FacadeProtocol;
import com.welritor.android.network.protocol.ResponseProtocol;
import com.welritor.android.network.request.Connect;
import com.welritor.android.network.request.ConnectManager;
import com.welritor.android.network.request.RMConnect;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.config.ApiUrls;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.session.SessionToken;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.stats.CurrentUser;
import com.welritor.rhealth.sync.HealthDataSync;
import com.welritor.rhealth.ui.cell.AvatarImageCell;
import com.welritor.rhealth.ui.components.ToastCell;
import com.welritor.rhealth.metrics.AvatarResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyGroupActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {
    private SwipeMenuListView memberList;
    private FloatingActionButton addButton;
    private FamilyMemberAdapter adapter;
    // when set, picking a member returns it to the caller instead of opening its details
    private String checkedUserId;
    /**
     * Backs the adapter and the click handlers; list view positions are indexes into it.
     */
    private final List<HomeUserEntity> users = new ArrayList<>();

    /**
     * The own profile is added first, so position 0 is the user themself; other members follow in
     * the order loadHomeUserNotMe returns them, if there are any. adapter must be set before this
     * runs, since it is notified at the end.
     */
    private void reloadUsers() {
        users.clear();
        //load my's info
        HomeUserEntity my = DBInterface.instance().loadMy();
        users.add(my);
        //load not my's info
        List<HomeUserEntity> notMyList = DBInterface.instance().loadHomeUserNotMe();
        if (null != notMyList && notMyList.size() > 0) {
            users.addAll(notMyList);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows progress and sends a DeleUserInfo call carrying the user id and the session token; the
     * delegate handles the reply. The local list changes only after the server confirms.
     */
    public void removeUser(final String userId) {
        needShowProgress(getString(R.string.removing_user));
        Map<String, String> goodsParam = new HashMap<>();
        goodsParam.put("ID", userId);
        FacadeProtocol request = new FacadeProtocol(ApiUrls.getBaseUrl(), "Health", "DeleUserInfo", goodsParam);
        request.withToken(SessionToken.getInstance().getToken());
        RMConnect connect = new RMConnect.Builder(HealthDataSync.class).withProtocol(request).withParser(new JSONNodeParser()).withDelegate(new Connect.AckDelegate() {
            @Override
            public void onResult(Message message, Message errorMessage) {
                // Progress is hidden first, whatever the outcome.
                needHideProgress();
                boolean result = false;
                // A transport error leaves result false, which ends in the failure toast.
                if (errorMessage != null) {
                    String error = errorMessage.msg;
                } else {
                    ResponseProtocol<JsonNode> protocol = (ResponseProtocol<JsonNode>) message.protocol;
                    JsonNode root = protocol.getResponse();
                    // A reply containing ERROR is a failure. Otherwise only a USER value of "1"
                    // counts as success; any other value also falls through to the toast.
                    if (root.has("ERROR")) {
                        String error = root.get("ERROR").asText();
                    } else {

                        if (TextUtils.equals("1", root.get("USER").asText())) {
                            result = true;

                            // The local record is removed and the list reloaded at once, before
                            // the family sync finishes. The sync callbacks then reload again,
                            // whether the sync succeeds or fails.
                            DBInterface.instance().deleteHomeUser(userId);
                            reloadUsers();

                            HealthDataSync.getInstance().syncFamilyUsers(FamilyGroupActivity.this, new HealthDataSync.SyncCallback() {
                                @Override
                                public void onSuccess() {
                                    reloadUsers();
                                    // If the deleted member was the active user, the active user
                                    // switches to the own profile, which the swipe handler never
                                    // allows to be deleted.
                                    if (userId.equals(CurrentUser.getInstance().getCurrentUserId())) {
                                        HomeUserEntity my = DBInterface.instance().loadMy();
                                        CurrentUser.getInstance().switchUser(my.getId());
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    reloadUsers();
                                }
                            });

                        }
                    }
                }
                if (!result) {
                    ToastCell.toast(FamilyGroupActivity.this, getString(R.string.remove_failed));
                }
            }

        }).build();

        ConnectManager.getInstance().request(this, connect);

    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Any USER_CHANGED notification from NotificationCenter2 refreshes the list.
        if (id == NotificationCenter2.USER_CHANGED) {
            reloadUsers();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1000 reloads the list, whatever the result code.
        if (requestCode == 1000) {
            reloadUsers();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty CHECKOUTUSER extra puts the screen into pick mode; null and the empty string
        // both mean normal mode.
        checkedUserId = getIntent().getStringExtra("CHECKOUTUSER");

        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.USER_CHANGED);
        setContentView(R.layout.family_layout, R.id.action_bar);
        memberList = (SwipeMenuListView) findViewById(R.id.family_list);
        memberList.setSelector(R.drawable.list_selector);

        addButton = (FloatingActionButton) findViewById(R.id.fab_add);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle(getString(R.string.add_member));
        actionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                switch (id) {
                    case -1:
                        onBackPressed();
                        break;
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FamilyGroupActivity.this, UserInfoActivity.class);
                intent.putExtra("IsAdd", true);
                startActivity(intent);
            }
        });
        // In pick mode the add button is hidden, so only existing members can be chosen.
        if (checkedUserId != null && !checkedUserId.equals("")) {
            addButton.setVisibility(View.GONE);
        }
        // The adapter must exist before reloadUsers, which notifies it.
        adapter = new FamilyMemberAdapter();

        memberList.setAdapter(adapter);
        reloadUsers();

        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // In pick mode the tapped member's id goes back to the caller under key_user_id
                // with RESULT_OK, and this screen closes. Otherwise the same key opens that member
                // in UserInfoActivity.
                if (checkedUserId != null && !checkedUserId.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("key_user_id", users.get(pos).getId());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(FamilyGroupActivity.this, UserInfoActivity.class);
                    intent.putExtra("key_user_id", users.get(pos).getId());
                    startActivity(intent);
                }
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // Every row gets the same single delete item, so index 0 in the click listener
                // below is always delete.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.color.md_red_300);
                deleteItem.setWidth(AndroidUtilities.dp(64));
                deleteItem.setIcon(R.drawable.ic_delete_white_24dp);
                menu.addMenuItem(deleteItem);
            }
        };
        memberList.setMenuCreator(creator);

        memberList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:

                        final HomeUserEntity user = users.get(position);
                        HomeUserEntity my = DBInterface.instance().loadMy();
                        // The own profile is found by comparing ids with a freshly loaded copy; it
                        // cannot be deleted, and a warning dialog is shown instead.
                        if (user.getId().equals(my.getId())) {
                            new AlertDialog.Builder(FamilyGroupActivity.this).setTitle("提示").setMessage(getString(R.string.remove_self_warning)).setNegativeButton(getString(R.string.iknow), null).create().show();
                            return false;
                        }

                        new AlertDialog.Builder(FamilyGroupActivity.this).setTitle("提示").setMessage(getString(R.string.remove_user_tips) + user.getName() + getString(R.string.user_information_tips)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion starts only from the positive button of the
                                // confirmation dialog.
                                removeUser(user.getId());
                            }
                        }).setNegativeButton(getString(R.string.no), null).create().show();

                        break;
                }
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer here pairs with addObserver in onCreate, so the center stops
        // notifying this activity once it is destroyed.
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.USER_CHANGED);
    }


    class FamilyMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows reuse AvatarImageCell views. Display data comes from a FamilyMember built from
            // the entity's id, not from the entity itself. An avatar value that is an integer is
            // looked up in AvatarResources by that number; any other string is passed to the cell
            // as it is.
            if (view == null) {
                view = new AvatarImageCell(FamilyGroupActivity.this);
            }
            AvatarImageCell avatarImageCell = (AvatarImageCell) view;
            HomeUserEntity entity = users.get(i);
            FamilyMember familyMember = new FamilyMember(entity.getId());
            String avatar = familyMember.getAvatar();
            if (NumberValidator.isInteger(avatar)) {
                avatarImageCell.setValue(
                        AvatarResources.getInstance().getAvatar(Integer.valueOf(avatar)),
                        familyMember.getUserName(),
                        familyMember.getRelationShip(),
                        true);
            } else {
                avatarImageCell.setValue(avatar, familyMember.getUserName(), familyMember.getRelationShip(), true);
            }
            return view;
        }
    }
}
