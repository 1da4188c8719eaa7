/*
 * Supplies a new single-thread executor on each invoke, as a shared zero-argument Kotlin function
 * that the LAN search activity uses to create its executor lazily.
 */
package cn.welsania.puppycam;

import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ExecutorFactory extends Lambda implements Function0 {
    public static final ExecutorFactory INSTANCE = new ExecutorFactory();

    public ExecutorFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return Executors.newSingleThreadExecutor();
    }
}
