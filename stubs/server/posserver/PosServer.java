/*
 * STAND-IN for the position server, which can't be had. A small HTTP server on 127.0.0.1
 * (com.sun.net.httpserver), started in-process by the tests and by the start command. It reads the
 * app's XML envelope (<REQ><MSGID/>..<MSGBODY/></REQ>), answers by MSGID with RESULT 0 or a
 * non-zero RESULT and an ERROR (an unknown MSGID is an error), keeps what the app sends and answers
 * downloads from what it holds, seeded from seed.xml beside this file. A download that carries a
 * SEQUENCE gets its items once, then an empty MSGBODY. Raw uploads (a "msgid" header) are kept
 * with their headers and served back at /upload/N; the update package is served at /update.apk
 * and the coordinate-convert GET at /convert.
 */
package posserver;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.PMUserSet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PosServer {

	/** One raw upload: its headers (lower-case names) and its bytes. */
	public static class Upload {
		public final Map<String, String> headers;
		public final byte[] body;

		Upload(Map<String, String> headers, byte[] body) {
			this.headers = headers;
			this.body = body;
		}

		public String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}
	}

	/** Messages (lower-case MSGID) that are only kept and answered with RESULT 0. */
	private static final Set<String> KEPT = new HashSet<String>(List.of(new String[] {
			"position5",
			"wqreport",
			"wqarrive",
			"wqleave",
			"wqworkstart",
			"wqworkend",
			"wqworkscout",
			"wqmeeting",
			"wqtaskadd",
			"wqtaskresp",
	}));

	private final HttpServer _http;
	private final Map<String, List<Element>> _items = new HashMap<String, List<Element>>();
	private final Map<String, List<Element>> _received = new HashMap<String, List<Element>>();
	private final Map<String, Set<String>> _sequences = new HashMap<String, Set<String>>();
	private final Map<String, String> _failNext = new HashMap<String, String>();
	private final Map<String, Integer> _dropAfter = new HashMap<String, Integer>();
	private final Map<String, String> _replyNext = new HashMap<String, String>();
	private final List<Upload> _uploads = new ArrayList<Upload>();
	private final Document _doc;

	private PosServer(File seed) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		Document seedDoc = f.newDocumentBuilder().parse(seed);
		_doc = f.newDocumentBuilder().newDocument();
		NodeList groups = seedDoc.getDocumentElement().getChildNodes();
		for (int i = 0; i < groups.getLength(); i++) {
			if (groups.item(i) instanceof Element) {
				Element group = (Element) groups.item(i);
				List<Element> list = items(group.getTagName());
				for (Element e : children(group)) {
					list.add((Element) _doc.importNode(e, true));
				}
			}
		}
		_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_http.createContext("/", this::handle);
		_http.start();
	}

	/** Starts the stand-in on a free loopback port, seeded from stubs/server/seed.xml. */
	public static PosServer start() throws Exception {
		return new PosServer(new File("stubs/server/seed.xml"));
	}

	public void stop() {
		_http.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + _http.getAddress().getPort() + "/";
	}

	/** Points the app's URL settings (in memory and in the preferences) at this server. */
	public void pointApp(Context context) {
		PMUserSet set = FDocument.Instance().getUserSet();
		set.setPosSvrUrl(url());
		set.SavePosSvrUrl(context);
		set.setPhotoUrl(url());
		set.SavePhotoUrl(context);
		set.setUpdate(url() + "update.apk");
		set.SaveUpdateUrl(context);
		set.setBaiduSvrURL(url() + "convert");
		PMUserSet.SaveStringParameter(context, "FOLLOWME_BAIDUSVR", url() + "convert");
	}

	/** The items a download answers with, or a kept table, by lower-case MSGID; live and mutable. */
	public synchronized List<Element> items(String msgId) {
		return _items.computeIfAbsent(msgId.toLowerCase(Locale.ROOT), k -> new ArrayList<Element>());
	}

	/** The MSGBODY of every request received with this MSGID, oldest first. */
	public synchronized List<Element> received(String msgId) {
		List<Element> l = _received.get(msgId.toLowerCase(Locale.ROOT));
		return l == null ? Collections.<Element>emptyList() : new ArrayList<Element>(l);
	}

	public synchronized List<Upload> uploads() {
		return new ArrayList<Upload>(_uploads);
	}

	/** The next request with this MSGID is answered with a non-zero RESULT and this ERROR. */
	public synchronized void failNext(String msgId, String error) {
		_failNext.put(msgId.toLowerCase(Locale.ROOT), error);
	}

	/** The request with this MSGID after the next n gets no answer: its connection is closed. */
	public synchronized void dropAfter(String msgId, int n) {
		_dropAfter.put(msgId.toLowerCase(Locale.ROOT), n);
	}

	/** The next raw upload with this msgid is answered with this text as it is. */
	public synchronized void replyNext(String msgId, String reply) {
		_replyNext.put(msgId.toLowerCase(Locale.ROOT), reply);
	}

	/** The text of the first element with this tag under e, or null. */
	public static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	public static List<Element> children(Element e) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				l.add((Element) n);
			}
		}
		return l;
	}

	/** A new element in the server's document, for items that handlers add. */
	public Element element(String tag, String... attributes) {
		Element e = _doc.createElement(tag);
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			e.setAttribute(attributes[i], attributes[i + 1]);
		}
		return e;
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] in = ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "text/xml; charset=utf-8";
		try {
			if (path.startsWith("/upload/")) {
				out = uploads().get(Integer.parseInt(path.substring(8))).body;
				type = "image/jpeg";
			} else if (path.equals("/update.apk")) {
				out = "FOLLOWME-UPDATE-PACKAGE".getBytes(StandardCharsets.UTF_8);
				type = "application/vnd.android.package-archive";
			} else if (path.equals("/convert")) {
				out = convert(ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
				type = "application/json";
			} else if (ex.getRequestHeaders().getFirst("msgid") != null) {
				out = upload(ex, in).getBytes(StandardCharsets.UTF_8);
			} else {
				String answer = answer(new String(in, StandardCharsets.UTF_8));
				if (answer == null) { // dropped
					ex.close();
					return;
				}
				out = answer.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			out = reply("9", e.toString(), "").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized String upload(HttpExchange ex, byte[] body) {
		Map<String, String> headers = new TreeMap<String, String>();
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
		}
		String raw = _replyNext.remove(headers.get("msgid").toLowerCase(Locale.ROOT));
		if (raw != null) {
			return raw;
		}
		String error = _failNext.remove(headers.get("msgid").toLowerCase(Locale.ROOT));
		if (error != null) {
			return reply("1", error, "");
		}
		return reply("0", "", "<URL>" + keep(headers, body) + "</URL>");
	}

	/** The coordinate service: x and y come back shifted into the map's frame, Base64-encoded. */
	private String convert(String query) {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : query.split("&")) {
			String[] p = kv.split("=", 2);
			q.put(p[0], p.length > 1 ? p[1] : "");
		}
		double x = Double.parseDouble(q.get("x")) + 0.0065;
		double y = Double.parseDouble(q.get("y")) + 0.0060;
		Base64.Encoder b = Base64.getEncoder();
		return "{\"error\":0,\"x\":\"" + b.encodeToString(String.valueOf(x).getBytes(StandardCharsets.UTF_8))
				+ "\",\"y\":\"" + b.encodeToString(String.valueOf(y).getBytes(StandardCharsets.UTF_8)) + "\"}";
	}

	private synchronized String answer(String request) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		String msgId = text(root, "MSGID").toLowerCase(Locale.ROOT);
		if (root.getElementsByTagName("MSGBODY").getLength() == 0) {
			root.appendChild(root.getOwnerDocument().createElement("MSGBODY")); // getparam sends none
		}
		Element body = (Element) _doc.importNode(root.getElementsByTagName("MSGBODY").item(0), true);
		_received.computeIfAbsent(msgId, k -> new ArrayList<Element>()).add(body);
		if (_dropAfter.containsKey(msgId) && _dropAfter.merge(msgId, -1, Integer::sum) < 0) {
			_dropAfter.remove(msgId);
			return null;
		}
		String error = _failNext.remove(msgId);
		if (error != null) {
			return reply("1", error, "");
		}
		switch (msgId) {
		// cases for messages with their own logic go here, one block each
		case "getparam": {
			// the parameters it holds, with this server's own address as the position server URL
			return reply("0", "", "<URL>" + url() + "</URL>" + xml(items(msgId)));
		}
		case "devinfo": {
			// SIMNO, IMSI and IMEI come beside an empty MSGBODY; kept as one DEVINFO each
			items(msgId).add(element("DEVINFO", "simno", text(root, "SIMNO"), "imsi", text(root, "IMSI"), "imei", text(root, "IMEI")));
			return reply("0", "", "");
		}
		case "devsms": {
			// MSGCONTENT is "<code>,<text>"; the body is kept above, each code answered here
			String[] f = text(body, "MSGCONTENT").split(",", -1);
			String code = f[0];
			switch (code) {
			case "04": // new customer: id,name,kind,kindtext,grade,gradetext,address,linkman,linktel,x,y
				items("readcust").add(element("CUST", "id", f[1], "name", f[2], "kind", f[3], "grade", f[5],
						"address", f[7], "linkman", f[8], "linktel", f[9], "x", f[10], "y", f[11]));
				return reply("0", "", "");
			case "05": // edited customer: id,name,kind,kindtext,grade,gradetext,address,linkman,linktel
			case "06": // customer position: id,name,x,y
				Element c = byId(items("readcust"), f[1]);
				if (c == null) {
					return reply("1", "没有该客户:" + f[1], "");
				}
				String[] names = code.equals("05")
						? new String[] { "name", "kind", null, "grade", null, "address", "linkman", "linktel" }
						: new String[] { "name", "x", "y" };
				for (int i = 0; i < names.length; i++) {
					if (names[i] != null) {
						c.setAttribute(names[i], f[i + 2]);
					}
				}
				return reply("0", "", "");
			case "07": // arrive or leave (QCSTArriveLeave)
			case "0100": // work report (QCSTMsgReport)
				return reply("0", "", "");
			default:
				return reply("1", "未知的短信代码:" + code, "");
			}
		}
		case "qwgetnotify": {
			// the notices not yet received (QWNotifyRecv marks them "recv")
			List<Element> l = new ArrayList<Element>();
			for (Element n : items(msgId)) {
				if (!n.hasAttribute("recv")) {
					l.add(n);
				}
			}
			return reply("0", "", xml(l));
		}
		case "qwnotifyrecv":
		case "qwnotifyread": {
			// marks each notice named by an NID "recv" or "read"
			for (Element nid : children(body)) {
				Element n = byId(items("qwgetnotify"), nid.getTextContent());
				if (n != null) {
					n.setAttribute(msgId.equals("qwnotifyrecv") ? "recv" : "read", "1");
				}
			}
			return reply("0", "", "");
		}
		case "wqdlvisit": {
			List<Element> visits = new ArrayList<Element>();
			for (Element v : items("wqdlvisit")) {
				// "days": how many days ago the visit was planned (a seed attribute the app does not read)
				if (Integer.parseInt(v.getAttribute("days")) < Integer.parseInt(text(body, "DAYCOUNT"))) {
					visits.add(v);
				}
			}
			return reply("0", "", xml(visits));
		}
		case "wqtravelarr": {
			items("wqdltravelcost").add(element("TRAVEL", "id", text(body, "ID"), "start", text(body, "TIME"),
					"startdest", text(body, "DEST"), "end", "", "enddest", ""));
			return reply("0", "", "");
		}
		case "wqtravelend": {
			Element t = byId(items("wqdltravelcost"), text(body, "ID"));
			if (t == null) {
				return reply("1", "没有该出差", "");
			}
			t.setAttribute("end", text(body, "TIME"));
			t.setAttribute("enddest", text(body, "DEST"));
			for (Element sum : children((Element) body.getElementsByTagName("COST").item(0))) {
				t.appendChild(element("COST", "id", sum.getAttribute("costid"),
						"comment", sum.getAttribute("comment"), "sum", sum.getAttribute("num")));
			}
			return reply("0", "", "");
		}
		case "wqdltravelcost": {
			long from = System.currentTimeMillis() - Long.parseLong(text(body, "DAYCOUNT")) * 86400000L;
			List<Element> trips = new ArrayList<Element>();
			for (Element t : items("wqdltravelcost")) {
				if (new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t.getAttribute("start")).getTime() >= from) {
					trips.add(t);
				}
			}
			return reply("0", "", xml(trips));
		}
		case "wqworkno": { // the leave is kept; wqqueryworkstate answers it until wqaflcancel clears it
			items("wqqueryworkstate").clear();
			items("wqqueryworkstate").addAll(children(body));
			return reply("0", "", "");
		}
		case "wqqueryworkstate": {
			return reply("0", "", items(msgId).isEmpty()
					? "<WORKSTATEID/><STATECOMMENT/><REMARK/><STARTTIME/><ENDTIME/>" : xml(items(msgId)));
		}
		case "wqaflcancel": {
			items("wqqueryworkstate").clear();
			return reply("0", "", "");
		}
		default:
			if (KEPT.contains(msgId)) {
				return reply("0", "", "");
			}
			if (_items.containsKey(msgId)) {
				return download(msgId, body);
			}
			return reply("1", "未知的消息:" + msgId, "");
		}
	}

	/** The items of a download; one that carries a SEQUENCE gets them once, then nothing. */
	private String download(String msgId, Element body) throws Exception {
		String seq = text(body, "SEQUENCE");
		if (seq != null && !_sequences.computeIfAbsent(msgId, k -> new HashSet<String>()).add(seq)) {
			return reply("0", "", "");
		}
		return reply("0", "", xml(items(msgId)));
	}

	public static String xml(List<Element> elements) throws Exception {
		StringWriter w = new StringWriter();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		for (Element e : elements) {
			t.transform(new DOMSource(e), new StreamResult(w));
		}
		return w.toString();
	}

	private static String reply(String result, String error, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESP><RESULT>" + result + "</RESULT><ERROR>"
				+ error.replace("&", "&amp;").replace("<", "&lt;") + "</ERROR><MSGBODY>" + body
				+ "</MSGBODY></RESP>";
	}

	/** Stores bytes as an upload (as a raw upload would) and returns the address it is served at. */
	public synchronized String store(byte[] body) {
		return keep(new TreeMap<String, String>(), body);
	}

	private String keep(Map<String, String> headers, byte[] body) {
		_uploads.add(new Upload(headers, body));
		return url() + "upload/" + (_uploads.size() - 1);
	}

	/** The first of the items whose "id" attribute is this id, or null. */
	private static Element byId(List<Element> items, String id) {
		for (Element e : items) {
			if (e.getAttribute("id").equals(id)) {
				return e;
			}
		}
		return null;
	}
}
