/*
 * Stand-in for the app's servers: one small HTTP server on 127.0.0.1:18114 that answers the
 * endpoints of both versions (the 查号 search server and the newer shop server) from its own data
 * file, stubs/server/data.txt (or the file named by the system property stub.data). Parameters are
 * read from the query string, a form body or a multipart body. Submissions (clue, correction,
 * comment, feedback, share, score, error report, new shop and its pictures) are kept in memory so
 * tests can look at them. Start it from the repository root with `java stubs/server/StubServer.java`,
 * or from a test with StubServer.start().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 18114;
	/** Address every URL resource starts with. */
	public static final String BASE = "http://" + HOST + ":" + PORT + "/";

	private static final Pattern ESCAPE = Pattern.compile("%[0-9A-Fa-f]{2}");
	private static final int APK_SIZE = 320 * 1024;

	private static StubServer sInstance;

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final Data mData;
	private final Map<String, List<Map<String, String>>> mSubmissions = new HashMap<String, List<Map<String, String>>>();
	/** Ids handed out for new shops; picture uploads must name one of them (or a known shop). */
	private final Set<String> mNewOrgIds = new HashSet<String>();
	private int mNextOrgId = 70001;
	private volatile String mLatestOldVersion;
	private volatile int mLatestNewVersionCode;
	private volatile boolean mNewUpdateForced;
	private int mUpgradeChecks;
	private byte[] mApk;
	private int mApkSize = APK_SIZE;
	private volatile boolean mApkLengthSent = true;

	private StubServer(Data data) throws IOException {
		mData = data;
		mLatestOldVersion = data.setting("old_latest_version");
		mLatestNewVersionCode = Integer.parseInt(data.setting("new_latest_version_code"));
		mServer = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", this::handle);
	}

	/** Starts the server on 127.0.0.1:18114 unless this JVM already runs it; returns the instance. */
	public static synchronized StubServer start() {
		if (sInstance == null) {
			try {
				StubServer s = new StubServer(Data.load());
				s.mServer.start();
				sInstance = s;
			} catch (IOException e) {
				throw new UncheckedIOException("stub server cannot start on " + BASE, e);
			}
		}
		return sInstance;
	}

	/** Stops the server; start() then starts a fresh one. */
	public synchronized void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
		synchronized (StubServer.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("stub server at " + BASE);
	}

	/**
	 * Kept submissions of one kind, oldest first: clue, correction, comment, feedback, share (查号);
	 * score, error, shop, license, pic (newer). Each is a copy of the request's parameters; an
	 * uploaded file adds "file" (its name), "fileField" and "size".
	 */
	public List<Map<String, String>> submissions(String kind) {
		synchronized (mSubmissions) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			List<Map<String, String>> kept = mSubmissions.get(kind);
			if (kept != null) {
				for (Map<String, String> m : kept) {
					list.add(new LinkedHashMap<String, String>(m));
				}
			}
			return list;
		}
	}

	/** Forgets every kept submission. */
	public void clearSubmissions() {
		synchronized (mSubmissions) {
			mSubmissions.clear();
		}
	}

	/** The 查号 version the version check reports (data file: 2.6.1.0). */
	public void setLatestOldVersion(String version) {
		mLatestOldVersion = version;
	}

	/** The newer version's latest versionCode (data file: 2610); upGrade is true below it. */
	public void setLatestNewVersionCode(int versionCode) {
		mLatestNewVersionCode = versionCode;
	}

	/** Whether the newer version's update is forced (isoptional "0"); the data file's is optional. */
	public void setNewUpdateForced(boolean forced) {
		mNewUpdateForced = forced;
	}

	/**
	 * The download's size in bytes (default 320 KB) and whether its length is sent; without it the
	 * body comes chunked, as from a server that does not know the length beforehand.
	 */
	public synchronized void setApk(int size, boolean lengthSent) {
		if (size != mApkSize) {
			mApkSize = size;
			mApk = null;
		}
		mApkLengthSent = lengthSent;
	}

	/** How many newer-version update checks have arrived since the server started. */
	public synchronized int upgradeChecks() {
		return mUpgradeChecks;
	}

	private void keep(String kind, Map<String, String> values) {
		synchronized (mSubmissions) {
			List<Map<String, String>> list = mSubmissions.get(kind);
			if (list == null) {
				list = new ArrayList<Map<String, String>>();
				mSubmissions.put(kind, list);
			}
			list.add(new LinkedHashMap<String, String>(values));
		}
	}

	// ------------------------------------------------------------------ dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			Request r = Request.read(ex);
			String p = r.path;
			Reply reply;
			if (p.equals("/esearch/version")) {
				reply = oldVersion(r);
			} else if (p.equals("/esearch/search")) {
				reply = oldSearch(r);
			} else if (p.equals("/esearch/namecard")) {
				reply = nameCard(r);
			} else if (p.equals("/esearch/clue")) {
				reply = clue(r);
			} else if (p.equals("/esearch/correction")) {
				reply = correction(r);
			} else if (p.equals("/esearch/comment")) {
				reply = comment(r);
			} else if (p.equals("/esearch/feedback")) {
				reply = feedback(r);
			} else if (p.equals("/esearch/share")) {
				reply = share(r);
			} else if (p.startsWith("/esearch/map/") || p.startsWith("/newmrms/images/")) {
				reply = new Reply("image/png", png(p.substring(p.lastIndexOf('/') + 1)));
			} else if (p.startsWith("/download/") && p.endsWith(".apk")) {
				reply = new Reply("application/vnd.android.package-archive", apk());
				reply.lengthSent = mApkLengthSent;
			} else if (p.equals("/newmrms/client_interfaces/recommend")) {
				reply = recommend(r);
			} else if (p.equals("/newmrms/client_interfaces/channels")) {
				reply = channels(r);
			} else if (p.equals("/newmrms/client_interfaces/search")) {
				reply = search(r);
			} else if (p.equals("/newmrms/client_interfaces/upgrade")) {
				reply = upgrade(r);
			} else if (p.equals("/newmrms/client_interfaces/score")) {
				reply = score(r);
			} else if (p.equals("/newmrms/interfaces/updateError")) {
				reply = updateError(r);
			} else if (p.equals("/newmrms/client_interfaces/detailCard")) {
				reply = detailCard(r);
			} else if (p.equals("/newmrms/client_interfaces/saveClientOrg")) {
				reply = saveOrg(r);
			} else if (p.equals("/newmrms/client_interfaces/upLicense")) {
				reply = upload(r, "license");
			} else if (p.equals("/newmrms/client_interfaces/upPic")) {
				reply = upload(r, "pic");
			} else if (p.startsWith("/web/")) {
				reply = web(p.substring("/web/".length()));
			} else {
				reply = new Reply(404, "text/plain; charset=UTF-8", "not found: " + p);
			}
			send(ex, reply);
		} catch (Throwable t) {
			t.printStackTrace();
			send(ex, new Reply(500, "text/plain; charset=UTF-8", String.valueOf(t)));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, Reply reply) throws IOException {
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.lengthSent ? reply.body.length : 0);
		if (reply.body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(reply.body);
			os.close();
		}
	}

	// ------------------------------------------------------------------ 查号

	/** Version check: the latest version; the app compares it with its own. */
	private Reply oldVersion(Request r) {
		return json("{\"isoptional\":\"1\",\"path\":" + q(BASE + "download/ESearch.apk")
				+ ",\"version\":" + q(mLatestOldVersion)
				+ ",\"desc\":" + q(mData.setting("old_version_desc")) + "}");
	}

	/** Search by Region (city code) and Content (keyword), paged by Page and PageSize. */
	private Reply oldSearch(Request r) {
		String region = r.get("Region");
		int page = toInt(r.get("Page"), -1);
		int size = toInt(r.get("PageSize"), -1);
		if (region.isEmpty() || page < 1 || size < 1 || !r.params.containsKey("Content")) {
			return text("error");
		}
		String keyword = decodeFully(r.get("Content")).trim().toLowerCase(Locale.ROOT);
		List<OldBusiness> found = new ArrayList<OldBusiness>();
		for (OldBusiness b : mData.oldBusinesses) {
			if (b.region.equals(region) && (keyword.isEmpty() || b.matches(keyword))) {
				found.add(b);
			}
		}
		StringBuilder sb = new StringBuilder(xmlHead());
		sb.append("<SearchResponse>\n<ResultCount>").append(found.size()).append("</ResultCount>\n");
		sb.append("<ResultList>\n");
		for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
			OldBusiness b = found.get(i);
			sb.append("<SingleResult>\n");
			tag(sb, "产品序列号", b.serial);
			tag(sb, "公司名称", b.name);
			tag(sb, "地址", b.address);
			tag(sb, "首查电话", b.phones);
			tag(sb, "QYMP", b.qymp);
			sb.append("</SingleResult>\n");
		}
		sb.append("</ResultList>\n</SearchResponse>\n");
		return xml(sb.toString());
	}

	/** Name card by CH_id: its fields, or a Reason for an unknown id. */
	private Reply nameCard(Request r) {
		OldBusiness b = mData.oldBusiness(r.get("CH_id"));
		StringBuilder sb = new StringBuilder(xmlHead());
		if (b == null) {
			sb.append("<SearchResponse><Reason>未找到该商户的名片</Reason></SearchResponse>\n");
			return xml(sb.toString());
		}
		sb.append("<SearchResult>\n");
		for (Map.Entry<String, String> e : b.card.entrySet()) {
			tag(sb, e.getKey(), address(e.getValue()));
		}
		sb.append("</SearchResult>\n");
		return xml(sb.toString());
	}

	/** Clue about a missing business: needs orgName. */
	private Reply clue(Request r) {
		if (r.get("orgName").trim().isEmpty()) {
			return result("商户名称不能为空");
		}
		keep("clue", r.params);
		return result(null);
	}

	/** Correction of a listing: needs a known CH_id and something to correct. */
	private Reply correction(Request r) {
		if (mData.oldBusiness(r.get("CH_id")) == null) {
			return result("未找到该商户");
		}
		if ((r.get("orgName") + r.get("orgTel") + r.get("address") + r.get("reMark")).trim().isEmpty()) {
			return result("纠错内容不能为空");
		}
		keep("correction", r.params);
		return result(null);
	}

	/** Comment on a listing: needs a known CH_id and dpcontent. */
	private Reply comment(Request r) {
		if (mData.oldBusiness(r.get("CH_id")) == null) {
			return result("未找到该商户");
		}
		if (r.get("dpcontent").trim().isEmpty()) {
			return result("点评内容不能为空");
		}
		keep("comment", r.params);
		return result(null);
	}

	/** XML answer of clue, correction and comment; reason null means taken. */
	private static Reply result(String reason) {
		if (reason == null) {
			return xml(xmlHead() + "<Response><Result>0</Result></Response>\n");
		}
		return xml(xmlHead() + "<Response><Result>1</Result><Reason>" + esc(reason)
				+ "</Reason></Response>\n");
	}

	/** Feedback: needs messageContent. */
	private Reply feedback(Request r) {
		if (r.get("messageContent").trim().isEmpty()) {
			return json("{\"resultcode\":\"01\",\"resultmsg\":\"反馈内容不能为空\"}");
		}
		keep("feedback", r.params);
		return json("{\"resultcode\":\"00\"}");
	}

	/** Share: getShareAppMsg gives the text; sendShareAppMsg keeps the req fields. */
	private Reply share(Request r) {
		String method = r.get("method");
		if (method.equals("getShareAppMsg")) {
			return json("{\"resultCode\":\"00\",\"context\":" + q(mData.setting("share_text")) + "}");
		}
		if (method.equals("sendShareAppMsg")) {
			Map<String, String> req = Json.flat(r.get("req"));
			if (req == null || str(req.get("samSenderPhonenum")).replace("|", "").trim().isEmpty()) {
				return json("{\"resultCode\":\"01\"}");
			}
			keep("share", req);
			return json("{\"resultCode\":\"00\"}");
		}
		return json("{\"resultCode\":\"99\"}");
	}

	// ------------------------------------------------------------------ newer version

	/** Home recommendations of cityCode. */
	private Reply recommend(Request r) {
		String city = r.get("cityCode");
		StringBuilder left = new StringBuilder();
		StringBuilder right = new StringBuilder();
		for (Recommend m : mData.recommends) {
			if (!m.city.equals(city)) {
				continue;
			}
			StringBuilder sb = m.left ? left : right;
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append("{\"id\":").append(q(m.id))
					.append(",\"msTitle\":").append(q(m.title))
					.append(",\"msContent\":").append(q(m.content))
					.append(",\"msIcon\":").append(q(m.icon))
					.append(",\"msSort\":").append(q(m.sort))
					.append(",\"msType\":").append(q(m.type))
					.append(",\"msUrl\":").append(q(address(m.url))).append('}');
		}
		return json("{\"success\":true,\"models\":{\"leftList\":[" + left + "],\"rightList\":["
				+ right + "]}}");
	}

	/** Channel tree of cityCode. */
	private Reply channels(Request r) {
		String city = r.get("cityCode");
		StringBuilder sb = new StringBuilder();
		for (Channel c : mData.channels) {
			if (c.city.equals(city) && c.parent == null) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				channelJson(sb, c);
			}
		}
		return json("{\"success\":true,\"models\":[" + sb + "]}");
	}

	private void channelJson(StringBuilder sb, Channel c) {
		sb.append("{\"id\":").append(q(c.id)).append(",\"name\":").append(q(c.name))
				.append(",\"icon\":").append(q(c.icon)).append(",\"normalTag\":").append(q(c.normalTag))
				.append(",\"check\":false");
		List<Channel> children = mData.children(c.id);
		if (!children.isEmpty()) {
			sb.append(",\"child\":[");
			for (int i = 0; i < children.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				channelJson(sb, children.get(i));
			}
			sb.append(']');
		}
		sb.append('}');
	}

	/**
	 * Shop search. keyword "SERIALID:id" gives that shop alone. Otherwise the shops of cityCode
	 * that match channelId (the shop's channel or one above it), keyword (name, description,
	 * category or channel name), district and exceptId, and lie within radius metres of gpsX/gpsY;
	 * with autoRadius "true" an empty circle is widened (doubled) until it holds a shop or passes
	 * 100 km. sort "1" orders by distance. Pages of pageSize (10) from pageIndex 1.
	 */
	private Reply search(Request r) {
		String keyword = r.get("keyword").trim();
		double lng = toDouble(r.get("gpsX"));
		double lat = toDouble(r.get("gpsY"));
		boolean located = !Double.isNaN(lng) && !Double.isNaN(lat);
		List<Shop> found = new ArrayList<Shop>();
		final Map<Shop, Long> distance = new HashMap<Shop, Long>();
		if (keyword.startsWith("SERIALID:")) {
			Shop s = mData.shop(keyword.substring("SERIALID:".length()).trim());
			if (s == null) {
				return json("{\"success\":false,\"total\":0,\"pageIndex\":1,\"hasNext\":false,\"models\":[]}");
			}
			found.add(s);
		} else {
			String city = r.get("cityCode");
			String channelId = r.get("channelId");
			String district = r.get("district");
			String kw = keyword.toLowerCase(Locale.ROOT);
			Set<String> except = new HashSet<String>();
			for (String id : r.get("exceptId").split(",")) {
				except.add(id.trim());
			}
			for (Shop s : mData.shops) {
				if ((city.isEmpty() || s.city.equals(city))
						&& (channelId.isEmpty() || mData.inChannel(s, channelId))
						&& (kw.isEmpty() || mData.matches(s, kw))
						&& (district.isEmpty() || s.district.equals(district))
						&& !except.contains(s.id)) {
					found.add(s);
				}
			}
			double radius = toDouble(r.get("radius"));
			if (located && !Double.isNaN(radius) && radius > 0) {
				List<Shop> inside = within(found, lat, lng, radius);
				while (inside.isEmpty() && "true".equals(r.get("autoRadius")) && radius < 100000) {
					radius *= 2;
					inside = within(found, lat, lng, radius);
				}
				found = inside;
			}
		}
		for (Shop s : found) {
			distance.put(s, located ? Math.round(metres(lat, lng, s.lat, s.lng)) : 0L);
		}
		if ("1".equals(r.get("sort")) && located) {
			Collections.sort(found, Comparator.comparingLong(distance::get));
		}
		int pageIndex = Math.max(1, toInt(r.get("pageIndex"), 1));
		int pageSize = toInt(r.get("pageSize"), 10);
		if (pageSize < 1) {
			pageSize = 10;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = (pageIndex - 1) * pageSize; i < found.size() && i < pageIndex * pageSize; i++) {
			Shop s = found.get(i);
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append("{\"id\":").append(q(s.id))
					.append(",\"name\":").append(q(s.name))
					.append(",\"phone\":").append(q(s.phone))
					.append(",\"address\":").append(q(s.address))
					.append(",\"iconUrl\":").append(q(s.icon))
					.append(",\"webUrl\":").append(q(address(s.web)))
					.append(",\"desc\":").append(q(s.desc))
					.append(",\"latitude\":").append(q(s.latText))
					.append(",\"longitude\":").append(q(s.lngText))
					.append(",\"firstCategory\":").append(q(s.firstCategory))
					.append(",\"distance\":").append(distance.get(s))
					.append(",\"pics\":[");
			for (int j = 0; j < s.pics.size(); j++) {
				sb.append(j > 0 ? "," : "").append(q(s.pics.get(j)));
			}
			sb.append("]}");
		}
		boolean hasNext = pageIndex * pageSize < found.size();
		return json("{\"success\":true,\"total\":" + found.size() + ",\"pageIndex\":" + pageIndex
				+ ",\"hasNext\":" + hasNext + ",\"models\":[" + sb + "]}");
	}

	private static List<Shop> within(List<Shop> shops, double lat, double lng, double radius) {
		List<Shop> list = new ArrayList<Shop>();
		for (Shop s : shops) {
			if (metres(lat, lng, s.lat, s.lng) <= radius) {
				list.add(s);
			}
		}
		return list;
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Version check: upGrade when the sent vcode is below the latest versionCode. */
	private Reply upgrade(Request r) {
		synchronized (this) {
			mUpgradeChecks++;
		}
		int vcode = toInt(r.get("vcode"), -1);
		if (vcode < 0) {
			return json("{\"success\":false}");
		}
		return json("{\"success\":true,\"upGrade\":" + (vcode < mLatestNewVersionCode)
				+ ",\"isoptional\":" + q(mNewUpdateForced ? "0" : "1") + ",\"path\":" + q(BASE + "download/esearch.apk")
				+ ",\"version\":" + q(mData.setting("new_latest_version_name"))
				+ ",\"desc\":" + q(mData.setting("new_version_desc")) + "}");
	}

	/** Rating of a dialled number: needs serialid and a star from 1 to 5. */
	private Reply score(Request r) {
		int star = toInt(r.get("star"), -1);
		if (r.get("serialid").trim().isEmpty() || star < 1 || star > 5) {
			return json("{\"success\":false}");
		}
		keep("score", r.params);
		return json("{\"success\":true}");
	}

	/**
	 * Feedback (type 1) and error report (type 2): one parameter cJson, a JSON object that the app
	 * URL-encodes itself. The callers look for the text "success:true".
	 */
	private Reply updateError(Request r) {
		String cJson = decodeFully(r.get("cJson"));
		Map<String, String> obj = Json.flat(cJson);
		if (obj == null || str(obj.get("message")).trim().isEmpty()) {
			return text("{success:false}");
		}
		Map<String, String> kept = new LinkedHashMap<String, String>(obj);
		kept.put("cJson", cJson);
		keep("error", kept);
		return text("{success:true}");
	}

	/** Recruitment (category 62010020) and trade (62010021) lists of a city, paged. */
	private Reply detailCard(Request r) {
		String category = r.get("category");
		String city = r.get("city");
		int pageNum = Math.max(1, toInt(r.get("pageNum"), 1));
		int pageSize = toInt(r.get("pageSize"), 20);
		if (pageSize < 1) {
			pageSize = 20;
		}
		List<String> items = new ArrayList<String>();
		if (category.equals("62010020")) {
			for (Recruit m : mData.recruits) {
				if (city.isEmpty() || m.city.equals(city)) {
					items.add(m.json);
				}
			}
		} else if (category.equals("62010021")) {
			for (Trade m : mData.trades) {
				if (city.isEmpty() || m.city.equals(city)) {
					items.add(m.json);
				}
			}
		}
		int from = (pageNum - 1) * pageSize;
		if (from >= items.size()) {
			return json("{\"message\":\"无数据\",\"models\":[]}");
		}
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < items.size() && i < from + pageSize; i++) {
			sb.append(i > from ? "," : "").append(items.get(i));
		}
		return json("{\"message\":\"OK\",\"models\":[{\"total\":" + items.size() + ",\"items\":[" + sb
				+ "]}]}");
	}

	/** New shop (with an optional orgLogo file): needs orgName; answers its new id. */
	private Reply saveOrg(Request r) {
		if (r.get("orgName").trim().isEmpty()) {
			return json("{\"success\":false}");
		}
		String id;
		synchronized (mNewOrgIds) {
			id = String.valueOf(mNextOrgId++);
			mNewOrgIds.add(id);
		}
		Map<String, String> kept = new LinkedHashMap<String, String>(r.params);
		kept.put("id", id);
		Part logo = r.file("orgLogo");
		if (logo != null) {
			fileInfo(kept, logo);
		}
		keep("shop", kept);
		// Both add-shop screens read this: one looks for "success":"true", the other reads the
		// boolean and the id.
		return json("{\"success\":\"true\",\"id\":" + q(id) + "}");
	}

	/**
	 * Licence or picture of a new shop: a file plus the shop's id, given as the orgId parameter
	 * or as the name of the file's field. Fails without a file or with an unknown id.
	 */
	private Reply upload(Request r, String kind) {
		Part file = null;
		String orgId = r.get("orgId");
		for (Part p : r.files) {
			if (orgId.isEmpty() && knownOrg(p.name)) {
				orgId = p.name;
			}
			if (file == null || p.name.equals(orgId)) {
				file = p;
			}
		}
		if (file == null || !knownOrg(orgId)) {
			return json("{\"success\":false}");
		}
		Map<String, String> kept = new LinkedHashMap<String, String>(r.params);
		kept.put("orgId", orgId);
		fileInfo(kept, file);
		keep(kind, kept);
		return json("{\"success\":true,\"orgId\":" + q(orgId) + "}");
	}

	private boolean knownOrg(String id) {
		synchronized (mNewOrgIds) {
			return mNewOrgIds.contains(id) || mData.shop(id) != null;
		}
	}

	private static void fileInfo(Map<String, String> kept, Part p) {
		kept.put("file", p.filename);
		kept.put("fileField", p.name);
		kept.put("size", String.valueOf(p.data.length));
	}

	/** Pages under /web/: a shop's own page or a page of the data file; any other answers 404. */
	private Reply web(String name) {
		String title;
		List<String> lines = new ArrayList<String>();
		Shop shop = name.startsWith("shop_") && name.endsWith(".html")
				? mData.shop(name.substring(5, name.length() - 5)) : null;
		String[] page = mData.pages.get(name);
		if (shop != null) {
			title = shop.name;
			lines.add(shop.desc);
			lines.add("地址：" + shop.address);
			lines.add("电话：" + shop.phone.replace(";", "，"));
		} else if (page != null) {
			title = page[0];
			Collections.addAll(lines, page[1].split("\\|"));
		} else {
			return new Reply(404, "text/plain; charset=UTF-8", "not found: /web/" + name);
		}
		StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\">");
		sb.append("<meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(title))
				.append("</title></head>\n<body><h2>").append(esc(title)).append("</h2>\n");
		for (String l : lines) {
			sb.append("<p>").append(esc(l)).append("</p>\n");
		}
		sb.append("</body></html>\n");
		return new Reply(200, "text/html; charset=UTF-8", sb.toString());
	}

	// ------------------------------------------------------------------ generated files

	/** A 64x64 PNG in a colour taken from the name, with a darker frame. */
	static byte[] png(String name) {
		int w = 64;
		int h = 64;
		int hash = name.hashCode();
		int red = 80 + (hash & 0x7f);
		int green = 80 + ((hash >> 8) & 0x7f);
		int blue = 80 + ((hash >> 16) & 0x7f);
		byte[] raw = new byte[h * (1 + w * 3)];
		int k = 0;
		for (int y = 0; y < h; y++) {
			raw[k++] = 0;
			for (int x = 0; x < w; x++) {
				boolean frame = x < 3 || y < 3 || x >= w - 3 || y >= h - 3;
				raw[k++] = (byte) (frame ? red / 2 : red);
				raw[k++] = (byte) (frame ? green / 2 : green);
				raw[k++] = (byte) (frame ? blue / 2 : blue);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		byte[] ihdr = new byte[13];
		putInt(ihdr, 0, w);
		putInt(ihdr, 4, h);
		ihdr[8] = 8; // bit depth
		ihdr[9] = 2; // RGB
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] len = new byte[4];
		putInt(len, 0, data.length);
		out.write(len, 0, 4);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.write(c, 0, 4);
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	/** The download: fixed bytes, a few hundred KB unless setApk says otherwise. */
	private synchronized byte[] apk() {
		if (mApk == null) {
			mApk = new byte[mApkSize];
			long seed = 114;
			for (int i = 0; i < mApkSize; i++) {
				seed = seed * 6364136223846793005L + 1442695040888963407L;
				mApk[i] = (byte) (seed >>> 56);
			}
			System.arraycopy(new byte[] { 'P', 'K', 3, 4 }, 0, mApk, 0, Math.min(4, mApkSize));
		}
		return mApk;
	}

	// ------------------------------------------------------------------ helpers

	/** Undoes URL encoding until no %XX escape is left (the app encodes some values itself). */
	static String decodeFully(String s) {
		for (int i = 0; i < 5 && ESCAPE.matcher(s).find(); i++) {
			try {
				s = URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				break;
			}
		}
		return s;
	}

	/** A data value starting with "/" is an address on this server. */
	private static String address(String v) {
		return v.startsWith("/") ? BASE + v.substring(1) : v;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String xmlHead() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	}

	private static void tag(StringBuilder sb, String key, String value) {
		sb.append("<ContentTag><propertyName>").append(esc(key)).append("</propertyName><propertyValue>")
				.append(esc(value)).append("</propertyValue></ContentTag>\n");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A JSON string literal. */
	static String q(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : str(s).toCharArray()) {
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	private static Reply json(String s) {
		return new Reply(200, "application/json; charset=UTF-8", s);
	}

	private static Reply xml(String s) {
		return new Reply(200, "text/xml; charset=UTF-8", s);
	}

	private static Reply text(String s) {
		return new Reply(200, "text/plain; charset=UTF-8", s);
	}

	private static class Reply {
		final int code;
		final String type;
		final byte[] body;
		boolean lengthSent = true;

		Reply(int code, String type, String body) {
			this.code = code;
			this.type = type;
			this.body = body.getBytes(StandardCharsets.UTF_8);
		}

		Reply(String type, byte[] body) {
			this.code = 200;
			this.type = type;
			this.body = body;
		}
	}

	/** One uploaded file of a multipart body. */
	private static class Part {
		String name = "";
		String filename = "";
		byte[] data = new byte[0];
	}

	/** A request's path, its parameters from query, form or multipart body, and its files. */
	private static class Request {
		String path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final List<Part> files = new ArrayList<Part>();

		static Request read(HttpExchange ex) throws IOException {
			Request r = new Request();
			r.path = ex.getRequestURI().getPath();
			form(r.params, ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = str(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
				r.multipart(body, type);
			} else if (body.length > 0) {
				form(r.params, new String(body, StandardCharsets.UTF_8));
			}
			return r;
		}

		/** A parameter, "" when absent. */
		String get(String key) {
			return str(params.get(key));
		}

		Part file(String field) {
			for (Part p : files) {
				if (p.name.equals(field)) {
					return p;
				}
			}
			return null;
		}

		private static void form(Map<String, String> into, String raw) {
			if (raw == null || raw.isEmpty()) {
				return;
			}
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(decode(key), decode(value));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		private void multipart(byte[] body, String type) {
			String boundary = null;
			for (String piece : type.split(";")) {
				piece = piece.trim();
				if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
					boundary = piece.substring("boundary=".length()).replace("\"", "");
				}
			}
			if (boundary == null) {
				return;
			}
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				int next = indexOf(body, delim, start);
				if (next < 0) {
					break;
				}
				part(body, start, next);
				pos = next;
			}
		}

		/** One part between two boundaries: headers, blank line, content, CRLF. */
		private void part(byte[] body, int start, int end) {
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int skip = 4;
			if (headEnd < 0 || headEnd > end) {
				headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
				skip = 2;
			}
			if (headEnd < 0 || headEnd > end) {
				return;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int from = headEnd + skip;
			int to = end;
			if (to - 1 >= from && body[to - 1] == '\n') {
				to--;
			}
			if (to - 1 >= from && body[to - 1] == '\r') {
				to--;
			}
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			byte[] data = new byte[to - from];
			System.arraycopy(body, from, data, 0, data.length);
			if (filename == null) {
				params.put(str(name), new String(data, StandardCharsets.UTF_8));
			} else {
				Part p = new Part();
				p.name = str(name);
				p.filename = filename;
				p.data = data;
				files.add(p);
			}
		}

		private static String attribute(String head, String attr) {
			java.util.regex.Matcher m = Pattern.compile("(?i)[;\\s]" + attr + "=\"([^\"]*)\"").matcher(head);
			if (m.find()) {
				return m.group(1);
			}
			m = Pattern.compile("(?i)[;\\s]" + attr + "=([^;\\s]*)").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] hay, byte[] needle, int from) {
			outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
				for (int j = 0; j < needle.length; j++) {
					if (hay[i + j] != needle[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** Just enough JSON reading for the flat objects the app sends (req, cJson). */
	static class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		/** The object's members as text, or null when the text is not a JSON object. */
		static Map<String, String> flat(String text) {
			try {
				Json j = new Json(text.trim());
				Object v = j.value();
				j.space();
				if (!(v instanceof Map) || j.i != j.s.length()) {
					return null;
				}
				Map<String, String> out = new LinkedHashMap<String, String>();
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					out.put((String) e.getKey(), e.getValue() == null ? null : e.getValue().toString());
				}
				return out;
			} catch (RuntimeException e) {
				return null;
			}
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private Object value() {
			space();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				i++;
				space();
				if (s.charAt(i) == '}') {
					i++;
					return map;
				}
				while (true) {
					space();
					String key = string();
					space();
					expect(':');
					map.put(key, value());
					space();
					if (s.charAt(i) == ',') {
						i++;
					} else {
						expect('}');
						return map;
					}
				}
			}
			if (c == '[') {
				List<Object> list = new ArrayList<Object>();
				i++;
				space();
				if (s.charAt(i) == ']') {
					i++;
					return list;
				}
				while (true) {
					list.add(value());
					space();
					if (s.charAt(i) == ',') {
						i++;
					} else {
						expect(']');
						return list;
					}
				}
			}
			if (c == '"') {
				return string();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String word = s.substring(start, i);
			if (word.equals("null")) {
				return null;
			}
			if (word.equals("true") || word.equals("false") || word.matches("-?[0-9.eE+-]+")) {
				return word;
			}
			throw new IllegalArgumentException("bad JSON value " + word);
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') {
					return sb.toString();
				}
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
					case 'n':
						sb.append('\n');
						break;
					case 't':
						sb.append('\t');
						break;
					case 'r':
						sb.append('\r');
						break;
					case 'b':
						sb.append('\b');
						break;
					case 'f':
						sb.append('\f');
						break;
					case 'u':
						sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
						break;
					default:
						sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
		}

		private void expect(char c) {
			if (s.charAt(i) != c) {
				throw new IllegalArgumentException("expected " + c + " at " + i);
			}
			i++;
		}
	}

	// ------------------------------------------------------------------ data

	private static class OldBusiness {
		String serial, region, name, phones, address, words, qymp;
		final Map<String, String> card = new LinkedHashMap<String, String>();

		boolean matches(String kw) {
			return (name + "\n" + address + "\n" + words).toLowerCase(Locale.ROOT).contains(kw);
		}
	}

	private static class Channel {
		String city, id, parent, name, icon, normalTag;
	}

	private static class Shop {
		String id, city, district, channel, firstCategory, name, phone, address, latText, lngText, icon,
				web, desc;
		double lat, lng;
		final List<String> pics = new ArrayList<String>();
	}

	private static class Recommend {
		String city, id, type, title, content, icon, sort, url;
		boolean left;
	}

	private static class Recruit {
		String city, json;
	}

	private static class Trade {
		String city, json;
	}

	/** Everything read from the data file. */
	private static class Data {
		final Map<String, String> settings = new HashMap<String, String>();
		final List<OldBusiness> oldBusinesses = new ArrayList<OldBusiness>();
		final List<Channel> channels = new ArrayList<Channel>();
		final List<Shop> shops = new ArrayList<Shop>();
		final List<Recommend> recommends = new ArrayList<Recommend>();
		final List<Recruit> recruits = new ArrayList<Recruit>();
		final List<Trade> trades = new ArrayList<Trade>();
		final Map<String, String[]> pages = new HashMap<String, String[]>();

		/** Reads stub.data, or stubs/server/data.txt under the working directory. */
		static Data load() throws IOException {
			String prop = System.getProperty("stub.data");
			Path path = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/data.txt");
			Data d = new Data();
			String section = "";
			for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.trim().endsWith("]")) {
					section = line.trim().substring(1, line.trim().length() - 1);
					continue;
				}
				d.row(section, line.split("\t", -1));
			}
			return d;
		}

		private void row(String section, String[] c) {
			switch (section) {
			case "setting":
				settings.put(c[0], c[1]);
				break;
			case "old_business": {
				OldBusiness b = new OldBusiness();
				b.serial = c[0];
				b.region = c[1];
				b.name = c[2];
				b.phones = c[3];
				b.address = c[4];
				b.words = c[5];
				b.qymp = c[6];
				for (String pair : c[7].split("\\|")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						b.card.put(pair.substring(0, eq), pair.substring(eq + 1));
					}
				}
				oldBusinesses.add(b);
				break;
			}
			case "channel": {
				Channel ch = new Channel();
				ch.city = c[0];
				ch.id = c[1];
				ch.parent = c[2].equals("-") ? null : c[2];
				ch.name = c[3];
				ch.icon = c[4];
				ch.normalTag = c[5];
				channels.add(ch);
				break;
			}
			case "shop": {
				Shop s = new Shop();
				s.id = c[0];
				s.city = c[1];
				s.district = c[2];
				s.channel = c[3];
				s.firstCategory = c[4];
				s.name = c[5];
				s.phone = c[6];
				s.address = c[7];
				s.latText = c[8];
				s.lngText = c[9];
				s.lat = Double.parseDouble(c[8]);
				s.lng = Double.parseDouble(c[9]);
				s.icon = c[10];
				s.web = c[11];
				for (String p : c[12].split(",")) {
					if (!p.isEmpty()) {
						s.pics.add(p);
					}
				}
				s.desc = c[13].replace('|', '\n');
				shops.add(s);
				break;
			}
			case "recommend": {
				Recommend m = new Recommend();
				m.city = c[0];
				m.left = c[1].equals("left");
				m.id = c[2];
				m.type = c[3];
				m.title = c[4];
				m.content = c[5];
				m.icon = c[6];
				m.sort = c[7];
				m.url = c[8];
				recommends.add(m);
				break;
			}
			case "recruit": {
				Recruit m = new Recruit();
				m.city = c[1];
				m.json = object(new String[] { "id", "job", "jobDescription", "releaseTime", "pay", "orgName",
						"orgAddress", "workPlace", "recruitNum", "education", "generalities", "orgTel", "orgIcon" },
						c[0], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13]);
				recruits.add(m);
				break;
			}
			case "trade": {
				Trade m = new Trade();
				m.city = c[1];
				m.json = object(new String[] { "id", "commTitle", "relTime", "pic", "price", "orgName",
						"orgAddress", "orgTel", "commDes" },
						c[0], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9]);
				trades.add(m);
				break;
			}
			case "page":
				pages.put(c[0], new String[] { c[1], c[2] });
				break;
			default:
				throw new IllegalArgumentException("unknown section " + section);
			}
		}

		private static String object(String[] keys, String... values) {
			StringBuilder sb = new StringBuilder("{");
			for (int i = 0; i < keys.length; i++) {
				sb.append(i > 0 ? "," : "").append(q(keys[i])).append(':').append(q(values[i]));
			}
			return sb.append('}').toString();
		}

		String setting(String key) {
			return str(settings.get(key));
		}

		OldBusiness oldBusiness(String serial) {
			for (OldBusiness b : oldBusinesses) {
				if (b.serial.equals(serial)) {
					return b;
				}
			}
			return null;
		}

		Shop shop(String id) {
			for (Shop s : shops) {
				if (s.id.equals(id)) {
					return s;
				}
			}
			return null;
		}

		Channel channel(String id) {
			for (Channel c : channels) {
				if (c.id.equals(id)) {
					return c;
				}
			}
			return null;
		}

		List<Channel> children(String id) {
			List<Channel> list = new ArrayList<Channel>();
			for (Channel c : channels) {
				if (id.equals(c.parent)) {
					list.add(c);
				}
			}
			return list;
		}

		/** The shop's channel is channelId or lies under it. */
		boolean inChannel(Shop s, String channelId) {
			for (Channel c = channel(s.channel); c != null; c = c.parent == null ? null : channel(c.parent)) {
				if (c.id.equals(channelId)) {
					return true;
				}
			}
			return false;
		}

		/** Keyword in the shop's name, description, category or channel names. */
		boolean matches(Shop s, String kw) {
			StringBuilder sb = new StringBuilder(s.name).append('\n').append(s.desc).append('\n')
					.append(s.firstCategory);
			for (Channel c = channel(s.channel); c != null; c = c.parent == null ? null : channel(c.parent)) {
				sb.append('\n').append(c.name);
			}
			return sb.toString().toLowerCase(Locale.ROOT).contains(kw);
		}
	}
}
