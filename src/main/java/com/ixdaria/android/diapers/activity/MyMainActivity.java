/*
 * Shows the logged-in nurse's profile and settings screen: name, number and status, an alarm-music
 * on/off switch, the selected alarm tune, a volume slider and a logout button. onCreate sizes
 * every row from one unit derived from screen height and wires the click and seek-bar listeners.
 * onResume refreshes the text and switch from the shared AppTools.mNurseInfo and
 * AppTools.mAlarmMusic, so changes made on other screens show when the user comes back. Several
 * actions are not handled here but posted as message codes (1, 31, 32, 301) to
 * MainMenuActivity.me.lets_get_start, so that activity must already exist. Changes to the alarm
 * flag and volume are written both to the in-memory nurse object and to the database through
 * updateNurseInfo.
 */
package com.ixdaria.android.diapers.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.Toolz;

/**
 * Sizes are computed once in onCreate; the text and settings are re-read in every onResume.
 */
public class MyMainActivity extends Activity {

    // 声明对象
    private Context mContext;
    private MyMainActivity mActivity;

    /**
     * Raw display size in pixels, read once in onCreate.
     */
    private int width;
    private int height;
    /**
     * Base row unit returned by Toolz.setHeightLine(height); nearly every width and height below
     * is a multiple or fraction of it.
     */
    private int top_height;

    private LinearLayout my_main_top_lin;
    private ImageView my_main_icon_img;
    private LinearLayout my_main_info_lin;
    private TextView my_main_name_tv;
    private TextView my_main_num_tv, my_main_status_tv;

    private LinearLayout my_set_item_1_lin;
    private TextView my_set_item_1_tv_0;
    private ImageView my_set_item_img_1;

    private LinearLayout alarm_music_lin_1;
    private TextView alarm_music_tv_1;
    private LinearLayout alarm_music_img_lin;
    private ImageView alarm_music_img;
    private LinearLayout alarm_music_lin;
    private TextView alarm_music_tv, alarm_music_select_tv;
    private ImageView alarm_music_select_bt;

    private LinearLayout alarm_volume_set_lin;
    private TextView alarm_volume_tv;
    private ImageView alarm_volume_img_bt, alarm_volume_img_bt_max;
    private SeekBar alarm_volume_seek_bar;

    private LinearLayout my_set_item_2_lin;
    private TextView my_set_item_2_tv_0;
    private ImageView my_set_item_img_2;

    private LinearLayout my_set_item_3_lin;
    private TextView my_set_item_3_tv_0, my_set_item_4_tv_0, my_set_item_5_tv_0;
    private LinearLayout my_set_item_4_lin, my_set_item_5_lin;
    private ImageView my_set_item_img_3, my_set_item_img_4, my_set_item_img_5;

    private Button my_logout_bt;
    private SetPasswordOnclick mSetPasswordOnclick;
    private SelectAlarmMusicOnclick mSelectAlarmMusicOnclick;
    private SwitchAlarmMusicOnclick mSwitchAlarmMusicOnclick;

    private AudioManager audioManage;
    /**
     * Mirrors both the seek bar's progress and the music stream volume; set by getVolume and by
     * the user dragging the slider.
     */
    private int current_volume = 0;
    /**
     * Upper bound of the music stream, used as the seek bar maximum.
     */
    private int max_volume = 0;

    /**
     * Created on the main thread as a field, so messages run on the UI thread after the current
     * event returns.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 101 is handled; any other message is ignored.
            switch (msg.what) {
                case 101://登出系统
                    // Writes code 6 with a zero value for this nurse, then clears the shared nurse
                    // so other screens see no logged-in user; if nobody is logged in, it goes
                    // straight to the login screen.
                    if (AppTools.mNurseInfo != null) {
                        AppTools.mDBOpenHelper.updateNurseInfo(AppTools.mNurseInfo.getNurseId(),
                                6, null, 0);
                        AppTools.mNurseInfo = null;
                    }
                    Intent intent = new Intent();
                    intent.setClass(getApplication(), LoginActivity.class);
                    intent.putExtras(intent);
                    startActivity(intent);
                    // Finishes the main menu activity; this activity is not finished here.
                    MainMenuActivity.me.finish();
                    break;
            }
        }
    };

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws when the window feature is
        // requested too late.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Rotation does not follow the sensor, so the pixel sizes computed once below stay matched
        // to the display.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_my_main);

        // Lookups only work after setContentView has inflated the layout.
        my_main_top_lin = (LinearLayout) findViewById(R.id.my_main_top_lin);
        my_main_icon_img = (ImageView) findViewById(R.id.my_main_icon_img);
        my_main_info_lin = (LinearLayout) findViewById(R.id.my_main_info_lin);
        my_main_name_tv = (TextView) findViewById(R.id.my_main_name_tv);
        my_main_num_tv = (TextView) findViewById(R.id.my_main_num_tv);
        my_main_status_tv = (TextView) findViewById(R.id.my_main_status_tv);

        my_set_item_1_lin = (LinearLayout) findViewById(R.id.my_set_item_1_lin);
        my_set_item_1_tv_0 = (TextView) findViewById(R.id.my_set_item_1_tv_0);
        my_set_item_img_1 = (ImageView) findViewById(R.id.my_set_item_img_1);

        alarm_music_lin_1 = (LinearLayout) findViewById(R.id.alarm_music_lin_1);
        alarm_music_tv_1 = (TextView) findViewById(R.id.alarm_music_tv_1);
        alarm_music_img_lin = (LinearLayout) findViewById(R.id.alarm_music_img_lin);
        alarm_music_img = (ImageView) findViewById(R.id.alarm_music_img);
        alarm_music_lin = (LinearLayout) findViewById(R.id.alarm_music_lin);
        alarm_music_tv = (TextView) findViewById(R.id.alarm_music_tv);
        alarm_music_select_tv = (TextView) findViewById(R.id.alarm_music_select_tv);
        alarm_music_select_bt = (ImageView) findViewById(R.id.alarm_music_select_bt);
        alarm_volume_set_lin = (LinearLayout) findViewById(R.id.alarm_volume_set_lin);
        alarm_volume_tv = (TextView) findViewById(R.id.alarm_volume_tv);
        alarm_volume_img_bt = (ImageView) findViewById(R.id.alarm_volume_img_bt);
        alarm_volume_seek_bar = (SeekBar) findViewById(R.id.alarm_volume_seek_bar);
        alarm_volume_img_bt_max = (ImageView) findViewById(R.id.alarm_volume_img_bt_max);

        my_set_item_2_lin = (LinearLayout) findViewById(R.id.my_set_item_2_lin);
        my_set_item_2_tv_0 = (TextView) findViewById(R.id.my_set_item_2_tv_0);
        my_set_item_img_2 = (ImageView) findViewById(R.id.my_set_item_img_2);

        my_set_item_3_lin = (LinearLayout) findViewById(R.id.my_set_item_3_lin);
        my_set_item_3_tv_0 = (TextView) findViewById(R.id.my_set_item_3_tv_0);
        my_set_item_img_3 = (ImageView) findViewById(R.id.my_set_item_img_3);

        my_set_item_4_lin = (LinearLayout) findViewById(R.id.my_set_item_4_lin);
        my_set_item_4_tv_0 = (TextView) findViewById(R.id.my_set_item_4_tv_0);
        my_set_item_img_4 = (ImageView) findViewById(R.id.my_set_item_img_4);

        my_set_item_5_lin = (LinearLayout) findViewById(R.id.my_set_item_5_lin);
        my_set_item_5_tv_0 = (TextView) findViewById(R.id.my_set_item_5_tv_0);
        my_set_item_img_5 = (ImageView) findViewById(R.id.my_set_item_img_5);

        my_logout_bt = (Button) findViewById(R.id.my_logout_bt);

        mContext = this;
        mActivity = this;

        /* 获取屏幕的宽度和高度 */
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        // Example with height giving top_height 100 and width 1080: the header becomes 1080 x 300
        // and the icon 250 x 250.
        top_height = Toolz.setHeightLine(height);

        ViewGroup.LayoutParams top_lin_ip;
        ViewGroup.LayoutParams top_img_ip;
        ViewGroup.LayoutParams my_main_top_ip = my_main_top_lin.getLayoutParams();
        my_main_top_ip.width = width;
        my_main_top_ip.height = top_height * 3;
        my_main_top_lin.setLayoutParams(my_main_top_ip);

        top_img_ip = my_main_icon_img.getLayoutParams();
        // Division happens before multiplication, so odd units round down, e.g. top_height 101
        // gives 50 * 5 = 250.
        top_img_ip.width = (top_height / 2) * 5;
        top_img_ip.height = (top_height / 2) * 5;
        my_main_icon_img.setLayoutParams(top_img_ip);

        // Leaves four units for the icon and spacing; with width 1080 and unit 100 the info block
        // is 680 wide. It goes negative if the screen is narrower than four units.
        int main_info_w = width - top_height * 4;
        top_lin_ip = my_main_info_lin.getLayoutParams();
        top_lin_ip.width = main_info_w;
        top_lin_ip.height = top_height * 3;
        my_main_info_lin.setLayoutParams(top_lin_ip);

        ViewGroup.LayoutParams my_main_name_tv_ip = my_main_name_tv.getLayoutParams();
        my_main_name_tv_ip.width = (main_info_w - 4);
        my_main_name_tv_ip.height = (top_height / 5) * 3;
        my_main_name_tv.setLayoutParams(my_main_name_tv_ip);
        // The same LayoutParams object is given to all three text views, so a later change to it
        // resizes all of them together.
        my_main_num_tv.setLayoutParams(my_main_name_tv_ip);
        my_main_status_tv.setLayoutParams(my_main_name_tv_ip);

        ViewGroup.LayoutParams set_item_lin_ip;
        // This one params object, 1080 x 100 in the example, is shared by every settings row
        // below; changing its fields later would change every row.
        set_item_lin_ip = my_set_item_1_lin.getLayoutParams();
        set_item_lin_ip.width = width;
        set_item_lin_ip.height = top_height;
        my_set_item_1_lin.setLayoutParams(set_item_lin_ip);

        alarm_music_lin_1.setLayoutParams(set_item_lin_ip);
        alarm_music_lin.setLayoutParams(set_item_lin_ip);
        alarm_volume_set_lin.setLayoutParams(set_item_lin_ip);

        my_set_item_2_lin.setLayoutParams(set_item_lin_ip);
        my_set_item_3_lin.setLayoutParams(set_item_lin_ip);
        my_set_item_4_lin.setLayoutParams(set_item_lin_ip);
        my_set_item_5_lin.setLayoutParams(set_item_lin_ip);

        ViewGroup.LayoutParams set_item_img_ip;
        // Two-thirds of a unit for each row icon, e.g. 100 / 3 * 2 = 66 because integer division
        // truncates first.
        int img_r_w = top_height / 3 * 2;
        set_item_img_ip = my_set_item_img_1.getLayoutParams();
        set_item_img_ip.width = img_r_w;
        set_item_img_ip.height = img_r_w;
        my_set_item_img_1.setLayoutParams(set_item_img_ip);
        alarm_music_select_bt.setLayoutParams(set_item_img_ip);
        alarm_volume_img_bt.setLayoutParams(set_item_img_ip);
        alarm_volume_img_bt_max.setLayoutParams(set_item_img_ip);

        my_set_item_img_2.setLayoutParams(set_item_img_ip);
        my_set_item_img_3.setLayoutParams(set_item_img_ip);
        my_set_item_img_4.setLayoutParams(set_item_img_ip);
        my_set_item_img_5.setLayoutParams(set_item_img_ip);


        ViewGroup.LayoutParams set_item_1_tv_ip = my_set_item_1_tv_0.getLayoutParams();
        // Leaves one unit plus one icon of room, e.g. 1080 - 100 - 66 = 914; shared by all five
        // row labels.
        set_item_1_tv_ip.width = (width - top_height - img_r_w);
        set_item_1_tv_ip.height = top_height;
        my_set_item_1_tv_0.setLayoutParams(set_item_1_tv_ip);
        my_set_item_2_tv_0.setLayoutParams(set_item_1_tv_ip);
        my_set_item_3_tv_0.setLayoutParams(set_item_1_tv_ip);
        my_set_item_4_tv_0.setLayoutParams(set_item_1_tv_ip);
        my_set_item_5_tv_0.setLayoutParams(set_item_1_tv_ip);

        ViewGroup.LayoutParams alarm_music_tv_1_ip = alarm_music_tv_1.getLayoutParams();
        // Splits the alarm-switch row 70/30: with width 1080 the label is 108 * 7 - 100 = 656 and
        // the switch area 108 * 3 = 324.
        alarm_music_tv_1_ip.width = ((width / 10) * 7) - top_height;
        alarm_music_tv_1_ip.height = top_height;
        alarm_music_tv_1.setLayoutParams(alarm_music_tv_1_ip);

        ViewGroup.LayoutParams status_img_lin_ip = alarm_music_img_lin.getLayoutParams();
        status_img_lin_ip.width = (width / 10) * 3;
        status_img_lin_ip.height = top_height;
        alarm_music_img_lin.setLayoutParams(status_img_lin_ip);

        // Switch image is three-fifths of a unit high and 12/5 of that wide, e.g. 100 gives 60
        // high and 12 * 12 = 144 wide.
        int sw_he = top_height / 5 * 3;
        ViewGroup.LayoutParams sw_img_ip = alarm_music_img.getLayoutParams();
        sw_img_ip.width = (sw_he / 5) * 12;
        sw_img_ip.height = sw_he;
        alarm_music_img.setLayoutParams(sw_img_ip);

        ViewGroup.LayoutParams alarm_music_tv_ip = alarm_music_tv.getLayoutParams();
        // 40 percent minus an icon, e.g. 432 - 66 = 366; shared by the music and volume labels.
        alarm_music_tv_ip.width = (width / 10) * 4 - img_r_w;
        alarm_music_tv_ip.height = top_height;
        alarm_music_tv.setLayoutParams(alarm_music_tv_ip);
        alarm_volume_tv.setLayoutParams(alarm_music_tv_ip);

        ViewGroup.LayoutParams alarm_music_select_tv_ip = alarm_music_select_tv.getLayoutParams();
        // 60 percent minus a unit for the selected tune name, e.g. 648 - 100 = 548.
        alarm_music_select_tv_ip.width = (width / 10) * 6 - top_height;
        alarm_music_select_tv_ip.height = top_height;
        alarm_music_select_tv.setLayoutParams(alarm_music_select_tv_ip);

        ViewGroup.LayoutParams seek_bar_Ip = alarm_volume_seek_bar.getLayoutParams();
        // Only the width is set, so the layout's own height is kept; e.g. 648 - 66 - 100 = 482.
        seek_bar_Ip.width = (width / 10) * 6 - img_r_w - top_height;
        alarm_volume_seek_bar.setLayoutParams(seek_bar_Ip);

        ViewGroup.LayoutParams my_logout_bt_ip = my_logout_bt.getLayoutParams();
        my_logout_bt_ip.width = width / 2;
        my_logout_bt_ip.height = top_height;
        my_logout_bt.setLayoutParams(my_logout_bt_ip);
        my_logout_bt.setOnClickListener(new LogoutOnclick());

        // Needed before onResume calls getVolume, which always follows onCreate.
        audioManage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mSetPasswordOnclick = new SetPasswordOnclick();
        my_set_item_img_1.setOnClickListener(mSetPasswordOnclick);

        mSwitchAlarmMusicOnclick = new SwitchAlarmMusicOnclick();
        alarm_music_img.setOnClickListener(mSwitchAlarmMusicOnclick);

        mSelectAlarmMusicOnclick = new SelectAlarmMusicOnclick();
        alarm_music_select_bt.setOnClickListener(mSelectAlarmMusicOnclick);

        my_set_item_img_2.setOnClickListener(new VersionOnclick());
        my_set_item_img_3.setOnClickListener(new VoiceChatOnclick());
        my_set_item_img_4.setOnClickListener(new BaiduTTSOnclick());
        my_set_item_img_5.setOnClickListener(new NordicDeviceOnclick());

        // Acts only on user drags, so the setProgress call in getVolume does not write the volume
        // back to the database.
        alarm_volume_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    current_volume = progress;
                    // Applies the value to the music stream without a system UI flag, then stores
                    // it on the nurse and in the database under code 8.
                    audioManage.setStreamVolume(AudioManager.STREAM_MUSIC, current_volume, 0);
                    AppTools.mNurseInfo.setNurseAlarmVolume(current_volume);
                    AppTools.mDBOpenHelper.updateNurseInfo(AppTools.mNurseInfo.getNurseId(),
                            8, null, current_volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始拖动
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 停止拖动
            }
        });

        // Rows 3 to 5 are hidden; their click listeners stay attached but cannot be tapped while
        // the rows are GONE.
        my_set_item_3_lin.setVisibility(View.GONE);
        my_set_item_4_lin.setVisibility(View.GONE);
        my_set_item_5_lin.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reused first for the status text and then for the alarm tune name.
        String status_re = "";
        if (AppTools.mNurseInfo != null) {
            my_main_name_tv.setText(getResources().getString(R.string.full_name) + AppTools.mNurseInfo.getNurseName());
            my_main_num_tv.setText(getResources().getString(R.string.job_number) + AppTools.mNurseInfo.getNurseNum());
            // Default text for any status other than 1 or 2, including 0.
            status_re = getResources().getString(R.string.nurse_status_1);
            if (AppTools.mNurseInfo.getNurseStatus() == 1) {
                status_re = getResources().getString(R.string.nurse_status_2);
            } else if (AppTools.mNurseInfo.getNurseStatus() == 2) {
                status_re = getResources().getString(R.string.nurse_status_3);
            }
            my_main_status_tv.setText(getResources().getString(R.string.status_tv) + status_re);

            // Only 0 shows the off image; every other value shows on.
            if (AppTools.mNurseInfo.getNurseAlarmPlay() == 0) {
                alarm_music_img.setImageResource(R.drawable.off_img);
            } else {
                alarm_music_img.setImageResource(R.drawable.on_img);
            }

            // Applies the stored volume to the music stream and moves the slider to it.
            getVolume(AppTools.mNurseInfo.getNurseAlarmVolume());
        }

        // Built-in tunes get a localized name; when alarmMusicName returns an empty string the
        // stored tune name is shown.
        if (AppTools.mAlarmMusic != null) {
            status_re = alarmMusicName(AppTools.mAlarmMusic.getAlarmMusicId());
            if (status_re.equals("")) {
                status_re = AppTools.mAlarmMusic.getAlarmMusicName();
            }
            alarm_music_select_tv.setText(status_re);
        }
    }

    /**
     * Maps tune ids 0 to 8 to localized string resources; any other id returns an empty string,
     * which onResume uses as the signal to fall back to the stored name.
     */
    private String alarmMusicName(int key) {
        String status_re = "";
        switch (key) {
            case 0:
                status_re = getResources().getString(R.string.alarm__music_1);
                break;
            case 1:
                status_re = getResources().getString(R.string.alarm__music_2);
                break;
            case 2:
                status_re = getResources().getString(R.string.alarm__music_3);
                break;
            case 3:
                status_re = getResources().getString(R.string.alarm__music_4);
                break;
            case 4:
                status_re = getResources().getString(R.string.alarm__music_5);
                break;
            case 5:
                status_re = getResources().getString(R.string.alarm__music_6);
                break;
            case 6:
                status_re = getResources().getString(R.string.alarm__music_7);
                break;
            case 7:
                status_re = getResources().getString(R.string.alarm__music_8);
                break;
            case 8:
                status_re = getResources().getString(R.string.alarm__music_9);
                break;
        }
        return status_re;
    }

    /**
     * A null volume reads the current system music volume instead of setting it; a value is
     * applied to the stream first. The maximum is set before the progress so the progress is not
     * clamped to the seek bar's previous maximum, e.g. volume 12 with max 15.
     */
    public void getVolume(Integer volume) {
        max_volume = audioManage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A non-null Integer is unboxed into the int field.
        if (volume != null) {
            current_volume = volume;
            audioManage.setStreamVolume(AudioManager.STREAM_MUSIC, current_volume, 0);
        } else {
            current_volume = audioManage.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        alarm_volume_seek_bar.setMax(max_volume);
        alarm_volume_seek_bar.setProgress(current_volume);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: it returns true and posts code 1 to the main menu instead of running
        // the default back handling; other keys get the default.
        boolean re = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainMenuActivity.me.lets_get_start.obtainMessage(1).sendToTarget();
        } else {
            re = super.onKeyDown(keyCode, event);
        }
        return re;
    }

    /**
     * Handled by the main menu through code 31.
     */
    private class SetPasswordOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MainMenuActivity.me.lets_get_start.obtainMessage(31).sendToTarget();
        }
    }

    /**
     * Flips the flag between 0 and 1, updating the image and the database under code 9; any
     * non-zero value counts as on and becomes 0. Does nothing when no nurse is logged in.
     */
    private class SwitchAlarmMusicOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (AppTools.mNurseInfo != null) {
                if (AppTools.mNurseInfo.getNurseAlarmPlay() == 0) {
                    AppTools.mNurseInfo.setNurseAlarmPlay(1);
                    alarm_music_img.setImageResource(R.drawable.on_img);
                    AppTools.mDBOpenHelper.updateNurseInfo(AppTools.mNurseInfo.getNurseId(),
                            9, null, 1);
                } else {
                    AppTools.mNurseInfo.setNurseAlarmPlay(0);
                    alarm_music_img.setImageResource(R.drawable.off_img);
                    AppTools.mDBOpenHelper.updateNurseInfo(AppTools.mNurseInfo.getNurseId(),
                            9, null, 0);
                }
            }
        }
    }

    /**
     * Handled by the main menu through code 32; the chosen tune shows up on the next onResume.
     */
    private class SelectAlarmMusicOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MainMenuActivity.me.lets_get_start.obtainMessage(32).sendToTarget();
        }
    }

    /**
     * Builds a confirmation dialog that cannot be cancelled with back or an outside tap, so only
     * its buttons close it.
     */
    private class LogoutOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialog_1 = new AlertDialog.Builder(mContext);
            dialog_1.setCancelable(false);
            String button_re = getResources().getString(R.string.confirm);
            String title_re = getResources().getString(R.string.app_name);
            dialog_1.setTitle(title_re);
            dialog_1.setMessage(getResources().getString(R.string.user_manage_msg_4));
            dialog_1.setPositiveButton(button_re, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Posted rather than run directly, so the logout in mHandler runs after this
                    // click returns and the dialog is dismissed.
                    mHandler.obtainMessage(101, 0, 0, 0).sendToTarget();
                    dialog.dismiss();
                }
            });
            String button_re_1 = getResources().getString(R.string.cancel);
            // Cancel only closes the dialog and leaves the session unchanged.
            dialog_1.setNegativeButton(button_re_1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog_1.show();
        }
    }

    /**
     * Handled by the main menu through code 301.
     */
    private class VersionOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MainMenuActivity.me.lets_get_start.obtainMessage(301).sendToTarget();
        }
    }

    /**
     * Starts the screen on top of this one; its row is hidden in onCreate, so this only runs if
     * that row is made visible.
     */
    private class VoiceChatOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getApplication(), VoiceChatActivity.class);
            intent.putExtras(intent);
            startActivity(intent);
        }
    }

    /**
     * Starts the screen on top of this one; like the voice-chat row, its row is hidden in
     * onCreate.
     */
    private class BaiduTTSOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getApplication(), BaiduTTSActivity.class);
            intent.putExtras(intent);
            startActivity(intent);
        }
    }

    /**
     * Starts the screen on top of this one; its row is also hidden in onCreate.
     */
    private class NordicDeviceOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getApplication(), NordicDeviceActivity.class);
            intent.putExtras(intent);
            startActivity(intent);
        }
    }
}
