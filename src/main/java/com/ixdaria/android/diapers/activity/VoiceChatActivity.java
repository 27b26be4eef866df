/*
 * Runs a voice chat screen. A button starts speech recognition, and the recognizer's final text is
 * cleaned up, added to a role-tagged history and sent with the whole history on an ERNIEBotThread.
 * The reply comes back through mainHandler, where it is listed and spoken by the synthesizer, in
 * 60-character pieces when long. voice_type is the UI state (0 idle, 1 started, 2 engine ready),
 * shared by the click handlers, the recognizer listener and the handler. A separate PCM playback
 * path (initAudioTrack, startPlay, ReadDataThread) keeps its own state in mStatus, and a
 * MediaRecorder path keeps its state in mediaRecorder.
 */
package com.ixdaria.android.diapers.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.ixdaria.android.diapers.R;
import com.ixdaria.android.diapers.entity.ErnieBotData;
import com.ixdaria.android.diapers.thread.ERNIEBotThread;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.AuthUtil;
import com.ixdaria.android.diapers.util.FileHandlerTools;
import com.ixdaria.android.diapers.util.Log;
import com.ixdaria.android.diapers.util.SendHttpData;
import com.ixdaria.android.diapers.util.Toolz;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 使用录音功能类Activity
 */
public class VoiceChatActivity extends Activity{

    private VoiceChatActivity mActivity;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Request code sent with the RECORD_AUDIO permission request and matched again in
     * onRequestPermissionsResult.
     */
    private int RECORD_AUDIO_PERMISSION_REQUEST_CODE = 5;
    /**
     * Static, so every instance shares it; onCreate overwrites it with the screen size, and the
     * list adapter reads it to size its rows.
     */
    private static int width, height;
    private LinearLayout voice_chat_top_lin,voice_chat_msg_list_lin;
    private Button voice_chat_back_bt, voice_chat_right_bt, voice_start_end_bt, voice_cancel_bt;
    private TextView voice_chat_title_tv;
    private ListView voice_chat_msg_list;

    /**
     * voice_type is 0 when idle, 1 once prepareRecording or startRecording runs, and 2 when the
     * engine sends asr.ready; the click handlers treat any value of 1 or more as active.
     * top_height is the header height and also sizes the buttons and list rows.
     */
    private int voice_type = 0,top_height;
    private float mTime = 0;
    private MediaRecorder mediaRecorder;
    private String fileW = ".pcm", mRecordFilePath = "";

    private EventManager mEventManager;
    private Map<String, Object> params;
    /**
     * When true, prepareRecording adds decoder=2 to the recognition parameters.
     */
    protected boolean enableOffline = false;

    // speech
    protected SpeechSynthesizer mSpeechSynthesizer;
    /**
     * re_text is the text the synthesizer speaks next; re_list holds the 60-character pieces of a
     * long reply, and re_index is the piece now playing, advanced in onSpeechFinish.
     */
    private String re_text = "";
    private List<String> re_list;
    private int re_index = 0;
    private TtsMode ttsMode = TtsMode.ONLINE;
    private boolean isOnlineSDK = true;

    /**
     * str_list backs the on-screen list; ebd_list is the history with "user"/"assistant" roles,
     * serialized in full for every request. onResume and the clear button replace both.
     */
    private List<String> str_list;
    private List<ErnieBotData> ebd_list;

    //语音合成
    public AudioTrack audioTrack;//播放对象
    private FileInputStream fileInputStream;
    private DataInputStream dataInputStream;
    private ReadDataThread readDataThread;
    private FileOutputStream fos = null;
    private BufferedOutputStream bos = null;
    /**
     * Minimum AudioTrack buffer size, also used as the read chunk size in ReadDataThread.
     */
    private int minBufferSize;//音频数据写入缓冲区总数
    /**
     * Playback state: 0 released or never set up, 1 track created, 2 playing (set by the reader
     * thread), 3 stopping.
     */
    private int mStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);//屏幕方向不随传感器变化
        setContentView(R.layout.activity_voice_chat);

        // Every view below is sized by hand in pixels from these two values.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth(); //得到宽
        height = display.getHeight(); //得到高

        voice_chat_top_lin = (LinearLayout) findViewById(R.id.voice_chat_top_lin);
        voice_chat_back_bt = (Button) findViewById(R.id.voice_chat_back_bt);
        voice_chat_title_tv = (TextView) findViewById(R.id.voice_chat_title_tv);
        voice_chat_right_bt = (Button) findViewById(R.id.voice_chat_right_bt);
        voice_start_end_bt = (Button) findViewById(R.id.voice_start_end_bt);
        voice_cancel_bt = (Button) findViewById(R.id.voice_cancel_bt);
        voice_chat_msg_list_lin = (LinearLayout) findViewById(R.id.voice_chat_msg_list_lin);
        voice_chat_msg_list = (ListView) findViewById(R.id.voice_chat_msg_list);

        mActivity = this;
        mContext = this;
        inflater = LayoutInflater.from(mContext);

        top_height = Toolz.setHeightLine(height);

        ViewGroup.LayoutParams top_lin_ip = voice_chat_top_lin.getLayoutParams();
        top_lin_ip.width = width;
        top_lin_ip.height = top_height;
        voice_chat_top_lin.setLayoutParams(top_lin_ip);

        ViewGroup.LayoutParams back_bt_ip = voice_chat_back_bt.getLayoutParams();
        // The back and right buttons share one params object, so each is a fifth of the width; for
        // a 1080 px width that is 216 px, and the title gets (216 * 3) - 20 = 628 px.
        back_bt_ip.width = width / 5;
        back_bt_ip.height = top_height - 4;
        voice_chat_back_bt.setLayoutParams(back_bt_ip);
        voice_chat_right_bt.setLayoutParams(back_bt_ip);

        ViewGroup.LayoutParams top_title_tv_ip = voice_chat_title_tv.getLayoutParams();
        top_title_tv_ip.width = (width / 5) * 3 - 20;
        top_title_tv_ip.height = top_height - 4;
        voice_chat_title_tv.setLayoutParams(top_title_tv_ip);

        ViewGroup.LayoutParams list_lin_ip = voice_chat_msg_list_lin.getLayoutParams();
        list_lin_ip.width = width;
        // The list fills what is left after the header and the bottom button row, both top_height
        // tall, less 20 px; for example, 1920 - 240 - 20 = 1660 if top_height is 120.
        list_lin_ip.height = height - (top_height * 2) - 20;
        voice_chat_msg_list_lin.setLayoutParams(list_lin_ip);

        ViewGroup.LayoutParams voice_bt_ip = voice_start_end_bt.getLayoutParams();
        // Start and cancel share these params, each a quarter of the width.
        voice_bt_ip.width = width / 4;
        voice_bt_ip.height = top_height - 4;
        voice_start_end_bt.setLayoutParams(voice_bt_ip);
        voice_cancel_bt.setLayoutParams(voice_bt_ip);

        voice_chat_back_bt.setOnClickListener(new BackOnclick());
        voice_chat_right_bt.setOnClickListener(new ClearOnclick());
        voice_start_end_bt.setOnClickListener(new StartOrEndOnclick());
        voice_cancel_bt.setOnClickListener(new CancelOnclick());

        // The recognizer is created once per activity; its listener is removed only by the back
        // button or the back key.
        mEventManager = EventManagerFactory.create(mContext, "asr");
        mEventManager.registerListener(mEventListener);

        // The synthesizer must be set up before any reply arrives, since the handler calls speak
        // directly.
        initTTs();

        // Prepares RecordFolder, which startPlay reads its PCM file from.
        FileHandlerTools.foundFolder(FileHandlerTools.RecordFolder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fresh lists on every resume, so coming back to the screen clears both the display and
        // the history sent with the next request.
        str_list = new ArrayList<String>();
        ebd_list = new ArrayList<ErnieBotData>();
        voice_chat_msg_list.setSelection(0);
        // Re-setting the adapter is how this class refreshes the list; the adapter reads str_list
        // when called, so it sees whichever list object is current.
        voice_chat_msg_list.setAdapter(mBaseAdapters);
    }

    /**
     * Adapter over str_list; each row shows one already-prefixed line of text.
     */
    BaseAdapter mBaseAdapters = new BaseAdapter() {
        @Override
        public int getCount() {
            return str_list.size();
        }

        @Override
        public Object getItem(int position) {
            return str_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            String str = str_list.get(position);
            ViewHolder holder = null;
            // A new row is inflated and sized only once; recycled rows reuse the TextView kept in
            // the tag.
            if(view == null){
                view = inflater.inflate(R.layout.device_list_item,null);
                holder = new ViewHolder();
                holder.text_tv = (TextView) view.findViewById(R.id.item_device_info_tv);
                // Each row is the full screen width and top_height tall, with 12sp text.
                ViewGroup.LayoutParams tv_ip = holder.text_tv.getLayoutParams();
                tv_ip.width = width;
                tv_ip.height = top_height;
                holder.text_tv.setLayoutParams(tv_ip);
                holder.text_tv.setTextSize(12);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            holder.text_tv.setText(str);

            return view;
        }
    };

    /**
     * Holds a row's TextView so recycled rows skip findViewById.
     */
    public static class ViewHolder{
        TextView text_tv;
    }

    /**
     * Sets up a 16 kHz mono 16-bit streaming track. On API 24 and later it is built from
     * attributes marked as speech for an assistant; on older versions it uses the music stream.
     * Setting mStatus to 1 is what allows startPlay to proceed.
     */
    public void initAudioTrack() {
        minBufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);//音频数据写入缓冲区总数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_ASSISTANT).build();
            AudioFormat audioFormat = new AudioFormat.Builder().setSampleRate(16000).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
            audioTrack = new AudioTrack(attributes, audioFormat, minBufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
        } else {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);
        }
        mStatus = 1;
    }

    /**
     * 开始播放
     */
    public void startPlay() {
        Log.e("startPlay:audioTrack: " + audioTrack + ":mStatus:" + mStatus);
        // Plays only from state 1; state 2 means a reader thread is already running, and state 0
        // means the track is gone.
        if (audioTrack == null || mStatus == 0 || mStatus == 2) {
            return;
        }
        try {
            // A missing file is logged and nothing starts, so mStatus stays 1.
            fileInputStream = new FileInputStream(FileHandlerTools.RecordFolder + "/yy_3_15_41_29" + ".pcm");
            dataInputStream = new DataInputStream(fileInputStream);
            readDataThread = new ReadDataThread();
            readDataThread.start();
        } catch (FileNotFoundException e) {
            Log.e("startPlay: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        // Acts only while playing or stopping; states 0 and 1 return with a log line.
        if (mStatus == 0 || mStatus == 1) {
            Log.e("stopPlay: 播放还未开始");
            return;
        }
        // Setting 3 makes ReadDataThread's while condition fail, so its loop ends after the
        // current write.
        mStatus = 3;
        audioTrack.stop();
        release();
    }

    /**
     * 释放
     */
    public void release() {
        // Releasing the track returns mStatus to 0, so initAudioTrack must run again before the
        // next startPlay.
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        // Only the reference is dropped here; the reader thread keeps its own references and
        // closes the stream when its loop ends.
        if (dataInputStream != null) {
            dataInputStream = null;
        }
        mStatus = 0;
    }

    /**
     * Starts the track, then moves the PCM file to it one minBufferSize chunk at a time while
     * mStatus stays 2. End of file (read returns -1) or stopPlay ends the loop, and the stream is
     * closed afterwards. The track and stream are read once at the start, because release nulls
     * both fields while this thread may still be writing.
     */
    private class ReadDataThread extends Thread {
        @Override
        public void run() {
            super.run();
            AudioTrack track = audioTrack;
            DataInputStream in = dataInputStream;
            mStatus = 2;
            byte[] buffer = new byte[minBufferSize];
            int readCount = 0;
            Log.e("run: start play");
            track.play();
            while (mStatus == 2) {
                try {
                    readCount = in.read(buffer);
                    if (readCount == -1) {
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        in.close();
                    } catch (IOException ee) {
                        ee.printStackTrace();
                    }
                }
                // Writes only the bytes actually read, so a short last chunk is not padded with
                // stale buffer data.
                track.write(buffer, 0, readCount);
            }
            Log.e("run: end play");
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the UI to active (voice_type 1, button shows stop) before the engine reports ready.
     * It then sends asr.start with the auth parameters as JSON, and results come back through
     * mEventListener.
     */
    private void prepareRecording() {
        if (mEventManager != null) {
            voice_type = 1;
            voice_start_end_bt.setText(getResources().getString(R.string.stop));
            params = AuthUtil.getParam();
            if (enableOffline) {
                params.put("decoder", 2);
            }

            // 不返回音量能量值
            params.put("accept-audio-volume", false);

            String json = new JSONObject(params).toString();

            mEventManager.send("asr.start", json, null, 0, 0);
        }
    }
    /**
     * Reuses the recorder by resetting it or creates one, then configures it. The source must be
     * set before the format and the format before the encoder. Limits are 59 000 ms and 1024 * 499
     * = 510 976 bytes; InfoListener stops the recording when either is reached.
     */
    private void startRecording() {
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        } else {
            mediaRecorder.reset();
        }

        mediaRecorder.setOnErrorListener(new ErrorListener());
        mediaRecorder.setOnInfoListener(new InfoListener());

        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mediaRecorder.setAudioSamplingRate(16000);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setMaxDuration(1000 * 59);
        mediaRecorder.setMaxFileSize(1024 * 499);
        mediaRecorder.setOutputFile(mRecordFilePath);

        try {
            // If prepare or start throws, voice_type and the button text stay unchanged.
            mediaRecorder.prepare();
            mediaRecorder.start();
            voice_type = 1;
            voice_start_end_bt.setText(getResources().getString(R.string.stop));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a recorder error, resets it to its initial state; voice_type and the button are left as
     * they were.
     */
    private class ErrorListener implements MediaRecorder.OnErrorListener {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            if (mr != null) {
                mr.reset();
            }
        }
    }

    /**
     * Ends the recording once the duration or file-size limit set in startRecording is reached.
     */
    private class InfoListener implements MediaRecorder.OnInfoListener {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                stopRecording();
            }
        }
    }
    /**
     * Releases the recorder and sets the UI back to idle. It adds a line naming the file path to
     * the display and a "user" entry with id 0 to the history.
     */
    private void stopRecording() {
        if (mediaRecorder != null) {
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }

        voice_type = 0;
        voice_start_end_bt.setText(getResources().getString(R.string.start));

        String str = "录音内容：" + mRecordFilePath;
        if (str_list == null) {
            str_list = new ArrayList<String>();
        }
        str_list.add(str);

        if (ebd_list == null) {
            ebd_list = new ArrayList<ErnieBotData>();
        }

        ErnieBotData ebd = new ErnieBotData(0,"user", str);
        ebd_list.add(ebd);

        voice_chat_msg_list.setSelection(0);
        voice_chat_msg_list.setAdapter(mBaseAdapters);
    }

    /**
     * Clears the path only when the file existed; if it did not, the path is kept.
     */
    private void deleteFile() {
        if (mRecordFilePath != null) {
            File file = new File(mRecordFilePath);
            if (file.exists()) {
                file.delete();
                mRecordFilePath = null;
            }
        }
    }

    /**
     * Handles recognizer events. asr.ready moves voice_type to 2 and shows a toast. asr.partial is
     * parsed, and only a final_result is used: it is added to the history, the whole history is
     * sent on a new ERNIEBotThread, and the text is shown as a user line.
     */
    EventListener mEventListener = new EventListener() {
        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {
            Log.i("name==" + name + "==params=" + params);
            if (name.equals("asr.ready")) {
                // 引擎准备就绪，可以开始说话
                voice_type = 2;
                String nr = getResources().getString(R.string.start);
                Toast.makeText(mActivity, nr, Toast.LENGTH_SHORT).show();
            }

            if (name.equals("asr.partial")) {
                // 识别结果，params 为 json 格式，需要解析
                try {
                    JSONTokener jt = new JSONTokener(params);
                    JSONObject jo = (JSONObject) jt.nextValue();
                    // A missing key makes getString throw JSONException, which is caught below, so
                    // the event is ignored.
                    String result_type = jo.getString("result_type") + "";
                    if (result_type.equals("final_result")) {
                        String re = jo.getString("best_result") + "";
                        if (re != null && re.length() > 0) {
                            // 将全角运算符替换为半角
                            re = re.replace("＋","+");
                            re = re.replace("－","-");
                            re = re.replace("×","*");

                            if (ebd_list == null) {
                                ebd_list = new ArrayList<ErnieBotData>();
                            }
                            // The id is the list size before the add, so ids follow the order of
                            // the history: the third message gets id 2.
                            ErnieBotData ebd = new ErnieBotData(ebd_list.size(),"user", re);
                            ebd_list.add(ebd);

                            String send_data = SendHttpData.ERNIEBotDataTwo(ebd_list);
                            Log.i("send==" + send_data);
                            ERNIEBotThread mThread = new ERNIEBotThread();
                            // The thread is given mainHandler, so it can post back to the handler
                            // below.
                            mThread.InitThread(mainHandler, send_data);
                            mThread.start();
                            // Message 12 with arg1 0 shows the text with the user prefix; posting
                            // it lets addList run on the handler's thread.
                            mainHandler.obtainMessage(12,0,0,re).sendToTarget();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sets up the synthesizer singleton with context, listener, credentials, speaker, volume 9,
     * speed 5 and pitch 5, then calls initTts in online mode once every param is set.
     */
    private void initTTs() {
        SpeechSynthesizerListener listener = new MessageListener();

        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(mContext);
        mSpeechSynthesizer.setSpeechSynthesizerListener(listener);
        mSpeechSynthesizer.setAppId(AuthUtil.getAppId());
        mSpeechSynthesizer.setApiKey(AuthUtil.getAk(), AuthUtil.getSk());
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, AppTools.baiduTTSId);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        mSpeechSynthesizer.initTts(ttsMode);
    }

    /**
     * Speaks whatever re_text holds; the handler or onSpeechFinish sets it just before calling
     * this.
     */
    private void speakSpeechSynthesizer() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.speak(re_text);
            Log.i("合成并播放 按钮已经点击");
        }
    }
    private void stopSpeechSynthesizer() {
        Log.i("停止合成引擎 按钮已经点击");
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
        }
    }

    /**
     * Nulling the field turns later speak and stop calls into no-ops.
     */
    private void releaseSpeechSynthesizer() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
    }

    /**
     * Listens to the synthesizer. Most callbacks only log; onSpeechFinish moves playback through
     * the pieces of a split reply.
     */
    private class MessageListener implements SpeechSynthesizerListener {

        @Override
        public void onSynthesizeStart(String utteranceId) {
            Log.i("准备开始合成,序列号:" + utteranceId);
        }

        public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
            Log.i("合成进度回调, progress：" + progress + ";序列号:" + utteranceId);
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType) {
            // The four-argument callback hands off to the three-argument overload, which only
            // logs.
            onSynthesizeDataArrived(utteranceId, audioData, progress);
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
            Log.i("合成结束回调, 序列号:" + utteranceId);
        }

        @Override
        public void onSpeechStart(String utteranceId) {
            Log.i("播放开始回调, 序列号:" + utteranceId);
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
        }

        @Override
        public void onSpeechFinish(String utteranceId) {
            Log.i("播放结束回调, 序列号:" + utteranceId);

            // 分段回复时，继续播放下一段，全部播完后停止识别
            re_index++;
            if (re_list != null && re_list.size() > re_index) {
                re_text = re_list.get(re_index);
                // Each later piece is shown as an AI line (arg1 1) before it is spoken.
                mainHandler.obtainMessage(12,1,0,re_text).sendToTarget();
                stopSpeechSynthesizer();
                speakSpeechSynthesizer();
            }else{
                // Message 13 sets the UI back to idle and stops recognition once the last piece
                // has played.
                mainHandler.obtainMessage(13,0,0,null).sendToTarget();
            }
        }

        @Override
        public void onError(String utteranceId, SpeechError error) {
            Log.i("错误发生：" + error.description + "，错误编码："
                + error.code + "，序列号:" + utteranceId);
        }
    }

    /**
     * Cancels recognition, removes the listener and releases the synthesizer before finishing; the
     * back key does the same.
     */
    private class BackOnclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if (mEventManager != null) {
                mEventManager.send("asr.cancel", null, null, 0, 0);
                mEventManager.unregisterListener(mEventListener);
            }
            releaseSpeechSynthesizer();
            finish();
        }
    }

    private class ClearOnclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Any active recognition and speech are stopped first, so no later result or piece is
            // added to the lists created below.
            if (voice_type >= 1){
                voice_type = 0;
                voice_start_end_bt.setText(getResources().getString(R.string.start));
                mEventManager.send("asr.stop", null, null, 0, 0);
                stopSpeechSynthesizer();
            }

            // New lists mean the next request's history starts empty.
            str_list = new ArrayList<String>();
            ebd_list = new ArrayList<ErnieBotData>();
            voice_chat_msg_list.setSelection(0);
            voice_chat_msg_list.setAdapter(mBaseAdapters);
        }
    }

    /**
     * Sets the UI back to idle and sends asr.cancel rather than asr.stop; speech that is playing
     * is not stopped.
     */
    private class CancelOnclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            voice_type = 0;
            voice_start_end_bt.setText(getResources().getString(R.string.start));
            mEventManager.send("asr.cancel", null, null, 0, 0);
        }
    }

    private class StartOrEndOnclick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // When idle, recognition starts only once RECORD_AUDIO is granted; otherwise the
            // permission is requested and onRequestPermissionsResult starts it. When active, the
            // tap stops recognition and speech.
            if (voice_type == 0) {

                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_PERMISSION_REQUEST_CODE);
                }else{
                    prepareRecording();
                }
            }else if(voice_type >= 1){
                voice_type = 0;
                voice_start_end_bt.setText(getResources().getString(R.string.start));
                mEventManager.send("asr.stop", null, null, 0, 0);
                stopSpeechSynthesizer();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RECORD_AUDIO_PERMISSION_REQUEST_CODE) {
            // The permission is checked again rather than read from grantResults.
            int re = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
            if (re == PackageManager.PERMISSION_GRANTED) {
                prepareRecording();
            }
        }
    }

    /**
     * type 1 gives the "AI：" prefix and any other value gives "用户："; the list is refreshed by
     * setting the adapter again and scrolled to the top.
     */
    private void addList(int type,String re){
        String str = "用户："+re;
        if (type == 1){
            str = "AI：" + re;
        }

        if (str_list == null){
            str_list = new ArrayList<String>();
        }
        str_list.add(str);
        voice_chat_msg_list.setSelection(0);
        voice_chat_msg_list.setAdapter(mBaseAdapters);
    }
    /**
     * Message 11 delivers a reply (arg1 0 means obj is the text). Message 12 shows obj using arg1
     * as the addList type. Message 13 returns the UI to idle and stops recognition and speech.
     */
    private Handler mainHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 11:
                    // Pieces of an earlier reply that was stopped are dropped, so only this
                    // reply's pieces are spoken after it.
                    re_list = null;
                    int num_11 = msg.arg1;
                    if (num_11 == 0){
                        // Only a successful reply goes into the history as "assistant"; the error
                        // text set below is shown and spoken but never sent.
                        re_text = (String)msg.obj;
                        if (ebd_list == null) {
                            ebd_list = new ArrayList<ErnieBotData>();
                        }
                        ErnieBotData ebd = new ErnieBotData(ebd_list.size(),"assistant", re_text);
                        ebd_list.add(ebd);

                        int re_len = re_text.length();
                        // Replies of 60 characters or fewer are spoken whole, with no re_list.
                        if (re_len > 60) {// 回复较长时按 60 字分段合成
                            re_list = new ArrayList<>();
                            int s_num = 0;
                            while(s_num < re_len){
                                String add_str = "";
                                // A full 60-character piece is taken while at least 60 remain; the
                                // shorter tail becomes the last piece.
                                if (re_len - s_num >= 60){
                                    add_str = re_text.substring(s_num, s_num + 60);
                                    s_num = s_num + 60;
                                }else{
                                    add_str = re_text.substring(s_num,re_len);
                                    s_num = re_len;
                                }
                                re_list.add(add_str);
                            }
                            re_index = 0;
                            // Only the first piece is shown and spoken here; onSpeechFinish
                            // handles the rest.
                            re_text = re_list.get(re_index);
                        }
                    }else{
                        Log.i("返回结果错误");
                        re_text = "返回结果错误";
                    }

                    addList(1,re_text);
                    speakSpeechSynthesizer();
                    break;

                case 12:
                    int num = msg.arg1;
                    String re = (String)msg.obj;
                    addList(num,re);
                    break;

                case 13:
                    voice_type = 0;
                    voice_start_end_bt.setText(getResources().getString(R.string.start));
                    mEventManager.send("asr.stop", null, null, 0, 0);
                    stopSpeechSynthesizer();
                    break;
            }
        }
    };



    /**
     * Any other way out, such as the tab host closing, gets the back key's teardown here, and the
     * recorder is released too.
     */
    @Override
    protected void onDestroy() {
        if (mEventManager != null) {
            mEventManager.send("asr.cancel", null, null, 0, 0);
            mEventManager.unregisterListener(mEventListener);
        }
        releaseSpeechSynthesizer();
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The back key does the same teardown as the back button and returns true, so the default back
     * handling is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEventManager != null) {
                mEventManager.send("asr.cancel", null, null, 0, 0);
                mEventManager.unregisterListener(mEventListener);
            }
            releaseSpeechSynthesizer();
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
