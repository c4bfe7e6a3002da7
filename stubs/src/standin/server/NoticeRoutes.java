/*
 * Stand-in for the app's own notice, advert, debt, order detail and error report cgi (ccm-app.example/cgi-bin/ccm_app/),
 * which can't be had here. Notices and adverts are plain lists made for the card asked (ykt_id); the advert's
 * picture and page are served too. Fares live in FARES: a local request
 * /standin/debt/add?open_id=..&amount=..&in_station=..&out_station=..(&ykt_id=..) records an unpaid fare for that user
 * (amount in fen); paying is billing, so a fare stays unpaid until the caller's own POST /standin/debt/pay?openid=...
 * pays that user's fares. Requests are the app's JSON bodies (common params + fields); a Flutter page's request may
 * carry the common params in its cookie instead.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NoticeRoutes {

    /** One fare: a metro trip (order_type 2) paid by status 20, unpaid by status 10. Amounts in fen. */
    static final class Fare {
        final String orderId, openId, yktId, enter, leave, inTime, outTime, fee;
        String status = "10", payTime = "";

        Fare(String orderId, String openId, String yktId, String enter, String leave, String inTime, String outTime,
                String fee) {
            this.orderId = orderId; this.openId = openId; this.yktId = yktId; this.enter = enter; this.leave = leave;
            this.inTime = inTime; this.outTime = outTime; this.fee = fee;
        }

        String json() {
            return "{" + pair("order_id", orderId) + "," + pair("ykt_id", yktId) + "," + pair("order_status", status)
                    + "," + pair("order_type", "2") + "," + pair("trip_type", "0") + "," + pair("total_fee", fee)
                    + "," + pair("pay_fee", fee) + "," + pair("discount_fee", "0") + "," + pair("ticket_deduct_fee", "0")
                    + "," + pair("refund_fee", "0") + "," + pair("enter_site", enter) + "," + pair("leave_site", leave)
                    + "," + pair("in_time", inTime) + "," + pair("in_station", enter) + "," + pair("out_time", outTime)
                    + "," + pair("out_station", leave) + "," + pair("pay_time", payTime) + ","
                    + pair("delay_pay_flag", "0") + "," + pair("pay_type", "微信支付") + ","
                    + pair("merchant_name", "城市轨道交通") + "," + pair("transaction_id", "42" + orderId) + ","
                    + pair("merchant_order_id", orderId) + "}";
        }
    }

    static final List<Fare> FARES = new ArrayList<>();

    static void register(Map<String, StandInServer.Route> routes) {
        routes.put("/ccm_app_notice.cgi", r -> {
            String ykt = field(r, "ykt_id");
            StandInServer.event("notice " + ykt);
            String blocks = "[{\"block_val\":\"1\",\"is_strong\":\"1\",\"content\":\"卡 " + ykt + " 服务公告\"},"
                    + "{\"block_val\":\"1\",\"content\":\"乘车码服务正常，请在进出站时出示乘车码。\"},"
                    + "{\"block_val\":\"0\",\"align\":\"1\",\"content\":\"客服中心\"}]";
            return ok("\"notice\":{" + pair("id", "notice-" + ykt) + ","
                    + pair("title", "乘车码服务公告") + "," + pair("content", "乘车码服务正常。") + ","
                    + pair("rich_content", blocks) + "}");
        });
        routes.put("/ccm_app_ad_info.cgi", r -> {
            String ykt = field(r, "ykt_id");
            StandInServer.event("ad " + ykt + " channel " + field(r, "ad_channel"));
            return ok("\"ad_info_list\":[{\"id\":" + Math.abs(ykt.hashCode() % 100000) + "," + pair("ykt_id", ykt)
                    + "," + pair("img_url", "https://img-cache.example/ad/banner.png?ykt_id=" + ykt) + ","
                    + pair("jump_type", "1") + "," + pair("jump_url", "https://ccm-app.example/ad/banner.html?ykt_id=" + ykt)
                    + ",\"show_limit\":3}]");
        });
        routes.put("/ad/banner.html", r -> StandInServer.Reply.text(200, "text/html; charset=utf-8",
                "<html><body><h1>乘车优惠活动</h1><p>卡 " + r.param("ykt_id") + " 乘车享优惠。</p></body></html>"));
        routes.put("/ad/banner.png", r -> {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, 0xF5A623);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return new StandInServer.Reply(200, "image/png", png.toByteArray());
        });
        routes.put("/ccm_app_debt_check.cgi", r -> {
            String openId = field(r, "openid");
            List<Fare> unpaid = unpaid(openId);
            StandInServer.event("debt check " + openId + " cards " + field(r, "ykt_list") + " unpaid " + unpaid.size());
            return ok(pair("del_cert_flag", "0") + "," + pair("del_cc_ykt_list", "") + ","
                    + pair("debt_flag", unpaid.isEmpty() ? "0" : "1") + ","
                    + pair("acc_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        });
        routes.put("/ccm_app_debt_query.cgi", r -> {
            String openId = field(r, "openid");
            List<Fare> unpaid = unpaid(openId);
            int offset = Integer.parseInt(field(r, "offset").isEmpty() ? "0" : field(r, "offset"));
            int limit = Integer.parseInt(field(r, "limit").isEmpty() ? "20" : field(r, "limit"));
            long total = 0;
            StringBuilder records = new StringBuilder();
            for (int i = 0; i < unpaid.size(); i++) {
                total += Long.parseLong(unpaid.get(i).fee);
                if (i < offset || i >= offset + limit) continue;
                records.append(records.length() == 0 ? "" : ",").append(unpaid.get(i).json());
            }
            StandInServer.event("debt query " + openId + " total " + total);
            return ok(pair("total_debt_fee", String.valueOf(total)) + ",\"records\":[" + records + "]");
        });
        routes.put("/ccm_app_order_detail.cgi", r -> {
            String openId = field(r, "openid"), orderId = field(r, "order_id");
            StandInServer.event("order detail " + orderId);
            synchronized (FARES) {
                for (Fare fare : FARES) {
                    if (fare.orderId.equals(orderId) && fare.openId.equals(openId)) {
                        return StandInServer.Reply.json("{\"retcode\":\"0\"," + fare.json().substring(1));
                    }
                }
            }
            return StandInServer.Reply.json("{\"retcode\":\"1\",\"retmsg\":\"订单不存在\"}");
        });
        routes.put("/ccm_app_error_report.cgi", r -> {
            StandInServer.event("error report " + field(r, "service_name") + " " + field(r, "error_code"));
            return ok("");
        });
        routes.put("/standin/debt/add", r -> {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long now = System.currentTimeMillis();
            Fare fare;
            synchronized (FARES) {
                fare = new Fare(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(now))
                        + String.format("%04d", FARES.size() + 1), r.param("open_id"), r.param("ykt_id"),
                        r.param("in_station"), r.param("out_station"), format.format(new java.util.Date(now - 1800000)),
                        format.format(new java.util.Date(now)), r.param("amount"));
                FARES.add(fare);
            }
            StandInServer.event("debt added " + fare.openId + " " + fare.orderId + " " + fare.fee);
            return StandInServer.Reply.text(200, "text/plain", fare.orderId);
        });
        routes.put("/standin/debt/pay", r -> {
            String openId = r.param("openid");
            List<Fare> unpaid = unpaid(openId);
            synchronized (FARES) {
                for (Fare fare : unpaid) {
                    fare.status = "20";
                    fare.payTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
                }
            }
            StandInServer.event("debt paid " + openId + " " + unpaid.size());
            return StandInServer.Reply.text(200, "text/plain", "paid " + unpaid.size());
        });
    }

    static List<Fare> unpaid(String openId) {
        List<Fare> list = new ArrayList<>();
        synchronized (FARES) {
            for (Fare fare : FARES) {
                if (fare.openId.equals(openId) && "10".equals(fare.status)) list.add(fare);
            }
        }
        return list;
    }

    private static StandInServer.Reply ok(String fields) {
        return StandInServer.Reply.json("{\"retcode\":\"0\",\"retmsg\":\"ok\"" + (fields.isEmpty() ? "" : "," + fields) + "}");
    }

    /** A string field of the request's flat JSON body (the app's requests carry strings only), else its cookie. */
    static String field(StandInServer.Request r, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(r.text());
        if (m.find()) return m.group(1);
        Matcher cookie = Pattern.compile("(?:^|;)\\s*" + Pattern.quote(name) + "=([^;]*)").matcher(r.headers.getOrDefault("cookie", ""));
        return r.param(name).isEmpty() && cookie.find() ? cookie.group(1) : r.param(name);
    }

    private static String pair(String name, String value) {
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
