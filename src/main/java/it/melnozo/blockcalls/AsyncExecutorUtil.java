/*
 * Holds one shared executor, created when the class loads, so background tasks reuse a fixed pool
 * of three threads.
 */
package it.melnozo.blockcalls;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncExecutorUtil {

    private static final AsyncExecutorUtil INSTANCE = new AsyncExecutorUtil();

    private final Executor EXECUTOR;

    private AsyncExecutorUtil(){

        // Tasks submitted while all three threads are busy wait in the pool's queue.
        EXECUTOR = Executors.newFixedThreadPool(3);
    }

    public Executor getExecutor(){
        return EXECUTOR;
    }

    public static AsyncExecutorUtil getInstance(){
        return INSTANCE;
    }
}
