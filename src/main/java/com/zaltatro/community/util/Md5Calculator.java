/*
 * Computes lowercase hex MD5 strings for files or streams through a lazily created singleton.
 * Every call feeds one static MessageDigest and reads one static cancelled flag, so hashes must
 * not run at the same time. digestFile clears the flag, then delegates to digestStream, which
 * feeds the digest and hex-encodes the result.
 */
package com.zaltatro.community.util;

import com.zaltatro.framework.component.log.VoiceLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Calculator {
    private static boolean cancelled = false;
    private static Md5Calculator instance = null;
    private static MessageDigest digest = null;
    private char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Synchronized lazy creation; if MD5 is unavailable the digest stays null and is requested
     * again on the next call.
     */
    public static synchronized Md5Calculator getInstance() {
        if (instance == null)
            instance = new Md5Calculator();

        if (digest == null) {
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                VoiceLog.logDebug(e.toString());
            }
        }

        return instance;
    }

    public String digestFile(File f) {
        String ret = null;
        try {
            FileInputStream stream = new FileInputStream(f);
            // The flag is cleared before every file hash; any exception, such as a missing file,
            // gives null.
            cancelled = false;
            ret = digestStream(stream);
            stream.close();
        } catch (Exception e) {
            ret = null;
        }
        return ret;
    }

    public String digestStream(InputStream is) {
        byte[] buffer = new byte[1024];
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(is, 8 * 1024);
            int len;
            // Reads 1 KB at a time through an 8 KB buffered stream and stops when read returns 0
            // or less; a cancelled run returns "", which is distinct from null on error.
            while ((len = bis.read(buffer)) > 0) {
                if (isCancelled()) {
                    return "";
                }
                digest.update(buffer, 0, len);
            }
            bis.close();
        } catch (Exception e) {
            // Resetting discards partial input so the next hash starts from a clean digest.
            digest.reset();
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e1) {
                    VoiceLog.logDebug(e1.toString());
                }
            }
            VoiceLog.logDebug(e.toString());
            return null;
        }
        // digest() finishes and also resets the shared digest; its 16 bytes become 32 hex
        // characters.
        return toHex(digest.digest());
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private String toHex(byte b[]) {
        StringBuilder hex = new StringBuilder(b.length * 2);

        for (int i = 0; i < b.length; i++) {
            // Masking with 0xf0 and 0x0f stops negative bytes from sign-extending into bad
            // indexes; the byte 0xA7 gives 'a' then '7'.
            hex.append(hexDigits[(b[i] & 0xf0) >>> 4]);
            hex.append(hexDigits[b[i] & 0x0f]);
        }

        return hex.toString();
    }

}
