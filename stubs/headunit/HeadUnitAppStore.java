package headunit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the head unit's app store (a device): an HTTP server on 127.0.0.1 serving the files
 * of a folder to ClientAPI_. GET / with the header RequestType: AppList answers {"apps":[{"path"}]},
 * one entry a file; Download and AppIcon answer the file named by the header Path, with the header
 * File carrying that path.
 */
public class HeadUnitAppStore {

	private final HttpServer server;

	public HeadUnitAppStore(final File apps) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 4);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String type = ex.getRequestHeaders().getFirst("RequestType");
				String path = ex.getRequestHeaders().getFirst("Path");
				byte[] body;
				try {
					if ("AppList".equals(type)) {
						JSONArray list = new JSONArray();
						File[] files = apps.listFiles();
						for (int i = 0; files != null && i < files.length; i++) {
							list.put(new JSONObject().put("path", "/" + files[i].getName()));
						}
						body = new JSONObject().put("apps", list).toString().getBytes("UTF-8");
					} else {
						File file = new File(apps, path == null ? "" : path);
						body = Files.readAllBytes(file.toPath());
						ex.getResponseHeaders().set("File", path);
					}
				} catch (Exception e) {
					body = null;
				}
				ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					OutputStream out = ex.getResponseBody();
					out.write(body);
				}
				ex.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
