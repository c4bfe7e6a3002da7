/*
 * Mutable holder that LogSdk.upload reads. By default the tag is null and enabled is false, so a
 * config left unset queues an untagged upload that is not sent at once.
 */
package vendor.common.log.sdk.api;

/** What the host asks to upload: a search tag for the package, and whether to send it at once. */
public class UploadConfig {
    private String tag;
    private boolean enabled;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
