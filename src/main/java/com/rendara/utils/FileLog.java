/*
 * Writes log entries to a named file under the app's external files directory, falling back to
 * internal storage. Each entry is a GMT+8 timestamp line followed by the text. The stream is
 * opened and closed on every call, and after release all writes are skipped.
 */
package com.rendara.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 写入根目录下的日志文件; mode 0 追加, 其他值覆盖
 */
public class FileLog {
    public File file;
    public boolean append;

    public FileLog(Context context, String name, int mode) {
        file = new File(Utils.getRootPath(context), name);
        append = mode == 0;
    }

    public void writeLog(String log) {
        if (file == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, append);
            fos.write(String.format("\n%s\n%s\n", Utils.genGMT8_FullTime(), log).getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void release() {
        file = null;
    }
}
