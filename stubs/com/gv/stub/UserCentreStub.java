/*
 * Stand-in for the user centre, which cannot be had here: its HTTP API (the list and write
 * endpoints the EPG calls), its SSL sync server and the monitor listener (SyncServer), and an SMTP
 * server (GreenMail) that prints each mail. It keeps its records in memory; its config records come
 * from uc-config.properties beside it. Start it with its main; tests start it in-process.
 */
package com.gv.stub;

import com.gv.core.util.cryption.MD5;
import com.gv.epg.common.constants.SyncConstants;
import com.gv.epg.common.util.PropertiesHelper;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class UserCentreStub {

	/** The fields of each kind of record, as the EPG's cache flush and sync frames read them. */
	private static final Map<String, List<String>> FIELDS = new HashMap<String, List<String>>();
	/** The list element of each kind in /api/&lt;kind&gt;list replies. */
	private static final Map<String, String> LIST_NAMES = new HashMap<String, String>();
	/** The sync frame sign of each kind. */
	private static final Map<String, Byte> SIGNS = new HashMap<String, Byte>();
	/** Task parameters whose record field has another name. */
	private static final Map<String, String> PARAM_FIELDS = new HashMap<String, String>();
	static {
		FIELDS.put("config", Arrays.asList("type", "bizline", "name", "value", "status", "createtime", "updatetime"));
		FIELDS.put("user", Arrays.asList("code", "account", "password", "nickname", "sex", "birthday", "address", "tel",
				"country", "province", "city", "status", "remark", "pic", "qq", "msn", "name", "postal", "phone",
				"logindtime", "createtime", "updatetime"));
		FIELDS.put("vbaccount", Arrays.asList("code", "usercode", "account", "status", "createtime", "updatetime"));
		FIELDS.put("device", Arrays.asList("code", "usercode", "name", "type", "syscode", "status", "createtime", "updatetime"));
		FIELDS.put("friend", Arrays.asList("code", "usercode", "account", "remarkname", "status", "createtime", "updatetime"));
		LIST_NAMES.put("config", "configs");
		LIST_NAMES.put("user", "userlist");
		LIST_NAMES.put("vbaccount", "vbaccounts");
		LIST_NAMES.put("device", "devices");
		LIST_NAMES.put("friend", "friendlist");
		SIGNS.put("config", SyncConstants.CONFIG_SYNC_SIGN);
		SIGNS.put("user", SyncConstants.USER_SYNC_SIGN);
		SIGNS.put("vbaccount", SyncConstants.BOSS_SYNC_SIGN);
		SIGNS.put("device", SyncConstants.DEVICE_SYNC_SIGN);
		SIGNS.put("friend", SyncConstants.FRIEND_SYNC_SIGN);
		PARAM_FIELDS.put("devicename", "name");
		PARAM_FIELDS.put("friendaccount", "account");
		PARAM_FIELDS.put("logintime", "logindtime");
	}

	/** kind to (key to record), in the order stored */
	private final Map<String, Map<String, Map<String, String>>> records = new HashMap<String, Map<String, Map<String, String>>>();
	private long lastTime;
	private HttpServer http;
	private SyncServer sync;
	private GreenMail mail;

	/** Starts the API on api.host, the sync server, the monitor listener and SMTP on mail.smtp.port. */
	public static UserCentreStub start() throws IOException {
		UserCentreStub stub = new UserCentreStub();
		for (String kind : FIELDS.keySet()) {
			stub.records.put(kind, new LinkedHashMap<String, Map<String, String>>());
		}
		Properties data = new Properties();
		try (InputStream in = UserCentreStub.class.getResourceAsStream("/uc-config.properties")) {
			data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		String bizline = PropertiesHelper.getProperty("epg.biz.line");
		for (String key : data.stringPropertyNames()) {
			boolean epg = key.startsWith("epg.");
			Map<String, String> config = new HashMap<String, String>();
			config.put("type", epg ? "0" : "1");
			config.put("bizline", epg ? "" : bizline);
			config.put("name", key.substring(key.indexOf('.') + 1));
			config.put("value", data.getProperty(key));
			config.put("status", "1");
			stub.store("config", config.get("type") + ":" + config.get("name"), config);
		}
		int mailPort = Integer.getInteger("mail.smtp.port", 3025);
		stub.mail = new GreenMail(new ServerSetup(mailPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		stub.mail.setUser(data.getProperty("bizline.lshop.email.send.many.userName"),
				data.getProperty("bizline.lshop.email.send.many.userName"),
				data.getProperty("bizline.lshop.email.send.many.password"));
		stub.mail.start();
		stub.sync = new SyncServer(stub, Integer.parseInt(data.getProperty("epg.mina.port")),
				Integer.parseInt(data.getProperty("epg.monitor.port")));
		URI api = URI.create(PropertiesHelper.getProperty("api.host"));
		stub.http = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
		stub.http.createContext("/api/", stub::handle);
		stub.http.start();
		System.out.println("user centre stand-in: API " + api + ", sync port " + data.getProperty("epg.mina.port")
				+ ", monitor port " + data.getProperty("epg.monitor.port") + ", SMTP port " + mailPort);
		return stub;
	}

	public void stop() {
		http.stop(0);
		sync.stop();
		mail.stop();
	}

	public GreenMail getMail() {
		return mail;
	}

	public SyncServer getSync() {
		return sync;
	}

	/** A copy of the record of that kind and code, null when there is none. */
	public synchronized Map<String, String> record(String kind, String code) {
		Map<String, String> record = records.get(kind).get(code);
		return record == null ? null : new HashMap<String, String>(record);
	}

	/** The frame bodies of the config records, pushed to each EPG that logs in. */
	synchronized List<String> configFrameBodies() {
		List<String> bodies = new ArrayList<String>();
		for (Map<String, String> config : records.get("config").values()) {
			bodies.add(frameBody("config", config));
		}
		return bodies;
	}

	/** Stamps the record's times, stores it and pushes it to the logged-in EPGs. */
	private synchronized Map<String, String> store(String kind, String key, Map<String, String> record) {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		if (record.get("createtime") == null || record.get("createtime").equals("")) {
			record.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastTime)));
		}
		record.put("updatetime", String.valueOf(lastTime));
		records.get(kind).put(key, record);
		if (sync != null) {
			sync.push(SIGNS.get(kind), frameBody(kind, record));
		}
		return record;
	}

	/** {"data":[record]} with the fields as the EPG's ByteToModel reads them. */
	private static String frameBody(String kind, Map<String, String> record) {
		JSONObject json = JSONObject.fromObject(record);
		if (kind.equals("user")) {
			String birthday = record.get("birthday");
			json.put("birthday", birthday.equals("") ? "" : birthday + " 00:00:00");
			json.put("logintime", record.get("logindtime"));
		}
		JSONArray data = new JSONArray();
		data.add(json);
		JSONObject body = new JSONObject();
		body.put("data", data);
		return body.toString();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath().substring("/api/".length());
		System.out.println("API /api/" + path + " " + params);
		Document reply = DocumentHelper.createDocument();
		Element root = reply.addElement("response");
		String status = path.endsWith("list") ? list(path.substring(0, path.length() - 4), params, root)
				: write(path, params, root);
		root.addElement("result").addElement("status").setText(status);
		byte[] body = reply.asXML().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status.equals("404") ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** One page of the records at or after firsttime, oldest first. */
	private synchronized String list(String kind, Map<String, String> params, Element root) {
		if (!FIELDS.containsKey(kind)) {
			return "404";
		}
		long firsttime = params.get("firsttime") == null ? 0 : Long.parseLong(params.get("firsttime"));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> record : records.get(kind).values()) {
			if (Long.parseLong(record.get("updatetime")) >= firsttime) {
				found.add(record);
			}
		}
		found.sort((a, b) -> Long.compare(Long.parseLong(a.get("updatetime")), Long.parseLong(b.get("updatetime"))));
		int pageno = Integer.parseInt(params.get("pageno"));
		int pagesize = Integer.parseInt(params.get("pagesize"));
		root.addElement("pageinfo").addElement("totalpage").setText(String.valueOf((found.size() + pagesize - 1) / pagesize));
		Element list = root.addElement(LIST_NAMES.get(kind));
		for (Map<String, String> record : found.subList(Math.min(found.size(), (pageno - 1) * pagesize),
				Math.min(found.size(), pageno * pagesize))) {
			addRecord(list, kind, record);
		}
		return "200";
	}

	private static void addRecord(Element parent, String kind, Map<String, String> record) {
		Element element = parent.addElement(kind);
		for (String field : FIELDS.get(kind)) {
			element.addElement(field).setText(record.get(field));
		}
	}

	/** Stores or changes records from the task's parameters. */
	private synchronized String write(String path, Map<String, String> params, Element root) {
		switch (path) {
		case "useradd":
			return add("user", params, root);
		case "vbaccountadd":
			return add("vbaccount", params, root);
		case "devicebindadd":
			return add("device", params, root);
		case "friendadd":
			return add("friend", params, root);
		case "useredit":
			return edit("user", params.get("code"), params, root);
		case "devicebindedit":
			return edit("device", params.get("codes"), params, root);
		case "friendedit":
			return edit("friend", params.get("code"), params, root);
		case "frienddelete":
			params.put("status", "-1");
			return edit("friend", params.get("codes"), params, root);
		case "bizdata":
			return "200";
		default:
			return "404";
		}
	}

	private String add(String kind, Map<String, String> params, Element root) {
		Map<String, String> record = new LinkedHashMap<String, String>();
		for (String field : FIELDS.get(kind)) {
			record.put(field, "");
		}
		record.put("status", "1");
		apply(record, params);
		record.put("code", params.get("code"));
		addRecord(root, kind, store(kind, record.get("code"), record));
		return "200";
	}

	/** Changes the records of the ;-separated codes; an unknown code changes none. */
	private String edit(String kind, String codes, Map<String, String> params, Element root) {
		String[] codeArray = codes == null ? new String[0] : codes.split(";");
		for (String code : codeArray) {
			if (records.get(kind).get(code) == null) {
				return "401";
			}
		}
		for (String code : codeArray) {
			Map<String, String> record = records.get(kind).get(code);
			apply(record, params);
			addRecord(root, kind, store(kind, code, record));
		}
		return codeArray.length == 0 ? "401" : "200";
	}

	/** Copies the parameters that name a field of the record; passwords are kept as MD5. */
	private static void apply(Map<String, String> record, Map<String, String> params) {
		for (Map.Entry<String, String> param : params.entrySet()) {
			String field = PARAM_FIELDS.containsKey(param.getKey()) ? PARAM_FIELDS.get(param.getKey()) : param.getKey();
			if (record.containsKey(field) && !field.equals("code") && !field.equals("createtime")
					&& !field.equals("updatetime")) {
				record.put(field, field.equals("password") ? MD5.convert32(param.getValue()) : param.getValue());
			}
		}
	}

	public static void main(String[] args) throws Exception {
		UserCentreStub stub = start();
		int printed = 0;
		while (true) {
			MimeMessage[] mails = stub.mail.getReceivedMessages();
			for (; printed < mails.length; printed++) {
				System.out.println("SMTP mail to " + GreenMailUtil.getAddressList(mails[printed].getAllRecipients()) + ": "
						+ mails[printed].getSubject() + "\n" + GreenMailUtil.getBody(mails[printed]));
			}
			Thread.sleep(500);
		}
	}
}
