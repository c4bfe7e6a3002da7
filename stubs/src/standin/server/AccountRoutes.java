/*
 * Stand-in routes for the account cgi (log out, pause, change password with its SMS code, account closure): a plain
 * sign-in stand-in that answers from its session state. A session is the app_skey of the common params; once it has
 * logged out (or closed the account) it is refused with retcode 66220104, as is an empty one. LoginRoutes reads the
 * same ended sessions.
 */
package standin.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class AccountRoutes {
    static final Set<String> ended = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();

    private AccountRoutes() {
    }

    static void register(Map<String, StandInServer.Route> routes) {
        routes.put("/ccm_app_logout.cgi", r -> session(r, "logout", true));
        routes.put("/ccm_app_pause_service.cgi", r -> session(r, "pause", false));
        routes.put("/ccm_app_send_sms_code.cgi", r -> {
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(LoginRoutes.field(r, "device_id"), code);
            StandInServer.event("account sms code " + code + " for device " + LoginRoutes.field(r, "device_id"));
            return StandInServer.Reply.json("{\"retcode\":\"0\",\"sms_ttl\":60}");
        });
        routes.put("/ccm_app_check_sms_code.cgi", r -> {
            String code = codes.get(LoginRoutes.field(r, "device_id"));
            boolean ok = code != null && code.equals(LoginRoutes.field(r, "verify_code"));
            StandInServer.event("check sms code " + (ok ? "accepted" : "refused"));
            return StandInServer.Reply.json(ok ? "{\"retcode\":\"0\"}" : "{\"retcode\":\"9123650001\",\"retmsg\":\"验证码错误\"}");
        });
        routes.put("/ccm_app_change_pwd.cgi", r -> session(r, "change password", false));
        routes.put("/ccm_app_close_account.cgi", r -> session(r, "close account", false));
        routes.put("/ccm_app_close_account_info.cgi", r -> session(r, "close account info", false));
        routes.put("/account_close.html", r -> StandInServer.Reply.text(200, "text/html; charset=utf-8",
                "<html><head><title>注销账号</title></head><body><a href=\"ccm://account/close\">注销账号</a></body></html>"));
    }

    /** The skey of the request: the JSON body's, or the cookie's for a form post. */
    private static String skey(StandInServer.Request r) {
        String skey = LoginRoutes.field(r, "app_skey");
        if (skey.isEmpty()) {
            for (String part : r.headers.getOrDefault("cookie", "").split(";")) {
                if (part.startsWith("app_skey=")) skey = part.substring("app_skey=".length());
            }
        }
        return skey;
    }

    private static synchronized StandInServer.Reply session(StandInServer.Request r, String what, boolean end) {
        String skey = skey(r);
        if (skey.isEmpty() || ended.contains(skey)) {
            StandInServer.event(what + " refused: no session");
            return StandInServer.Reply.json("{\"retcode\":\"66220104\",\"retmsg\":\"登录态失效\"}");
        }
        if (end) ended.add(skey);
        StandInServer.event(what + " for " + skey);
        return StandInServer.Reply.json("{\"retcode\":\"0\"}");
    }
}
