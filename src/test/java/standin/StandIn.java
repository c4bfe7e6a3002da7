/*
 * Launches the StandIn server as a child JVM and waits until it prints a line containing "ready".
 * It uses the test JVM's own java binary, with the classpath and directory taken from the
 * standin.classes and standin.dir system properties. Later calls find the live process and return
 * at once. Once started, the server's output is copied to standard output by a daemon thread, and
 * a shutdown hook stops the server when the test JVM exits. addFare and events are plain HTTP GETs
 * to the server on the local host.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Starts the stand-in server (stubs/src/standin/server) once as its own process, and reads what it recorded. */
public final class StandIn {
    /**
     * Shared by every test in this JVM and changed only inside the synchronized start().
     */
    private static Process process;

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String dir = System.getProperty("standin.dir");
        // The server of an earlier test JVM may still hold the ports for a moment: try again until it is gone.
        for (int attempt = 0; attempt < 40; attempt++) {
            process = new ProcessBuilder(java, "-cp", System.getProperty("standin.classes"),
                    "standin.server.StandInServer", dir + "/server.p12", "standin").redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            boolean ready = false;
            // readLine gives null once the process exits without printing "ready", for example
            // when it cannot take its ports. That ends the loop with ready still false.
            for (String line; !ready && (line = out.readLine()) != null; ) {
                ready = line.contains("ready");
            }
            if (ready) {
                // The pipe must keep being read after "ready". Otherwise a full pipe buffer could
                // block the server's writes.
                Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
                drain.setDaemon(true);
                drain.start();
                // The lambda needs an effectively final reference, because the process field can
                // be reassigned by a later start.
                Process started = process;
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    started.destroy();
                    try { started.waitFor(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
                }));
                return;
            }
            // Up to 40 attempts, 250 ms apart, give an earlier server roughly ten seconds plus
            // startup time to release its ports.
            Thread.sleep(250);
        }
        throw new IllegalStateException("the stand-in server could not start");
    }

    /** Records an unpaid fare (fen) of the user at the stand-in, as its /standin/debt/add does; returns the order id. */
    public static String addFare(String openId, String amount, String inStation, String outStation) throws Exception {
        // amount goes in unencoded, so it must already be query-safe, such as a plain number of
        // fen.
        String query = "open_id=" + URLEncoder.encode(openId, "UTF-8") + "&amount=" + amount + "&in_station="
                + URLEncoder.encode(inStation, "UTF-8") + "&out_station=" + URLEncoder.encode(outStation, "UTF-8");
        try (java.io.InputStream in = new URL("http://localhost/standin/debt/add?" + query).openStream()) {
            // The whole response body is returned as the order id.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the server received and did, one line each. */
    public static String events() throws Exception {
        // Each call fetches the server's full log so far, so callers search it with contains or a
        // line prefix.
        try (java.io.InputStream in = new URL("http://localhost/standin/events").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
