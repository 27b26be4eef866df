/*
 * Runs a Bluetooth LE scan through BluetoothScanService and lists the devices found that are not
 * yet stored in the database, so the user can save one. onResume loads the stored devices into
 * de_list, starts a fresh result list sdi_list and starts the scan. The service reports back
 * through mHandler, which drops MACs already in de_list and appends the rest. The static scan_bo
 * flag records whether a scan is running. The search button, the back button and the end-of-scan
 * message flip it and also switch the progress bar and the button label. Leaving the screen goes
 * through a message to MainMenuActivity.me, not finish().
 */
package com.ixdaria.android.diapers.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdaria.android.diapers.db.DBOpenHelper;
import com.ixdaria.android.diapers.entity.DeviceInformation;
import com.ixdaria.android.diapers.service.BluetoothScanService;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.Toolz;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描并添加设备。
 */
public class ScanActivity extends Activity{

	/**
	 * The adapter is only used in checkBluetooth to test that Bluetooth hardware is present.
	 */
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter mBluetoothAdapter = null;

	private ProgressBar search_progressbar;//搜索显示
	/**
	 * Devices already stored, reloaded from the database in every onResume; scan hits with a MAC
	 * in this list are never shown.
	 */
	private List<DeviceInformation> de_list; //模组/设备MAC 列表

	private ScanActivity mActivity;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Header row height from Toolz.setHeightLine; every widget size on this screen is derived from
	 * it.
	 */
	private int top_height;

	/**
	 * Static screen size, written in onCreate before SetModuleShow and read again by the adapter's
	 * getView.
	 */
	private static int width;
	private static int height;

	private LinearLayout add_device_top_lin;
	private Button add_device_back_bt;
	private TextView add_device_title_tv;
	private LinearLayout add_device_scan_lin;
	private LinearLayout add_device_list_lin;
	private Button add_device_scan_bt;
	private ListView add_device_list;

	private BackOnclick mBackOnclick;
	private SearchOnclick mSearchOnclick;
	private ChooseDevice mChooseDevice;

	/**
	 * Current scan results. Each new scan replaces this list, so setAdapter is called again
	 * afterwards to make the list view reread it.
	 */
	private List<DeviceInformation> sdi_list;//搜索模组列表

	public static boolean blue_opens = false;
	public static boolean scan_bo = false;

	/* 扫描设备 */
	private static final int SCAN_PERIOD = 60;// 60s
	/**
	 * Created lazily in the first onResume and reused on later resumes.
	 */
	private BluetoothScanService mBluetoothScanService ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置屏幕翻转状态为固定
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.activity_scan);//布局
		// The screen size must be read before SetModuleShow, which sizes every view from it.
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();//屏幕宽度
		height = display.getHeight(); //屏幕高度

		add_device_top_lin = (LinearLayout) findViewById(R.id.add_device_top_lin);//背景
		add_device_back_bt = (Button) findViewById(R.id.add_device_back_bt);//返回键
		add_device_title_tv = (TextView) findViewById(R.id.add_device_title_tv);//标题
		add_device_scan_lin = (LinearLayout) findViewById(R.id.add_device_scan_lin);//刷新按钮
		search_progressbar = (ProgressBar) findViewById(R.id.search_progressbar);//刷新进度指示器
		add_device_scan_bt = (Button) findViewById(R.id.add_device_scan_bt);//刷新扫描按钮
		add_device_list_lin = (LinearLayout) findViewById(R.id.add_device_list_lin);//搜索列表背景
		add_device_list = (ListView) findViewById(R.id.add_device_list);//搜索列表

		mActivity = this;
		mContext = this;
		inflater = LayoutInflater.from(mContext);

		SetModuleShow();//初始化显示模式

		scan_bo = true;//标志设备搜索开启
		mBackOnclick = new BackOnclick();
		add_device_back_bt.setOnClickListener(mBackOnclick);//返回

		mSearchOnclick = new SearchOnclick();
		add_device_scan_bt.setOnClickListener(mSearchOnclick);//重新搜索

		// The listener must exist before any row is bound, because getView attaches it to each
		// row's button.
		mChooseDevice = new ChooseDevice();
		// May call finish() when BLE is unsupported or there is no adapter; the rest of onCreate
		// has already run by then.
		checkBluetooth();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mBluetoothScanService == null) {
			mBluetoothScanService = new BluetoothScanService(mContext );
		}
		// init runs on every resume, so the service always reports to this activity's handler with
		// the 60 s period.
		mBluetoothScanService.init(mHandler,SCAN_PERIOD);

		// Shared database helper, created here only if no other screen has created it yet.
		if (AppTools.mDBOpenHelper == null) {
			AppTools.mDBOpenHelper = new DBOpenHelper(getApplication());
		}
		de_list=AppTools.mDBOpenHelper.queryAllDeviceInfo();//通过数据库初始化de_list列表
		scan_bo = true;		
		// A new list on every resume, so rows from an earlier visit are dropped.
		sdi_list = new ArrayList<DeviceInformation>();
		//初始化扫描列表
		add_device_list.setAdapter(mBaseAdapters);
		//打开进度条
		search_progressbar.setVisibility(View.VISIBLE);
		//扫描设备
		mBluetoothScanService.startScanLeDevice();
		//更新按钮文字
		add_device_scan_bt.setText(getResources().getString(R.string.stop));
	}

	// 初始化显示模式
	public void SetModuleShow() {

		// Worked example with width 1080 and top_height 120. The back button is 1080/5+60 = 276
		// wide. The title is 1080/5*3-120-20 = 508 wide. The scan button is 216 wide. The list is
		// height-180 tall.
		top_height = Toolz.setHeightLine(height);//高度行数

		ViewGroup.LayoutParams top_lin_ip = add_device_top_lin.getLayoutParams();
		top_lin_ip.width = width;
		top_lin_ip.height = top_height;
		add_device_top_lin.setLayoutParams(top_lin_ip);

		ViewGroup.LayoutParams back_bt_ip = add_device_back_bt.getLayoutParams();
		back_bt_ip.width = width / 5 + top_height/2;
		back_bt_ip.height = top_height-4;
		add_device_back_bt.setLayoutParams(back_bt_ip);

		ViewGroup.LayoutParams top_title_tv_ip = add_device_title_tv.getLayoutParams();
		top_title_tv_ip.width = (width / 5 * 3) - top_height-20;
		top_title_tv_ip.height = top_height-4;
		add_device_title_tv.setLayoutParams(top_title_tv_ip);

		ViewGroup.LayoutParams scan_lin_ip = add_device_scan_lin.getLayoutParams();
		scan_lin_ip.width=top_height/2;
		scan_lin_ip.height = top_height-4;
		add_device_scan_lin.setLayoutParams(scan_lin_ip);
		
		ViewGroup.LayoutParams progressbar_ip = search_progressbar.getLayoutParams();
		progressbar_ip.width=top_height/2;
		progressbar_ip.height = top_height/2;
		search_progressbar.setLayoutParams(progressbar_ip);
		

		ViewGroup.LayoutParams top_scan_ip = add_device_scan_bt.getLayoutParams();
		top_scan_ip.width = width / 5;
		top_scan_ip.height = top_height-4;
		add_device_scan_bt.setLayoutParams(top_scan_ip);

		ViewGroup.LayoutParams add_device_list_lin_ip = add_device_list_lin.getLayoutParams();
		add_device_list_lin_ip.width = width;
		// Integer division happens first: for top_height 121 the subtracted value is 60*3 = 180,
		// not 181.
		add_device_list_lin_ip.height = height - ((top_height/2)*3);
		add_device_list_lin.setLayoutParams(add_device_list_lin_ip);

		ViewGroup.LayoutParams add_device_list_ip = add_device_list.getLayoutParams();
		add_device_list_ip.width = width;
		add_device_list_ip.height = height - ((top_height/2)*3);
		add_device_list.setLayoutParams(add_device_list_ip);

	}

	// 视图要显示的模组/设备数据
	public static class ViewHolder {
		TextView text_tv;
		Button add_bt;
	}

	// 适配器
	BaseAdapter mBaseAdapters = new BaseAdapter() {

		@Override
		public int getCount() {
			return sdi_list.size();
		}

		@Override
		public Object getItem(int i) {
			return sdi_list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is simply the position in sdi_list.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			DeviceInformation sdi = sdi_list.get(i);
			ViewHolder holder;
			// Only newly inflated rows are looked up and sized; recycled rows reuse the holder.
			if (view == null) {

				view = inflater.inflate(R.layout.scan_device_list_item, null);
				holder = new ViewHolder();

				holder.text_tv = (TextView) view.findViewById(R.id.scan_de_info_tv);
				holder.add_bt = (Button) view.findViewById(R.id.scan_de_add_bt);

				ViewGroup.LayoutParams tv_ip = holder.text_tv.getLayoutParams();
				tv_ip.width = width - (top_height*2);
				tv_ip.height = top_height*2;
				holder.text_tv.setLayoutParams(tv_ip);

				ViewGroup.LayoutParams bt_ip = holder.add_bt.getLayoutParams();
				bt_ip.width = top_height*2;
				bt_ip.height = top_height;
				holder.add_bt.setLayoutParams(bt_ip);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			StringBuilder sb_text = new StringBuilder();
			sb_text.append(getResources().getString(R.string.deviceName)); 
			sb_text.append(" ");
			sb_text.append(sdi.getDeviceName());
			sb_text.append("\n");
			sb_text.append(getResources().getString(R.string.deviceMac));
			sb_text.append(" ");
			sb_text.append(sdi.getDeviceMac());
			sb_text.append("\nRssi: ");
			sb_text.append(sdi.getRssi());
			sb_text.append(" ");
			sb_text.append(sdi.getBattery());
			sb_text.append("%\n");
			sb_text.append(getResources().getString(R.string.temperature));
			sb_text.append(": ");
			sb_text.append(sdi.getDeviceCurrentT());
			sb_text.append(" ");
			sb_text.append(getResources().getString(R.string.humidity));
			sb_text.append(": ");
			sb_text.append(sdi.getDeviceCurrentH());
			String text = sb_text.toString();

			holder.text_tv.setText(text);
			// The row position is stored in the button's content description for ChooseDevice to
			// parse. Both it and the button's label and listener are set again on every bind,
			// because rows are rebuilt and recycled; a device already saved gets no listener, so it
			// cannot be stored twice.
			holder.add_bt.setContentDescription(i+"");
			holder.add_bt.setText(getResources().getString(sdi.getDeviceSave() == 1 ? R.string.saved : R.string.confirm));
			holder.add_bt.setOnClickListener(sdi.getDeviceSave() == 1 ? null : mChooseDevice);

			return view;
		}
	};

	// 是否打开蓝牙
	@SuppressLint("NewApi")
	private void checkBluetooth() {

		try {
			boolean bo = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
			if (!bo) {
				finish();
				return;
			} else {

				bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
				if (bluetoothManager != null) {
					mBluetoothAdapter = bluetoothManager.getAdapter();
				}
				if (mBluetoothAdapter != null) {

					if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
						BluetoothAdapter.getDefaultAdapter().enable();
					}
					blue_opens = true;
				} else {
					blue_opens = false;
					finish();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: // 扫描时间到，同扫描结束
			case 0:
				int num = msg.what == 100 ? 1 : msg.arg1;
				if(num==0){
					DeviceInformation sdi =(DeviceInformation) msg.obj;
					if(sdi!=null){
						// If de_list was never loaded, every result is ignored.
						if(de_list!=null){
							boolean bo=false;
							// Linear MAC comparison against the stored devices; a match stops the
							// search early.
							for(int i=0;i<de_list.size();i++){
								if(de_list.get(i).getDeviceMac().equals(sdi.getDeviceMac())){
									bo=true;
									break;
								}
							}
							if(!bo){
								sdi_list.add(sdi);
								// Resetting the adapter rebuilds the list; setSelection(0) keeps
								// the view scrolled to the top.
								add_device_list.setSelection(0);//从上面开始显示
								add_device_list.setAdapter(mBaseAdapters);
							}
						}
					}
					
				}else if(num==1){
					// 扫描结束
					scan_bo=false;
					search_progressbar.setVisibility(View.GONE);
					//更新按钮文字
					add_device_scan_bt.setText(getResources().getString(R.string.scan));
				}
				break;

			}
		}

	};

	// 点击开始/停止搜索
	private class SearchOnclick implements View.OnClickListener {

		public void onClick(View v) {
			if(!scan_bo){
				scan_bo = true;//刷新设备列表状态置为true
				sdi_list = new ArrayList<DeviceInformation>();
				add_device_list.setAdapter(mBaseAdapters);
				search_progressbar.setVisibility(View.VISIBLE);
				add_device_scan_bt.setText(getResources().getString(R.string.stop));
				if(mBluetoothScanService!=null){
					mBluetoothScanService.startScanLeDevice();
				}
			}else{
				scan_bo = false;
				search_progressbar.setVisibility(View.GONE);
				add_device_scan_bt.setText(getResources().getString(R.string.scan));
				if(mBluetoothScanService!=null){
					mBluetoothScanService.stopLeScanDevice();
				}
			}
		}

	}

	// 保存所选设备
	private class ChooseDevice implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int sid_num=0;
			Button name=(Button)v;
			String sid=name.getContentDescription().toString();
			// An empty description falls back to index 0.
			if(sid!=null&&!sid.equals("")){
				sid_num=Integer.parseInt(sid);
			}
			// Bounds check, because sdi_list may have been replaced by a new, shorter scan list
			// after the row was bound.
			if(sdi_list!=null&&sdi_list.size()>sid_num){
				DeviceInformation device=sdi_list.get(sid_num);
				if(device!=null){
					// Defaults written before the insert: status 0, alarm status 0, user -1, alarm
					// T 40, alarm H 60, saved flag 1.
					device.setDeviceStatus(0);
					device.setDeviceAlarmStatus(0);
					device.setDeviceUserId(-1);
					device.setDeviceAlarmT(40.0);
					device.setDeviceAlarmH(60);
					device.setDeviceSave(1);
					AppTools.mDBOpenHelper.insertDeviceInfo(device);
					name.setText(getResources().getString(R.string.saved));
					// Removing the listener makes a second tap on the same button do nothing.
					name.setOnClickListener(null);
					// Added to de_list so later scan hits for this MAC are filtered out.
					de_list.add(device);
				}
			}
		}

	}

	// 是否退出/返回上页
	private class BackOnclick implements View.OnClickListener {

		public void onClick(View v) {
			if (scan_bo) {
				scan_bo = false;
				search_progressbar.setVisibility(View.GONE);
				add_device_scan_bt.setText(getResources().getString(R.string.scan));
				if(mBluetoothScanService!=null){
					mBluetoothScanService.stopLeScanDevice();
				}
			}
			MainMenuActivity.me.lets_get_start.obtainMessage(1).sendToTarget();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bo = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBluetoothScanService != null) {
				mBluetoothScanService.stopLeScanDevice();
			}
			MainMenuActivity.me.lets_get_start.obtainMessage(1).sendToTarget();
		} else {
			bo = super.onKeyDown(keyCode, event);
		}
		return bo;
	}

}
