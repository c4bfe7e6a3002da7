package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Starts the stand-in server (stubs/src/standin/server) once as its own process, and reads what it recorded. */
public final class StandIn {
    private static Process process;

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive()) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String dir = System.getProperty("standin.dir");
        process = new ProcessBuilder(java, "-cp", System.getProperty("standin.classes"),
                "standin.server.StandInServer", dir + "/server.p12", "standin").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.contains("ready")) break;
        }
        Thread drain = new Thread(() -> out.lines().forEach(System.out::println));
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        try (Socket ignored = new Socket("127.0.0.1", 443)) { /* up */ }
    }

    /** What the server received and did, one line each. */
    public static String events() throws Exception {
        try (java.io.InputStream in = new URL("http://localhost/standin/events").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void stop() throws Exception {
        if (process != null) { process.destroy(); process.waitFor(5, TimeUnit.SECONDS); }
    }
}
