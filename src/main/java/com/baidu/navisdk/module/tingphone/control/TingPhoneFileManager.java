/*
 * Keeps the audio track queue in memory and saves it, together with mFirstDataID, to a private
 * file. Callers change one field of a stored track by passing an object equal to it. The
 * singleton's constructor reads that file back in the same order writeAudioInfoToFile writes it
 * (the long first, then the list) and drops tracks already played. startWriteAudioInfoToFile saves
 * at once, then keeps saving on the main looper until stopWriteAudioInfoToFile. Other helpers
 * check the downloaded files and the app's external "tingphone" folder.
 */
package com.baidu.navisdk.module.tingphone.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.module.tingphone.model.TingPhoneAudioInfo;
import com.baidu.navisdk.util.common.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The track list with each track's download and play state, and the audio files in the SD-card
 * folder. The list and the first track id are saved to a file and read back on the next start,
 * without the tracks already played.
 */
public class TingPhoneFileManager {
    public static final String TAG = TingPhoneFileManager.class.getSimpleName();

    /**
     * The file sits in the app's internal files folder from getFilesDir.
     */
    private static final String INFO_FILE_NAME = "tingphone_audio_info";
    /**
     * After startWriteAudioInfoToFile, the list is saved once at once and then again about every 5
     * seconds.
     */
    private static final long WRITE_INTERVAL_MS = 5000;

    private static TingPhoneFileManager sInstance;

    private ArrayList<TingPhoneAudioInfo> mAudioInfoList = new ArrayList<TingPhoneAudioInfo>();
    /**
     * Stays -1 until it is set or loaded, and is always the first value in the info file.
     */
    private long mFirstDataID = -1L;

    /**
     * Bound to the main looper, so every periodic save after the first runs on the main thread,
     * whatever thread started the loop.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mWriteRunnable = new Runnable() {
        @Override
        public void run() {
            writeAudioInfoToFile();
            // Posts itself again, which keeps the loop alive until removeCallbacks in start or
            // stop drops the pending post.
            mHandler.postDelayed(this, WRITE_INTERVAL_MS);
        }
    };

    /**
     * Synchronized so two first callers cannot each build an instance and read the file twice.
     */
    public static synchronized TingPhoneFileManager getInstance() {
        if (sInstance == null) {
            sInstance = new TingPhoneFileManager();
        }
        return sInstance;
    }

    /**
     * Does nothing when there is no Context or no file. Entries already played are removed during
     * iteration, so only pending tracks come back. Any exception leaves an empty list, while
     * mFirstDataID keeps whatever readLong returned before the failure, or -1.
     */
    @SuppressWarnings("unchecked")
    public TingPhoneFileManager() {
        File file = getInfoFile();
        if (file == null || !file.exists()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            mFirstDataID = in.readLong();
            mAudioInfoList = (ArrayList<TingPhoneAudioInfo>) in.readObject();
            for (Iterator<TingPhoneAudioInfo> it = mAudioInfoList.iterator(); it.hasNext(); ) {
                if (it.next().isAlredyPlay()) {
                    it.remove();
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "read audio info failed: " + e.getMessage());
            mAudioInfoList = new ArrayList<TingPhoneAudioInfo>();
        }
    }

    /**
     * Null while the module has no Context, and callers then skip reading or writing.
     */
    private static File getInfoFile() {
        Context context = BNaviModuleManager.getContext();
        return context == null ? null : new File(context.getFilesDir(), INFO_FILE_NAME);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes reach the next save.
     */
    public ArrayList<TingPhoneAudioInfo> getAudioInfoList() {
        return mAudioInfoList;
    }

    /** Adds a track unless the list already holds one with its dataID. */
    public synchronized void addAudioInfoList(TingPhoneAudioInfo info) {
        // contains uses TingPhoneAudioInfo.equals, so an object equal to a stored one is ignored,
        // and so is null.
        if (info != null && !mAudioInfoList.contains(info)) {
            mAudioInfoList.add(info);
        }
    }

    public boolean isFileExists(TingPhoneAudioInfo info) {
        // True only for an existing regular file. A null path or a directory at the path gives
        // false.
        return info != null && info.getFilePath() != null && new File(info.getFilePath()).isFile();
    }

    public long getFileSize(TingPhoneAudioInfo info) {
        // Gives 0 both for a missing file and for an empty one.
        return isFileExists(info) ? new File(info.getFilePath()).length() : 0;
    }

    /** The number of audio files in the SD-card folder. */
    public int getAudioFileCnt() {
        String dir = getSDCardSecondDirPath();
        // listFiles returns null when the folder is missing or unreadable. Otherwise every entry
        // it returns counts, subfolders included.
        File[] files = dir == null ? null : new File(dir).listFiles();
        return files == null ? 0 : files.length;
    }

    public void deleteFile(String path) {
        if (path != null) {
            // The result of delete is not checked.
            new File(path).delete();
        }
    }

    /** The SD-card folder the audio files are downloaded into, or null without one. */
    public String getSDCardSecondDirPath() {
        Context context = BNaviModuleManager.getContext();
        // getExternalFilesDir returns null when external storage is unavailable, and that makes
        // the path null.
        File dir = context == null ? null : context.getExternalFilesDir("tingphone");
        return dir == null ? null : dir.getPath();
    }

    private TingPhoneAudioInfo find(TingPhoneAudioInfo info) {
        // indexOf uses equals, so this returns the stored object, which may not be the argument
        // itself, or null when there is none.
        int index = mAudioInfoList.indexOf(info);
        return index < 0 ? null : mAudioInfoList.get(index);
    }

    /**
     * Each of these setters copies one field from the argument onto the stored equal entry and
     * does nothing when none matches. For example, a fresh object equal to a stored track with
     * play position 30 sets the stored track's position to 30 and leaves its other fields alone.
     */
    public synchronized void setPlayPos(TingPhoneAudioInfo info) {
        TingPhoneAudioInfo entry = find(info);
        if (entry != null) {
            entry.setPlayPos(info.getPlayPos());
        }
    }

    public synchronized void setAlredyPlay(TingPhoneAudioInfo info) {
        TingPhoneAudioInfo entry = find(info);
        if (entry != null) {
            entry.setAlredyPlay(info.isAlredyPlay());
        }
    }

    public synchronized void setAlredyDownload(TingPhoneAudioInfo info) {
        TingPhoneAudioInfo entry = find(info);
        if (entry != null) {
            entry.setAlredyDownload(info.isAlredyDownload());
        }
    }

    public synchronized void setDownloadPos(TingPhoneAudioInfo info) {
        TingPhoneAudioInfo entry = find(info);
        if (entry != null) {
            entry.setDownloadPos(info.getDownloadPos());
        }
    }

    public synchronized void setFilePath(TingPhoneAudioInfo info) {
        TingPhoneAudioInfo entry = find(info);
        if (entry != null) {
            entry.setFilePath(info.getFilePath());
        }
    }

    public long getFirstDataIDFromMap() {
        return mFirstDataID;
    }

    public void setFirstDataID(long id) {
        mFirstDataID = id;
    }

    /**
     * Rewrites the whole file, long then list. Because it is synchronized like the setters, it
     * never runs in the middle of a setter. Failures are only logged.
     */
    public synchronized void writeAudioInfoToFile() {
        File file = getInfoFile();
        if (file == null) {
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(mFirstDataID);
            out.writeObject(mAudioInfoList);
        } catch (Exception e) {
            LogUtil.e(TAG, "write audio info failed: " + e.getMessage());
        }
    }

    /** Writes the list now and then every few seconds until stopped. */
    public void startWriteAudioInfoToFile() {
        // Removing first keeps a single loop even when start is called twice. run() then saves on
        // the calling thread and schedules the next save.
        mHandler.removeCallbacks(mWriteRunnable);
        mWriteRunnable.run();
    }

    public void stopWriteAudioInfoToFile() {
        // Drops only the pending post; a save that is already running finishes.
        mHandler.removeCallbacks(mWriteRunnable);
    }
}
