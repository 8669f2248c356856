/*
 * Stand-in server (see StandInServer): accounts. Password login, QQ / Sina login (the token is
 * checked as the stand-in sign-in SDK issues it), verify codes by "SMS", sign-up, password reset and
 * change, and reading a profile; GET /eula.html (eula_url) serves the user agreement page.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import standin.TopicMethods.Json;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AccountMethods {

    public static final int NO_SUCH_USER = -1001;
    public static final int WRONG_PASSWORD = -1003;
    public static final int ACCOUNT_EXISTS = -1004;
    public static final int WRONG_CODE = -1005;
    public static final int CODE_EXPIRED = -1006;
    public static final int SEND_FAILED = -1007;
    public static final int BAD_TOKEN = -1008;

    /** A verify code is good for this long after it is sent. */
    public static final long CODE_LIFETIME = 10 * 60 * 1000;
    static final long SESSION_LIFETIME = 30L * 24 * 60 * 60 * 1000;

    private static final String EULA = "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
            + "<h1>用户协议</h1>"
            + "<p>注册并使用本应用，即表示你同意本协议。</p>"
            + "<p>你发布的声音、图片和文字须为你本人所有或已获授权，且不得违反法律法规。</p>"
            + "<p>请妥善保管账号和密码，账号下的行为由你本人负责。</p>"
            + "<p>未经你的同意，我们不会向第三方提供你的个人信息，法律另有规定的除外。</p>"
            + "</body></html>";

    static void register(StandInServer server) {
        server.route("/eula.html", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                StandInServer.reply(exchange, 200, EULA.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.method("auth.other_login", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User user = call.store.userByContact(call.string("contact"));
                if (user == null) {
                    throw new RpcFault(NO_SUCH_USER, "no such user");
                }
                if (!user.password.equals(call.string("password"))) {
                    throw new RpcFault(WRONG_PASSWORD, "wrong password");
                }
                return session(call.store, user, true);
            }
        });
        server.method("auth.qq_login", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                // The value of oauth_consumer_key is read here but never used; the login goes on
                // without it.
                call.string("oauth_consumer_key");
                return platformLogin(call, "QZone", call.string("openid"));
            }
        });
        server.method("auth.sina_login", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                return platformLogin(call, "SinaWeibo", call.string("uid"));
            }
        });
        server.method("check.send_code", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                String phone = call.string("contact");
                int reason = (int) call.number("reason");
                if (!phone.matches("1[0-9]{10}")) {
                    throw new RpcFault(SEND_FAILED, "cannot send an SMS to " + phone);
                }
                boolean exists = call.store.userByContact(phone) != null;
                if (reason == 1 && exists) {
                    throw new RpcFault(ACCOUNT_EXISTS, "account exists");
                }
                if (reason == 5 && !exists) {
                    throw new RpcFault(NO_SUCH_USER, "no such user");
                }
                call.store.sendCode(phone, reason);
                return TopicMethods.object("contact", phone);
            }
        });
        server.method("check.verify_code", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                String phone = call.string("contact");
                checkCode(call.store, phone, call.string("check_code"), (int) call.number("reason"));
                return TopicMethods.object("contact", phone);
            }
        });
        server.method("sign.sign_up", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                String phone = call.string("contact");
                if (call.store.userByContact(phone) != null) {
                    throw new RpcFault(ACCOUNT_EXISTS, "account exists");
                }
                checkCode(call.store, phone, call.string("check_code"), 1);
                call.store.pendingCodes.remove(phone);
                return session(call.store, call.store.addUser(phone, call.string("new_password")), true);
            }
        });
        server.method("password.reset", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                String phone = call.string("contact");
                Store.User user = call.store.userByContact(phone);
                if (user == null) {
                    throw new RpcFault(NO_SUCH_USER, "no such user");
                }
                checkCode(call.store, phone, call.string("check_code"), 5);
                call.store.pendingCodes.remove(phone);
                user.password = call.string("new_password");
                return session(call.store, user, true);
            }
        });
        server.method("password.modify", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                Store.User user = TopicMethods.own(call, "user_key");
                if (!user.password.equals(call.string("old_password"))) {
                    throw new RpcFault(WRONG_PASSWORD, "wrong password");
                }
                user.password = call.string("new_password");
                return TopicMethods.object("user_key", user.key);
            }
        });
        server.method("user.get_user", new StandInServer.Method() {
            public Object call(Call call) throws RpcFault {
                call.user();
                Store.User user = ProfileMethods.user(call.store, call.number("user_key"));
                return new Json().put("nickname", user.nickname).put("gender", user.sex)
                        .put("age", user.age).put("logo_image_hash", user.logoImageHash).object;
            }
        });
    }

    /** The platform's check of its token (see cn.sharesdk.framework.AbstractWeibo); the account is made on first use. */
    static Object platformLogin(Call call, String platform, String accountId) throws RpcFault {
        if (!call.string("access_token").equals(md5Hex(platform + ":" + accountId))) {
            throw new RpcFault(BAD_TOKEN, "invalid " + platform + " token");
        }
        String contact = platform + ":" + accountId;
        Store.User user = call.store.userByContact(contact);
        if (user == null) {
            user = call.store.addUser(contact, "");
        }
        return session(call.store, user, false);
    }

    /** The last code sent to the phone must match, be for this reason, and be fresh. */
    static void checkCode(Store store, String phone, String code, int reason) throws RpcFault {
        Store.CodeSent sent = store.pendingCodes.get(phone);
        if (sent == null || sent.reason != reason || !code.equals(store.lastCode(phone))) {
            throw new RpcFault(WRONG_CODE, "wrong verify code");
        }
        if (System.currentTimeMillis() - sent.sentAt > CODE_LIFETIME) {
            throw new RpcFault(CODE_EXPIRED, "verify code expired");
        }
    }

    /** A new session; password logins read its key as an int, the QQ / Sina ones as a string. */
    static JSONObject session(Store store, Store.User user, boolean numericKey) {
        String key = store.newSession(user);
        long now = System.currentTimeMillis();
        return new Json().put("user_key", user.key)
                .put("session_key", numericKey ? (Object) Integer.valueOf(key) : key)
                .put("created_at", MessageMethods.date(now))
                .put("expires_in", MessageMethods.date(now + SESSION_LIFETIME)).object;
    }

    static String md5Hex(String text) {
        return LikePackRoute.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
