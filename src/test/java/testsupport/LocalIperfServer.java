package testsupport;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/** Debian's iperf3 server on a free loopback port, for the speed tests. */
public class LocalIperfServer implements AutoCloseable {

    public final int port;
    private final Process process;

    public LocalIperfServer() throws Exception {
        port = freePort();
        // All output goes to /dev/null, so a failed start shows only as the timeout below.
        process = new ProcessBuilder("iperf3", "-s", "-B", "127.0.0.1", "-p", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        waitUntilListening();
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void waitUntilListening() throws Exception {
        // Up to 100 probes 50 ms apart, about five seconds plus connect time, before giving up.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                socket.close();
                Thread.sleep(300); // iperf3 takes the probe as a failed test, then listens again
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("iperf3 did not start on " + port);
    }

    @Override
    public void close() {
        process.destroy();
    }
}
