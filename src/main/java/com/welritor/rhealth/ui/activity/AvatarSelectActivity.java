/*
 * Shows the avatars from AvatarResources in a three-column grid under an action bar. Tapping one
 * returns its index to the caller as the "avatar" extra with RESULT_OK. The system back button and
 * the action bar's back item both end with RESULT_CANCELED. The adapter calls returnAvatar, which
 * sets the result before finishing.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.metrics.AvatarResources;
import com.welritor.rhealth.ui.cell.AvatarSelectCell;

public class AvatarSelectActivity extends BaseActionBarActivity {

    private void finishWithoutResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Receives the grid position, not the value stored in the avatars array, so the caller must
     * map the index back through AvatarResources.
     */
    public void returnAvatar(int avatar) {
        Intent intent = new Intent();
        intent.putExtra("avatar", avatar);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the result is set to canceled before finishing.
        finishWithoutResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        container.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        RecyclerView recyclerView = new RecyclerView(this);
        // Three columns per row; for example, 7 avatars fill three rows, the last holding one.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The grid's size does not depend on its items, so RecyclerView can skip re-measuring when
        // they change.
        recyclerView.setHasFixedSize(true);
        container.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        setContentView(container, actionBar);

        actionBar.setTitle(getString(R.string.action_bar_avatar_select));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is handled as the back item and goes through onBackPressed, so it also
                // returns RESULT_CANCELED.
                if (id == -1) {
                    onBackPressed();
                }
            }
        });
        recyclerView.setAdapter(new AvatarAdapter(this));
    }

    static class AvatarViewHolder extends RecyclerView.ViewHolder {
        public AvatarViewHolder(View itemView) {
            super(itemView);
        }
    }

    class AvatarAdapter extends RecyclerView.Adapter<AvatarViewHolder> {

        /**
         * Fetched once when the adapter is built, so the item count never changes while the screen
         * is open.
         */
        private final int[] avatars;

        public AvatarAdapter(Context context) {
            this.avatars = AvatarResources.getInstance().getAvatars();
        }


        @Override
        public int getItemCount() {
            return avatars.length;
        }

        @Override
        public void onBindViewHolder(AvatarViewHolder holder, final int position) {
            AvatarSelectCell avatarSelectCell = (AvatarSelectCell) holder.itemView;
            avatarSelectCell.setValue(avatars[position]);
            // A new listener is set on every bind, so a recycled cell always returns the position
            // it was last bound to.
            avatarSelectCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnAvatar(position);
                }
            });
        }

        @Override
        public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The list_selector background gives each cell its pressed state; the cell fills the
            // width of its grid column.
            AvatarSelectCell cell = new AvatarSelectCell(parent.getContext());
            cell.setBackgroundResource(R.drawable.list_selector);
            cell.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
            return new AvatarViewHolder(cell);
        }
    }
}
