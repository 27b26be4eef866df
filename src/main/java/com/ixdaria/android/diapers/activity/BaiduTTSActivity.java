/*
 * Speaks the typed text with the speech synthesizer, set up as the voice chat screen sets it up.
 * The synthesizer is released when the screen closes.
 */
package com.ixdaria.android.diapers.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.AuthUtil;
import com.ixdaria.android.diapers.util.Log;

/**
 * Builds a screen that speaks the typed text aloud with the online speech synthesizer. onCreate
 * configures the synthesizer once, before the speak button gets its listener, so a tap never
 * reaches an unconfigured engine. Each tap stops whatever is playing and speaks the new text. The
 * listener only logs playback start, playback finish and errors. onDestroy stops, releases and
 * clears the synthesizer, and the click handler checks for that cleared field.
 */
public class BaiduTTSActivity extends Activity {

    private EditText baidu_tts_edit;
    private Button baidu_tts_speak_bt;
    private SpeechSynthesizer mSpeechSynthesizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_baidu_tts);

        baidu_tts_edit = (EditText) findViewById(R.id.baidu_tts_edit);
        baidu_tts_speak_bt = (Button) findViewById(R.id.baidu_tts_speak_bt);

        initTTs();
        baidu_tts_speak_bt.setOnClickListener(new SpeakOnclick());
    }

    // 初始化语音合成
    private void initTTs() {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(this);
        mSpeechSynthesizer.setSpeechSynthesizerListener(new MessageListener());
        mSpeechSynthesizer.setAppId(AuthUtil.getAppId());
        mSpeechSynthesizer.setApiKey(AuthUtil.getAk(), AuthUtil.getSk());
        // The speaker comes from the shared AppTools.baiduTTSId, which defaults to "0". Every
        // parameter is passed as a string.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, AppTools.baiduTTSId);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        // initTts comes last so it starts with the context, listener, keys and all parameters
        // already set.
        mSpeechSynthesizer.initTts(TtsMode.ONLINE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            // Clearing the field makes any later tap skip speaking rather than call a released
            // engine.
            mSpeechSynthesizer = null;
        }
    }

    private class SpeakOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String text = baidu_tts_edit.getText().toString();
            // Empty text is ignored, and so is a synthesizer already released by onDestroy.
            if (text.length() > 0 && mSpeechSynthesizer != null) {
                // Stopping first means a second tap cuts off the current utterance instead of
                // queueing behind it.
                mSpeechSynthesizer.stop();
                mSpeechSynthesizer.speak(text);
            }
        }
    }

    /**
     * Only onSpeechStart, onSpeechFinish and onError do anything; the synthesis and progress
     * callbacks are left empty.
     */
    private class MessageListener implements SpeechSynthesizerListener {
        @Override
        public void onSynthesizeStart(String utteranceId) {
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType) {
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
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
        }

        @Override
        public void onError(String utteranceId, SpeechError error) {
            Log.i("错误发生：" + error.description + "，错误编码：" + error.code + "，序列号:" + utteranceId);
        }
    }
}
