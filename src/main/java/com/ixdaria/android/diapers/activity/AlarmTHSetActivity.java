/*
 * Lets the user edit the alarm temperature and humidity thresholds of the device held in
 * AppTools.device. onResume fills both fields from the device, and the confirm listener checks
 * each value against 20 to 99 before a SetAlarmThread sends the request built by SendHttpData. The
 * thread reports back through mHandler, which on success writes the values kept in tem and hum to
 * the database and the device object. Back navigation, by key or button, posts message 22 to
 * MainMenuActivity's handler.
 */
package com.ixdaria.android.diapers.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaria.android.diapers.thread.SetAlarmThread;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.SendHttpData;
import com.ixdaria.android.diapers.util.Toolz;

public class AlarmTHSetActivity  extends Activity {
	
	private Context mContext;
	private AlarmTHSetActivity mActivity;
	
	private EditText alarm_t_h_set_tem_edit,alarm_t_h_set_hum_edit;
	private Button alarm_t_h_set_back_bt,alarm_t_h_set_right_bt,alarm_t_h_set_confirm_bt;
	private TextView alarm_t_h_set_tem_tv,alarm_t_h_set_hum_tv,alarm_t_h_set_title_tv;
	private int width,height,top_height;
	/**
	 * Last values sent by the confirm listener; mHandler saves these when the reply arrives, not
	 * whatever the fields show then.
	 */
	private double tem = 0.0;
	private int hum = 0;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.activity_alarm_t_h_set);
		
		// 按钮与文本框
		alarm_t_h_set_back_bt = (Button) findViewById(R.id.alarm_t_h_set_back_bt);
		alarm_t_h_set_title_tv = (TextView) findViewById(R.id.alarm_t_h_set_title_tv);
		alarm_t_h_set_right_bt = (Button) findViewById(R.id.alarm_t_h_set_right_bt);
		alarm_t_h_set_tem_tv = (TextView) findViewById(R.id.alarm_t_h_set_tem_tv);
		alarm_t_h_set_tem_edit = (EditText) findViewById(R.id.alarm_t_h_set_tem_edit);
		alarm_t_h_set_hum_tv = (TextView) findViewById(R.id.alarm_t_h_set_hum_tv);
		alarm_t_h_set_hum_edit = (EditText) findViewById(R.id.alarm_t_h_set_hum_edit);
		alarm_t_h_set_confirm_bt=(Button) findViewById(R.id.alarm_t_h_set_confirm_bt);
		
		mContext=this;
		mActivity=this;
		
		Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth(); 
        height = display.getHeight();
        top_height = Toolz.setHeightLine(height);
        
        // 上部分
        ViewGroup.LayoutParams button_ip = alarm_t_h_set_back_bt.getLayoutParams();
        // Side buttons take a fifth each and the title three fifths minus 10, so at width 720 that
        // is 144, 144 and 422 pixels.
        button_ip.width = width/5;
        button_ip.height = top_height;
        alarm_t_h_set_back_bt.setLayoutParams(button_ip);
        alarm_t_h_set_right_bt.setLayoutParams(button_ip);
        
        ViewGroup.LayoutParams title_tv_ip = alarm_t_h_set_title_tv.getLayoutParams();
        // width/5 divides first, e.g. 721/5 = 144, times 3 = 432, minus 10 = 422.
        title_tv_ip.width = width/5*3-10;
        title_tv_ip.height = top_height;
        alarm_t_h_set_title_tv.setLayoutParams(title_tv_ip);
		
        // Tem Hum
        ViewGroup.LayoutParams tem_tv_ip = alarm_t_h_set_tem_tv.getLayoutParams();
        // Labels and fields span four fifths of the width; each label pair and field pair shares
        // one LayoutParams object.
        tem_tv_ip.width = width/5*4;
        tem_tv_ip.height = top_height;
        alarm_t_h_set_tem_tv.setLayoutParams(tem_tv_ip);
        alarm_t_h_set_hum_tv.setLayoutParams(tem_tv_ip);
        
        ViewGroup.LayoutParams tem_edit_ip = alarm_t_h_set_tem_edit.getLayoutParams();
        tem_edit_ip.width = width/5*4;
        tem_edit_ip.height = top_height;
        alarm_t_h_set_tem_edit.setLayoutParams(tem_edit_ip);
        alarm_t_h_set_hum_edit.setLayoutParams(tem_edit_ip);
        
        // confirm bt
        ViewGroup.LayoutParams confirm_bt_ip = alarm_t_h_set_confirm_bt.getLayoutParams();
        confirm_bt_ip.width = width/3;
        confirm_bt_ip.height = top_height;
        alarm_t_h_set_confirm_bt.setLayoutParams(confirm_bt_ip);
        
        alarm_t_h_set_back_bt.setOnClickListener(new BackOnclick());
        alarm_t_h_set_confirm_bt.setOnClickListener(new ConfirmOnclick());
        
        // 设置文本
        alarm_t_h_set_tem_tv.setText(getResources().getString(R.string.alarm_temperature)+" (20 ~ 99 ℃)");
        alarm_t_h_set_hum_tv.setText(getResources().getString(R.string.alarm_humidity)+" (20 ~ 99 %)");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloaded on every resume, so unconfirmed edits are replaced by the device's stored
		// thresholds.
		if(AppTools.device!=null){
			alarm_t_h_set_tem_edit.setText(""+AppTools.device.getDeviceAlarmT());
			alarm_t_h_set_hum_edit.setText(""+AppTools.device.getDeviceAlarmH());
		}
	}
	
	
	/**
	 * 返回管理页面
	 */
	private class BackOnclick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Posts message 22, the same one the back key sends.
			MainMenuActivity.me.lets_get_start
			.obtainMessage(22)
			.sendToTarget();
		}

	}

	/**
	 * confirm
	 */
	private class ConfirmOnclick implements View.OnClickListener {

		/**
		 * 校验并提交报警温湿度设置
		 */
		@Override
		public void onClick(View arg0) {
			String tem_str = alarm_t_h_set_tem_edit.getText().toString();
			String hum_str = alarm_t_h_set_hum_edit.getText().toString();
			// re counts passed checks: 1 once the temperature is valid, 2 only if the humidity is
			// valid too; "25.5" and "60" give 2, while "15" and "60" stay at 0 with only the
			// temperature toast.
			int re = 0;
			// The values are checked as locals; tem and hum take them only when a request is sent,
			// so a pending reply never saves values that were rejected.
			double tem_in = 0;
			int hum_in = 0;
			if(tem_str!=null&&tem_str.length()>0){
				// Temperature accepts decimals; humidity below is parsed as a whole number.
				tem_in = Double.parseDouble(tem_str);
				if(tem_in>=20&&tem_in<=99){
					re = 1;
				}else{
					String nr = getResources().getString(R.string.device_manage_9_3);
					Toast.makeText(mActivity, nr,
					Toast.LENGTH_SHORT).show();
				}
			}else{
				String nr = getResources().getString(R.string.device_manage_9_3);
				Toast.makeText(mActivity, nr,
				Toast.LENGTH_SHORT).show();
			}
			// Humidity is checked even after a bad temperature, so two bad values produce two
			// toasts.
			if(hum_str!=null&&hum_str.length()>0){
				hum_in = Integer.parseInt(hum_str);
				if(hum_in>=20&&hum_in<=99){
					// 温度和湿度都有效时才提交
					if(re==1){
						re = 2;
					}
				}else{
					String nr = getResources().getString(R.string.device_manage_9_4);
					Toast.makeText(mActivity, nr,
					Toast.LENGTH_SHORT).show();
				}
			}else{
				String nr = getResources().getString(R.string.device_manage_9_4);
				Toast.makeText(mActivity, nr,
				Toast.LENGTH_SHORT).show();
			}
			
			// No request is sent unless both values passed; AppTools.device must be non-null here.
			if(re==2){
				tem = tem_in;
				hum = hum_in;
				String send = SendHttpData.SetAlarmData(AppTools.device.getDeviceMac(), ""+tem, ""+hum);
				// The network call runs on its own thread and answers through mHandler with what
				// 1.
				SetAlarmThread mThread =  new SetAlarmThread();
				mThread.InitThread(mHandler, send);
				mThread.start();
			}
		}

	}
	
	/**
	 * Created with the activity on the UI thread, so replies from SetAlarmThread are handled there
	 * and may show toasts.
	 */
	@SuppressLint("HandlerLeak") public Handler mHandler= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					int re = msg.arg1;
					// arg1 of 0 means a reply arrived; obj then holds the result, where 1 means
					// the thresholds were accepted.
					if(re==0){
						int result = (Integer)msg.obj;
						if(result==1){
							
							// 数据存储在本地
							AppTools.mDBOpenHelper.updateDeviceInfo(AppTools.device.getDeviceId(),5, null, hum,tem);
							AppTools.device.setDeviceAlarmT(tem);
							AppTools.device.setDeviceAlarmH(hum);
							String nr = getResources().getString(R.string.set_up_success);
							Toast.makeText(mContext, nr,
							Toast.LENGTH_SHORT).show();
						}else{
							String nr = getResources().getString(R.string.set_up_failed);
							Toast.makeText(mContext, nr,
							Toast.LENGTH_SHORT).show();
						}
					}else{
						// Any nonzero arg1 shows this one message without touching stored data.
						String nr = getResources().getString(R.string.user_manage_msg_12);
						Toast.makeText(mContext, nr,
						Toast.LENGTH_SHORT).show();
					}
					break;
			}
			
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean re = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	MainMenuActivity.me.lets_get_start
			.obtainMessage(22)
			.sendToTarget();
            // Consuming the back key keeps the default handling from running; leaving the screen
            // is done by the handler receiving 22.
            re = true;
        } else {
        	re = super.onKeyDown(keyCode, event);
        }
        return re;
    }
}
