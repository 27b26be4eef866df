/*
 * Shows a screen with app and version details in a fixed orientation and with no title bar. Every
 * view is sized in code from the screen's pixel dimensions rather than from the layout file.
 * onCreate binds the views, takes one row height from Toolz.setHeightLine and sizes each view as a
 * multiple of that row or of the screen width. Leaving the screen never finishes this activity
 * directly: the back key and both back views post message 2 to MainMenuActivity.me.lets_get_start,
 * and that handler does the navigation.
 */
package com.ixdaria.android.diapers.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.Toolz;

public class VersionActivity extends Activity {
    /**
     * One listener instance is shared by the back arrow image and the back button, so both react
     * identically.
     */
    private BackOnclick mBackOnclick;
    private LinearLayout app_version_top_lin;
    private ImageView app_version_back_img;
    private Button app_version_back_bt;
    private ImageView app_icon_img_1;
    private TextView app_name_tv_1;
    private TextView app_version_tv_1;
    private TextView app_version_tv_2;
    private TextView app_version_tv_3;
    private TextView app_version_bottom_tv;
    /**
     * Screen size in pixels, read once in onCreate; every size set below is derived from these two
     * values.
     */
    private int width;
    private int height;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 固定屏幕方向，不随传感器旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // The window feature must be requested before setContentView, and findViewById only finds
        // these views after it, so this order matters.
        setContentView(R.layout.activity_version);
        // 关联控件
        app_version_top_lin = (LinearLayout) findViewById(R.id.app_version_top_lin);
        app_version_back_img = (ImageView) findViewById(R.id.app_version_back_img);
        app_version_back_bt = (Button) findViewById(R.id.app_version_back_bt);
        app_icon_img_1 = (ImageView) findViewById(R.id.app_icon_img);
        app_name_tv_1 = (TextView) findViewById(R.id.app_name_tv_1);
        app_version_tv_1 = (TextView) findViewById(R.id.app_version_tv_1);
        app_version_tv_2 = (TextView) findViewById(R.id.app_version_tv_2);
        app_version_tv_3 = (TextView) findViewById(R.id.app_version_tv_3);
        app_version_bottom_tv = (TextView) findViewById(R.id.app_version_bottom_tv);
        // 屏幕属性
        Display display = getWindowManager().getDefaultDisplay();// 获取默认的显示设备对象
        width = display.getWidth();// 获取屏幕的宽
        height = display.getHeight();// 获取屏幕的高
        // 设置界面长宽
        // 设置行高
        int top_height = Toolz.setHeightLine(height);
        // 顶部栏
        ViewGroup.LayoutParams top_lin_ip = app_version_top_lin.getLayoutParams();
        top_lin_ip.width = width;
        // The top bar spans the full screen width and is exactly one row tall; that row height is
        // the unit for the rest of the screen.
        top_lin_ip.height = top_height;
        app_version_top_lin.setLayoutParams(top_lin_ip);
        // 返回按钮、图标
        ViewGroup.LayoutParams back_img_ip = app_version_back_img.getLayoutParams();
        // Example: with a 120 px row the back arrow is 60 px tall and 30 px wide, half as wide as
        // it is tall.
        int img_h = top_height / 2;
        back_img_ip.width = img_h / 2;
        back_img_ip.height = img_h;
        app_version_back_img.setLayoutParams(back_img_ip);
        ViewGroup.LayoutParams button_ip = app_version_back_bt.getLayoutParams();
        // The clickable button covers a fifth of the screen width over the full bar height, e.g.
        // 216 px on a 1080 px wide screen, a larger target than the arrow image.
        button_ip.width = width / 5;
        button_ip.height = top_height;
        app_version_back_bt.setLayoutParams(button_ip);
        // app_icon_img
        ViewGroup.LayoutParams app_icon_img_ip = app_icon_img_1.getLayoutParams();// 取控件个性化布局
        // The icon is a square two rows tall and two rows wide.
        app_icon_img_ip.width = top_height * 2;
        app_icon_img_ip.height = top_height * 2;
        app_icon_img_1.setLayoutParams(app_icon_img_ip);
        // app_name_tv
        ViewGroup.LayoutParams app_name_tv_ip = app_name_tv_1.getLayoutParams();// 取控件个性化布局
        app_name_tv_ip.width = width;
        app_name_tv_ip.height = top_height;
        app_name_tv_1.setLayoutParams(app_name_tv_ip);
        // app_version_tv_1
        ViewGroup.LayoutParams app_version_tv_ip = app_version_tv_1.getLayoutParams();// 取控件个性化布局
        app_version_tv_ip.width = width;
        app_version_tv_ip.height = top_height;
        // This same params object is then passed to app_version_tv_2, so both version lines share
        // one instance and any later change to it resizes both.
        app_version_tv_1.setLayoutParams(app_version_tv_ip);
        // app_version_tv_2
        app_version_tv_2.setLayoutParams(app_version_tv_ip);
        // app_version_tv_3：占用剩余高度
        int tv_h = 0;
        // Ten rows are reserved for the other views, and the third version line gets what remains,
        // or zero height if the screen is not taller than ten rows. Example: a 1920 px screen with
        // a 120 px row leaves 1920 - 1200 = 720 px.
        if (height > (top_height * 10))
            tv_h = height - (top_height * 10);
        ViewGroup.LayoutParams app_version_tv_3_ip = app_version_tv_3.getLayoutParams();// 取控件个性化布局
        app_version_tv_3_ip.width = width;
        app_version_tv_3_ip.height = tv_h;
        app_version_tv_3.setLayoutParams(app_version_tv_3_ip);
        // app_version_bottom_tv
        ViewGroup.LayoutParams bottom_tv_ip = app_version_bottom_tv.getLayoutParams();// 取控件个性化布局
        bottom_tv_ip.width = width;
        bottom_tv_ip.height = top_height * 2;
        app_version_bottom_tv.setLayoutParams(bottom_tv_ip);
        // 设置监听
        mBackOnclick = new BackOnclick();
        app_version_back_img.setOnClickListener(mBackOnclick);
        app_version_back_bt.setOnClickListener(mBackOnclick);
        // 设置显示
        app_version_tv_2.setText("Registration ID: " + AppTools.RegistrationId);
    }

    /**
     * Returning true for the back key skips Activity's default back handling, which would close
     * this screen. All other keys fall through to Activity unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            res = true;
            // 通知主菜单返回上一页
            MainMenuActivity.me.lets_get_start.obtainMessage(2).sendToTarget();
        } else
            res = super.onKeyDown(keyCode, event);
        return res;
    }

    // 返回按钮监听
    private class BackOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This sends the same message as the back key, so the button, the arrow and the
            // hardware back key all leave the screen the same way.
            MainMenuActivity.me.lets_get_start.obtainMessage(2).sendToTarget();
        }
    }
}
