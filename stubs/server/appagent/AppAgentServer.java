// Stands in for the AppAgent server, which can't be had. This is its transport: an HTTP server on
// 127.0.0.1 that takes POST /myshoe/AppAgent/<op> (form-urlencoded or multipart bodies), hands the
// op to AppAgent and answers the JSON envelope; uploaded photos come back by GET /myshoe/img/<name>.
package appagent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppAgentServer {

	static final String OP_PATH = "/myshoe/AppAgent/", IMG_PATH = "/myshoe/img/";

	/**
	 * Starts a server with fresh state on 127.0.0.1 (port 0 = any free port) and returns the bound
	 * port. Its threads are daemons, so it never keeps the JVM alive.
	 */
	public static int start(int port) {
		AppAgent agent = new AppAgent();
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			server.createContext(OP_PATH, ex -> serveOp(agent, ex));
			server.createContext(IMG_PATH, ex -> serveImage(agent, ex));
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "appagent");
				t.setDaemon(true);
				return t;
			}));
			// a thread inherits the daemon flag of the one that makes it: the dispatcher thread is
			// made by server.start(), so start it from a daemon thread
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			int bound = server.getAddress().getPort();
			System.out.println("[AppAgent] listening on http://127.0.0.1:" + bound + OP_PATH);
			return bound;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the server alone: java -cp target/classes appagent.AppAgentServer [port, default 8080] */
	public static void main(String[] args) throws InterruptedException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		new CountDownLatch(1).await(); // the server threads are daemons: keep the JVM up
	}

	static void serveOp(AppAgent agent, HttpExchange ex) throws IOException {
		String op = ex.getRequestURI().getPath().substring(OP_PATH.length());
		Map<String, Object> reply;
		try {
			AppAgent.Req r = new AppAgent.Req();
			String host = ex.getRequestHeaders().getFirst("Host");
			r.imgBase = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + IMG_PATH;
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, type, r);
			} else {
				parseForm(new String(body, UTF_8), r.p);
			}
			reply = "POST".equals(ex.getRequestMethod()) ? agent.call(op, r) : AppAgent.env("2", "请使用POST请求", "");
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = AppAgent.env("2", "请求格式错误", "");
		}
		System.out.println("[AppAgent] " + op + " -> " + reply.get("respCode") + " " + reply.get("respMsg"));
		send(ex, "application/json; charset=UTF-8", json(reply).getBytes(UTF_8));
	}

	static void serveImage(AppAgent agent, HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring(IMG_PATH.length());
		byte[] img;
		synchronized (agent) {
			img = agent.images.get(name);
		}
		ex.getRequestBody().readAllBytes();
		if (img == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		send(ex, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", img);
	}

	static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** a=1&b=2; a bare name without '=' (how HttpClient sends a null value) maps to null */
	static void parseForm(String body, Map<String, String> p) {
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8);
			p.put(key, i < 0 ? null : URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
	}

	/** Text parts go into r.p; a file part "headImg" with content becomes r.img. */
	static void parseMultipart(byte[] body, String type, AppAgent.Req r) {
		String boundary = attr(type, "boundary");
		if (boundary == null) throw new IllegalArgumentException("no boundary");
		byte[] next = ("\r\n--" + boundary).getBytes(ISO_8859_1), headEnd = "\r\n\r\n".getBytes(ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(next, 2, next.length), 0);
		while (pos >= 0) {
			int start = pos + next.length - 2;
			if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int end = indexOf(body, next, start), content = indexOf(body, headEnd, start);
			if (end < 0 || content < 0 || content > end) break;
			String headers = new String(body, start, content - start, UTF_8);
			byte[] value = Arrays.copyOfRange(body, content + 4, end);
			String name = attr(headers, "name"), filename = attr(headers, "filename"), charset = attr(headers, "charset");
			if (filename != null) {
				if ("headImg".equals(name) && value.length > 0) r.img = value;
			} else if (name != null) {
				r.p.put(name, new String(value, charset != null ? Charset.forName(charset) : UTF_8));
			}
			pos = end + 2;
		}
	}

	static String attr(String header, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
		return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** JSON text of null, String, Number, Boolean, Map (object) and List (array). */
	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				sep = ",";
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append(sep.equals("{") ? "{}" : "}");
		} else if (v instanceof List) {
			String sep = "[";
			for (Object o : (List<?>) v) {
				sb.append(sep);
				sep = ",";
				write(sb, o);
			}
			sb.append(sep.equals("[") ? "[]" : "]");
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c == '\n') sb.append("\\n");
				else if (c == '\r') sb.append("\\r");
				else if (c == '\t') sb.append("\\t");
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}
}
