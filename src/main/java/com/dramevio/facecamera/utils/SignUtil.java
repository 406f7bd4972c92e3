/*
 * Reads the signing certificate of an installed package and returns its MD5 digest as lowercase
 * hex, or "" when the package has no signatures or any step throws. Only the first entry of the
 * signature array is hashed.
 */
package com.dramevio.facecamera.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 应用签名：签名证书的 MD5（小写十六进制），取不到时为 ""
 */
public class SignUtil {
    public static String getAppSignatureMD5(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature signature = info.signatures[0];
            // A 16-byte MD5 digest becomes 32 characters, because each byte is written as exactly
            // two hex digits.
            byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // With a byte argument, %02x prints a negative value as its unsigned form, so -1
                // becomes "ff" and not a longer string.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
