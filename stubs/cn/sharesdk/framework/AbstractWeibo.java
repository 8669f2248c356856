/*
 * Stand-in for the social sign-in SDK (QZone, SinaWeibo) the app was built with: a sign-in service
 * that can't be had. authorize() signs in at once with this device's own account on that platform
 * and reports it to the listener. The token it issues is md5hex(platform + ":" + account id), which
 * the stand-in server checks in auth.qq_login / auth.sina_login as the platform's verification.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public abstract class AbstractWeibo {

    public static final int ACTION_AUTHORIZING = 1;

    /** A token lasts this long. */
    static final long TOKEN_LIFETIME = 30L * 24 * 60 * 60 * 1000;

    /** What the platform knows of the signed-in account. */
    public static class Db {
        private String weiboId;
        private String token;
        private long expiresTime;

        public String getWeiboId() {
            return weiboId;
        }

        public String getToken() {
            return token;
        }

        /** Epoch milliseconds. */
        public long getExpiresTime() {
            return expiresTime;
        }
    }

    private final Context context;
    private final String name;
    private final Db db = new Db();
    private WeiboActionListener listener;

    private AbstractWeibo(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public static void initSDK(Activity activity) {
    }

    public static void stopSDK(Context context) {
    }

    public static AbstractWeibo getWeibo(Context context, String name) {
        return new AbstractWeibo(context, name) {
        };
    }

    public String getName() {
        return name;
    }

    public Db getDb() {
        return db;
    }

    /** Single sign-on through the platform's app; the stand-in has none, so this changes nothing. */
    public void SSOSetting(boolean disableSSO) {
    }

    public void setWeiboActionListener(WeiboActionListener listener) {
        this.listener = listener;
    }

    /** Signs in as this device's account: its id comes from the device's ANDROID_ID. */
    public void authorize() {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        db.weiboId = md5Hex(name + "/" + device).substring(0, 16);
        db.token = md5Hex(name + ":" + db.weiboId);
        db.expiresTime = System.currentTimeMillis() + TOKEN_LIFETIME;
        HashMap<String, Object> account = new HashMap<String, Object>();
        account.put("id", db.weiboId);
        if (listener != null) {
            listener.onComplete(this, ACTION_AUTHORIZING, account);
        }
    }

    static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
