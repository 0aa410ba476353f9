package com.zenviren.belsavia

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Runs the main looper until done() holds; background work posts its answers there.
 */
fun awaitMain(timeoutMillis: Long = 30_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(5)
    }
}

/**
 * Runs block on a worker thread, as HSP's blocking calls run, while the main looper keeps going.
 */
fun <T> offMain(block: () -> T): T {
    val executor = Executors.newSingleThreadExecutor()
    try {
        val future = executor.submit(Callable { block() })
        awaitMain { future.isDone }
        return future.get()
    } finally {
        executor.shutdown()
    }
}
