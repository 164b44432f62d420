/*
 * Stand-in for the web servers the app names (not those servers): one JDK HTTP server on this
 * machine, reached through the JVM's HTTP proxy setting, so the app's URLs stay as written.
 * - any .../bill.etz: the bill server. reqProductInfo answers a product key and app id made from
 *   the request (an error code for an empty external_ID), reqOrder a new order number, reqCertBill
 *   an unpaid order state.
 * - .../feedbackPush.jsp: the push feedback page.
 * - .../uploader.jsp: the profile image upload page; it answers "true".
 * Every request is kept, in order, for the run and the tests to look at. A test may hold the
 * answers, or only their bodies, back, as a slow server does.
 */
package com.draroren.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebStandIn {
	public static final int BILL_ERROR_UNKNOWN_PRODUCT = 404;
	public static final long ORDER_STATE_UNPAID = 2;

	/** One request as the server saw it. */
	public static class Request {
		public final String url;
		public final String body;
		public final List<String> fileNames;

		Request(String url, String body, List<String> fileNames) {
			this.url = url;
			this.body = body;
			this.fileNames = fileNames;
		}
	}

	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer server;
	private final List<Request> requests = new ArrayList<Request>();
	private final AtomicLong nextOrder = new AtomicLong(1000);
	private volatile CountDownLatch answersHeld = null;
	private volatile boolean headersHeld = false;

	public WebStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Points the JVM's HTTP proxy setting at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	/**
	 * From now on each answer waits until releaseAnswers(), or three seconds: the whole answer, or
	 * with bodyOnly its body, after its headers.
	 */
	public void holdAnswers(boolean bodyOnly) {
		headersHeld = !bodyOnly;
		answersHeld = new CountDownLatch(1);
	}

	public void releaseAnswers() {
		answersHeld.countDown();
	}

	public synchronized List<Request> getRequests() {
		return new ArrayList<Request>(requests);
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String url = exchange.getRequestURI().toString();
		byte[] raw = readAll(exchange.getRequestBody());
		String body = new String(raw, StandardCharsets.ISO_8859_1);
		List<String> fileNames = new ArrayList<String>();
		Matcher matcher = FILE_NAME.matcher(body);
		while (matcher.find()) {
			fileNames.add(matcher.group(1));
		}
		synchronized (this) {
			requests.add(new Request(url, body, fileNames));
		}

		String path = exchange.getRequestURI().getPath();
		String answer;
		if (path.endsWith("/bill.etz")) {
			answer = bill(new String(raw, StandardCharsets.UTF_8));
		}
		else if (path.endsWith("/uploader.jsp")) {
			answer = "true";
		}
		else if (path.endsWith("/feedbackPush.jsp")) {
			answer = "{\"etzResult\":\"resSuccess\"}";
		}
		else {
			answer = "<html><body>" + url + "</body></html>";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		if (headersHeld) {
			waitWhileHeld();
		}
		exchange.sendResponseHeaders(200, bytes.length);
		if (!headersHeld) {
			waitWhileHeld();
		}
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private void waitWhileHeld() {
		CountDownLatch held = answersHeld;
		if (held != null) {
			try {
				held.await(3, TimeUnit.SECONDS);
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private String bill(String text) {
		try {
			JSONObject request = new JSONObject(text);
			JSONObject answer = new JSONObject();
			String kind = request.optString("etzRequest");
			String serviceNo = request.optString("service_NO");
			String externalId = request.optString("external_ID");
			if (kind.equals("reqProductInfo")) {
				if (externalId.length() == 0) {
					return error(BILL_ERROR_UNKNOWN_PRODUCT);
				}
				answer.put("etzResult", "resSuccess");
				answer.put("product_Key", "PK" + serviceNo + "_" + externalId);
				answer.put("product_APP_ID", "APP" + serviceNo);
			}
			else if (kind.equals("reqOrder")) {
				answer.put("etzResult", "resSuccess");
				answer.put("order_NO", nextOrder.incrementAndGet());
			}
			else if (kind.equals("reqCertBill")) {
				answer.put("etzResult", "resSuccess");
				answer.put("order_State", ORDER_STATE_UNPAID);
				answer.put("award_NO", 0);
				answer.put("seq_NO", request.optLong("order_NO"));
				answer.put("return_URL", "http://wr.gameportal.example/result.jsp?order_NO=" + request.optLong("order_NO"));
				answer.put("award_State", 0);
			}
			else {
				return error(400);
			}
			return answer.toString();
		}
		catch (Exception e) {
			return error(400);
		}
	}

	private static String error(int code) {
		return "{\"etzResult\":\"resError\",\"etzErrorMessage\":\"" + code + "\"}";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
