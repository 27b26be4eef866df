/*
 * Lets the user rename the device held in AppTools.device. onCreate sizes the widgets from the
 * screen size. onResume makes sure the shared database helper exists and fills the edit box with
 * the current name. Confirm writes a changed, non-empty name to the database and to
 * AppTools.device, then closes; cancel just closes.
 */
package com.ixdaria.android.diapers.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaria.android.diapers.db.DBOpenHelper;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.Toolz;

public class UpNameActivity extends Activity {

	private LinearLayout button_lin;
	/**
	 * Static screen size, overwritten each time onCreate runs.
	 */
	public static int width;
	public static int height;
	private View View01;
	private TextView inductor_title;
	private TextView txt_ts;
	private EditText name_edit;

	private Button confirm_bt;
	private Button cancel_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_up_name);

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();//屏幕宽度
		height = display.getHeight(); //屏幕高度


		inductor_title=(TextView) findViewById(R.id.alter_name_title);
		View01=findViewById(R.id.alter_name_View01);
		txt_ts=(TextView) findViewById(R.id.alter_name_txt_ts);
		name_edit=(EditText) findViewById(R.id.alter_name_edit);


		button_lin=(LinearLayout) findViewById(R.id.alter_name_button_lin);
		confirm_bt=(Button) findViewById(R.id.alter_name_confirm_bt);
		cancel_bt=(Button) findViewById(R.id.alter_name_cancel_bt);

		int top_height = Toolz.setHeightLine(height);
		// Worked example with width 720: x_width = 720/3*2 = 480, and each button is 720/4 = 180,
		// so the two buttons take 360 of the 480-wide row.
		int x_width=width/3*2;
		ViewGroup.LayoutParams inductor_title_ip=inductor_title.getLayoutParams();
		inductor_title_ip.width=x_width;
		inductor_title_ip.height=top_height;
		inductor_title.setLayoutParams(inductor_title_ip);

		ViewGroup.LayoutParams txt_set_time_ip=txt_ts.getLayoutParams();
		txt_set_time_ip.width=x_width;
		txt_set_time_ip.height=top_height;
		txt_ts.setLayoutParams(txt_set_time_ip);

		ViewGroup.LayoutParams View_ip=View01.getLayoutParams();
		View_ip.width=x_width;
		View01.setLayoutParams(View_ip);


		ViewGroup.LayoutParams edit_ip=name_edit.getLayoutParams();
		edit_ip.width=x_width;
		edit_ip.height=top_height;
		name_edit.setLayoutParams(edit_ip);

		ViewGroup.LayoutParams button_lin_ip=button_lin.getLayoutParams();
		button_lin_ip.width=x_width;
		button_lin_ip.height=top_height;
		button_lin.setLayoutParams(button_lin_ip);

		ViewGroup.LayoutParams button_ip=confirm_bt.getLayoutParams();
		button_ip.width=width/4;
		button_ip.height=top_height;
		confirm_bt.setLayoutParams(button_ip);

		// Both buttons share one LayoutParams object, so later changes to either one's params
		// affect both.
		cancel_bt.setLayoutParams(button_ip);

		confirm_bt.setOnClickListener(new EditOnclick());
		cancel_bt.setOnClickListener(new ExitOnclick());



	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppTools.mDBOpenHelper == null) {
			AppTools.mDBOpenHelper = new DBOpenHelper(getApplication());
		}
		// With no current device the edit box keeps its layout default.
		if(AppTools.device!=null){
			name_edit.setText(AppTools.device.getDeviceName());
		}
	}

	// 确定修改
	private class EditOnclick implements View.OnClickListener {

		public void onClick(View v) {
			if(AppTools.device!=null){
				// The empty-string prefix keeps edit a String even when the field holds no text.
				String edit=""+name_edit.getText().toString();
				// An empty or unchanged name writes nothing and leaves the screen open.
				if(edit.length()>0&&!edit.equals(AppTools.device.getDeviceName())){
					if(AppTools.mDBOpenHelper!=null){
						// The in-memory name is changed only after the database call and only when
						// a helper exists; the screen closes either way.
						AppTools.mDBOpenHelper.updateDeviceInfo(AppTools.device.getDeviceId(), 0, edit, 0, 0.0);
						AppTools.device.setDeviceName(edit);
					}
					finish();
				}
			}else{
				finish();
			}
		}
	}

	// 退出
	private class ExitOnclick implements View.OnClickListener {

		public void onClick(View v) {
			finish();
		}

	}

}
