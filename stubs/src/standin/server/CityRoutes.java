/*
 * Stand-in for the app's city data: the city list cgi (ccm-app.example) and the CDN files on img-cache.example
 * (location/conf.js, the control config, the per-card UI configs, the line files and the pictures). The replies
 * come from stubs/data/cities.json: each member of "routes" is the body answered for paths ending with its key; any
 * other picture (.png) asked for is a small PNG drawn here. GET /standin/city/refuse?path=.. makes the server refuse
 * that path (503) until GET /standin/city/answer?path=.., so tests reach the app's failure paths.
 */
package standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class CityRoutes {

    private static final Set<String> refused = ConcurrentHashMap.newKeySet();

    private CityRoutes() {
    }

    static void register(Map<String, StandInServer.Route> routes) {
        try {
            Map<String, String> data = members(new String(Files.readAllBytes(Paths.get("stubs/data/cities.json")),
                    StandardCharsets.UTF_8));
            members(data.get("routes")).forEach((path, body) -> routes.put(path, r -> {
                if (refused.contains(path)) {
                    StandInServer.event("city data refused " + r.method + " " + path);
                    return StandInServer.Reply.text(503, "text/plain", "refused");
                }
                StandInServer.event("city data " + r.method + " " + path);
                return StandInServer.Reply.json(body);
            }));
            routes.put("/standin/city/refuse", r -> {
                refused.add(r.param("path"));
                return StandInServer.Reply.text(200, "text/plain", "ok");
            });
            routes.put("/standin/city/answer", r -> {
                refused.remove(r.param("path"));
                return StandInServer.Reply.text(200, "text/plain", "ok");
            });
            byte[] png = png();
            routes.put(".png", r -> {
                StandInServer.event("city picture " + r.path);
                return new StandInServer.Reply(200, "image/png", png);
            });
        } catch (Exception e) {
            StandInServer.event("city data not loaded: " + e);
        }
    }

    /** A 64 x 64 placeholder picture: plain green. */
    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1AAD19));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The members of a JSON object's text: each key to the raw text of its value. */
    static Map<String, String> members(String json) {
        Map<String, String> result = new LinkedHashMap<>();
        int i = skip(json, json.indexOf('{') + 1);
        while (json.charAt(i) != '}') {
            int keyEnd = stringEnd(json, i);
            int start = skip(json, json.indexOf(':', keyEnd) + 1);
            int end = valueEnd(json, start);
            result.put(json.substring(i + 1, keyEnd), json.substring(start, end).trim());
            i = skip(json, end);
            if (json.charAt(i) == ',') {
                i = skip(json, i + 1);
            }
        }
        return result;
    }

    private static int skip(String s, int i) {
        while (Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /** The index of the quote closing the string that opens at i. */
    private static int stringEnd(String s, int i) {
        for (int j = i + 1; ; j++) {
            char c = s.charAt(j);
            if (c == '\\') {
                j++;
            } else if (c == '"') {
                return j;
            }
        }
    }

    /** The index just past the value that starts at i. */
    private static int valueEnd(String s, int i) {
        int depth = 0;
        for (int j = i; ; j++) {
            char c = s.charAt(j);
            if (c == '"') {
                j = stringEnd(s, j);
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth == 0) {
                    return j;
                }
                if (--depth == 0) {
                    return j + 1;
                }
            } else if (c == ',' && depth == 0) {
                return j;
            }
        }
    }
}
