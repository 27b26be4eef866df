/*
 * Stand-in for the Baidu speech synthesis SDK (not served by any registry); no speech engine or
 * loudspeaker is here. speak(text) keeps what it was asked to say in spoken and reports the
 * utterance's start and finish to the listener on the main thread; stop drops what has not been
 * reported yet.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";

    /** Every text this synthesizer was asked to say, in order. */
    public static final List<String> spoken = new ArrayList<>();

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechSynthesizerListener listener;
    private int utterances = 0;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int speak(String text) {
        String id = "" + utterances++;
        spoken.add(text);
        handler.post(() -> {
            if (listener != null) {
                listener.onSynthesizeStart(id);
                listener.onSpeechStart(id);
            }
        });
        handler.post(() -> {
            if (listener != null) {
                listener.onSynthesizeFinish(id);
                listener.onSpeechFinish(id);
            }
        });
        return 0;
    }

    public int stop() {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public int release() {
        stop();
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            instance = null;
        }
        return 0;
    }
}
