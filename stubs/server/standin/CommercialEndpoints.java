// Server stand-in for adstats.example: the commercial protobuf channel and the dot reports.
package standin;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;
import com.qihoo360.newssdk.protocol.message.ResponseMessage;
import com.qihoo360.newssdk.transport.crypto.BlockCipher;
import com.qihoo360.newssdk.transport.crypto.CodecUtils;
import com.qihoo360.newssdk.transport.crypto.KeyEncoder;
import com.qihoo360.newssdk.transport.crypto.PayloadPacker;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * adstats.example, the commercial server, speaking the SDK's packet protocol (transport/):
 * - a first contact (V6 packet `[14,6,52,50,slot,tokenBlocks,crc×4,0,0,flags,0] token cipher`) carries the client's
 *   session key wrapped under (server key of the slot XOR seed); the answer `[16,6,0,0,crc×4,0,0,0,keyLen,salt×2,
 *   lifetime×2]` hands the client a new session key (and its salt) in front of the protobuf answer;
 * - a session packet `[12,11,2,3,salt×2,crc×4,flags,0] cipher` is opened with the session key of its salt; an unknown
 *   (or expired) salt is answered `[12,11,0x22,...]`: "renew the session" (the client then makes a first contact).
 * The server keys are the zero placeholders the client holds (ProtocolClient.defaultKey, PacketV6Codec.seedBytes).
 * Inside: protobuf RequestMessage (1 requestId, 2 mid, 3 imei, 4 imsi, 5 type, 6 product, 7 combo, 9 flag,
 * 16 version, 117 payload = Base64 JSON) in, ResponseMessage (1 errorCode, 117 payload = Base64 JSON) out.
 *
 * /Commercial answers the apull styles of data/apull.json: the entries whose page_id/sub_page_id are the request's
 * page (and whose channel, if given, is the request's exts.extra_info.portal_news_c), their style/mv_style/
 * activity_style/news_style lists joined. /CommercialDoting records the decoded dot reports ({@link #dots()}).
 * The URLs that apull.json names on cdn.example (splash materials, images, landing pages) and on adstats.example
 * (event_track notify_url, gxb_ex pvU/clickU reports) are served too: files get bytes, reports get 200; the
 * pictures among them are taken over by {@link ImageEndpoints}, registered after.
 */
public class CommercialEndpoints {

    static final String HOST = "adstats.example";
    private static final String KEY_DOTS = "standin.dots";
    private static final byte[][] SERVER_KEYS = {new byte[32], new byte[32]};
    private static final byte[] SEED = new byte[24];
    private static final int SESSION_MINUTES = 30;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Session keys by salt. */
    private static final Map<Integer, byte[]> SESSIONS = new HashMap<Integer, byte[]>();

    static void register(final Store store) {
        StandInServer.route(HOST, "/Commercial", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return exchange(request.bytes, new Answerer() {
                    @Override
                    public JSONObject answer(Map<Integer, Object> message, JSONObject query) throws Exception {
                        return apull(store, query);
                    }
                });
            }
        });
        StandInServer.route(HOST, "/CommercialDoting", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return exchange(request.bytes, new Answerer() {
                    @Override
                    public JSONObject answer(Map<Integer, Object> message, JSONObject query) throws Exception {
                        recordDot(message, query);
                        return null;
                    }
                });
            }
        });
        try {
            for (String url : urls(read(store, "apull.json"), new ArrayList<String>())) {
                final URL u = new URL(url);
                StandInServer.route(u.getHost(), u.getPath(), new StandInServer.Endpoint() {
                    @Override
                    public StandInServer.Response answer(StandInServer.Request request) {
                        if (HOST.equals(request.host)) {
                            return new StandInServer.Response(200, "text/plain", new byte[0]);
                        }
                        return new StandInServer.Response(200, "application/octet-stream",
                                ("stand-in file " + request.path).getBytes(StandInServer.UTF8));
                    }
                });
            }
        } catch (Exception e) {
            // no apull.json: no files to serve
        }
    }

    /** The dot reports received (decoded payload JSON plus "combo" of the message), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<JSONObject> dots() throws Exception {
        List<JSONObject> result = new ArrayList<JSONObject>();
        Object list = System.getProperties().get(KEY_DOTS);
        if (list instanceof List) {
            synchronized (list) {
                for (String s : (List<String>) list) {
                    result.add(new JSONObject(s));
                }
            }
        }
        return result;
    }

    /** Forgets the dot reports received so far. */
    @SuppressWarnings("unchecked")
    public static void clearDots() {
        Object list = System.getProperties().get(KEY_DOTS);
        if (list instanceof List) {
            ((List<String>) list).clear();
        }
    }

    /** Forgets every session: the next session packet of a client is asked to renew. */
    public static void dropSessions() {
        synchronized (SESSIONS) {
            SESSIONS.clear();
        }
    }

    @SuppressWarnings("unchecked")
    private static void recordDot(Map<Integer, Object> message, JSONObject query) throws Exception {
        synchronized (System.getProperties()) {
            if (!(System.getProperties().get(KEY_DOTS) instanceof List)) {
                System.getProperties().put(KEY_DOTS, Collections.synchronizedList(new ArrayList<String>()));
            }
        }
        JSONObject record = new JSONObject(query.toString());
        record.put("combo", String.valueOf(message.get(7)));
        ((List<String>) System.getProperties().get(KEY_DOTS)).add(record.toString());
    }

    interface Answerer {
        /** The payload JSON of the answer (null: none) for the request message and its decoded payload. */
        JSONObject answer(Map<Integer, Object> message, JSONObject query) throws Exception;
    }

    /** Opens the packet, lets the answerer answer its payload and seals the answer the way the packet came. */
    static StandInServer.Response exchange(byte[] packet, Answerer answerer) throws Exception {
        boolean first = packet.length >= 14 && packet[0] == 14 && packet[1] == 6;
        byte[] key;
        byte[] cipher;
        if (first) {
            int tokenLen = packet[5] * 8;
            byte[] token = Arrays.copyOfRange(packet, 14, 14 + tokenLen);
            key = unwrapKey(SERVER_KEYS[packet[4] - 1], SEED, token);
            cipher = Arrays.copyOfRange(packet, 14 + tokenLen, packet.length);
        } else if (packet.length >= 12 && packet[0] == 12 && packet[1] == 11) {
            synchronized (SESSIONS) {
                key = SESSIONS.get(salt(packet[4], packet[5]));
            }
            if (key == null) {
                return binary(new byte[]{12, 11, 0x22, 0, packet[4], packet[5], 0, 0, 0, 0, 0, 0});
            }
            cipher = Arrays.copyOfRange(packet, 12, packet.length);
        } else {
            return new StandInServer.Response(400, "text/plain", "not a packet".getBytes(StandInServer.UTF8));
        }
        byte[] plain = PayloadPacker.unpack(BlockCipher.decrypt(key, cipher));
        if (KeyEncoder.checksum(plain) != CodecUtils.bytesToInt(Arrays.copyOfRange(packet, 6, 10), true)) {
            return new StandInServer.Response(400, "text/plain", "bad checksum".getBytes(StandInServer.UTF8));
        }
        Map<Integer, Object> message = parseMessage(plain);
        JSONObject query = new JSONObject();
        if (message.get(117) instanceof byte[]) {
            query = new JSONObject(new String(Base64.getDecoder().decode((byte[]) message.get(117)), StandInServer.UTF8));
        }
        JSONObject payload = answerer.answer(message, query);
        ResponseMessage.ResponseMessageBuilder builder = ResponseMessage.builder().setErrorCode(0);
        if (payload != null) {
            builder.setField117(ByteString.copyFromUtf8(
                    Base64.getEncoder().encodeToString(payload.toString().getBytes(StandInServer.UTF8))));
        }
        byte[] answer = builder.build().toByteArray();

        if (!first) {
            byte[] header = {12, 11, 2, 0, packet[4], packet[5], 0, 0, 0, 0, 0x0A, 0};
            System.arraycopy(CodecUtils.intToBytes(KeyEncoder.checksum(answer), true), 0, header, 6, 4);
            return binary(concat(header, BlockCipher.encrypt(key, PayloadPacker.pack(answer))));
        }
        // a new session: its key goes in front of the answer, its salt and lifetime in the header
        byte[] sessionKey = new byte[16];
        RANDOM.nextBytes(sessionKey);
        byte[] salt = new byte[2];
        synchronized (SESSIONS) {
            do {
                RANDOM.nextBytes(salt);
            } while (SESSIONS.containsKey(salt(salt[0], salt[1])));
            SESSIONS.put(salt(salt[0], salt[1]), sessionKey);
        }
        byte[] sealed = concat(sessionKey, answer);
        byte[] header = {16, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) sessionKey.length, salt[0], salt[1],
                (byte) (SESSION_MINUTES >> 8), (byte) SESSION_MINUTES};
        System.arraycopy(CodecUtils.intToBytes(KeyEncoder.checksum(sealed), true), 0, header, 4, 4);
        return binary(concat(header, BlockCipher.encrypt(key, PayloadPacker.pack(sealed))));
    }

    /** The styles of apull.json for the request's page, sub-page and channel. */
    static JSONObject apull(Store store, JSONObject query) throws Exception {
        String page = query.optString("page_id");
        String subPage = query.optString("sub_page_id");
        JSONObject exts = query.optJSONObject("exts");
        JSONObject extraInfo = exts == null ? null : exts.optJSONObject("extra_info");
        String channel = extraInfo == null ? "" : extraInfo.optString("portal_news_c");
        JSONObject result = new JSONObject();
        String[] styles = {"style", "mv_style", "activity_style", "news_style"};
        for (String style : styles) {
            result.put(style, new JSONArray());
        }
        JSONArray entries = (JSONArray) read(store, "apull.json");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (!page.equals(entry.optString("page_id")) || !subPage.equals(entry.optString("sub_page_id"))
                    || (entry.has("channel") && !entry.optString("channel").equals(channel))) {
                continue;
            }
            for (String style : styles) {
                JSONArray list = entry.optJSONArray(style);
                for (int j = 0; list != null && j < list.length(); j++) {
                    result.getJSONArray(style).put(list.get(j));
                }
            }
        }
        return result;
    }

    /** The protobuf fields: varints as Integer, length-delimited as byte[] (strings are decoded by the reader). */
    static Map<Integer, Object> parseMessage(byte[] data) throws Exception {
        Map<Integer, Object> fields = new HashMap<Integer, Object>();
        CodedInputStream in = CodedInputStream.newInstance(data);
        int tag;
        while ((tag = in.readTag()) != 0) {
            int number = WireFormat.getTagFieldNumber(tag);
            int wire = WireFormat.getTagWireType(tag);
            if (wire == WireFormat.WIRETYPE_VARINT) {
                fields.put(number, in.readInt32());
            } else if (wire == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                byte[] bytes = in.readByteArray();
                fields.put(number, number >= 117 ? bytes : new String(bytes, StandInServer.UTF8));
            } else {
                in.skipField(tag);
            }
        }
        return fields;
    }

    private static byte[] unwrapKey(byte[] serverKey, byte[] seed, byte[] token) throws Exception {
        byte[] wrap = new byte[16];
        for (int i = 0; i < wrap.length; i++) {
            wrap[i] = (byte) (serverKey[i] ^ seed[i % seed.length]);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(wrap, "AES"));
        return cipher.doFinal(token);
    }

    /** Every http URL in the data (values of any depth, and URLs inside JSON text values). */
    private static List<String> urls(Object value, List<String> into) throws Exception {
        if (value instanceof String) {
            String s = (String) value;
            if (s.startsWith("http://")) {
                into.add(s);
            } else if (s.startsWith("[") || s.startsWith("{")) {
                urls(s.startsWith("[") ? new JSONArray(s) : new JSONObject(s), into);
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                urls(((JSONArray) value).get(i), into);
            }
        } else if (value instanceof JSONObject) {
            java.util.Iterator<String> names = ((JSONObject) value).keys();
            while (names.hasNext()) {
                urls(((JSONObject) value).get(names.next()), into);
            }
        }
        return into;
    }

    private static Object read(Store store, String name) throws Exception {
        InputStream in = new FileInputStream(new File(store.dir(), name));
        try {
            return new JSONArray(new String(StandInServer.readAll(in), StandInServer.UTF8));
        } finally {
            in.close();
        }
    }

    private static int salt(byte a, byte b) {
        return ((a & 0xFF) << 8) | (b & 0xFF);
    }

    private static StandInServer.Response binary(byte[] body) {
        return new StandInServer.Response(200, "application/octet-stream", body);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
