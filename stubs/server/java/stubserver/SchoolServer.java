/*
 * The stub school server: a stand-in for the school's server, for running and testing the app here.
 * It listens on 127.0.0.1 (port 9047 unless told another), starts from stubs/server/seed.json (read
 * from the project root) and keeps everything in memory. Item icons are the placeholder images in
 * stubs/server/icons. Start it with:
 *   mvn -q test-compile exec:java -Dexec.mainClass=stubserver.SchoolServer -Dexec.classpathScope=test [-Dexec.args=PORT]
 * Tests call SchoolServer.start(0) for a free port and stop() when done.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

public class SchoolServer {
	private static final String DIR = "stubs/server/";
	private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	/** Fields that tell one stored evaluation apart; a new score or text replaces the old one. */
	private static final String[] SAME = { "studentid", "typeid", "itemid", "itemlabel", "schooltermid",
			"schooltermstage", "evaluatemethod", "isteacherevaluate" };

	private final Gson gson = new GsonBuilder().serializeNulls().create();
	private final HttpServer server;
	private final JsonObject seed;
	private final Map<Integer, JsonObject> classes = new LinkedHashMap<>(), students = new HashMap<>();
	private final Map<String, JsonObject> sessions = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>(); // uploaded images and handbooks
	private final List<JsonObject> evaluations = new ArrayList<>();
	private int uploads;

	private SchoolServer(int port) throws IOException {
		seed = JsonParser.parseString(Files.readString(Paths.get(DIR + "seed.json"))).getAsJsonObject();
		for (JsonElement g : seed.getAsJsonArray("grades")) {
			for (JsonElement c : g.getAsJsonObject().getAsJsonArray("classrooms")) {
				JsonObject room = c.getAsJsonObject();
				room.add("schoolgradeid", g.getAsJsonObject().get("gradeid"));
				room.add("schoolgrade", g.getAsJsonObject().get("gradename"));
				classes.put(num(room, "classroomid"), room);
				for (JsonElement s : room.getAsJsonArray("students")) {
					s.getAsJsonObject().add("classroomid", room.get("classroomid"));
					students.put(num(s.getAsJsonObject(), "stuid"), s.getAsJsonObject());
				}
			}
		}
		for (JsonObject item : list("items")) {
			item.addProperty("activeicon", "icons/on.png");
			item.addProperty("inactiveicon", "icons/off.png");
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static SchoolServer start(int port) throws IOException {
		return new SchoolServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9047);
		System.out.println("Stub school server on http://127.0.0.1:" + s.getPort() + "/");
	}

	/** The stored evaluations of one student, shaped as getitemevaluate returns them. */
	public synchronized List<JsonObject> evaluations(int studentid) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject e : evaluations) {
			if (num(e, "studentid") == studentid) r.add(e.deepCopy());
		}
		return r;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] file = file(path.substring(1));
			if (file != null) {
				String type = URLConnection.guessContentTypeFromName(path);
				send(ex, 200, type == null ? "application/octet-stream" : type, file);
				return;
			}
			JsonObject reply = path.startsWith("/api/") ? api(path, query(ex.getRequestURI().getRawQuery()), body, ex) : null;
			send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
					gson.toJson(reply == null ? fail("没有这个接口") : reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", gson.toJson(fail("服务器出错")).getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized byte[] file(String path) throws IOException {
		if (files.containsKey(path)) return files.get(path);
		Path p = Paths.get(DIR, path);
		return path.startsWith("icons/") && !path.contains("..") && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private synchronized JsonObject api(String path, Map<String, String> q, byte[] body, HttpExchange ex) throws IOException {
		JsonObject in = path.endsWith("uploadimage") || body.length == 0 ? new JsonObject()
				: JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		switch (path) {
		case "/api/account/login": return login(in, ex);
		case "/api/account/register": return register(in);
		case "/api/account/resetpassword": return resetPassword(in);
		}
		JsonObject user = sessions.get(cookie(ex));
		if (user == null) return fail("请先登录");
		switch (path) {
		case "/api/account/modifypassword":
			if (!str(in, "oldpassword").equals(str(user, "password"))) return fail("原密码错误");
			if (!str(in, "password").equals(str(in, "comfirmpassword"))) return fail("两次输入的密码不一致");
			user.addProperty("password", str(in, "password"));
			return ok(null);
		case "/api/account/uploadheaderimg":
			user.addProperty("headerimg", q.get("url"));
			return ok(null);
		case "/api/common/uploadimage": return uploadImage(body, ex.getRequestHeaders().getFirst("Content-Type"));
		case "/api/common/getclassroom":
			int gradeid = num(q, "schoolgradeid");
			boolean limit = "true".equals(q.get("limitrights"));
			return ok(grades(c -> (gradeid == 0 || num(c, "schoolgradeid") == gradeid) && (!limit || may(user, c))));
		case "/api/common/getstudent": return getStudent(user, num(q, "classroomid"), q.getOrDefault("keywords", ""));
		case "/api/info/getevaluateclassroombyitem":
			JsonObject item = item(num(q, "itemid"));
			if (item == null) return fail("没有这个项目内容");
			JsonArray fit = item.getAsJsonArray("fitschoolgrades");
			return ok(grades(c -> may(user, c) && (fit == null || fit.contains(c.get("schoolgradeid")))));
		case "/api/info/getmyhistory":
			int grade = num(user, "gender") == 100 ? num(classes.get(num(students.get(num(user, "userid")), "classroomid")), "schoolgradeid") : Integer.MAX_VALUE;
			JsonArray history = new JsonArray();
			for (JsonObject s : list("semesters")) {
				if (num(s, "schoolgradeid") <= grade) history.add(s);
			}
			return ok(history);
		case "/api/info/gettypes": return getTypes(q);
		case "/api/info/getcontents":
			JsonArray contents = new JsonArray();
			items(q).forEach(contents::add);
			return ok(contents);
		case "/api/info/getitemevaluate": return getItemEvaluate(q);
		case "/api/info/getfingerevaluate": return getFingerEvaluate(q);
		case "/api/info/gettreescores": return getTreeScores(q);
		case "/api/info/getstudentbook": return getStudentBook(num(q, "studentid"), num(q, "schooltermid"));
		case "/api/info/upevaluate": return upEvaluate(user, in);
		}
		return null;
	}

	private JsonObject login(JsonObject in, HttpExchange ex) {
		JsonObject user = account(str(in, "account"));
		if (user == null) return fail("账号不存在");
		if (!str(user, "password").equals(str(in, "password"))) return fail("密码错误");
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, user);
		ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
		JsonObject u = new JsonObject();
		for (String k : new String[] { "userid", "name", "gender" }) u.add(k, user.get(k));
		// The app shows headerimg as it comes, so a stored relative path goes out as a full url.
		String img = str(user, "headerimg");
		u.addProperty("headerimg", img.isEmpty() || img.startsWith("http") ? img : "http://127.0.0.1:" + getPort() + "/" + img);
		JsonArray rooms = new JsonArray();
		for (JsonElement id : user.getAsJsonArray("classrooms")) rooms.add(room(classes.get(id.getAsInt())));
		u.add("classrooms", rooms);
		return ok(u);
	}

	/** Registering an ID number of a seeded student creates the parent's account (account = ID number). */
	private JsonObject register(JsonObject in) {
		String id = str(in, "idnumber");
		JsonObject stu = null;
		for (JsonObject s : students.values()) {
			if (str(s, "idnumber").equals(id)) stu = s;
		}
		if (stu == null) return fail("该身份证号不是本校学生");
		if (account(id) != null) return fail("该身份证号已注册");
		if (!str(in, "password").equals(str(in, "comfirmpassword"))) return fail("两次输入的密码不一致");
		JsonObject u = new JsonObject();
		u.addProperty("account", id);
		u.addProperty("password", str(in, "password"));
		u.add("userid", stu.get("stuid"));
		u.add("name", stu.get("stuname"));
		u.addProperty("gender", 100);
		u.addProperty("headerimg", "");
		JsonArray rooms = new JsonArray();
		rooms.add(stu.get("classroomid"));
		u.add("classrooms", rooms);
		u.add("rights", rooms);
		seed.getAsJsonArray("users").add(u);
		return ok(null);
	}

	private JsonObject resetPassword(JsonObject in) {
		JsonObject user = account(str(in, "idnumber"));
		if (user == null) return fail("该身份证号未注册");
		if (!str(in, "password").equals(str(in, "comfirmpassword"))) return fail("两次输入的密码不一致");
		user.addProperty("password", str(in, "password"));
		return ok(null);
	}

	private JsonObject uploadImage(byte[] body, String contentType) {
		String raw = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		int part = raw.indexOf("name=\"imgfile\"");
		if (contentType == null || !contentType.contains("boundary=") || part < 0) return fail("没有收到图片");
		String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
		int start = raw.indexOf("\r\n\r\n", part) + 4, end = raw.indexOf(boundary, start);
		String name = raw.substring(part, raw.indexOf("\r\n", part));
		String url = "upload/" + ++uploads + (name.contains(".png") ? ".png" : ".jpg");
		files.put(url, Arrays.copyOfRange(body, start, end < 0 ? body.length : end));
		JsonObject r = ok(null);
		r.addProperty("url", url);
		return r;
	}

	private JsonObject getStudent(JsonObject user, int classroomid, String keywords) {
		JsonObject c = classes.get(classroomid);
		if (c == null) return fail("没有这个班级");
		if (!may(user, c)) return fail("没有这个班级的权限");
		JsonObject r = room(c);
		JsonArray found = new JsonArray();
		for (JsonElement s : c.getAsJsonArray("students")) {
			if (str(s.getAsJsonObject(), "stuname").contains(keywords)) {
				JsonObject stu = new JsonObject();
				stu.add("stuid", s.getAsJsonObject().get("stuid"));
				stu.add("stuname", s.getAsJsonObject().get("stuname"));
				found.add(stu);
			}
		}
		r.add("students", found);
		JsonArray data = new JsonArray();
		data.add(r);
		return ok(data);
	}

	/** Types, kept when they have items that can be evaluated (onlyevaluate) or batch items (isbatch). */
	private JsonObject getTypes(Map<String, String> q) {
		JsonArray r = new JsonArray();
		int typeid = num(q, "typeid");
		for (JsonObject t : list("types")) {
			q.put("typeid", t.get("typeid").getAsString());
			if ((typeid == 0 || typeid == num(t, "typeid")) && !items(q).isEmpty()) r.add(t);
		}
		return ok(r);
	}

	/** Items of the query's type, label, item and grade, with its onlyevaluate and isbatch flags. */
	private List<JsonObject> items(Map<String, String> q) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject it : list("items")) {
			JsonArray fit = it.getAsJsonArray("fitschoolgrades");
			boolean evaluable = num(it, "parent_evaluatemthod") + num(it, "courceteacher_evaluatemethod")
					+ num(it, "mainteacher_evaluatemethod") + num(it, "adminteacher_evaluatemthod") > 0;
			if ((num(q, "typeid") == 0 || num(q, "typeid") == num(it, "typeid"))
					&& (num(q, "label") == 0 || num(q, "label") == num(it, "label"))
					&& (num(q, "itemid") == 0 || num(q, "itemid") == num(it, "itemid"))
					&& (num(q, "gradeid") == 0 || fit == null || fit.contains(new JsonPrimitive(num(q, "gradeid"))))
					&& (!"true".equals(q.get("onlyevaluate")) || evaluable)
					&& (!"true".equals(q.get("isbatch")) || it.has("isbatch") && it.get("isbatch").getAsBoolean())) r.add(it);
		}
		return r;
	}

	/** Each item of the query with the student's evaluations for its term and stage. */
	private JsonObject getItemEvaluate(Map<String, String> q) {
		JsonArray r = new JsonArray();
		for (JsonObject it : items(q)) {
			JsonObject o = new JsonObject();
			for (String k : new String[] { "itemid", "itemname", "activeicon", "inactiveicon" }) o.add(k, it.get(k));
			o.addProperty("itemlabel", num(it, "label"));
			o.add("evaluates", evaluates(e -> num(e, "studentid") == num(q, "studentid") && num(e, "itemid") == num(it, "itemid")
					&& num(e, "schooltermid") == num(q, "schooltermid") && num(e, "schooltermstage") == num(q, "schooltermstage")));
			r.add(o);
		}
		return ok(r);
	}

	/** The labels (courses) of the type, each with the student's five-finger sentences (method 2). */
	private JsonObject getFingerEvaluate(Map<String, String> q) {
		JsonArray r = new JsonArray();
		for (Map.Entry<Integer, String> l : labels(num(q, "typeid")).entrySet()) {
			if (num(q, "label") != 0 && num(q, "label") != l.getKey()) continue;
			JsonObject o = new JsonObject();
			o.addProperty("label", l.getKey());
			o.addProperty("labelname", l.getValue());
			o.add("evaluates", evaluates(e -> num(e, "studentid") == num(q, "studentid") && num(e, "evaluatemethod") == 2
					&& num(e, "typeid") == num(q, "typeid") && num(e, "itemlabel") == l.getKey()
					&& num(e, "schooltermid") == num(q, "schooltermid")));
			r.add(o);
		}
		return ok(r);
	}

	/** One apple per label of typeid 6: the average of the student's star scores there (0 without any). */
	private JsonObject getTreeScores(Map<String, String> q) {
		JsonArray r = new JsonArray();
		for (Map.Entry<Integer, String> l : labels(6).entrySet()) {
			JsonArray scores = evaluates(e -> num(e, "studentid") == num(q, "studentid") && num(e, "typeid") == 6
					&& num(e, "evaluatemethod") == 4 && num(e, "itemlabel") == l.getKey() && num(e, "schooltermid") == num(q, "schooltermid"));
			float sum = 0;
			for (JsonElement e : scores) sum += num(e.getAsJsonObject(), "score");
			JsonObject o = new JsonObject();
			o.addProperty("applevalue", l.getKey());
			o.addProperty("applename", l.getValue());
			o.addProperty("score", scores.size() == 0 ? 0 : sum / scores.size());
			r.add(o);
		}
		return ok(r);
	}

	/** Stores the evaluation once per student, in the current term and the type's current stage. */
	private JsonObject upEvaluate(JsonObject user, JsonObject in) {
		JsonArray ids = in.getAsJsonArray("studentids");
		if (ids == null || ids.size() == 0) return fail("请选择学生");
		boolean parent = num(user, "gender") == 100;
		for (JsonElement id : ids) {
			if (parent && id.getAsInt() != num(user, "userid")) return fail("家长只能评价自己的孩子");
		}
		int term = 0, stage = 0;
		for (JsonObject s : list("semesters")) {
			for (JsonElement t : s.getAsJsonArray("schoolterms")) {
				if (t.getAsJsonObject().get("iscurrent").getAsBoolean()) term = num(t.getAsJsonObject(), "schooltermid");
			}
		}
		for (JsonObject t : list("types")) {
			if (num(t, "typeid") == num(in, "typeid")) stage = num(t, "schooltermstage");
		}
		JsonObject item = item(num(in, "itemid"));
		JsonArray images = new JsonArray();
		if (in.has("images")) {
			for (JsonElement i : in.getAsJsonArray("images")) {
				if (!i.isJsonNull() && !i.getAsString().isEmpty()) images.add(i);
			}
		}
		for (JsonElement id : ids) {
			JsonObject e = in.deepCopy();
			e.remove("studentids");
			e.add("studentid", id);
			e.addProperty("schooltermid", term);
			e.addProperty("schooltermstage", stage);
			e.addProperty("isteacherevaluate", !parent);
			e.add("userid", user.get("userid"));
			e.add("images", images);
			if (item != null) e.add("itemlabel", item.get("label") == null ? new JsonPrimitive(0) : item.get("label"));
			// service logs, posts (3) and stamps (5) add up; scores and texts replace the earlier one
			if (num(e, "evaluatemethod") != 3 && num(e, "evaluatemethod") != 5) {
				evaluations.removeIf(o -> Arrays.stream(SAME).allMatch(k -> Objects.equals(o.get(k), e.get(k))));
			}
			evaluations.add(e);
		}
		return ok(null);
	}

	/** Builds the student's handbook PDF for a term from the stored evaluations (ids stand in for names). */
	private JsonObject getStudentBook(int studentid, int termid) throws IOException {
		if (!students.containsKey(studentid)) return fail("没有这个学生");
		List<String> lines = new ArrayList<>();
		lines.add("Student handbook: student " + studentid + ", term " + termid);
		for (JsonElement v : evaluates(e -> num(e, "studentid") == studentid && num(e, "schooltermid") == termid)) {
			JsonObject e = v.getAsJsonObject();
			lines.add("type " + num(e, "typeid") + " item " + num(e, "itemid") + " label " + num(e, "itemlabel") + " stage "
					+ num(e, "schooltermstage") + " method " + num(e, "evaluatemethod") + " score " + num(e, "score") + " "
					+ ascii(str(e, "words") + " " + str(e, "servicedate") + " " + str(e, "serviceposition") + " " + str(e, "servicelog")));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument()) {
			PDType0Font font = PDType0Font.load(doc, new File(FONT));
			PDPageContentStream cs = null;
			for (int i = 0; i < lines.size(); i++) {
				if (i % 50 == 0) {
					if (cs != null) {
						cs.endText();
						cs.close();
					}
					PDPage page = new PDPage();
					doc.addPage(page);
					cs = new PDPageContentStream(doc, page);
					cs.beginText();
					cs.setFont(font, 10);
					cs.setLeading(14);
					cs.newLineAtOffset(40, 750);
				}
				cs.showText(lines.get(i));
				cs.newLine();
			}
			cs.endText();
			cs.close();
			doc.save(out);
		}
		String url = "files/book-" + studentid + "-" + termid + ".pdf";
		files.put(url, out.toByteArray());
		JsonObject r = ok(null);
		r.addProperty("pdfurl", url);
		return r;
	}

	// ---- helpers

	private JsonArray evaluates(Predicate<JsonObject> keep) {
		JsonArray r = new JsonArray();
		for (JsonObject e : evaluations) {
			if (keep.test(e)) r.add(e.deepCopy());
		}
		return r;
	}

	/** Grades with their classrooms that pass the filter (grades left empty are dropped). */
	private JsonArray grades(Predicate<JsonObject> keep) {
		JsonArray r = new JsonArray();
		for (JsonObject g : list("grades")) {
			JsonArray rooms = new JsonArray();
			for (JsonElement c : g.getAsJsonArray("classrooms")) {
				if (keep.test(c.getAsJsonObject())) rooms.add(room(c.getAsJsonObject()));
			}
			if (rooms.size() == 0) continue;
			JsonObject o = new JsonObject();
			o.add("gradeid", g.get("gradeid"));
			o.add("gradename", g.get("gradename"));
			o.add("classrooms", rooms);
			r.add(o);
		}
		return r;
	}

	/** A classroom as Bean_Classroom reads it, without its students. */
	private static JsonObject room(JsonObject c) {
		JsonObject r = c.deepCopy();
		r.remove("students");
		return r;
	}

	private static boolean may(JsonObject user, JsonObject classroom) {
		return user.getAsJsonArray("rights").contains(classroom.get("classroomid"));
	}

	/** Label number to label name, in the order the type's items name them. */
	private Map<Integer, String> labels(int typeid) {
		Map<Integer, String> r = new LinkedHashMap<>();
		for (JsonObject it : list("items")) {
			if (num(it, "typeid") == typeid && num(it, "label") > 0) r.putIfAbsent(num(it, "label"), str(it, "labeltxt"));
		}
		return r;
	}

	private JsonObject item(int itemid) {
		for (JsonObject it : list("items")) {
			if (num(it, "itemid") == itemid) return it;
		}
		return null;
	}

	private JsonObject account(String account) {
		for (JsonObject u : list("users")) {
			if (str(u, "account").equals(account)) return u;
		}
		return null;
	}

	private List<JsonObject> list(String key) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray(key)) r.add(e.getAsJsonObject());
		return r;
	}

	private static String cookie(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String c : h.split(";")) {
				if (c.trim().startsWith("SID=")) return c.trim().substring(4);
			}
		}
		return null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static int num(Map<String, String> q, String key) {
		try {
			return Integer.parseInt(q.get(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int num(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String ascii(String s) {
		return s.replaceAll("[^\\x20-\\x7e]", "?").trim();
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("success", true);
		r.addProperty("message", "成功");
		r.add("data", data);
		return r;
	}

	private static JsonObject fail(String message) {
		JsonObject r = new JsonObject();
		r.addProperty("success", false);
		r.addProperty("message", message);
		r.add("data", null);
		return r;
	}
}
