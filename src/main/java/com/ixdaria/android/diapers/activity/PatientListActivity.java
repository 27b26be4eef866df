/*
 * Lists the logged-in nurse's patients, lets the user pick one by tapping a row, and on confirm
 * asks the server to bind the current device to that patient. Every view is sized from the screen
 * dimensions in onCreate. onResume reloads the list from the database and preselects the patient
 * already bound to the device. Row taps set the static checkPatient and reattach the adapter so
 * the highlight moves. The bind request runs on PatMateDeviceThread, which reports back through
 * mHandler as message 301; a reply code of 10 updates and saves the device and patient records,
 * then closes the screen, and any other outcome shows a toast.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaria.android.diapers.R;
import com.ixdaria.android.diapers.entity.PatientInfo;
import com.ixdaria.android.diapers.thread.PatMateDeviceThread;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.SendHttpData;
import com.ixdaria.android.diapers.util.Toolz;

import java.util.List;

public class PatientListActivity extends Activity {

	private PatientListActivity mActivity;
	private View divider_view;
	private Context mContext;
	private LayoutInflater inflater;
	private TextView app_title;
	private TextView txt_ts;
	private LinearLayout list_lin;
	private ListView patient_list;
	private LinearLayout button_lin;
	private Button confirm_bt;
	private Button cancel_bt;
	/**
	 * Static, so other code can read it. It is set in onCreate to 4/5 of the screen width on
	 * screens wider than 1000 pixels and 3/5 otherwise, minus 10.
	 */
	public static int width;
	public static int height;
	private int top_height;
	private CheckBoxOnclick mCheckBoxOnclick;
	/**
	 * Static, so the choice outlives this instance. The adapter reads it to colour the selected
	 * row, and the handler reads it to update the bound patient.
	 */
	public static PatientInfo checkPatient;

	private List<PatientInfo> patList;

	// 存放控件
	public static class ViewHolder {
		TextView text_tv; // 标题
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_patient_list);
		mContext = this;
		mActivity = this;
		Display display = getWindowManager().getDefaultDisplay();
		int width_y = display.getWidth();
		height = display.getHeight();
		top_height = Toolz.setHeightLine(height);
		inflater = LayoutInflater.from(mContext);

		app_title = (TextView) findViewById(R.id.pat_list_title_1);
		divider_view = findViewById(R.id.pat_list_View1);
		txt_ts = (TextView) findViewById(R.id.pat_list_info_tv);
		list_lin = (LinearLayout) findViewById(R.id.pat_list_lin);
		patient_list = (ListView) findViewById(R.id.patient_list);
		button_lin = (LinearLayout) findViewById(R.id.pat_list_bt_lin);
		confirm_bt = (Button) findViewById(R.id.pat_confirm_bt_1);
		cancel_bt = (Button) findViewById(R.id.pat_cancel_bt_1);
		if (width_y > 1000) {
			// Integer division happens first: a 1080 px screen gives 1080/5=216, then
			// 216*4-10=854.
			width = width_y / 5 * 4 - 10;
		} else {
			// A 720 px screen gives 720/5=144, then 144*3-10=422.
			width = width_y / 5 * 3 - 10;
		}

		// 标题
		LayoutParams app_title_ip = app_title.getLayoutParams();
		app_title_ip.width = width;
		app_title_ip.height = top_height;
		app_title.setLayoutParams(app_title_ip);

		// 已绑定病人信息
		LayoutParams txt_ts_ip = txt_ts.getLayoutParams();
		txt_ts_ip.width = width;
		txt_ts_ip.height = top_height;
		txt_ts.setLayoutParams(txt_ts_ip);

		LayoutParams divider_ip = divider_view.getLayoutParams();
		divider_ip.width = width;
		divider_view.setLayoutParams(divider_ip);

		// 病人列表区域
		LayoutParams list_lin_ip = list_lin.getLayoutParams();
		list_lin_ip.width = width;
		// The list takes the screen height minus five top_height rows, leaving room for the title,
		// hint text and buttons.
		list_lin_ip.height = height - top_height * 5;
		list_lin.setLayoutParams(list_lin_ip);

		LayoutParams patient_list_ip = patient_list.getLayoutParams();
		patient_list_ip.width = width;
		patient_list_ip.height = height - top_height * 5;
		patient_list.setLayoutParams(patient_list_ip);

		LayoutParams button_lin_ip = button_lin.getLayoutParams();
		button_lin_ip.width = width;
		button_lin_ip.height = top_height;
		button_lin.setLayoutParams(button_lin_ip);

		LayoutParams button_ip = confirm_bt.getLayoutParams();
		// Both buttons share this one LayoutParams object, so each is a third of the content width
		// and one row tall.
		button_ip.width = width / 3;
		button_ip.height = top_height;
		confirm_bt.setLayoutParams(button_ip);
		cancel_bt.setLayoutParams(button_ip);

		// A single listener instance is attached to every row by getView.
		mCheckBoxOnclick = new CheckBoxOnclick();
		confirm_bt.setOnClickListener(new ConfirmOnclick());
		cancel_bt.setOnClickListener(new ExitOnclick());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 查询在护士的名下的病人信息
		patList = AppTools.mDBOpenHelper.queryAllPatientInfo(AppTools.mNurseInfo
				.getNurseId());
		// patId is null when no device is set. A binding is only looked for when the id is
		// non-negative.
		Integer patId = AppTools.device != null ? AppTools.device.getDeviceUserId() : null;
		if (AppTools.device != null && patId != null && patId >= 0) {
			// 查找设备已绑定的病人
			if (patList != null) {
				for (int i = 0; i < patList.size(); i++) {
					// This finds the first patient whose id matches the device's user id, selects
					// it and shows the bound-patient hint.
					if (patId.equals(patList.get(i).getPatientId())) {
						checkPatient = patList.get(i);
						String str = getResources().getString(
								R.string.bound_patient)
								+ ": " + checkPatient.getPatientName();
						txt_ts.setText(str);
						break;
					}
				}
			}
		}
		// Reattaching the adapter makes the rows reflect the newly loaded patList.
		patient_list.setAdapter(mBaseAdapters);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key just closes the screen and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/******************* 按钮模块 *****************************************/

	private class ConfirmOnclick implements OnClickListener {

		public void onClick(View v) {
			// 发送设备与病人的绑定请求
			if (AppTools.device != null && checkPatient != null) {
				String send = SendHttpData.PatMateDeviceData(
						AppTools.device.getDeviceMac(),
						AppTools.mNurseInfo.getNurseNum(),
						checkPatient.getPatientUserId());
				PatMateDeviceThread pmd = new PatMateDeviceThread();
				pmd.InitThread(mHandler, send);
				pmd.start();
				
			}
		}
	}

	private class ExitOnclick implements OnClickListener {

		public void onClick(View v) {
			finish();
		}
	}

	private class CheckBoxOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v;
			// getView stores the row position as the content description, and it is parsed back
			// here into an index into patList.
			String sid = tv.getContentDescription().toString();
			if (sid != null && sid.length() > 0) {
				PatientInfo info = patList.get(Integer.parseInt(sid));
				if (info != null) {
					checkPatient = info;
					// Resetting the adapter redraws every row, so the highlight colour moves to
					// the new selection.
					patient_list.setAdapter(mBaseAdapters);
				}
			}
		}

	}

	// 主界面处理器
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 301:
				// arg1 is 0 when a reply arrived. Then res[0] holds the result code, res[1] the
				// alarm T value as a double and res[2] the alarm H value as an integer. A value of
				// 1 means failure, and anything else shows the connection prompt.
				int re = msg.arg1;
				String[] res;
				if (re == 0) {
					res = (String[]) msg.obj;
					int num = Integer.parseInt(res[0]);
					if (num == 10) {
						if (checkPatient.getPatDeviceMac() != null
								&& checkPatient.getPatDeviceMac().length() > 0) {
							// If the patient was bound to a different device, that device's stored
							// record is updated with -1 (unbound) first, so the old device no longer
							// points to this patient.
							if (!checkPatient.getPatDeviceMac().equals(AppTools.device.getDeviceMac())) {
								// 解除原设备的绑定
								AppTools.mDBOpenHelper.upDeviceByMac(checkPatient.getPatDeviceMac(), -1);
							}
						}
						// 更改当前设备的报警参数和绑定的病人
						AppTools.device
								.setDeviceAlarmT(Double.parseDouble(res[1]));
						AppTools.device.setDeviceAlarmH(Integer
								.parseInt(res[2]));
						// The device now records the chosen patient as its user, and the patient
						// records this device's MAC and alarm status.
						AppTools.device.setDeviceUserId(checkPatient
								.getPatientId());

						// 更新data表的数据
						AppTools.mDBOpenHelper
								.upDeviceInformation(AppTools.device);
						// 更新Patient表的数据
						checkPatient
								.setPatDeviceMac(AppTools.device.getDeviceMac());
						checkPatient.setPatientAlarmStatus(AppTools.device.getDeviceAlarmStatus());
						AppTools.mDBOpenHelper
								.upPatientInfo(checkPatient);
						// The screen closes only on success. Every other code leaves it open so
						// the user can try again.
						mActivity.finish();
					} else if (num == 0) {
						String nr = getResources().getString(
								R.string.set_up_failed);
						Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
					} else if (num == 1) {
						String nr = getResources()
								.getString(R.string.user_manage_msg_16);
						Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
					} else if (num == 2) {
						String nr = getResources()
								.getString(R.string.user_manage_msg_17);
						Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
					} else if (num == 3) {
						String nr = getResources()
								.getString(R.string.user_manage_msg_18);
						Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
					} else if (num == 4) {
						String nr = getResources()
								.getString(R.string.user_manage_msg_19);
						Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
					}
				} else if (re == 1) {
					String nr = getResources().getString(
							R.string.set_up_failed);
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

	/**
	 * The adapter reads patList directly, so onResume must load patList before the adapter is
	 * attached.
	 */
	BaseAdapter mBaseAdapters = new BaseAdapter() {

		@Override
		public int getCount() {
			return patList.size();
		}

		@Override
		public Object getItem(int i) {
			return patList.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as the item id.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// A row is inflated and sized only when no recycled view is supplied. Recycled rows
			// reuse the holder cached in their tag.
			if (view == null) {
				view = inflater.inflate(R.layout.device_list_item, null);
				holder = new ViewHolder();
				holder.text_tv = (TextView) view
						.findViewById(R.id.item_device_info_tv);
				LayoutParams tv_ip = holder.text_tv.getLayoutParams();
				tv_ip.width = width - 20;
				// Integer division again: a top_height of 75 gives 75/2=37, then 37*3=111.
				tv_ip.height = top_height / 2 * 3;
				holder.text_tv.setLayoutParams(tv_ip);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			PatientInfo pat = patList.get(i);
			String status = getResources().getString(R.string.status_tv) + " ";
			// A status of 1 shows the left-hospital text. Any other value shows the in-hospital
			// text with the bed number from getPatientNum.
			if (pat.getPatientStatus() == 1) {
				status += getResources().getString(R.string.leave_hospital);
			} else {
				status += getResources().getString(R.string.be_in_hospital)
						+ "  "
						+ getResources().getString(R.string.bed_number) + " "
						+ pat.getPatientNum();
			}
			String device = getResources().getString(R.string.bound_device)
					+ ": ";
			if (pat.getPatDeviceMac() != null
					&& pat.getPatDeviceMac().length() > 0) {
				device += pat.getPatDeviceMac();
			} else {
				device += getResources().getString(R.string.unbound);
			}
			String text = getResources().getString(R.string.full_name) + " "
					+ pat.getPatientName() + "\n" + status + "\n" + device;
			// The selected patient's row is drawn in colors_1, and all other rows in black.
			if (checkPatient != null
					&& checkPatient.getPatientId() == pat.getPatientId()) {
				holder.text_tv
						.setTextColor(getResources().getColor(R.color.colors_1));
			} else {
				holder.text_tv.setTextColor(getResources().getColor(
						R.color.black));
			}

			holder.text_tv.setText(text);
			// The position is stored for CheckBoxOnclick to read back. The listener is set on
			// every bind, because recycled views may have shown a different row.
			holder.text_tv.setContentDescription("" + i);
			holder.text_tv.setOnClickListener(mCheckBoxOnclick);
			return view;
		}
	};
}
