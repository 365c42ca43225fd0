package com.obvario.com.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The dash-cam's HTTP commands: each is a GET of "custom=1&cmd=N" on the camera, answered in XML.
 * A constant that ends with "par=" or "str=" takes its value appended. The camera's address is the
 * system property "dashcam.url" (default http://192.168.1.254, the camera's own address), read once
 * when this class loads.
 */
public class HttpUtils {

	public static final String BaseUrl = System.getProperty("dashcam.url", "http://192.168.1.254");

	private static final String CMD = BaseUrl + "/?custom=1&cmd=";

	public static final String Captrue = CMD + "1001";
	public static final String RecordStart = CMD + "2001&par=1";
	public static final String RecordStop = CMD + "2001&par=0";
	public static final String SetRecordSize = CMD + "2002&par=";
	public static final String GetSpliteTime = CMD + "2003";
	public static final String MotionDetection = CMD + "2006&par=";
	// Switches answer 0 for "on" in GetCurrentStatus, so "on" sends 0.
	public static final String AudioStart = CMD + "2007&par=0";
	public static final String AudioStop = CMD + "2007&par=1";
	public static final String ShowData = CMD + "2008&par=0";
	public static final String CloseData = CMD + "2008&par=1";
	public static final String PreviewStart = CMD + "2015&par=1";
	public static final String PreviewStop = CMD + "2015&par=0";
	public static final String GetRecordTime = CMD + "2016";
	public static final String FrameRateLevel = CMD + "2019&par=";
	public static final String DetectionStart = CMD + "2020&par=0";
	public static final String DetectionStop = CMD + "2020&par=1";
	public static final String ChangeModeCaptrue = CMD + "3001&par=0";
	public static final String ChangeModeRecord = CMD + "3001&par=1";
	public static final String SetWifi = CMD + "3004&str=";
	public static final String SetDate = CMD + "3005&str=";
	public static final String SetTime = CMD + "3006&str=";
	public static final String Format = CMD + "3010&par=1";
	public static final String FactoryDefault = CMD + "3011";
	public static final String GetVersion = CMD + "3012";
	public static final String UpdateHardWare = CMD + "3013";
	public static final String GetCurrentStatus = CMD + "3014";
	public static final String FileList = CMD + "3015";
	public static final String FreeMemory = CMD + "3017";
	public static final String ReconnectWifi = CMD + "3018";
	public static final String GetBattery = CMD + "3019";
	public static final String GetSDFull = CMD + "3024";
	public static final String MotionTime = CMD + "3029&par=";
	public static final String MotionLevel = CMD + "3031&par=";
	// The file path, then "1" to unlock a locked file or "0" to lock it.
	public static final String LockFile = CMD + "3032&str=";
	public static final String CycleRecord = CMD + "3033&par=";
	public static final String ShowSsid = CMD + "3034&par=0";
	public static final String CloseShowSsid = CMD + "3034&par=1";
	public static final String GetModel = CMD + "3035";
	public static final String CheckIsUse = CMD + "3036";
	public static final String GetRecordState = CMD + "3037";
	public static final String TotalMemory = CMD + "3038";
	public static final String DeleteOneFile = CMD + "4003&str=";

	/**
	 * The reply as UTF-8 text, or null when the camera cannot be reached or answers with an error.
	 */
	public static String submitGetData(String url) {
		try {
			return new String(get(url), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The reply decoded in the platform's default charset (UTF-8 on Android), so getBytes() gives
	 * the camera's bytes back only where they are valid UTF-8, such as ASCII file names; "" on
	 * failure.
	 */
	public static String submitGetDataFile(String url) {
		try {
			return new String(get(url));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static byte[] get(String url) throws Exception {
		// The value after "str=" (a password, date, time or A:\ file path) is percent-encoded
		// whole, so that '#', '&', '+' and spaces reach the camera as typed.
		int str = url.indexOf("str=");
		if (str != -1) {
			url = url.substring(0, str + 4) + URLEncoder.encode(url.substring(str + 4), "UTF-8").replace("+", "%20");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(15000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
