/*
 * Keeps a small process-wide list of recent network samples and serializes it for reporting. add
 * appends a sample and trims the oldest, while toJsonArray and toBase64 produce JSON and Base64
 * forms of the current list. add and toJsonArray are synchronized on the class.
 */
package com.qihoo360.newssdk.task;

import android.util.Base64;

import com.qihoo360.newssdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetStats {

    /**
     * Created by the first add; until then toJsonArray returns an empty string rather than "[]".
     */
    private static List<Sample> samples;

    public static synchronized void add(long timeDelay, int statusLine, int netStatus) {
        if (samples == null) {
            samples = new ArrayList<>();
        }

        Sample sample = new Sample();
        sample.timeDelay = timeDelay;
        sample.httpStatus = statusLine;
        sample.netStatus = netStatus;
        samples.add(sample);

        // keep only the five most recent samples
        while (samples.size() > 5) {
            // Index 0 is the oldest, so after seven adds samples 3 to 7 remain.
            samples.remove(0);
        }
    }

    public static synchronized String toJsonArray() {
        if (samples == null) {
            return "";
        }

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < samples.size(); i++) {
            JsonUtils.addJsonObject(jsonArray, samples.get(i).toJson());
        }

        return jsonArray.toString();
    }

    public static String toBase64() {
        // Not synchronized itself but reads through the synchronized toJsonArray; with no samples
        // yet it encodes an empty string.
        return String.valueOf(Base64.encodeToString(toJsonArray().getBytes(), Base64.NO_WRAP));
    }

    public static class Sample {
        /**
         * Plain static fields, not constants, holding the codes GetFetchTask and PostFetchTask
         * report.
         */
        public static int STATUS_OK = 1;
        public static int STATUS_ERROR = 2;
        public static int STATUS_TIMEOUT = 3;
        public static int STATUS_UNKNOWN = 4;
        
        public long timeDelay;
        public int httpStatus;
        public int netStatus;

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.putLong(jsonObject, "time_delay", timeDelay);
            JsonUtils.putInt(jsonObject, "http_status", httpStatus);
            JsonUtils.putInt(jsonObject, "net_status", netStatus);
            return jsonObject;
        }
    }
}
