/*
 * Holds one audio track's source, download progress, playback position and titles, keyed by
 * dataID. Equality and hashing use only dataID, so two objects for the same track match in sets
 * and maps whatever their other fields hold. clear resets transfer and play state for reuse but
 * keeps dataID, trackTitle and isAlredyDownload. getDisplayTitle builds the shown text from the
 * two titles.
 */
package com.baidu.navisdk.module.tingphone.model;

import android.text.TextUtils;

import java.io.Serializable;

public class TingPhoneAudioInfo implements Serializable {

    /**
     * A fixed id lets serialized instances still load after compatible changes to the class.
     */
    private static final long serialVersionUID = 7902135667741496604L;
    private String audioUrl = null; //URL
    private String filePath = null; //文件路径

    private long downloadSize = 0; //已下载的字节数
    private long downloadPos = 0; //当前下载音频位置
    private int playPos = 0; //播放位置
    private boolean isAlredyDownload = false; //是否已下载
    private boolean isAlredyPlay = false; //是否播放

    private long dataID = 0;
    private String albumTitle = null;
    private String trackTitle;


    /**
     * After clear, albumTitle is null, so getDisplayTitle falls back to trackTitle alone.
     */
    public void clear() {
        audioUrl = null; //URL
        filePath = null; //文件路径
        downloadSize = 0; //已下载的字节数
        downloadPos = 0; //当前下载音频位置
        playPos = 0; //播放位置
        isAlredyPlay = false;
        albumTitle = null;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TingPhoneAudioInfo) {
            TingPhoneAudioInfo ting = (TingPhoneAudioInfo) o;
            return dataID == ting.dataID;
        }
        // Any argument that is not a TingPhoneAudioInfo, including null, goes to Object.equals.
        // That compares identity, so the result is false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal dataID values give equal hashes, as the hash contract requires.
        return Long.hashCode(dataID);
    }

    /**
     * This is an overload, not an override. equals(5L) compares the id directly, but passing a
     * boxed Long selects equals(Object), which yields false.
     */
    public boolean equals(long dataID) {
        return this.dataID == dataID;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public boolean isAlredyPlay() {
        return isAlredyPlay;
    }

    public void setAlredyPlay(boolean isAlredyPlay) {
        this.isAlredyPlay = isAlredyPlay;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getDownloadPos() {
        return downloadPos;
    }

    public void setDownloadPos(long downloadPos) {
        this.downloadPos = downloadPos;
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public long getDataID() {
        return dataID;
    }

    public void setDataID(long dataID) {
        this.dataID = dataID;
    }

    public boolean isAlredyDownload() {
        return isAlredyDownload;
    }

    public void setAlredyDownload(boolean isAlredyDownload) {
        this.isAlredyDownload = isAlredyDownload;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    /**
     * 获取用于数据显示的title，顺序为{专辑名-单曲名}空值则留白
     */
    public String getDisplayTitle() {
        // Examples: album "A" with track "B" gives "A-B". Album "A" with a null or empty track
        // gives "A". A null or empty album with track "B" gives "B". Both missing gives "".
        String des = null;

        if (albumTitle != null && !TextUtils.isEmpty(albumTitle)) {
            des = albumTitle;
            if (trackTitle != null && !TextUtils.isEmpty(trackTitle)) {
                des += "-" + trackTitle;
            }
        } else {
            des = trackTitle;
        }
        // Guarantees a non-null result, so callers never receive null even when both titles are
        // absent.
        if (des == null || TextUtils.isEmpty(des)) {
            des = "";
        }
        return des;
    }


}
