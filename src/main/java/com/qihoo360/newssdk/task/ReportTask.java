/*
 * Base for fire-and-forget reporters: a static pool of three threads, separate from the fetch
 * pool, runs the work each subclass queues in start.
 */
package com.qihoo360.newssdk.task;

import com.qihoo360.newssdk.NewsSDK;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class ReportTask {

    public static final boolean DEBUG = NewsSDK.isDebug();

    protected static ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    protected Future<?> future;

    public abstract void start();

    /**
     * Each call queues another run, so calling it twice sends the report twice.
     */
    public void execute() {
        start();
    }

}
