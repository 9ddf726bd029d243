package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the cloud build backend that GreetingServiceImpl.sync posts to (the real one can't
 * be had here). A small JDK HTTP server on 127.0.0.1 that accepts the posted JSON list of tasks at
 * /appbuilderbackend/execute and answers with what it received: per task its guid, version and
 * the name of the app in its json. It builds nothing. Point the program at it with
 * -Dgeneratorapp.backend=http://127.0.0.1:PORT/appbuilderbackend/execute
 */
public final class BuildBackendStub {
	public static final String PATH = "/appbuilderbackend/execute";
	private final HttpServer server;

	public BuildBackendStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			JsonArray tasks = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonArray.class);
			List<String> accepted = new ArrayList<>();
			for (JsonElement e : tasks) {
				JsonObject task = e.getAsJsonObject();
				JsonObject app = new Gson().fromJson(task.get("json").getAsString(), JsonObject.class);
				accepted.add("app " + app.get("name").getAsString() + " (guid " + task.get("guid").getAsString()
						+ ", version " + task.get("version").getAsInt() + ")");
			}
			answer = "Accepted " + accepted.size() + " task(s): " + String.join(", ", accepted);
		} catch (RuntimeException e) {
			status = 400;
			answer = "Rejected: " + e;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		BuildBackendStub stub = new BuildBackendStub(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
		System.out.println("Build backend stand-in at " + stub.url());
	}
}
