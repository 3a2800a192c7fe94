/*
 * Fetches pages of audio tracks from a remote customized track list and downloads them one at a
 * time to the SD card while wifi is connected, stopping at ten local files. A lazily created
 * singleton keeps a queue of track infos; startDownload hands the queue head to the command
 * center, whose result comes back as message 200 on a main-looper handler that removes the task,
 * advances the shared static index and starts the next one. When the index passes the end of the
 * known list, getCustomizeTrackList fetches the next page of ten, but only after
 * checkAudioListUpdate has read the first track id to decide whether paging restarts. Network
 * change messages pause on loss of wifi and resume on its return, while pause and cancel only set
 * a status that the running download polls.
 */
package com.baidu.navisdk.module.tingphone.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.comapi.setting.BNSettingManager;
import com.baidu.navisdk.logic.CommandCenter;
import com.baidu.navisdk.logic.ReqData;
import com.baidu.navisdk.logic.commandparser.CmdGeneralHttpRequestDataFunc;
import com.baidu.navisdk.module.cloudconfig.CloudlConfigDataModel;
import com.baidu.navisdk.module.tingphone.model.TingPhoneAudioInfo;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.common.NetworkUtils;
import com.baidu.navisdk.util.common.SDCardUtils;
import com.baidu.navisdk.util.listener.NetworkListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TingPhoneDownloadController {

	public static final String TAG = TingPhoneDownloadController.class
			.getSimpleName();

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
	 */
	private static volatile TingPhoneDownloadController sInstance = null;

	/**
	 * Pending download tasks; the head is the one being downloaded and stays queued until its
	 * result message removes it.
	 */
	private LinkedList<TingPhoneAudioInfo> mDownloadList = null;

	/**
	 * Position in the file manager's audio info list of the track being downloaded; it advances by
	 * one after each result, whether the file succeeded or failed.
	 */
	public static int sDownloadIndex = 0;

	/**
	 * Next page to request, starting at 1; it goes back to 1 when the first remote track id
	 * changes or when it runs past mTotalPage.
	 */
	public static int sDownloadPage = 1;

	/**
	 * Shared by both list requests, so at most one track-list request is in flight; every callback
	 * path clears it.
	 */
	private static volatile boolean isGettingTrackList = false;

	/**
	 * Stays false until an update check succeeds; until then getCustomizeTrackList reroutes
	 * through checkAudioListUpdate.
	 */
	private static volatile boolean hasCheckedUpdate = false;

	/**
	 * Stays -1 until a page response carries total_page.
	 */
	private int mTotalPage = -1;

	private boolean mIsDownloadListInitialized = false;

	/**
	 * Track last handed to the downloader; the result handler, pause and cancel all act on it.
	 */
	private TingPhoneAudioInfo mInfo = null;

	// 0:空闲 1:下载中 2:暂停 3:取消
	private int mDownloadStatus = 0;

	/**
	 * Written by downloadNextAudio and read later by the list callbacks, which queue this index
	 * once the list has grown long enough.
	 */
	public int mDownloadNextIndex = -1;

	private Object mMutex = new Object();

	/**
	 * Told when a fetch made for playback fails.
	 */
	private DownloadListener mDownloadListener;

	public interface DownloadListener {
		void downloadError();
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		mDownloadListener = downloadListener;
	}

	/**
	 * The class lock is taken only while the instance is still null, so later calls return without
	 * locking.
	 */
	public static TingPhoneDownloadController getInstance() {
		if (sInstance == null) {
			synchronized (TingPhoneDownloadController.class) {
				if (sInstance == null) {
					sInstance = new TingPhoneDownloadController();
				}
			}
		}
		return sInstance;
	}

	/**
	 * mHandler is a field initializer, so it already exists here; the queue is created before the
	 * handler is registered, so a network message cannot reach startDownload with a null queue.
	 */
	public TingPhoneDownloadController() {
		// 初始化喜马拉雅API
		initTingPhone(BNaviModuleManager.getContext());
		initValue();
		NetworkListener.registerMessageHandler(mHandler);
	}

	/**
	 * Configures and initializes the SDK request singleton; this must run before any
	 * getCustomizeTrackList request is made.
	 */
	private void initTingPhone(Context context) {
		LogUtil.e(TAG, "====initTingPhone===");
		CommonRequest.getInstanse().setAppkey(
				"YOUR_APP_KEY");
		CommonRequest.getInstanse().setPackid(
				"YOUR_PACK_ID");
		CommonRequest.getInstanse().init(context,
				"YOUR_APP_SECRET");
	}

	/**
	 * Handled on the main looper, so download results, starts and network changes all change state
	 * on one thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Result of a request built in startDownloadOneAudio; arg1 is the result code.
			case 200: {
				LogUtil.e(
						TAG,
						"TingPhoneConstants.MSG_TINGPHONE_REQUEST_AUDIO msg.arg1 = "
								+ msg.arg1);
				// msg.arg1: 0表示成功
				if (msg.arg1 == 0) {
					// Result code 0 means the file finished: drop it from the queue and move on.
					// -4 keeps the task queued but resets its stored position to 0, deletes the
					// partial file and starts it again from scratch without advancing the index. -3
					// and every other code drop the task and delete the partial file before advancing.
					removeTaskInDownloadList(mInfo);
					handlerDownloadNext();
				} else if (msg.arg1 == -4) {
					if (mInfo != null) {
						mInfo.setDownloadPos(0L);
						TingPhoneFileManager.getInstance().setDownloadPos(mInfo);
						TingPhoneFileManager.getInstance().deleteFile(
								mInfo.getFilePath());
					}
					startDownload();
				} else if (msg.arg1 == -3) {
					removeTaskInDownloadList(mInfo);
					if (mInfo != null) {
						TingPhoneFileManager.getInstance().deleteFile(
								mInfo.getFilePath());
					}
					handlerDownloadNext();
				} else {
					removeTaskInDownloadList(mInfo);
					if (mInfo != null) {
						TingPhoneFileManager.getInstance().deleteFile(
								mInfo.getFilePath());
					}
					handlerDownloadNext();
				}
				// Persists positions, paths and flags after every result, so they survive a
				// restart.
				TingPhoneFileManager.getInstance().writeAudioInfoToFile();
			}
				break;
			// Posted by the list callbacks only when none is already pending, so repeated triggers
			// start the queue once.
			case 203: {
				// 开始下载
				startDownload();
			}
				break;
			case 204:
				// 开始播放

				TingPhoneAudioPlayController.getInstance().startPlay();

				break;

			// arg1 is the wifi state and arg2 the connection state, with 1 meaning up.
			case NetworkListener.MSG_TYPE_NET_WORK_CHANGE:
							
				int wifiStatus = msg.arg1;
				int connectStatus = msg.arg2;
			
				LogUtil.e(TAG, "NetworkListener.MSG_TYPE_NET_WORK_CHANGE wifiStatus = " + wifiStatus + " connectStatus = " + connectStatus);
				if(connectStatus != 1){
					// Status 2 makes the running download stop at its next isPauseStatus poll;
					// dropping the queued 203 and 200 messages keeps anything from restarting
					// before wifi is back.
					pauseDownload();
					removeDownloadMessages();
					return;
				}
				if(wifiStatus != 1){
					pauseDownload();
					removeDownloadMessages();
					return;
				}

				// With wifi back, resumes an existing queue; otherwise it runs the full check,
				// which fetches a page and builds the queue.
				if(wifiStatus == 1){
						if(mIsDownloadListInitialized){
							startDownload();
						}else{
							checkCustomizeTrackList(true, false);
						}
				}
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Example: with 20 known tracks and sDownloadIndex at 19, the increment gives 20, which is not
	 * below 20, so the next page is fetched with isStartDownload set and its callback posts 203.
	 * If the list is null, nothing further happens.
	 */
	private void handlerDownloadNext() {
		sDownloadIndex++;
		if (mInfo != null) {
			mInfo.setAlredyDownload(true);
			TingPhoneFileManager.getInstance().setAlredyDownload(mInfo);
		}
		ArrayList<TingPhoneAudioInfo> infoList = TingPhoneFileManager
				.getInstance().getAudioInfoList();
		if (infoList != null) {
			LogUtil.e(TAG, "infoList.size() = " + infoList.size());
			if (sDownloadIndex >= infoList.size()) {
				getCustomizeTrackList(true, false, false);
			} else {
				startDownload();
			}
		}
	}

	public LinkedList<TingPhoneAudioInfo> getDownloadList() {
		return mDownloadList;
	}

	/**
	 * Once the queue is empty the status returns to idle, so a later downloadNextAudio starts a
	 * download instead of waiting for a result.
	 */
	public void removeTaskInDownloadList(TingPhoneAudioInfo audioInfo) {
		if (hasInDownloadList(audioInfo)) {
			mDownloadList.remove(audioInfo);
		}
		if (mDownloadList != null && mDownloadList.isEmpty()) {
			mDownloadStatus = 0;
		}
	}

	private void removeDownloadMessages() {
		if(mHandler.hasMessages(203)){
			mHandler.removeMessages(203);
		}
		if(mHandler.hasMessages(200)){
			mHandler.removeMessages(200);
		}
	}
	
	/**
	 * Queues the track that follows the last queued one. Example: if the last queued track sits at
	 * index 5, index 6 is queued; if it is not in the list, indexOf gives -1 and the next index
	 * becomes 0; an empty queue falls back to sDownloadIndex.
	 */
	public void downloadNextAudio() {
		LogUtil.e(TAG, "downloadNextAudio");
		if (mDownloadList == null) {
			return;
		}
		// Caps the queue at ten tasks, matching the ten-file limit.
		if (mDownloadList != null && mDownloadList.size() >= 10) {
			LogUtil.e(TAG, "10 task in downloadlist already");
			return;
		}	
		
		ArrayList<TingPhoneAudioInfo> infoList = TingPhoneFileManager
				.getInstance().getAudioInfoList();
		if (infoList != null) {
			TingPhoneAudioInfo info = null;
			if (mDownloadList != null && !mDownloadList.isEmpty()) {
				info = mDownloadList.getLast();
			}
			LogUtil.e(TAG, "info == null ? " + (info == null));

			mDownloadNextIndex = -1;
			if (info != null) {
				mDownloadNextIndex = infoList.indexOf(info);
				mDownloadNextIndex++;
			} else {
				mDownloadNextIndex = sDownloadIndex;
			}
			// Past the end, a page is fetched with isDownloadNext set, and the callback queues
			// mDownloadNextIndex once the list has grown.
			if (mDownloadNextIndex >= infoList.size()) {
				getCustomizeTrackList(false, false, true);
			} else {
				if (mDownloadNextIndex >= 0
						&& mDownloadNextIndex < infoList.size()) {
					addDownloadList(infoList.get(mDownloadNextIndex));
				}
				// Only an idle controller starts here; a running download reaches the queue again
				// through its result message.
				if (mDownloadStatus == 0) {
					startDownload();
				}
			}
		}
	}

	private boolean hasInDownloadList(TingPhoneAudioInfo audioInfo) {
		return audioInfo != null && mDownloadList != null
				&& mDownloadList.contains(audioInfo);
	}

	public void downloadListToString() {
		// Logs only when logging is enabled.
		if (!LogUtil.LOGGABLE) {
			return;
		}
		if (mDownloadList != null) {
			for (int i = 0; i < mDownloadList.size(); i++) {
				LogUtil.e(TAG, "DataID = " + mDownloadList.get(i).getDataID()
						+ ", AudioUrl = "
						+ mDownloadList.get(i).getAudioUrl()
						+ ", DownloadPos = "
						+ mDownloadList.get(i).getDownloadPos()
						+ ", DownloadSize = "
						+ mDownloadList.get(i).getDownloadSize()
						+ ", FilePath = "
						+ mDownloadList.get(i).getFilePath() + ", PlayPos = "
						+ mDownloadList.get(i).getPlayPos()
						+ ", isAlredyPlay = "
						+ mDownloadList.get(i).isAlredyPlay());
			}
			LogUtil.e(TAG,
					"downloadListToString mDownloadList.size() = "
							+ mDownloadList.size());
		}
	}

	/**
	 * Duplicates, judged by equals, are ignored, so the same track never sits in the queue twice;
	 * nothing happens before the queue exists.
	 */
	public void addDownloadList(TingPhoneAudioInfo audioInfo) {
		if (mDownloadList != null) {
			if (!mDownloadList.contains(audioInfo)) {
				mDownloadList.addLast(audioInfo);
			}
		}
	}

	/**
	 * Only stops network messages; the singleton and its queue remain.
	 */
	public void dipose() {
		NetworkListener.unRegisterMessageHandler(mHandler);
	}

	/**
	 * @Description: 初始化相关的变量
	 * @return void
	 */
	private void initValue() {
		mDownloadList = new LinkedList<TingPhoneAudioInfo>();
		mIsDownloadListInitialized = false;
		mInfo = new TingPhoneAudioInfo();
	}

	/**
	 * @Description: 检查云端配置和喜马拉雅wifi下载开关，wifi连接时检查音频列表是否有更新
	 * @return void
	 */
	public void checkCustomizeTrackList(final boolean isStartDownload,
			final boolean isStartPlay) {
		LogUtil.e(TAG, "checkCustomizeTrackList");
		if (!CloudlConfigDataModel.getInstance().isWebDataValid) {
			LogUtil.e(TAG, "cloud web not valid");
			return;
		}
		if (!CloudlConfigDataModel.getInstance().mCommonConfig.isXmlyOpen) {
			LogUtil.e(TAG, "xmly is not open");
			return;
		}
		// 是否开启开启wifi下载
		if (!BNSettingManager.isXmlyWifiDownload()) {
			LogUtil.e(TAG, "xmly wifi download not open");
			return;
		}

		if (NetworkUtils.isWifiConnected()) {
			checkAudioListUpdate(isStartDownload, isStartPlay, false);
		}
	}

	/**
	 * Asks for page 1 with count 1 only to read the first track id; a different id from the stored
	 * one means the remote list changed, so paging restarts from page 1.
	 */
	private void checkAudioListUpdate(final boolean isStartDownload,
			final boolean isStartPlay, final boolean isDownloadNext) {
		LogUtil.e(TAG, "checkAudioListUpdate");
		// A second call while a request is in flight returns at once and drops its flags.
		if(!isGettingTrackList){
			isGettingTrackList = true;
		}else{
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("customized_tracklist_id", "4");
		map.put("page", "1");
		map.put("count", "1");
		CommonRequest.getCustomizeTrackList(map, new IDataCallBack<String>() {

			@Override
			public void onError(int errorCode, String errorMsg) {
				isGettingTrackList = false;
				if(isStartPlay && mDownloadListener != null){
					mDownloadListener.downloadError();
				}
				LogUtil.e(TAG, "errorCode = " + errorCode + ", errorMsg = " + errorMsg);
			}

			@Override
			public void onSuccess(final String jsonString) {
				try {
					final JSONObject jsonObj = new JSONObject(jsonString);

					int errorNo = jsonObj.optInt("error_no", -1);
					String errorDesc = jsonObj.optString("error_desc", null);
					// error_no defaults to -1 when absent, so a body counts as failed only with a
					// positive error_no or any error_desc.
					if (errorNo > 0 || errorDesc != null) {
						LogUtil.e(TAG, "checkTrackList errorNo:" + errorNo
								+ " errorDesc:" + errorDesc);
						onError(errorNo, errorDesc);
						return;
					}
					JSONArray tracksArray = jsonObj.optJSONArray("tracks");
					if (tracksArray == null || tracksArray.length() == 0) {
						LogUtil.e(TAG,
								"checkCustomizeTrackList fail tracksArray is null");
						onError(0, "onSuccess tracksArray is null");
						return;
					}
					JSONObject obj = tracksArray.optJSONObject(0);
					long id = obj.optLong("id", -1L);
					
					if(id != TingPhoneFileManager.getInstance().getFirstDataIDFromMap()){
						sDownloadPage = 1;
					}
					TingPhoneFileManager.getInstance().setFirstDataID(id);
					hasCheckedUpdate = true;

				} catch (Exception e) {
					LogUtil.e(TAG, "checkCustomizeTrackList exception:" + e.getLocalizedMessage());
					onError(0, "onSuccess exception: " + e.getMessage());
					return;
				}finally {
					isGettingTrackList = false;
				}

				// 没有音频列表，或播放位置离列表末尾不到10首时，拉取音频列表
				ArrayList<TingPhoneAudioInfo> infoList = TingPhoneFileManager
						.getInstance().getAudioInfoList();
				
				
				if (infoList == null) {
					getCustomizeTrackList(isStartDownload, isStartPlay,
							isDownloadNext);
					return;
				}
				
				if(infoList != null){			
					// Example: 25 known tracks and play index 18 leave 7 ahead, fewer than 10, so
					// another page is fetched.
					if(infoList.size() - TingPhoneAudioPlayController.sPlayIndex 
							< 10){
						getCustomizeTrackList(isStartDownload, isStartPlay,
								isDownloadNext);
						return;
					}
				}
				
			// With ten local files already, or the setting now off, the check ends without
			// downloading.
			if (TingPhoneFileManager.getInstance().getAudioFileCnt() >= 10
							|| !BNSettingManager.isXmlyWifiDownload()) {
						return;
					} else {
						if (isStartDownload && mHandler != null) {
							if (!mHandler
									.hasMessages(203)) {
								mHandler.sendEmptyMessage(203);
							}

						}
						if (isDownloadNext) {
							if (mDownloadNextIndex >= 0
									&& mDownloadNextIndex < infoList.size()) {
								LogUtil.e(TAG,
										"addDownloadList id = "
												+ infoList.get(
														mDownloadNextIndex)
														.getDataID());
								addDownloadList(infoList
										.get(mDownloadNextIndex));
							}
				
							if (mDownloadStatus == 0) {
								LogUtil.e(TAG, "mDownloadStatus == IDLE");
								if (mHandler != null) {
									if (!mHandler
											.hasMessages(203)) {
										mHandler.sendEmptyMessage(203);
									}
								}
							}
						}

					}
				
			}
		});
	}

	/**
	 * Requests page sDownloadPage with ten tracks, appends the parsed tracks to the file manager's
	 * list and, depending on the flags, starts the download, playback or queuing of
	 * mDownloadNextIndex.
	 */
	public void getCustomizeTrackList(final boolean isStartDownload,
			final boolean isStartPlay, final boolean isDownloadNext) {
		LogUtil.e(TAG, "getCustomizeTrackList");

		if (!hasCheckedUpdate) {
			checkAudioListUpdate(isStartDownload, isStartPlay, isDownloadNext);
			return;
		}
		if(!isGettingTrackList){
			isGettingTrackList = true;
		}else{
			return;
		}
		// Wraps paging. Example: with mTotalPage 3 and sDownloadPage 4, page 1 is requested again
		// and the total is forgotten until the next response.
		if(mTotalPage > 0 && sDownloadPage > mTotalPage){
			sDownloadPage = 1;
			mTotalPage = -1;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("customized_tracklist_id", "4");
		map.put("page", Integer.toString(sDownloadPage));
		map.put("count", Integer
				.toString(10));	
		
		CommonRequest.getCustomizeTrackList(map, new IDataCallBack<String>() {
			
			@Override
			public void onSuccess(String s) {
				// Cleared first so onError paths and any follow-up triggered from here can request
				// again.
				isGettingTrackList = false;
				if(s == null){
					onError(0, "onSuccess jsonString is null");
					return; 
				}else{		
					JSONArray tracksArray = null;
					try {
						JSONObject jsonObj = new JSONObject(s);
						int errorNo = jsonObj.optInt("error_no", -1);
						String errorDesc = jsonObj.optString("error_desc", null);
						if (errorNo > 0 || errorDesc != null) {
							LogUtil.e(TAG, "checkCustomizeTrackList fail errorNo:" + errorNo + " errorDesc : " +  errorDesc);
							onError(errorNo, errorDesc);
							return;
						}
						tracksArray = jsonObj.optJSONArray("tracks");
						
						if(tracksArray == null || tracksArray.length() == 0){
							LogUtil.e(TAG, "checkCustomizeTrackList fail tracksArray is null");
							onError(0, "onSuccess tracksArray is null");
							return;
						}else{
							mTotalPage = jsonObj.optInt("total_page", -1);
						}
						
					} catch (Exception e) {
						LogUtil.e(TAG, "getCustomizeTrackList getTracks is null :" + e.getLocalizedMessage());
						onError(0, "onSuccess exception: " +  e.getMessage());
						return;
					}
					int tracksLen = tracksArray.length();
					int oldLen = TingPhoneFileManager.getInstance().getAudioInfoList().size();
					// Each track is parsed on its own; one missing download_url, download_size, id
					// or track_title throws, is logged and skipped, while the album title is
					// optional.
					for(int i = 0; i < tracksLen; i++){							
						try {
							TingPhoneAudioInfo audioInfo = new TingPhoneAudioInfo();
							JSONObject tmpObj = tracksArray.optJSONObject(i);
							audioInfo.setAudioUrl(tmpObj.getString("download_url"));
							audioInfo.setDownloadSize(tmpObj.getLong("download_size"));
							audioInfo.setDataID(tmpObj.getInt("id"));
							audioInfo.setTrackTitle(tmpObj.getString("track_title"));
									
							JSONObject albumObj = tmpObj.optJSONObject("subordinated_album");
							if(albumObj != null && albumObj.has("album_title")){
								audioInfo.setAlbumTitle(albumObj.getString("album_title"));
							}
							TingPhoneFileManager.getInstance().addAudioInfoList(audioInfo);
						} catch (Exception e) {
							LogUtil.e(TAG, "parse audioInfo exception :" + e.getLocalizedMessage());
						}
						
					}
					
					// Tracks already in the list (a wrapped page) are not added again.
					int addedLen = TingPhoneFileManager.getInstance().getAudioInfoList().size() - oldLen;
					// The page advances after any parsed response, even when none of its tracks
					// were new.
					sDownloadPage++;
					// The queue is filled from the list only once, after the first page arrives.
					if(!mIsDownloadListInitialized){
						initDownloadList();
						mIsDownloadListInitialized = true;
					}
					
					// Posts a start only when the page added tracks, so a wrapped page of known
					// tracks does not restart downloading.
					if(isStartDownload && addedLen > 0 && mHandler != null){
						if (!mHandler.hasMessages(203)) {
							mHandler.sendEmptyMessage(203);
						}
					}
					// Playback waiting for tracks is started by posting 204.
					if(TingPhoneAudioPlayController.isNeedStartPlay){
						if(tracksLen > 0){
							if(mHandler != null && !mHandler.hasMessages(204)){
								mHandler.sendEmptyMessage(204);
							}
						}else{
							if(mDownloadListener != null){
								mDownloadListener.downloadError();
							}
						}
					}
					// Queues the index worked out earlier by downloadNextAudio, which was past the
					// end of the list before this page.
					if(isDownloadNext && addedLen > 0){
						ArrayList<TingPhoneAudioInfo> infoList = TingPhoneFileManager
								.getInstance().getAudioInfoList();
						if (mDownloadNextIndex >= 0
								&& mDownloadNextIndex < infoList.size()) {
							LogUtil.e(TAG,
									"-----addDownloadList id = "
											+ infoList.get(
													mDownloadNextIndex)
													.getDataID());
							addDownloadList(infoList
									.get(mDownloadNextIndex));
						}
			

						if (mDownloadStatus == 0) {
							LogUtil.e("-----", "mDownloadStatus == TingPhoneConstants.DownloadStatus.IDLE");
							if (mHandler != null) {
								if (!mHandler
										.hasMessages(203)) {
									mHandler.sendEmptyMessage(203);
								}
							}
						}
					}
						
			}


		}


		@Override
		public void onError(int errorCode, String errorMsg) {
			isGettingTrackList = false;
			LogUtil.e(TAG, "errorCode = " + errorCode + ", errorMsg = " + errorMsg);
			if(isStartPlay && mDownloadListener != null){
				mDownloadListener.downloadError();
			}
		}

	});
	}

	/**
	 * @Description: 开始下载
	 * @return void
	 */
	public void startDownload() {
		// Returns without starting anything if the user's wifi download setting is off.
		if (!BNSettingManager.isXmlyWifiDownload()) {
			LogUtil.e(TAG, "startDownload not open");
			return;
		}
		
		// 104857600 bytes is 100 × 1024 × 1024, the 100M from the comment below. The checks run in
		// order: setting, free space, local file count under 10, then wifi.
		long sdCardSpace = SDCardUtils.getSdcardSpace();
		// 剩余空间需大于100M
		if(sdCardSpace <= 104857600L){
			LogUtil.e(TAG, "startDownload sdCardSpace <= 100m");
			return;
		}
		if (TingPhoneFileManager.getInstance().getAudioFileCnt()
				>= 10) {
			LogUtil.e(TAG, "startDownload audioCnt >= 10");
			return;
		}
		if (!NetworkUtils.isWifiConnected() || mDownloadList == null) {
			return;
		}
		// Starts the queue head; a head that needs no download is removed and handlerDownloadNext
		// advances, which calls startDownload again for the next track. An empty queue is refilled
		// by downloadNextAudio.
		if (!mDownloadList.isEmpty()) {
			TingPhoneAudioInfo info = mDownloadList.getFirst();
			if (startDownloadOneAudio(info)) {
				mDownloadStatus = 1;
			} else {
				LogUtil.e(TAG,
						"startDownloadOneAudio fail ->startDownloadNext");
				removeTaskInDownloadList(info);
				handlerDownloadNext();
			}

		} else {
			downloadNextAudio();
		}
	}

	/**
	 * @Description: 从sDownloadIndex开始把音频加入下载列表，直到本地音频文件数达到10个
	 * @return void
	 */
	private void initDownloadList() {
		// Example: with 7 local files, sDownloadIndex 3 and 20 known tracks, indices 3, 4 and 5
		// are queued and the count reaches 10.
		int fileCnt = TingPhoneFileManager.getInstance().getAudioFileCnt();
		ArrayList<TingPhoneAudioInfo> infoList = TingPhoneFileManager
				.getInstance().getAudioInfoList();
		if (infoList == null || infoList.isEmpty()) {
			return;
		}
		
		for (int i = sDownloadIndex; i < infoList.size()
				&& fileCnt < 10; i++) {
			addDownloadList(infoList.get(i));
			fileCnt++;
		}

	}

	/**
	 * Only sets status 2; the running download reads it through isPauseStatus.
	 */
	public void pauseDownload() {
		LogUtil.e(TAG, "pauseDownload");
		mDownloadStatus = 2;
	}

	/**
	 * Affects the status only when info equals the track currently being downloaded.
	 */
	public void pauseDownloadOneAudio(TingPhoneAudioInfo info) {
		if (mInfo != null && mInfo.equals(info)) {
			mDownloadStatus = 2;
		}
	}

	public void cancelDownload() {
		LogUtil.e(TAG, "cancelDownload");
		mDownloadStatus = 3;
	}

	/**
	 * Returns whether info was the current track and so was marked for cancel.
	 */
	public boolean cancelDownloadOneAudio(TingPhoneAudioInfo info) {
		if (mInfo != null && mInfo.equals(info)) {
			mDownloadStatus = 3;
			return true;
		}
		return false;
	}

	/**
	 * @Description: 是否正在下载
	 * @return boolean
	 */
	public boolean isDownloading() {
		return mDownloadStatus == 1;
	}

	/**
	 * @Description: 下载单个音频；文件已完整存在或已播放过时不下载，返回false
	 * @param info
	 * @return boolean
	 */
	private boolean startDownloadOneAudio(TingPhoneAudioInfo info) {
		if (info == null) {
			return false;
		}
		if (TingPhoneFileManager.getInstance().isFileExists(info)
				&& TingPhoneFileManager.getInstance().getFileSize(info) >= info
						.getDownloadSize()) {
			info.setAlredyDownload(true);
			return false;
		}
		if (info.isAlredyPlay()) {
			return false;
		}
		// Set before sending, so the result handler and the pause and cancel checks refer to this
		// track.
		mInfo = info;
		ReqData reqData = new ReqData(
				CmdGeneralHttpRequestDataFunc.CMD, 7,
				mHandler,
				200,
				500000);
		CmdGeneralHttpRequestDataFunc.addFunc(reqData,
				new CmdGeneralHttpRequestDataFunc.Callback() {

					@Override
					public int getRequestType() {
						return CmdGeneralHttpRequestDataFunc.REQUEST_TYPE_DOWNLOAD;
					}

					@Override
					public String getUrl() {
						return info.getAudioUrl();
					}

					@Override
					public String getSDCardFilePath() {
						return TingPhoneFileManager.getInstance()
								.getSDCardSecondDirPath();
					}

					@Override
					public String getFilePrefix() {
						// Files are named with the track id followed by a dash.
						return info.getDataID() + "-";
					}

					@Override
					public long getFileDownloadPos() {
						return info.getDownloadPos();
					}

					@Override
					public boolean parseResponseJSON(JSONObject data) {
						return false;
					}

					@Override
					public List<NameValuePair> getRequestParams() {
						return null;
					}

					// Saved so that the next attempt resumes from here.
					@Override
					public void responseFileDownloadPos(long downloadPos) {
						info.setDownloadPos(downloadPos);
						TingPhoneFileManager.getInstance().setDownloadPos(info);
					}

					@Override
					public void responseAudioFilePath(String filePath) {
						// Stored so the result handler can delete a partial file by this path.
						info.setFilePath(filePath);
						TingPhoneFileManager.getInstance().setFilePath(info);
					}

					@Override
					public long getFileSize() {
						return info.getDownloadSize();
					}

					// These two are polled by the downloader, which is how pauseDownload and
					// cancelDownload take effect.
					@Override
					public boolean isPauseStatus() {
						return mDownloadStatus == 2;
					}

					@Override
					public boolean isCancelStatus() {
						return mDownloadStatus == 3;
					}

				});
		CommandCenter.getInstance().sendRequest(reqData);
		return true;

	}
}
