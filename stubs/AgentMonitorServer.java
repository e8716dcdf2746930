// Stand-in for the Agent Monitor web server, which can't be had here. It only answers the version check
// that the app's Save makes: `java stubs/AgentMonitorServer.java PORT` serves http://127.0.0.1:PORT/.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AgentMonitorServer {
    static final String VERSION = "Agent Monitor 1.0";

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            boolean known = exchange.getRequestURI().getPath().equals("/agent-monitor-version.php");
            byte[] body = (known ? VERSION : "Not found").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
