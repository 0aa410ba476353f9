package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs HSP's background work, such as the server calls that follow a login, off the UI thread.
 */
public final class HSPThreadPoolManager {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    private HSPThreadPoolManager() {
    }

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
