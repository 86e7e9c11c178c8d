/*
 * Lists Bluetooth body fat scales found by a BLE scan and opens DeviceInfoActivity with the name
 * and address of a tapped device. When Bluetooth is off, startScan asks the user to turn it on;
 * otherwise it creates the scan object and calls ScanLeStartDevice(5000). The scan listener puts
 * the first reported device, or none, into devices, stops scanning and refreshes the list. The
 * scanning flag is shared by the refresh button, the enable-Bluetooth result and a Bluetooth state
 * receiver, which start a scan only when none is running; the receiver also stops a running scan
 * when Bluetooth goes off.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.drarebex.ble.sdk.BleDevice;
import cn.drarebex.ble.sdk.BleScan;
import cn.drarebex.ble.sdk.fat.BleSDK;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理Activity
 */

public class DeviceControlActivity extends BaseActionBarActivity {
    /**
     * Devices from the latest scan. The scan listener keeps at most one here, and the adapter
     * shares this list once updateDeviceList has passed it on.
     */
    private List<BleDevice> devices = new ArrayList<>();
    /**
     * Message for the empty view, chosen at each refresh from whether Bluetooth is on.
     */
    private String emptyText = "";
    private ListView deviceList;
    private ProgressBar progressBar;
    private FloatingActionButton addButton;
    /**
     * Row icons indexed by list position. One entry covers every row because the scan listener
     * never leaves more than one device in the list.
     */
    private int[] icons = {R.drawable.ic_body_fat_scale_24dp};
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothStateReceiver stateReceiver;
    private DeviceListAdapter deviceAdapter;
    private TextView emptyView;
    private ActionBarMenuItem refreshItem;
    private Animation rotateAnimation;

    private BleSDK bleSdk = new BleSDK();
    private BleScan bleScan = new BleScan();//扫描设备的实例
    private ProgressDialog scanDialog;
    /**
     * True from the start of a scan until the listener reports or Bluetooth turns off; each caller
     * of startScan outside onCreate checks it so a second scan is not started on top of a running
     * one.
     */
    private boolean scanning=false;
    /**
     * Keeps the state receiver from scanning before startScan has run once. onCreate calls
     * startScan, so this stays false for the rest of the activity's life.
     */
    private boolean initialScan=true;


    /**
     * The default adapter is fetched at construction, so it exists before onCreate and every
     * method reads the same instance.
     */
    public DeviceControlActivity() {
        this.bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * When Bluetooth is on, the scan object is created and the refresh icon starts spinning. When
     * it is off, the system enable dialog is launched with request code 2, and its answer arrives
     * in onActivityResult.
     */
    public void enableBluetoothAndRefresh(){
        if(bluetoothAdapter.isEnabled()){
            bleScan.Create(this);//实例化扫描对象扫描体脂称
            refreshItem.startAnimation(rotateAnimation);
        }else{
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 2);
        }
    }

    //开始扫描设备
    public void startScan(){
        // Cleared first so that every later Bluetooth-on broadcast starts a new scan, unless one is
        // running.
        initialScan=false;
        // When Bluetooth is off, this call only launches the enable request and the check below
        // fails, so no scan starts here. The scan starts later from onActivityResult or the state
        // receiver.
        enableBluetoothAndRefresh();
        if(bluetoothAdapter.isEnabled()){
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            bleScan.ScanLeStartDevice(5000);
            scanning=true;
        }
    }

    //刷新设备列表
    public void updateDeviceList() {
        refreshItem.clearAnimation();
        emptyText = getString(R.string.no_device);
        if (!bluetoothAdapter.isEnabled()) {
            emptyText = getString(R.string.check_bluetooth_open);
        }
        if (devices.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(emptyText);
        }
        deviceAdapter.setDevices(devices);//更新适配器内的内容
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result starts the spin and, unless a scan is already running, a new scan.
        if(resultCode==Activity.RESULT_OK){//点击了开启蓝牙，则进行刷新效果
            refreshItem.startAnimation(rotateAnimation);
            if(!scanning)
                startScan();
        }else{//取消了开启蓝牙
            emptyText=getResources().getString(R.string.bluetooth_disopen);
            if(devices.size()>0){
                emptyView.setVisibility(View.GONE);
                updateDeviceList();
            }else{
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(emptyText);
            }
            // Done after the branch above, so the shown list ends up empty while devices keeps its
            // contents.
            deviceAdapter.setDevices(new ArrayList<BleDevice>());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_show_layout, R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        actionBar.setTitle(getString(R.string.have_device));
        actionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        // 初始化动作条菜单
        refreshItem = actionBar.createMenu().addItem(0, R.drawable.ic_refresh_white_24dp);
        //旋转动画
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        deviceList = (ListView) findViewById(R.id.device_list);
        deviceList.setDivider(null);
        deviceList.setDividerHeight(0);
        deviceList.setSelector(R.drawable.list_selector);
        emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(getString(R.string.no_device));
        addButton=(FloatingActionButton)findViewById(R.id.fab);
        addButton.setVisibility(View.GONE);
        deviceAdapter=new DeviceListAdapter(new ArrayList<BleDevice>());
        deviceList.setAdapter(deviceAdapter);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if(id==-1){
                    onBackPressed();
                }else if(id==0){
                    // Clearing and notifying empties the rows only once the adapter shares this
                    // list; before the first updateDeviceList the adapter holds its own empty
                    // list.
                    devices.clear();//清空设备列表
                    deviceAdapter.notifyDataSetChanged();
                    startScan();
                }
            }
        });

        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(DeviceControlActivity.this,DeviceInfoActivity.class);
                // Rows map one-to-one onto devices, so the position indexes the list directly.
                intent.putExtra("name",devices.get(position).getBluetoothDevice().getName());
                intent.putExtra("address",devices.get(position).getBluetoothDevice().getAddress());
                startActivity(intent);
            }
        });
        stateReceiver=new BluetoothStateReceiver();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy, so broadcasts reach it only while the
        // activity exists.
        registerReceiver(stateReceiver, filter);//注册蓝牙状态广播接收器
        scanDialog=new ProgressDialog(this);
        scanDialog.setMessage(getString(R.string.scann_tip));
        scanDialog.setCancelable(false);
        // Dismissing performs the same refresh as updateDeviceList: stop the spin, pick the empty
        // text, show or hide the empty view, and hand devices to the adapter.
        scanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refreshItem.clearAnimation();
                emptyText = getString(R.string.no_device);
                if (!bluetoothAdapter.isEnabled()) {
                    emptyText= getString(R.string.check_bluetooth_open);
                }
                if (devices.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(emptyText);
                }
                deviceAdapter.setDevices(devices);
            }
        });
        bleScan.setOnScanListening(new BleScan.OnScanListening() {
            @Override
            public void OnListening(BleDevice device) {
                // The first device reported ends the scan, so afterwards the list holds exactly
                // that one device. A scan that times out reports null and leaves the list empty.
                devices.clear();//先请空列表
                if (device != null)
                    devices.add(device);//将搜索到的设备添加到列表里
                bleScan.scanLeStopDevice();//停止扫描设备
                scanning=false;//表示当前没有在搜索设备
                progressBar.setVisibility(View.GONE);
                // Runs after scanning is cleared, so a Bluetooth-on broadcast arriving later may
                // start a new scan.
                updateDeviceList();
            }
        });

        startScan();//开始扫描设备

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);//解除绑定蓝牙广播接收器
    }

    /**
     * Adapter over a device list it does not copy: setDevices keeps the given reference and
     * redraws.
     */
    class DeviceListAdapter extends BaseAdapter{
        List<BleDevice> devices=new ArrayList<BleDevice>();

        public DeviceListAdapter(List<BleDevice> devices) {
            this.devices = devices;
        }

        public void setDevices(List<BleDevice> devices){
            this.devices=devices;
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the device; the click handler reads devices
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                // A new row view is inflated only when none is recycled; its child views are
                // cached in a ViewHolder tag so recycled rows skip findViewById.
                convertView= LayoutInflater.from(DeviceControlActivity.this).inflate(R.layout.device_list_item_layout,null);
                ViewHolder viewHolder=new ViewHolder();
                viewHolder.addressView=(TextView)convertView.findViewById(R.id.address);
                viewHolder.nameView=(TextView)convertView.findViewById(R.id.name);
                viewHolder.iconView=(ImageView)convertView.findViewById(R.id.img);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder=(ViewHolder)convertView.getTag();
            viewHolder.nameView.setText(devices.get(position).getBluetoothDevice().getName());
            viewHolder.addressView.setText(devices.get(position).getBluetoothDevice().getAddress());
            // Indexed by position, relying on the list holding no more rows than icons has
            // entries.
            viewHolder.iconView.setImageResource(icons[position]);
            return  convertView;
        }
        class ViewHolder{
            TextView nameView;
            TextView addressView;
            ImageView iconView;
        }
    }

    //蓝牙广播接收器
    class BluetoothStateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
                // Only completed transitions count: TURNING_ON to ON, and TURNING_OFF to OFF.
                // Intermediate states are ignored.
                if((state == BluetoothAdapter.STATE_ON) && (previousState == BluetoothAdapter.STATE_TURNING_ON)){
                    //当前蓝牙已经开启，此时判断是否是初次进入蓝牙扫描Activity，如果是则不进行扫描设备，否则则进行扫描设备
                    if(!initialScan && !scanning)
                        startScan();
				}else if((state == BluetoothAdapter.STATE_OFF) && (previousState == BluetoothAdapter.STATE_TURNING_OFF)){
					//当前蓝牙已经关闭，判断当前是否在扫描设备，若是则关闭扫描
                    if(scanning){
                        // Turning Bluetooth off mid-scan hides the progress bar, shows the empty
                        // view with its current text and stops the scan. Clearing scanning lets a
                        // later Bluetooth-on broadcast start a scan again.
                        progressBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        scanning=false;
                        bleScan.scanLeStopDevice();
                    }
                }
            }
        }
    }
}
