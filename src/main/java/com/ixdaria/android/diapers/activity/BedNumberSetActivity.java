/*
 * Lets a nurse change the bed number of the patient held in AppTools.patientInfo. onCreate sizes
 * the dialog's rows from the screen size, and onResume puts the current number in the edit box.
 * The confirm button starts a NurSetPatBedThread that is given mHandler, and mHandler's case 0
 * reads the reply. On success the handler saves the number to the local database and to
 * patientInfo and closes the screen; otherwise it shows a toast. patient_num carries the submitted
 * value from the click to the handler.
 */
package com.ixdaria.android.diapers.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaria.android.diapers.thread.NurSetPatBedThread;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.SendHttpData;
import com.ixdaria.android.diapers.util.Toolz;

public class BedNumberSetActivity extends Activity {

	/**
	 * Static, so these hold the screen size last measured by any instance.
	 */
	public static int width;
	public static int height;

	private TextView app_title;
	private View View01;
	private TextView txt_ts;
	private EditText name_edit;
	private LinearLayout button_lin;
	private Button confirm_bt;
	private Button cancel_bt;
	
	private Context mContext;
	private BedNumberSetActivity mActivity;
	/**
	 * Set in EditOnclick just before the request starts and read by the handler when the reply
	 * comes. A second confirm before the reply replaces the value that will be saved.
	 */
	private String patient_num;
	/**
	 * Built when the activity is constructed on the main thread, so replies posted to it are
	 * handled where views and toasts may be used.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only what 0 is handled; any other message is ignored.
			switch (msg.what) {
			case 0:
				int re = msg.arg1;
				// arg1 0 means obj holds an Integer result, and 0 in that result is success. arg1
				// 1 shows the set-up-failed toast, and any other arg1 shows the connection prompt.
				if (re == 0) {
					int num = (Integer) msg.obj;
					if (num == 0) {
						// The database row is updated before the in-memory patientInfo, and then
						// the screen closes, so the screen it returns to sees the new number.
						AppTools.mDBOpenHelper.updatePatientInfo(
								AppTools.patientInfo.getPatientId(), 3,
								patient_num, 0);
						AppTools.patientInfo.setPatientNum(patient_num);
						mActivity.finish();
					} else {
						String nr = getResources().getString(
								R.string.set_up_failed);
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
		setContentView(R.layout.activity_bed_number_set);


		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		app_title = (TextView) findViewById(R.id.bed_number_set_title);
		View01 = findViewById(R.id.bed_number_set_view0);
		txt_ts = (TextView) findViewById(R.id.bed_number_set_ts);
		name_edit = (EditText) findViewById(R.id.bed_number_set_edit);
		button_lin = (LinearLayout) findViewById(R.id.bed_number_set_bt_lin);
		confirm_bt = (Button) findViewById(R.id.bed_number_set_confirm_bt);
		cancel_bt = (Button) findViewById(R.id.bed_number_set_cancel_bt);

		// Every row of this dialog uses this height.
		int top_height = Toolz.setHeightLine(height);

		mContext = this;
		mActivity = this;

		
		// The division is done first, so it truncates. For example, a width of 1080 gives 1080/3 =
		// 360, times 2 = 720.
		int x_width = width / 3 * 2;
		
		// 对标题的高宽进行设置
		ViewGroup.LayoutParams app_title_ip = app_title
				.getLayoutParams();
		app_title_ip.width = x_width;
		app_title_ip.height = top_height;
		app_title.setLayoutParams(app_title_ip);

		// 对提示的高宽进行设置
		ViewGroup.LayoutParams txt_set_time_ip = txt_ts
				.getLayoutParams();
		txt_set_time_ip.width = x_width;
		txt_set_time_ip.height = top_height;
		txt_ts.setLayoutParams(txt_set_time_ip);

		// 对分隔线的高宽进行设置
		ViewGroup.LayoutParams View_ip = View01.getLayoutParams();
		View_ip.width = x_width;
		View01.setLayoutParams(View_ip);

		// 对输入框的高宽进行设置
		ViewGroup.LayoutParams edit_ip = name_edit.getLayoutParams();
		edit_ip.width = x_width;
		edit_ip.height = top_height;
		name_edit.setLayoutParams(edit_ip);
		
		// 对按钮的进行设置
		ViewGroup.LayoutParams button_lin_ip = button_lin.getLayoutParams();
		button_lin_ip.width = x_width;
		button_lin_ip.height = top_height;
		button_lin.setLayoutParams(button_lin_ip);

		// Both buttons are given this one LayoutParams object, so they share the size width/4. For
		// example, a width of 1080 gives 270.
		ViewGroup.LayoutParams button_ip = confirm_bt
				.getLayoutParams();
		button_ip.width = width / 4;
		button_ip.height = top_height;
		
		confirm_bt.setLayoutParams(button_ip);
		cancel_bt.setLayoutParams(button_ip);

		confirm_bt.setOnClickListener(new EditOnclick());
		cancel_bt.setOnClickListener(new ExitOnclick());
	}
	@Override
	protected void onResume(){
		super.onResume();
		if(AppTools.patientInfo !=null){
			// Showing the current number means that confirming without an edit only closes the
			// screen.
			name_edit.setText(AppTools.patientInfo.getPatientNum());
		}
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
	private class EditOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String num = name_edit.getText().toString();
			// Empty input is ignored with no message.
			if (num == null || num.length() <= 0) {
				return;
			}

			// If the number is unchanged, the screen closes and no request is sent.
			if (num.equals(AppTools.patientInfo.getPatientNum())) {
				finish();
				return;
			}

			patient_num = num;

			// The request carries the nurse number, the patient's user id and the new number.
			String send = SendHttpData.SetPatBedData(
					AppTools.mNurseInfo.getNurseNum(),
					AppTools.patientInfo.getPatientUserId(), num);
			NurSetPatBedThread mThread = new NurSetPatBedThread();
			mThread.InitThread(mHandler, send);
			mThread.start();
		}
	}

	private class ExitOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

}
