package cn.welsania.puppycam;

import java.util.concurrent.Executors;

import m.m.b.a;
import m.m.c.h_2;

public final class ExecutorFactory extends h_2 implements a {
    public static final ExecutorFactory INSTANCE = new ExecutorFactory();

    public ExecutorFactory() {
        super(0);
    }

    @Override
    public final Object a() {
        // Each call builds a new single-thread executor, so its tasks run in submission order.
        return Executors.newSingleThreadExecutor();
    }
}
