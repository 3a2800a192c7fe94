/*
 * Mutable record of one track's playback statistics: its id, total duration, accumulated seconds
 * played, start timestamp and play type. clear sets every field back to zero for reuse.
 */
package com.baidu.navisdk.module.tingphone.model;

public class TingPhonePostDataModel {
    /**
     * 单曲的id
     */
    public long trackID = 0;

    /**
     * 每首曲子的总时长
     */
    public double duration = 0;

    /**
     * 已经计算出来的播放时长
     */
    public double playedSecs = 0;

    /**
     * 播放的开始时间戳
     */
    public long startedAt = 0;

    /**
     * 播放类型
     */
    public int playType = 0;

    public void clear() {
        trackID = 0;
        duration = 0;
        playedSecs = 0;
        startedAt = 0;
        playType = 0;
    }
}
