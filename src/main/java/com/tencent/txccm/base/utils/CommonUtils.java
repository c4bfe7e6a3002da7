/*
 * Static helpers that convert between bytes, hex text, Base64, URL encoding, form or query strings
 * and JSON, plus lookups of the device address, a device id and the app version. The only shared
 * state is the two static caches, which are filled on first use and reused afterwards. hexToBase64
 * builds on hexToBytes and toHexString on bytesToHexString. Most helpers log failures and return
 * null or an empty value instead of throwing. The raw byte helpers index arrays directly, so an
 * out-of-range offset or length throws.
 */
package com.tencent.txccm.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * Held for the process, and also saved under key "uuid" in the "device" preferences so it
     * stays the same across restarts.
     */
    private static String uuid;
    /**
     * Filled by the first scan that finds a usable address; while it is null or empty, each call
     * scans again.
     */
    private static String ipAddress;

    /**
     * Walks every interface and every address on it, keeping the last one that is neither loopback
     * nor link-local, so either IPv4 or IPv6 can win depending on enumeration order. Returns null
     * when nothing qualifies or the scan fails with SocketException.
     */
    public static String getIpAddress() {
        if (!TextUtils.isEmpty(ipAddress)) {
            return ipAddress;
        }

        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();

                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        // No break here: each later match overwrites the earlier one.
                        ipAddress = inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            LogUtil.logError("WifiPreference IpAddress", ex.toString());
        }

        return ipAddress;
    }

    /**
     * Checks three sources in order: the memory cache, then the saved preference, then a fresh
     * random UUID. A new value is written back so later process starts read it from preferences.
     */
    public static String getDeviceUuid(Context context) {
        if (TextUtils.isEmpty(uuid)) {
            SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            uuid = sp.getString("uuid", null);

            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                LogUtil.logDebug("", "uuid = " + uuid);
                if (TextUtils.isEmpty(uuid)) {
                    //兼容uuid模块失效情况
                    double currTime = 1.0d * System.currentTimeMillis();
                    double sec = 1.0d * System.currentTimeMillis();
                    double rand = 1.0d * Math.random();
                    uuid = String.valueOf(currTime + sec * rand);
                    LogUtil.logDebug("", "random = " + uuid);
                }
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("uuid", uuid);
                // commit writes synchronously, so the id is stored before this method returns.
                edit.commit();
            }
        }

        return uuid;
    }

    /**
     * For example ("12", 4, true) gives "0012" and ("12", 4, false) gives "1200". A null or empty
     * src, or one longer than length, is returned unchanged.
     */
    public static String padWithZeros(String src, int length, boolean addToFront) {
        String tmp = src;
        if (!TextUtils.isEmpty(tmp) && (length >= tmp.length())) {
            StringBuilder builder = new StringBuilder(tmp);
            while (builder.length() < length) {
                if (addToFront) {
                    // insert(int, int) inserts the text of the int, so this adds the character
                    // '0'.
                    builder.insert(0, 0);
                } else {
                    builder.append(0);
                }
            }
            tmp = builder.toString();
        }

        return tmp;
    }

    /**
     * Each byte becomes two uppercase hex characters, high nibble first: {0x0A, (byte) 0xFF} gives
     * "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF keeps a negative byte from sign-extending, so both indexes fall in
            // 0..15.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Hex for the range buffer[offset, offset + len): null for a null buffer or a range outside
     * the array, "" when len is 0.
     */
    public static String bytesToHexString(byte[] buffer, int offset, int len) {
        //InvalidParams
        if (buffer == null || offset < 0 || len < 0 || buffer.length < offset + len) {
            return null;
        }

        StringBuilder out = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            // %02X prints a Byte as unsigned, so (byte) -1 gives "FF".
            out.append(String.format(Locale.getDefault(), "%02X", buffer[i]));
        }

        return out.toString();
    }

    /**
     * Copies only top-level keys; nested objects and arrays stay as JSONObject or JSONArray
     * values. Returns null if reading a key throws JSONException.
     */
    public static Map<String, Object> jsonToMap(JSONObject jsonObject) {
        Iterator<String> keys;
        Map<String, Object> valueMap = null;
        try {
            keys = jsonObject.keys();
            valueMap = new HashMap<>();

            while (keys.hasNext()) {
                String key = keys.next();
                valueMap.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return valueMap;
    }

    /**
     * Big-endian, low bytes of src only: intToBytes(0x01020304, 2) gives {0x03, 0x04}. Java uses
     * only the low five bits of an int shift count, so with byteSize above 4 a shift of 32 acts as
     * a shift of 0.
     */
    public static byte[] intToBytes(int src, int byteSize) {
        byte[] bytes = new byte[byteSize];
        for (int i = 0; i < byteSize; i++) {
            bytes[byteSize - i - 1] = (byte) (src >> (i * 8));
        }
        return bytes;
    }

    /**
     * NO_WRAP, as in the encoding helpers here. Any exception from decoding is logged and turned
     * into null.
     */
    public static byte[] base64Decode(String s) {
        try {
            return Base64.decode(s, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.logException("", e, "base64Decode: " + s);
        }
        return null;
    }

    /**
     * Copies from the current position to the limit and advances the position to the limit, so a
     * second call on the same buffer gives an empty array.
     */
    public static byte[] toByteArray(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return null;
        }

        byte[] byteArray = new byte[byteBuffer.remaining()];
        byteBuffer.get(byteArray);
        return byteArray;
    }

    /**
     * resultBytes[i] = sourceArray[sourceOffset + i] ^ xorArray[destOffset + i]; for example 0x0F
     * ^ 0xFF gives 0xF0.
     */
    public static byte[] xorBytes(byte[] sourceArray, int sourceOffset, byte[] xorArray, int destOffset, int length) {
        byte[] resultBytes = new byte[length];
        for (int i = 0; i < length; i++) {
            resultBytes[i] = (byte) (sourceArray[i + sourceOffset] ^ xorArray[i + destOffset]);
        }

        return resultBytes;
    }

    public static byte[] concatBytes(byte[] array1, byte[] array2) {
        byte[] data = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, data, 0, array1.length);
        System.arraycopy(array2, 0, data, array1.length, array2.length);
        return data;
    }

    public static String getOkHttpCacheDir(Context context) {
        return StorageUtils.getStoragePath(context) + File.separator + "okhttp";
    }

    /**
     * Unlike bytesToHexString, a null array gives "" here, not null.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return bytesToHexString(bytes, 0, bytes.length);
    }

    /**
     * Splits on '&' and then '='; only pieces that split into exactly two parts are kept, and
     * values are not URL-decoded. "a=1&b&c=x=y&d=" gives {"a":"1"}, because split drops the
     * trailing empty value of "d=". A repeated key keeps its last value. An empty source gives
     * null.
     */
    public static JSONObject formToJson(String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        JSONObject out = new JSONObject();
        try {
            String[] sets = source.split("&");
            for (String item : sets) {
                String[] items = item.split("=");
                if (items.length == 2) {
                    out.put(items[0], items[1]);
                }
            }
        } catch (JSONException e) {
            LogUtil.logException("", e, "formToJSON: ");
            return null;
        }
        return out;
    }

    /**
     * Same parsing as formToJson, but an empty source gives an empty map instead of null.
     */
    public static HashMap<String, String> formToMap(String source) {
        HashMap<String, String> out = new HashMap<>();
        if (TextUtils.isEmpty(source)) {
            return out;
        }
        String[] sets = source.split("&");
        for (String item : sets) {
            String[] items = item.split("=");
            if (items.length == 2) {
                out.put(items[0], items[1]);
            }
        }
        return out;
    }

    /**
     * Returns 0 when the package cannot be found; getVersionName returns "" in that case.
     */
    public static int getVersionCode(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getVersionName(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each hex digit becomes four bits, so "A3" gives "10100011". A non-hex character ends the
     * loop, and the bits built before it are returned.
     */
    public static String hex2Bin(String s) {
        StringBuilder bString = new StringBuilder();
        try {
            if (TextUtils.isEmpty(s)) {
                return bString.toString();
            }

            String tmp;
            for (int i = 0; i < s.length(); i++) {
                tmp = Integer.toBinaryString(Integer.parseInt(String.valueOf(s.charAt(i)), 16));
                while (tmp.length() < 4) {
                    tmp = "0" + tmp;
                }
                bString.append(tmp);
            }

        } catch (NumberFormatException e) {
            LogUtil.logException("", e, "hex2Bin: ");
        }
        return bString.toString();
    }

    /**
     * Each pair of hex digits becomes one char: "4142" gives "AB". A final unpaired digit is
     * ignored, and a non-hex pair throws NumberFormatException to the caller.
     */
    public static String hex2String(String s) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i + 1 < s.length(); i += 2) {
            result.append((char) Integer.parseInt(s.charAt(i) + "" + s.charAt(i + 1), 16));
        }
        return result.toString();
    }

    /**
     * Two digits per byte, high digit first. Null, empty or odd-length text gives null.
     */
    public static byte[] hexToBytes(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (str.length() % 2 != 0) {
                return null;
            }

            int len = str.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                        + Character.digit(str.charAt(i + 1), 16));
            }
            return data;
        } else {
            return null;
        }
    }

    /**
     * Accepts "0a:1b" or "0a1b" and gives {0x0A, 0x1B}. The array size is the digit count without
     * colons divided by two, and a colon found at the start of a pair is skipped by moving i
     * forward.
     */
    public static byte[] macToBytes(String macAddress) {
        // Lowercased so that "A" to "F" match the lowercase lookup table.
        String macHex = macAddress.toLowerCase();
        byte[] values = new byte[macAddress.replace(":", "").length() / 2];
        for (int elementValueIndex = 0, i = 0; i < macHex.length(); i += 2, elementValueIndex++) {
            char valueCharFirst = macHex.charAt(i);

            if (valueCharFirst == ':') {
                valueCharFirst = macHex.charAt(++i);
            }

            char valueCharSecond = macHex.charAt(i + 1);
            values[elementValueIndex] = (byte) (("0123456789abcdef".indexOf(valueCharFirst) << 4)
                    | "0123456789abcdef".indexOf(valueCharSecond));
        }
        return values;
    }

    /**
     * URL-decodes first, then removes spaces. Because decoding turns a bare '+' into a space, a
     * '+' in the Base64 text must arrive percent-encoded as %2B.
     */
    public static byte[] urlBase64Decode(String s) {
        try {
            return Base64.decode(URLDecoder.decode(s, "UTF-8").replaceAll(" ", ""), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.logException("", e, "urlBase64Decode: " + s);
        }
        return null;
    }

    /**
     * Uses UTF-8, and '+' decodes to a space. Returns null only if UTF-8 were unsupported.
     */
    public static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException("", e, "urlDecode: " + s);
        }
        return null;
    }

    /**
     * UTF-8 form encoding, in which a space becomes '+'.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException("", e, "urlEncode: " + s);
        }
        return null;
    }

    /**
     * Splits each pair at its first '=', so "a=b=c" maps "a" to "b=c" and "k=" maps "k" to "".
     * Pairs with no '=' or with an empty key are skipped. A repeated key keeps the last value.
     */
    public static JSONObject queryToJson(String query) {
        String[] sets = query.split("&");
        JSONObject out = new JSONObject();
        for (String pair : sets) {
            int pos = pair.indexOf('=');
            if (pos > 0) {
                try {
                    out.putOpt(pair.substring(0, pos), pair.substring(pos + 1));
                } catch (JSONException ignored) {
                }
            }
        }
        return out;
    }

    /**
     * Gives 32 uppercase hex characters of the MD5 digest, or "" for null input. If MD5 cannot be
     * obtained, the exception is swallowed and null is returned.
     */
    public static String md5Hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        String md5Str = null;
        char[] STRING_TABLE = "0123456789ABCDEF".toCharArray();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] inputArray = md.digest();
            char[] totalStr = new char[32];
            int pos = 0;
            for (int i = 0; i < 16; i++) {
                // The int is sign-extended, but both 0x0F masks limit each index to 0..15.
                int byte0 = inputArray[i];
                totalStr[pos++] = STRING_TABLE[0x0F & (byte0 >>> 4)];
                totalStr[pos++] = STRING_TABLE[0x0F & byte0];
            }
            md5Str = new String(totalStr);
        } catch (Exception ignored) {
        }

        return md5Str;
    }

    /**
     * Copies bytes[offset, offset + length) into a new array.
     */
    public static byte[] subBytes(byte[] bytes, int offset, int length) {
        byte[] out = new byte[length];
        for (int i = offset; i < offset + length; i++) {
            out[i - offset] = bytes[i];
        }
        return out;
    }

    /**
     * Parses JSON object text (e.g. a decrypted certificate or a mac key holding prikey and
     * pubkey). Text that is not a JSON object gives an empty object, so optString reads "".
     */
    public static JSONObject parseJson(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            LogUtil.logException("", e, "parseJson: ");
            return new JSONObject();
        }
    }

    /**
     * Hex text to NO_WRAP Base64 of its bytes, e.g. "4142" gives "QUI=". Odd-length or empty hex
     * gives null.
     */
    public static String hexToBase64(String hex) {
        byte[] bytes = hexToBytes(hex);
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
