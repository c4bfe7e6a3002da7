/*
 * Four public strings set directly by callers; getMessage returns message, or null if unset.
 */
package logsdk.base.common.core.model;

/** A short error report sent without a log package. */
public class ShortMessage {
    public String user;
    public String location;
    public String type;
    public String message;

    public String getMessage() {
        return message;
    }
}
