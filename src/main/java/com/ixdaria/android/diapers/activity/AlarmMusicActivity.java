/*
 * Shows nine alarm-tone rows, each pairing a name view that selects a tone and a play view that
 * previews it, mapped to entries of a tone list read from the database. onCreate sizes the title
 * bar and rows from the display, wires two shared listeners, then copies each listed tone from the
 * assets into the music folder so previews play from files. Selecting a tone, the back key and the
 * left title button all post message 2 to MainMenuActivity's handler. Preview state lives in
 * player, play_status and alarm_music_bt, and playStop releases the player so the next preview
 * builds a fresh one.
 */
package com.ixdaria.android.diapers.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdaria.android.diapers.entity.AlarmMusic;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.FileHandlerTools;
import com.ixdaria.android.diapers.util.Log;
import com.ixdaria.android.diapers.util.Toolz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AlarmMusicActivity extends Activity {

	/**
	 * One instance serves all nine name views; which tone was chosen comes only from the clicked
	 * view's content description.
	 */
	private WarnMusicChooseOnclick mWarnMusicChooseOnclick;
	/**
	 * One instance serves all nine play views, so they share one preview state and at most one
	 * tone plays at a time.
	 */
	private WarnMusicPlayOnclick mWarnMusicPlayOnclick;

	/**
	 * 报警铃声下标的点击监听
	 */
	private class WarnMusicChooseOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			TextView text = (TextView)v;
			String des = text.getContentDescription().toString();
			// The description must hold a 1-based row number; row 3 carries "3" and picks
			// music_list index 2 below.
			Integer  des_num = Integer.parseInt(des);
			if(music_list!=null){
				// Without a nurse record nothing is saved, yet message 2 below is still posted.
				if(AppTools.mNurseInfo!=null){
					AppTools.mAlarmMusic = music_list.get(des_num-1);
					// Persists the chosen tone id on the current nurse record as well as holding
					// it in AppTools.mAlarmMusic.
					AppTools.mDBOpenHelper.updateNurseInfo(AppTools.mNurseInfo.getNurseId(), 7, null, AppTools.mAlarmMusic.getAlarmMusicId());
				}
			}
			// Same message the back key and left title button post, so choosing a tone leaves the
			// screen the same way.
			MainMenuActivity.me.lets_get_start
			.obtainMessage(2)
			.sendToTarget();
		}
	}
	
	/**
	 * 播放每一条记录的监听
	 */
	private class WarnMusicPlayOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// While a preview plays, a click on any play view stops it instead of starting its own
			// row, and the remembered view gets the play label back.
			if(play_status==true){
				Log.i("停止播放");
				play_status = false;
				if(alarm_music_bt!=null){
					String tv = getResources().getString(R.string.play);
					alarm_music_bt.setText(tv);
				}
				// Releases and nulls the player, so the next preview goes through the creation
				// branch below.
				playStop();
			}else{
				TextView text = (TextView)v;
				String des = text.getContentDescription().toString();
				Integer  des_num = Integer.parseInt(des);
				if(music_list!=null){
					AlarmMusic wam = music_list.get(des_num-1);
					// Previews read the copies made in onCreate, music_path plus "/" plus the
					// row's file name, not the assets directly.
					String file_path = music_path+"/"+ wam.getAlarmMusicFile();
					try {
						File file = new File(file_path);
						// If the copy is missing the click does nothing: the label and play_status
						// stay unchanged.
						if(file!=null&&file.exists()){
							// 设置播放按钮循环成停止播放，防止重复点击
							alarm_music_bt = text;
							String tv = getResources().getString(R.string.play_stop);
							alarm_music_bt.setText(tv);
							play_status = true;
							// The first preview reuses the player made in onCreate; after any
							// playStop the field is null and a new player is built here.
							if(player==null){
								player = new MediaPlayer();
								player.setAudioStreamType(AudioManager.STREAM_MUSIC);
							}
							player.setDataSource(file.getAbsolutePath());
							// prepare() is synchronous, so the file is prepared on the UI thread
							// before start() begins playback.
							player.prepare();
							player.start();
						}
					} catch (IOException e) {
						e.printStackTrace();
						// A tone that can't load takes the stop branch above, so the row shows
						// play again and the player is released.
						onClick(v);
					}
				}
			}
		}
	}

	private Button warn_music_set_left_bt,warn_music_set_right_bt;
	private TextView warn_music_set_title_tv,warn_music_ts_tv;
	private LinearLayout warn_music_set_title;
	/**
	 * Pixel sizes taken in onCreate; top_height becomes the row height shared by the title bar and
	 * all tone rows.
	 */
	private int width,height,top_height;
	/**
	 * Stays null when the database helper is absent, and both listeners then skip all tone
	 * handling.
	 */
	private List<AlarmMusic> music_list;
	private MediaPlayer player;
	/**
	 * True from a successful preview start until the next click on any play view.
	 */
	private boolean play_status = false;
	private String music_path = "";
	/**
	 * Remembers which play view shows the stop label, so the stop branch resets that view
	 * whichever view was clicked.
	 */
	private TextView alarm_music_bt;
	private LinearLayout warnmusiclin1,warnmusiclin2,warnmusiclin3;
	private LinearLayout warnmusiclin4,warnmusiclin5,warnmusiclin6;
	private LinearLayout warnmusiclin7,warnmusiclin8,warnmusiclin9;
	private TextView warnmusictv1,warnmusicbt1;
	private TextView warnmusictv2,warnmusicbt2;
	private TextView warnmusictv3,warnmusicbt3;
	private TextView warnmusictv4,warnmusicbt4;
	private TextView warnmusictv5,warnmusicbt5;
	private TextView warnmusictv6,warnmusicbt6;
	private TextView warnmusictv7,warnmusicbt7;
	private TextView warnmusictv8,warnmusicbt8;
	private TextView warnmusictv9,warnmusicbt9;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.activity_alarm_music);
		Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth(); 
        height = display.getHeight();
        // Toolz derives a base row height from the screen height; it is enlarged below before any
        // layout uses it.
        top_height = Toolz.setHeightLine(height);
        warn_music_set_title = (LinearLayout) findViewById(R.id.warn_music_set_title);
        warn_music_set_title_tv = (TextView) findViewById(R.id.warn_music_set_title_tv);
        warn_music_set_left_bt = (Button) findViewById(R.id.warn_music_set_left_bt);
        warn_music_set_right_bt = (Button) findViewById(R.id.warn_music_set_right_bt);
        
        warn_music_ts_tv = (TextView)findViewById(R.id.warn_music_ts_tv);
        
        warnmusiclin1=(LinearLayout)findViewById(R.id.warn_music_lin1);
        warnmusiclin2=(LinearLayout)findViewById(R.id.warn_music_lin2);
        warnmusiclin3=(LinearLayout)findViewById(R.id.warn_music_lin3);
        warnmusiclin4=(LinearLayout)findViewById(R.id.warn_music_lin4);
        warnmusiclin5=(LinearLayout)findViewById(R.id.warn_music_lin5);
        warnmusiclin6=(LinearLayout)findViewById(R.id.warn_music_lin6);
        warnmusiclin7=(LinearLayout)findViewById(R.id.warn_music_lin7);
        warnmusiclin8=(LinearLayout)findViewById(R.id.warn_music_lin8);
        warnmusiclin9=(LinearLayout)findViewById(R.id.warn_music_lin9);
        warnmusictv1=(TextView)findViewById(R.id.warn_music_tv1);
        warnmusicbt1=(TextView)findViewById(R.id.warn_music_bt1);
        warnmusictv2=(TextView)findViewById(R.id.warn_music_tv2);
        warnmusicbt2=(TextView)findViewById(R.id.warn_music_bt2);
        warnmusictv3=(TextView)findViewById(R.id.warn_music_tv3);
        warnmusicbt3=(TextView)findViewById(R.id.warn_music_bt3);
        warnmusictv4=(TextView)findViewById(R.id.warn_music_tv4);
        warnmusicbt4=(TextView)findViewById(R.id.warn_music_bt4);
        warnmusictv5=(TextView)findViewById(R.id.warn_music_tv5);
        warnmusicbt5=(TextView)findViewById(R.id.warn_music_bt5);
        warnmusictv6=(TextView)findViewById(R.id.warn_music_tv6);
        warnmusicbt6=(TextView)findViewById(R.id.warn_music_bt6);
        warnmusictv7=(TextView)findViewById(R.id.warn_music_tv7);
        warnmusicbt7=(TextView)findViewById(R.id.warn_music_bt7);
        warnmusictv8=(TextView)findViewById(R.id.warn_music_tv8);
        warnmusicbt8=(TextView)findViewById(R.id.warn_music_bt8);
        warnmusictv9=(TextView)findViewById(R.id.warn_music_tv9);
        warnmusicbt9=(TextView)findViewById(R.id.warn_music_bt9);
        mWarnMusicChooseOnclick=new WarnMusicChooseOnclick();
        mWarnMusicPlayOnclick=new WarnMusicPlayOnclick();
        
       // Integer math multiplies first, e.g. 81 becomes 243 then 121; this must run before
       // alarmMusicOptionShow, which reads the scaled value.
       top_height = top_height * 3/2;
        ViewGroup.LayoutParams top_linIp = warn_music_set_title.getLayoutParams();
		top_linIp.width = width;
		top_linIp.height = top_height;
		warn_music_set_title.setLayoutParams(top_linIp);
		
        ViewGroup.LayoutParams set_title_tvIp = warn_music_set_title_tv.getLayoutParams();
		// Title takes half the width and each side button a quarter, filling the bar: at width 720
		// that is 360 + 180 + 180.
		set_title_tvIp.width = width/2;
		set_title_tvIp.height = top_height;
		warn_music_set_title_tv.setLayoutParams(set_title_tvIp);
	
		ViewGroup.LayoutParams top_btIp = warn_music_set_left_bt.getLayoutParams();
		top_btIp.width = width/4;
		top_btIp.height = top_height;
		warn_music_set_left_bt.setLayoutParams(top_btIp);
		// Both side buttons share one LayoutParams object, so their sizes stay linked.
		warn_music_set_right_bt.setLayoutParams(top_btIp);
		
		warn_music_set_left_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MainMenuActivity.me.lets_get_start
				.obtainMessage(2)
				.sendToTarget();
			}
		});
		
		// Must follow listener creation and the top_height scaling, since it attaches those
		// listeners and applies that height.
		alarmMusicOptionShow();
		
		 // Gets a data source only when a preview starts, after the tone files have been copied.
		 player = new MediaPlayer();
		 
		if(AppTools.mDBOpenHelper!=null){
			 // 获取数据库中存储音频的列表信息
			 music_list = AppTools.mDBOpenHelper.queryAllAlarmMusic();
		 }
		 
		 // 创建应用文件夹
		 insertFolder(FileHandlerTools.ItemFolder);
		 // Every preview builds its file path from this folder, and every copied tone lands in it.
		 music_path = FileHandlerTools.musicFolder;
		 // 创建music文件夹
		 insertFolder(music_path);
		 
		 // 将assets中的音频文件复制到music文件夹
		 if(music_list!=null&&music_list.size()>0){
			 // Copies each listed file under its own name; files already present are kept, so
			 // later launches copy nothing.
			 for(int i = 0;i<music_list.size();i++){
				 String path = music_path+"/"+music_list.get(i).getAlarmMusicFile();
				 insertFile(path, music_list.get(i).getAlarmMusicFile());
			 }
		 }
	}
	
	// 报警铃声设置与显示
	public void alarmMusicOptionShow(){
		// The hint row spans the full width at the scaled row height.
		ViewGroup.LayoutParams ts_tvIp = warn_music_ts_tv.getLayoutParams();
		ts_tvIp.width = width;
		ts_tvIp.height = top_height;
		warn_music_ts_tv.setLayoutParams(ts_tvIp);
		
		// All nine rows share one LayoutParams object, so a single size applies to every row.
		ViewGroup.LayoutParams linIp = warnmusiclin1.getLayoutParams();
		linIp.width = width;
		linIp.height = top_height;
		warnmusiclin1.setLayoutParams(linIp);
		warnmusiclin2.setLayoutParams(linIp);
		warnmusiclin3.setLayoutParams(linIp);
		warnmusiclin4.setLayoutParams(linIp);
		warnmusiclin5.setLayoutParams(linIp);
		warnmusiclin6.setLayoutParams(linIp);
		warnmusiclin7.setLayoutParams(linIp);
		warnmusiclin8.setLayoutParams(linIp);
		warnmusiclin9.setLayoutParams(linIp);
		
		// Name and play views each take half a row, and all eighteen share this one LayoutParams
		// object.
		ViewGroup.LayoutParams textIp = warnmusictv1.getLayoutParams();
		textIp.width = width/2;
		textIp.height = top_height;
		warnmusictv1.setLayoutParams(textIp);
		warnmusictv2.setLayoutParams(textIp);
		warnmusictv3.setLayoutParams(textIp);
		warnmusictv4.setLayoutParams(textIp);
		warnmusictv5.setLayoutParams(textIp);
		warnmusictv6.setLayoutParams(textIp);
		warnmusictv7.setLayoutParams(textIp);
		warnmusictv8.setLayoutParams(textIp);
		warnmusictv9.setLayoutParams(textIp);

		warnmusictv1.setOnClickListener(mWarnMusicChooseOnclick);
		warnmusictv2.setOnClickListener(mWarnMusicChooseOnclick);
		warnmusictv3.setOnClickListener(mWarnMusicChooseOnclick);
		warnmusictv4.setOnClickListener(mWarnMusicChooseOnclick);
		warnmusictv5.setOnClickListener(mWarnMusicChooseOnclick);
		warnmusictv6.setOnClickListener(mWarnMusicChooseOnclick);
		warnmusictv7.setOnClickListener(mWarnMusicChooseOnclick);
		warnmusictv8.setOnClickListener(mWarnMusicChooseOnclick);
		warnmusictv9.setOnClickListener(mWarnMusicChooseOnclick);
		
		warnmusicbt1.setLayoutParams(textIp);
		warnmusicbt2.setLayoutParams(textIp);
		warnmusicbt3.setLayoutParams(textIp);
		warnmusicbt4.setLayoutParams(textIp);
		warnmusicbt5.setLayoutParams(textIp);
		warnmusicbt6.setLayoutParams(textIp);
		warnmusicbt7.setLayoutParams(textIp);
		warnmusicbt8.setLayoutParams(textIp);
		warnmusicbt9.setLayoutParams(textIp);
		
		warnmusicbt1.setOnClickListener(mWarnMusicPlayOnclick);
		warnmusicbt2.setOnClickListener(mWarnMusicPlayOnclick);
		warnmusicbt3.setOnClickListener(mWarnMusicPlayOnclick);
		warnmusicbt4.setOnClickListener(mWarnMusicPlayOnclick);
		warnmusicbt5.setOnClickListener(mWarnMusicPlayOnclick);
		warnmusicbt6.setOnClickListener(mWarnMusicPlayOnclick);
		warnmusicbt7.setOnClickListener(mWarnMusicPlayOnclick);
		warnmusicbt8.setOnClickListener(mWarnMusicPlayOnclick);
		warnmusicbt9.setOnClickListener(mWarnMusicPlayOnclick);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Leaving the screen (back key, title button or a chosen tone all switch the tab away) ends a
	 * preview as a tap on its stop label does, and releases the player; the next preview builds a
	 * new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(play_status){
			mWarnMusicPlayOnclick.onClick(alarm_music_bt);
		}
		playStop();
	}

	/**
	 * Does nothing when the player is already null; otherwise stops it if playing, frees it and
	 * clears the field.
	 */
	public void playStop(){
		if(player!=null){
			if(player.isPlaying()){
				player.stop();
			}
			player.release();
			player = null;
		}
	}
	/**
	 * 创建文件夹
	 * @param path
	 */
	public void insertFolder(String path){
		// 处理文件夹
        if(path != null && !path.equals("")){
            // mkdir makes only the final directory and its result is not checked; a null or empty
            // path, or one that exists, is left alone.
            File fileParens = new File(path);
            if(!fileParens.exists()){
            	fileParens.mkdir();
            }
        }
	}
	
	/**
	 * 将assets中的文件复制到指定路径
	 */
	public void insertFile(String path,String short_name){
        try { 
            // 使用assets里面已存在的文件
            if(path != null && !path.equals("")){
                File file = new File(path);
                // A path that exists as a directory also enters this branch; an existing regular
                // file is never overwritten.
                if(!file.exists()||!file.isFile()){
	                // The asset is looked up by the bare file name, so each tone must sit at the
	                // assets root; a missing asset throws and is caught below.
	                InputStream is = getResources().getAssets().open(short_name);
	                if(is!=null){
		                FileOutputStream fos = null;
		                try {
		                    fos = new FileOutputStream(file);
		                    // Copies in 512-byte chunks, writing only the count actually read so the
		                    // last partial chunk is not padded.
		                    byte[] buffer = new byte[512];
		                    int count = 0;
		                    while ((count = is.read(buffer)) != -1) {
		                        fos.write(buffer,0,count);  
		                    }
		                    fos.close();
		                    fos = null;
		                } finally {
		                    is.close();
		                    // A copy cut short is closed and removed, so a later start copies it again.
		                    if(fos!=null){
		                        fos.close();
		                        file.delete();
		                    }
		                }
	                }
                }
            }
        } catch (Exception e) {
          // Any failure, such as a missing asset, is only printed, and onCreate carries on with
          // the next tone.
          e.printStackTrace();
        }
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		    boolean re = false;
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            MainMenuActivity.me.lets_get_start
				.obtainMessage(2)
				.sendToTarget();
	            // Returning true consumes the back key, so the default handling does not run and
	            // leaving the screen is up to MainMenuActivity's handler.
	            re = true;
	        } else {
	        	re = super.onKeyDown(keyCode, event);
	        }
	        return re;
	    }
}
