/*
 * A single resource-loading step, run by calling run with no arguments.
 */
package com.huawei.welook.pc.view.utils.LoadSources;

/**
 * 一个资源加载
 *
 */
public interface LoadCell {
    public abstract void run();
}
