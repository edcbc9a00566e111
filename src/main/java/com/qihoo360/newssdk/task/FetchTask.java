/*
 * Shared base for fetch tasks: one static pool of five threads runs every subclass's work, and
 * each task keeps its Future.
 */
package com.qihoo360.newssdk.task;

import com.qihoo360.newssdk.NewsSDK;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class FetchTask {

    public static final boolean DEBUG = NewsSDK.isDebug();

    protected static ExecutorService EXECUTOR = Executors.newFixedThreadPool(5);

    protected Future<?> future;

}
