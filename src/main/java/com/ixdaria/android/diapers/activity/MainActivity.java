/*
 * Shows the devices stored in the local database as a list and lets the user open, delete or
 * search for devices. onCreate sizes the views from the screen dimensions and checks the location
 * setting and permission; onResume reloads the device list from the shared AppTools.mDBOpenHelper
 * each time the screen comes back. Each list row stores its own index in its content description,
 * and the click and long-click listeners parse that text back into an index into sdi_list. A long
 * press saves that index in deletePosition and opens a confirm dialog; its yes button posts
 * message 0 to mHandler, which deletes the device and reloads the list. Opening a device or
 * pressing search passes control to MainMenuActivity.me through its lets_get_start handler.
 */
package com.ixdaria.android.diapers.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaria.android.diapers.db.DBOpenHelper;
import com.ixdaria.android.diapers.entity.DeviceInformation;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.Toolz;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
    private Button manage_device_back_bt;
    private TextView manage_device_title_tv;
    private Button manage_device_scan_bt;
    private LinearLayout manage_device_list_lin;
    private ListView manage_device_list;//设备列表信息
    /**
     * Screen size in pixels, set in onCreate before SetModuleShow runs; SetModuleShow and getView
     * size their views from it.
     */
    public static int width;
    public static int height;
    /**
     * Base height from Toolz.setHeightLine, set in SetModuleShow; list rows are twice this tall.
     */
    private int top_height;//上方四个模块的高度
    private ChooseDevice mChooseDevice;//点击查看设备
    private BackOnclick mBackOnclick;
    private SearchOnclick mSearchOnclick;
    private Context mContext;
    private MainActivity mActivity;
    /**
     * Backing list for mBaseAdapters; it is reassigned on every reload, and the adapter reads this
     * field on each call rather than keeping its own reference.
     */
    private List<DeviceInformation> sdi_list;//设备list
    private LayoutInflater inflater;//配置填充器
    private LinearLayout manage_device_top;
    /**
     * Keeps the row's TextView on the row view's tag, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView text_tv;
    }
    /**
     * Every method reads sdi_list directly, so the field must be non-null whenever this adapter is
     * attached to the ListView.
     */
    BaseAdapter mBaseAdapters = new BaseAdapter() {
        @Override
        public int getCount() {
            return sdi_list.size();
        }

        @Override
        public Object getItem(int position) {
            return sdi_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // A new row is inflated and sized only once: width is screen width minus 10 and
                // height is 2 * top_height, e.g. 1080 and 120 give 1070 by 240. Recycled rows keep
                // those params.
                convertView = inflater.inflate(R.layout.device_list_item, null);
                holder = new ViewHolder();
                holder.text_tv = (TextView) convertView.findViewById(R.id.item_device_info_tv);
                android.view.ViewGroup.LayoutParams tv_ip = holder.text_tv.getLayoutParams();
                tv_ip.width = width - 10;
                tv_ip.height = top_height * 2;
                holder.text_tv.setLayoutParams(tv_ip);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DeviceInformation sdi = sdi_list.get(position);
            // Builds an HTML status fragment. Status 1 shows only the deactivate text. Otherwise a
            // null or negative user id adds unbound; any other id adds already_bound plus an alarm
            // line, with the alarm text in red when the alarm status is non-zero.
            String st = getResources().getString(R.string.status_tv) + " " + getResources().getString(R.string.normal);//设备状态
            if (sdi.getDeviceStatus() == 1) {
                st = getResources().getString(R.string.status_tv) + " " + getResources().getString(R.string.deactivate);
            } else {//设备是否绑定
                if (sdi.getDeviceUserId() == null || sdi.getDeviceUserId() < 0) {
                    st += " " + getResources().getString(R.string.unbound);
                } else {
                    st += " &nbsp;&nbsp;" + getResources().getString(R.string.already_bound);
                    if (sdi.getDeviceAlarmStatus() == 0) {//报警
                        st += "<br/>" + getResources().getString(R.string.alarm_status) + ": " + getResources().getString(R.string.normal);//无报警
                    } else {
                        st += "<br/>" + getResources().getString(R.string.alarm_status) + ": <font color=\"red\">" + getResources().getString(R.string.alarm) + "</font>";//有报警
                    }
                }
            }
            // The whole text is HTML, so the br tags and font colour take effect only through
            // Html.fromHtml below.
            String text = getResources().getString(R.string.deviceName) + " " + sdi.getDeviceName() + "<br/>" + getResources().getString(R.string.deviceMac) + " " + sdi.getDeviceMac() + "<br/>" + st;
            holder.text_tv.setText(Html.fromHtml(text));
            // The row position is stored as text so the listeners can find the device: row 3
            // stores "3", and a click selects sdi_list.get(3).
            holder.text_tv.setContentDescription(position + "");
            holder.text_tv.setOnClickListener(mChooseDevice);
            holder.text_tv.setOnLongClickListener(DeleteLongClick);//长按删除
            return convertView;
        }
    };
    /**
     * Index of the row chosen for deletion. DeleteLongClick writes it and mHandler reads it later,
     * once the user confirms.
     */
    private int deletePosition = 0;
    //删除设备 长按事件
    private View.OnLongClickListener DeleteLongClick = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            TextView tv = (TextView) v;
            String id = tv.getContentDescription().toString();
            int number = Integer.parseInt(id);
            // The bounds check skips an index from a list that has shrunk since the row was drawn.
            if (sdi_list != null && sdi_list.size() > number) {
                deletePosition = number;
                DeleteAlertDialog(getResources().getString(R.string.ts_delete_device), getResources().getString(R.string.yes), getResources().getString(R.string.no));
            }
            // Consumed, so lifting the finger after a long press does not also open the device.
            return true;
        }
    };

    //删除设备处理
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://删除设备
                    // The index is checked again because the list can be reloaded between the long
                    // press and the confirmation.
                    if (sdi_list != null && sdi_list.size() > deletePosition) {
                        DeviceInformation de = sdi_list.get(deletePosition);
                        if (de != null) {
                            // For a bound device (user id zero or more), the patient record is
                            // updated through updatePatientInfo before the device row is deleted.
                            if (de.getDeviceUserId() != null && de.getDeviceUserId() >= 0) {
                                AppTools.mDBOpenHelper.updatePatientInfo(de.getDeviceUserId(), 2, null, 0);
                            }
                            AppTools.mDBOpenHelper.deleteDeviceById(de.getDeviceId());//删除绑定的设备id
                            // Reloads from the database and replaces a null result with an empty
                            // list so getCount stays valid; setting the adapter again redraws the
                            // rows.
                            sdi_list = AppTools.mDBOpenHelper.queryAllDeviceInfo();
                            if (sdi_list == null) {
                                sdi_list = new ArrayList<DeviceInformation>();
                            }
                            manage_device_list.setAdapter(mBaseAdapters);
                        }
                    }
                    break;
            }
        }
    };

    //页面加载
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);//屏幕方向不跟随传感器
        setContentView(R.layout.activity_main);

        // The display size must be read here, before SetModuleShow divides it up.
        Display display = this.getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        //标题布局
        manage_device_top = (LinearLayout) findViewById(R.id.manage_device_top);
        //标题布局-返回按钮
        manage_device_back_bt = (Button) findViewById(R.id.manage_device_back_bt);
        //标题布局-标题文字
        manage_device_title_tv = (TextView) findViewById(R.id.manage_device_title_tv);
        //标题布局-搜索设备按钮
        manage_device_scan_bt = (Button) findViewById(R.id.manage_device_scan_bt);
        //已配置设备列表布局-设备列表布局
        manage_device_list_lin = (LinearLayout) findViewById(R.id.manage_device_list_lin);
        //已配置设备列表
        manage_device_list = (ListView) findViewById(R.id.manage_device_list);
        mActivity = this;
        mContext = this;
        inflater = LayoutInflater.from(mContext);
        // Needs the views found above and width and height already set.
        SetModuleShow();//设置各模块大小

        mSearchOnclick = new SearchOnclick();
        manage_device_scan_bt.setOnClickListener(mSearchOnclick);
        mBackOnclick = new BackOnclick();
        manage_device_back_bt.setOnClickListener(mBackOnclick);
        mChooseDevice = new ChooseDevice();
        //定位授权
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int permissionState = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION); // 检查该权限是否已经获取
            boolean isOpen = Toolz.isLocationOpen(mContext);//定位是否打开了GPS
            if (!isOpen) {
                Toolz.mLocationPermission = false;
                showDialog(getResources().getString(R.string.toast_msg_1), 1);//去设置打开地址
            } else if (permissionState != PackageManager.PERMISSION_GRANTED) { // 如果没有授予该权限
                // The system prompt is always asked for, on the first launch too, when the rationale
                // flag is still false. After "don't ask again" the system denies at once, and
                // onRequestPermissionsResult then points the user to the app's settings page.
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, Toolz.REQUEST_LOCATION_PERMISSION);
            } else {
                Toolz.mLocationPermission = true;
            }
        }
    }

    //页面返回后执行
    @Override
    protected void onResume() {
        super.onResume();
        // The helper is shared through AppTools and created here only when it is still null, so it
        // exists before the query below.
        if (AppTools.mDBOpenHelper == null) {
            AppTools.mDBOpenHelper = new DBOpenHelper(mContext);
        }
        // Reloading on every resume picks up database changes made while this screen was paused.
        sdi_list = AppTools.mDBOpenHelper.queryAllDeviceInfo();//获取全部设备信息
        // The adapter is attached again even when no rows come back, so the list never keeps rows
        // of devices deleted while this screen was paused.
        if (sdi_list != null) {
            manage_device_list.setAdapter(mBaseAdapters);
        }
    }

    /**
     * 设置各模块大小
     */
    public void SetModuleShow() {
        // All sizes use integer arithmetic. For example, width 1080 and top_height 120 give
        // buttons 216 by 116, a title 628 by 116, and a list height of height - 180. With an odd
        // top_height such as 125, top_height / 2 * 3 is 186, not 187.
        top_height = Toolz.setHeightLine(height);//高度定基准值
        //标题布局
        android.view.ViewGroup.LayoutParams top_lin_ip = manage_device_top.getLayoutParams();
        top_lin_ip.width = width;
        top_lin_ip.height = top_height;
        manage_device_top.setLayoutParams(top_lin_ip);
        //标题布局-返回按钮
        android.view.ViewGroup.LayoutParams bt_ip = manage_device_back_bt.getLayoutParams();
        bt_ip.width = width / 5;
        bt_ip.height = top_height - 4;
        manage_device_back_bt.setLayoutParams(bt_ip);
        //标题布局-搜索设备按钮
        manage_device_scan_bt.setLayoutParams(bt_ip);
        //标题布局-标题文字
        android.view.ViewGroup.LayoutParams tv_ip = manage_device_title_tv.getLayoutParams();
        tv_ip.width = width / 5 * 3 - 20;
        tv_ip.height = top_height - 4;
        manage_device_title_tv.setLayoutParams(tv_ip);

        //已配置设备列表布局-设备列表布局
        android.view.ViewGroup.LayoutParams list_lin_ip = manage_device_list_lin.getLayoutParams();
        list_lin_ip.width = width;
        list_lin_ip.height = height - (top_height / 2 * 3);
        manage_device_list_lin.setLayoutParams(list_lin_ip);

        //已配置设备列表
        android.view.ViewGroup.LayoutParams manage_device_list_ip = manage_device_list.getLayoutParams();
        manage_device_list_ip.width = width;
        manage_device_list_ip.height = height - (top_height / 2 * 3);
        manage_device_list.setLayoutParams(manage_device_list_ip);
    }

    //弹出框 type:0 提示信息 1是去设置
    private void showDialog(String nr, int type) {
        // The dialog cannot be cancelled, so the user must press a button. Type 0 shows nr and
        // closes the activity on confirm. Type 1 ignores nr and shows toast_msg_3; confirm opens
        // the system location settings and cancel closes the activity. Any other type shows an
        // empty dialog.
        Builder builder = new Builder(mContext);
        builder.setCancelable(false);
        String oneButton = getResources().getString(R.string.confirm);
        if (oneButton != null) {
            if (type == 0) {
                String title = getResources().getString(R.string.app_name);
                builder.setTitle(title);
                builder.setMessage(nr);
                builder.setPositiveButton(oneButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                });
            } else if (type == 1) {
                String title = getResources().getString(R.string.app_name);
                builder.setTitle(title);
                builder.setMessage(Html.fromHtml(getResources().getString(R.string.toast_msg_3)));
                builder.setPositiveButton(oneButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent enableLocate = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Started with Toolz.REQUEST_LOCATION_PERMISSION as its request code.
                        startActivityForResult(enableLocate, Toolz.REQUEST_LOCATION_PERMISSION);
                        dialog.dismiss();
                    }
                });
                String twoButton = getResources().getString(R.string.cancel);
                builder.setNegativeButton(twoButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.finish();
                    }
                });
            }
        }
        builder.show();
    }

    /**
     * 跳转权限
     */
    private void showDialogTwo() {
        // Opens this app's details page in system settings so the user can grant location by hand;
        // cancel closes the activity. Unlike showDialog, this dialog can be cancelled.
        new Builder(mContext).setTitle(getResources().getString(R.string.app_name)).setMessage(Html.fromHtml(getResources().getString(R.string.toast_msg_2))) // 对话框标题
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        }).create().show();
    }

    /**
     * @param content   内容
     * @param oneButton >yes
     * @param twoButton >no
     * @describe 弹出框
     */
    private void DeleteAlertDialog(String content, String oneButton, String twoButton) {
        Builder builder = new Builder(mContext);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(content);
        builder.setPositiveButton(oneButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {//yes
                // Only what = 0 matters, because the handler takes the target index from
                // deletePosition, not from the message. Posting through mHandler runs the delete on
                // the main thread after the click callback returns.
                mHandler.obtainMessage(0, 0, 0, 0).sendToTarget();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(twoButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //权限申请结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runs after the system permission prompt. If location is still off, a toast repeats
        // toast_msg_1. If it is on but coarse location was denied, nothing is requested again: with
        // "don't ask again" (the rationale flag is false) showDialogTwo points the user to the app's
        // settings page.
        switch (requestCode) {
            case Toolz.REQUEST_LOCATION_PERMISSION:
                boolean isOpen = Toolz.isLocationOpen(mContext);//定位是否打开了GPS
                if (!isOpen) {
                    Toast.makeText(mActivity, getResources().getString(R.string.toast_msg_1), Toast.LENGTH_SHORT).show();
                } else {
                    int permissionState = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION); // 检查该权限是否已经获取
                    if (permissionState != PackageManager.PERMISSION_GRANTED) { // 如果没有授予该权限
                        // 如果点击了 不再询问，这里就返回false
                        boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
                        if (!showRequestPermission) {
                            Toolz.mLocationPermission = false;
                            showDialogTwo();
                        }
                    }
                }
                break;
        }
    }

    //点击查看详情
    private class ChooseDevice implements OnClickListener {
        @Override
        public void onClick(View view) {
            TextView name = (TextView) view;
            String sid = name.getContentDescription().toString();
            int sid_num = 0;
            // An empty description falls back to index 0, and the size check below guards against
            // a stale index.
            if (sid != null && !sid.equals("")) {
                sid_num = Integer.parseInt(sid);
            }
            if (sdi_list != null && sdi_list.size() > sid_num) {
                DeviceInformation device = sdi_list.get(sid_num);
                if (device != null) {
                    // AppTools.device is set before message 22 is sent, so its handler sees the
                    // newly chosen device.
                    AppTools.device = device;//变换当前使用的设备
                    //通知主菜单切换模块
                    MainMenuActivity.me.lets_get_start.obtainMessage(22).sendToTarget();
                }
            }
        }
    }

    //搜索设备
    private class SearchOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            //通知主菜单切换模块
            MainMenuActivity.me.lets_get_start.obtainMessage(21).sendToTarget();
        }
    }

    //退出
    private class BackOnclick implements OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * These lifecycle overrides only pass the call on to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes this activity and is consumed by returning true; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
