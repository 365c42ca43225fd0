/*
 * Shows a camera's live RTSP stream and drives the camera's recording, capture, mode and
 * motion-detection controls with HTTP commands. Frames arrive through OnlineService callbacks and
 * go to the display manager of the base class, and CallbackFunForCmdRecData receives device
 * events. Fields such as recordState, mode, detectState and battery are shared by worker threads,
 * AsyncTasks and the main thread, and UiHandler repaints the controls from them. onCreate runs
 * getData after 2000 ms. onResume closes the stream and opens it 1500 ms later. Each playRtsp
 * starts a watchdog thread that restarts the stream when frames stop coming.
 */
package com.obvario.com.main.common;

import ac10.Studio.Core.IVideoDataCallCack;
import ac10.Studio.Core.OnlineService;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cam.ac.com.R;

import com.obvario.com.bean.Result;
import com.obvario.com.main.base.BaseVideoActivity;
import com.obvario.com.net.HttpUtils;
import com.obvario.com.ui.DensityUtil;
import com.obvario.com.ui.xAlarmToast;
import com.obvario.com.ui.xDevListAdapterForRtsp;
import com.obvario.com.ui.xml.ParseXml;

import java.util.Map;

public class RtspVideoActivity_new extends BaseVideoActivity implements
		IVideoDataCallCack, SurfaceHolder.Callback {

	public static final String TAG = "DEBUG/VideoPlayerActivity";

	private String ssid;

	/**
	 * Counted up once a second by DelayTimerThread and reset to 0 by each frame callback; when it
	 * reaches 10 the stream is restarted.
	 */
	private int timeoutCount = 0;

	/**
	 * Keeps the DelayTimerThread loop alive; message 0 and onPause clear it so the current
	 * watchdog ends.
	 */
	private boolean isTimeout = true;

	/**
	 * Snapshot of the device settings: filled by getData, updated after commands, and sent to and
	 * read back from the settings screen.
	 */
	private Result cmdResult = new Result();

	/**
	 * Seconds recorded so far: read from the device, advanced by RecordTimeThread, and set to 0 by
	 * noRecord and at each segment split.
	 */
	private int recordTime = 0;

	private boolean isConnect = false;// is connect Net ok
	private boolean VideoInited = false; // is init ok
	private boolean isPlayVideo = false;
	/**
	 * Time in ms of the last device event that was handled. Events that come less than 2000 ms
	 * after it are dropped, and CmdTask 2020 also sets it when it stops detection.
	 */
	private long isReceiveCallBack = 0;
	/**
	 * Time of the last close done by CloseVideoAsyncTask; a close less than 1000 ms after it is
	 * skipped.
	 */
	private long stopTime = 0;
	private int timeout = 0;

	/**
	 * Battery code from the device, 0 to 4, or -1 when the read fails.
	 */
	private int battery;
	/**
	 * 0 is normal mode and 1 is detect mode, as UiHandler shows it.
	 */
	private int mode;
	/**
	 * In UiHandler a value of 0 shows the detecting tip and 1 shows the idle one; CmdTask 2020
	 * sends DetectionStart when it is 1.
	 */
	private int detectState;
	/**
	 * 1 while a recording runs and 0 otherwise; RecordTimeThread loops only while this is 1.
	 */
	private int recordState;
	/**
	 * Segment length in seconds. In normal mode, recordTime goes back to 0 when it reaches this
	 * value.
	 */
	private int spliteTime = 600;

	private xDevListAdapterForRtsp adapter;

	private OnlineService ons;

	private int videoWi;
	private int videoHi;
	private Bitmap VideoBit;

	private DisplayMetrics dm;

	private int Width;
	private int Height;

	private RectF RectOfScale;
	private Rect RectOfRegion;
	private Dialog NetDiconnectDialog;

	/**
	 * Message 2016, sent by initView, repaints the record, mode, detection and battery controls
	 * from the fields. This handler is built on the main thread, so those view calls run there
	 * even when initView is called from a worker.
	 */
	Handler UiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2016:
				// With no recording the tip shows; otherwise the timer starts and the stop icon
				// shows.
				if (recordState == 0) {
					noRecord();
				} else {
					startCountTime();
					isRecord();
				}
				if (mode == 0) {
					normalMode();
				} else {
					detectMode();
					// In detect mode with detectState 0 the detecting tip shows, but a running
					// recording hides it again.
					if (detectState == 0) {
						isDetect();
						if (recordState == 1) {
							videoTipLayout.setVisibility(View.GONE);
						}
					} else {
						noDetect();
					}
				}
				// Same icons as BatteryAsyncTask, except that here -1 from a failed read falls to
				// default and shows the change icon.
				switch (battery) {
				case 0:
					batteryImg
							.setBackgroundResource(R.drawable.icon_battery_full);
					break;
				case 1:
					batteryImg
							.setBackgroundResource(R.drawable.icon_battery_med);
					break;
				case 2:
					batteryImg
							.setBackgroundResource(R.drawable.icon_battery_low);
					break;
				case 3:
					batteryImg
							.setBackgroundResource(R.drawable.icon_battery_empty);
					break;
				case 4:
					batteryImg
							.setBackgroundResource(R.drawable.icon_battery_change);
					break;
				default:
					batteryImg
							.setBackgroundResource(R.drawable.icon_battery_change);
					break;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Redraws the timer text from recordTime on the main thread; RecordTimeThread sends message 0
	 * once a second from its own thread.
	 */
	Handler recordTimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				timeText.setText(convertTime(recordTime));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Stays at -1 until initPlayer(int, int) stores the frame size.
	 */
	private int VideoFrameWidth = -1;
	private int VideoFrameHeight = -1;

	/**
	 * Main control queue: 0 closes the stream, 1 opens it, 2 clears toastVisible, 3 runs getData,
	 * 999 and 998 run the stop and start record commands, and 3019 reads the battery.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0: {
				// Ends the watchdog and marks the player as not set up, so the next frame runs
				// initPlayer again; the stream is closed only if it is open.
				isTimeout = false;
				timeout = 0;
				VideoInited = false;
				System.out.println("Close Video...isPlayVideo=" + isPlayVideo);
				if (isPlayVideo) {
					ons.closeRtspVideo();
				}
				isPlayVideo = false;
				break;
			}
			case 1:
				// A repeated message 1 does not open a second stream while isPlayVideo is already
				// true.
				if (!isPlayVideo) {
					System.out.println("open Video...isPlayVideo=" + isPlayVideo);
					isPlayVideo = true;
					ons.callRtspVideo("rtsp://192.168.1.254/xxxx.mov");
				}
				isPlayVideo = true;
				break;
			case 2:
				// Sent 1000 ms after each CmdTask result; record() does nothing until this clears
				// the flag.
				toastVisible = false;
				break;
			case 3:
				getData();
				break;

			case 999: // Stop Record
				new CmdTask(999).execute();
				break;

			case 998: // Start Record
				// Starts a recording only when none is running and detectState is 0.
				if (recordState != 1 && detectState == 0) {
					new CmdTask(998).execute();
				}
				break;

			case 3019:// battery
				new BatteryAsyncTask().execute();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Takes the device name from the "ssid" extra for the title, sizes the display for the
		// current orientation, and reads the device status 2 s later.
		super.onCreate(savedInstanceState);
		findViewById(R.id.vol_img).setVisibility(View.GONE);
		showProgressBar();
		ssid = getIntent().getStringExtra("ssid");
		ons = OnlineService.getInstance();
		batteryImg.setVisibility(View.VISIBLE);
		String idText = getResources().getString(
				R.string.DeviceManager_currentdevice);
		idTitleText.setText(String.format(idText, ssid));

		playInitVideo();
		mHandler.sendEmptyMessageDelayed(3, 2000);
	}

	/**
	 * On a worker thread it reads the current status, turns the XML reply into a map from code to
	 * value, and applies it on the main thread. It then reads the record time, the segment length
	 * and the battery. Both the status runnable and the later 2016 message go to the main thread's
	 * queue in that order, so the status is applied before UiHandler repaints.
	 */
	private void getData() {
		new Thread() {
			public void run() {
				String xml = HttpUtils
						.submitGetData(HttpUtils.GetCurrentStatus);
				final Map<Integer, Integer> statusMap = ParseXml.parse(xml);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (Map.Entry<Integer, Integer> entry : statusMap
								.entrySet()) {
							int cmd = entry.getKey();
							int status = entry.getValue();
							// Codes not listed are ignored; only 2006 and 2020 also set the fields
							// that drive the controls.
							switch (cmd) {
							case 2002:
								cmdResult.setResolution(status);
								break;
							case 2006:
								cmdResult.setMode(status);
								mode = status;
								break;
							case 2007:
								cmdResult.setIsMic(status);
								break;
							case 2008:
								cmdResult.setIsShowOsd(status);
								break;
							case 2020:
								cmdResult.setIsDetect(status);
								detectState = status;
								break;
							case 2019:
								cmdResult.setFps(status);
								break;
							case 3031:
								cmdResult.setMotionLevel(status);
								break;
							case 3029:
								cmdResult.setMotionTime(status);
								break;
							case 3033:
								cmdResult.setCycleRecord(status);
								break;
							case 3034:
								cmdResult.setIsShowSsid(status);
								break;
							}
						}
					}
				});

				// A reply that is no number gives -1 here and 600 for the segment length below.
				xml = HttpUtils.submitGetData(HttpUtils.GetRecordTime);
				recordTime = parseXml(xml);
				// A record time of 0 starts a check of whether the SD card is full.
				if (recordTime == 0) {
					new SdFullVideoAsyncTask().execute();
				}
				Log.e("getdata", "recordTime=" + recordTime);
				xml = HttpUtils.submitGetData(HttpUtils.GetSpliteTime);
				// The same reply is parsed twice; a value of zero or less also gives 600.
				spliteTime = parseXml(xml) > 0 ? parseXml(xml)
						: 600;

				new BatteryAsyncTask().execute();
				// Any recorded time of 1 s or more marks a recording as running, unless the card
				// is full.
				if (!isSdFull && recordTime >= 1) {
					recordState = 1;
				}
				mHandler.sendEmptyMessage(3019);
				initView();
			}
		}.start();
	}

	/**
	 * Posts message 2016 so the repaint runs on the main thread even when called from getData's
	 * worker thread.
	 */
	private void initView() {
		Message msg = new Message();
		msg.what = 2016;
		UiHandler.sendMessage(msg);
	}

	@Override
	public void onResume() {
		System.out.println("onResume.....");
		ons.setCallBackData(this);
		ons.setIsStopVideo(true);
		mHandler.sendEmptyMessage(0);
		mHandler.sendEmptyMessageDelayed(1, 1500);
		super.onResume();
	}

	/* load and show the screen by horizontal or vertical */
	@SuppressWarnings("deprecation")
	private void ScreenChange(int screenType) {
		// Type 1 gives the portrait size: width set to the screen's height in pixels and height
		// 220 dp. Types 2 and 4 fill the screen, and any other type leaves the layout as it is.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Width = dm.widthPixels;
		Height = dm.heightPixels;
		if (screenType == 1)
		{

			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			lp.width = dm.heightPixels;
			lp.height = DensityUtil.dip2px(this, 220);
			surfaceView.setLayoutParams(lp);
			surfaceView.invalidate();
		} else if (screenType == 2 || screenType == 4) {
			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			lp.width = Width;
			lp.height = Height;
			surfaceView.setLayoutParams(lp);
			surfaceView.invalidate();
		}

	}

	@Override
	protected void onDestroy() {

		// Drops any pending open so the stream is not started again after the activity is gone.
		mHandler.removeMessages(1);
		ons.setIsStopVideo(false);
		System.out.println("onDestroy");
		super.onDestroy();
	}

	/**
	 * Marks the player as not set up so the first new frame runs initPlayer, and starts a fresh
	 * watchdog before queueing the open.
	 */
	private void playRtsp() {
		VideoInited = false;
		new DelayTimerThread().start();
		mHandler.sendEmptyMessage(1);
	}

	/**
	 * Only posts message 0, so the close runs later on the main thread, also when called from a
	 * background thread such as CmdTask.
	 */
	private void stopRtsp() {
		mHandler.sendEmptyMessage(0);
	}

	/*
	 * 初始播放
	 */
	@SuppressWarnings("deprecation")
	private void playInitVideo() {
		// Landscape fills the screen, enables the display and hides the overlay; portrait uses 220
		// dp and disables it. An exception is printed and the layout is left as set so far.
		try {
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.height = dm.heightPixels;
				params.width = dm.widthPixels;
				ScreenChange(4);
				_displayManager.setExclusive(true);
				_displayManager.setEnabled(true);
				super.showOverlay(false);
			} else {
				params.height = DensityUtil.dip2px(this, 220);
				params.width = dm.heightPixels;
				_displayManager.setEnabled(false);
				_displayManager.setExclusive(true);
			}
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			_displayManager.setLayoutParams(params);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getRecordStatus() {
		new Thread() {
			public void run() {
			}
		}.start();
	}

	private void isRecord() {
		recImg.setBackgroundResource(R.drawable.video_stop);
		videoTipLayout.setVisibility(View.GONE);
	}

	/**
	 * Also sets the elapsed time to 0 and hides the timer; the RecordTimeThread stops only when
	 * recordState leaves 1.
	 */
	private void noRecord() {
		recordTime = 0;
		recImg.setBackgroundResource(R.drawable.video_rec);
		tipText.setText(R.string.Video_rec_record);
		videoTipLayout.setVisibility(View.VISIBLE);
		timeLayout.setVisibility(View.GONE);
		timeText.setText("");
	}

	private void isDetect() {
		recImg.setBackgroundResource(R.drawable.video_stop);
		tipText.setText(R.string.Video_detecting);
		videoTipLayout.setVisibility(View.VISIBLE);
	}

	private void noDetect() {
		recImg.setBackgroundResource(R.drawable.video_rec);
		tipText.setText(R.string.Video_rec_detect);
		videoTipLayout.setVisibility(View.VISIBLE);
	}

	private void normalMode() {
		normalBtn.setBackgroundResource(R.drawable.video_mode_s);
		normalBtn.setTextColor(getResources().getColor(R.color.white));
		modeText.setText(getResources().getString(
				R.string.DeviceSetting_mode_normalmode));
		detectBtn.setBackgroundResource(R.drawable.video_mode_d);
		detectBtn.setTextColor(getResources().getColor(R.color.grgray));
	}

	private void detectMode() {
		normalBtn.setBackgroundResource(R.drawable.video_mode_d);
		normalBtn.setTextColor(getResources().getColor(R.color.grgray));
		modeText.setText(R.string.DeviceSetting_mode_detectmode);
		detectBtn.setBackgroundResource(R.drawable.video_mode_s);
		detectBtn.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * Does nothing while a command toast is showing or the card is full. In normal mode it toggles
	 * recording (2001); in detect mode it toggles detection (2020).
	 */
	public void record(View v) {
		if (!toastVisible && !isSdFull) {
			dialog.show();
			/* start Record tag */
			if (mode == 0) {
				new CmdTask(2001).execute();
			} else {
				new CmdTask(2020).execute();
			}
		}
	}

	/**
	 * Restarts the counter for the next segment; recordState stays 1, so the recording goes on.
	 */
	private void spliteRecord() {
		recordTime = 0;
	}

	/**
	 * Refused while recording; CmdTask 1001 switches the device to capture mode, takes the photo
	 * and switches back.
	 */
	public void captrue(View v) {
		if (!isSdFull) {
			if (recordState == 1) {
				xAlarmToast.makeText(this, R.string.Video_needstop, true);
			} else {
				dialog.show();
				new CmdTask(1001).execute(0);
			}
		}
	}

	/**
	 * normal_btn asks for mode 0 and any other view for mode 1; nothing is sent when that mode is
	 * already set or a recording runs.
	 */
	public void changeMode(View v) {
		if (v.getId() == R.id.normal_btn) {
			if (mode != 0) {
				if (recordState == 1) {
					xAlarmToast.makeText(this, R.string.Video_needstop, true);
				} else {
					dialog.show();
					new CmdTask(2006).execute(0);
				}
			}
		} else {
			if (mode != 1) {
				if (recordState == 1) {
					xAlarmToast.makeText(this, R.string.Video_needstop, true);
				} else {
					dialog.show();
					new CmdTask(2006).execute(1);
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Each call starts a new RecordTimeThread, which ends once recordState is no longer 1.
	 */
	private void startCountTime() {
		videoTipLayout.setVisibility(View.GONE);
		timeLayout.setVisibility(View.VISIBLE);
		timeText.setText(convertTime(recordTime));
		new RecordTimeThread().start();
	}

	/* xml data parsing */
	private int parseXml(String xml) {
		// Gives -1 when the reply can't be read or isn't an integer. Callers treat 0 as success,
		// so -1 counts as a failure.
		int v = -1;
		try {
			ParseXml p = new ParseXml();
			v = Integer.parseInt(p.readStringXmlOut(xml));
		} catch (Exception e) {
		}
		return v;
	}

	/**
	 * Refused while recording; otherwise cmdResult goes out as "result" with request code 1 and
	 * comes back through onActivityResult.
	 */
	public void goVideoSetting(View v) {
		if (recordState == 1) {
			xAlarmToast.makeText(this, R.string.Video_needstop, true);
		} else {

			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("result", cmdResult);
			intent.putExtras(mBundle);
			intent.setClass(this, RtspVideoSettingActivity.class);
			startActivityForResult(intent, 1);
		}

	}

	/**
	 * Runs on the first frame after playRtsp. Setting VideoInited on the main thread stops further
	 * calls, and it enables the settings button and hides the progress bar.
	 */
	private void initPlayer() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				settingBtnTv.setTextColor(getResources().getColor(
						R.color.btn_bg_text));
				settingBtn.setClickable(true);
				VideoInited = true;
				hideProgressBar();
			}
		});
	}

	/**
	 * Keeps the frame size, makes an RGB_565 bitmap of it, and scales to the current surface size.
	 * Unlike initPlayer(), it dismisses the command dialog rather than the progress bar.
	 */
	private void initPlayer(int mFrameWidth, int mFrameHeight) {
		VideoFrameWidth = mFrameWidth;
		VideoFrameHeight = mFrameHeight;
		VideoBit = Bitmap.createBitmap(mFrameWidth, mFrameHeight,
				Bitmap.Config.RGB_565);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Width = dm.widthPixels;
		Height = dm.heightPixels;

		// Define the size of the area to display
		RectOfRegion = null;
		RectOfScale = new RectF(0, 0, surfaceView.getWidth(),
				surfaceView.getHeight());

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				settingBtnTv.setTextColor(getResources().getColor(
						R.color.btn_bg_text));
				settingBtn.setClickable(true);
				VideoInited = true;
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned data replaces cmdResult, whatever the request or result code; a
		// cycle-record value of 0 clears the SD-full alarm.
		if (data != null) {
			cmdResult = (Result) data.getExtras().getSerializable("result");
			showProgressBar();
			if (cmdResult.getCycleRecord() == 0) {
				stopAlarmSdFull();
			}
		}
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] byteArray, int result) {

	}

	@Override
	public void CallbackFunForCmdRecData(int value) {
		// Events are dropped for 2000 ms after the last handled one. Dropped events don't move the
		// time, so events at 0, 1500 and 2100 ms lead to 0 and 2100 being handled. Event 1 starts
		// a recording, 2 stops it, 3, 6 and 110 report a lost link, -10 a low battery, -11 a full
		// card, and -25 reads the battery again.
		long when = System.currentTimeMillis();
		if ((when - isReceiveCallBack) >= 2000) {
			if (value == 1) {
				// Starts recording only while the card has room and the stream is playing.
				if (!isSdFull && isPlayVideo) {
					Message msg = new Message();
					msg.what = 998;
					mHandler.sendMessage(msg);
				}
			} else if (value == 2) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						recordState = 0;
						cmdResult.setIsRecord(0);
						/* close Record tag */
						noRecord();
						isDetect();
					}
				});
				Message msg = new Message();
				msg.what = 999;
				mHandler.sendMessage(msg);
			} else if (value == 3) {
				NetDiconnect(R.string.Video_net_diconnect);
			} else if (value == 6) {
				NetDiconnect(R.string.Video_net_diconnect);
			} else if (value == 110) {
				NetDiconnect(R.string.Video_net_diconnect);
			}
			if (value == -10) {
				NetDiconnect(R.string.Video_battery_low);
			}
			if (value == -11) {
				alarmSdFull();
			}
			if (value == -25) {
				new BatteryAsyncTask().execute();
			}
			isReceiveCallBack = when;
		}
	}

	/**
	 * Stops a running recording, then on the main thread marks the card full, which blocks
	 * record() and captrue(), and flashes the warning.
	 */
	private void alarmSdFull() {
		if (recordState == 1) {
			new CmdTask(999).execute();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				isSdFull = true;
				recordState = 0;
				noRecord();
				sdFullText.setVisibility(View.VISIBLE);
				startFlick(sdFullText);
			}
		});
	}

	private void stopAlarmSdFull() {
		sdFullText.setVisibility(View.GONE);
		stopFlick(sdFullText);
		isSdFull = false;
	}

	/**
	 * On the main thread it clears recordState and shows a dialog whose OK button closes the
	 * activity; any exception from show is ignored.
	 */
	private void NetDiconnect(final int msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				recordState = 0;
				NetDiconnectDialog = new AlertDialog.Builder(
						RtspVideoActivity_new.this)
						.setMessage(msg)
						.setPositiveButton(R.string.App_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										NetDiconnectDialog.dismiss();
										finish();
									}
								}).create();
				try {
					if (!NetDiconnectDialog.isShowing()) {
						NetDiconnectDialog.show();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
		// Each frame resets the watchdog counter. Frames are drawn only while isPlayVideo is set,
		// and the first one runs initPlayer.
		timeoutCount = 0;
		if (isPlayVideo) {
			if (VideoInited == false) {
				initPlayer();
				isPlayVideo = true;
			}
			_displayManager.currentDisplay().displayVideo(Buf, mFrameWidth,
					mFrameHeight, 0);
		}
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int Size) {

	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int iParem) {
	}

	@Override
	public void OnCallbackFunForLanDate(String devid, String devType, int hkid,
			int channal, int stats, String audioType) {
	}

	private void ClearScreenForCall() {

		// Paints the surface black and posts it twice; nothing is drawn when the first lockCanvas
		// gives null.
		Canvas canvas = surfaceHolder.lockCanvas(null);
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);
			surfaceHolder.unlockCanvasAndPost(canvas);
			canvas = surfaceHolder.lockCanvas(null);
			canvas.drawColor(Color.BLACK);
			surfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	protected void onPause() {

		// Greys out settings and removes every pending mHandler message and post, including a
		// CmdTask's delayed reopen. It then ends the watchdog and queues the close, which is
		// posted after the removal and so still runs.
		settingBtnTv.setTextColor(getResources().getColor(R.color.grgray));
		settingBtn.setClickable(false);

		_displayManager.currentDisplay().clear();
		mHandler.removeCallbacksAndMessages(null);
		isTimeout = false;
		timeout = 0;
		stopRtsp();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack(null);
		}
		// Back closes the activity; every other key gets the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Landscape fills the screen and shows the overlay. Portrait brings back the controls,
		// uses 220 dp and removes message 1 from the base class's handler, which is a different
		// queue from this class's mHandler.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Width = dm.widthPixels;
		Height = dm.heightPixels;

		/* full screen */
		RelativeLayout.LayoutParams imagebtn_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ScreenChange(2);
			_displayManager.setEnabled(true);
			imagebtn_params.height = Height;
			imagebtn_params.width = Width;
			_displayManager.setExclusive(true);
			showOverlay(true);
		} else {// Screen switch for small size
			_displayManager.setEnabled(false);
			findViewById(R.id.video_control).setVisibility(View.VISIBLE);
			rightControl.setVisibility(View.VISIBLE);
			imagebtn_params.height = DensityUtil.dip2px(this, 220);
			imagebtn_params.width = dm.heightPixels;
			ScreenChange(1);
			_displayManager.setExclusive(true);
			super.mHandler.removeMessages(1);
		}
		imagebtn_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		_displayManager.setLayoutParams(imagebtn_params);
		super.onConfigurationChanged(newConfig);
	}

	public void goBack(View v) {
		finish();
	}

	/**
	 * Checks once a second. A frame resets the count, so only a run of silence counts: the count
	 * reaches 10 after ten sleeps and fires on the eleventh check, about 11 s without frames. It
	 * then closes the stream, waits 1 s and reopens it.
	 */
	class DelayTimerThread extends Thread {
		@Override
		public void run() {
			try {
				timeoutCount = 0;
				isTimeout = true;
				while (isTimeout) {
					sleep(1000);
					if (timeoutCount == 10) {
						timeoutCount = 0;
						System.out.println("Time out");
						stopRtsp();
						sleep(1000);
						// playRtsp starts the next watchdog, so this one ends.
						playRtsp();
						break;
					} else {
						timeoutCount++;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sends a tick, sleeps 1 s, then adds a second. With spliteTime 600 in normal mode the counter
	 * goes back to 0 after 600 ticks; in detect mode it keeps counting.
	 */
	class RecordTimeThread extends Thread {
		Message msg;

		public void run() {
			while (recordState == 1) {
				try {
					msg = new Message();
					msg.what = 0;
					recordTimeHandler.sendMessage(msg);
					sleep(1000);
					recordTime++;
					if (recordTime >= spliteTime && mode == 0) {
						spliteRecord();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the SD card state; a value of 0 raises the full-card alarm, and a failed read gives
	 * -1, which is ignored.
	 */
	private class SdFullVideoAsyncTask extends
			AsyncTask<Integer, String, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int flag;
			try {
				ParseXml p = new ParseXml();
				String xml = HttpUtils.submitGetData(HttpUtils.GetSDFull);
				String v = p.readStringXmlOutForException(xml);
				flag = Integer.parseInt(v);
			} catch (Exception e) {
				flag = -1;
			}

			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				alarmSdFull();
			}
		}
	}

	/**
	 * Closes the stream at most once per 1000 ms, ending the watchdog and marking the player as
	 * not set up.
	 */
	private class CloseVideoAsyncTask extends AsyncTask<Integer, String, Void> {

		@Override
		protected Void doInBackground(Integer... params) {

			long when = System.currentTimeMillis();
			if ((when - stopTime) >= 1000) {
				System.out.println("CloseVideoAsyncTask,,,,,,," + when + "-"
						+ stopTime);
				isTimeout = false;
				timeout = 0;
				VideoInited = false;
				stopTime = when;
				stopRtsp();
			}
			return null;

		}

	}

	/**
	 * Runs one device command. The stream is always stopped first and reopened 1000 ms after
	 * onPostExecute. A result of 0 means success.
	 */
	private class CmdTask extends AsyncTask<Integer, String, Integer> {

		int cmd = 0;
		// Set on the one resend of a failed 2020.
		boolean resent = false;

		public CmdTask(int cmd) {
			this.cmd = cmd;
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			// stopRtsp only queues the close on the main thread, so the HTTP requests below run
			// while it is pending.
			System.out.println(cmd + " stop " + isPlayVideo);
			stopRtsp();
			int result = 0;
			int value = 0;
			switch (cmd) {
			case 999:// stop Record
				result = parseXml(HttpUtils.submitGetData(HttpUtils.RecordStop));
				break;
			case 998:// start Record
				result = parseXml(HttpUtils
						.submitGetData(HttpUtils.RecordStart));
				break;
			case 1000:// split record
				result = 0;
				break;
			case 1001:// captrue
				// Only the capture reply decides the result; the two mode-switch replies are not
				// checked.
				HttpUtils.submitGetData(HttpUtils.ChangeModeCaptrue);
				result = parseXml(HttpUtils.submitGetData(HttpUtils.Captrue));
				HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
				break;
			case 2001:// start/Stop Record
				// Toggles based on recordState at this moment; a stop also starts an SD-full
				// check.
				if (recordState == 0) {
					result = parseXml(HttpUtils
							.submitGetData(HttpUtils.RecordStart));
				} else {
					new SdFullVideoAsyncTask().execute();
					result = parseXml(HttpUtils
							.submitGetData(HttpUtils.RecordStop));
				}
				break;
			case 2006:
				// value is still 0 here, so every 2006 marks detectState 1 and stops a running
				// recording before the chosen mode number from params[0] is added to the request.
				if (value == 0) {
					detectState = 1;
					if (recordState == 1) {
						HttpUtils.submitGetData(HttpUtils.RecordStop);
						recordState = 0;
					}
				}
				value = params[0];
				result = parseXml(HttpUtils.submitGetData(HttpUtils.MotionDetection
						+ value));
				break;
			case 2020:
				// With detectState 1 detection is started. Otherwise any recording is stopped
				// first, and detection is stopped only if there was no recording or the record
				// stop returned 0.
				if (detectState == 1) {// open detect
					result = parseXml(HttpUtils
							.submitGetData(HttpUtils.DetectionStart));
				} else {
					if (recordState == 1) {
						result = parseXml(HttpUtils
								.submitGetData(HttpUtils.RecordStop));
						new SdFullVideoAsyncTask().execute();
						if (result == 0) {
							recordState = 0;
							cmdResult.setIsRecord(0);
						}
					}
					if (result == 0) {
						result = parseXml(HttpUtils
								.submitGetData(HttpUtils.DetectionStop));
					}
					isReceiveCallBack = System.currentTimeMillis();
				}
				break;
			default:
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread. The flag blocks record() until message 2 clears it 1000 ms
			// later.
			toastVisible = true;
			if (result == 0) {
				switch (cmd) {
				case 999:// stop Record
					break;
				case 998:// start Record
					isRecord();
					recordState = 1;
					cmdResult.setIsRecord(1);
					startCountTime();
					break;
				case 1000:// split record
					recordTime = 0;
					recordState = 1;
					startCountTime();
					break;
				case 1001:// captrue
					break;
				case 2001:// Start/Stop Recored
					if (recordState == 0) {
						isRecord();
						recordState = 1;
						cmdResult.setIsRecord(1);
						startCountTime();
					} else {
						recordState = 0;
						cmdResult.setIsRecord(0);
						/* close Record tag */
						noRecord();
					}
					break;
				case 2006:
					// A successful 2006 flips the local mode rather than reading the requested
					// value.
					if (mode == 0) {
						mode = 1;
						cmdResult.setMode(1);
						noDetect();
						detectMode();
					} else {
						mode = 0;
						cmdResult.setMode(0);
						noRecord();
						normalMode();
					}
					break;
				case 2020:
					// A successful 2020 flips detectState and repaints the tip to match.
					if (detectState == 0) {
						noRecord();
						noDetect();
						detectState = 1;
						cmdResult.setIsDetect(1);
					} else {
						detectState = 0;
						cmdResult.setIsDetect(0);
						isDetect();
					}
					break;
				}
				// Capture, 2001 and 2006 each show their own success toast; 998, 999 and 2020 show
				// none; any other command closes the dialog and shows the generic success toast.
				if (cmd == 1000) {// split record

				} else if (cmd == 1001) {// captrue
					xAlarmToast.makeText(RtspVideoActivity_new.this,
							R.string.Video_captrue_success, true);
				} else {
					if (cmd == 2001) {// start/stop recored
						if (recordState == 1) {
							xAlarmToast.makeText(RtspVideoActivity_new.this,
									R.string.Video_recording, true);
						} else {
							xAlarmToast.makeText(RtspVideoActivity_new.this,
									R.string.Video_recordstop, true);
						}
					} else if (cmd == 2006) {// mode
						xAlarmToast.makeText(RtspVideoActivity_new.this,
								R.string.App_setting_success, true);
					} else if (cmd != 998 && cmd != 999 && cmd != 2020) {
						dialog.dismiss();
						xAlarmToast.makeText(RtspVideoActivity_new.this,
								R.string.App_setting_success, true);
					}
				}
			} else {
				// A failed 2020 is resent once, with the dialog still up. A second failure takes
				// the failure path below: failure toast, dialog closed, stream reopened.
				if (cmd == 2020 && !resent) {
					CmdTask task = new CmdTask(2020);
					task.resent = true;
					task.execute();
					return;
				}
				xAlarmToast.makeText(RtspVideoActivity_new.this,
						R.string.App_setting_fail, true);
			}
			dialog.dismiss();
			// Removing before sending leaves only one pending clear of toastVisible.
			mHandler.removeMessages(2);
			mHandler.sendEmptyMessageDelayed(2, 1000);

			System.out.println(cmd + " start " + isPlayVideo);
			// After every other result, success or failure, the stream is reopened here 1000 ms later.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					playRtsp();
				}
			}, 1000);
		}

	}

	/**
	 * A failed read gives -1, which leaves the icon as it is; codes above 4 show the change icon.
	 */
	private class BatteryAsyncTask extends AsyncTask<Integer, String, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			int level;
			try {
				ParseXml p = new ParseXml();
				String xml = HttpUtils.submitGetData(HttpUtils.GetBattery);
				String v = p.readStringXmlOutForException(xml);
				level = Integer.parseInt(v);
			} catch (Exception e) {
				level = -1;
			}

			return level;
		}

		@Override
		protected void onPostExecute(Integer result) {
			battery = result;
			switch (result) {
			case 0:
				batteryImg.setBackgroundResource(R.drawable.icon_battery_full);
				break;
			case 1:
				batteryImg.setBackgroundResource(R.drawable.icon_battery_med);
				break;
			case 2:
				batteryImg.setBackgroundResource(R.drawable.icon_battery_low);
				break;
			case 3:
				batteryImg.setBackgroundResource(R.drawable.icon_battery_empty);
				break;
			case 4:
				batteryImg.setBackgroundResource(R.drawable.icon_battery_change);
				break;
			case -1:
				break;
			default:
				batteryImg.setBackgroundResource(R.drawable.icon_battery_change);
				break;
			}
		}

	}

	/**
	 * Posts to the main thread, so it can be called from any thread, like hideProgressBar.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingPb.setVisibility(View.VISIBLE);
			}
		});
	}

	private void hideProgressBar() {
		System.out.println("hideProgressBar,,,,,,,,,,,,");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingPb.setVisibility(View.GONE);
			}
		});
	}

}
