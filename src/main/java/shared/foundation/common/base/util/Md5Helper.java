/*
 * Computes a file's MD5 as hex by streaming the file through a MessageDigest in 8 KiB chunks, so
 * the whole file is never held in memory at once.
 */
package shared.foundation.common.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Helper {
    /** Lower-case hex MD5 of the file's bytes, or null when the file can't be read. */
    public static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the file; only the len bytes actually read go into the
            // digest, because the last chunk is usually shorter than the buffer.
            for (int len; (len = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so byte 0x0a gives "0a"; the 16-byte digest always
                // becomes 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
