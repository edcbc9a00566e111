/*
 * Writes debug lines to logcat with a fixed-width header so messages line up in columns. The
 * header holds the thread name and HH:mm:ss time, padded or cut to 20 characters, then the
 * caller's file, line and method, padded or cut to 40. logLongString splits long text into
 * numbered chunks, and logStackTrace sends the current stack through logDebug.
 */
package com.qihoo360.newssdk.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * 输出一条字符串信息
     *
     * @param str
     */
    public static void logDebug(String tag, String str) {
        // trace[0] is this method, where the Throwable is created, so getCallerInfo reads
        // trace[1], the method that called logDebug. Calls that go through another wrapper report
        // that wrapper instead.
        Log.d(tag, String.format("❖ %s %s ❖   %s", getThreadTime(), getCallerInfo(new Throwable().getStackTrace()), str));
    }

    /**
     * 输出一条带格式的信息
     *
     * @param fmtStr 格式串
     * @param args   输出参数
     */
    public static void logDebugFormatted(String tag, String fmtStr, Object... args) {
        // The caller's fmtStr is placed inside the header first, and the combined string is
        // formatted with args in a second pass. The header's own %s slots are already filled by
        // then.
        Log.d(tag, String.format(String.format("❖ %s %s ❖   %s", getThreadTime(), getCallerInfo(new Throwable().getStackTrace()), fmtStr), args));
    }

    public static void logLongString(String tag, String prefix, String str) {
        // 每次打印1200个字符
        final int length = 400 * 3;
        StringReader reader = new StringReader(str);
        char[] ch = new char[length];
        int readByte;
        int index = 0;

        try {
            while ((readByte = reader.read(ch)) != -1) {
                String ss = new String(ch, 0, readByte);
                Log.d(tag, prefix + "(" + (index++) + ")======\r\n" + ss);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            reader.close();
        }
    }

    /**
     * 获取调用处的文件名、行号和方法名
     */
    private static String getCallerInfo(StackTraceElement[] trace) {
        String callerInfo = "";
        if (trace.length > 1 && trace[1] != null) {
            String fileName = trace[1].getFileName();
            if (fileName != null) {
                int lastDot = fileName.lastIndexOf(".");
                if (lastDot > 0) {
                    fileName = fileName.substring(0, lastDot);
                }
                callerInfo = String.format("%s.%d.%s()",
                        fileName,
                        trace[1].getLineNumber(),
                        trace[1].getMethodName());
            }
        }
        return padOrTruncate(callerInfo, 40);
    }

    /**
     * 获取当前线程名和当前的时间
     */
    private static String getThreadTime() {
        return padOrTruncate(Thread.currentThread().getName() + " " + getCurrentTime(), 20);
    }

    /**
     * 将时间格式化为字符串
     */
    private static synchronized String getCurrentTime() {
        // SimpleDateFormat keeps mutable state, so the shared instance is used only under the
        // class lock.
        return timeFormat.format(new Date());
    }

    /**
     * 按指定的长度截取或补齐字符串
     *
     * @param str    输入串，支持为null
     * @param length 指定的长度， 必须为正数
     */
    private static String padOrTruncate(String str, int length) {
        // Example: ("abc", 5) gives "abc  ", and ("abcdef", 4) gives "abcd".
        if (str == null || length <= 0) {
            return "";
        }
        int len = str.length();
        if (len > length) {
            return str.substring(0, length);
        } else {
            StringBuilder builder = new StringBuilder(str);
            for (int i = len; i < length; ++i) {
                builder.append(" ");
            }
            return builder.toString();
        }
    }

    /**
     * 打印堆栈
     *
     * @param tag
     */
    public static void logStackTrace(String tag) {
        // Frames are joined with a newline and a tab. The first frame is this method, and
        // logDebug's header names logStackTrace as the caller.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] elementList = new Throwable().getStackTrace();
        if (elementList != null) {
            for (int index = 0; index < elementList.length; index++) {
                StackTraceElement element = elementList[index];
                sb.append(element);
                if (index != elementList.length - 1) {
                    sb.append("\n\t");
                }
            }
            if (TextUtils.isEmpty(tag)) {
                System.out.println(sb);
            } else {
                Logger.logDebug(tag, sb.toString());
            }
        }
    }
}
