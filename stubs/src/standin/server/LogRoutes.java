/*
 * Stand-in for the log SDK's upload server (report.example): takes the POSTed log zip with its headers and the
 * tracker report sent after each upload. GET /standin/log/refuse makes it refuse the next upload the way the
 * SDK knows (253 "error: drop data for ..."), so tests reach the SDK's drop path through the app's own calls.
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class LogRoutes {
    private static final AtomicBoolean refuseNext = new AtomicBoolean(false);

    static void register(Map<String, StandInServer.Route> routes) {
        routes.put("/standin/log/refuse", r -> {
            refuseNext.set(true);
            return StandInServer.Reply.text(200, "text/plain", "ok");
        });
        routes.put("/upload", LogRoutes::upload);
        routes.put("/debugupload", r -> {
            StandInServer.event("log tracker guid=" + r.headers.get("guid") + " cmdfilter=" + r.headers.get("cmdfilter")
                    + " resultcode=" + r.headers.get("resultcode") + " resultmsg=" + r.headers.get("resultmsg"));
            return StandInServer.Reply.text(200, "text/plain", "ok");
        });
    }

    /** Stores the zip under java.io.tmpdir and records its entries and the app's lines (tag TXCCM-...) in it. */
    private static StandInServer.Reply upload(StandInServer.Request r) throws Exception {
        String guid = r.headers.get("guid");
        String md5 = hex(MessageDigest.getInstance("MD5").digest(r.body));
        List<String> entries = new ArrayList<>();
        List<String> appLines = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.body))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
                for (String line : new String(zip.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    if (line.contains("/TXCCM-")) appLines.add(line.substring(line.indexOf("/TXCCM-") + 1));
                }
            }
        }
        String received = "guid=" + guid + " project=" + r.headers.get("project") + " version=" + r.headers.get("version")
                + " filter=" + r.headers.get("filter") + " cmdfrom=" + r.headers.get("cmdfrom")
                + " sdkversion=" + r.headers.get("sdkversion") + " md5ok=" + md5.equals(r.headers.get("filemd5"))
                + " entries=" + entries + " lines=" + appLines;
        if (refuseNext.getAndSet(false)) {
            StandInServer.event("log upload refused " + received);
            return StandInServer.Reply.text(253, "text/plain", "error: drop data for " + guid);
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "standin-log");
        dir.mkdirs();
        File stored = new File(dir, System.currentTimeMillis() + "_" + new File(String.valueOf(r.headers.get("filename"))).getName());
        Files.write(stored.toPath(), r.body);
        StandInServer.event("log upload stored " + stored.getName() + " " + received);
        return StandInServer.Reply.text(200, "text/plain", "ok");
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
