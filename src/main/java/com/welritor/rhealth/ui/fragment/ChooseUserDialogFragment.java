/*
 * Shows a dialog listing the home users loaded from the local database, reports the tapped user to
 * a listener and then dismisses itself. The adapter is created in onCreate and attached to the
 * ListView in onViewCreated. It is reloaded whenever a homeUserChanged notification arrives, so
 * the list stays current while the dialog is open. Registration with NotificationCenter2 in
 * onCreate is paired with removal in onDestroy.
 */
package com.welritor.rhealth.ui.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.util.NumberValidator;
import com.welritor.rhealth.metrics.AvatarResources;
import com.welritor.rhealth.ui.cell.AvatarImageCell;

import java.util.List;

public class ChooseUserDialogFragment extends DialogFragment implements NotificationCenter.NotificationCenterDelegate {
    private ListView userListView;
    private HomeUserAdapter userAdapter;
    /**
     * This callback is optional: when it is null, a tap still dismisses the dialog but reports
     * nothing.
     */
    private UserSelectionListener userSelectionListener;

    public void setUserSelectionListener(UserSelectionListener userSelectionListener) {
        this.userSelectionListener = userSelectionListener;
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.homeUserChanged) {
            // Reloading replaces the adapter's list with a fresh database query, and
            // notifyDataSetChanged makes the ListView rebuild its rows from the new list.
            userAdapter.loadUsers();
            userAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.homeUserChanged);
        // The adapter is created before any view exists, so onViewCreated can attach it and
        // notifications can reload it.
        userAdapter = new HomeUserAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();

        LinearLayout titleLayout = new LinearLayout(activity);
        userListView = new ListView(activity);
        titleLayout.addView(userListView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT));
        return titleLayout;
    }

    @Override
    public void onDestroy() {
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.homeUserChanged);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setTitle("用户");
        userListView.setAdapter(userAdapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (userSelectionListener != null) {
                    // The listener runs before the dismiss is handed off, and position is used
                    // directly as the index into the adapter's current list.
                    userSelectionListener.onUserSelected(userAdapter.getUser(position));
                }
                // Dismissal goes through AndroidUtilities.runOnUIThread rather than being called
                // inline from the click handler.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
    }


    public interface UserSelectionListener {
        void onUserSelected(HomeUserEntity entity);
    }

    /**
     * Backs the list with the users returned by DBInterface.loadHomeUserByMe; the list is fetched
     * once in the constructor and afterwards only through loadUsers.
     */
    public class HomeUserAdapter extends BaseAdapter {

        private List<HomeUserEntity> users;

        public HomeUserAdapter() {
            loadUsers();
        }

        public HomeUserEntity getUser(int index) {
            return users.get(index);
        }

        public void loadUsers() {
            users = DBInterface.instance().loadHomeUserByMe();
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id refers to a different user if a reload changes
            // the order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Only AvatarImageCell rows are created here, so the cast below holds for every
                // recycled view this adapter receives.
                v = new AvatarImageCell(getActivity());
            }
            AvatarImageCell cell = (AvatarImageCell) v;
            HomeUserEntity entity = users.get(position);
            FamilyMember familyMember = new FamilyMember(entity.getId());
            String resid = familyMember.getAvatar();
            // a numeric avatar value is an index into the built-in avatar images
            if (NumberValidator.isInteger(resid)) {
                int resId = Integer.valueOf(resid).intValue();
                cell.setValue(AvatarResources.getInstance().getAvatar(resId), entity.getName(), entity.getRelationShipText(), true);
            } else {
                // A non-numeric avatar value is handed to the cell unchanged instead of being
                // looked up in AvatarResources.
                cell.setValue(resid, entity.getName(), entity.getRelationShipText(), true);
            }
            return v;
        }
    }
}
