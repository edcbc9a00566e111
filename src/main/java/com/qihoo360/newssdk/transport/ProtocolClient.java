/*
 * Public entry point for sending a protocol packet and getting back a Response whose data is null
 * on failure. fetch looks up a cached Session for the key pair and chooses between the full
 * handshake codec and the lighter session codec. When the session codec fails with status 2, fetch
 * runs a new handshake that overwrites the same Session object. Every successful handshake is
 * stored in a static cache shared by all instances. request blocks the calling thread until
 * RequestSender returns.
 */
package com.qihoo360.newssdk.transport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class ProtocolClient {
    
    /**
     * data stays null for empty input and for any failed exchange.
     */
    public static class Response {
        public byte[] data;
    } 
    
    public interface Callback {
        public void onResult(byte[] packet, Response response);
    }
    
    private static class PendingRequest {
        byte[] key;
        Response result;
        Callback callback;
    }
    
    static final int MSG_ON_REQUEST_RESULT = 1;
    
    /**
     * Runs callbacks on the main looper: a MSG_ON_REQUEST_RESULT message carrying a PendingRequest
     * calls its callback with the stored key and result.
     */
    private class MainHandler extends Handler {
        MainHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ON_REQUEST_RESULT:
                    PendingRequest request = (PendingRequest)msg.obj;
                    request.callback.onResult(request.key, request.result);
                    break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
        
    }

    private final MainHandler handler = new MainHandler(Looper.getMainLooper());
    
    // key,session,salt
    private static Map<byte[][], PacketV6Codec.Session> cache = new HashMap<>();

    /**
     * Two 32-byte long-term keys that PacketV6Codec indexes by slot 1 or 2.
     */
    private static final byte[][] defaultKey = {new byte[32], new byte[32]};

    private byte[][] key = defaultKey;

    /**
     * Sent as the flags byte in handshakes and as the type byte in session packets.
     */
    private int protocolVersion = 0x0A;
    
    private RequestSender client = null;
    
    public ProtocolClient(String url, String dnsServer, boolean dnsAsyncMode) {
        client = new RequestSender(url, dnsServer, dnsAsyncMode);
    }
    
    public Response request(byte[] packet) {
        // 请求
        return fetch(packet);
    } 

    /**
     * Returns null when there is no entry, when it has expired, or when it has no key; any of
     * these forces a new handshake. An entry whose expireTime equals now counts as expired.
     */
    private static PacketV6Codec.Session getCached(byte[][] key) {
        PacketV6Codec.Session cached = null;
        
        long now = System.currentTimeMillis();
        if (key == null) {
            key = defaultKey;
        }
        cached = cache.get(key);
        
        if (cached != null) {
            // 过期
            if (now >= cached.expireTime) {
                cached = null;
            } else {
                // 秘钥问题
                if (cached.key == null) {
                    cached = null;
                }
            }
        }
        
        return cached;
    }
    
    private Response fetch(byte[] data) {
        Response result = new Response();
        // 无效数据
        if (data == null || data.length == 0) {
            return result;
        }
        
        PacketV6Codec.Session session = getCached(key);
        // 新的会话
        if (session == null) {
            // An empty Session that decode fills in only when the handshake reply checks out.
            session = new PacketV6Codec.Session();
            PacketV6Codec codec = new PacketV6Codec(client, key, (byte)protocolVersion);
            result.data = codec.exchange(data, session);
            // 设置Cache
            if (result.data != null) {
                // Only successful handshakes are cached, so a failed one is retried from scratch
                // on the next call.
                cache.put(key, session);
            }
        } else {
            // 请求
            PacketCodec codec = new PacketCodec(client, session.key, session.salt, (byte)protocolVersion);
            result.data = codec.exchange(data);
            // Only status 2 triggers a renewed handshake; any other failure returns null data
            // without retrying.
            if (result.data == null && codec.getStatus() == 2) {
                // 重新来过
                PacketV6Codec v6codec = new PacketV6Codec(client, key, (byte)protocolVersion);
                result.data = v6codec.exchange(data, session);
                // 设置Cache
                if (result.data != null) {
                    cache.put(key, session);
                }
            }
        }
               
        return result;
    }
    
    
}
