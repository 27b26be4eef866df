/*
 * Shows the app's screens as tabs and switches between them, either from a three-button bottom bar
 * or from page codes posted to the public lets_get_start handler. onCreate builds eleven tabs,
 * creates the storage folders, opens the database into AppTools, copies the alarm-sound assets to
 * disk and starts JPush. onResume fills in any shared AppTools state that is still missing and
 * registers a push receiver, and onPause unregisters it. Alarm pushes update patient and device
 * rows, may play the chosen sound for five seconds, and post message 0 to lets_get_start when
 * page_num is 1. Connection pushes set the push alias through mHandler, whose callbacks retry
 * after a minute.
 */
package com.ixdaria.android.diapers.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixdaria.android.diapers.db.DBOpenHelper;
import com.ixdaria.android.diapers.entity.AlarmMusic;
import com.ixdaria.android.diapers.jpush.ActionList;
import com.ixdaria.android.diapers.jpush.ExampleUtil;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.FileHandlerTools;
import com.ixdaria.android.diapers.util.ParseHttpData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainMenuActivity extends TabActivity {

    /**
     * Static, so the host obtained in onCreate is shared by every instance; every page switch in
     * lets_get_start selects a tab through it by tag.
     */
    private static TabHost mTabHost;
    private RadioOnclick mOnclick;
    /**
     * Static reference to the most recently created instance, assigned in onCreate and never
     * cleared in this class.
     */
    public static MainMenuActivity me;

    private RadioButton radio_button0;
    private RadioButton radio_button1;
    private RadioButton radio_button2;
    private Context mContext;

    /**
     * Code of the page last selected through lets_get_start: 0, 1 or 2 for the bar buttons and
     * two-digit codes for sub-pages; codes 301 and 302 leave it unchanged, and the push receiver
     * checks it against 1.
     */
    private int page_num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_main_menu);

        radio_button0 = (RadioButton) findViewById(R.id.radio_button0);
        radio_button1 = (RadioButton) findViewById(R.id.radio_button1);
        radio_button2 = (RadioButton) findViewById(R.id.radio_button2);

        mContext = this;
        me = this;

        // Each bar button gets a third of the screen width minus 10 px; for example, a width of
        // 1080 px gives 1080 / 3 - 10 = 350 px.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        ViewGroup.LayoutParams radio_img_ip = radio_button0.getLayoutParams();
        radio_img_ip.width = width / 3 - 10;
        radio_button0.setLayoutParams(radio_img_ip);
        // The same LayoutParams object is shared by all three buttons, so they always have the
        // same width.
        radio_button1.setLayoutParams(radio_img_ip);
        radio_button2.setLayoutParams(radio_img_ip);

        // Tabs are addressed only by tag, and every indicator uses the app name; the first tab
        // added, patient_manage_page, is shown first, which matches the initial page_num of 0.
        mTabHost = getTabHost();
        mTabHost.addTab(mTabHost.newTabSpec("patient_manage_page").setIndicator(getResources().getString(R.string.app_name))
                .setContent(new Intent(getApplicationContext(), PatientManageActivity.class)));

        mTabHost.addTab(mTabHost.newTabSpec("patient_info_page").setIndicator(getResources().getString(R.string.app_name))
                .setContent(new Intent(getApplicationContext(), PatientInfoActivity.class)));

        mTabHost.addTab(mTabHost.newTabSpec("device_manager_page").setIndicator(getResources().getString(R.string.app_name))
                .setContent(new Intent(getApplicationContext(), MainActivity.class)));

        mTabHost.addTab(mTabHost.newTabSpec("add_device_page").setIndicator(getResources().getString(R.string.app_name))
                .setContent(new Intent(getApplicationContext(), ScanActivity.class)));

        mTabHost.addTab(mTabHost.newTabSpec("device_page").setIndicator(getResources().getString(R.string.app_name))
                .setContent(new Intent(getApplicationContext(), DeviceInfoActivity.class)));

        mTabHost.addTab(mTabHost.newTabSpec("alarm_t_h_set_page").setIndicator(getResources().getString(R.string.app_name))
                .setContent(new Intent(getApplicationContext(), AlarmTHSetActivity.class)));

        mTabHost.addTab(mTabHost.newTabSpec("my_main_page").setIndicator(getResources().getString(R.string.app_name))
                .setContent(new Intent(getApplicationContext(), MyMainActivity.class)));

        mTabHost.addTab(mTabHost.newTabSpec("my_pwd_set_page").setIndicator(getResources().getString(R.string.app_name))
                .setContent(new Intent(getApplicationContext(), MyPwdSetActivity.class)));

        mTabHost.addTab(mTabHost.newTabSpec("alarm_music_page").setIndicator(getResources().getString(R.string.app_name))
                .setContent(new Intent(getApplicationContext(), AlarmMusicActivity.class)));

        mTabHost.addTab(mTabHost.newTabSpec("version_page").setIndicator(getResources().getString(R.string.app_name))
                .setContent(new Intent(getApplicationContext(), VersionActivity.class)));

        mTabHost.addTab(mTabHost.newTabSpec("voice_chat_page").setIndicator(getResources().getString(R.string.app_name))
                .setContent(new Intent(getApplicationContext(), VoiceChatActivity.class)));

        // Highlights the first button to match the tab shown initially.
        setRadioButtonTextColor(0);

        // The folders must exist before the sound files are copied into musicFolder below.
        FileHandlerTools.foundFolder(FileHandlerTools.ItemFolder);
        FileHandlerTools.foundFolder(FileHandlerTools.musicFolder);
        FileHandlerTools.foundFolder(FileHandlerTools.patientImgFolder);

        //初始化数据库
        AppTools.mDBOpenHelper = new DBOpenHelper(mContext);

        // The asset copy runs only when a nurse is already loaded; when onResume loads the nurse
        // instead, it looks up the current sound by id, but no files are copied on that path.
        if (AppTools.mNurseInfo != null) {
            //获取所有铃声并写入到文件目录
            List<AlarmMusic> list = AppTools.mDBOpenHelper.queryAllAlarmMusic();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    AlarmMusic alarmMusic = list.get(i);
                    // Each sound's file name serves both as the target under musicFolder and as
                    // the asset name; insertFile skips targets that already exist.
                    insertFile(FileHandlerTools.musicFolder + "/" + alarmMusic.getAlarmMusicFile()
                            , alarmMusic.getAlarmMusicFile());

                    //获取当前铃声
                    if (alarmMusic.getAlarmMusicId() == AppTools.mNurseInfo.getNurseAlarmMusicId()) {
                        // If several entries share the nurse's sound id, the last one in the list
                        // becomes the current alarm sound.
                        AppTools.mAlarmMusic = alarmMusic;
                    }
                }
            }
        }

        mOnclick = new RadioOnclick();
        radio_button0.setOnClickListener(mOnclick);
        radio_button1.setOnClickListener(mOnclick);
        radio_button2.setOnClickListener(mOnclick);


        //注册极光推送
        JPushInterface.requestPermission(mContext);
        // JPush is initialised after the permission request above.
        initJPush();

    }

    @Override
    protected void onResume() {
        // Fills in shared AppTools fields that are still null; the helper is created first because
        // the nurse and sound lookups both go through it.
        super.onResume();
        if (AppTools.mDBOpenHelper == null) {
            AppTools.mDBOpenHelper = new DBOpenHelper(mContext);
        }
        if (AppTools.mNurseInfo == null) {
            AppTools.mNurseInfo = AppTools.mDBOpenHelper.queryLoginNurse();
        }

        //如果当前铃声为空，读取
        if (AppTools.mAlarmMusic == null) {
            // The sound id comes from the nurse record loaded just above.
            AppTools.mAlarmMusic = AppTools.mDBOpenHelper.queryAlarmMusicById(AppTools.mNurseInfo.getNurseAlarmMusicId());
        }

        // Registering on every resume and unregistering in onPause means pushes reach this
        // activity only while it is in the foreground; a new receiver object is created each time.
        registerMessageReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the receiver field always holds the one
        // registered there.
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * 从asset目录拷贝文件
     *
     * @param path
     */
    public void insertFile(String path, String name) {
        // Copies the asset called name to path, but only when nothing, or something other than a
        // regular file, exists there. A null or empty path does nothing, and any exception is
        // printed and not rethrown.
        try {
            if (path != null && !path.equals("")) {
                File file = new File(path);
                if (!file.exists() || !file.isFile()) {
                    InputStream input = getResources().getAssets().open(name);
                    if (input != null) {
                        FileOutputStream fons = null;
                        try {
                            fons = new FileOutputStream(file);
                            byte[] buf = new byte[512];
                            int len;
                            // read returns -1 at end of stream, and only the len bytes filled by
                            // each read are written.
                            while ((len = input.read(buf)) != -1) {
                                fons.write(buf, 0, len);
                            }
                            fons.close();
                            fons = null;
                        } finally {
                            input.close();
                            // A copy cut short is closed and removed, so a later start copies it
                            // again.
                            if (fons != null) {
                                fons.close();
                                file.delete();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置HOME变色
     *
     * @param num
     */
    private void setRadioButtonTextColor(int num) {
        // Gives the button at index num the colors_1 colour and the other two contents_text; a
        // value other than 0, 1 or 2 changes nothing.
        if (num == 0) {
            radio_button0.setTextColor(getResources().getColor(R.color.colors_1));
            radio_button1.setTextColor(getResources().getColor(R.color.contents_text));
            radio_button2.setTextColor(getResources().getColor(R.color.contents_text));
        } else if (num == 1) {
            radio_button0.setTextColor(getResources().getColor(R.color.contents_text));
            radio_button1.setTextColor(getResources().getColor(R.color.colors_1));
            radio_button2.setTextColor(getResources().getColor(R.color.contents_text));
        } else if (num == 2) {
            radio_button0.setTextColor(getResources().getColor(R.color.contents_text));
            radio_button1.setTextColor(getResources().getColor(R.color.contents_text));
            radio_button2.setTextColor(getResources().getColor(R.color.colors_1));
        }
    }

    //初始化极光推送
    private void initJPush() {
        // The return value is not used.
        ExampleUtil.getAppKey(mContext);
        // JPush collection authorisation is granted before init is called.
        JCollectionAuth.setAuth(mContext, true);
        JPushInterface.init(mContext);
        // Read right after init and kept in AppTools.RegistrationId.
        AppTools.RegistrationId = JPushInterface.getRegistrationID(mContext);
    }

    /**
     * Empty or invalid aliases are dropped silently. Valid ones go through mHandler message 0
     * rather than straight to JPush, so the first attempt and the delayed retries from
     * mAliasCallback share one path.
     */
    private void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            return;
        }
        //调用JPush API设置Alias
        mHandler.obtainMessage(0, 0, 0, alias).sendToTarget();
    }

    /**
     * what 0 carries a String alias in obj, and what 1 carries a Set of tags; other codes are
     * ignored. The handler is bound to the thread that creates the activity, so the JPush calls
     * run there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String alias = (String) msg.obj;
                    JPushInterface.setAlias(mContext, alias, mAliasCallback);
                    break;
                case 1:
                    // Passes a null alias with the tag set; in this class only mTagsCallback's
                    // retry sends what 1.
                    JPushInterface.setAliasAndTags(mContext, null, (Set<String>) msg.obj, mTagsCallback);
                    break;
                default:
            }
        }


    };

    /**
     * Code 0 needs no action. On 6002, if the device is connected, the same alias is re-posted as
     * message 0 after 60,000 ms; any other code is dropped.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    if (ExampleUtil.isConnected(mContext)) {
                        // obtainMessage(0, alias) puts the alias in obj, which is what case 0 of
                        // handleMessage casts back to String.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, alias), 1000 * 60);
                    }
                    break;
            }
        }
    };

    /**
     * Same retry scheme as mAliasCallback, but it re-posts the tag set as message 1.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    break;
                case 6002:
                    if (ExampleUtil.isConnected(mContext)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1, tags), 1000 * 60);
                    }
                    break;
            }
        }

    };

    /**
     * Only senders holding the JPUSH_MESSAGE permission can reach this receiver, and the null
     * scheduler means onReceive runs on the main thread.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(ActionList.CONNECTED_ACTION);
        filter.addAction(ActionList.MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    /**
     * Handles the two push actions registered in registerMessageReceiver; other actions are
     * ignored.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ActionList.CONNECTED_ACTION.equals(action)) {
                if (AppTools.mNurseInfo != null) {
                    // The nurse number is used as the push alias, and nothing is set when no nurse
                    // is loaded.
                    String alias = AppTools.mNurseInfo.getNurseNum();
                    setAlias(alias);
                }
            } else if (ActionList.MESSAGE_RECEIVED_ACTION.equals(action)) {
                String message = intent.getStringExtra(ActionList.KEY_MESSAGE);

                if (message != null) {
                    String[] str = ParseHttpData.ParseSystemAlarmData(message);
                    // Only a six-field result is used: index 1 is the user id, 2 the device MAC, 3
                    // the temperature as a double, 4 the humidity and 5 the alarm status, while
                    // index 0 is not read here. Any other length is ignored.
                    if (str != null && str.length == 6) {
                        double tem = Double.parseDouble(str[3]);
                        int hum = Integer.parseInt(str[4]);
                        int alarm_status = Integer.parseInt(str[5]);
                        // Both rows are updated before any sound or page change.
                        AppTools.mDBOpenHelper.upPatientAlarmByUserId(Integer.parseInt(str[1]), alarm_status);
                        AppTools.mDBOpenHelper.upDeviceAlarmByMac(str[2], alarm_status, hum, tem);

                        //播放报警声
                        if (alarm_status == 1 && player == null) {
                            alarmPlay();
                        }

                        //刷新列表
                        if (page_num == 1) {
                            lets_get_start.obtainMessage(0).sendToTarget();
                        }

                    }
                }
            }
        }
    }

    private MessageReceiver mMessageReceiver;
    /**
     * Page switch keyed by msg.what: 0 to 2 match the bar buttons, and two-digit codes open
     * sub-pages whose tens digit picks the highlighted button (10 gives button 0, 2x button 1, 3x
     * button 2). For example, 22 sets page_num to 22, highlights button 1 and shows device_page.
     * 301 and 302 change only the tab, and unknown codes do nothing.
     */
    public Handler lets_get_start = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 21:
                    page_num = 21;
                    setRadioButtonTextColor(1);
                    mTabHost.setCurrentTabByTag("add_device_page");
                    break;
                case 10:
                    page_num = 10;
                    setRadioButtonTextColor(0);
                    mTabHost.setCurrentTabByTag("patient_info_page");
                    break;
                case 22:
                    page_num = 22;
                    setRadioButtonTextColor(1);
                    mTabHost.setCurrentTabByTag("device_page");
                    break;
                case 23:
                    page_num = 23;
                    setRadioButtonTextColor(1);
                    mTabHost.setCurrentTabByTag("alarm_t_h_set_page");
                    break;
                case 31:
                    page_num = 31;
                    setRadioButtonTextColor(2);
                    mTabHost.setCurrentTabByTag("my_pwd_set_page");
                    break;
                case 32:
                    page_num = 32;
                    setRadioButtonTextColor(2);
                    mTabHost.setCurrentTabByTag("alarm_music_page");
                    break;
                case 301:
                    mTabHost.setCurrentTabByTag("version_page");
                    break;
                case 302:
                    mTabHost.setCurrentTabByTag("voice_chat_page");
                    break;
                case 0:
                    //切换页面，设置不同的页面颜色
                    page_num = 0;
                    setRadioButtonTextColor(0);
                    mTabHost.setCurrentTabByTag("patient_manage_page");
                    break;
                case 1:
                    page_num = 1;
                    setRadioButtonTextColor(1);
                    mTabHost.setCurrentTabByTag("device_manager_page");
                    break;
                case 2:
                    page_num = 2;
                    setRadioButtonTextColor(2);
                    mTabHost.setCurrentTabByTag("my_main_page");
                    break;
            }
        }
    };

    /**
     * Maps each button's content description "0", "1" or "2" to the matching message code, so
     * clicks and posted messages take the same path; any other description is ignored.
     */
    private class RadioOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 将RadioButton对象转换
            RadioButton rb = (RadioButton) v;
            // 获取RadioButton上绑定的值
            String cd = rb.getContentDescription().toString();
            if (cd.equals("0")) {
                lets_get_start.obtainMessage(0).sendToTarget();
            } else if (cd.equals("1")) {
                lets_get_start.obtainMessage(1).sendToTarget();
            } else if (cd.equals("2")) {
                lets_get_start.obtainMessage(2).sendToTarget();
            }
        }
    }


    /**
     * A non-null player means a sound has been loaded since the last playStop.
     */
    private MediaPlayer player;
    private Timer timer;
    private TimerTask mTimerTask;

    /**
     * 播放报警铃声，5秒后停止
     */
    private synchronized void alarmPlay() {

        // Plays only when the nurse's play flag is 1 and a current sound exists. The file is
        // looked up under musicFolder, and if it is missing nothing happens; an IOException is
        // printed and the player that failed is released, so the next alarm builds a new one.
        if (AppTools.mNurseInfo.getNurseAlarmPlay() == 1 && AppTools.mAlarmMusic != null) {
            String file_path = FileHandlerTools.musicFolder + "/" + AppTools.mAlarmMusic.getAlarmMusicFile();
            try {
                File file = new File(file_path);
                if (file != null && file.exists()) {
                    if (player == null) {
                        player = new MediaPlayer();
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }
                    player.setDataSource(file.getAbsolutePath());
                    player.prepare();
                    player.start();
                    timer = new Timer();
                    mTimerTask = new PlayStopTimerTask();
                    // PlayStopTimerTask runs after 5000 ms and releases the player, which ends
                    // playback.
                    timer.schedule(mTimerTask, 5 * 1000);
                }
            } catch (IOException e) {
                e.printStackTrace();
                playStop();
            }
        }
    }

    /**
     * Stops playback if it is running, releases the player and clears the field, so the next alarm
     * creates a fresh one; it does nothing when player is null.
     */
    public synchronized void playStop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    @Override
    protected synchronized void onDestroy() {
        // Stops any sound and cancels a pending stop task and its timer, so the task cannot run
        // after destruction.
        super.onDestroy();
        playStop();
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's background thread; under this activity's lock, which alarmPlay,
     * playStop and onDestroy share, it releases the player, then cancels and clears both the task
     * and the timer fields.
     */
    public class PlayStopTimerTask extends TimerTask {
        @Override
        public void run() {
            synchronized (MainMenuActivity.this) {
                playStop();
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        }
    }

}
