// Stand-in for the app's backend server: not the real backend. An HTTP server on loopback that
// serves the files of a folder (video parts, market pages, nofind.html), records hits per market
// id (recordMarket?marketId=) and answers page requests (marketHtml?marketId=) with the htmlurl of
// market/<id>.html where the folder holds it, and 404 "not found" where it doesn't.
// Run: java -cp target/classes backend.BackendServer FOLDER PORT
package backend;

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

public class BackendServer
{
	private final File folder;
	private final HttpServer server;
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();

	public BackendServer(File folder, int port) throws IOException
	{
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try (exchange)
			{
				handle(exchange);
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException
	{
		new BackendServer(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("backend stand-in serving " + args[0] + " on 127.0.0.1:" + args[1]);
	}

	/** How many hits are recorded for a market id. */
	public int hits(String marketId)
	{
		return hits.getOrDefault(marketId, 0);
	}

	public void stop()
	{
		server.stop(1);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String marketId = query != null && query.startsWith("marketId=") ? query.substring(9) : "";
		if (path.equals("/recordMarket"))
		{
			int count = hits.merge(marketId, 1, Integer::sum);
			System.out.println("hit market " + marketId + ": " + count);
			send(exchange, 200, ("{\"hits\":" + count + "}").getBytes(StandardCharsets.UTF_8));
		}
		else if (path.equals("/marketHtml") && new File(folder, "market/" + marketId + ".html").isFile())
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/market/" + marketId + ".html";
			send(exchange, 200, ("{\"htmlurl\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		else if (!path.equals("/marketHtml") && new File(folder, path).isFile())
		{
			send(exchange, 200, Files.readAllBytes(new File(folder, path).toPath()));
		}
		else
		{
			send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
