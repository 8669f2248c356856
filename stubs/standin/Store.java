/* Stand-in server (see StandInServer): the data it keeps in memory. */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class User {
        public long key;
        public String contact;
        /** md5 hex of the password, as the client sends it. */
        public String password;
        public String nickname = "";
        public String sex = "";
        public String age = "";
        public String city = "";
        public String logoImageHash = "";
    }

    public final Map<Long, User> users = new LinkedHashMap<Long, User>();
    /** session key -> user key */
    public final Map<String, Long> sessions = new HashMap<String, Long>();
    /** Uploaded files by their md5 hex. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** The verify codes "sent" by SMS, by phone number, in sending order (the stand-in's log). */
    public final Map<String, List<String>> sentCodes = new HashMap<String, List<String>>();
    /** The last code sent to each phone that is still unused: what for, and when. */
    public final Map<String, CodeSent> pendingCodes = new HashMap<String, CodeSent>();

    public static class CodeSent {
        /** check.send_code's reason: 1 sign-up, 5 password reset. */
        public final int reason;
        public long sentAt;

        CodeSent(int reason, long sentAt) {
            this.reason = reason;
            this.sentAt = sentAt;
        }
    }

    private final SecureRandom random = new SecureRandom();

    private long nextKey = 1000;

    public synchronized long nextKey() {
        return ++nextKey;
    }

    public User addUser(String contact, String password) {
        User user = new User();
        user.key = nextKey();
        user.contact = contact;
        user.password = password;
        users.put(user.key, user);
        return user;
    }

    /** Opens a session for the user; its key is a positive int, as the clients read it. */
    public String newSession(User user) {
        String key;
        do {
            key = String.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1));
        } while (sessions.containsKey(key));
        sessions.put(key, user.key);
        return key;
    }

    public User sessionUser(String sessionKey) {
        Long key = sessionKey == null ? null : sessions.get(sessionKey);
        return key == null ? null : users.get(key);
    }

    public User userByContact(String contact) {
        for (User user : users.values()) {
            if (contact.equals(user.contact)) {
                return user;
            }
        }
        return null;
    }

    public String lastCode(String phone) {
        List<String> codes = sentCodes.get(phone);
        return codes == null || codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }

    /** "Sends" a new 6-digit code by SMS and returns it. */
    String sendCode(String phone, int reason) {
        String code = String.format("%06d", random.nextInt(1000000));
        sendCode(phone, code);
        pendingCodes.put(phone, new CodeSent(reason, System.currentTimeMillis()));
        return code;
    }

    void sendCode(String phone, String code) {
        List<String> codes = sentCodes.get(phone);
        if (codes == null) {
            codes = new ArrayList<String>();
            sentCodes.put(phone, codes);
        }
        codes.add(code);
        StandInServer.log("SMS to " + phone + ": verify code " + code);
    }
}
