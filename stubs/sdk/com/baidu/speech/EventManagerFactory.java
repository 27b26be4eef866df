/*
 * Stand-in for the Baidu speech recognition SDK (not served by any registry); there is no
 * microphone or speech service here. create gives a recognizer that answers asr.start with
 * asr.ready and then listens: the text it hears is handed to it by its host through hear(), and
 * it delivers that as an asr.partial event with result_type final_result and best_result, on the
 * main thread. asr.stop and asr.cancel end the listening.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {

    private static final List<Recognizer> listening = new ArrayList<>();

    public static EventManager create(Context context, String name) {
        return new Recognizer();
    }

    /** The host's voice: every recognizer that is listening hears the text. */
    public static void hear(String text) {
        for (Recognizer r : new ArrayList<>(listening)) {
            r.deliver(text);
        }
    }

    private static class Recognizer implements EventManager {
        private final List<EventListener> listeners = new ArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                if (!listening.contains(this)) {
                    listening.add(this);
                }
                post("asr.ready", "{}");
            } else if ("asr.stop".equals(name) || "asr.cancel".equals(name)) {
                listening.remove(this);
            }
        }

        private void deliver(String text) {
            try {
                post("asr.partial", new JSONObject().put("result_type", "final_result").put("best_result", text).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private void post(String name, String params) {
            handler.post(() -> {
                for (EventListener l : new ArrayList<>(listeners)) {
                    l.onEvent(name, params, null, 0, 0);
                }
            });
        }
    }
}
