/*
 * Stand-in for the Baidu speech synthesis SDK (not served by any registry): the engine mode.
 */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
