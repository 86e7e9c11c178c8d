/*
 * Runs a one-step test of the step-by-step input flow. onCreate puts a single text item into
 * inputItems and then starts the steps with step 0. The initial panel, InputPage2, lists the
 * items, and tapping a row asks showStep for the step matching that item's type. Values sent back
 * arrive in setParams, which finds the item by the bundle's "KEY" and lets the item load the
 * value. The adapter and setParams both read the shared inputItems map.
 */
package com.welritor.rhealth.library.ui.test;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welritor.android.io.json.JacksonMapper;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.rhealth.library.ui.base.BaseStepPanel;
import com.welritor.rhealth.library.ui.base.StepByStepInputActivity;
import com.welritor.rhealth.library.ui.base.StepItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TestInputActivity extends StepByStepInputActivity<BaseStepPanel> {
    /**
     * Insertion order is kept, so list rows appear in the order items were put.
     */
    private final LinkedHashMap<String, StepItems.StepItem> inputItems = new LinkedHashMap<>();

    public class ItemAdapter extends BaseAdapter {
        /**
         * Keys are copied in setItems and looked up in inputItems on each bind, so the list only
         * reflects map changes after setItems runs again.
         */
        private final List<String> keys = new ArrayList<>();

        public StepItems.StepItem getItemAt(int position) {
            String key = keys.get(position);
            return inputItems.get(key);
        }

        /**
         * The map's values are not copied, only its keys; each row still reads the live item, so
         * its value text updates on the next bind.
         */
        public void setItems(LinkedHashMap<String, StepItems.StepItem> items) {
            keys.clear();
            keys.addAll(items.keySet());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, which only stays meaningful until the key list
            // is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StepItems.StepItem item = getItemAt(position);

            View view = convertView;
            // This adapter only ever creates TextSettingsCell rows, so the cast on a recycled view
            // holds.
            if (view == null) {
                view = new TextSettingsCell(TestInputActivity.this);
            }
            TextSettingsCell cell = (TextSettingsCell) view;
            cell.setTextAndValue(item.name, item.getDisplayText(), true);
            return view;
        }
    }

    public class InputPage2 extends BaseStepPanel {
        private ListView listView;
        private ItemAdapter adapter;

        public InputPage2(Context context) {
            super(context);
            listView = new ListView(context);
            addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            // The tapped item's type chooses the step number passed to showStep, and the item
            // itself goes along with it.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                    StepItems.StepItem item = adapter.getItemAt(position);
                    int type = item.getType();
                    TestInputActivity.this.showStep(type, true, null, item, false);
                }
            });

            adapter = new ItemAdapter();
            listView.setAdapter(adapter);
        }

        @Override
        protected void submitValue(Bundle args) {
            // Submitting calls showStep with step -1, the collected bundle and no item, with the
            // last flag set, unlike the row-click call.
            TestInputActivity.this.showStep(-1, true, args, null, true);
        }

        @Override
        public void onShow() {
            // The adapter is refilled every time the panel shows, so values loaded through
            // setParams appear when the user returns to the list.
            adapter.setItems(inputItems);
        }

        @Override
        public void setParams(Bundle params) {
            // Bundles without "KEY", or whose key is not registered, are ignored. For example, KEY
            // "NAME" reaches the TextStepItem put in onCreate, and that item reads its own value
            // from the same bundle.
            if (params.containsKey("KEY")) {
                String key = params.getString("KEY");
                if (inputItems.containsKey(key)) {
                    StepItems.StepItem item = inputItems.get(key);
                    item.loadValue(params);
                }
            }
        }
    }

    @Override
    protected BaseStepPanel createInitialPanel() {
        return new InputPage2(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The node's "KEY" value must equal the map key used in put below, because setParams looks
        // items up by the bundle's KEY.
        ObjectNode node = JacksonMapper.getInstance().createObjectNode();
        node.put("KEY", "NAME");
        node.put("NAME", "用户姓名");
        node.put("MIN", 1);
        node.put("MAX", 10);
        node.put("ISMULTI", false);
        inputItems.put("NAME", new StepItems.TextStepItem(node));

        // Steps start only after the item is registered, so the first onShow already lists it.
        startSteps();
    }

    private void startSteps() {
        // The step list holds a single step, 0.
        setupSteps(new int[]{0});
    }
}
