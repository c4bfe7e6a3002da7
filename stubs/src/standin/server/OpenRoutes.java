/*
 * Stand-in routes for the QR-code SDK's card-opening cgi (ccm_partner_app/ccm_login, ccm_open_check, ccm_open,
 * ccm_sms_resend): a plain stand-in answering from its state per open_id (of the skey its login gave) and card
 * (ykt_id). A card goes real name (result_code 30) -> SMS code (20) -> open (0); a card at the pay contract (10)
 * opens once signed. The name, ID number and phone travel encrypted to the maker's key, which this server can't read:
 * any real-name request passes. SMS codes are made here and printed. Signing the contract is billing: unsigned, unless
 * a local request /standin/open/sign?open_id=..&card=.. says it is signed (CertRoutes reads the same state).
 * Replies carry no svr_sign (this server can't sign).
 */
package standin.server;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OpenRoutes {
    private static final Map<String, String> openIds = new HashMap<>();  // skey -> open_id
    private static final Map<String, Integer> stages = new HashMap<>();  // open_id/card -> result_code
    private static final Map<String, String> sessions = new HashMap<>(); // ssid -> open_id/card
    private static final Map<String, String> smsCodes = new HashMap<>(); // open_id/card -> code
    private static final Map<String, String> cardIds = new HashMap<>();  // open_id/card -> ccm open id
    private static final Set<String> signed = new HashSet<>();   // open_id/card
    private static final SecureRandom random = new SecureRandom();

    private OpenRoutes() {
    }

    static void register(Map<String, StandInServer.Route> routes) {
        routes.put("/ccm_partner_app/ccm_login.cgi", OpenRoutes::login);
        routes.put("/ccm_partner_app/ccm_open_check.cgi", OpenRoutes::check);
        routes.put("/ccm_partner_app/ccm_open.cgi", OpenRoutes::open);
        routes.put("/ccm_partner_app/ccm_sms_resend.cgi", OpenRoutes::resend);
        routes.put("/standin/open/sign", r -> {
            synchronized (OpenRoutes.class) { signed.add(r.param("open_id") + "/" + r.param("card")); }
            StandInServer.event("open contract signed by test " + r.param("open_id") + "/" + r.param("card"));
            return StandInServer.Reply.text(200, "text/plain", "signed");
        });
    }

    private static synchronized StandInServer.Reply login(StandInServer.Request r) {
        String code = field(r, "code");
        if (code.isEmpty()) return error("253020303", "缺少code");
        String skey = hex(16), openId = "o" + hex(14);
        openIds.put(skey, openId);
        StandInServer.event("open login code " + code + " -> " + openId);
        return ok("\"skey\":\"" + skey + "\",\"skey_type\":\"1\",\"openid\":\"" + openId + "\"");
    }

    private static synchronized StandInServer.Reply check(StandInServer.Request r) {
        String key = openIds.getOrDefault(r.param("skey"), "") + "/" + r.param("ykt_id");
        stages.putIfAbsent(key, 30);
        StandInServer.event("open check " + key + " at " + stages.get(key));
        return stage(key, r);
    }

    private static synchronized StandInServer.Reply open(StandInServer.Request r) {
        String key = sessions.get(field(r, "ssid"));
        if (key == null) return error("253020300", "会话已失效，请重新开通");
        int stage = stages.get(key);
        if (stage == 30 && !field(r, "creid_info").isEmpty()) {
            StandInServer.event("open real name " + key);
            stages.put(key, 20);
        } else if (stage == 20 && !field(r, "sms_code").isEmpty()) {
            boolean right = field(r, "sms_code").equals(smsCodes.get(key));
            StandInServer.event("open sms code " + (right ? "accepted" : "refused") + " " + key);
            if (!right) return error("253020301", "短信验证码错误");
            stages.put(key, 0);
        } else if (stage == 10 && !field(r, "trustpay_contract_code").isEmpty()) {
            StandInServer.event("open contract " + (signed.contains(key) ? "signed" : "not signed") + " " + key);
            if (!signed.contains(key)) return error("253020302", "未完成签约");
        } else {
            return error("253020303", "请求参数错误");
        }
        return stage(key, r);
    }

    private static synchronized StandInServer.Reply resend(StandInServer.Request r) {
        String key = sessions.get(field(r, "ssid"));
        if (key == null || stages.get(key) != 20) return error("253020300", "会话已失效，请重新开通");
        sendSms(key);
        return ok("");
    }

    /** The reply for the stage a card is at (a signed contract opens it), with a new ssid. */
    private static StandInServer.Reply stage(String key, StandInServer.Request r) {
        if (stages.get(key) == 10 && signed.contains(key)) stages.put(key, 0);
        String ssid = hex(12);
        sessions.put(ssid, key);
        int stage = stages.get(key);
        StringBuilder rsp = new StringBuilder("\"ssid\":\"" + ssid + "\",\"result_code\":" + stage);
        if (stage == 20) sendSms(key);
        if (stage == 10) rsp.append(',').append(newContract());
        if (stage == 0) {
            StandInServer.event("open card opened " + key);
            rsp.append(",\"card_id\":\"").append(cardIds.computeIfAbsent(key, k -> "ccm" + hex(8)))
                    .append("\",\"ykt_card_id\":\"").append(key.substring(key.indexOf('/') + 1))
                    .append("\",\"union_id\":\"").append(field(r, "ykt_union_id")).append('"');
        }
        return ok(rsp.toString());
    }

    /** Whether the pay contract of open_id/card was signed (CertRoutes asks too). */
    static synchronized boolean signed(String key) {
        return signed.contains(key);
    }

    /** A new pay contract to sign: the reply fields with its code and the info the contract page takes. */
    static String newContract() {
        String contract = "c" + hex(10);
        return "\"trustpay_contract_code\":\"" + contract + "\",\"trustpay_info\":\"contract_code=" + contract + "\"";
    }

    private static void sendSms(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(key, code);
        StandInServer.event("open sms code " + code + " for " + key);
    }

    /** A string field of the request's req_data JSON. */
    private static String field(StandInServer.Request r, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(r.param("req_data"));
        return m.find() ? m.group(1) : "";
    }

    private static StandInServer.Reply ok(String rspData) {
        return StandInServer.Reply.json("{\"retcode\":\"0\",\"retmsg\":\"ok\",\"rsp_data\":{" + rspData + "}}");
    }

    private static StandInServer.Reply error(String retcode, String retmsg) {
        StandInServer.event("open error " + retcode + " " + retmsg);
        return StandInServer.Reply.json("{\"retcode\":\"" + retcode + "\",\"retmsg\":\"" + retmsg + "\"}");
    }

    private static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }
}
