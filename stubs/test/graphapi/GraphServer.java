/*
 * Stand-in for Facebook's Graph API, written for this project's tests and its start: a small HTTP
 * server on 127.0.0.1 that keeps groups, posts, likes and comments in memory and answers the calls
 * that the app makes in the shapes that Graph uses. The groups it knows come from a data file, one
 * "id<TAB>name" a line (stubs/groups.txt by default).
 */
package graphapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphServer {
	private final HttpServer server;
	private final Map<String, String> groups = new LinkedHashMap<>();
	private final Map<String, JSONObject> posts = new LinkedHashMap<>();
	private final Map<String, String> photoPosts = new HashMap<>();
	private int next = 1;

	private static class GraphError extends Exception {
		final int status;

		GraphError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public GraphServer(String groupsFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(groupsFile))) {
			String[] fields = line.split("\t", 2);
			if (fields.length == 2) {
				groups.put(fields[0], fields[1]);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on the groups of stubs/groups.txt and points graph.url at it. */
	public static GraphServer start() throws IOException {
		GraphServer graph = new GraphServer("stubs/groups.txt");
		System.setProperty("graph.url", "http://127.0.0.1:" + graph.server.getAddress().getPort() + "/");
		return graph;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			String path = exchange.getRequestURI().getRawPath().substring(1);
			body = answer(exchange.getRequestMethod(), path, parameters(exchange)).toString();
		} catch (GraphError e) {
			status = e.status;
			// Error bodies carry only a message, unlike the Graph API, whose errors also give a
			// type and a numeric code.
			body = "{\"error\":{\"message\":" + JSONObject.quote(e.getMessage()) + "}}";
		} catch (JSONException e) {
			status = 500;
			body = "{\"error\":{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The query's parameters and a multipart body's parts: text as String, a file as byte[]. */
	private static Map<String, Object> parameters(HttpExchange exchange) throws IOException {
		Map<String, Object> parameters = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			parameters.put(URLDecoder.decode(kv[0], "UTF-8"),
					kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data; boundary=")) {
			// ISO-8859-1 keeps one char a byte, so the parts can be cut as text and read back as bytes.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String[] parts = body.split("--" + type.substring(type.indexOf('=') + 1));
			for (String part : parts) {
				int end = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				if (end < 0 || name < 0) {
					continue;
				}
				String head = part.substring(0, end);
				byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				parameters.put(head.substring(name + 6, head.indexOf('"', name + 6)),
						head.contains("filename=") ? content : new String(content, StandardCharsets.UTF_8));
			}
		}
		return parameters;
	}

	private Object answer(String method, String path, Map<String, Object> parameters)
			throws GraphError, JSONException {
		// Any non-empty access_token is accepted here, whereas the Graph API checks that the token
		// is valid and rejects one that is not.
		if ("".equals(parameters.getOrDefault("access_token", ""))) {
			throw new GraphError(400, "An active access token must be used.");
		}
		String[] parts = path.split("/");
		String edge = parts.length == 2 ? parts[1] : null;
		JSONObject post = post(parts[0]);
		if (method.equals("GET")) {
			if (path.equals("me/groups") || path.equals("search") && "group".equals(parameters.get("type"))) {
				String q = String.valueOf(parameters.getOrDefault("q", "")).toLowerCase();
				JSONArray data = new JSONArray();
				for (Map.Entry<String, String> group : groups.entrySet()) {
					if (group.getValue().toLowerCase().contains(q)) {
						data.put(new JSONObject().put("id", group.getKey()).put("name", group.getValue()));
					}
				}
				// The whole list comes back in one data array with no paging object, whereas the
				// Graph API splits long lists into pages and adds paging cursors; the feed answer
				// below does the same.
				return new JSONObject().put("data", data);
			}
			if ("feed".equals(edge) && groups.containsKey(parts[0])) {
				JSONArray data = new JSONArray();
				for (JSONObject each : posts.values()) {
					if (each.getString("id").startsWith(parts[0] + "_")) {
						data.put(each);
					}
				}
				return new JSONObject().put("data", data);
			}
			Object field = parameters.get("fields");
			if (edge == null && post != null && ("likes".equals(field) || "comments".equals(field))) {
				return new JSONObject().put("id", parts[0])
						.put((String) field, new JSONObject().put("data", post.getJSONArray((String) field)));
			}
		} else if (method.equals("POST")) {
			if ("delete".equals(parameters.get("method")) && edge == null && post != null) {
				posts.remove(post.getString("id"));
				photoPosts.values().remove(post.getString("id"));
				return true;
			}
			if (("feed".equals(edge) || "photos".equals(edge)) && groups.containsKey(parts[0])) {
				if (edge.equals("photos") && !(parameters.get("photo") instanceof byte[])) {
					throw new GraphError(400, "Requires upload file.");
				}
				String id = parts[0] + "_" + next++;
				JSONObject created = new JSONObject().put("id", id)
						.put("message", parameters.getOrDefault("message", ""))
						.put("likes", new JSONArray()).put("comments", new JSONArray());
				if (parameters.containsKey("link")) {
					created.put("link", parameters.get("link"));
				}
				posts.put(id, created);
				if (edge.equals("feed")) {
					return new JSONObject().put("id", id);
				}
				created.put("photo_size", ((byte[]) parameters.get("photo")).length);
				String photo = String.valueOf(900000000 + next++);
				photoPosts.put(photo, id);
				return new JSONObject().put("id", photo).put("post_id", id);
			}
			if (post != null && "likes".equals(edge)) {
				post.getJSONArray("likes").put(new JSONObject().put("id", String.valueOf(next++)));
				return true;
			}
			if (post != null && "comments".equals(edge)) {
				String id = post.getString("id") + "_" + next++;
				post.getJSONArray("comments").put(new JSONObject().put("id", id)
						.put("message", parameters.getOrDefault("message", "")));
				return new JSONObject().put("id", id);
			}
		}
		throw new GraphError(404, "Unknown path or object: " + method + " /" + path);
	}

	/** The post with this id, or the post of the photo with this id. */
	private JSONObject post(String id) {
		return posts.get(photoPosts.getOrDefault(id, id));
	}
}
