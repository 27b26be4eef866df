/*
 * Shows the details of the one Bluetooth sensor device held in AppTools.device: name, MAC,
 * battery, connection state, live temperature and humidity, alarm state, bound patient and alarm
 * limits. onCreate sizes every row from the screen width and the header height. onResume makes
 * sure the shared Bluetooth objects, service and database helper exist, points the service at this
 * screen's mHandler and fills the rows from the device record. mHandler then turns service
 * messages into state changes in AppTools, database updates and an alarm tone. Connection state
 * lives in the static AppTools.connect_status and AppTools.de_list, so other screens see the same
 * values.
 */
package com.ixdaria.android.diapers.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaria.android.diapers.R;
import com.ixdaria.android.diapers.db.DBOpenHelper;
import com.ixdaria.android.diapers.entity.PatientInfo;
import com.ixdaria.android.diapers.service.BluetoothService;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.FileHandlerTools;
import com.ixdaria.android.diapers.util.Toolz;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Has no state of its own beyond views, timers and the media player; device, connection and
 * patient data are read from and written back to the static fields of AppTools.
 */
public class DeviceInfoActivity extends Activity {
    private Context mContext;
    private DeviceInfoActivity mActivity;
    private LinearLayout device_info_top;
    private Button device_info_back_bt;
    private TextView device_info_title_tv;
    private Button device_info_right_bt;

    private LinearLayout device_name_item_lin;
    private TextView device_name_item_tv_0;
    private TextView device_name_item_tv_1;
    private ImageView device_name_item_img;

    private LinearLayout device_battery_item_lin;
    private TextView device_mac_item_tv;
    private ImageView device_battery_item_img;
    private TextView device_battery_item_tv;

    private LinearLayout device_connect_item_lin;
    private TextView device_connect_item_tv;
    private Button device_connect_item_bt;

    private LinearLayout device_current_tem_lin;
    private TextView device_current_tem_tv_0;
    private TextView device_current_tem_tv_1;

    private LinearLayout device_current_hum_lin;
    private TextView device_current_hum_tv_0;
    private TextView device_current_hum_tv_1;

    private LinearLayout device_alarm_status_lin;
    private TextView device_alarm_status_tv_0;
    private TextView device_alarm_status_tv_1;

    private LinearLayout device_bound_patient_lin;
    private TextView device_bound_patient_tv_0;
    private TextView device_bound_patient_tv_1;
    private ImageView device_bound_patient_img;

    private LinearLayout device_alarm_tem_lin;
    private TextView device_alarm_tem_tv_0;
    private TextView device_alarm_tem_tv_1;
    private ImageView device_alarm_tem_img;

    private LinearLayout device_alarm_hum_lin;
    private TextView device_alarm_hum_tv_0;
    private TextView device_alarm_hum_tv_1;
    private ImageView device_alarm_hum_img;

    /**
     * Screen size in pixels, read once in onCreate and used only to compute layout widths.
     */
    private int width;
    private int height;
    /**
     * Height of the header bar and of every row, derived from the screen height by
     * Toolz.setHeightLine.
     */
    private int top_height;
    private UpNameOnclick mUpNameOnclick;
    private ConnectOrDisOnclick mConnectOrDisOnclick;
    private SetOnclick mSetOnclick;

    /**
     * One-shot timer that starts battery notifications 500 ms after a successful connect; both it
     * and its task are nulled by the task itself.
     */
    private Timer readBatteryTimer;
    private ReadTimerTask mReadTimerTask;
    /**
     * Task and timer that stop the alarm tone 5000 ms after it starts; both are also cleared by
     * the back key. The player, task and timer are touched only under this activity's lock, as the
     * task runs on the timer thread.
     */
    private TimerTask mTimerTask;
    private Timer timer;
    /**
     * Created lazily by alarmShow and released and nulled by playStop, so each alarm that plays
     * builds a fresh player.
     */
    private MediaPlayer player;
    /**
     * Patient bound to the device, loaded in onResume; null when the device has no user id or the
     * id is not found, and handed to PatientListActivity as is.
     */
    private PatientInfo patInfo;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_device_info);
        // 初始化
        device_info_top = (LinearLayout) findViewById(R.id.device_info_top);
        device_info_back_bt = (Button) findViewById(R.id.device_info_back_bt);
        device_info_title_tv = (TextView) findViewById(R.id.device_info_title_tv);
        device_info_right_bt = (Button) findViewById(R.id.device_info_right_bt);
        device_name_item_lin = (LinearLayout) findViewById(R.id.device_name_item_lin);
        device_name_item_tv_0 = (TextView) findViewById(R.id.device_name_item_tv_0);
        device_name_item_tv_1 = (TextView) findViewById(R.id.device_name_item_tv_1);
        device_name_item_img = (ImageView) findViewById(R.id.device_name_item_img);
        device_battery_item_lin = (LinearLayout) findViewById(R.id.device_battery_item_lin);
        device_mac_item_tv = (TextView) findViewById(R.id.device_mac_item_tv);
        device_battery_item_img = (ImageView) findViewById(R.id.device_battery_item_img);
        device_battery_item_tv = (TextView) findViewById(R.id.device_battery_item_tv);
        device_connect_item_lin = (LinearLayout) findViewById(R.id.device_connect_item_lin);
        device_connect_item_tv = (TextView) findViewById(R.id.device_connect_item_tv);
        device_connect_item_bt = (Button) findViewById(R.id.device_connect_item_bt);
        device_current_tem_lin = (LinearLayout) findViewById(R.id.device_current_tem_lin);
        device_current_tem_tv_0 = (TextView) findViewById(R.id.device_current_tem_tv_0);
        device_current_tem_tv_1 = (TextView) findViewById(R.id.device_current_tem_tv_1);
        device_current_hum_lin = (LinearLayout) findViewById(R.id.device_current_hum_lin);
        device_current_hum_tv_0 = (TextView) findViewById(R.id.device_current_hum_tv_0);
        device_current_hum_tv_1 = (TextView) findViewById(R.id.device_current_hum_tv_1);
        device_alarm_status_lin = (LinearLayout) findViewById(R.id.device_alarm_status_lin);
        device_alarm_status_tv_0 = (TextView) findViewById(R.id.device_alarm_status_tv_0);
        device_alarm_status_tv_1 = (TextView) findViewById(R.id.device_alarm_status_tv_1);
        device_bound_patient_lin = (LinearLayout) findViewById(R.id.device_bound_patient_lin);
        device_bound_patient_tv_0 = (TextView) findViewById(R.id.device_bound_patient_tv_0);
        device_bound_patient_tv_1 = (TextView) findViewById(R.id.device_bound_patient_tv_1);
        device_bound_patient_img = (ImageView) findViewById(R.id.device_bound_patient_img);
        device_alarm_tem_lin = (LinearLayout) findViewById(R.id.device_alarm_tem_lin);
        device_alarm_tem_tv_0 = (TextView) findViewById(R.id.device_alarm_tem_tv_0);
        device_alarm_tem_tv_1 = (TextView) findViewById(R.id.device_alarm_tem_tv_1);
        device_alarm_tem_img = (ImageView) findViewById(R.id.device_alarm_tem_img);
        device_alarm_hum_lin = (LinearLayout) findViewById(R.id.device_alarm_hum_lin);
        device_alarm_hum_tv_0 = (TextView) findViewById(R.id.device_alarm_hum_tv_0);
        device_alarm_hum_tv_1 = (TextView) findViewById(R.id.device_alarm_hum_tv_1);
        device_alarm_hum_img = (ImageView) findViewById(R.id.device_alarm_hum_img);
        mContext = this;
        mActivity = this;
        // 自适应屏幕布局
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        top_height = Toolz.setHeightLine(height);
        ViewGroup.LayoutParams button_ip = device_info_back_bt.getLayoutParams();
        // Back and right buttons share one LayoutParams object, each a fifth of the width; with
        // the 3/5 title this fills the header less 10 px.
        button_ip.width = width / 5;
        button_ip.height = top_height;
        device_info_back_bt.setLayoutParams(button_ip);
        device_info_right_bt.setLayoutParams(button_ip);

        ViewGroup.LayoutParams title_tv_ip = device_info_title_tv.getLayoutParams();
        title_tv_ip.width = width / 5 * 3 -10;
        title_tv_ip.height = top_height;
        device_info_title_tv.setLayoutParams(title_tv_ip);

        // Square icon size is four fifths of the row height, again truncated first: top_height 100
        // gives 100 / 5 * 4 = 80.
        int img_h = top_height / 5 * 4;

        ViewGroup.LayoutParams name_item_tv_ip = device_name_item_tv_0.getLayoutParams();
        // Name label plus icon fill half the row: for width 1080 and img_h 80 the label is 540 -
        // 80 - 10 = 450, and the value text on the other half is 530.
        name_item_tv_ip.width = width / 2 - img_h -10;
        name_item_tv_ip.height = top_height;
        device_name_item_tv_0.setLayoutParams(name_item_tv_ip);

        ViewGroup.LayoutParams name_show_tv_ip = device_name_item_tv_1.getLayoutParams();
        name_show_tv_ip.width = width / 2 -10;
        name_show_tv_ip.height = top_height;
        device_name_item_tv_1.setLayoutParams(name_show_tv_ip);

        // This single LayoutParams object is passed to all four clickable icons, so a later edit
        // to it reaches every one of them.
        ViewGroup.LayoutParams item_img_ip = device_name_item_img.getLayoutParams();
        item_img_ip.width = img_h;
        item_img_ip.height = img_h;
        device_name_item_img.setLayoutParams(item_img_ip);
        device_bound_patient_img.setLayoutParams(item_img_ip);
        device_alarm_tem_img.setLayoutParams(item_img_ip);
        device_alarm_hum_img.setLayoutParams(item_img_ip);

        ViewGroup.LayoutParams mac_item_tv_ip = device_mac_item_tv.getLayoutParams();
        // The MAC text, battery icon (top_height - 10) and battery text (2 * top_height) add up to
        // width - 10 across the row.
        mac_item_tv_ip.width = width -top_height*3;
        mac_item_tv_ip.height = top_height;
        device_mac_item_tv.setLayoutParams(mac_item_tv_ip);

        ViewGroup.LayoutParams battery_item_img_ip = device_battery_item_img.getLayoutParams();
        battery_item_img_ip.width = top_height -10;
        battery_item_img_ip.height = top_height -10;
        device_battery_item_img.setLayoutParams(battery_item_img_ip);

        ViewGroup.LayoutParams battery_item_tv_ip = device_battery_item_tv.getLayoutParams();
        battery_item_tv_ip.width = top_height*2;
        battery_item_tv_ip.height = top_height;
        device_battery_item_tv.setLayoutParams(battery_item_tv_ip);

        ViewGroup.LayoutParams connect_item_tv_ip = device_connect_item_tv.getLayoutParams();
        // The 7/10 label width is shared by the connect, temperature, humidity and alarm-status
        // labels; with the 3/10 value column below, width 1080 gives 746 + 314 = 1060 px.
        connect_item_tv_ip.width = width /10*7 -10;
        connect_item_tv_ip.height = top_height;
        device_connect_item_tv.setLayoutParams(connect_item_tv_ip);
        device_current_tem_tv_0.setLayoutParams(connect_item_tv_ip);
        device_current_hum_tv_0.setLayoutParams(connect_item_tv_ip);
        device_alarm_status_tv_0.setLayoutParams(connect_item_tv_ip);

        ViewGroup.LayoutParams connect_item_bt_ip = device_connect_item_bt.getLayoutParams();
        connect_item_bt_ip.width = width /10*3 -10;
        connect_item_bt_ip.height = top_height;
        device_connect_item_bt.setLayoutParams(connect_item_bt_ip);
        ViewGroup.LayoutParams current_tem_tv_ip = device_current_tem_tv_1.getLayoutParams();
        current_tem_tv_ip.width = width /10*3 -10;
        current_tem_tv_ip.height = top_height;
        device_current_tem_tv_1.setLayoutParams(current_tem_tv_ip);
        device_current_hum_tv_1.setLayoutParams(current_tem_tv_ip);
        device_alarm_status_tv_1.setLayoutParams(current_tem_tv_ip);

        ViewGroup.LayoutParams bound_patient_tv_0_ip = device_bound_patient_tv_0.getLayoutParams();
        // Patient and alarm-limit rows split 6/10 and 4/10 with room for the icon: width 1080,
        // img_h 80 gives 558 + 80 + 422 = 1060 px.
        bound_patient_tv_0_ip.width = width /10*6 -10 -img_h;
        bound_patient_tv_0_ip.height = top_height;
        device_bound_patient_tv_0.setLayoutParams(bound_patient_tv_0_ip);
        device_alarm_tem_tv_0.setLayoutParams(bound_patient_tv_0_ip);
        device_alarm_hum_tv_0.setLayoutParams(bound_patient_tv_0_ip);

        ViewGroup.LayoutParams bound_patient_tv_1_ip = device_bound_patient_tv_1.getLayoutParams();
        bound_patient_tv_1_ip.width = width /10*4 -10;
        bound_patient_tv_1_ip.height = top_height;
        device_bound_patient_tv_1.setLayoutParams(bound_patient_tv_1_ip);
        device_alarm_tem_tv_1.setLayoutParams(bound_patient_tv_1_ip);
        device_alarm_hum_tv_1.setLayoutParams(bound_patient_tv_1_ip);
        // Only the name, patient and two alarm-limit icons and the connect button react to taps;
        // the rows themselves have no listeners.
        device_info_back_bt.setOnClickListener(new BackOnclick());
        mSetOnclick = new SetOnclick();
        device_alarm_tem_img.setOnClickListener(mSetOnclick);
        device_alarm_hum_img.setOnClickListener(mSetOnclick);
        mConnectOrDisOnclick = new ConnectOrDisOnclick();
        device_connect_item_bt.setOnClickListener(mConnectOrDisOnclick);
        mUpNameOnclick = new UpNameOnclick();
        device_name_item_img.setOnClickListener(mUpNameOnclick);
        device_bound_patient_img.setOnClickListener(new SetPatOnclick());
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so edits made in UpNameActivity or
        // PatientListActivity show up here without extra wiring.
        super.onResume();
        //判断蓝牙设备是否开启
        if(AppTools.mBluetoothAdapter ==null){
            BluetoothManager mBM = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            AppTools.mBluetoothManager = mBM;
            AppTools.mBluetoothAdapter = mBM.getAdapter();

            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        }
        if(AppTools.mBluetoothService==null){
            AppTools.mBluetoothService = new BluetoothService();
        }
        // Called on every resume, so the shared service always reports to this activity's mHandler
        // while it is in front.
        AppTools.mBluetoothService.Initialization(mHandler,mContext,AppTools.mBluetoothManager,
                AppTools.mBluetoothAdapter);

        if(AppTools.mDBOpenHelper==null){
            AppTools.mDBOpenHelper = new DBOpenHelper(mContext);
        }
        // With no selected device every row keeps whatever text the layout or a prior resume left.
        if(AppTools.device!=null){
            // device_name_item_tv
            // 名称
            device_name_item_tv_1.setText(AppTools.device.getDeviceName());

            // mac item
            device_mac_item_tv.setText(AppTools.device.getDeviceMac());
            // battery 电量
            device_battery_item_tv.setText(AppTools.device.getBattery()+" %");

            // A device whose MAC is in the shared connected list is marked connected (type 2) even
            // if its own record says otherwise, and that value becomes the global connect_status.
            if(AppTools.de_list!=null&&AppTools.de_list.size()>0){
                for(int i=0;i<AppTools.de_list.size();i++){
                    if(AppTools.de_list.get(i).equals(AppTools.device.getDeviceMac())){
                        AppTools.device.setConnectType(2);// 已连接
                        break;
                    }
                }
            }
            AppTools.connect_status = AppTools.device.getConnectType();
            showPage();

            // A null or negative user id means no patient is bound and the patient value is
            // cleared.
            if(AppTools.device.getDeviceUserId()!=null&&AppTools.device.getDeviceUserId()>=0){
                patInfo = AppTools.mDBOpenHelper.queryPatientById(AppTools.device.getDeviceUserId());
                if(patInfo!=null){
                    device_bound_patient_tv_1.setText(patInfo.getPatientName());
                }else{
                    device_bound_patient_tv_1.setText("");
                }
            }else{
                patInfo = null;
                device_bound_patient_tv_1.setText("");
            }
            // Any alarm status other than 0 is shown as the alarm text in red through
            // Html.fromHtml.
            if(AppTools.device.getDeviceAlarmStatus()==0){
                device_alarm_status_tv_1.setText(getResources().getString(R.string.normal));
            }else{
                device_alarm_status_tv_1.setText(Html.fromHtml("<font color=\"red\">"
                        + getResources().getString(R.string.alarm)+"</font>"));
            }


            // Live readings are reset to 0 here and filled in only by a case 1 message from the
            // service.
            device_current_tem_tv_1.setText("0 ℃");
            device_current_hum_tv_1.setText("0 %");
            device_alarm_tem_tv_1.setText(AppTools.device.getDeviceAlarmT()+" ℃");
            device_alarm_hum_tv_1.setText(AppTools.device.getDeviceAlarmH()+" %");
        }
    }

    /**
     * Maps connect_status to the status text and button label: 0 shows the connect action, 1 and 2
     * both show the disconnect action; any other value leaves both texts as they were.
     */
    private void showPage(){
        if(AppTools.connect_status == 0){
            device_connect_item_tv.setText(getResources().getString(R.string.not_connect));
            device_connect_item_bt.setText(getResources().getString(R.string.connect));
        }else if(AppTools.connect_status == 1){
            device_connect_item_tv.setText(getResources().getString(R.string.connecting));
            device_connect_item_bt.setText(getResources().getString(R.string.disconnect));
        }else if(AppTools.connect_status == 2){
            device_connect_item_tv.setText(getResources().getString(R.string.connected));
            device_connect_item_bt.setText(getResources().getString(R.string.disconnect));
        }
    }
    /**
     * Created while the activity is built on the main thread, so it runs there and may touch
     * views; the service posts its events to it after Initialization.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Records the connection in AppTools, adds the MAC to the shared connected list so
                // onResume recognises it later, then waits 500 ms before turning on battery
                // notifications.
                case 0:// 连接成功
                    AppTools.connect_status = 2;
                    AppTools.device.setConnectType(2);
                    if(AppTools.de_list==null){
                        AppTools.de_list = new ArrayList<>();
                    }
                    AppTools.de_list.add(AppTools.device.getDeviceMac());
                    showPage();
                    // 延时开启电量通知
                    readBatteryTimer = new Timer();
                    mReadTimerTask = new ReadTimerTask();
                    readBatteryTimer.schedule(mReadTimerTask,500);
                    break;
                // 201 and 202 both drop the device back to not connected and take its MAC out of
                // the list; they differ only in the toast shown.
                case 201:
                   AppTools.connect_status = 0;
                   AppTools.device.setConnectType(0);
                    if(AppTools.de_list!=null&&AppTools.de_list.size()>0){
                        AppTools.de_list.remove(AppTools.device.getDeviceMac());
                    }
                   showPage();
                   String nr_201 = getResources().getString(R.string.prompt_connect_fall);
                   Toast.makeText(mActivity,nr_201,Toast.LENGTH_SHORT).show();
                    break;
                case 202:
                    AppTools.connect_status = 0;
                    AppTools.device.setConnectType(0);
                    if(AppTools.de_list!=null&&AppTools.de_list.size()>0){
                        AppTools.de_list.remove(AppTools.device.getDeviceMac());
                    }
                    showPage();
                    String nr_202 = getResources().getString(R.string.prompt_disconnect);
                    Toast.makeText(mActivity,nr_202,Toast.LENGTH_SHORT).show();
                    break;
                // msg.obj must hold an Integer; a value of 0 triggers sendOrder(0,0,0,null) and
                // any other value is ignored.
                case 2:
                    int read = (int) msg.obj;
                    if(read==0){
                        AppTools.mBluetoothService.sendOrder(0,0,0,null);
                    }
                    break;
                case 10:
                    // The battery level arrives in arg2, is stored in the record and in the
                    // database (update code 4), then sendOrder(0,0,0,null) is sent again as in
                    // case 2.
                    int battery = msg.arg2;
                    AppTools.device.setBattery(battery);
                    device_battery_item_tv.setText(battery+"%");
                    AppTools.mDBOpenHelper.updateDeviceInfo(AppTools.device.getDeviceId(),4,
                            null,battery,0.0);
                    AppTools.mBluetoothService.sendOrder(0,0,0,null);
                    break;
                case 1:
                    // re[0] is the temperature and re[1] the humidity as text; re[1] must be a
                    // plain integer, since a value such as "55.0" would make parseInt throw.
                    String[] re = (String[])msg.obj;
                    if(re!=null){
                        device_current_tem_tv_1.setText(re[0]+" ℃");
                        device_current_hum_tv_1.setText(re[1]+" %");
                        double current_t = Double.parseDouble(re[0]);
                        int current_h = Integer.parseInt(re[1]);
                        AppTools.device.setDeviceCurrentT(current_t);
                        AppTools.device.setDeviceCurrentH(current_h);
                        // 保存参数并报警
                        int alarm_status = 0;
                        if(current_t>=AppTools.device.getDeviceAlarmT()){
                            alarm_status = 1;
                            alarmShow();
                        }else if(current_h>=AppTools.device.getDeviceAlarmH()){
                            alarm_status = 1;
                            alarmShow();
                        }else{
                            // Only the normal branch writes status 0 back to the record; the alarm
                            // branches rely on alarmShow setting it to 1.
                            AppTools.device.setDeviceAlarmStatus(alarm_status);
                            device_alarm_status_tv_1.setText(getResources().getString(R.string.normal));
                        }

                        // The stored alarm status comes from the device record, while the patient
                        // row (update code 5) gets the local alarm_status computed from this
                        // reading.
                        AppTools.mDBOpenHelper.upDeviceAlarmById(AppTools.device.getDeviceId(),
                                AppTools.device.getDeviceAlarmStatus(),current_h,current_t);

                        if(!(AppTools.device.getDeviceUserId()==null||AppTools.device.getDeviceUserId()<0)){
                            AppTools.mDBOpenHelper.updatePatientInfo(AppTools.device.getDeviceUserId(),5,null,
                                    alarm_status);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Acts only on the change from no alarm to alarm, so repeated readings above the limit do not
     * restart the tone; the red text is shown whatever the nurse's sound setting.
     */
    private synchronized void alarmShow(){
            // 报警
            if(AppTools.device.getDeviceAlarmStatus()==0){
                AppTools.device.setDeviceAlarmStatus(1);
                device_alarm_status_tv_1.setText(Html.fromHtml("<font color=\"red\">"
                        + getResources().getString(R.string.alarm)+"</font>"));
                // Sound plays only when the nurse's setting is 1, an alarm music entry is chosen
                // and its file exists in the music folder.
                if(AppTools.mNurseInfo.getNurseAlarmPlay()==1){
                   // 播放
                    if(AppTools.mAlarmMusic!=null){
                        String file_path = FileHandlerTools.musicFolder+"/"
                                +AppTools.mAlarmMusic.getAlarmMusicFile();
                        try {
                            File file = new File(file_path);
                            if(file!=null&&file.exists()){
                                // A tone still playing from an earlier alarm is released with its
                                // stop timer, so this alarm starts from a new player.
                                playStop();
                                if(timer!=null){
                                    timer.cancel();
                                }
                                //播放报警音乐文件
                                if(player==null){
                                    player = new MediaPlayer();
                                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                }
                                // playStop above nulled the player, so a new one is built before
                                // setDataSource.
                                player.setDataSource(file.getAbsolutePath());
                                player.prepare();
                                player.start();
                                // The tone is cut off after 5000 ms by PlayStopTimerTask, which
                                // releases the player and cancels this timer.
                                timer = new Timer();
                                mTimerTask = new PlayStopTimerTask();
                                timer.schedule(mTimerTask,5000);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The player that could not load the file is released, not kept.
                            playStop();
                        }
                    }
                }
            }
    }
    /**
     * Stops playback if running, then releases and forgets the player; safe to call when nothing
     * was ever played, as it checks for null first.
     */
    public synchronized void playStop() {
        if (player != null ) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
    @Override
    public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bReturn = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            playStop();
            if(mTimerTask!=null){
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if(timer!=null){
                timer.cancel();
                timer = null;
            }
            MainMenuActivity.me.lets_get_start.obtainMessage(1).sendToTarget();
        } else {
            bReturn = super.onKeyDown(keyCode, event);
        }
        return bReturn;
    }
    /**
     * Runs once on the timer thread 5000 ms after the tone starts; cancelling its own Timer
     * afterwards lets that timer's thread end.
     */
    public class PlayStopTimerTask extends TimerTask {
        public void run() {
            synchronized (DeviceInfoActivity.this) {
                playStop();
                if(mTimerTask!=null){
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
                if(timer!=null){
                    timer.cancel();
                    timer = null;
                }
            }

        }
    }
    /**
     * The on-screen back button also tears down a pending or live connection (status 1 or 2)
     * before posting the same message 1 as the back key.
     */
    private class BackOnclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            playStop();
            if(AppTools.connect_status>=1){
                AppTools.connect_status = 0;
                AppTools.mBluetoothService.StopSendOrder();
                AppTools.mBluetoothService.disconnect(0);
                showPage();
            }
            MainMenuActivity.me.lets_get_start.obtainMessage(1).sendToTarget();
        }
    }
    /**
     * Passes the currently bound patient, possibly null, to PatientListActivity through its static
     * checkPatient field before opening it.
     */
    private class SetPatOnclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(AppTools.device!=null){
                PatientListActivity.checkPatient = patInfo;
                Intent intent = new Intent();
                intent.setClass(getApplication(),PatientListActivity.class);
                startActivity(intent);
            }

        }
    }
    /**
     * Both alarm-limit icons post message 23 to the main menu's handler; this screen does not open
     * an editor itself.
     */
    private class SetOnclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            MainMenuActivity.me.lets_get_start.obtainMessage(23).sendToTarget();
        }
    }
    /**
     * Steps the connection state: 0 goes to 1 and starts ConnectDevice with the MAC and 30, 1 or 2
     * goes to 0 and disconnects; status 2 is reached only through a case 0 message from the
     * service.
     */
    private class ConnectOrDisOnclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(AppTools.mBluetoothService != null && AppTools.device!=null){
                if(AppTools.connect_status == 0){

                    // 连接操作
                    AppTools.connect_status = 1;
                    AppTools.mBluetoothService.ConnectDevice(AppTools.device.getDeviceMac(), 30);
                    showPage();
                }else if(AppTools.connect_status == 1){
                    AppTools.connect_status = 0;
                    // 断开操作
                    AppTools.mBluetoothService.disconnect(0);
                    AppTools.device.setConnectType(0);
                    if(AppTools.de_list!=null&&AppTools.de_list.size()>0) {
                        AppTools.de_list.remove(AppTools.device.getDeviceMac());
                    }
                    showPage();
                }else if(AppTools.connect_status == 2){
                    // 断开操作
                    AppTools.mBluetoothService.disconnect(0);
                    AppTools.device.setConnectType(0);
                    AppTools.connect_status = 0;
                    if(AppTools.de_list!=null&&AppTools.de_list.size()>0) {
                        AppTools.de_list.remove(AppTools.device.getDeviceMac());
                    }
                    showPage();
                }
            }else{
                String nr = getResources().getString(R.string.prompt_select);
                Toast.makeText(mActivity,nr,Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Opens UpNameActivity only when a device is selected; the new name is picked up by onResume
     * on return.
     */
    private class UpNameOnclick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(AppTools.device!=null){
                Intent intent = new Intent();
                intent.setClass(getApplication(), UpNameActivity.class);
                startActivity(intent);
            }
        }
    }
    /**
     * Fires once 500 ms after the connect message, asks the service to enable battery
     * notifications, then cancels itself and its timer so the timer thread ends and both fields
     * are free for the next connect.
     */
    private class ReadTimerTask extends TimerTask {
        public void run() {
            // 打开电量(0x2A19)通知
            AppTools.mBluetoothService.setNotification2A19();
            if(mReadTimerTask!=null){
                mReadTimerTask.cancel();
                mReadTimerTask = null;
            }
            if(readBatteryTimer!=null){
                readBatteryTimer.cancel();
                readBatteryTimer = null;
            }
        }
    }

}
