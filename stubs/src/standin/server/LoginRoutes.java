/*
 * Stand-in for the app's sign-in service (ccm-app.example); the time cgi the login asks first is CertRoutes'. The phone
 * and the code travel encrypted to the maker's key, which this server can't read: it issues a code per device_id of
 * the common params and prints it, and refuses a login from any other device with retcode 9123650001. A login from a
 * device it issued a code to gets a fresh phone_login_token: with retcode 0 when the common params carry a live session
 * (an openid and app_skey this server issued and AccountRoutes has not seen log out), else with retcode 9123659995,
 * which sends the app on to WeChat. The WeChat login/register cgi issue an open_id and app_skey for the code they
 * receive; the register records the phone_login_token of its common params with that account.
 */
package standin.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LoginRoutes {
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The open_id of each app_skey issued. */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static void register(Map<String, StandInServer.Route> routes) {
        routes.put("/ccm_app_send_sms.cgi", r -> {
            String device = field(r, "device_id");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(device, code);
            StandInServer.event("sms code " + code + " for device " + device);
            return StandInServer.Reply.json("{\"retcode\":\"0\",\"sms_ttl\":60}");
        });
        routes.put("/ccm_app_phone_login.cgi", r -> {
            String device = field(r, "device_id");
            if (!codes.containsKey(device)) {
                StandInServer.event("phone login refused for device " + device);
                return StandInServer.Reply.json("{\"retcode\":\"9123650001\",\"retmsg\":\"wrong code\"}");
            }
            String skey = field(r, "app_skey");
            boolean live = field(r, "openid").equals(sessions.get(skey)) && !AccountRoutes.ended.contains(skey);
            StandInServer.event("phone login for device " + device + (live ? "" : " without a session: on to WeChat"));
            return StandInServer.Reply.json("{\"retcode\":\"" + (live ? "0" : "9123659995") + "\",\"phone_login_token\":\""
                    + hex(16) + "\"}");
        });
        StandInServer.Route wx = r -> {
            String code = field(r, "code");
            StandInServer.event("wx " + r.path.substring(r.path.lastIndexOf('/') + 1) + " code " + code);
            if (code.isEmpty()) return StandInServer.Reply.json("{\"retcode\":\"-1\",\"retmsg\":\"no code\"}");
            String openId = "o" + hex(14), skey = hex(16);
            sessions.put(skey, openId);
            if (r.path.endsWith("/ccm_app_wx_register.cgi")) {
                StandInServer.event("registered phone_login_token " + field(r, "phone_login_token") + " as " + openId);
            }
            return StandInServer.Reply.json("{\"retcode\":\"0\",\"open_id\":\"" + openId + "\",\"app_skey\":\"" + skey + "\"}");
        };
        routes.put("/ccm_app_wx_login.cgi", wx);
        routes.put("/ccm_app_wx_register.cgi", wx);
    }

    /** A string field of the JSON body. */
    static String field(StandInServer.Request r, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(r.text());
        return m.find() ? m.group(1) : "";
    }

    private static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }
}
