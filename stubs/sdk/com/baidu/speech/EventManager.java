/*
 * Stand-in for the Baidu speech recognition SDK (not served by any registry): the recognizer the
 * app sends asr.start, asr.stop and asr.cancel to.
 */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
