/*
 * Sends an encoded packet and returns the raw reply bytes, or null. In async mode it first submits
 * a UDP query to port 53 of the configured DNS server on a shared single-thread executor and waits
 * up to 500 ms. If that wait times out, it falls back to an HTTP POST linked to the task, so that
 * the task's completion aborts the POST. If HTTP then yields nothing, it waits without limit for
 * the UDP result. In sync mode, or when the UDP attempt fails or returns null within the wait,
 * only the HTTP POST is used.
 */
package com.qihoo360.newssdk.transport;

import android.net.http.AndroidHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class RequestSender {
    
    /**
     * Runs queryDns on the executor thread so that send can bound the wait with a timeout.
     */
    class DnsQueryTask implements Callable<byte[]>{ 
        byte[] payload = null;
        
        DnsQueryTask(byte[] packet) {
            payload = packet;
        }
       
        @Override
        public byte[] call() {
            return resolve();
        }
        
        public byte[] resolve() {
            byte[] result = null;
            
            
            result = queryDns(payload);
            
            return result;
        }
    }
    
    /**
     * A FutureTask whose completion aborts the linked POST. When UDP answers first, execute
     * throws, postHttp returns null, and send then collects the UDP result.
     */
    class HttpRequestTask extends FutureTask<byte[]> {
        
        HttpPost request = null;
        
        HttpRequestTask(Callable<byte[]> callable) {
            super(callable);
        }
        
        void setRequest(HttpPost method) {
            request = method;
        }

        @Override
        protected void done() {
            // 关闭链接
            try {
                if (request != null) {
                    request.abort();
                }
            } catch (Exception e) {
                // ignore
                e.printStackTrace();
            }
        }

    }
    
    private String url = null;
    private String dnsServer = null;
    private boolean async = false;
    
    /**
     * Static and created by the first async instance, so all async senders share one thread and
     * their queries run one at a time.
     */
    private static ExecutorService executor = null;
    
    RequestSender(String url, String dns, boolean async) {
        this.url = url;
        this.dnsServer = dns;
        this.async = async;
        
        if (this.async && executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }
    
    byte[] send(byte[] packet) {
        byte[] result = null;
        
        boolean messageTimeout = false;
        
        HttpRequestTask request = null;
        if (async) {
            DnsQueryTask dnsTask = new DnsQueryTask(packet);
            request = new HttpRequestTask(dnsTask);
            executor.submit(request);
            
            try {
                // After 500 ms without a result, HTTP takes over while the UDP task keeps running.
                result = request.get(500, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
            } catch (TimeoutException e) {
                messageTimeout =true;
            } catch (Exception e) {
            }
        }
        
        if (messageTimeout) {
            // Passes the running task so that its done() can abort this POST.
            result = postHttp(packet, request);
        } else {
            result = postHttp(packet, null);
        }
        
        // 获取结果
        if (result == null && messageTimeout) {
            try {
                result = request.get();
            } catch (Exception e) {
            }
        }
        
        
        return result;
    }
    
    /**
     * Posts the packet with a 15-second connection timeout and reads the body only for status 200.
     * Any exception or error gives null, and the client is closed in every case.
     */
    private byte[] postHttp(byte[] packet, HttpRequestTask requestTask) {
        byte[] result = null;
        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("");
        HttpPost httpPost = new HttpPost(url);
        // 设置请求
        ByteArrayEntity entity = new ByteArrayEntity(packet);
        httpPost.setEntity(entity);
        // 超时处理
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
        httpPost.setParams(httpParameters);
        if (requestTask != null) {
            // Registered before execute, so an abort from the task can interrupt a POST that is
            // already in progress.
            requestTask.setRequest(httpPost);
        }
        
        try {
            HttpResponse response = httpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream in = response.getEntity().getContent();
                ByteArrayOutputStream resultBuffer = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len = 0;
                // Reads until the stream reports no more bytes, collecting the whole body in
                // memory.
                while((len = in.read(buffer)) > 0) {
                    resultBuffer.write(buffer, 0, len);
                }
                result = resultBuffer.toByteArray();
            }
                        
        } catch (ConnectTimeoutException e) {
        } catch (IOException e) {
        } catch (Exception | Error e) {
        } finally {
            httpClient.close();
        }
        
        return result;
    }
    
    /**
     * Sends the packet as one UDP datagram to port 53 and waits up to 5 seconds for one reply. A
     * timeout or any other exception returns null.
     */
    private byte[] queryDns(byte[] packet) {
        byte[] result = null;
        
        try{
            InetAddress name = InetAddress.getByName(dnsServer);
            DatagramSocket socket = new DatagramSocket();
            DatagramPacket request = new DatagramPacket(packet, packet.length, name, 53);
            socket.setSoTimeout(5000);
            socket.send(request);
        
            // Any datagram longer than this buffer is truncated to 1472 bytes.
            int dnsLimit = 1472;
            byte[] buf = new byte[dnsLimit];
            DatagramPacket response = new DatagramPacket(buf, dnsLimit);
            socket.receive(response);
            int len = response.getLength();
            // getData returns the whole buffer, so only the first len bytes are copied.
            byte[] recv = response.getData();
            result = new byte[len];
            for (int i = 0; i < len; i++) {
                result[i] = recv[i];
            }
            socket.close();
        } catch (Exception e){
            
        }
        
        return result;
    }    
}
