/*
 * Drives playback of a queue of audio items held by TingPhoneFileManager, with one shared
 * controller instance that tracks the current item through the static index sPlayIndex. Start,
 * pause and next requests are logged as user operations. They then go through startPlayInner,
 * which picks the local file or the online URL, asks for a new track list when the queue is
 * exhausted, or shows a five-second countdown dialog when there is no network or only mobile data.
 * Completion, error and skip all post EVENT_NEXT and EVENT_DOWNLOAD_NEXT to a main-looper handler.
 * That handler advances the index, stops the player, posts statistics and starts the next item,
 * while the download controller fetches one more.
 */
package com.baidu.navisdk.module.tingphone.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.R;
import com.baidu.navisdk.module.tingphone.model.TingPhoneAudioInfo;
import com.baidu.navisdk.ui.util.ForbidDaulClickUtils;
import com.baidu.navisdk.ui.widget.BNDialog;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.common.MediaPlayerUtil;
import com.baidu.navisdk.util.common.NetworkUtils;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.navisdk.util.listener.MediaFocuseChangeListener;
import com.baidu.navisdk.util.statistic.userop.UserOPController;

import java.util.ArrayList;

public class TingPhoneAudioPlayController {
	public static final String TAG = TingPhoneAudioPlayController.class.getSimpleName();
	
	/**
	 * Created lazily by getInstance under the class lock; every caller of getInstance shares it.
	 */
	private static TingPhoneAudioPlayController sInstance;
	/**
	 * Set only when pauseAudio(2) pauses a playing item. startPlay(2) resumes only while it is
	 * true, so a focus-driven resume never restarts audio the user paused.
	 */
	private boolean isPauseByMediaFocuse = false;
	/**
	 * Index into the file manager's audio list. It is static and advanced only by EVENT_NEXT.
	 * startPlayInner and playNextAudioInner treat a value at or past the list size as "queue
	 * exhausted".
	 */
	public static int sPlayIndex = 0;
	/**
	 * True only after startPlayInner found no playable item and requested a new track list; every
	 * stop, pause, skip or normal start clears it.
	 */
	public static boolean isNeedStartPlay = false;
	
	private static final int EVENT_NEXT = 201;
	private static final int EVENT_DOWNLOAD_NEXT = 200;
	
	private AudioPlayListener mAudioPlayListener;
	/**
	 * Resume position taken from the item before each play, so playback continues where that item
	 * was last reported.
	 */
	private int mPlayPos = 0;
	private String mPlayPath = null;
	private BNDialog mBNDialog = null;
	private static final int REFRESH_DIALOG_MSG_CONFIRM = 205;
	private static final int REFRESH_DIALOG_MSG_NO_NETWORK = 206;
	/**
	 * Countdown shown on the dialog buttons; both dialogs reset it to 5 and each one-second tick
	 * decrements it.
	 */
	private int mDialogCnt = 5;
	/**
	 * Prevents a second dialog and a second chain of countdown ticks while one is already visible.
	 */
	private boolean mIsDialogShowing = false;
	/**
	 * Together with mIsPlayOnlineWithoutWifi, lets startPlayInner skip the mobile-data dialog once
	 * the user has confirmed online playback.
	 */
	private boolean mIsDialogHasShow = false;
	private boolean mIsPlayOnlineWithoutWifi = false; // 流量网络下是否选择了播放在线音频
	/**
	 * Remembers whether the last playAudio used the URL, so cancelPlayAudio can report stopPrepare
	 * with the matching flag.
	 */
	private boolean mIsPlayOnline = false;
	
	// 音频播放相关回调
	public interface AudioPlayListener {
		void startPrepare(boolean isPlayOnline);
		void stopPrepare(boolean isPlayOnline);
		void startPlayAnim(TingPhoneAudioInfo info);
		void pausePlayAnim();
		void playError();
	}
	
	public static TingPhoneAudioPlayController getInstance() {
		if (sInstance == null) {
			synchronized (TingPhoneAudioPlayController.class) {
				if (sInstance == null) {
					sInstance = new TingPhoneAudioPlayController();
				}
			}
		}
		return sInstance;
	}

	public void setAudioPlayListener(AudioPlayListener audioPlayListener) {
		mAudioPlayListener = audioPlayListener;
	}

	/**
	 * Runs on the main looper, so the player transitions and dialog updates posted from callbacks
	 * execute on the UI thread in the order they were sent.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_NEXT:
				// The index is advanced here rather than in the callers, so complete, error and
				// skip all move forward by exactly one.
				sPlayIndex++;
				cancelPlayAudio();
				TingPhonePostDataController.getInstance().postStatisticData();
				startPlayInner();
				break;
			case EVENT_DOWNLOAD_NEXT:
				TingPhoneDownloadController.getInstance().downloadNextAudio();
				break;
			// Countdown tick for the mobile-data dialog. Each tick reschedules itself one second
			// later. Starting from 5, the labels read 4, 3, 2, 1, 0. At 0, which is the fifth
			// tick, the tick just scheduled is removed, the dialog closes and playback pauses as
			// if the user declined.
			case REFRESH_DIALOG_MSG_CONFIRM:
				mDialogCnt--; //更新按钮倒计时时间
                if (mBNDialog != null) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(REFRESH_DIALOG_MSG_CONFIRM, 1000);
                    }
                    if (mDialogCnt == 0) {
                        if (mHandler != null && mHandler.hasMessages(REFRESH_DIALOG_MSG_CONFIRM)) {
                            mHandler.removeMessages(REFRESH_DIALOG_MSG_CONFIRM);
                        }
                        if (mBNDialog.isShowing()) {
                        	try {
                        		mBNDialog.dismiss();
							} catch (Exception e) {
							}
                        }
                        mIsDialogShowing = false;
                        pauseAudio();
                    }
                    mBNDialog.setFirstBtnText(
                    		true, 
                    		JarUtils.getResources().getString(R.string.nsdk_string_tp_wifi_alert_confirm))
                    		.setSecondBtnText(
                    		true, 
                    		JarUtils.getResources().getString(R.string.nsdk_string_tp_wifi_alert_cancle, mDialogCnt));
                }
                break;
			// Same countdown for the no-network dialog, except that reaching 0 only closes the
			// dialog. Audio was already paused before the dialog was shown.
			case REFRESH_DIALOG_MSG_NO_NETWORK:
				mDialogCnt--; // 更新按钮倒计时时间
				if (mBNDialog != null) {
					if (mHandler != null) {
						mHandler.sendEmptyMessageDelayed(REFRESH_DIALOG_MSG_NO_NETWORK, 1000);
						
					}
					if (mDialogCnt == 0) {
						if (mHandler != null && mHandler.hasMessages(REFRESH_DIALOG_MSG_NO_NETWORK)) {
							mHandler.removeMessages(REFRESH_DIALOG_MSG_NO_NETWORK);
						}
						if (mBNDialog.isShowing()) {
							try {
								mBNDialog.dismiss();
							} catch (Exception e) {
							}
						}
						mIsDialogShowing = false;
					}
					mBNDialog.setFirstBtnText(true, 
                            JarUtils.getResources().getString(R.string.nsdk_string_tp_network_alert_confirm, mDialogCnt));
				}
				break;
			default:
				break;
			}
		}
	};
	
	public TingPhoneAudioPlayController() {
		initValue();
	}
	
	/**
	 * Resets the play state and dialog flags without dismissing the dialog or removing pending
	 * ticks; destroyValue also does both of those.
	 */
	public void initValue() {
		mPlayPos = 0;
		mPlayPath = null;
		mBNDialog = null;
		mDialogCnt = 5;
		mIsDialogShowing = false;
		mIsDialogHasShow = false;
		mIsPlayOnlineWithoutWifi = false;
	}
	
	/**
	 * A dialog still showing is dismissed and pending ticks are dropped here. A tick that still
	 * ran would find mBNDialog null and stop rescheduling itself.
	 */
	public void destroyValue() {
		mPlayPos = 0;
		mPlayPath = null;
		if (mBNDialog != null && mBNDialog.isShowing()) {
			try {
				mBNDialog.dismiss();
			} catch (Exception e) {
			}
		}
		mBNDialog = null;
		mDialogCnt = 5;
		mIsDialogShowing = false;
		mIsDialogHasShow = false;
		mIsPlayOnlineWithoutWifi = false;
		if (mHandler != null && mHandler.hasMessages(REFRESH_DIALOG_MSG_CONFIRM)) {
			mHandler.removeMessages(REFRESH_DIALOG_MSG_CONFIRM);
		}
		if (mHandler != null && mHandler.hasMessages(REFRESH_DIALOG_MSG_NO_NETWORK)) {
			mHandler.removeMessages(REFRESH_DIALOG_MSG_NO_NETWORK);
		}
	}
	
	public void startPlay() {
		startPlay(0);
	}
	
	/**
	 * from is 0 or 1 for explicit starts, each logged with its own code. It is 2 for a resume
	 * after audio focus returns, which plays only if a focus loss caused the pause. Any other
	 * value does nothing. A request while the player is preparing is dropped.
	 */
	public void startPlay(int from) {
		if (isPreparing()) {
			LogUtil.e(TAG, "isPreparing");
			return;
		}
		if (0 == from) {
			UserOPController.getInstance().add("4.p.1", "1", null, null);
			isPauseByMediaFocuse = false;
			startPlayInner();
		} else if (1 == from) {
			UserOPController.getInstance().add("4.p.1", "2", null, null);
			isPauseByMediaFocuse = false;
			startPlayInner();
		} else if (2 == from) {
			if (isPauseByMediaFocuse) {
				UserOPController.getInstance().add("4.p.1", "3", null, null);
				isPauseByMediaFocuse = false;
				startPlayInner();
			}
		}
	}
	
	public void playNextAudio(int from) {
		// Calls within 500 ms of the previous one are ignored, so a double tap skips only one
		// item.
		if (!ForbidDaulClickUtils.isFastDoubleClick(500)) {
			if (0 == from) {
				UserOPController.getInstance().add("4.p.3", "1", null, null);
			} else if (1 == from) {
				UserOPController.getInstance().add("4.p.3", "2", null, null);
			} else if (2 == from) {
				UserOPController.getInstance().add("4.p.3", "3", null, null);
			}
			isPauseByMediaFocuse = false;
			playNextAudioInner();
		}
	}
	
	public void pauseAudio() {
		pauseAudio(0);
	}
	
	/**
	 * from 2 pauses only a playing item and marks the pause as focus-driven. from 3 logs the same
	 * code as 2 but clears the flag, so startPlay(2) will not resume after it. Other values pause
	 * unconditionally.
	 */
	public void pauseAudio(int from) {
		if (0 == from) {
			UserOPController.getInstance().add("4.p.2", "1", null, null);
			isPauseByMediaFocuse = false;
			pauseAudioInner();
		} else if (1 == from) {
			UserOPController.getInstance().add("4.p.2", "2", null, null);
			isPauseByMediaFocuse = false;
			pauseAudioInner();
		} else if (2 == from) {
			if (isPlaying()) {
				UserOPController.getInstance().add("4.p.2", "3", null, null);
				isPauseByMediaFocuse = true;
				pauseAudioInner();
			}
		} else if (3 == from) {
			UserOPController.getInstance().add("4.p.2", "3", null, null);
			isPauseByMediaFocuse = false;
			pauseAudioInner();
		}
	}
	
	private void startPlayInner() {
		ArrayList<TingPhoneAudioInfo> list = TingPhoneFileManager.getInstance().getAudioInfoList();
		TingPhoneAudioInfo info = null;
		if (list != null && sPlayIndex >= 0 && sPlayIndex < list.size()) {
			info = list.get(sPlayIndex);
		}
		// A downloaded item whose file has gone is skipped rather than streamed.
		if (info != null && info.isAlredyDownload() && !TingPhoneFileManager.getInstance().isFileExists(info)) {
			// 当前播放的是缓存文件，但是缓存文件已丢失，直接播放下一首
			LogUtil.e(TAG, "startPlayInner current info cache failed");
			playNextAudioInner();
		} else if (!NetworkUtils.isNetworkAvailable(BNaviModuleManager.getNaviActivity()) && 
				!TingPhoneFileManager.getInstance().isFileExists(info)) { // 无网络且无缓存，提示
			// Pauses first so nothing keeps playing behind the no-network dialog.
			pauseAudioInner();
			if (!mIsDialogShowing) {
				showNoNetworkDialog();
				mIsDialogShowing = true;
				if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(REFRESH_DIALOG_MSG_NO_NETWORK, 1000);
				}
			}
		} else {
			// Audio focus is requested before any branch that may start playback or wait for a new
			// list.
			MediaFocuseChangeListener.requestAudioFocus(BNaviModuleManager.getContext());
			// An empty list or an index past the end means the queue is exhausted. The listener
			// shows preparing and a new track list is requested, with isNeedStartPlay marking that
			// playback should follow.
			if (list == null || list.isEmpty() || sPlayIndex >= list.size()) { // 播放列表为空
				isNeedStartPlay = true;
				if (mAudioPlayListener != null) {
					mAudioPlayListener.startPrepare(true);
				}
				TingPhoneDownloadController.getInstance().getCustomizeTrackList(false, true, false);
			} else {
				isNeedStartPlay = false;
				if (info != null) {
					// Priority order is cached file first, then streaming on Wi-Fi, then streaming
					// on mobile data only after confirmation.
					if (info.isAlredyDownload() && TingPhoneFileManager.getInstance().isFileExists(info)) {
						mIsDialogHasShow = true;
						playAudio(info, false);
					} else if (NetworkUtils.isWifiConnected()) {
						mIsDialogHasShow = true;
						playAudio(info, true);
					} else if (NetworkUtils.isNetworkAvailable(BNaviModuleManager.getActivity()) && 
							!NetworkUtils.isWifiConnected()) {
						// The dialog appears unless one is already open or the user has already
						// chosen online playback. Once that choice is made, later items on mobile
						// data stream without asking until the flags are reset.
						if (!mIsDialogShowing && (!mIsDialogHasShow || !mIsPlayOnlineWithoutWifi)) {
							showDataTrafficDialog(info);
							mIsDialogShowing = true;
							if (mHandler != null) {
								mHandler.sendEmptyMessageDelayed(REFRESH_DIALOG_MSG_CONFIRM, 1000);
							}
						}
						// True only after an earlier confirmation. On the first prompt, playback
						// instead starts from the dialog's confirm button.
						if (mIsPlayOnlineWithoutWifi) {
							playAudio(info, true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reuses the one dialog object, so the no-network and mobile-data dialogs overwrite each
	 * other's texts and listeners. The first button's label includes the countdown and tapping it
	 * stops the ticks.
	 */
	private void showNoNetworkDialog() {
		mDialogCnt = 5;
		if (mBNDialog == null) {
			mBNDialog = new BNDialog(BNaviModuleManager.getNaviActivity());
		}
		mBNDialog.setTitleText(JarUtils.getResources().getString(R.string.nsdk_string_common_alert_notification))
				.setContentMessage(JarUtils.getResources().getString(R.string.nsdk_string_tp_network_alert))
				.setSecondBtnText(true, null)
				.setFirstBtnText(true, JarUtils.getResources().getString(R.string.nsdk_string_tp_network_alert_confirm, mDialogCnt))
				.setOnFirstBtnClickListener(new BNDialog.OnNaviClickListener() {
					
					@Override
					public void onClick() {
						if (mHandler != null && mHandler.hasMessages(REFRESH_DIALOG_MSG_NO_NETWORK)) {
							mHandler.removeMessages(REFRESH_DIALOG_MSG_NO_NETWORK);
						}
						mIsDialogShowing = false;
					}
				});
		mBNDialog.show();
	}

	/**
	 * The second button declines and pauses; its label carries the countdown. The first button
	 * records the choice to stream on mobile data and starts the given item online.
	 */
	private void showDataTrafficDialog(final TingPhoneAudioInfo info) {
		mDialogCnt = 5;
		if (mBNDialog == null) {
			mBNDialog = new BNDialog(BNaviModuleManager.getNaviActivity());
		}
		mBNDialog.setTitleText(JarUtils.getResources().getString(R.string.nsdk_string_common_alert_notification))
				.setContentMessage(JarUtils.getResources().getString(R.string.nsdk_string_tp_wifi_alert))
				.setSecondBtnText(true, JarUtils.getResources().getString(R.string.nsdk_string_tp_wifi_alert_cancle, mDialogCnt))
				.setOnSecondBtnClickListener(new BNDialog.OnNaviClickListener() {
					@Override
					public void onClick() {
						if (mHandler != null && mHandler.hasMessages(REFRESH_DIALOG_MSG_CONFIRM)) {
							mHandler.removeMessages(REFRESH_DIALOG_MSG_CONFIRM);
						}
						mIsDialogShowing = false;
						pauseAudio();
					}
				})
				.setFirstBtnText(true, JarUtils.getResources().getString(R.string.nsdk_string_tp_wifi_alert_confirm))
				.setOnFirstBtnClickListener(new BNDialog.OnNaviClickListener() {
					@Override
					public void onClick() {
						if (mHandler != null && mHandler.hasMessages(REFRESH_DIALOG_MSG_CONFIRM)) {
							mHandler.removeMessages(REFRESH_DIALOG_MSG_CONFIRM);
						}
						mIsPlayOnlineWithoutWifi = true;
						mIsDialogHasShow = true;
						mIsDialogShowing = false;
						playAudio(info, true);
					}
				});
		mBNDialog.show();
	}
	
	/**
	 * Chooses the URL (online) or the local file path (offline). It records the track ID and
	 * playType (0 online, 1 local) for statistics, sets the notification to playing, and hands the
	 * path to MediaPlayerUtil from the saved position. An empty path starts nothing.
	 */
	private void playAudio(final TingPhoneAudioInfo info, final boolean isOnline) {
		isPauseByMediaFocuse = false;
		LogUtil.e(TAG, "playAudio");
		if (info == null) {
			return;
		}
		mIsPlayOnline = isOnline;
		if (TingPhonePostDataController.getInstance().getPostDataModel() != null) {
			TingPhonePostDataController.getInstance().getPostDataModel().trackID = info.getDataID();
		}
		mPlayPos = info.getPlayPos();
		if (isOnline) {
			// The online log code tells Wi-Fi streaming apart from mobile-data streaming.
			if (NetworkUtils.isWifiConnected()) {
				UserOPController.getInstance().add("4.p.4", "2", null, null);
			} else {
				UserOPController.getInstance().add("4.p.4", "3", null, null);
			}
			mPlayPath = info.getAudioUrl();
			if (TingPhonePostDataController.getInstance().getPostDataModel() != null) {
				TingPhonePostDataController.getInstance().getPostDataModel().playType = 0;
			}
		} else {
			UserOPController.getInstance().add("4.p.4", "1", null, null);
			mPlayPath = info.getFilePath();
			if (TingPhonePostDataController.getInstance().getPostDataModel() != null) {
				TingPhonePostDataController.getInstance().getPostDataModel().playType = 1;
			}
		}
		BNaviModuleManager.updateTingNotification(info.getDisplayTitle(), true);
		if (mPlayPath != null && !TextUtils.isEmpty(mPlayPath)) {
			MediaPlayerUtil.getInstance().playAudio(mPlayPath, mPlayPos, true, new MediaPlayerUtil.PlayCallback() {
				// 播放进度回调
				@Override
				public void responsePlayPos(int pos) {
					// Each progress report is stored on the item and persisted, which is what lets
					// a later play resume from mPlayPos.
					info.setPlayPos(pos);
					TingPhoneFileManager.getInstance().setPlayPos(info);
				}
				
				// 播放完成的回调
				@Override
				public void responsePlayComplete() {
					info.setAlredyPlay(true);
					TingPhoneFileManager.getInstance().setAlredyPlay(info);
					TingPhoneDownloadController.getInstance().removeTaskInDownloadList(info);
					TingPhoneFileManager.getInstance().deleteFile(info.getFilePath());
					if (mHandler != null) {
						mHandler.sendEmptyMessage(EVENT_NEXT);
						mHandler.sendEmptyMessage(EVENT_DOWNLOAD_NEXT);
					}
				}
				
				// 开始播放的回调
				@Override
				public void startPlay() {
					TingPhoneFileManager.getInstance().startWriteAudioInfoToFile();
					if (mAudioPlayListener != null) {
						mAudioPlayListener.startPlayAnim(info);
					}
				}

				@Override
				public void startPlayFirstTime() {
					if (TingPhonePostDataController.getInstance().getPostDataModel() != null) {
						TingPhonePostDataController.getInstance().getPostDataModel().startedAt = System.currentTimeMillis();
					}
				}

				// Errors are handled exactly like completion, so a broken item is discarded and
				// the queue keeps moving.
				@Override
				public void responsePlayError() {
					info.setAlredyPlay(true);
					TingPhoneFileManager.getInstance().setAlredyPlay(info);
					TingPhoneDownloadController.getInstance().removeTaskInDownloadList(info);
					TingPhoneFileManager.getInstance().deleteFile(info.getFilePath());
					if (mHandler != null) {
						mHandler.sendEmptyMessage(EVENT_NEXT);
						mHandler.sendEmptyMessage(EVENT_DOWNLOAD_NEXT);
					}
					LogUtil.e(TAG, "responsePlayError");
				}

				@Override
				public void startPrepare() {
					if (mAudioPlayListener != null) {
						mAudioPlayListener.startPrepare(isOnline);
					}
				}

				@Override
				public void stopPrepare() {
					if (mAudioPlayListener != null) {
						mAudioPlayListener.stopPrepare(isOnline);
					}
				}
			});
		}
	}
	
	/**
	 * Marks the current item as played, cancels and removes its download and deletes its file. It
	 * then posts EVENT_NEXT, which increments sPlayIndex and starts the next item. Nothing happens
	 * if the list is empty or the index is already past the end.
	 */
	private void playNextAudioInner() {
		ArrayList<TingPhoneAudioInfo> list = TingPhoneFileManager.getInstance().getAudioInfoList();
		if (list == null || list.isEmpty()) {
			LogUtil.e(TAG, "playNextAudio list is null");
			return;
		}
		int size = list.size();
		if (sPlayIndex >= size) {
			LogUtil.e(TAG, "playNextAudio sPlayIndex >= listSize");
			return;
		}
		if (sPlayIndex >= 0 && sPlayIndex < size) {
			TingPhoneAudioInfo info = list.get(sPlayIndex);
			if (info != null) {
				info.setAlredyPlay(true);
				TingPhoneFileManager.getInstance().setAlredyPlay(info);
				TingPhoneDownloadController.getInstance().cancelDownloadOneAudio(info);
				TingPhoneDownloadController.getInstance().removeTaskInDownloadList(info);
				TingPhoneFileManager.getInstance().deleteFile(info.getFilePath());
			}
		}
		isNeedStartPlay = false;
		if (mHandler != null) {
			mHandler.sendEmptyMessage(EVENT_NEXT);
			mHandler.sendEmptyMessage(EVENT_DOWNLOAD_NEXT);
		}
	}
	
	/**
	 * Stops the player and releases audio focus. Its callback reports the stop position as the
	 * session's duration and played seconds: a position of 90500 is stored as 90.5. The item info
	 * is then written once and the periodic writing that began with startPlay is stopped.
	 */
	public void cancelPlayAudio() {
		isNeedStartPlay = false;
		MediaFocuseChangeListener.releaseAudioFocus(BNaviModuleManager.getContext());
		MediaPlayerUtil.getInstance().cancelPlayAudio(new MediaPlayerUtil.PlayCallback() {
			
			@Override
			public void startPrepare() {
				
			}
			
			@Override
			public void stopPrepare() {
				if (!mIsPlayOnline) {
					if (mAudioPlayListener != null) {
						mAudioPlayListener.stopPrepare(false);
					}
				} else {
					if (mAudioPlayListener != null) {
						mAudioPlayListener.stopPrepare(true);
					}
				}
			}
			
			@Override
			public void startPlayFirstTime() {
				
			}
			
			@Override
			public void startPlay() {
				
			}
			
			@Override
			public void responsePlayPos(int pos) {
				if (TingPhonePostDataController.getInstance().getPostDataModel() != null) {
					TingPhonePostDataController.getInstance().getPostDataModel().duration = pos / 1000.0;
					TingPhonePostDataController.getInstance().getPostDataModel().playedSecs = pos / 1000.0;
				}
			}
			
			@Override
			public void responsePlayError() {
				
			}
			
			@Override
			public void responsePlayComplete() {
				
			}
		});
		TingPhoneFileManager.getInstance().writeAudioInfoToFile();
		TingPhoneFileManager.getInstance().stopWriteAudioInfoToFile();
	}
	
	/**
	 * Pauses the player, switches the notification for the current item to not playing, stops
	 * periodic info writing and tells the listener to stop its animation. If the file manager
	 * returns no list at all, only the player is paused.
	 */
	private void pauseAudioInner() {
		isNeedStartPlay = false;
		MediaPlayerUtil.getInstance().pauseAudio();
		ArrayList<TingPhoneAudioInfo> list = TingPhoneFileManager.getInstance().getAudioInfoList();
		if (list == null) {
			return;
		}
		if (!list.isEmpty()) {
			if (sPlayIndex >= 0 && sPlayIndex < list.size()) {
				TingPhoneAudioInfo info = list.get(sPlayIndex);
				BNaviModuleManager.updateTingNotification(info.getDisplayTitle(), false);
			}
		}
		TingPhoneFileManager.getInstance().stopWriteAudioInfoToFile();
		if (mAudioPlayListener != null) {
			mAudioPlayListener.pausePlayAnim();
		}
	}
	
	public boolean isPlaying() {
		return MediaPlayerUtil.getInstance().isPlaying();
	}

	public boolean isDialogHasShow() {
		return mIsDialogHasShow;
	}

	public void setIsDialogHasShow(boolean mIsDialogHasShow) {
		this.mIsDialogHasShow = mIsDialogHasShow;
	}

	public boolean isPlayOnlineWithoutWifi() {
		return mIsPlayOnlineWithoutWifi;
	}

	/**
	 * Lets outside code restore or clear the mobile-data choice that startPlayInner checks before
	 * showing the dialog.
	 */
	public void setIsPlayOnlineWithoutWifi(boolean mIsPlayOnlineWithoutWifi) {
		this.mIsPlayOnlineWithoutWifi = mIsPlayOnlineWithoutWifi;
	}

	public boolean isPreparing() {
		return MediaPlayerUtil.getInstance().isPreparing();
	}
}
