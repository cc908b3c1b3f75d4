package com.huawei.welook.pc.common;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory whose threads carry the given name.
 */
public class WeThreadFactory implements ThreadFactory {
    private final String name;

    public WeThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // All threads from one factory share the same name, with no counter appended.
        return new Thread(runnable, name);
    }
}
