/*
 * Shows and edits the settings of a camera device reached over HTTP, starting from a Result passed
 * in the launching intent and handing the edited Result back when the user leaves. onCreate builds
 * the option tables and views, then initData fills the frame-rate and resolution texts and the
 * three switches from that Result. Each switch toggle runs on a new thread: it may ask the device
 * to stop recording, sends one HttpUtils command, shows a toast from the parsed reply, flips the
 * local flag and the Result, then posts a message so mHandler redraws the switch on the main
 * thread. Frame rate and resolution are picked in a separate activity whose chosen index returns
 * through onActivityResult; format, update and factory reset each ask for confirmation first.
 */
package com.obvario.com.main.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cam.ac.com.R;

import com.obvario.com.bean.Result;
import com.obvario.com.main.ViewOfSettingSelect;
import com.obvario.com.main.base.BaseAppSettingActivity;
import com.obvario.com.net.HttpUtils;
import com.obvario.com.ui.xProgressDialog;
import com.obvario.com.ui.xToast;
import com.obvario.com.ui.xml.ParseXml;

import java.util.Map;

public class RtspAppSettingActivity_old extends BaseAppSettingActivity {

	/**
	 * Device state loaded from the intent extra "result"; toggles and pickers write into it, and
	 * goBack returns it to the caller.
	 */
	private Result cmdResult;
	/**
	 * Index into these tables is the value sent to the device and stored in cmdResult, so index 2
	 * means "848x480" and fps index 1 means "60".
	 */
	private String[] resolution;
	private String[] fps;

	private ImageView micSwitch;
	private ImageView showDataSwitch;
	private ImageView showSsidSwitch;

	private String ssid;
	/**
	 * Local mirrors of the switch states, true meaning on; cmdResult stores the opposite
	 * convention, 0 for on and 1 for off.
	 */
	private boolean isMic = false;
	private boolean isShowData = false;
	private boolean isShowSsid = false;
	/**
	 * Taken from cmdResult; a toggle asks the device to stop recording first when it is above 0
	 * (showSsid only when it equals 1).
	 */
	private int isRecord = 0;

	/**
	 * Each confirmation dialog is built on first use and then reused, so repeated taps show the
	 * same instance.
	 */
	private Dialog formatDialog = null;
	private Dialog updateDialog = null;
	private Dialog restoreDialog = null;

	/**
	 * Runs on the main thread. msg.what is the device command number (2009 for the SSID) and arg1
	 * the new state. For 2007, 2008 and 2009, arg1 0 shows the switch as on and 1 as off.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 2007:
				switch (msg.arg1) {
				case 0:// 开启
					micSwitch.setBackgroundResource(R.drawable.swich_on);
					break;
				case 1:
					micSwitch.setBackgroundResource(R.drawable.swich_off);
					break;
				default:
					break;
				}
				break;
			case 2008:
				switch (msg.arg1) {
				case 0:// 开启

					showDataSwitch.setBackgroundResource(R.drawable.swich_on);
					break;
				case 1:

					showDataSwitch.setBackgroundResource(R.drawable.swich_off);
					break;
				default:
					break;
				}
				break;
			// 2009 is the SSID switch, drawn the same way as 2007 and 2008.
			case 2009:
				switch (msg.arg1) {
				case 0:

					showSsidSwitch.setBackgroundResource(R.drawable.swich_on);
					break;
				case 1:

					showSsidSwitch.setBackgroundResource(R.drawable.swich_off);
					break;
				default:
					break;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {

		// Order matters: the device's numeric settings index these arrays directly, so reordering
		// entries changes which value is displayed and sent.
		resolution = new String[] { "1920x1080", "1280x720", "848x480",
				"854x480", "1440x1080" };
		fps = new String[] { "30", "60" };

		showDataSwitch = (ImageView) findViewById(R.id.time_switch);
		showSsidSwitch = (ImageView) findViewById(R.id.ssid_switch);
		micSwitch = (ImageView) findViewById(R.id.mic_switch);

		findViewById(R.id.record_size_arraw).setVisibility(View.VISIBLE);
	}

	/**
	 * Reads the full status from the device on a worker thread, then on the main thread copies
	 * each known command number's value into cmdResult.
	 */
	private void getData() {
		new Thread() {
			public void run() {
				final String xml = HttpUtils
						.submitGetData(HttpUtils.GetCurrentStatus);
				System.out.println(xml);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// Keys are device command numbers and values their states, for example
							// key 2007 with value 0 stores mic on; keys with no case here are
							// ignored.
							Map<Integer, Integer> statusMap = ParseXml
									.parse(xml);
							for (Map.Entry<Integer, Integer> entry : statusMap
									.entrySet()) {
								int cmd = entry.getKey();
								int status = entry.getValue();
								switch (cmd) {
								case 2020:
									cmdResult.setIsDetect(status);
									break;
								case 3033:
									cmdResult.setCycleRecord(status);
									break;
								case 3029:
									cmdResult.setMotionTime(status);
									break;
								case 3031:
									cmdResult.setMotionLevel(status);
									break;
								case 3034:
									cmdResult.setIsShowSsid(status);
									break;
								case 2006:
									cmdResult.setMode(status);
									break;
								case 2008:
									cmdResult.setIsShowOsd(status);
									break;
								case 2002:
									cmdResult.setResolution(status);
									break;
								case 2007:
									cmdResult.setIsMic(status);
									break;
								case 2019:
									cmdResult.setFps(status);
									break;
								default:
									break;
								}
							}
						} catch (Exception e) {
						}
					}
				});
				// initData posts its own Runnable to the main thread after the parsing Runnable
				// above, so the two run in that order.
				initData();
			};
		}.start();
	}

	/**
	 * Posted to the main thread because getData calls it from a worker thread and it touches
	 * views.
	 */
	private void initData() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Re-reads the Result and SSID from the launching intent each time it runs.
				cmdResult = (Result) getIntent().getSerializableExtra("result");
				System.out.println("isosd=" + cmdResult.getIsShowOsd());
				ssid = getIntent().getStringExtra("ssid");

				isRecord = cmdResult.getIsRecord();

				// The stored values are used directly as array indexes, so fps 1 shows "60" and
				// resolution 0 shows "1920x1080".
				fpsText.setText(fps[cmdResult.getFps()]);
				resolutionText.setText(resolution[cmdResult.getResolution()]);

				// 0 means on: an OSD value of 0 sets isShowData true and draws the switch on, any
				// other value draws it off.
				if (cmdResult.getIsShowOsd() == 0) {
					isShowData = true;
					showDataSwitch.setBackgroundResource(R.drawable.swich_on);
				} else {
					isShowData = false;
					showDataSwitch.setBackgroundResource(R.drawable.swich_off);
				}
				if (cmdResult.getIsShowSsid() == 0) {
					isShowSsid = true;
					ssidSwitch.setBackgroundResource(R.drawable.swich_on);
				} else {
					isShowSsid = false;
					ssidSwitch.setBackgroundResource(R.drawable.swich_off);
				}
				if (cmdResult.getIsMic() == 0) {
					isMic = true;
					micSwitch.setBackgroundResource(R.drawable.swich_on);
				} else {
					isMic = false;
					micSwitch.setBackgroundResource(R.drawable.swich_off);
				}

			}
		});
	}

	/**
	 * 开启/关闭显示数据
	 * 
	 * @param v
	 */
	public void settingOsd(View v) {
		// The HTTP call blocks, so it runs off the main thread; the view update is sent back
		// through mHandler with what 2008.
		new Thread() {
			public void run() {
				// stopRecord starts its own thread, so the toggle request below is sent without
				// waiting for the stop request to finish.
				if (isRecord > 0) {
					stopRecord();
				}
				Message msg = new Message();
				if (isShowData) {
					showResult(parseXml(HttpUtils
							.submitGetData(HttpUtils.CloseData)));
					cmdResult.setIsShowOsd(1);
					isShowData = false;

					msg.what = 2008;
					msg.arg1 = 1;
				} else {
					showResult(parseXml(HttpUtils
							.submitGetData(HttpUtils.ShowData)));
					cmdResult.setIsShowOsd(0);
					isShowData = true;

					msg.what = 2008;
					msg.arg1 = 0;
				}
				// Posted after the flag and cmdResult change, so the handler draws the state the
				// code now holds, whatever the device answered.
				mHandler.sendMessage(msg);

			};
		}.start();
	}

	// 选择视频帧率
	public void goFps(View v) {
		// Passes the option list and the current text so the picker can mark the present choice;
		// the index chosen returns under FPS_CODE.
		Intent intent = new Intent();
		intent.setClass(this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "fps");
		mBundle.putStringArray("info", fps);
		mBundle.putString("name", fpsText.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent, FPS_CODE);
	}

	// 录像分辨率
	public void goResolution(View v) {
		// Sets the tapped view's clickable state from the current frame-rate text before opening
		// the picker, which opens in either case.
		if (fpsText.getText().equals(fps[0])) {
			v.setClickable(false);
		} else {
			v.setClickable(true);
		}
		Intent intent = new Intent();
		intent.setClass(this, ViewOfSettingSelect.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("function", "resolution");
		mBundle.putStringArray("info", resolution);
		mBundle.putString("name", resolutionText.getText().toString());
		intent.putExtras(mBundle);
		startActivityForResult(intent, RESOLURION_CODE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves through goBack so the edited cmdResult is returned; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack(null);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the edited cmdResult with the Setting_CODE result code and closes, so the caller
	 * sees every change made here.
	 */
	public void goBack(View v) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("result", cmdResult);
		intent.putExtras(mBundle);
		setResult(Setting_CODE, intent);
		this.finish();
	}

	// 设置wifi密码

	public void settingWifiPwf(View v) {
		showUpdatePwdDialog();
	}

	private void showUpdatePwdDialog() {
		// Builds a fresh dialog each call, titled with the SSID read from the intent.
		final Dialog d = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_setting_wifi, null);
		d.setContentView(layout);
		d.setCanceledOnTouchOutside(true);
		d.show();
		final EditText pwdText = (EditText) d.getWindow().findViewById(
				R.id.wifipwd_edit);
		TextView title = (TextView) d.getWindow().findViewById(R.id.wifi_ssid);
		title.setText(ssid);
		Button updatePwdBtn = (Button) d.getWindow().findViewById(
				R.id.settingwifi_btn);
		Button updatepwdCancalBtn = (Button) d.getWindow().findViewById(
				R.id.settingwifi_cancal_btn);

		updatePwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				new Thread() {
					public void run() {
						// The typed password is appended as-is to the SetWifi command, and the
						// toast reflects only that request's reply.
						showResult(parseXml(HttpUtils
								.submitGetData(HttpUtils.SetWifi
										+ pwdText.getText().toString())));
						// Sent after the password request; its reply is not parsed or shown.
						HttpUtils.submitGetData(HttpUtils.ReconnectWifi);
					};
				}.start();
				// Dismissed at once on the main thread, without waiting for the background
				// requests.
				d.dismiss();
			}
		});
		updatepwdCancalBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}

	public void settingMic(View v) {

		new Thread() {
			public void run() {
				if (isRecord > 0) {
					stopRecord();
				}
				Message msg = new Message();
				if (isMic) {
					showResult(parseXml(HttpUtils
							.submitGetData(HttpUtils.AudioStop)));
					cmdResult.setIsMic(1);
					isMic = false;

					msg.what = 2007;
					msg.arg1 = 1;
				} else {
					showResult(parseXml(HttpUtils
							.submitGetData(HttpUtils.AudioStart)));
					cmdResult.setIsMic(0);
					isMic = true;

					msg.what = 2007;
					msg.arg1 = 0;
				}
				mHandler.sendMessage(msg);

			};
		}.start();
	}

	public void showSsid(View v) {
		new Thread() {
			public void run() {

				// Unlike the other toggles, recording is stopped here only when isRecord equals 1.
				if (isRecord == 1) {
					stopRecord();
				}
				Message msg = new Message();
				if (isShowSsid) {
					showResult(parseXml(HttpUtils
							.submitGetData(HttpUtils.CloseShowSsid)));
					cmdResult.setIsShowSsid(1);
					isShowSsid = false;

					msg.what = 2009;
					msg.arg1 = 1;

				} else {
					// When turning on, the flag and cmdResult change before the request is sent
					// rather than after it.
					isShowSsid = true;
					cmdResult.setIsShowSsid(0);
					showResult(parseXml(HttpUtils
							.submitGetData(HttpUtils.ShowSsid)));

					msg.what = 2009;
					msg.arg1 = 0;

				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	private void setFps(final int value) {
		System.out.println("setFps");
		new Thread() {
			public void run() {
				
				// The chosen index is appended to the command, so index 1 asks for the second
				// entry of fps.
				showResult(parseXml(HttpUtils
						.submitGetData(HttpUtils.FrameRateLevel + value)));
			}
		}.start();
	}

	private void setResolution(final int value) {
		System.out.println("setResolution");
		new Thread() {
			public void run() {
				
				showResult(parseXml(HttpUtils
						.submitGetData(HttpUtils.SetRecordSize + value)));
			}
		}.start();
	}

	/**
	 * 格式化SD卡
	 * 
	 * @param v
	 */
	public void formatSdcard(View v) {

		// The reply of the format request is shown as a toast by showResult once it arrives on the
		// worker thread.
		if (formatDialog == null) {

			formatDialog = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.Setting_card_format_sure))
					.setPositiveButton(
							getResources().getString(R.string.App_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread() {
										public void run() {
											showResult(parseXml(HttpUtils
													.submitGetData(HttpUtils.Format)));
										};
									}.start();
									formatDialog.dismiss();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.App_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
		}
		if (!formatDialog.isShowing()) {
			formatDialog.show();
		}
	}

	/**
	 * Opens the info screen with the total and free memory values held in cmdResult.
	 */
	public void moneryInfo(View v) {

		Intent i = new Intent();
		i.putExtra("total", cmdResult.getTotalMemory());
		i.putExtra("free", cmdResult.getFreeMemory());
		i.setClass(this, com.obvario.com.main.MainAppSettingInfoActivity.class);
		startActivity(i);
	}

	/**
	 * 升级
	 * 
	 * @param v
	 */
	public void update(View v) {
		if (updateDialog == null) {

			updateDialog = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.Setting_update_sure))
					.setPositiveButton(
							getResources().getString(R.string.App_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread() {
										public void run() {
											showResult(parseXml(HttpUtils
													.submitGetData(HttpUtils.UpdateHardWare)));
										};
									}.start();
									updateDialog.dismiss();
								}

							})
					.setNegativeButton(
							getResources().getString(R.string.App_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
		}
		if (!updateDialog.isShowing()) {
			updateDialog.show();
		}
	}

	// 恢复出厂设置
	public void restore(View v) {

		if (restoreDialog == null) {

			restoreDialog = new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(
									R.string.Setting_restore_sure))
					.setPositiveButton(
							getResources().getString(R.string.App_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Runs the factory reset request first, then refreshes the
									// device state on the main thread.
									new Thread() {
										public void run() {
											showResult(parseXml(HttpUtils
													.submitGetData(HttpUtils.FactoryDefault)));
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													xProgressDialog.showMsg("",
															RtspAppSettingActivity_old.this,
															null);
													// getData returns as soon as it starts its thread,
													// so the progress dialog is closed right after it
													// appears, before the status reply arrives.
													getData();
													xProgressDialog.close();
												}
											});
										};
									}.start();
									restoreDialog.dismiss();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.App_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
		}
		if (!restoreDialog.isShowing()) {
			restoreDialog.show();
		}
	}

	/**
	 * 停止录影
	 */
	private void stopRecord() {
		// Fire-and-forget: the reply is ignored and callers do not wait for it.
		new Thread() {
			public void run() {
				HttpUtils.submitGetData(HttpUtils.RecordStop);
			};
		}.start();
	}

	/**
	 * Safe to call from any thread because the toast is posted to the main thread; a reply of "0"
	 * shows the success message, any other string the failure one.
	 */
	private void showResult(final String result) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (result.equals("0")) {
					xToast.makeText(RtspAppSettingActivity_old.this,
							R.string.App_setting_success).show();
				} else {
					xToast.makeText(RtspAppSettingActivity_old.this,
							R.string.App_setting_fail).show();
				}
			}
		});

	}

	private String parseXml(String xml) {
		ParseXml p = new ParseXml();
		// The value read from the reply XML is the string showResult compares against "0".
		String v = p.readStringXmlOut(xml);
		System.out.println(v);
		return v;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// The picker returns the chosen index under "result"; the branch is picked by
			// resultCode, not requestCode.
			int result = data.getExtras().getInt("result");
			if (resultCode == RESOLURION_CODE) {
				setResolution(result);
				resolutionText.setText(resolution[result]);
				// Choosing index 0 ("1920x1080") also resets the shown frame rate to "30", though
				// no frame-rate command is sent and cmdResult's fps is left as it was.
				if (result == 0) {
					fpsText.setText(fps[0]);
				}
				cmdResult.setResolution(result);
			}
			if (resultCode == FPS_CODE) {
				setFps(result);
				fpsText.setText(fps[result]);
				cmdResult.setFps(result);
			}
		}
	};
}
