/*
 * Stores small per-item counters and strings in PrefStore as text, keyed by an item id plus a
 * fixed suffix. Setters write the number as a decimal string and getters parse it back with
 * Integer.valueOf. An empty or null id makes getters return 0 or null and setters do nothing. Any
 * exception, including a stored value that doesn't parse, is caught and gets the same fallback.
 * The zan, like, zan-number, cai-number and comment counters run the id through KeyEncoder first,
 * while the splash, commit and reply keys use the raw id.
 */
package com.qihoo360.newssdk.counter;

import android.text.TextUtils;

import com.qihoo360.newssdk.transport.crypto.KeyEncoder;
import com.qihoo360.newssdk.storage.counter.store.PrefStore;

public class ActionCounter {
    static private String zanSuffix = "_zan";
    static private String caiSuffix = "_cai";
    static private String commitSuffix = "_commit";
    static private String likeSuffix = "_like";
    static private String zanNumSuffix = "_zannum";
    static private String caiNumSuffix = "_cainum";
    /**
     * Appended with no separator, so id "42" gives the key "42replynum", unlike the underscore
     * suffixes.
     */
    static private String replyNumKey = "replynum";
    static private String commentNumSuffix = "_commentnum";
    static private String splashShowTimesSuffix = "_splash_show_times";

    public static void setSplashShowTimes(String pos, int times) {
        try {
            if (TextUtils.isEmpty(pos)) {
                return;
            }
            // Raw pos plus suffix: pos "home" is stored under "home_splash_show_times".
            PrefStore.put(pos + splashShowTimesSuffix, String.valueOf(times));
        } catch (Exception e) {
        }
    }

    public static int getSplashShowTimes(String pos) {
        try {
            if (TextUtils.isEmpty(pos)) {
                return 0;
            }
            // A stored value of "3" yields 3; anything unparseable falls through to 0.
            return Integer.valueOf(PrefStore.get(pos + splashShowTimesSuffix));
        } catch (Exception e) {
        }
        return 0;
    }

    public static void setZanCount(String uniqueId, int count) {
        try {
            if (TextUtils.isEmpty(uniqueId)) {
                return;
            }
            // The getter must encode the same way. setZanCount(id, 5) stores "5" under
            // KeyEncoder.encode(id) + "_zan", and getZanCount(id) rebuilds the same key.
            uniqueId = KeyEncoder.encode(uniqueId);
            PrefStore.put(uniqueId + zanSuffix, String.valueOf(count));
        } catch (Exception e) {
        }
    }

    public static int getZanCount(String uniqueId) {
        try {
            if (TextUtils.isEmpty(uniqueId)) {
                return 0;
            }
            uniqueId = KeyEncoder.encode(uniqueId);
            // A null or non-numeric stored value makes Integer.valueOf throw, and the method falls
            // through to 0.
            return Integer.valueOf(PrefStore.get(uniqueId + zanSuffix));
        } catch (Exception e) {
        }
        return 0;
    }

    public static int getReplyNum(String id) {
        try {
            if (TextUtils.isEmpty(id)) {
                return 0;
            }
            String num = PrefStore.get(id + replyNumKey);
            // Empty values and the literal text "null" are treated as no count before parsing.
            if (TextUtils.isEmpty(num) || ("null".equals(num))) {
                return 0;
            }
            return Integer.valueOf(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setReplyNum(String id, int num) {
        try {
            if (TextUtils.isEmpty(id)) {
                return;
            }
            // num + "" produces the same decimal text as the String.valueOf(num) used by the other
            // setters.
            PrefStore.put(id + replyNumKey, num + "");
        } catch (Exception e) {
        }
    }

    public static void setLikeCount(String uniqueId, int count) {
        try {
            if (TextUtils.isEmpty(uniqueId)) {
                return;
            }
            uniqueId = KeyEncoder.encode(uniqueId);
            PrefStore.put(uniqueId + likeSuffix, String.valueOf(count));
        } catch (Exception e) {
        }
    }

    public static int getLikeCount(String uniqueId) {
        try {
            if (TextUtils.isEmpty(uniqueId)) {
                return 0;
            }
            uniqueId = KeyEncoder.encode(uniqueId);
            // Reads the encoded key written by setLikeCount.
            return Integer.valueOf(PrefStore.get(uniqueId + likeSuffix));
        } catch (Exception e) {
        }
        return 0;
    }

    public static void setCommit(String pos, String commit) {
        try {
            if (TextUtils.isEmpty(pos)) {
                return;
            }
            // commit is stored as given, under a key that is not encoded; getCommit reads the same
            // raw-key form.
            PrefStore.put(pos + commitSuffix, commit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCommit(String uniqueId) {
        try {
            if (TextUtils.isEmpty(uniqueId)) {
                return null;
            }
            // Returns whatever PrefStore holds for the key, or null for an empty id or an
            // exception.
            return PrefStore.get(uniqueId + commitSuffix);
        } catch (Exception e) {
        }
        return null;
    }

    public static void setZanNum(String uniqueId, int count) {
        try {
            if (TextUtils.isEmpty(uniqueId)) {
                return;
            }
            uniqueId = KeyEncoder.encode(uniqueId);
            PrefStore.put(uniqueId + zanNumSuffix, String.valueOf(count));
        } catch (Exception e) {
        }
    }

    public static int getZanNum(String uniqueId) {
        try {
            if (TextUtils.isEmpty(uniqueId)) {
                return 0;
            }
            uniqueId = KeyEncoder.encode(uniqueId);
            // Reads the encoded key written by setZanNum; an unparseable value yields 0.
            return Integer.valueOf(PrefStore.get(uniqueId + zanNumSuffix));
        } catch (Exception e) {
        }
        return 0;
    }

    public static void setCaiNum(String uniqueId, int count) {
        try {
            if (TextUtils.isEmpty(uniqueId)) {
                return;
            }
            uniqueId = KeyEncoder.encode(uniqueId);
            PrefStore.put(uniqueId + caiNumSuffix, String.valueOf(count));
        } catch (Exception e) {
        }
    }

    public static void setCommentNum(String uniqueId, int count) {
        try {
            if (TextUtils.isEmpty(uniqueId)) {
                return;
            }
            uniqueId = KeyEncoder.encode(uniqueId);
            PrefStore.put(uniqueId + commentNumSuffix, String.valueOf(count));
        } catch (Exception e) {
        }
    }

    public static int getCommentNum(String uniqueId) {
        try {
            if (TextUtils.isEmpty(uniqueId)) {
                return 0;
            }
            uniqueId = KeyEncoder.encode(uniqueId);
            // Pairs with setCommentNum: same encoded key, and an unparseable value yields 0.
            return Integer.valueOf(PrefStore.get(uniqueId + commentNumSuffix));
        } catch (Exception e) {
        }
        return 0;
    }
}
