/*
 * Stand-in for the Wi-Fi dash-cam: the HTTP device at http://192.168.1.254 that HttpUtils sends
 * its "custom=1&cmd=N" commands to. Host-only (tests and the start), on 127.0.0.1. It keeps the
 * camera's state (settings read back through GetCurrentStatus, recording, capture mode, battery,
 * Wi-Fi password, clock, model and version text) and serves an SD card, a temp folder holding
 * MOVIE/ and PHOTO/: the file list, downloads by path, delete, lock, format.
 */
package com.obvario.com.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class DashCamServer implements HttpHandler {

	/** The system property HttpUtils reads its base URL from. */
	public static final String PROPERTY = "dashcam.url";
	/** The model text StartupActivity takes for a dash-cam (RTSP mode); set another for P2P mode. */
	public static final String RTSP_MODEL = "NASC81738963";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
	private static final DateTimeFormatter NAME = DateTimeFormatter.ofPattern("yyyy_MMdd_HHmmss");
	private static DashCamServer shared;

	private final HttpServer server;
	public final File sd;
	public final String url;

	/** Settings by command number; the value a set command stores is the Status GetCurrentStatus gives. */
	public final Map<Integer, Integer> settings = new TreeMap<Integer, Integer>();
	/** Locked files, by path under sd ("MOVIE/x.MOV"): ATTR bit 0. */
	public final Set<String> locked = new HashSet<String>();
	/** A reply sent instead of a command's own, by command number (a camera answering amiss). */
	public final Map<Integer, String> replies = new HashMap<Integer, String>();
	public volatile String model = RTSP_MODEL, version = "DC-FW-1.0.3", wifiPwd = "12345678";
	/** Battery as the camera reports it: 0 full, 1 medium, 2 low, 3 empty, 4 change. */
	public volatile int battery = 0;
	public volatile int splitSeconds = 300;
	public volatile long totalMb = 8192;
	/** When recording started (ms), 0 when not recording. */
	public volatile long recordSince;
	private boolean captureMode;
	private Duration clockOffset = Duration.ZERO;

	/** Starts the camera on 127.0.0.1:port (0 picks a free port) and points HttpUtils at it. */
	public static DashCamServer start(int port) throws IOException {
		DashCamServer s = new DashCamServer(port);
		System.setProperty(PROPERTY, s.url);
		return s;
	}

	/**
	 * One camera for all tests: HttpUtils reads its address once per class loader (a Robolectric
	 * sandbox keeps it), so tests share the camera. Call reset() for a fresh card and settings.
	 */
	public static synchronized DashCamServer shared() throws IOException {
		if (shared == null) {
			shared = start(0);
		}
		return shared;
	}

	private DashCamServer(int port) throws IOException {
		sd = Files.createTempDirectory("dashcam-sd").toFile();
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Stops serving and removes the card folder. */
	public void stop() {
		server.stop(0);
		delete(sd);
		sd.delete();
	}

	/** Factory settings, not recording, and a card holding two videos and two photos. */
	public synchronized void reset() throws IOException {
		defaults();
		replies.clear();
		recordSince = 0;
		captureMode = false;
		clockOffset = Duration.ZERO;
		format();
		LocalDateTime t = LocalDateTime.now().minusDays(1);
		addFile("MOVIE", t, ".MOV", 30);
		addFile("MOVIE", t.plusMinutes(5), ".MOV", 50);
		addFile("PHOTO", t.plusMinutes(7), ".JPG", 64);
		addFile("PHOTO", t.plusMinutes(9), ".JPG", 96);
	}

	private void defaults() {
		// 0 is "on" for the switches (mic, date, SSID, cycle record, detection 1 = off).
		int[][] d = { { 2002, 0 }, { 2006, 0 }, { 2007, 0 }, { 2008, 0 }, { 2019, 1 }, { 2020, 1 },
				{ 3029, 0 }, { 3031, 1 }, { 3033, 0 }, { 3034, 0 } };
		for (int[] kv : d) {
			settings.put(kv[0], kv[1]);
		}
		wifiPwd = "12345678";
	}

	private void format() {
		locked.clear();
		delete(sd);
		new File(sd, "MOVIE").mkdirs();
		new File(sd, "PHOTO").mkdirs();
	}

	private static void delete(File f) {
		File[] list = f.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			delete(list[i]);
			list[i].delete();
		}
	}

	/** A new file named by its time: a JPG is a real picture n pixels wide stamped with its time, a video n KB. */
	private File addFile(String dir, LocalDateTime t, String ext, int n) throws IOException {
		File f = new File(sd, dir + "/" + t.format(NAME) + ext);
		if (ext.equals(".JPG")) {
			BufferedImage img = new BufferedImage(n, n * 3 / 4, BufferedImage.TYPE_INT_RGB);
			img.getGraphics().drawString(t.format(TIME), 2, n / 2);
			ImageIO.write(img, "jpg", f);
		} else {
			FileOutputStream out = new FileOutputStream(f);
			out.write(new byte[n * 1024]);
			out.close();
		}
		f.setLastModified(t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		return f;
	}

	private LocalDateTime clock() {
		return LocalDateTime.now().plus(clockOffset);
	}

	private long usedMb() {
		long bytes = 0;
		for (String dir : new String[] { "MOVIE", "PHOTO" }) {
			File[] list = new File(sd, dir).listFiles();
			for (int i = 0; list != null && i < list.length; i++) {
				bytes += list[i].length();
			}
		}
		return (bytes + (1 << 20) - 1) >> 20;
	}

	/** "A:\MOVIE\x.MOV" (the card's own path) as a file on the card, null outside it. */
	private File card(String path) throws IOException {
		File f = new File(sd, path.replaceFirst("^A:", "").replace('\\', '/')).getCanonicalFile();
		return f.getPath().startsWith(sd.getCanonicalPath() + File.separator) ? f : null;
	}

	private String key(File f) {
		return f.getParentFile().getName() + "/" + f.getName();
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String query = ex.getRequestURI().getRawQuery();
			if (query == null || !query.startsWith("custom=1&")) {
				download(ex);
				return;
			}
			Map<String, String> q = new HashMap<String, String>();
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1).replace("+", "%2B"), "UTF-8"));
			}
			command(ex, Integer.parseInt(q.get("cmd")), q.get("par"), q.get("str"));
		} catch (RuntimeException e) {
			ex.sendResponseHeaders(400, -1);
		} finally {
			ex.close();
		}
	}

	private void download(HttpExchange ex) throws IOException {
		File f = card(URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8"));
		if (f == null || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", f.getName().endsWith(".JPG") ? "image/jpeg" : "video/quicktime");
		ex.sendResponseHeaders(200, f.length());
		OutputStream out = ex.getResponseBody();
		Files.copy(f.toPath(), out);
		out.close();
	}

	private void command(HttpExchange ex, int cmd, String par, String str) throws IOException {
		int status = 0;
		String value = null, text = null;
		long now = System.currentTimeMillis();
		if (replies.containsKey(cmd)) {
			send(ex, replies.get(cmd));
			return;
		}
		switch (cmd) {
		case 1001: // capture: only in capture mode
			if (captureMode) {
				addFile("PHOTO", clock(), ".JPG", 160);
			} else {
				status = -1;
			}
			break;
		case 2001: // record on/off; stopping writes the video
			if (par.equals("1") && recordSince == 0) {
				recordSince = now;
			} else if (par.equals("0") && recordSince != 0) {
				long secs = (now - recordSince) / 1000;
				addFile("MOVIE", clock().minusSeconds(secs), ".MOV", (int) Math.min(1024, 1 + secs));
				recordSince = 0;
			}
			break;
		case 2002: case 2006: case 2007: case 2008: case 2019: case 2020: case 3029: case 3031: case 3033: case 3034:
			settings.put(cmd, Integer.parseInt(par));
			break;
		case 2003:
			value = String.valueOf(splitSeconds);
			break;
		case 2016: // seconds into the current segment; 0 when not recording
			value = String.valueOf(recordSince == 0 ? 0 : Math.max(1, (now - recordSince) / 1000 % splitSeconds));
			break;
		case 3001:
			captureMode = par.equals("0");
			break;
		case 3004: // the same password again is -24
			if (str.equals(wifiPwd)) {
				status = -24;
			} else {
				wifiPwd = str;
			}
			break;
		case 3005: // date as y m d, time as h m [s], in any separators
		case 3006:
			String[] p = str.trim().split("\\D+");
			LocalDateTime c = clock();
			c = cmd == 3005 ? c.withYear(Integer.parseInt(p[0])).withMonth(Integer.parseInt(p[1])).withDayOfMonth(Integer.parseInt(p[2]))
					: c.withHour(Integer.parseInt(p[0])).withMinute(Integer.parseInt(p[1])).withSecond(p.length > 2 ? Integer.parseInt(p[2]) : 0);
			clockOffset = Duration.between(LocalDateTime.now(), c);
			break;
		case 3010:
			format();
			break;
		case 3011:
			defaults();
			break;
		case 3012:
			text = version;
			break;
		case 3013: // a firmware file on the card: its first line becomes the version
			File fw = new File(sd, "FIRMWARE.BIN");
			if (fw.isFile()) {
				version = new String(Files.readAllBytes(fw.toPath()), "UTF-8").split("\n")[0].trim();
				fw.delete();
			} else {
				status = -1;
			}
			break;
		case 3014: // flat Cmd/Status pairs
			StringBuilder all = new StringBuilder();
			for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
				all.append("<Cmd>").append(e.getKey()).append("</Cmd><Status>").append(e.getValue()).append("</Status>");
			}
			send(ex, "<Function>" + all + "</Function>");
			return;
		case 3015:
			send(ex, fileList());
			return;
		case 3017:
			value = String.valueOf(Math.max(0, totalMb - usedMb()));
			break;
		case 2015: // preview on/off, reconnect Wi-Fi, in use: nothing to keep here
		case 3018:
		case 3036:
			break;
		case 3019:
			value = String.valueOf(battery);
			break;
		case 3024: // 0 = card full
			value = totalMb - usedMb() <= 0 ? "0" : "1";
			break;
		case 3032: // path then "1" (locked: unlock) or "0" (lock)
			File lf = card(str.substring(0, str.length() - 1));
			if (lf == null || !lf.isFile()) {
				status = -1;
			} else if (str.endsWith("1")) {
				locked.remove(key(lf));
			} else {
				locked.add(key(lf));
			}
			break;
		case 3035:
			text = model;
			break;
		case 3037: // 2 while recording
			value = recordSince != 0 ? "2" : "0";
			break;
		case 3038:
			value = String.valueOf(totalMb);
			break;
		case 4003:
			File df = card(str);
			status = df != null && df.isFile() && !locked.contains(key(df)) && df.delete() ? 0 : -1;
			break;
		default:
			status = -256;
		}
		send(ex, "<Function><Cmd>" + cmd + "</Cmd><Status>" + status + "</Status>"
				+ (value != null ? "<Value>" + value + "</Value>" : "")
				+ (text != null ? "<String>" + text + "</String>" : "") + "</Function>");
	}

	/** The card's files as File elements: NAME, FPATH (A:\DIR\NAME), SIZE, TIME, ATTR (32, bit 0 locked). */
	private String fileList() {
		StringBuilder b = new StringBuilder("<LIST>");
		for (String dir : new String[] { "MOVIE", "PHOTO" }) {
			File[] list = new File(sd, dir).listFiles();
			for (int i = 0; list != null && i < list.length; i++) {
				File f = list[i];
				String time = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(f.lastModified()), ZoneId.systemDefault()).format(TIME);
				b.append("<ALLFile><File><NAME>").append(f.getName()).append("</NAME><FPATH>A:\\").append(dir).append('\\')
						.append(f.getName()).append("</FPATH><SIZE>").append(f.length()).append("</SIZE><TIME>").append(time)
						.append("</TIME><ATTR>").append(locked.contains(key(f)) ? 33 : 32).append("</ATTR></File></ALLFile>");
			}
		}
		return b.append("</LIST>").toString();
	}

	private void send(HttpExchange ex, String xml) throws IOException {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + xml).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
