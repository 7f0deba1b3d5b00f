package com.rd.lib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the video kit's closed core (not served by any registry): runs work on a shared thread pool. */
public class ThreadPoolUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void executeEx(Runnable r) {
        POOL.execute(r);
    }
}
