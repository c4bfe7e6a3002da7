/*
 * Stand-in routes for the QR-code SDK's cgi (certificates, card data, server time, scan query, code-feature report).
 * It can't sign: every certificate reply goes out without svr_sign, which the SDK must refuse. The card certificate
 * answers from the caller's state (openid of the common params and ykt_id): a user with an unpaid fare (NoticeRoutes)
 * gets result 3, a card whose pay contract is not signed (OpenRoutes' state) result 1 with a new contract, a signed
 * card the certificate (result 0). The scan query answers
 * from this server's state: nothing until a gate scan is posted here by a local request, e.g.
 * /standin/gate/scan?event=station&station_name=X&station_status=1 or /standin/gate/scan?event=pay&pay_amount=200&...
 * (the other parameters go into the next scan-query reply as they are).
 */
package standin.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

final class CertRoutes {
    private static Map<String, String> pendingScan;

    private CertRoutes() {
    }

    static void register(Map<String, StandInServer.Route> routes) {
        routes.put("/app/ccm_app_device_cert.cgi", r -> unsigned("device cert", "{\"retcode\":\"0\",\"retmsg\":\"ok\"}"));
        routes.put("/app/ccm_app_cc_refresh.cgi", CertRoutes::cardCert);
        routes.put("/app/ccm_app_qry_card_data.cgi", r -> unsigned("card data", "{\"retcode\":\"0\",\"retmsg\":\"ok\"}"));
        routes.put("/wx/common/wlx_wx_time.cgi", r -> {
            String now = String.valueOf(System.currentTimeMillis());
            StandInServer.event("time " + now);
            return StandInServer.Reply.json("{\"retcode\":\"0\",\"time2\":\"" + now + "\",\"time3\":\"" + now
                    + "\",\"poll\":\"10\"}");
        });
        routes.put("/app/ccm_app_scan_qry.cgi", r -> {
            StringBuilder reply = new StringBuilder("{\"retcode\":\"0\",\"delay_time\":\"2\"");
            synchronized (CertRoutes.class) {
                if (pendingScan != null) {
                    pendingScan.put("result_code", "pay".equals(pendingScan.remove("event")) ? "1" : "2");
                    pendingScan.forEach((k, v) -> reply.append(",\"").append(k).append("\":\"")
                            .append(v.replace("\\", "\\\\").replace("\"", "\\\"")).append('"'));
                    pendingScan = null;
                    StandInServer.event("scan query answered " + reply + "}");
                }
            }
            reply.append('}');
            return StandInServer.Reply.json(reply.toString());
        });
        routes.put("/standin/gate/scan", r -> {
            synchronized (CertRoutes.class) {
                pendingScan = new LinkedHashMap<>(r.params);
            }
            StandInServer.event("gate scan " + r.params);
            return StandInServer.Reply.text(200, "text/plain", "scanned");
        });
        routes.put("/app/ccm_app_report_qrcode_feature.cgi", r -> {
            StandInServer.event("qrcode features " + r.text().length() + " bytes");
            return StandInServer.Reply.json("{\"retcode\":\"0\",\"retmsg\":\"ok\"}");
        });
    }

    private static StandInServer.Reply cardCert(StandInServer.Request r) throws Exception {
        String openId = NoticeRoutes.field(r, "openid"), key = openId + "/" + NoticeRoutes.field(r, "ykt_id");
        if (!NoticeRoutes.unpaid(openId).isEmpty()) {
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            byte[] sign = MessageDigest.getInstance("SHA-256")
                    .digest((openId + "&" + timestamp).getBytes(StandardCharsets.UTF_8));
            StandInServer.event("card cert " + key + " unpaid fare");
            return StandInServer.Reply.json("{\"retcode\":\"0\",\"retmsg\":\"ok\",\"result_code\":3,\"acc_timestamp\":\""
                    + timestamp + "\",\"acc_sign\":\"" + new BigInteger(1, sign).toString(16) + "\"}");
        }
        if (!OpenRoutes.signed(key)) {
            String contract = OpenRoutes.newContract();
            StandInServer.event("card cert " + key + " contract not signed, new contract " + contract);
            return StandInServer.Reply.json("{\"retcode\":\"0\",\"retmsg\":\"ok\",\"result_code\":1," + contract + "}");
        }
        return unsigned("card cert " + key, "{\"retcode\":\"0\",\"retmsg\":\"ok\",\"result_code\":0,\"refresh_result\":1}");
    }

    private static StandInServer.Reply unsigned(String what, String json) {
        StandInServer.event(what + " answered unsigned");
        return StandInServer.Reply.json(json);
    }
}
