/*
 * Stand-in for the room service and the IM server that the room library talks to (neither can be
 * had here): one plain HTTP program on this machine, state in memory.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

/** Starts the room service and the IM relay on one port of the loopback address. */
public final class StubServer {
    private final HttpServer http;
    private final Accounts accounts;
    private final ImRelay im;
    private final RoomService rooms;

    private StubServer(HttpServer http, Accounts accounts) {
        this.http = http;
        this.accounts = accounts;
        this.im = new ImRelay(accounts);
        this.rooms = new RoomService(accounts, im);
        im.register(http);
        rooms.register(http);
    }

    /** Starts on the given port (0 picks a free one) with the accounts read from the file. */
    public static StubServer start(int port, Path accountsFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http, Accounts.read(accountsFile));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address, such as http://127.0.0.1:8900/ */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public Accounts accounts() {
        return accounts;
    }

    public ImRelay im() {
        return im;
    }

    public RoomService rooms() {
        return rooms;
    }

    public void stop() {
        http.stop(0);
    }

    /** Usage: StubServer ACCOUNTS_FILE; the port comes from the setting server.port (default 8900). */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: StubServer ACCOUNTS_FILE   (port: -Dserver.port=8900)");
            System.exit(2);
        }
        int port = Integer.getInteger("server.port", 8900);
        StubServer server = start(port, Paths.get(args[0]));
        System.out.println("stub server listening on " + server.url());
    }
}
