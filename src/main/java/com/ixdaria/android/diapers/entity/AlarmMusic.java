/*
 * Holds one alarm sound as an id, a name and a file path string, read and written through plain
 * getters and setters with no checks. The no-argument constructor leaves all three null.
 */
package com.ixdaria.android.diapers.entity;

/**
 * 警报声音
 */
public class AlarmMusic {
    /**
     * 声音ID
     */
    private Integer alarmMusicId;

    /**
     * 声音名称
     */
    private String alarmMusicName;

    /**
     * 存储路径
     */
    private String alarmMusicFile;

    public AlarmMusic() {
    }

    /**
     * Stores the three values as given, so any of them may be null.
     */
    public AlarmMusic(Integer alarmMusicId, String alarmMusicName, String alarmMusicFile) {
        this.alarmMusicId = alarmMusicId;
        this.alarmMusicName = alarmMusicName;
        this.alarmMusicFile = alarmMusicFile;
    }

    /**
     * Returns the boxed id, which is null until set, so unboxing it to int would throw.
     */
    public Integer getAlarmMusicId() {
        return alarmMusicId;
    }

    public void setAlarmMusicId(Integer alarmMusicId) {
        this.alarmMusicId = alarmMusicId;
    }

    public String getAlarmMusicName() {
        return alarmMusicName;
    }

    public void setAlarmMusicName(String alarmMusicName) {
        this.alarmMusicName = alarmMusicName;
    }

    public String getAlarmMusicFile() {
        return alarmMusicFile;
    }

    public void setAlarmMusicFile(String alarmMusicFile) {
        this.alarmMusicFile = alarmMusicFile;
    }
}
