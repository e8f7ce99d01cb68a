/*
 * Runs tasks on one shared cached pool, which reuses idle threads and starts new ones when all are
 * busy.
 */
package com.jalveren.gamesdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void submit(Runnable task) {
        executor.submit(task);
    }
}
