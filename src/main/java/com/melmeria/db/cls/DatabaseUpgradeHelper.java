/*
 * Upgrades the database by rebuilding TITLE_DATA while keeping its rows, whatever the old and new
 * version numbers are. Each listed table is renamed to an _old copy and the tables are recreated
 * through TitleDataDao. Five named columns are then copied back, and the finally block drops the
 * _old copies. If any step throws, every table is dropped and recreated through onCreate, so
 * stored data is lost rather than left half-migrated.
 */
package com.melmeria.db.cls;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melmeria.db.gens.DaoMaster;
import com.melmeria.db.gens.TitleDataDao;

import org.greenrobot.greendao.database.Database;

public class DatabaseUpgradeHelper extends DaoMaster.OpenHelper {

	public static final String TAG = DatabaseUpgradeHelper.class
			.getSimpleName();

	public DatabaseUpgradeHelper(Context context, String name) {
		this(context, name, null);
	}

	public DatabaseUpgradeHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
	}

	@Override
	public void onUpgrade(Database db, int oldVersion, int newVersion) {
		StringBuilder stb = new StringBuilder();
		// Each name here needs a column list in allPropertyMap. A missing list puts "null" into
		// the INSERT, which fails and triggers the drop-all path.
		String mainTables[] = new String[] { "TITLE_DATA", };

		try {
			SimpleArrayMap<String, String> allPropertyMap = new ArrayMap<>();

			// Only these five columns are copied; any other column in the new table gets its
			// default value. Each of the five must exist in the old table, or the INSERT fails.
			stb.append(TitleDataDao.Properties.Id.columnName).append(",");
			stb.append(TitleDataDao.Properties.ChsText.columnName)
					.append(",");
			stb.append(TitleDataDao.Properties.SrcText.columnName)
					.append(",");
			stb.append(TitleDataDao.Properties.Letter.columnName)
					.append(",");
			stb.append(TitleDataDao.Properties.PinYin.columnName);
			allPropertyMap.put("TITLE_DATA", stb.toString());

			// Move the existing tables aside as <table>_old
			String tab;
			for (int i = 0; i < mainTables.length; i++) {
				tab = mainTables[i];
				stb.setLength(0);
				// Dropping a leftover _old table first keeps the rename from failing when an
				// earlier run left one behind.
				stb.append("DROP TABLE IF EXISTS ").append(tab).append("_old")
						.append(";");
				db.execSQL(stb.toString());

				stb.setLength(0);
				stb.append("ALTER TABLE ").append(tab).append(" RENAME TO ")
						.append(tab).append("_old").append(";");
				db.execSQL(stb.toString());
			}

			// The true argument creates the table only if it does not already exist.
			TitleDataDao.createTable(db, true);

			// Copy the old rows into the newly created tables
			String entrys;
			for (int i = 0; i < mainTables.length; i++) {
				tab = mainTables[i];
				entrys = allPropertyMap.get(tab);

				stb.setLength(0);
				stb.append("INSERT INTO ").append(tab).append(" (")
						.append(entrys).append(")").append(" SELECT ")
						.append(entrys).append(" FROM ").append(tab)
						.append("_old").append(";");
				db.execSQL(stb.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();

			DaoMaster.dropAllTables(db, true);
			onCreate(db);
		} finally {
			// Errors here are ignored, so the cleanup never hides the outcome of the upgrade
			// itself.
			try {
				String tab;
				for (int i = 0; i < mainTables.length; i++) {
					tab = mainTables[i];

					stb.setLength(0);
					stb.append("DROP TABLE IF EXISTS ").append(tab)
							.append("_old").append(";");
					db.execSQL(stb.toString());
				}
			} catch (Exception e) {
			}
		}
	}

}
