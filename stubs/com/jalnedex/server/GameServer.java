// Stand-in for the game's server, on loopback: /notice answers with the notice set here and keeps
// the events posted to it; /update offers version verCode and serves its APK.
package com.jalnedex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class GameServer {
	public final List<Map<String, String>> events = new CopyOnWriteArrayList<Map<String, String>>();
	public volatile String notice; // none: respCode 0
	public volatile int verCode;
	public volatile int force;
	public final byte[] apk = new byte[256 * 1024];
	private final HttpServer server;

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/notice", ex -> {
			Map<String, String> form = form(ex);
			if ("1".equals(form.get("dataType"))) {
				synchronized (events) { // a test holding events holds the answer back
					events.add(form);
					System.out.println("server got event: " + form);
					send(ex, "{\"respCode\":0}");
				}
			} else {
				send(ex, notice == null ? "{\"respCode\":0}" : "{\"respCode\":1,\"respMsg\":" + JSONObject.quote(notice) + "}");
			}
		});
		server.createContext("/update", ex -> send(ex, "{\"verCode\":" + verCode + ",\"force\":" + force + ",\"url\":\""
				+ url() + "/update.apk\",\"msg\":\"发现新版本 " + verCode + "\"}"));
		// a test holding apk holds the download back
		server.createContext("/update.apk", ex -> {
			synchronized (apk) {
				send(ex, apk);
			}
		});
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return form;
	}

	private static void send(HttpExchange ex, String json) throws IOException {
		send(ex, json.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
