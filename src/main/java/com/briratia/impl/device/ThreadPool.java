/*
 * Runs the library's background tasks on one shared pool of four threads, which is created when
 * the class loads and never shut down. When all four threads are busy, newFixedThreadPool holds
 * further tasks in an unbounded queue until a thread is free.
 */
package com.briratia.impl.device;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The library's background threads: network, database and file work runs here.
 */
public final class ThreadPool {
    private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "briratia-worker");
            // Daemon threads do not keep the process alive when only they remain.
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPool() {
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
