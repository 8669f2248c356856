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

    /**
     * Who follows whom: from follows to. A relation stays until it is cancelled; its key is the
     * relation_key of the follow lists.
     */
    public static class Follow {
        public long key;
        public long from;
        public long to;
        public long createdAt;
    }

    public final List<Follow> follows = new ArrayList<Follow>();

    /**
     * An item of a user's message list (event.list_user_event): fromUserKey liked ("like") or
     * replied to ("reply") userKey's topic, or replied to userKey's reply (any other type). The like
     * and reply methods append one with addEvent, which takes the topic's keys, voice and picture,
     * and fill in what else they know: the reply's key and its voice or text, the like sticker.
     * Names and logos are read from users when listed. A deleted item stays (deleted = true) so the
     * counts keep running.
     */
    public static class Event {
        public long key;
        public long userKey;
        public String type;
        public long fromUserKey;
        public long topicKey;
        public long topicUserKey;
        public String topicVoiceKey = "";
        public int topicVoiceLength;
        public String topicImageHash = "";
        public long replyKey;
        public String replyVoiceKey = "";
        public int replyVoiceLength;
        /** The text of a text reply; empty for a voice reply. */
        public String replyText = "";
        public String likeType = "";
        /** Cleared by whoever deletes the topic, the reply or the reply replied to. */
        public boolean topicExists = true, replyExists = true, replyToExists = true;
        public boolean read;
        public boolean deleted;
        public long createdAt;
    }

    public final List<Event> events = new ArrayList<Event>();

    /**
     * An item of a user's notice list (notification.list_user_notification): a "text" notice, or
     * "following" when fromUserKey asks to follow userKey. The method that makes one appends it
     * with addNotice. follow.agree_follow / follow.ignore_follow answer a request (0 agreed,
     * 1 ignored; -1 while open).
     */
    public static class Notice {
        public long key;
        public long userKey;
        public String type;
        public String content = "";
        public long fromUserKey;
        public int answer = -1;
        public long createdAt;
    }

    public final List<Notice> notices = new ArrayList<Notice>();

    /** Running totals of the topics that reached each user's trend feed (user.get_user_stat). */
    public final Map<Long, Integer> feedCounts = new HashMap<Long, Integer>();

    public Follow findFollow(long from, long to) {
        for (Follow follow : follows) {
            if (follow.from == from && follow.to == to) {
                return follow;
            }
        }
        return null;
    }

    public Follow addFollow(long from, long to) {
        Follow follow = new Follow();
        follow.key = nextKey();
        follow.from = from;
        follow.to = to;
        follow.createdAt = System.currentTimeMillis();
        follows.add(follow);
        return follow;
    }

    public Event addEvent(long userKey, String type, long fromUserKey, Topic topic) {
        Event event = new Event();
        event.key = nextKey();
        event.userKey = userKey;
        event.type = type;
        event.fromUserKey = fromUserKey;
        event.topicKey = topic.key;
        event.topicUserKey = topic.userKey;
        event.topicVoiceKey = topic.voiceHash;
        event.topicVoiceLength = topic.voiceLength;
        event.topicImageHash = topic.imageHash;
        event.createdAt = System.currentTimeMillis();
        events.add(event);
        return event;
    }

    public Notice addNotice(long userKey, String type, long fromUserKey, String content) {
        Notice notice = new Notice();
        notice.key = nextKey();
        notice.userKey = userKey;
        notice.type = type;
        notice.fromUserKey = fromUserKey;
        notice.content = content;
        notice.createdAt = System.currentTimeMillis();
        notices.add(notice);
        return notice;
    }

    /**
     * A posted topic (message). key is its message_key; keys only grow, so a later topic has a
     * larger key, and the trend feed uses it as feed_key too. Topics are listed in posting order;
     * deleting one (message.delete_user_message) takes it out of the list. replyCount is kept by
     * the reply methods; the likes are in likes. addTopic posts one (and counts it in the authors'
     * followers' feedCounts); findTopic finds a standing one.
     */
    public static class Topic {
        public long key;
        public long userKey;
        public String voiceHash = "";
        public int voiceLength;
        public String imageHash = "";
        /** The template: 1 talk, 2 sing, 4 how. */
        public int type = 1;
        public int voiceDb;
        public String country = "", province = "", city = "", road = "";
        public double longitude, latitude;
        public int replyCount;
        public long createdAt;
    }

    /** One user's like of a topic, with the sticker (like_type) chosen; one per user and topic. */
    public static class Like {
        public long key;
        public long topicKey;
        public long userKey;
        public String likeType = "";
        public long createdAt;
    }

    public final List<Topic> topics = new ArrayList<Topic>();
    public final List<Like> likes = new ArrayList<Like>();
    /** When each user picked up a topic by shaking (pickup.post_user_pickup), by user key. */
    public final Map<Long, List<Long>> pickups = new HashMap<Long, List<Long>>();
    /** How many topics a user may pick up a day. */
    public int pickupMax = 30;

    /**
     * A reply (comment) on a topic (CommentMethods), by voice (voiceHash names the uploaded file)
     * or by text (text; voiceHash is then the client's own key for it). replyToKey is the reply it
     * answers, 0 for the topic itself. read is set when the topic's author has heard it.
     */
    public static class Reply {
        public long key;
        public long topicKey;
        public long userKey;
        public String voiceHash = "";
        public int voiceLength;
        public String text = "";
        public long replyToKey;
        public long replyToUserKey;
        public boolean read;
        public long createdAt;
    }

    /** The replies in posting order; deleting one takes it out. */
    public final List<Reply> replies = new ArrayList<Reply>();
    /** Reports and feedback (feedback.post_new_feedback): who sent it, the contact and the text. */
    public final List<String[]> feedbacks = new ArrayList<String[]>();

    /**
     * An app release as an operator publishes it (SettingMethods): update.android_update offers it
     * to an older client, with its APK on /apk; mustUpdate forces the update.
     */
    public static class Release {
        public int versionCode;
        public String versionName = "";
        public String title = "";
        public String info = "";
        public boolean mustUpdate;
        public byte[] apk;
    }

    /** The latest release; null while none is published. */
    public Release latestRelease;
    /** The like-sticker pack served on /like_image (a zip), or null when there is none. */
    public byte[] likePack;

    /** A background material (RecordMethods): its name, thumbnail picture and zip. */
    public static class Material {
        public String name;
        public byte[] thumbnail;
        public byte[] zip;
    }

    /** The materials in listing order, for either picture size. */
    public final List<Material> materials = new ArrayList<Material>();
    /** The watermark-template packs (zips) by picture size, "450x300" or "300x200". */
    public final Map<String, byte[]> templatePacks = new HashMap<String, byte[]>();

    public Topic addTopic(long userKey, String voiceHash, int voiceLength, String imageHash, int type) {
        Topic topic = new Topic();
        topic.key = nextKey();
        topic.userKey = userKey;
        topic.voiceHash = voiceHash;
        topic.voiceLength = voiceLength;
        topic.imageHash = imageHash;
        topic.type = type;
        topic.createdAt = System.currentTimeMillis();
        topics.add(topic);
        for (Follow follow : follows) {
            if (follow.to == userKey) {
                Integer count = feedCounts.get(follow.from);
                feedCounts.put(follow.from, count == null ? 1 : count + 1);
            }
        }
        return topic;
    }

    public Topic findTopic(long key) {
        for (Topic topic : topics) {
            if (topic.key == key) {
                return topic;
            }
        }
        return null;
    }

    public Like findLike(long topicKey, long userKey) {
        for (Like like : likes) {
            if (like.topicKey == topicKey && like.userKey == userKey) {
                return like;
            }
        }
        return null;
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

    /** "Sends" a new 6-digit code by SMS. */
    void sendCode(String phone, int reason) {
        String code = String.format("%06d", random.nextInt(1000000));
        List<String> codes = sentCodes.get(phone);
        if (codes == null) {
            codes = new ArrayList<String>();
            sentCodes.put(phone, codes);
        }
        codes.add(code);
        StandInServer.log("SMS to " + phone + ": verify code " + code);
        pendingCodes.put(phone, new CodeSent(reason, System.currentTimeMillis()));
    }
}
