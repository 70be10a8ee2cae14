/*
 * One item of the update list, which Gson fills from LoginParser.Answer.update by matching JSON
 * keys to field names; toString prints packageName, url and version and leaves out tips.
 */
package com.rendara.data;

/**
 * 服务器返回的更新项: 包名, 下载地址(相对地址接数据主机), 版本号, 提示
 */
public class UpdateApp {
    public String packageName;
    public String url;
    public int version;
    public String tips;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public String getTips() {
        return tips;
    }

    @Override
    public String toString() {
        return String.format("%s %s %d", packageName, url, version);
    }
}
