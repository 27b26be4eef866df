/*
 * Lists every device in the local database and lets the nurse bind one to the current patient.
 * onResume reloads the list, preselects the device whose MAC matches the patient's bound MAC, and
 * sets the adapter. Tapping a row stores that device in the static checkDevice and redraws the
 * list so that the highlight moves. Confirm starts a PatMateDeviceThread that is given mHandler,
 * and the handler's case 301 reads the reply. On result 10 it copies the returned alarm values
 * onto checkDevice, binds the device to the patient, writes the device and the patient to the
 * database, and closes the screen.
 */
package com.ixdaria.android.diapers.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaria.android.diapers.entity.DeviceInformation;
import com.ixdaria.android.diapers.thread.PatMateDeviceThread;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.SendHttpData;
import com.ixdaria.android.diapers.util.Toolz;

import java.util.List;

public class DeviceListActivity extends Activity {
	/**
	 * Static, but cleared in onCreate, so a selection from an earlier visit is never bound to
	 * another patient. onResume replaces it only when a device MAC matches the patient's MAC.
	 */
	public static DeviceInformation checkDevice;
	/**
	 * Holds the computed dialog width, not the screen width. getView also uses it to size the
	 * rows.
	 */
	public static int width;
	public static int height;
	private TextView app_title;
	private View View0;
	private TextView txt_ts;
	private LinearLayout list_lin;
	private ListView device_list;
	private LinearLayout button_lin;
	private Button confirm_bt;
	private Button cancel_bt;

	private int top_height;

	private Context mContext;
	private DeviceListActivity mActivity;
	private LayoutInflater inflater;
	/**
	 * Reloaded on every onResume. The adapter and the row click listener both index into it by
	 * position.
	 */
	private List<DeviceInformation> deList;
	private CheckBoxOnclick mCheckBoxOnclick;

	/**
	 * ListView事件处理
	 */
	private class CheckBoxOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			// The row's position is read back from the content description that getView set. For
			// example, tapping the third row gives "2", which maps to deList index 2.
			String sid = tv.getContentDescription().toString();
			if (sid == null || sid.length() <= 0) {
				return;
			}

			DeviceInformation de = deList.get(Integer.parseInt(sid));
			if (de != null) {
				checkDevice = de;
				// Setting the adapter again redraws every row, so the new selection gets the
				// highlight colour and the old selection loses it.
				device_list.setAdapter(mBaseAdapters);
			}

		}
	}
	/**
	 * ListView适配器
	 */
	BaseAdapter mBaseAdapters = new BaseAdapter() {

		@Override
		public int getCount() {
			return deList.size();
		}

		@Override
		public Object getItem(int i) {
			return deList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// A new row is inflated and sized once. A recycled row reuses the holder kept in its
			// tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.device_list_item, null);
				holder = new ViewHolder();
				holder.text_tv = (TextView) convertView
						.findViewById(R.id.item_device_info_tv);

				ViewGroup.LayoutParams tv_ip = holder.text_tv.getLayoutParams();
				tv_ip.width = width - 20;
				// Integer division runs first. For example, a top_height of 75 gives 37 × 3 = 111.
				tv_ip.height = top_height / 2 * 3;
				holder.text_tv.setLayoutParams(tv_ip);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DeviceInformation sdi = deList.get(i);

			String st = getResources().getString(R.string.status_tv) + " ";

			// A status of 1 is shown as deactivated, and any other value is shown as normal.
			if (sdi.getDeviceStatus() == 1) {
				st += getResources().getString(R.string.deactivate);
			} else {
				st += getResources().getString(R.string.normal);
			}

			String pa = getResources().getString(R.string.unbound);
			// A non-null user id of 0 or more counts as bound. A null or negative id counts as
			// unbound.
			if (sdi.getDeviceUserId() != null && sdi.getDeviceUserId() >= 0) {
				pa = getResources().getString(R.string.already_bound);
			}

			String text = getResources().getString(R.string.deviceName) + " "
					+ sdi.getDeviceName() + "\n"
					+ getResources().getString(R.string.deviceMac) + " "
					+ sdi.getDeviceMac() + "\n" + st + " " + pa;

			// Rows are matched by device id. The selected row is drawn in colors_1, and all other
			// rows in black.
			if (checkDevice != null
					&& (checkDevice.getDeviceId() == sdi.getDeviceId())) {
				holder.text_tv.setTextColor(getResources().getColor(
						R.color.colors_1));
			} else {
				holder.text_tv.setTextColor(getResources().getColor(
						R.color.black));
			}
			holder.text_tv.setText(text);
			// Stores the position as text for CheckBoxOnclick to parse.
			holder.text_tv.setContentDescription(i + "");
			holder.text_tv.setOnClickListener(mCheckBoxOnclick);
			return convertView;
		}

	};

	public static class ViewHolder {
		TextView text_tv;
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 301:
				int re = msg.arg1;
				if (re == 0) {
					// obj is a String array. Index 0 is the result code, index 1 is parsed as a
					// double adjustment value, and index 2 is parsed as an int alarm interval.
					String[] res = (String[]) msg.obj;
					int num = Integer.parseInt(res[0]);
					// 10 is success. Codes 0 to 4 each show their own toast, and any other code
					// shows nothing.
					if (num == 10) {
						// If the device was bound to a different patient, that patient's record is
						// updated first, with the arguments 2, "" and 0, before the device is
						// rebound.
						if (checkDevice.getDeviceUserId() != null
								&& checkDevice.getDeviceUserId() >= 0
								&& checkDevice.getDeviceUserId() != AppTools.patientInfo
										.getPatientId()) {
							// 先更新以前老患者的数据
							AppTools.mDBOpenHelper.updatePatientInfo(
									checkDevice.getDeviceUserId(), 2,
									"", 0);
						}

						// 修改调整值
						checkDevice
								.setDeviceAlarmT(Double.parseDouble(res[1]));
						// 修改报警时间间隔
						checkDevice
								.setDeviceAlarmH(Integer.parseInt(res[2]));
						// 设备绑定
						checkDevice
								.setDeviceUserId(AppTools.patientInfo
										.getPatientId());

						// 数据库操作
						AppTools.mDBOpenHelper.upDeviceInformation(checkDevice);

						// 更改患者设备状态信息
						AppTools.patientInfo.setPatDeviceMac(checkDevice
								.getDeviceMac());
						// The patient takes the device's MAC and alarm status. Then the whole
						// patient record is saved.
						AppTools.patientInfo.setPatientAlarmStatus(checkDevice
								.getDeviceAlarmStatus());

						AppTools.mDBOpenHelper.upPatientInfo(
								AppTools.patientInfo);
						
						mActivity.finish();

					} else if (num == 0) {
						String nr = getResources().getString(
								R.string.set_up_failed);
						Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
					} else if (num == 1) {
						String nr = getResources().getString(
								R.string.user_manage_msg_16);
						Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();

					} else if (num == 2) {
						String nr = getResources().getString(
								R.string.user_manage_msg_17);
						Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();

					} else if (num == 3) {
						String nr = getResources().getString(
								R.string.user_manage_msg_18);
						Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();

					} else if (num == 4) {
						String nr = getResources().getString(
								R.string.user_manage_msg_19);
						Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
					}

				} else if (re == 1) {
					String nr = getResources()
							.getString(R.string.set_up_failed);
					Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
				} else {
					String nr = getResources().getString(
							R.string.prompt_w_connect);
					Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_list);

		mContext = this;
		mActivity = this;
		checkDevice = null;

		Display display = getWindowManager().getDefaultDisplay();
		// The raw screen width, from which the dialog width below is derived.
		int width_y = display.getWidth();
		height = display.getHeight();
		top_height = Toolz.setHeightLine(height);

		inflater = LayoutInflater.from(mContext);


		app_title = (TextView) findViewById(R.id.de_list_title_1);
		View0 = findViewById(R.id.de_list_View1);
		txt_ts = (TextView) findViewById(R.id.de_list_info_tv);
		list_lin = (LinearLayout) findViewById(R.id.de_list_lin);
		device_list = (ListView) findViewById(R.id.device_list);
		button_lin = (LinearLayout) findViewById(R.id.de_list_bt_lin);
		confirm_bt = (Button) findViewById(R.id.confirm_bt_1);
		cancel_bt = (Button) findViewById(R.id.cancel_bt_1);

		// Wide screens use four fifths of the width and others use three fifths, less 10 in both
		// cases. For example, 1080 gives 216 × 4 − 10 = 854, and 800 gives 160 × 3 − 10 = 470.
		if (width_y>1000) {
			width = width_y / 5*4-10;
		} else {
			width = width_y / 5*3-10;
		}
		
		// 对标题的高宽进行设置
		ViewGroup.LayoutParams app_title_ip = app_title.getLayoutParams();
		app_title_ip.width = width;
		app_title_ip.height = top_height;
		app_title.setLayoutParams(app_title_ip);

		ViewGroup.LayoutParams txt_ts_ip = txt_ts.getLayoutParams();
		txt_ts_ip.width = width;
		txt_ts_ip.height = top_height;
		txt_ts.setLayoutParams(txt_ts_ip);

		ViewGroup.LayoutParams View_ip = View0.getLayoutParams();
		View_ip.width = width;
		View0.setLayoutParams(View_ip);

		// 对列表对高宽进行设置
		ViewGroup.LayoutParams list_lin_ip = list_lin.getLayoutParams();
		list_lin_ip.width = width;
		// The list fills the screen height less five row heights. For example, a height of 1920
		// with a top_height of 100 gives 1420.
		list_lin_ip.height = (height - top_height * 5);
		list_lin.setLayoutParams(list_lin_ip);

		ViewGroup.LayoutParams device_list_ip = device_list.getLayoutParams();
		device_list_ip.width = width;
		device_list_ip.height = (height - top_height * 5);
		device_list.setLayoutParams(device_list_ip);

		// 对按钮对高宽进行设置
		ViewGroup.LayoutParams button_lin_ip = button_lin.getLayoutParams();
		button_lin_ip.width = width;
		button_lin_ip.height = top_height;
		button_lin.setLayoutParams(button_lin_ip);

		ViewGroup.LayoutParams button_ip = confirm_bt.getLayoutParams();
		// Both buttons share this LayoutParams object, so each gets width/3.
		button_ip.width = width / 3;
		button_ip.height = top_height;

		confirm_bt.setLayoutParams(button_ip);
		cancel_bt.setLayoutParams(button_ip);

		// getView attaches this listener to every row. It must exist before onResume sets the
		// adapter, which holds because onCreate runs first.
		mCheckBoxOnclick = new CheckBoxOnclick();
		confirm_bt.setOnClickListener(new ConfirmOnclick());
		cancel_bt.setOnClickListener(new ExitOnclick());
	}
	@Override
	protected void onResume() {
		super.onResume();

		if (AppTools.patientInfo != null) {
			txt_ts.setText(getResources().getString(R.string.bound_device) + ": "
					+ AppTools.patientInfo.getPatDeviceMac());
		}

		// deList must be loaded before the preselect loop and before the adapter is set below,
		// since getCount reads its size.
		deList = AppTools.mDBOpenHelper.queryAllDeviceInfo();

		if (AppTools.patientInfo != null	&& AppTools.patientInfo.getPatDeviceMac() != null&& deList != null) {
			for (int i = 0; i < deList.size(); i++) {
				if (deList.get(i).getDeviceMac()
						.equals(AppTools.patientInfo.getPatDeviceMac())) {
					// Stops at the first device whose MAC matches.
					checkDevice=deList.get(i);
					break;
				}
			}
		}

		device_list.setAdapter(mBaseAdapters);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 返回键处理函数
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断用户是否点击了返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class ConfirmOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 未选择设备时不发送绑定请求
			if (AppTools.patientInfo == null || checkDevice == null) {
				return;
			}
			// The request carries the selected device's MAC, the nurse number and the patient's
			// user id.
			String send = SendHttpData.PatMateDeviceData(
					checkDevice.getDeviceMac(),
					AppTools.mNurseInfo.getNurseNum(),
					AppTools.patientInfo.getPatientUserId());
			PatMateDeviceThread pmd = new PatMateDeviceThread();
			pmd.InitThread(mHandler, send);
			pmd.start();
		}
	}

	private class ExitOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

}
