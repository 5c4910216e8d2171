// Stand-in for the app's servers, for tests and the start: one small HTTP server on 127.0.0.1
// answering the config-database version check and its file, the head unit's log upload and the
// licence server of DownLoadApi (which always refuses: disabled "true", activation "false"), and
// the vlink server under /vlink: check and upgradecheck from the packages in vlinkPackages, and
// auth, a licence server, which always refuses; the app's package list /ssplink/list_get from
// the packages in carPackages, its version check /ssplink/findapp_get from those in
// phonePackages, and its help pages.
// start() makes it the JVM's HTTP and HTTPS proxy, so the hosts the code names reach it; HTTPS
// is answered with a self-signed test certificate that start() makes the trusted one.
// Add a path with handle(path, handler).
package standin;

import android.util.Base64;

import com.neusoft.hclink.vlink.DES;
import com.neusoft.ssp.downloadfile.DownLoadApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class LoopbackHttpServer {
	/** Answers one request of a path. */
	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	public static class Request {
		public String method;
		public String host;
		public String path;
		public final Map<String, String> query = new HashMap<String, String>();
		public byte[] body = new byte[0];
	}

	public static class Response {
		public final int status;
		public final String type;
		public final byte[] body;

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Response text(int status, String text) {
			return new Response(status, "text/plain; charset=utf-8", bytes(text));
		}

		public static Response json(JSONObject json) {
			return new Response(200, "application/json; charset=utf-8", bytes(json.toString()));
		}
	}

	// PKCS12 keystore (password "standin"): a self-signed EC certificate for the HTTPS hosts the code
	// names (www.linkconfig.example, api.carlogs.example) and localhost; a test key, nothing else.
	private static final String KEYSTORE = "MIIEUgIBAzCCA/wGCSqGSIb3DQEHAaCCA+0EggPpMIID5TCCASwGCSqGSIb3DQEHAaCCAR0EggEZMIIBFTCCAREGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBSjw2belxhG6LmVJXhvz5YlidypQgICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEMkiGLHeqFBMxE2O1fv0Y4kEUAzedis+TXHy9+AQIzeoLkgpYu/GbAi9gc54RSBJ14kZPpX3Kfxbh1CJpIjt7vUqml4EQU33RzXvWFKgfxAoB2mGsKiTqVoKZYsFjbYrLwN9MUIwHQYJKoZIhvcNAQkUMRAeDgBzAHQAYQBuAGQAaQBuMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTc1MDk1NTY4NTYwggKxBgkqhkiG9w0BBwagggKiMIICngIBADCCApcGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUJmiKCX58x44fpcFNjDwub8/DQJICAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBA10E8a/bw0+/+jgB/whMSugIICINoB9GPB9rurzJYcb0xpXNrShnFQbXZmQX/+6vtZHEsmhgtEDnLZjneYuFTpic2CuL4HwOm+oVOyQQbEqK9+w/eH5lTQIW7NgcXE6PhZAcAbA2m0TSC2VnE68YiZulMOVXNrrki2x7s2YR3AZ3+rlX6rtCu2k37c9b+thLra1EKgZhQWhk55MAYl3xVQlUlKFfYahsKFQr7lQTJE+71tq3dyGsjpMGFG5SVVLQtD3u3xGV7/ba87qrNF5g0Gb0dhN7th/VA0FPiAZNNCIbx3b8rQShP+uX3/u8FUMO7QJIr5ovVJ3UUIhWAuX92X/XOoUmejxUaTJN3wke4tXQG5doUB2VvxQ/Gg9dCIxzZZehR0V/P25gQP12olDuz7SeW6EgMBi5UgliiykuG7I5XjnqUeBHChry20mQGdAVKgVRczdiwyQaj9LVgJUwcYSWr3TGLdeAjMz2RymITNIuX0xUp7Ktboj1KMC4nRoAyh5ql5D3Gtz5HFRIkPvMNymBR5TfR7hscncxNYotRCJ7eA4sK84f7jOwXZjKUbS5YiNI4uAkFbksmHzNrusk/3rcKOtZfde6L9SMHPcxPhjxs87oPZe3wrvTvT8DPVH7b5QulIAFvM4Io7QKF7AkFw6OXoi59yDihIRHCZSb2vp1NFu/MctKbmqhLihHHVk0BbOeVdHAlp9cuzbpxeI7jqtFkJ9CzJC7m6BiHFEaAH0zGhfKUwTTAxMA0GCWCGSAFlAwQCAQUABCAwj6XclEL7ZVAXOQwaTQS3Mhv6MX+0L8Fvl55lM3/pqQQUMoACPlFi0KtV4ZcfXHkx4d+g4bYCAicQ";
	private static final char[] PASSWORD = "standin".toCharArray();

	private final ServerSocket serverSocket;
	private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
	private final SSLContext serverSsl;
	/** Uploaded head-unit logs: the request's JSON, with fileBase64 decoded into "bytes". */
	public final List<Map<String, Object>> logUploads = new ArrayList<Map<String, Object>>();
	/** A newer config database to offer, or null; its version (compared as text). */
	public volatile byte[] configDb;
	public volatile String configVersion = "";
	/** Packages the vlink server offers, files named appId_version.ext, or null. */
	public volatile File vlinkPackages;
	/** Car packages the package list offers, files carPackages/factory/type/appId_version.ext, or null. */
	public volatile File carPackages;
	/** Phone packages the version check offers, files appId_version.ext, or null. */
	public volatile File phonePackages;

	private LoopbackHttpServer(int port) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new ByteArrayInputStream(java.util.Base64.getDecoder().decode(KEYSTORE)), PASSWORD);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD);
		serverSsl = SSLContext.getInstance("TLS");
		serverSsl.init(kmf.getKeyManagers(), null, null);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		SSLContext clientSsl = SSLContext.getInstance("TLS");
		clientSsl.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(clientSsl.getSocketFactory());

		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		addDefaultHandlers();
		addVlinkHandlers();
		addAppHandlers();
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						Thread worker = new Thread(new Runnable() {
							@Override
							public void run() {
								serve(socket);
							}
						}, "standin-http");
						worker.setDaemon(true);
						worker.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "standin-http-accept");
		accept.setDaemon(true);
		accept.start();
	}

	/**
	 * Starts the server on 127.0.0.1 (port 0: any free port) and points the app at it: the JVM's
	 * http(s).proxyHost/proxyPort and DownLoadApi.URL_SERVER.
	 */
	public static LoopbackHttpServer start(int port) throws Exception {
		LoopbackHttpServer server = new LoopbackHttpServer(port);
		String p = String.valueOf(server.getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", p);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", p);
		DownLoadApi.URL_SERVER = "http://127.0.0.1:" + p + "/licence";
		return server;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void handle(String path, Handler handler) {
		handlers.put(path, handler);
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	private void addDefaultHandlers() {
		// Config database: GET /phone/getlinkconfig.do?ver=&pver=&phone= -> {res, ver, newVer, url, md5}
		handle("/phone/getlinkconfig.do", new Handler() {
			@Override
			public Response handle(Request request) throws Exception {
				String ver = request.query.get("ver");
				byte[] db = configDb;
				boolean newer = db != null && ver != null && configVersion.compareTo(ver) > 0;
				JSONObject json = new JSONObject();
				json.put("res", 0);
				json.put("ver", ver);
				json.put("newVer", newer ? configVersion : ver);
				json.put("url", newer ? "https://" + request.host + "/phone/linkmanager.db3" : "");
				json.put("md5", newer ? md5(db) : "");
				return Response.json(json);
			}
		});
		handle("/phone/linkmanager.db3", new Handler() {
			@Override
			public Response handle(Request request) {
				byte[] db = configDb;
				return db == null ? Response.text(404, "no config") : new Response(200, "application/octet-stream", db);
			}
		});
		// Log upload: POST JSON {vehicleFactory, vehicleType, host, uuid, fileName, fileBase64} -> {code}
		handle("/upload_car_logs", new Handler() {
			@Override
			public Response handle(Request request) throws Exception {
				JSONObject in = new JSONObject(new String(request.body, "UTF-8"));
				JSONObject out = new JSONObject();
				Map<String, Object> upload = new HashMap<String, Object>();
				for (String key : new String[] {"vehicleFactory", "vehicleType", "host", "uuid", "fileName"}) {
					upload.put(key, in.optString(key));
				}
				try {
					upload.put("bytes", Base64.decode(in.getString("fileBase64"), Base64.DEFAULT));
				} catch (Exception e) {
					return Response.json(out.put("code", 400));
				}
				synchronized (logUploads) {
					logUploads.add(upload);
				}
				return Response.json(out.put("code", 200));
			}
		});
		// Licence server: always refuses.
		handle("/licence/disable", new Handler() {
			@Override
			public Response handle(Request request) {
				return Response.text(200, "true");
			}
		});
		handle("/licence/activation", new Handler() {
			@Override
			public Response handle(Request request) {
				return Response.text(200, "false");
			}
		});
	}

	private void addVlinkHandlers() {
		// check: {appId, ...} -> {status, result{appId, version, url}} of the newest package of appId
		handle("/vlink/check", new Handler() {
			@Override
			public Response handle(Request request) throws Exception {
				final File pkg = vlinkPackage(vlinkParams(request).optString("appId"), null);
				if (pkg == null) {
					return Response.json(new JSONObject().put("status", 404));
				}
				LoopbackHttpServer.this.handle("/vlink/" + pkg.getName(), new Handler() {
					@Override
					public Response handle(Request request) throws Exception {
						return new Response(200, "application/octet-stream", Files.readAllBytes(pkg.toPath()));
					}
				});
				String name = pkg.getName();
				JSONObject result = new JSONObject().put("appId", name.substring(0, name.indexOf('_')))
						.put("version", vlinkVersion(pkg)).put("url", "http://" + request.host + "/vlink/" + name);
				return Response.json(new JSONObject().put("status", 200).put("result", result));
			}
		});
		// upgradecheck: {appId, version, appType, md} -> status 200 when md is the package's MD5
		handle("/vlink/upgradecheck", new Handler() {
			@Override
			public Response handle(Request request) throws Exception {
				JSONObject in = vlinkParams(request);
				File pkg = vlinkPackage(in.optString("appId"), in.optString("version"));
				boolean same = pkg != null && md5(Files.readAllBytes(pkg.toPath())).equals(in.optString("md"));
				return Response.json(new JSONObject().put("status", same ? 200 : 400));
			}
		});
		// auth: a licence server, always refuses.
		handle("/vlink/auth", new Handler() {
			@Override
			public Response handle(Request request) throws Exception {
				return Response.json(new JSONObject().put("status", 403));
			}
		});
	}

	private void addAppHandlers() {
		// Package list: ?vehicleFactoryName=F&vehicleType=T -> {status, result[{appId, version,
		// packageInfo{car{url, packageName, apk_check}}}]} of the files in carPackages/F/T.
		handle("/ssplink/list_get", new Handler() {
			@Override
			public Response handle(Request request) throws Exception {
				String dir = request.query.get("vehicleFactoryName") + "/" + request.query.get("vehicleType");
				return packageList(request, carPackages == null ? null : new File(carPackages, dir), dir, "car");
			}
		});
		// Version check: the same list of the files in phonePackages, as packageInfo{phone{...}}.
		handle("/ssplink/findapp_get", new Handler() {
			@Override
			public Response handle(Request request) throws Exception {
				return packageList(request, phonePackages, "phone", "phone");
			}
		});
		// Help pages /upload/file/NL3/<language>/<page>.html: a plain page named for its file.
		Handler help = new Handler() {
			@Override
			public Response handle(Request request) {
				String page = request.path.substring(request.path.lastIndexOf('/') + 1);
				return new Response(200, "text/html; charset=utf-8", bytes("<html><head><title>" + page + "</title></head><body>" + page + "</body></html>"));
			}
		};
		for (String language : new String[] {"CH", "EN", "Ukrainian", "Italian", "Russian", "Persian", "Spanish", "Portuguese", "French", "Arab"}) {
			for (String page : new String[] {"help", "linking_pro", "linked_pro"}) {
				handle("/upload/file/NL3/NL3_" + language + "/" + page + ".html", help);
			}
		}
	}

	/** The list of the packages in folder (files appId_version.ext), each served under /ssplink/file/dir. */
	private Response packageList(Request request, File folder, String dir, String kind) throws Exception {
		File[] files = folder == null ? null : folder.listFiles();
		JSONArray result = new JSONArray();
		if (files != null) {
			java.util.Arrays.sort(files); // a stable order
		}
		for (int i = 0; files != null && i < files.length; i++) {
			final File pkg = files[i];
			String name = pkg.getName(), path = "/ssplink/file/" + dir + "/" + name;
			handle(path, new Handler() {
				@Override
				public Response handle(Request request) throws Exception {
					return new Response(200, "application/octet-stream", Files.readAllBytes(pkg.toPath()));
				}
			});
			JSONObject file = new JSONObject().put("url", "http://" + request.host + path).put("packageName", name)
					.put("apk_check", md5(Files.readAllBytes(pkg.toPath())));
			result.put(new JSONObject().put("appId", name.substring(0, name.indexOf('_'))).put("version", vlinkVersion(pkg))
					.put("packageInfo", new JSONObject().put(kind, file)));
		}
		return Response.json(new JSONObject().put("status", 200).put("result", result));
	}

	/** The form field params of a vlink post, DES-decoded. */
	private static JSONObject vlinkParams(Request request) throws Exception {
		for (String pair : new String(request.body, "UTF-8").split("&")) {
			if (pair.startsWith("params=")) {
				return new JSONObject(DES.decrypt(URLDecoder.decode(pair.substring(7), "UTF-8"), "DES_KEY_"));
			}
		}
		return new JSONObject();
	}

	/** The package of appId at version, or its newest (versions compared as text) when version is null. */
	private File vlinkPackage(String appId, String version) {
		File dir = vlinkPackages;
		File[] files = dir == null ? null : dir.listFiles();
		File found = null;
		for (int i = 0; files != null && i < files.length; i++) {
			String v = vlinkVersion(files[i]);
			if (files[i].getName().startsWith(appId + "_") && (version == null ? found == null || v.compareTo(vlinkVersion(found)) > 0 : v.equals(version))) {
				found = files[i];
			}
		}
		return found;
	}

	private static String vlinkVersion(File pkg) {
		String name = pkg.getName();
		return name.substring(name.indexOf('_') + 1, name.lastIndexOf('.'));
	}

	private void serve(Socket socket) {
		try {
			socket.setSoTimeout(30000);
			Request request = read(socket.getInputStream());
			if (request == null) {
				socket.close();
				return;
			}
			if ("CONNECT".equals(request.method)) {
				// HTTPS through the proxy: accept the tunnel, then speak TLS as the named host.
				socket.getOutputStream().write(bytes("HTTP/1.1 200 Connection established\r\n\r\n"));
				SSLSocket ssl = (SSLSocket) serverSsl.getSocketFactory().createSocket(socket, request.host, socket.getPort(), true);
				ssl.setUseClientMode(false);
				socket = ssl;
				String host = request.host;
				request = read(socket.getInputStream());
				if (request == null) {
					socket.close();
					return;
				}
				if (request.host == null) {
					request.host = host;
				}
			}
			Response response;
			Handler handler = handlers.get(request.path);
			try {
				response = handler == null ? Response.text(404, "no path " + request.path) : handler.handle(request);
			} catch (Exception e) {
				response = Response.text(500, e.toString());
			}
			OutputStream out = socket.getOutputStream();
			out.write(bytes("HTTP/1.1 " + response.status + " " + (response.status == 200 ? "OK" : "Error")
					+ "\r\nContent-Type: " + response.type + "\r\nContent-Length: " + response.body.length
					+ "\r\nConnection: close\r\n\r\n"));
			out.write(response.body);
			out.flush();
			socket.close();
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Reads one request: the request line (origin, absolute or CONNECT form), headers and body. */
	private static Request read(InputStream in) throws IOException {
		String line = readLine(in);
		if (line == null || line.isEmpty()) {
			return null;
		}
		String[] parts = line.split(" ");
		Request request = new Request();
		request.method = parts[0];
		String target = parts.length > 1 ? parts[1] : "/";
		int length = 0;
		for (String header; (header = readLine(in)) != null && !header.isEmpty(); ) {
			int colon = header.indexOf(':');
			String name = header.substring(0, Math.max(colon, 0)).trim().toLowerCase(Locale.ROOT);
			String value = header.substring(colon + 1).trim();
			if (name.equals("host")) {
				request.host = value;
			} else if (name.equals("content-length")) {
				length = Integer.parseInt(value);
			}
		}
		if (request.method.equals("CONNECT")) {
			request.host = target;
			return request;
		}
		int scheme = target.indexOf("://");
		if (scheme >= 0) {
			int slash = target.indexOf('/', scheme + 3);
			request.host = target.substring(scheme + 3, slash < 0 ? target.length() : slash);
			target = slash < 0 ? "/" : target.substring(slash);
		}
		int q = target.indexOf('?');
		request.path = q < 0 ? target : target.substring(0, q);
		if (q >= 0) {
			for (String pair : target.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					request.query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; length > 0 && (n = in.read(buf, 0, Math.min(buf.length, length))) > 0; length -= n) {
			body.write(buf, 0, n);
		}
		request.body = body.toByteArray();
		return request;
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != -1; ) {
			if (c == '\n') {
				return sb.toString();
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	private static byte[] bytes(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
