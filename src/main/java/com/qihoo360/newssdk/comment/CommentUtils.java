/*
 * Provides static helpers for comment lists. One merges fresh server comments with cached ones,
 * dropping cached entries that the server list already covers by date. The others read and write
 * the cache as a JSON array stored through ActionCounter under the KeyEncoder-encoded document id.
 * Writes happen on a new background thread, and reads return null on any failure.
 */
package com.qihoo360.newssdk.comment;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.transport.crypto.KeyEncoder;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.counter.ActionCounter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class CommentUtils {

    // 合并评论，已存在缓存对象从list中移除
    public static List<InfoCommentData> combineComments(List<InfoCommentData> serveData, List<InfoCommentData> cacheData) {
        List<InfoCommentData> combineData = new ArrayList<InfoCommentData>();

        if (serveData == null || serveData.size() == 0) { // 服务器数据不存在时，返回缓存数据
            if (cacheData != null) {
                combineData.addAll(cacheData);
            }

            return combineData;
        }

        if (cacheData == null || cacheData.size() == 0) {// 缓存数据不存在时，返回服务器数据
            if (serveData != null) {
                combineData.addAll(serveData);
            }

            return combineData;
        }

        // Only the first and last server entries are compared, so the server list is assumed to be
        // ordered by date in one direction.
        InfoCommentData serverFirstComment = serveData.get(0);
        InfoCommentData serverLastComment = serveData.get(serveData.size() - 1);

        Date compareTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date serverFirstTime = sdf.parse(serverFirstComment.pdate);
            Date serverLastTime = sdf.parse(serverLastComment.pdate);

            // The newer end becomes the reference; on equal dates the first entry is kept.
            if (serverFirstTime.compareTo(serverLastTime) < 0) { // 取较新的日期
                serverFirstComment = serverLastComment;
                compareTime = serverLastTime;
            } else {
                compareTime = serverFirstTime;
            }

            // Prunes cacheData in place from its end. For example, with a reference of 10:05, a
            // cached 10:03 is removed, a 10:05 is removed only if it equals the reference comment,
            // and a 10:07 stops the scan, keeping every entry above it.
            for (int i = cacheData.size() - 1; i >= 0; i--) {
                InfoCommentData comment = cacheData.get(i);
                if (comment == null) {
                    cacheData.remove(i);
                    continue;
                }

                int comValue = compareTime.compareTo(sdf.parse(comment.pdate));
                if (comValue > 0) { // 时间较老，移除
                    cacheData.remove(i);
                } else if (comValue == 0) { // 时间相同时只移除相同的评论
                    if (serverFirstComment.equals(comment)) {
                        cacheData.remove(i);
                    }
                } else { // 时间较新，直接跳出
                    break;
                }
            }

            // Surviving cached comments come before server comments in the result.
            combineData.addAll(cacheData);
            combineData.addAll(serveData);
        } catch (Throwable e) {
            e.printStackTrace();
            // If a date fails to parse, whatever remains of the cache is concatenated as is,
            // including entries already pruned from it.
            combineData.addAll(cacheData);
            combineData.addAll(serveData);
        }

        return combineData;
    }

    //获取缓存数据
    public static List<InfoCommentData> getCacheData(Context context, String docId) {
        // Returns null for an empty id, absent data or unparseable JSON; entries that
        // InfoCommentData.create rejects are skipped.
        if(TextUtils.isEmpty(docId))
            return null;
        
        String data = ActionCounter.getCommit(KeyEncoder.encode(docId));
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);
                if(array == null)
                    return null;
                
                List<InfoCommentData> commentData = new ArrayList<InfoCommentData>();
                for(int i = 0; i < array.length(); i++){
                    InfoCommentData comData = InfoCommentData.create(array.optJSONObject(i));
                    if(comData != null){
                        commentData.add(comData);
                    }
                }

                return commentData;
            }catch (Throwable e){
            }
        }

        return null;
    }

    // 在后台线程中缓存评论
    public static void writeCachetoDisk(Context context, final String docId, final List<InfoCommentData> hotWonderfulCmtList){
        if(TextUtils.isEmpty(docId)) {
            return;
        }

        // Each call starts a new thread; a null list writes nothing, and errors are dropped
        // without reaching the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray hotArray = new JSONArray();
                    if(hotWonderfulCmtList != null) {
                        for (InfoCommentData data : hotWonderfulCmtList) {
                            // Each comment's own JSON is stored, the same form getCacheData passes
                            // back to InfoCommentData.create.
                            hotArray.put(data.getOrgJson());
                        }
                        ActionCounter.setCommit(KeyEncoder.encode(docId), hotArray.toString());
                    }
                }catch (Throwable e){

                }
            }
        }).start();
    }
}
