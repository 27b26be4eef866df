/*
 * Stand-in for the Baidu speech synthesis SDK (not served by any registry): an error report.
 */
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
