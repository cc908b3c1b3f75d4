/*
 * Keeps resource-loading steps in one shared list and runs them in the order they were added, then
 * logs that loading ended.
 */
package com.huawei.welook.pc.view.utils.LoadSources;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加载所有资源
 *
 */
public class LoadSources
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LoadSources.class);

    private static LoadSources instance = null;

    private ArrayList<LoadCell> cells = new ArrayList<>();

    /**
     * get instance
     *
     * @return the shared instance
     */
    public static LoadSources getInstance()
    {
        // Created on the first call, so every later caller registers into and runs the same list.
        if (null == instance)
        {
            instance = new LoadSources();
        }
        return instance;
    }

    /**
     * 按注册顺序运行所有资源加载
     */
    public void invokeAll() {
        // An exception from any cell stops the loop, so later cells and the end log are skipped.
        for (LoadCell cell : cells) {
            cell.run();
        }
        LOGGER.info("load sources end.");
    }

    public void putLoadCell(LoadCell cell) {
        this.cells.add(cell);
    }

}
