/*
 * Callback receiving each upload command's status and raw answer.
 */
package logsdk.base.common.core.model;

/** Hears how an upload command ended: status 2 on success, 1 otherwise, and the server's answer. */
public interface UploadListener {
    void onUploadResult(int status, String result);
}
