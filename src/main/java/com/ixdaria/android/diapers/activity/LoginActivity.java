/*
 * Runs the login screen for the nurse app. onCreate sizes every widget from the display height,
 * attaches the login click listener and asks for the phone-state permission. onResume creates the
 * shared DBOpenHelper in AppTools if it does not exist yet, and jumps straight to MainMenuActivity
 * when the database already holds a logged-in nurse. A login click checks both fields, builds the
 * request with SendHttpData.LoginData and hands it to a LoginThread along with mHandler. The
 * handler treats message 1 as the login reply: on success it inserts or updates the nurse row,
 * publishes it in AppTools.mNurseInfo and opens the main menu.
 */
package com.ixdaria.android.diapers.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaria.android.diapers.db.DBOpenHelper;
import com.ixdaria.android.diapers.entity.NurseInfo;
import com.ixdaria.android.diapers.thread.LoginThread;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.SendHttpData;
import com.ixdaria.android.diapers.util.Toolz;

/**
 * 功能:用户登录
 */

public class LoginActivity extends Activity {

    private Context mContext;
    /**
     * Holds the same object as this, so the anonymous handler can finish the activity.
     */
    private LoginActivity mLoginActivity;

    private ImageView app_icon_img;
    private TextView app_name_tv_show;

    private LinearLayout login_account_lin;
    private ImageView login_account_img;
    private EditText login_account_et;

    private LinearLayout login_pwd_lin;
    private ImageView login_pwd_img;
    private EditText login_pwd_et;

    private Button login_button;
    private TextView login_version_tv;

    //监听对象
    private LoginOnclick mLoginOnclick;

    //定义屏幕的宽高，最上一排的高度
    private int width, height, top_height;

    /**
     * The handler is built during activity construction, so it runs messages on the main thread's
     * looper. LoginThread is given this handler, so replies reach code that may show toasts and
     * start activities.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 以下是登陆返回的消息
                case 1: {
                    // arg1 of 0 marks a successful reply and any other value shows msg_12. A reply
                    // with arg1 0 but a null obj shows msg_11 instead.
                    int num = msg.arg1;
                    if (num == 0) {
                        // 登陆成功，将登陆信息保存到数据库
                        NurseInfo nurse = (NurseInfo) msg.obj;
                        if (nurse != null) {
                            // 登陆成功
                            NurseInfo nurse_y = AppTools.mDBOpenHelper.queryNurseByNum(nurse.getNurseNum());
                            if (nurse_y == null) {
                                nurse.setNurseLogin(1);
                                // 直接插入数据库
                                AppTools.mDBOpenHelper.insertNurseInfo(nurse);
                                // After the insert the row is read back, so both branches leave
                                // nurse_y holding the database's copy of the nurse.
                                nurse_y = AppTools.mDBOpenHelper.queryNurseByNum(nurse.getNurseNum());
                            } else {
                                // 更新数据库
                                nurse_y.setNursePwd(nurse.getNursePwd());
                                nurse_y.setNurseStatus(nurse.getNurseStatus());
                                nurse_y.setNurseAge(nurse.getNurseAge());
                                nurse_y.setNurseSex(nurse.getNurseSex());
                                nurse_y.setNurseLogin(1);
                                AppTools.mDBOpenHelper.upNurseInfo(nurse_y);
                            }
                            // 保存登录护士信息
                            AppTools.mNurseInfo = nurse_y;
                            Intent intent = new Intent();
                            intent.setClass(getApplication(), MainMenuActivity.class);
                            intent.putExtras(intent);
                            startActivity(intent);
                            // Finishing removes the login screen from the back stack, so Back from
                            // the main menu does not return here.
                            mLoginActivity.finish();
                        } else {
                            // 登录错误
                            String nr = getResources().getString(R.string.user_manage_msg_11);
                            Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String nr = getResources().getString(R.string.user_manage_msg_12);
                        Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //防止程序随传感器自动更改横竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_login);
        //初始化组件
        app_icon_img = (ImageView) findViewById(R.id.app_icon_img_show);
        app_name_tv_show = (TextView) findViewById(R.id.app_name_tv_show);

        login_account_lin = (LinearLayout) findViewById(R.id.login_account_lin);
        login_account_img = (ImageView) findViewById(R.id.login_account_img);
        login_account_et = (EditText) findViewById(R.id.login_account_et);

        login_pwd_lin = (LinearLayout) findViewById(R.id.login_pwd_lin);
        login_pwd_img = (ImageView) findViewById(R.id.login_pwd_img);
        login_pwd_et = (EditText) findViewById(R.id.login_pwd_et);

        login_button = (Button) findViewById(R.id.login_button);
        login_version_tv = (TextView) findViewById(R.id.login_version_tv);

        //信息
        mContext = this;
        mLoginActivity = this;

        //取得屏幕的宽高,方便图片的布局
        Display display = getWindowManager().getDefaultDisplay();
        // These are pixel sizes of the default display. Every size set below is derived from them
        // through top_height.
        width = display.getWidth();
        height = display.getHeight();

        //取得头部高度
        top_height = Toolz.setHeightLine(height);
        //logo图片的宽高
        int icon_img_h = top_height * 2;
        ViewGroup.LayoutParams back_img_ip = app_icon_img.getLayoutParams();
        back_img_ip.width = icon_img_h;
        back_img_ip.height = icon_img_h;
        app_icon_img.setLayoutParams(back_img_ip);

        //头部组件布局
        ViewGroup.LayoutParams app_name_tv_ip = app_name_tv_show.getLayoutParams();
        app_name_tv_ip.width = width;
        app_name_tv_ip.height = top_height;
        app_name_tv_show.setLayoutParams(app_name_tv_ip);

        //第一排组件布局
        ViewGroup.LayoutParams top_lin_ip = login_account_lin.getLayoutParams();
        top_lin_ip.width = width;
        top_lin_ip.height = top_height;
        login_account_lin.setLayoutParams(top_lin_ip);

        // The password row receives the same LayoutParams object as the account row, so any later
        // change to top_lin_ip resizes both rows. The icon and input-field params below are shared
        // the same way.
        login_pwd_lin.setLayoutParams(top_lin_ip);

        //第一排图片布局
        ViewGroup.LayoutParams account_img_ip = login_account_img.getLayoutParams();
        account_img_ip.width = top_height - 10;
        account_img_ip.height = top_height - 10;
        login_account_img.setLayoutParams(account_img_ip);

        login_pwd_img.setLayoutParams(account_img_ip);

        //第一排EditText布局
        ViewGroup.LayoutParams account_et_ip = login_account_et.getLayoutParams();
        account_et_ip.width = width - top_height * 3;
        account_et_ip.height = top_height - 4;
        login_account_et.setLayoutParams(account_et_ip);
        login_pwd_et.setLayoutParams(account_et_ip);

        //底部TextView布局
        ViewGroup.LayoutParams bottom_tv_ip = login_version_tv.getLayoutParams();
        bottom_tv_ip.width = width;
        bottom_tv_ip.height = top_height * 2;
        login_version_tv.setLayoutParams(bottom_tv_ip);

        //登录按钮布局
        ViewGroup.LayoutParams button_ip = login_button.getLayoutParams();
        button_ip.width = width / 3;
        button_ip.height = top_height;
        login_button.setLayoutParams(button_ip);

        //注册监听
        mLoginOnclick = new LoginOnclick();
        login_button.setOnClickListener(mLoginOnclick);

        //获取权限
        requestPermissions();
    }

    /**
     * 重写onResume()方法,在每次结束后重新启动时进行数据的自动登陆判断
     */
    @Override
    protected void onResume() {
        super.onResume();
        //在登陆界面获取权限后再初始化数据库
        if (AppTools.mDBOpenHelper == null) {
            AppTools.mDBOpenHelper = new DBOpenHelper(mContext);
        }
        // A stored logged-in nurse skips the form completely. The login form therefore stays
        // visible only while queryLoginNurse returns null.
        NurseInfo nurse = AppTools.mDBOpenHelper.queryLoginNurse();
        if (nurse != null) {
            AppTools.mNurseInfo = nurse;
            Intent intent = new Intent();
            intent.setClass(getApplication(), MainMenuActivity.class);
            intent.putExtras(intent);
            startActivity(intent);
            finish();
        }
    }

    //请求权限
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.READ_PHONE_STATE}, 100);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity and returns true, so the default Back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //finish()方法退出程序
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 登陆的监听
     */
    private class LoginOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //获取用户名
            String name = login_account_et.getText().toString();
            //获取密码
            String pwd = login_pwd_et.getText().toString();
            // The account is checked first, so when both fields are empty only the account prompt
            // is shown. The null checks reject nothing beyond what the length checks already
            // catch.
            if (name != null && name.length() > 0) {
                if (pwd != null && pwd.length() > 0) {
                    // 信息输入完整提交登录
                    String send = SendHttpData.LoginData(name, pwd);
                    // Each valid click starts a new thread. Repeated clicks send separate
                    // requests, and mHandler handles each reply on its own.
                    LoginThread lg = new LoginThread();
                    lg.InitThread(mHandler, send);
                    lg.start();
                } else {
                    String nr = getResources().getString(R.string.password_presentation);
                    Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
                }
            } else {
                String nr = getResources().getString(R.string.account_presentation);
                Toast.makeText(mContext, nr, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
