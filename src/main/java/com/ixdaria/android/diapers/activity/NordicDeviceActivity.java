/*
 * Builds a fixed-orientation screen with a header bar, a two-label status row and three rows that
 * each pair a label with a button. Every view is sized from the display width, and the row height
 * comes from Toolz.setHeightLine applied to the display height. The back key, the header back
 * button and the connect button all close the screen through finish().
 */
package com.ixdaria.android.diapers.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaria.android.diapers.util.Toolz;

/**
 * Nordic 设备界面
 * */
public class NordicDeviceActivity extends Activity {

    private NordicDeviceActivity mActivity;
    private Context mContext;
    private LinearLayout nordic_device_top;
    private Button nordic_device_back_bt;
    private TextView nordic_device_title_tv;
    private Button nordic_device_right_bt;

    private LinearLayout nordic_device_item_lin_0;
    private TextView nordic_device_item_tv_0;
    private TextView nordic_device_item_tv_01;
    private LinearLayout nordic_device_item_lin_1;
    private TextView nordic_device_item_tv_1;
    private Button nordic_device_item_bt_1;
    private LinearLayout nordic_device_item_lin_2;
    private TextView nordic_device_item_tv_2;
    private Button nordic_device_item_bt_2;
    private LinearLayout nordic_device_item_lin_3;
    private TextView nordic_device_item_tv_3;
    private Button nordic_device_item_bt_3;

    private int width;
    private int height;
    private int top_height;
    private int ConnectStatus = 0;
    private int ReadDataStatus = 0;
    private BackOnclick mBackOnclick;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 固定方向，不随传感器旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_nordic_device);

        nordic_device_top = (LinearLayout) findViewById(R.id.nordic_device_top);
        nordic_device_back_bt = (Button) findViewById(R.id.nordic_device_back_bt);
        nordic_device_title_tv = (TextView) findViewById(R.id.nordic_device_title_tv);
        nordic_device_right_bt = (Button) findViewById(R.id.nordic_device_right_bt);

        nordic_device_item_lin_0 = (LinearLayout) findViewById(R.id.nordic_device_item_lin_0);
        nordic_device_item_tv_0 = (TextView) findViewById(R.id.nordic_device_item_tv_0);
        nordic_device_item_tv_01 = (TextView) findViewById(R.id.nordic_device_item_tv_01);
        nordic_device_item_lin_1 = (LinearLayout) findViewById(R.id.nordic_device_item_lin_1);
        nordic_device_item_tv_1 = (TextView) findViewById(R.id.nordic_device_item_tv_1);
        nordic_device_item_bt_1 = (Button) findViewById(R.id.nordic_device_item_bt_1);
        nordic_device_item_lin_2 = (LinearLayout) findViewById(R.id.nordic_device_item_lin_2);
        nordic_device_item_tv_2 = (TextView) findViewById(R.id.nordic_device_item_tv_2);
        nordic_device_item_bt_2 = (Button) findViewById(R.id.nordic_device_item_bt_2);
        nordic_device_item_lin_3 = (LinearLayout) findViewById(R.id.nordic_device_item_lin_3);
        nordic_device_item_tv_3 = (TextView) findViewById(R.id.nordic_device_item_tv_3);
        nordic_device_item_bt_3 = (Button) findViewById(R.id.nordic_device_item_bt_3);

        mContext = this;
        mActivity = this;

        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        // One height for the header and all item rows, derived from the screen height by
        // Toolz.setHeightLine.
        top_height = Toolz.setHeightLine(height);
        // Header buttons each take a fifth of the width, and both share this params object, so
        // changing it resizes both.
        ViewGroup.LayoutParams button_ip = nordic_device_back_bt.getLayoutParams();
        button_ip.width = width / 5;
        button_ip.height = top_height;
        nordic_device_back_bt.setLayoutParams(button_ip);
        nordic_device_right_bt.setLayoutParams(button_ip);

        ViewGroup.LayoutParams title_tv_ip = nordic_device_title_tv.getLayoutParams();
        // Integer division happens first: a width of 1080 gives 1080/5*3-10 = 638 px for the
        // title, leaving a fifth on each side for the buttons.
        title_tv_ip.width = width / 5 * 3 - 10;
        title_tv_ip.height = top_height;
        nordic_device_title_tv.setLayoutParams(title_tv_ip);

        ViewGroup.LayoutParams item_tv_0_ip = nordic_device_item_tv_0.getLayoutParams();
        // The two status labels split the row, each half the width less 10 px, which is 530 px at
        // 1080.
        item_tv_0_ip.width = width / 2 - 10;
        item_tv_0_ip.height = top_height;
        nordic_device_item_tv_0.setLayoutParams(item_tv_0_ip);
        nordic_device_item_tv_01.setLayoutParams(item_tv_0_ip);

        ViewGroup.LayoutParams item_tv_1_ip = nordic_device_item_tv_1.getLayoutParams();
        // Each item row is split in tenths, label 7/10 and button 3/10, each less 10 px. At 1080
        // that is 746 + 314 = 1060 px. At a width of 1085 the remainder is lost, because 1085/10
        // is 108.
        item_tv_1_ip.width = width / 10 * 7 - 10;
        item_tv_1_ip.height = top_height;
        nordic_device_item_tv_1.setLayoutParams(item_tv_1_ip);
        nordic_device_item_tv_2.setLayoutParams(item_tv_1_ip);
        nordic_device_item_tv_3.setLayoutParams(item_tv_1_ip);

        ViewGroup.LayoutParams item_bt_1_ip = nordic_device_item_bt_1.getLayoutParams();
        item_bt_1_ip.width = width / 10 * 3 - 10;
        item_bt_1_ip.height = top_height;
        // All three item buttons share one params object, just as the three labels above do.
        nordic_device_item_bt_1.setLayoutParams(item_bt_1_ip);
        nordic_device_item_bt_2.setLayoutParams(item_bt_1_ip);
        nordic_device_item_bt_3.setLayoutParams(item_bt_1_ip);



        mBackOnclick = new BackOnclick();
        nordic_device_back_bt.setOnClickListener(mBackOnclick);
        nordic_device_item_bt_1.setOnClickListener(new ConnectOnclick());
        nordic_device_item_bt_2.setOnClickListener(new ReadDataOnclick());
        nordic_device_item_bt_3.setOnClickListener(new SendDataOnclick());

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the password screen, the back key here simply finishes this activity and consumes
        // the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 返回结束当前界面
     * */
    private class BackOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * 连接点击事件，结束当前界面
     * */
    private class ConnectOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The connect button does exactly what the back button does: it only closes the
            // screen.
            finish();
        }
    }
    /**
     * 读取数据点击事件
     * */
    private class ReadDataOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }
    /**
     * 发送数据点击事件
     * */
    private class SendDataOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }
}
