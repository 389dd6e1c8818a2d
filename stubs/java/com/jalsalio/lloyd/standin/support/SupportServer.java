/*
 * Stand-in for the support server (https://app-backend.example/, pages support.php and tripod.php),
 * which can't be had. Used by the Support screen's ThreadRequeteHTTP, through the "Support"
 * preference "server" that the host points at this server on loopback.
 *
 * support.php keeps each sign-up form and answers it with a new sid as the whole body (the app
 * stores the body as its sid). tripod.php keeps each tripod form under the sid it carries; a sid
 * that no sign-up was given is refused (404) and the form is not kept.
 */
package com.jalsalio.lloyd.standin.support;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SupportServer {

	private final HttpServer server;

	private final List<Map<String, String>> signUps = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final Map<String, List<Map<String, String>>> tripodRequests = new ConcurrentHashMap<String, List<Map<String, String>>>();

	/**
	 * Starts listening on a free port of the loopback address.
	 */
	public SupportServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/support.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				signUp(exchange);
			}
		});
		server.createContext("/tripod.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				tripod(exchange);
			}
		});
		server.start();
	}

	/**
	 * The base address the pages hang from, e.g. "http://127.0.0.1:40001/".
	 */
	public String address() {
		InetSocketAddress a = server.getAddress();
		return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/";
	}

	/**
	 * Every sign-up received so far, each form with the sid it was given.
	 */
	public List<Map<String, String>> signUps() {
		synchronized (signUps) {
			return new ArrayList<Map<String, String>>(signUps);
		}
	}

	/**
	 * The tripod forms kept under a sid; empty when none came.
	 */
	public List<Map<String, String>> tripodRequests(String sid) {
		List<Map<String, String>> requests = tripodRequests.get(sid);
		if (requests == null)
			return new ArrayList<Map<String, String>>();
		synchronized (requests) {
			return new ArrayList<Map<String, String>>(requests);
		}
	}

	private void signUp(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange);
		String sid = UUID.randomUUID().toString();
		form.put("sid", sid);
		tripodRequests.put(sid, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
		signUps.add(form);
		answer(exchange, 200, sid);
	}

	private void tripod(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange);
		// The app sends the sid back as it stored it, with the line end it read after the body.
		String sid = form.containsKey("sid") ? form.get("sid").trim() : "";
		List<Map<String, String>> requests = tripodRequests.get(sid);
		if (requests == null) {
			answer(exchange, 404, "unknown sid");
			return;
		}
		requests.add(form);
		answer(exchange, 200, "OK");
	}

	/**
	 * Decodes an application/x-www-form-urlencoded body, in the charset its Content-Type names
	 * (ISO-8859-1, the form encoding's default, when it names none).
	 */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		String charset = "ISO-8859-1";
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().contains("charset="))
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();

		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			body.write(buffer, 0, n);

		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("ISO-8859-1").split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
