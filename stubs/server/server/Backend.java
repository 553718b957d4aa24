/*
 * Stand-in for the app's backend, which can't be had: the XML-over-HTTP service that every
 * *Conn class in com.ts365.net.protocol calls, and the audio and cover files its answers point
 * to. Written from the app's parsers and callers. It serves the albums of its own catalogue
 * (stubs/server/catalogue.txt) and keeps users, favourites, comments, feedback and reports in
 * memory while it runs.
 *
 * Run it alone from the project root (port 80 needs root; the app finds it through the system
 * property ts365.host, e.g. -Dts365.host=http://127.0.0.1/):
 *     java stubs/server/server/Backend.java [port]
 * Tests and the start run it in-process: Backend.start(80) ... backend.stop().
 *
 * Every answer is HTTP 200 with UTF-8 XML (no BOM), tags and attributes in the order the app's
 * parsers read them. Paths are matched case-insensitively, whatever the host. Audio and cover
 * URLs point back at this server on port 80 with no port in the URL, because the app's player
 * and downloader URL-encode the host segment.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Backend {

	/** The catalogue, relative to the project root. */
	public static final String CATALOGUE = "stubs/server/catalogue.txt";

	/** The app reckons 2000 bytes a second (16 kbit/s) for seeks, buffering and saved positions. */
	static final int BYTES_PER_SECOND = 2000;

	/** One silent MPEG-2 Layer III frame: 16 kbit/s, 24 kHz, mono, no CRC; 72 * 16000 / 24000 = 48 bytes. */
	static final byte[] FRAME = new byte[48];
	static {
		FRAME[0] = (byte) 0xFF;
		FRAME[1] = (byte) 0xF3;
		FRAME[2] = (byte) 0x24;
		FRAME[3] = (byte) 0xC0;
	}

	static final String DONE = "已完结";
	static final String ALL = "全部";
	static final String SOURCE = "Android客户端";

	static class Album {
		String id, classId, title, author, narrator, state, updated, blurb;
		int plays, clicks, weight;
		List<String> keywords;
		List<Audio> audios = new ArrayList<Audio>();
	}

	static class Audio {
		String id, name;
		Album album;
		int seconds;

		long bytes() {
			return (long) seconds * BYTES_PER_SECOND;
		}
	}

	static class Topic {
		String id, kind, name, brief, tap, albumId;
		List<Album> albums = new ArrayList<Album>();
	}

	static class User {
		String id, login, password, nick, question, answer, open, registered, lastLogin;
	}

	static class Favourite {
		String id, login;
		Album album;
	}

	static class Comment {
		String nick, text, time, source;
	}

	// The catalogue.
	String[] version;
	final Map<String, String> classes = new LinkedHashMap<String, String>();
	final Map<String, List<String>> classKeys = new HashMap<String, List<String>>();
	final Map<String, Album> albums = new LinkedHashMap<String, Album>();
	final Map<String, Audio> audios = new HashMap<String, Audio>();
	final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
	final List<String> hotKeys = new ArrayList<String>();
	final List<String[]> messages = new ArrayList<String[]>();
	final Set<String> lost = new HashSet<String>();

	// Kept while it runs.
	final Set<String> devices = new HashSet<String>();
	final Map<String, User> users = new HashMap<String, User>();
	final Set<String> answered = new HashSet<String>();
	final List<Favourite> favourites = new ArrayList<Favourite>();
	final Map<String, List<Comment>> comments = new HashMap<String, List<Comment>>();
	final List<String[]> feedback = new ArrayList<String[]>();
	final List<String> reports = new ArrayList<String>();
	int nextId = 1001;

	private HttpServer server;
	private ExecutorService executor;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("Backend stand-in answering on port " + port);
	}

	/** Loads the catalogue and answers on the port until stop(). */
	public static Backend start(int port) throws IOException {
		Backend backend = new Backend();
		backend.load(Files.readAllLines(Paths.get(CATALOGUE), StandardCharsets.UTF_8));
		backend.server = HttpServer.create(new InetSocketAddress(port), 0);
		backend.executor = Executors.newCachedThreadPool();
		backend.server.setExecutor(backend.executor);
		backend.server.createContext("/", backend::handle);
		backend.server.start();
		return backend;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	void load(List<String> lines) {
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "version":
				version = f;
				break;
			case "class":
				classes.put(f[1], f[2]);
				classKeys.put(f[1], Arrays.asList(f[3].split(",")));
				break;
			case "album":
				Album a = new Album();
				a.id = f[1];
				a.classId = f[2];
				a.title = f[3];
				a.author = f[4];
				a.narrator = f[5];
				a.state = f[6];
				a.plays = Integer.parseInt(f[7]);
				a.clicks = Integer.parseInt(f[8]);
				a.weight = Integer.parseInt(f[9]);
				a.updated = f[10];
				a.keywords = Arrays.asList(f[11].split(","));
				a.blurb = f[12];
				albums.put(a.id, a);
				break;
			case "episodes":
				Album owner = albums.get(f[1]);
				String[] times = f[2].split(",");
				for (int i = 0; i < times.length; i++) {
					Audio audio = new Audio();
					audio.id = String.valueOf(Integer.parseInt(owner.id) * 100 + i + 1);
					audio.name = owner.title + " 第" + (i + 1) + "集";
					audio.album = owner;
					String[] ms = times[i].split(":");
					audio.seconds = Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]);
					owner.audios.add(audio);
					audios.put(audio.id, audio);
				}
				break;
			case "list":
				Topic t = new Topic();
				t.id = f[1];
				t.kind = f[2];
				t.name = f[3];
				t.brief = f[4];
				t.tap = f[5];
				t.albumId = f[6];
				for (String id : f[7].split(",")) {
					t.albums.add(albums.get(id));
				}
				topics.put(t.id, t);
				break;
			case "hot":
				hotKeys.addAll(Arrays.asList(f[1].split(",")));
				break;
			case "lost":
				lost.add(f[1]);
				break;
			case "message":
				messages.add(new String[] { f[1], f[2] });
				break;
			case "comment":
				Comment c = new Comment();
				c.nick = f[2];
				c.time = f[3];
				c.text = f[4];
				c.source = "";
				commentsOf(f[1]).add(c);
				break;
			default:
				throw new IllegalArgumentException("Unknown catalogue line: " + line);
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			String host = ex.getRequestHeaders().getFirst("Host");
			// Audio and cover URLs carry no port: see the note at the top.
			String base = "http://" + (host == null ? "localhost" : host.replaceFirst(":\\d+$", "")) + "/";
			if (path.startsWith("/audio/")) {
				audio(ex, path.substring("/audio/".length()));
				return;
			}
			if (path.startsWith("/img/")) {
				image(ex, path.substring("/img/".length()));
				return;
			}
			String xml;
			synchronized (this) {
				xml = answer(path, query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), base);
			}
			if (xml == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} catch (IOException e) {
			// The client went away.
		} finally {
			ex.close();
		}
	}

	/** Query parameters; the app's trailing random number comes without "=" and is left out. */
	static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	/** The XML body for an API path, or null for a path the app doesn't call. */
	String answer(String path, Map<String, String> q, Headers headers, String base) {
		switch (path) {
		case "/versioncheck.aspx":
			return versionCheck(q, headers, base);
		case "/loginclient.aspx":
			return login(q);
		case "/userregister.aspx":
			return register(q);
		case "/open/wbregister.aspx":
			return signInRegister(q);
		case "/getbackpassword.aspx":
			return password(q);
		case "/typeclass.aspx":
			return classes(base);
		case "/bangdanlist.aspx":
			return charts(base);
		case "/index_tj.aspx":
			return home(q, base);
		case "/topiclist.aspx":
			return banner(q, base);
		case "/productlist.aspx":
			return productList(q, base);
		case "/search.aspx":
			return search(q, base);
		case "/productinfo.aspx":
			return productInfo(q, base);
		case "/productaudiolist.aspx":
			return audioList(q);
		case "/playdownaudio.aspx":
			return playAudio(q, base);
		case "/collect.aspx":
			return collect(q, base);
		case "/commentslist.aspx":
			return q.containsKey("content") ? postComment(q) : commentList(q);
		case "/share.aspx":
			return share(q);
		case "/feedback.aspx":
			return feedback(q, headers);
		case "/usernews.aspx":
			return messages();
		case "/reportlog.aspx":
			return report("report", q);
		case "/playreport.aspx":
			return report("play", q);
		default:
			return null;
		}
	}

	String versionCheck(Map<String, String> q, Headers headers, String base) {
		String uid = param(q, "UID");
		if (uid.isEmpty()) {
			uid = headers.getFirst("UID") == null ? "" : headers.getFirst("UID");
		}
		if (uid.isEmpty() || uid.equals("0")) {
			uid = String.valueOf(nextId++);
		}
		devices.add(uid);
		User u = users.get(param(q, "LN"));
		boolean known = u != null && u.password != null && u.password.equals(param(q, "PW"));
		StringBuilder x = new StringBuilder("<root><UInfo>");
		leaf(x, "UID", uid);
		leaf(x, "TEL", param(q, "TEL"));
		user(x, known ? u : new User(), "LN", "NN", "TS", "LS", "XM");
		x.append("</UInfo><V>");
		// The catalogue's version row, or the one the setting backend.version gives for a run
		// (the row's fields after "version|", e.g. 1.0|1.1|words|2|http://host/app.apk).
		String[] v = System.getProperty("backend.version") == null ? version
				: ("version|" + System.getProperty("backend.version")).split("\\|", -1);
		leaf(x, "NowV", v[1]);
		leaf(x, "NewV", v[2]);
		leaf(x, "UVP", v[3]);
		leaf(x, "US", v[4]);
		leaf(x, "VF", v.length > 5 ? v[5] : "");
		x.append("</V><LCInfo>");
		leaf(x, "CID", "1");
		leaf(x, "LC", base + "img/loading_1.png");
		return x.append("</LCInfo></root>").toString();
	}

	String login(Map<String, String> q) {
		User u = users.get(param(q, "LN"));
		if (u == null || u.password == null || !u.password.equals(param(q, "PW"))) {
			return "<root><CW>用户名或密码错误</CW></root>";
		}
		u.lastLogin = now();
		StringBuilder x = new StringBuilder("<root><UI>");
		user(x, u, "LN", "NN", "RTSJ", "LSJ", "XM");
		return x.append("</UI></root>").toString();
	}

	String register(Map<String, String> q) {
		String login = param(q, "LN").trim();
		String error = login.isEmpty() ? "用户名不能为空"
				: users.containsKey(login) ? "该用户名已被注册"
				: param(q, "PW").length() < 6 ? "密码不能少于6位" : null;
		if (error != null) {
			return "<root><CW>" + esc(error) + "</CW></root>";
		}
		User u = newUser(login, param(q, "NN").isEmpty() ? login : param(q, "NN"));
		u.password = param(q, "PW");
		u.question = param(q, "QTID");
		u.answer = param(q, "DA");
		StringBuilder x = new StringBuilder("<root><UI>");
		user(x, u, "UID", "LN", "NN", "RTSJ", "LSJ");
		return x.append("</UI></root>").toString();
	}

	/** The sign-in stand-in's account: found or made under the platform and its account name. */
	String signInRegister(Map<String, String> q) {
		if (param(q, "WBLN").isEmpty()) {
			return "<root><CW>参数错误</CW></root>";
		}
		String open = param(q, "Open");
		String login = (open.isEmpty() ? "" : open + "_") + param(q, "WBLN");
		User u = users.get(login);
		if (u == null) {
			u = newUser(login, login);
			u.open = open;
		}
		if (!param(q, "NN").isEmpty()) {
			u.nick = param(q, "NN");
		}
		u.lastLogin = now();
		StringBuilder x = new StringBuilder("<root><UI>");
		user(x, u, "LN", "NN", "RTSJ", "LSJ", "XM", "OPEN");
		return x.append("</UI></root>").toString();
	}

	/** Writes a user's fields in the given order; a blank user gives empty ones. */
	static void user(StringBuilder x, User u, String... tags) {
		for (String tag : tags) {
			switch (tag) {
			case "UID": leaf(x, tag, u.id); break;
			case "LN": leaf(x, tag, u.login); break;
			case "NN": leaf(x, tag, u.nick); break;
			case "TS": case "RTSJ": leaf(x, tag, u.registered); break;
			case "LS": case "LSJ": leaf(x, tag, u.lastLogin); break;
			case "XM": leaf(x, tag, u.login == null ? "" : "0"); break;
			case "OPEN": leaf(x, tag, u.open); break;
			default: throw new IllegalArgumentException(tag);
			}
		}
	}

	User newUser(String login, String nick) {
		User u = new User();
		u.id = String.valueOf(nextId++);
		u.login = login;
		u.nick = nick;
		u.open = "";
		u.registered = now();
		u.lastLogin = u.registered;
		users.put(login, u);
		return u;
	}

	/** Find password (QTID), reset password (PW) or change nickname (NN). */
	String password(Map<String, String> q) {
		String login = param(q, "LN");
		User u = users.get(login);
		boolean ok;
		String words;
		if (q.containsKey("QTID")) {
			ok = u != null && param(q, "QTID").equals(u.question) && param(q, "DA").equals(u.answer);
			if (ok) {
				answered.add(login);
			}
			words = ok ? "回答正确" : "回答错误";
		} else if (q.containsKey("PW")) {
			// Only after the security question was answered for this name.
			ok = u != null && answered.remove(login) && !param(q, "PW").isEmpty();
			if (ok) {
				u.password = param(q, "PW");
			}
			words = ok ? "修改密码成功" : "修改密码失败";
		} else if (q.containsKey("NN")) {
			ok = u != null && !param(q, "NN").trim().isEmpty();
			if (ok) {
				u.nick = param(q, "NN");
			}
			words = ok ? "修改昵称成功" : "修改昵称失败";
		} else {
			ok = false;
			words = "参数错误";
		}
		return "<root><JG>" + ok + "</JG><SM>" + esc(words) + "</SM></root>";
	}

	String classes(String base) {
		StringBuilder x = new StringBuilder("<root><TS count=\"" + classes.size() + "\">");
		for (Map.Entry<String, String> c : classes.entrySet()) {
			x.append("<T>");
			leaf(x, "ID", c.getKey());
			leaf(x, "CN", c.getValue());
			leaf(x, "PicUrl", base + "img/class_" + c.getKey() + ".png");
			x.append("</T>");
		}
		return x.append("</TS></root>").toString();
	}

	String charts(String base) {
		List<Topic> charts = topics("rank");
		StringBuilder x = new StringBuilder("<root><TP count=\"" + charts.size() + "\"><BI>");
		for (Topic t : charts) {
			x.append("<I>");
			leaf(x, "ID", t.id);
			leaf(x, "TN", t.name);
			leaf(x, "PRO1IM", t.albums.isEmpty() ? "" : cover(t.albums.get(0), base));
			for (int i = 0; i < 3; i++) {
				leaf(x, "PRO" + (i + 1), i < t.albums.size() ? t.albums.get(i).title : "");
			}
			x.append("</I>");
		}
		return x.append("</BI></TP></root>").toString();
	}

	/** Home rows: the editors' list first (its "more" opens a topic), then one row a class. */
	String home(Map<String, String> q, String base) {
		int top = number(q, "Top", 10);
		List<String[]> rows = new ArrayList<String[]>();
		List<List<Album>> rowAlbums = new ArrayList<List<Album>>();
		for (Topic t : topics("home")) {
			rows.add(new String[] { t.id, t.name });
			rowAlbums.add(t.albums);
		}
		for (Map.Entry<String, String> c : classes.entrySet()) {
			rows.add(new String[] { c.getKey(), c.getValue() });
			rowAlbums.add(sorted(ofClass(c.getKey(), ""), ""));
		}
		StringBuilder x = new StringBuilder("<root><TS count=\"" + rows.size() + "\">");
		for (int i = 0; i < rows.size(); i++) {
			List<Album> shown = rowAlbums.get(i).subList(0, Math.min(top, rowAlbums.get(i).size()));
			x.append("<INFO><T>");
			leaf(x, "ID", rows.get(i)[0]);
			leaf(x, "CN", rows.get(i)[1]);
			x.append("</T><ZP count=\"").append(shown.size()).append("\">");
			for (Album a : shown) {
				item(x, a, base, "ID", "FM", "SM", "ZZ", "BY", "ZT", "AC", "DBL", "isu");
			}
			x.append("</ZP></INFO>");
		}
		return x.append("</TS></root>").toString();
	}

	/** Banner pages (the app has five dots, so five at most), then the messages. */
	String banner(Map<String, String> q, String base) {
		List<Topic> pages = topics("banner");
		pages = pages.subList(0, Math.min(Math.min(5, number(q, "Top", 5)), pages.size()));
		StringBuilder x = new StringBuilder("<root><TP count=\"" + pages.size() + "\">");
		for (Topic t : pages) {
			x.append("<I>");
			leaf(x, "ID", t.id);
			leaf(x, "PID", t.albumId);
			leaf(x, "TN", t.name);
			leaf(x, "FM", base + "img/topic_" + t.id + ".png");
			leaf(x, "NX", t.tap);
			leaf(x, "HU", "");
			leaf(x, "TJY", t.brief);
			x.append("</I>");
		}
		x.append("</TP>");
		return x.append(messageList()).append("</root>").toString();
	}

	/** By topic or chart (TID), or by class (CID) with a key tab (tag) and an order (Sorder). */
	String productList(Map<String, String> q, String base) {
		List<Album> found;
		String id;
		if (q.containsKey("TID")) {
			id = param(q, "TID");
			Topic t = topics.get(id);
			found = t == null ? Collections.<Album>emptyList() : t.albums;
		} else {
			id = q.containsKey("CID") ? param(q, "CID") : "0";
			found = sorted(ofClass(id, param(q, "tag")), param(q, "Sorder"));
		}
		int np = number(q, "NP", 1);
		int pc = number(q, "PC", 20);
		List<Album> page = page(found, np, pc);
		StringBuilder x = new StringBuilder("<root><Books count=\"" + page.size() + "\" nP=\"" + np
				+ "\" sP=\"" + pages(found.size(), pc) + "\" cId=\"" + number(id) + "\">");
		for (Album a : page) {
			item(x, a, base, "ID", "FM", "SM", "ZZ", "BY", "ZT", "AC", "DBL", "isu");
		}
		return x.append("</Books></root>").toString();
	}

	/** Results (Search), a class's key tabs (CID) or the hot keywords (neither). */
	String search(Map<String, String> q, String base) {
		if (q.containsKey("Search")) {
			return searchResult(q, base);
		}
		List<String> keys = new ArrayList<String>();
		String cid = "0";
		if (q.containsKey("CID")) {
			cid = String.valueOf(number(param(q, "CID")));
			keys.add(ALL);
			if (classKeys.containsKey(cid)) {
				keys.addAll(classKeys.get(cid));
			}
		} else {
			keys.addAll(hotKeys);
		}
		StringBuilder x = new StringBuilder("<root><KS count=\"" + keys.size() + "\" cid=\"" + cid + "\">");
		for (String k : keys) {
			leaf(x, "K", k);
		}
		return x.append("</KS></root>").toString();
	}

	String searchResult(Map<String, String> q, String base) {
		String word = param(q, "Search").trim().toLowerCase(Locale.ROOT);
		List<Album> hits = new ArrayList<Album>();
		for (Album a : albums.values()) {
			String text = (a.title + "\n" + a.author + "\n" + a.narrator + "\n" + a.keywords).toLowerCase(Locale.ROOT);
			if (!word.isEmpty() && text.contains(word)) {
				hits.add(a);
			}
		}
		hits = sorted(hits, "");
		int pc = number(q, "PC", 20);
		int np = number(q, "NP", 1);
		List<Album> page;
		String attributes;
		if (hits.isEmpty()) {
			// Nothing found: the best-liked albums, flagged as recommendations.
			page = page(sorted(new ArrayList<Album>(albums.values()), ""), 1, pc);
			attributes = "nowPage=\"0\" sumPage=\"0\" sumCount=\"0\" isResult=\"false\"";
		} else {
			page = page(hits, np, pc);
			attributes = "nowPage=\"" + np + "\" sumPage=\"" + pages(hits.size(), pc) + "\" sumCount=\""
					+ hits.size() + "\" isResult=\"true\"";
		}
		StringBuilder x = new StringBuilder("<root><Books count=\"" + page.size() + "\" " + attributes + ">");
		for (Album a : page) {
			item(x, a, base, "ID", "FM", "SM", "ZZ", "BY", "ZT", "JJ");
		}
		return x.append("</Books></root>").toString();
	}

	String productInfo(Map<String, String> q, String base) {
		Album a = albums.get(param(q, "PID"));
		if (a == null) {
			return "<root/>";
		}
		a.clicks++;
		StringBuilder x = new StringBuilder("<root><Book>");
		fields(x, a, base, "ID", "SM", "FM", "JJ", "AC", "CN", "CNID", "ZZ", "BY", "ZT", "DJL", "DBL");
		leaf(x, "LP", "0");
		leaf(x, "MF", "Y");
		leaf(x, "AFS", String.valueOf(a.audios.size()));
		leaf(x, "QX", "false");
		return x.append("</Book></root>").toString();
	}

	String audioList(Map<String, String> q) {
		Album a = albums.get(param(q, "PID"));
		if (a == null || a.audios.isEmpty()) {
			return "<root/>";
		}
		int np = number(q, "NP", 1);
		int pc = number(q, "PC", 30);
		List<Audio> page = page(a.audios, np, pc);
		StringBuilder x = new StringBuilder("<root><PAL count=\"" + page.size() + "\" nP=\"" + np + "\" sP=\""
				+ pages(a.audios.size(), pc) + "\">");
		for (Audio audio : page) {
			x.append("<A>");
			leaf(x, "ID", audio.id);
			leaf(x, "AN", audio.name);
			leaf(x, "DX", size(audio));
			leaf(x, "SJ", time(audio.seconds));
			leaf(x, "MS", "N");
			x.append("</A>");
		}
		return x.append("</PAL></root>").toString();
	}

	/** One episode with its stream URL and neighbours; PAID 0 (or unknown) ends a whole-book download. */
	String playAudio(Map<String, String> q, String base) {
		Audio audio = audios.get(param(q, "PAID"));
		String previous = "0";
		String next = "0";
		if (audio != null) {
			List<Audio> all = audio.album.audios;
			int i = all.indexOf(audio);
			previous = i > 0 ? all.get(i - 1).id : "0";
			next = i + 1 < all.size() ? all.get(i + 1).id : "0";
		}
		StringBuilder x = new StringBuilder("<root><AP><N>");
		leaf(x, "PAID", audio == null ? "0" : audio.id);
		leaf(x, "AN", audio == null ? "" : audio.name);
		leaf(x, "ZZ", audio == null ? "" : audio.album.narrator);
		leaf(x, "PU", base + "audio/" + (audio == null ? "0" : audio.id) + ".mp3");
		leaf(x, "SJ", time(audio == null ? 0 : audio.seconds));
		leaf(x, "DX", audio == null ? "0" : size(audio));
		leaf(x, "MS", "N");
		x.append("</N><OA>");
		leaf(x, "ONID", previous);
		leaf(x, "ONMS", "N");
		x.append("</OA><NA>");
		leaf(x, "NID", next);
		leaf(x, "NMS", "N");
		return x.append("</NA></AP></root>").toString();
	}

	/**
	 * Favourites of a login name: the list (no TB), or add, sel and del with a code in JG:
	 * add 1 added, 2 already there, 3 bad parameters; sel 2 a favourite, 4 not one;
	 * del 1 deleted, 2 no CID, 0 not found.
	 */
	String collect(Map<String, String> q, String base) {
		String login = param(q, "LN");
		String tb = param(q, "TB");
		if (!q.containsKey("TB")) {
			List<Favourite> mine = new ArrayList<Favourite>();
			for (Favourite f : favourites) {
				if (f.login.equals(login)) {
					mine.add(0, f);
				}
			}
			int np = number(q, "NP", 1);
			int pc = number(q, "Top", 20);
			List<Favourite> page = page(mine, np, pc);
			StringBuilder x = new StringBuilder("<root><Books count=\"" + page.size() + "\" nowPage=\"" + np
					+ "\" sumPage=\"" + pages(mine.size(), pc) + "\">");
			for (Favourite f : page) {
				x.append("<I>");
				fields(x, f.album, base, "ID", "FM", "SM", "ZZ", "BY", "ZT", "AC", "DBL", "isu");
				leaf(x, "CID", f.id);
				x.append("</I>");
			}
			return x.append("</Books></root>").toString();
		}
		int code;
		if (tb.equals("del")) {
			Favourite gone = null;
			for (Favourite f : favourites) {
				if (f.id.equals(param(q, "CID")) && f.login.equals(login)) {
					gone = f;
				}
			}
			code = param(q, "CID").isEmpty() ? 2 : favourites.remove(gone) ? 1 : 0;
		} else {
			Album a = albums.get(param(q, "PID"));
			Favourite had = null;
			for (Favourite f : favourites) {
				if (f.login.equals(login) && f.album == a) {
					had = f;
				}
			}
			if (login.isEmpty() || a == null || !(tb.equals("add") || tb.equals("sel"))) {
				code = 3;
			} else if (had != null) {
				code = 2;
			} else if (tb.equals("sel")) {
				code = 4;
			} else {
				Favourite f = new Favourite();
				f.id = String.valueOf(nextId++);
				f.login = login;
				f.album = a;
				favourites.add(f);
				code = 1;
			}
		}
		return "<root><JG>" + code + "</JG></root>";
	}

	String commentList(Map<String, String> q) {
		List<Comment> all = commentsOf(param(q, "PID"));
		int np = number(q, "NP", 1);
		int pc = number(q, "PC", 20);
		List<Comment> page = page(all, np, pc);
		StringBuilder x = new StringBuilder("<root><CPC count=\"" + page.size() + "\" nP=\"" + np + "\" sP=\""
				+ pages(all.size(), pc) + "\">");
		for (Comment c : page) {
			x.append("<C>");
			leaf(x, "NN", c.nick);
			leaf(x, "PN", c.text);
			leaf(x, "SJ", c.time);
			leaf(x, "LY", c.source);
			x.append("</C>");
		}
		return x.append("</CPC></root>").toString();
	}

	/** A new comment goes first: the app reloads page 1 after posting. */
	String postComment(Map<String, String> q) {
		String text = param(q, "content").trim();
		boolean ok = albums.containsKey(param(q, "PID")) && !text.isEmpty() && text.length() <= 100;
		if (ok) {
			Comment c = new Comment();
			c.nick = param(q, "nickname").isEmpty() ? "游客" : param(q, "nickname");
			c.text = text;
			c.time = now();
			c.source = SOURCE;
			commentsOf(param(q, "PID")).add(0, c);
		}
		return "<root><Commit>" + ok + "</Commit></root>";
	}

	List<Comment> commentsOf(String albumId) {
		List<Comment> list = comments.get(albumId);
		if (list == null) {
			list = new ArrayList<Comment>();
			comments.put(albumId, list);
		}
		return list;
	}

	String share(Map<String, String> q) {
		Album a = albums.get(param(q, "pID"));
		String text = a == null ? "" : "我正在收听《" + a.title + "》（" + a.author + " 著，" + a.narrator
				+ " 演播），你也来听听吧！";
		return "<root><FX>" + esc(text) + "</FX></root>";
	}

	String feedback(Map<String, String> q, Headers headers) {
		boolean ok = !param(q, "YJ").trim().isEmpty();
		if (ok) {
			feedback.add(new String[] { headers.getFirst("UID"), param(q, "YJ"), param(q, "LX"), now() });
		}
		return "<root><JG>" + ok + "</JG></root>";
	}

	String messages() {
		return "<root>" + messageList() + "</root>";
	}

	String messageList() {
		StringBuilder x = new StringBuilder("<XW count=\"" + messages.size() + "\">");
		for (String[] m : messages) {
			x.append("<AI>");
			leaf(x, "ID", m[0]);
			leaf(x, "BT", m[1]);
			x.append("</AI>");
		}
		return x.append("</XW>").toString();
	}

	/** Statistics are kept; a play report also counts a play of the album. */
	String report(String kind, Map<String, String> q) {
		reports.add(kind + " " + now() + " " + new java.util.TreeMap<String, String>(q));
		Album a = albums.get(param(q, "PID"));
		if (kind.equals("play") && a != null) {
			a.plays++;
		}
		return "<root><R>1</R></root>";
	}

	// Audio and images.

	/** Silent MPEG audio as long as the episode, from the Range start on (an empty 200 past the end). */
	void audio(HttpExchange ex, String name) throws IOException {
		Audio audio = audios.get(name.replaceFirst("\\.mp3$", ""));
		if (audio == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		long length = audio.bytes();
		long from = 0;
		long to = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.matches("bytes=\\d+-\\d*");
		if (partial) {
			String[] ends = range.substring("bytes=".length()).split("-", -1);
			from = Long.parseLong(ends[0]);
			if (!ends[1].isEmpty()) {
				to = Math.min(to, Long.parseLong(ends[1]));
			}
		}
		ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (from > to) {
			ex.sendResponseHeaders(200, -1);
			return;
		}
		if (partial) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		ex.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
		byte[] frames = new byte[FRAME.length * 256];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = FRAME[i % FRAME.length];
		}
		OutputStream out = ex.getResponseBody();
		for (long pos = from; pos <= to;) {
			int offset = (int) (pos % FRAME.length);
			int n = (int) Math.min(frames.length - offset, to + 1 - pos);
			out.write(frames, offset, n);
			pos += n;
		}
	}

	/** A plain placeholder: a solid PNG whose colour comes from the file name. */
	void image(HttpExchange ex, String name) throws IOException {
		if (lost.contains(name)) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		byte[] png;
		synchronized (images) {
			png = images.get(name);
			if (png == null) {
				BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
				int rgb = Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.85f);
				for (int y = 0; y < img.getHeight(); y++) {
					for (int x = 0; x < img.getWidth(); x++) {
						img.setRGB(x, y, rgb);
					}
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ImageIO.write(img, "png", bytes);
				png = bytes.toByteArray();
				images.put(name, png);
			}
		}
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.length);
		ex.getResponseBody().write(png);
	}

	// Helpers.

	List<Topic> topics(String kind) {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic t : topics.values()) {
			if (t.kind.equals(kind)) {
				list.add(t);
			}
		}
		return list;
	}

	/** The albums of a class, with a key tab's keyword (全部 or none: all of them). */
	List<Album> ofClass(String classId, String key) {
		List<Album> list = new ArrayList<Album>();
		for (Album a : albums.values()) {
			if (a.classId.equals(classId) && (key.isEmpty() || key.equals(ALL) || a.keywords.contains(key))) {
				list.add(a);
			}
		}
		return list;
	}

	/** Sorder: "0" newest first, "1" most played first, else the recommended order. */
	static List<Album> sorted(List<Album> list, String order) {
		Comparator<Album> by = order.equals("0") ? Comparator.comparing((Album a) -> a.updated)
				: order.equals("1") ? Comparator.comparingInt((Album a) -> a.plays)
				: Comparator.comparingInt((Album a) -> a.weight);
		List<Album> copy = new ArrayList<Album>(list);
		Collections.sort(copy, by.reversed());
		return copy;
	}

	static <T> List<T> page(List<T> all, int np, int pc) {
		int from = Math.max(0, (np - 1) * pc);
		return from >= all.size() || pc <= 0 ? Collections.<T>emptyList()
				: all.subList(from, Math.min(all.size(), from + pc));
	}

	static int pages(int total, int pc) {
		return pc <= 0 ? 0 : (total + pc - 1) / pc;
	}

	/** Writes an album item under <I> with the named fields in the given order. */
	void item(StringBuilder x, Album a, String base, String... tags) {
		x.append("<I>");
		fields(x, a, base, tags);
		x.append("</I>");
	}

	void fields(StringBuilder x, Album a, String base, String... tags) {
		for (String tag : tags) {
			leaf(x, tag, field(a, tag, base));
		}
	}

	String field(Album a, String tag, String base) {
		switch (tag) {
		case "ID": return a.id;
		case "FM": return cover(a, base);
		case "SM": return a.title;
		case "ZZ": return a.author;
		case "BY": return a.narrator;
		case "ZT": return a.state;
		case "AC": return String.valueOf(a.audios.size());
		case "DBL": return String.valueOf(a.plays);
		case "DJL": return String.valueOf(a.clicks);
		case "isu": return String.valueOf(!a.state.equals(DONE));
		case "JJ": return a.blurb;
		case "CN": return classes.get(a.classId);
		case "CNID": return a.classId;
		default: throw new IllegalArgumentException(tag);
		}
	}

	static String cover(Album a, String base) {
		return base + "img/cover_" + a.id + ".png";
	}

	/** DX: megabytes of the episode's bytes. */
	static String size(Audio audio) {
		return String.format(Locale.ROOT, "%.2f", audio.bytes() / 1048576.0);
	}

	static String time(int seconds) {
		return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	static String param(Map<String, String> q, String name) {
		String value = q.get(name);
		return value == null ? "" : value;
	}

	static int number(Map<String, String> q, String name, int otherwise) {
		try {
			return Integer.parseInt(param(q, name).trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static void leaf(StringBuilder x, String tag, String text) {
		x.append('<').append(tag).append('>').append(esc(text)).append("</").append(tag).append('>');
	}

	/** Escapes text; a line break becomes &#10; because the app joins the body's lines. */
	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\r", "").replace("\n", "&#10;");
	}
}
