/*
 * Lets a logged-in nurse change their password. Three edit fields hold the old password, the new
 * one and the new one repeated. A confirm click checks them against each other and against the
 * password cached in AppTools.mNurseInfo, and only then starts an UpPwdThread with a request built
 * by SendHttpData.SetPwdData. The worker replies through mHandler, which on success writes the new
 * password into both the cached nurse record and the local database. Leaving the screen, by the
 * back key or the header button, sends message 2 to MainMenuActivity's handler instead of calling
 * finish().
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

import com.ixdaria.android.diapers.thread.UpPwdThread;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.SendHttpData;
import com.ixdaria.android.diapers.util.Toolz;

/**
 * 修改密码界面
 * */
public class MyPwdSetActivity extends Activity {

    private MyPwdSetActivity mActivity;
    private Context mContext;
    private Button my_pwd_set_back_bt;
    private TextView my_pwd_set_title_tv;
    private Button my_pwd_set_right_bt;

    private TextView my_pwd_set_tv_1;
    private EditText my_pwd_set_edit_1;
    private TextView my_pwd_set_tv_2;
    private EditText my_pwd_set_edit_2;
    private TextView my_pwd_set_tv_3;
    private EditText my_pwd_set_edit_3;
    private Button my_pwd_set_confirm_bt;

    private int width;
    private int height;
    private int top_height;
    /**
     * New password from the last confirm click. mHandler reads it when the worker's reply arrives,
     * so it has to be set before the thread starts.
     */
    private String x_pwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 固定方向，不随传感器旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Must come after requestWindowFeature, because the framework refuses window features once
        // content has been set.
        setContentView(R.layout.activity_my_pwd_set);

        my_pwd_set_back_bt = (Button) findViewById(R.id.my_pwd_set_back_bt);
        my_pwd_set_title_tv = (TextView) findViewById(R.id.my_pwd_set_title_tv);
        my_pwd_set_right_bt = (Button) findViewById(R.id.my_pwd_set_right_bt);

        my_pwd_set_tv_1 = (TextView) findViewById(R.id.my_pwd_set_tv_1);
        my_pwd_set_edit_1 = (EditText) findViewById(R.id.my_pwd_set_edit_1);
        my_pwd_set_tv_2 = (TextView) findViewById(R.id.my_pwd_set_tv_2);
        my_pwd_set_edit_2 = (EditText) findViewById(R.id.my_pwd_set_edit_2);
        my_pwd_set_tv_3 = (TextView) findViewById(R.id.my_pwd_set_tv_3);
        my_pwd_set_edit_3 = (EditText) findViewById(R.id.my_pwd_set_edit_3);
        my_pwd_set_confirm_bt = (Button) findViewById(R.id.my_pwd_set_confirm_bt);

        mContext = this;
        mActivity = this;

        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        // Shared row height for the header and every form row, derived from the screen height by
        // Toolz.setHeightLine.
        top_height = Toolz.setHeightLine(height);
        // Back and right buttons share this one LayoutParams object, each a fifth of the width; a
        // width of 1080 gives 216 px.
        ViewGroup.LayoutParams button_ip = my_pwd_set_back_bt.getLayoutParams();
        button_ip.width = width / 5;
        button_ip.height = top_height;
        my_pwd_set_back_bt.setLayoutParams(button_ip);
        my_pwd_set_right_bt.setLayoutParams(button_ip);

        ViewGroup.LayoutParams title_tv_ip = my_pwd_set_title_tv.getLayoutParams();
        // Division happens before multiplication, so the title gets three fifths less 10 px:
        // 1080/5*3-10 = 638, and 216+638+216 = 1070.
        title_tv_ip.width = width / 5 * 3 - 10;
        title_tv_ip.height = top_height;
        my_pwd_set_title_tv.setLayoutParams(title_tv_ip);

        // Labels and edit fields each take four fifths of the width, 864 px at 1080. The three
        // labels share one params object, and so do the three fields.
        ViewGroup.LayoutParams set_tv_ip = my_pwd_set_tv_1.getLayoutParams();
        set_tv_ip.width = width / 5 * 4;
        set_tv_ip.height = top_height;
        my_pwd_set_tv_1.setLayoutParams(set_tv_ip);
        my_pwd_set_tv_2.setLayoutParams(set_tv_ip);
        my_pwd_set_tv_3.setLayoutParams(set_tv_ip);

        ViewGroup.LayoutParams set_edit_ip = my_pwd_set_edit_1.getLayoutParams();
        set_edit_ip.width = width / 5 * 4;
        set_edit_ip.height = top_height;
        my_pwd_set_edit_1.setLayoutParams(set_edit_ip);
        my_pwd_set_edit_2.setLayoutParams(set_edit_ip);
        my_pwd_set_edit_3.setLayoutParams(set_edit_ip);

        ViewGroup.LayoutParams confirm_bt_ip = my_pwd_set_confirm_bt.getLayoutParams();
        // The confirm button is a third of the width, 360 px at 1080.
        confirm_bt_ip.width = width / 3;
        confirm_bt_ip.height = top_height;
        my_pwd_set_confirm_bt.setLayoutParams(confirm_bt_ip);


        my_pwd_set_back_bt.setOnClickListener(new BackOnclick());
        my_pwd_set_confirm_bt.setOnClickListener(new ConfirmOnclick());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key instead of letting the activity finish. Message 2 to the main
        // menu's handler decides what happens next, the same as the header back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainMenuActivity.me.lets_get_start.obtainMessage(2).sendToTarget();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 返回主菜单
     * */
    private class BackOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MainMenuActivity.me.lets_get_start.obtainMessage(2).sendToTarget();
        }
    }
    /**
     * 确认修改
     * */
    private class ConfirmOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String y_pwd = my_pwd_set_edit_1.getText().toString();
            x_pwd = my_pwd_set_edit_2.getText().toString();
            String qr_pwd = my_pwd_set_edit_3.getText().toString();

            // getText().toString() yields a string, so only the length tests filter anything here.
            // Any empty field shows the password_presentation prompt.
            if (y_pwd != null && y_pwd.length() > 0 &&
                    x_pwd != null && x_pwd.length() > 0 &&
                    qr_pwd != null && qr_pwd.length() > 0) {
                // Checks run in a fixed order: new equal to old is rejected first, then a
                // new/confirm mismatch, then the old password against the stored one. For example,
                // old abc and new abc stop here even if the confirm field differs.
                if (y_pwd.equals(x_pwd)) {
                    String re = getResources().getString(R.string.input_new_pwd);
                    Toast.makeText(mActivity, re, Toast.LENGTH_SHORT).show();
                } else if (x_pwd.equals(qr_pwd)) {
                    // The old password is compared locally with the cached nurse record. If no
                    // record is loaded, the request is never sent and the old-password toast
                    // appears.
                    if (AppTools.mNurseInfo != null && AppTools.mNurseInfo.getNursePwd().equals(y_pwd)) {
                        // The request carries the nurse number and the new password; the thread
                        // posts its reply to mHandler.
                        String send = SendHttpData.SetPwdData(AppTools.mNurseInfo.getNurseNum(), x_pwd);

                        UpPwdThread mThread = new UpPwdThread();
                        mThread.InitThread(mHandler, send);
                        mThread.start();

                    } else {
                        String re = getResources().getString(R.string.input_old_pwd);
                        Toast.makeText(mActivity, re, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String re = getResources().getString(R.string.input_qr_pwd);
                    Toast.makeText(mActivity, re, Toast.LENGTH_SHORT).show();
                }
            } else {
                String re = getResources().getString(R.string.password_presentation);
                Toast.makeText(mActivity, re, Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * 处理数据
     * */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only what 1 is handled. When arg1 is 0, obj is read as an Integer status where 0
                // means success; any other arg1 shows user_manage_msg_12.
                case 1: {
                    int re = msg.arg1;
                    if (re == 0) {
                        int num = (Integer) msg.obj;
                        if (num == 0) {
                            // 修改成功
                            AppTools.mNurseInfo.setNursePwd(x_pwd);
                            AppTools.mDBOpenHelper.updateNurseInfo(AppTools.mNurseInfo.getNurseId(), 2, x_pwd, 0);
                            String nr = getResources().getString(R.string.set_up_success);
                            Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
                        } else {
                            String nr = getResources().getString(R.string.set_up_failed);
                            Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String nr = getResources().getString(R.string.user_manage_msg_12);
                        Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
                    }
                }
                    break;
            }
        }
    };
}
