/*
 * Keeps an ordered list of API hosts, a list of data hosts and the current index into each. init
 * builds the API list from a system property, or from the passed host plus the default. It then
 * restores a host remembered in AppAdapter and aligns the data index with the API index.
 * switchNextApiHost and setHostForCurApi move the API index. Every method that touches the lists
 * is synchronized on the singleton.
 */
package com.rendara.utils;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.R;

import java.util.ArrayList;
import java.util.List;

/**
 * API主机 (init传入的主机和默认主机, 依次切换) 与数据主机 (与当前API主机同序号);
 * 设置 rendara.api.host / rendara.data.host 可改
 */
public class HostUtil {
    public static final String API_HOST = "http://api.licence.example/api";
    public static final String DATA_HOST = "http://www.notice-host.example";
    public static HostUtil ins;

    public List<String> apiHosts = new ArrayList<>();
    public List<String> dataHosts = new ArrayList<>();
    public int curApiIdx;
    public int curDataIdx;
    // 主机列表没有数据接口下发, 登录成功的API主机要记下
    public boolean apiHostsNoDataApi = true;

    public static synchronized HostUtil Ins() {
        if (ins == null) {
            ins = new HostUtil();
        }
        return ins;
    }

    /**
     * A set rendara.api.host replaces the whole list, so only that host is used and switching
     * stays on it.
     */
    public synchronized void init(Context context, String innerHost) {
        apiHosts.clear();
        dataHosts.clear();
        String apiHost = System.getProperty("rendara.api.host");
        if (!TextUtils.isEmpty(apiHost)) {
            apiHosts.add(apiHost);
        } else {
            if (!TextUtils.isEmpty(innerHost)) {
                apiHosts.add(innerHost);
            }
            // contains keeps the default from appearing twice when innerHost equals it.
            if (!apiHosts.contains(API_HOST)) {
                apiHosts.add(API_HOST);
            }
        }
        dataHosts.add(System.getProperty("rendara.data.host", DATA_HOST));
        curApiIdx = 0;
        String specHost = AppAdapter.getInstance().getStr(
                context.getString(R.string.cache_spec_api_hosts));
        // The check is > 0 rather than >= 0: a saved host at index 0 is already the starting host.
        // An empty or unknown saved value gives -1 and is ignored.
        if (apiHosts.indexOf(specHost) > 0) {
            curApiIdx = apiHosts.indexOf(specHost);
        }
        syncApiAndDataHost(getCurApiHost());
    }

    public synchronized int getApiHostNum() {
        return apiHosts.size();
    }

    public boolean getApiHostsNoDataApi() {
        return apiHostsNoDataApi;
    }

    public synchronized String getCurApiHost() {
        if (apiHosts.isEmpty()) {
            return System.getProperty("rendara.api.host", API_HOST);
        }
        return apiHosts.get(curApiIdx);
    }

    public synchronized String getCurDataHost() {
        if (dataHosts.isEmpty()) {
            return System.getProperty("rendara.data.host", DATA_HOST);
        }
        return dataHosts.get(curDataIdx);
    }

    public synchronized void switchNextApiHost() {
        if (!apiHosts.isEmpty()) {
            // Wraps around; with two hosts the index goes 0, 1, 0.
            curApiIdx = (curApiIdx + 1) % apiHosts.size();
        }
    }

    public synchronized void setHostForCurApi(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // An unknown host is appended and becomes current, so the list can grow beyond what init
        // built.
        if (apiHosts.indexOf(host) < 0) {
            apiHosts.add(host);
        }
        curApiIdx = apiHosts.indexOf(host);
    }

    public synchronized void syncApiAndDataHost(String apiHost) {
        int idx = apiHosts.indexOf(apiHost);
        if (idx >= 0 && !dataHosts.isEmpty()) {
            // Data hosts pair with API hosts by index modulo their count, so with one data host
            // every API host maps to index 0.
            curDataIdx = idx % dataHosts.size();
        }
    }

    public synchronized void release() {
        apiHosts.clear();
        dataHosts.clear();
        curApiIdx = 0;
        curDataIdx = 0;
        // Dropping ins makes the next Ins() return a fresh object, which needs init again.
        ins = null;
    }
}
