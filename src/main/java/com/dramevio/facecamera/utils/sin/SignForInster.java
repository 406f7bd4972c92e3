/*
 * Turns a parameter map into a URL-encoded form body and signs the request by hashing that body
 * with MD5. The entries keep the map's own iteration order, so callers pass a TreeMap to get keys
 * in sorted order and a stable signature.
 */
package com.dramevio.facecamera.utils.sin;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

/**
 * 请求体拼接与签名（jiaMi）
 */
public class SignForInster {

    /**
     * Joins the entries as key=value pairs separated by '&', with both sides URL-encoded as UTF-8.
     * For example, {"os": "Android 13", "x": "a&b"} becomes "os=Android+13&x=a%26b". A null value
     * is written as the text "null", and an empty map gives "".
     */
    public static String maptobody(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            // Encoding errors are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * The digest covers the exact string that maptobody builds, so a change to its key order, an
     * encoded value or a separator changes the signature.
     */
    public static String sign(Map<String, Object> map) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(maptobody(map).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the byte into an int from 0 to 255, so each byte gives
                // exactly two lowercase hex digits and the result is 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
