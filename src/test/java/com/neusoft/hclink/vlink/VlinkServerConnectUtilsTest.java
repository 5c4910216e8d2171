/*
 * Posts a JSON string through VlinkServerConnectUtils.postRequest to a JDK HttpServer on a free
 * loopback port. The handler reads the whole body, URL-decodes it, records it and replies with a
 * fixed JSON. The reply must come back unchanged, and the form body must carry params with the
 * expected DES text, which DES.decrypt turns back into the JSON.
 */
package com.neusoft.hclink.vlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicReference;

/** A vlink post goes out DES-encoded through httpclient 4.5 (beside android-all's org.apache.http). */
@RunWith(RobolectricTestRunner.class)
public class VlinkServerConnectUtilsTest {

	@Test
	public void postCarriesDesEncodedParams() throws Exception {
		final AtomicReference<String> body = new AtomicReference<String>();
		// Port 0 takes a free port, and a backlog of 1 is enough for the single request.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 1);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				// Reads byte by byte until the end of the request body.
				for (int c; (c = in.read()) != -1;) {
					b.write(c);
				}
				// The body is form-encoded, so the base64 characters +, / and = arrive escaped and
				// are decoded before matching.
				body.set(URLDecoder.decode(b.toString("UTF-8"), "UTF-8"));
				byte[] reply = "{\"status\":\"0\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
			String reply = new VlinkServerConnectUtils(RuntimeEnvironment.getApplication()).postRequest(url, "{\"a\":1}");
			assertEquals("{\"status\":\"0\"}", reply);
			// DES-ECB-PKCS5 of {"a":1} with the key DES_KEY_, as openssl gives it
			assertTrue(body.get(), body.get().contains("params=dtRvXy24JYY="));
			assertEquals("{\"a\":1}", DES.decrypt("dtRvXy24JYY=", "DES_KEY_"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			http.stop(0);
		}
	}
}
