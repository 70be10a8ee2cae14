/*
 * Stores a package's id, name, sort index and use count, and defines equality against both
 * AppEntry and MAPP objects.
 */
package app.models;

import android.text.TextUtils;

import com.calrelia.datas.MAPP;

public class AppEntry {
    public Long packageId;
    public String packageName;
    public int sortIndex;
    public int useCount;

    public AppEntry(Long packageId, String packageName, int sortIndex, int useCount) {
        this.packageId = packageId;
        this.packageName = packageName;
        this.sortIndex = sortIndex;
        this.useCount = useCount;
    }

    public AppEntry() {

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return super.equals(obj);
        }
        if (obj instanceof AppEntry) {
            AppEntry entry = (AppEntry) obj;
            // If either package name is empty, matching falls back to Object identity.
            if (TextUtils.isEmpty(entry.packageName) || TextUtils.isEmpty(packageName)) {
                return super.equals(obj);
            }
            // Entries for the same package with different sortIndex are unequal; for example ("a",
            // 1) and ("a", 2) do not match.
            if (packageName.equals(entry.packageName) && sortIndex == entry.sortIndex) {
                return true;
            }
        } else if (obj instanceof MAPP) {
            MAPP entry = (MAPP) obj;
            if (TextUtils.isEmpty(entry.packageName) || TextUtils.isEmpty(packageName)) {
                return super.equals(obj);
            }
            // A MAPP matches on package name alone and ignores sortIndex; MAPP's own equals
            // decides the reverse comparison.
            if (packageName.equals(entry.packageName)) {
                return true;
            }
        }
        return super.equals(obj);
    }

    /**
     * From the package name alone, as every match above needs the same package name.
     */
    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
