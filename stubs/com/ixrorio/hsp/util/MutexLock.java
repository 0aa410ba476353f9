/*
 * Stand-in for the HSP SDK's one-shot lock: a thread waits in lock until another unlocks, and reads
 * the data the other left. An unlock that comes first is kept, so lock then returns at once.
 */
package com.ixrorio.hsp.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MutexLock {

    private final CountDownLatch latch = new CountDownLatch(1);
    private final Map<String, Object> data = new HashMap<String, Object>();

    private MutexLock() {
    }

    public static MutexLock createLock() {
        return new MutexLock();
    }

    public synchronized void setData(String key, Object value) {
        data.put(key, value);
    }

    public synchronized Object getData(String key) {
        return data.get(key);
    }

    public void lock() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits at most timeoutMillis.
     */
    public void lock(long timeoutMillis) {
        try {
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void unlock() {
        latch.countDown();
    }
}
