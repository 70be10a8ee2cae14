/*
 * Tracks one ping run: its host, running flag, background Future, loss percentage and queue.
 * release stops the run by cancelling the Future and clearing running; host, lossPkgNum and queue
 * keep their values.
 */
package com.rendara.data;

import java.util.concurrent.Future;

/**
 * 一次ping的状态; ping命令不存在或未完成时丢包率为100
 */
public class PingHelper {
    public String host;
    public boolean running;
    public Future<?> task;
    public int lossPkgNum = 100;
    public String queue;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setTask(Future<?> task) {
        this.task = task;
    }

    public int getLossPkgNum() {
        return lossPkgNum;
    }

    public void setLossPkgNum(int lossPkgNum) {
        this.lossPkgNum = lossPkgNum;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    /**
     * Passing true interrupts the worker thread if the task has already started. task is then
     * nulled, so a second release only clears running again.
     */
    public void release() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        running = false;
    }
}
