/*
 * Stand-in for the app's server, to try and test the panel. It holds the users of a JSON data
 * file by session id ("{server}" in it is this server's URL) and serves /user/details?sid=S,
 * /user/avatar?sid=S (a picture as the body) and /files/NAME (uploads, files beside the data).
 */
package com.app.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
	// Review states, as the app's UserDetailP.AVATAR_AUTH numbers them.
	private static final int AVATAR_WAIT = 2, AVATAR_FAIL = 3;
	private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final File folder;
	private final HttpServer server;
	private final String baseUrl;

	public AppServer(File data, int port) throws IOException {
		folder = data.getAbsoluteFile().getParentFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		baseUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
		String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8).replace("{server}", baseUrl);
		for (JsonElement user : JsonParser.parseString(text).getAsJsonArray()) {
			users.put(user.getAsJsonObject().get("sid").getAsString(), user.getAsJsonObject());
		}
		server.createContext("/user/details", exchange -> {
			JsonObject user = user(exchange);
			if (user != null) {
				send(exchange, 200, user.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/user/avatar", this::avatar);
		server.createContext("/files/", this::file);
		server.start();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	private JsonObject user(HttpExchange exchange) throws IOException {
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		JsonObject user = users.get(query.replaceAll("(^|.*&)sid=([^&]*).*", "$2"));
		if (user == null) {
			send(exchange, 401, new byte[0]);
		}
		return user;
	}

	private void avatar(HttpExchange exchange) throws IOException {
		JsonObject user = user(exchange);
		if (user == null) {
			return;
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		boolean png = body.length > 3 && (body[0] & 0xFF) == 0x89 && body[1] == 'P' && body[2] == 'N' && body[3] == 'G';
		boolean jpeg = body.length > 2 && (body[0] & 0xFF) == 0xFF && (body[1] & 0xFF) == 0xD8 && (body[2] & 0xFF) == 0xFF;
		JsonObject answer = new JsonObject();
		answer.addProperty("error", body.length == 0 ? 1 : 0);
		if (body.length == 0) {
			answer.addProperty("error_reason", "The picture is empty.");
		} else if (png || jpeg) {
			String name = user.get("uid").getAsString() + "-" + System.nanoTime() + (png ? ".png" : ".jpg");
			uploads.put(name, body);
			user.addProperty("avatar", baseUrl + "/files/" + name);
			user.addProperty("avatar_auth", AVATAR_WAIT);
			answer.addProperty("avatar_auth", AVATAR_WAIT);
			answer.addProperty("error_reason", "Your new avatar is waiting for review.");
		} else {
			answer.addProperty("avatar_auth", AVATAR_FAIL);
			answer.addProperty("error_reason", "That file is not a PNG or JPEG picture.");
		}
		send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		File file = new File(folder, name);
		byte[] bytes = uploads.get(name);
		if (bytes == null && !name.contains("/") && file.isFile()) {
			bytes = Files.readAllBytes(file.toPath());
		}
		send(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		AppServer server = new AppServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("App server stand-in at " + server.getBaseUrl());
	}
}
