/*
 * Builds a settings screen in code: a white linear container with a custom action bar above a list
 * of three rows for my info, change password and check for updates. updateRows gives each row its
 * position, and the adapter and the click listener both compare positions against those fields. A
 * click on my info loads the local user through DBInterface and opens UserInfoActivity for its id.
 * A click on change password opens SmsChangePwdActivity, and a click on the update row calls
 * Preferences.checkForUpdates. The action bar's -1 item sets result 100 and goes back.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.common.Preferences;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.ui.cell.IconViewTextCell;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.HomeUserEntity;

public class SettingActivity extends BaseActionBarActivity {
	private ListView listView;
	private SettingsAdapter adapter;

	/**
	 * Row positions are written only by updateRows; before it runs, all three hold the default 0.
	 */
	private int myInfoRow;
	private int changePwdRow;
	private int updateRow;
	/**
	 * Number of rows the adapter reports from getCount; updateRows recomputes it from zero.
	 */
	private int itemCount = 0;

	/**
	 * Reads versionName of this app's own package through the package manager. A null versionName
	 * becomes "", and so does any exception, which is logged under the tag "VersionInfo".
	 */
	public static String getVersionName(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A non-empty name is kept; a null name is replaced so the row label never
			// concatenates to "cnull".
			if (version != null && version.length() > 0) {
			} else {
				version = "";
			}

		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);

		}
		return version;
	}

	/**
	 * Positions come from post-increments in declaration order: myInfoRow=0, changePwdRow=1,
	 * updateRow=2, leaving itemCount=3. Reordering these lines reorders the rows. The adapter
	 * field must already exist, because this method notifies it.
	 */
	public void updateRows() {
		itemCount = 0;
		myInfoRow = itemCount++;
		changePwdRow = itemCount++;
		updateRow = itemCount++;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBarLayout.LinearLayoutContainer contaier = new ActionBarLayout.LinearLayoutContainer(this);
		contaier.setBackgroundColor(Color.WHITE);

		ActionBar customActionBar = new ActionBar(this);
		contaier.addView(customActionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

		listView = new ListView(this);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		listView.setSelector(R.drawable.list_selector);
		// Replaced by the listener set after the adapter below
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == updateRow) {
				}
			}
		});
		contaier.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
		customActionBar.setTitle(getResources().getString(R.string.action_settings));

		setContentView(contaier, customActionBar);
		customActionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
		customActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				switch (id) {
					// Only id -1 is handled; any other action bar id does nothing.
					case -1:
						setResult(100);
						SettingActivity.this.onBackPressed();
						break;
				}

			}
		});

		// The adapter is built before updateRows because updateRows calls notifyDataSetChanged on
		// it.
		adapter = new SettingsAdapter();

		updateRows();

		listView.setAdapter(adapter);
		// A ListView keeps one item click listener, so this one replaces the earlier listener.
		// Positions are matched against the row fields that updateRows set.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == myInfoRow) {
					HomeUserEntity user = DBInterface.instance().loadMy();
					Intent intent = new Intent(SettingActivity.this, UserInfoActivity.class);
					// UserInfoActivity receives key_from_login=false and the id of the user that
					// loadMy returns.
					intent.putExtra("key_from_login", false);
					intent.putExtra("key_user_id", user.getId());
					startActivity(intent);
				} else if (position == changePwdRow) {
					Intent intent = new Intent(SettingActivity.this, SmsChangePwdActivity.class);
					startActivity(intent);
				} else if(position == updateRow){
					Preferences.checkForUpdates();
				}
			}
		});
	}

	/**
	 * Shows itemCount rows. The two view types map to two cell classes: type 1 is TextSettingsCell
	 * and type 0 is IconViewTextCell.
	 */
	class SettingsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemCount;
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
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int i) {
			// Rows 1 and 2 use the text cell type; row 0 uses the icon cell type.
			if (i == updateRow || i == changePwdRow) {
				return 1;
			} else {
				return 0;
			}

		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			int type = getItemViewType(i);
			if (type == 1) {
				// A recycled view of type 1 was created as a TextSettingsCell, so the cast holds
				// for both text rows.
				if (i == updateRow) {
					if (view == null) {
						view = new TextSettingsCell(SettingActivity.this);
					}
					TextSettingsCell textCell = (TextSettingsCell) view;
					// The version is read again on every bind and shown after a "c" prefix. For
					// example, versionName "1.2" displays as "c1.2", and an empty version displays
					// as just "c".
					String currentVersion = getVersionName(SettingActivity.this);
					textCell.setTextAndValue(getString(R.string.check_for_updates), ("c" + currentVersion), true);
				} else if (i == changePwdRow) {
					if (view == null) {
						view = new TextSettingsCell(SettingActivity.this);
					}
					TextSettingsCell textCell = (TextSettingsCell) view;
					textCell.setText(getString(R.string.change_password), true);
				}
			} else if (type == 0) {
				if (view == null) {
					view = new IconViewTextCell(SettingActivity.this);
				}
				IconViewTextCell textCell = (IconViewTextCell) view;
				textCell.setText(R.drawable.ic_account_circle_black_24dp, getResources().getString(R.string.my_info), true);
			}
			return view;
		}
	}
}
