/*
 * Builds a map-backed event. create fills the three keys once, and getMap hands out that same live
 * map, so a later put by any holder changes the event itself.
 */
package app.ccm.cert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The error-report event the SDK and the app post on EventBus: the service name, the error code and up to
 * four details, as the map the error reporter uploads (server_name, error_code, expand_list).
 */
public class ErrorReportEvent {
    private final HashMap<String, Object> map = new HashMap<>();

    public static ErrorReportEvent create(String service, String code, String... details) {
        ErrorReportEvent event = new ErrorReportEvent();
        event.map.put("server_name", service);
        event.map.put("error_code", code);
        // Copies the varargs into a growable list of its own. With no details the list is empty,
        // not null.
        event.map.put("expand_list", new ArrayList<>(Arrays.asList(details)));
        return event;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }
}
