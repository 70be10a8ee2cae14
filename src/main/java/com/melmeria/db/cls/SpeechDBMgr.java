/*
 * Gives access to a lazily created shared instance that opens one database per DB_TYPE value, plus
 * an extra database, all built from one GreenDBContext. Callers describe each operation with a
 * DBQueryHelper. Its db type picks the dbArr entry by ordinal, and genQueryBuilder layers LIKE
 * conditions, equality conditions, ordering and limit/offset onto a greenDAO QueryBuilder for
 * TitleData. The insert, query, count and delete methods catch exceptions and print them,
 * returning null, 0 or an empty list instead of throwing. initDBs must run before those methods,
 * since they index dbArr. release frees everything and clears the shared instance, so the next
 * Ins() builds a fresh one.
 */
package com.melmeria.db.cls;

import androidx.collection.ArrayMap;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.melmeria.db.datas.TitleData;
import com.melmeria.db.gens.TitleDataDao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class SpeechDBMgr
{
    public static final String TAG = "SpeechDBMgr";

	/**
	 * Public, and set back to null by release(), so a later Ins() call creates a new instance
	 * whose databases are not yet opened.
	 */
	public static SpeechDBMgr ins = null;

	/**
	 * Checks again inside the class lock so that two threads racing on the first call build only
	 * one instance.
	 */
	public static SpeechDBMgr Ins()
	{
        if(ins == null)
        {
            synchronized (SpeechDBMgr.class)
            {
                if(ins == null)
                {
					ins = new SpeechDBMgr();
                }
            }
        }
        return ins;
	}

	public GreenDBContext dbContext;

	/**
	 * Indexed by DB_TYPE ordinal, so SEARCH_DB sits at 0 and RESULT_DB at 1; every lookup in this
	 * class uses getDbType().ordinal() as the index.
	 */
	public GeenDaoMovieOpCls[] dbArr;

	/** 扩展数据 **/
	public GeenDaoMovieOpCls extraDB;



	/**
	 * The constant order fixes each database's index in dbArr, and each constant's name is the
	 * name its database is opened with, so reordering or inserting constants changes which
	 * database an index reaches.
	 */
	public enum DB_TYPE
	{
		SEARCH_DB, // 搜索库
		RESULT_DB  // 结果库
	}

	/**
	 * 初始化数据库
	 **/
	public void initDBs(Context context, String dbPreName)
	{
		// Returns early only when all three are set; if any one is null, all of them are rebuilt
		// from a new context.
		if (dbArr != null && extraDB != null && dbContext != null){
			return;
		}

		dbContext = new GreenDBContext(context, dbPreName);

		DB_TYPE[] types = DB_TYPE.values();
		final int size = types.length;
		dbArr = new GeenDaoMovieOpCls[size];

		for (int i = 0; i < size; ++i){
			// Each database takes its enum constant's name, for example SEARCH_DB.
			dbArr[i] = new GeenDaoDB(dbContext, types[i].name());
		}

		// Shares the same context as the typed databases, under a fixed name.
		extraDB = new GeenDaoDB(dbContext, "extra.db");
	}

	/**
	 * 添加追加的查询字段
	 * 条件表: key为查询值, value为对应字段
	 **/
	private void appendEqConQueryBuilder(DBQueryHelper dbQueryHelper, QueryBuilder queryBuilder)
	{
		// Keys are the values to match and each entry's Property is the column, so two conditions
		// with the same value collapse into a single map entry.
		ArrayMap<String, Property> cons = dbQueryHelper.getEqMap();
		int condNum = (cons == null ? 0 : cons.size());
		if (condNum == 0){
			return;
		}

		if (dbQueryHelper.isConOr())
		{
			// In OR mode the first two conditions go to firstCond and secondCond, and the rest fill
			// condArray. For example, 5 conditions give firstCond, secondCond and an array of 3. A single
			// condition is added on its own.
			int size = condNum - 2;
			WhereCondition[] condArray = (size <= 0 ? null : new WhereCondition[size]);
			WhereCondition firstCond = null, secondCond = null;

			int i = 0;
			for (String propertyVal : cons.keySet()){
				if (firstCond == null){
					firstCond = cons.get(propertyVal).eq(propertyVal);
				}
				else if (secondCond == null){
					secondCond = cons.get(propertyVal).eq(propertyVal);
				}
				else if (condArray != null){
					condArray[i++] = cons.get(propertyVal).eq(propertyVal);
				}
			}

			if (firstCond != null){
				if (secondCond != null){
					if (condArray != null){
						queryBuilder.whereOr(firstCond, secondCond, condArray);
					}
					else{
						queryBuilder.whereOr(firstCond, secondCond);
					}
				}
				else{
					// whereOr needs at least two conditions, so a lone condition is added through
					// where instead.
					queryBuilder.where(firstCond, new WhereCondition[0]);
				}
			}
		}
		else{
			// In AND mode the first condition goes to firstCond and the rest fill condArray. For
			// example, 3 conditions give firstCond plus 2 more.
			int condNum1 = condNum - 1;

			final String s = String.format("appendEqConQueryBuilder freeNum=%d", condNum1);

			WhereCondition[] condArray = (condNum1 <= 0 ? null : new WhereCondition[condNum1]);
			WhereCondition firstCond = null;

			int i = 0;
			for (String propertyVal : cons.keySet())
			{
				if (firstCond == null){
					firstCond = cons.get(propertyVal).eq(propertyVal);
				}
				else if (condArray != null){
					condArray[i++] = cons.get(propertyVal).eq(propertyVal);
				}
			}

			if (firstCond != null){
				// where joins firstCond and the array with AND.
				if (condArray != null)
					queryBuilder.where(firstCond, condArray);
				else
					queryBuilder.where(firstCond, new WhereCondition[0]);
			}
		}

	}

	/**
	 * Builds SQL LIKE conditions in the same pattern as appendEqConQueryBuilder, so any wildcards
	 * must already be in the keys; for example, the key "ni%" matches values that start with ni.
	 */
	private void appendLikeConQueryBuilder(DBQueryHelper dbQueryHelper,
			QueryBuilder queryBuilder)
	{
		ArrayMap<String, Property> cons = dbQueryHelper.getLikeMap();
		
		int conSize = (cons == null ? 0 : cons.size());
		if(conSize == 0){
			return;
		}

		if (dbQueryHelper.isConOr())
		{
			int size = conSize - 2;
			WhereCondition[] condArray = (size <= 0 ? null : new WhereCondition[size]);
			WhereCondition firstCond = null, secondCond = null;

			int i = 0;
			for (String propertyVal : cons.keySet())
			{
				if (firstCond == null){
					firstCond = cons.get(propertyVal).like(propertyVal);
				}
				else if (secondCond == null){
					secondCond = cons.get(propertyVal).like(propertyVal);
				}
				else if (condArray != null){
					condArray[i++] = cons.get(propertyVal).like(propertyVal);
				}
			}

			if (firstCond != null)
			{
				if (secondCond != null)
				{
					if (condArray != null){
						queryBuilder.whereOr(firstCond, secondCond, condArray);
					}
					else{
						queryBuilder.whereOr(firstCond, secondCond);
					}
				}
				else
				{
					queryBuilder.where(firstCond, new WhereCondition[0]);
				}
			}
		}
		else{
			// The pre-decrement leaves conSize as the count after the first condition: 3
			// conditions give an array of 2.
			WhereCondition[] condArray = (--conSize <= 0 ? null : new WhereCondition[conSize]);
			WhereCondition firstCond = null;

			int i = 0;
			for (String propertyVal : cons.keySet()){
				if (firstCond == null){
					firstCond = cons.get(propertyVal).like(propertyVal);
				}
				else if (condArray != null){
					condArray[i++] = cons.get(propertyVal).like(propertyVal);
				}
			}

			if (firstCond != null){
				if (condArray != null){
					queryBuilder.where(firstCond, condArray);
				}
				else{
					queryBuilder.where(firstCond, new WhereCondition[0]);
				}
			}
		}

	}

	/**
	 * Applies at most one sort column; with none set, row order is left to the database.
	 */
	private void appendOrderQueryBuilder(DBQueryHelper dbQueryHelper,
			QueryBuilder queryBuilder)
	{
		Property orderProperty = dbQueryHelper.getOrderProperty();

		if (orderProperty != null)
		{
			if (dbQueryHelper.isDesc()){
				queryBuilder.orderDesc(orderProperty);
			}
			else{
				queryBuilder.orderAsc(orderProperty);
			}
		}
	}

	/**
	 * Returns null when no db type is set; the callers then hit a NullPointerException in their
	 * try blocks and return null or 0.
	 */
	private QueryBuilder<TitleData> genQueryBuilder(DBQueryHelper dbQueryHelper)
	{
		if(dbQueryHelper.getDbType() == null){
			return null;
		}

		if (dbQueryHelper.getDbType().ordinal() >= DB_TYPE.values().length){
			return null;
		}

		QueryBuilder<TitleData> queryBuilder = dbArr[dbQueryHelper.getDbType().ordinal()].getWDaoSession().getTitleDataDao().queryBuilder();

		// greenDAO ANDs separate where/whereOr calls, so in OR mode each group is ORed inside
		// itself, but the LIKE group and the equality group are ANDed together.
		appendLikeConQueryBuilder(dbQueryHelper, queryBuilder);
		appendEqConQueryBuilder(dbQueryHelper, queryBuilder);
		appendOrderQueryBuilder(dbQueryHelper, queryBuilder);
		appendLimitAndOffset(dbQueryHelper, queryBuilder);

		return queryBuilder;
	}

	/** 扩展limit, offset方式 */
	public void appendLimitAndOffset(DBQueryHelper dbQueryHelper, QueryBuilder queryBuilder){
		// Values of 0 or below mean the setting is not applied.
		int limit 	= dbQueryHelper.getLimit();
		int offset 	= dbQueryHelper.getOffset();
		int pageIndex = dbQueryHelper.getPageIndex();

		if(limit > 0){
			queryBuilder.limit(limit);
		}

		// An explicit offset wins over pageIndex. Pages count from 0, so a limit of 20 with
		// pageIndex 3 skips 60 rows.
		if(offset > 0){
			queryBuilder.offset(offset);
		}
		else if(limit > 0 && pageIndex > 0){
			queryBuilder.offset(pageIndex * limit);
		}
	}

	/**
	 * getData() is cast to TitleData, so the helper must carry a single entity here; a failed
	 * insert is printed and dropped.
	 */
	public void insertTitleData(DBQueryHelper dbQueryHelper)
	{
		final DB_TYPE dbType = dbQueryHelper.getDbType();

		TitleData titleEntity = (TitleData) dbQueryHelper.getData();
		try
		{
			dbArr[dbType.ordinal()].getWDaoSession().getTitleDataDao().insert(titleEntity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			titleEntity.toString();
		}
	}

	/**
	 * Tries the whole list in one transaction; if that throws, it falls back to inserting row by
	 * row, so one failing entity does not stop the others.
	 */
	@SuppressWarnings("unchecked")
	public void insertTitleDatas(DBQueryHelper dbQueryHelper)
	{
		final DB_TYPE dbType = dbQueryHelper.getDbType();

		List<TitleData> titleList = (List<TitleData>) dbQueryHelper.getData();

		TitleDataDao titleDataDao = dbArr[dbType.ordinal()].getWDaoSession().getTitleDataDao();

		try
		{
			titleDataDao.insertInTx(titleList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A null list would throw again in the loop, so the fallback stops here.
			if (titleList == null){
				return;
			}

			for (TitleData titleEntity : titleList)
			{
				try
				{
					titleDataDao.insert(titleEntity);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
					titleEntity.toString();
				}
			}
		}
	}

	/**
	 * Runs the full list query, with no limit of 1, and takes the first row; an empty or null list
	 * throws inside the try, giving null.
	 */
	public TitleData queryTitleData(DBQueryHelper dbQueryHelper)
	{
		try
		{
			List<TitleData> list = queryTitleDataList(dbQueryHelper);
            return list.get(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	public List<TitleData> queryTitleDataList(DBQueryHelper dbQueryHelper)
	{
		try
		{
			return genQueryBuilder(dbQueryHelper).list();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

    /** 查询text类型 */
	public List<String> queryTextTypeList(DB_TYPE dbType, String timestamp)
	{
		// Collects the distinct non-empty text types of rows whose timestamp equals the argument,
		// using raw SQL on TITLE_DATA; the list comes back empty when no rows match or on error.
		List<String> textTypes = new ArrayList<String>();
		Cursor c = null;

		try
		{
            String query = "SELECT DISTINCT " + TitleDataDao.Properties.TextType.columnName + " FROM TITLE_DATA WHERE "
                    + TitleDataDao.Properties.Timestamp.columnName + "=?";

            // The timestamp is bound as a query parameter rather than joined into the SQL text.
            c = dbArr[dbType.ordinal()].getWDaoSession().getDatabase().rawQuery(query, new String[]{timestamp});
			if (c.moveToFirst())
			{
				do
				{
					String textType = c.getString(0);
					if (!TextUtils.isEmpty(textType)){
						textTypes.add(textType);
					}
				}
				while (c.moveToNext());

				return textTypes;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs after the early return as well, so the cursor is closed on every path that
			// opened it.
			if (c != null){
				c.close();
			}
		}

		return textTypes;
	}

	/**
	 * Uses the same builder as the list queries, so any limit and offset in the helper shape the
	 * count too; the long result is narrowed to int.
	 */
	public int countTitleData(DBQueryHelper dbQueryHelper)
	{
		try
		{
			return (int) genQueryBuilder(dbQueryHelper).count();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * With no conditions, all rows are deleted; otherwise the matching rows are queried first and
	 * then deleted. The DAO cache is detached afterwards in both cases, even when the delete
	 * threw.
	 */
	public void clearTitleDatas(DBQueryHelper dbQueryHelper)
	{
		try
		{
			if (dbQueryHelper.noCon())
			{
				dbArr[dbQueryHelper.getDbType().ordinal()].getWDaoSession().getTitleDataDao().deleteAll();
			}
			else
			{
				emptyList(dbQueryHelper);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		clearTitleDataCache(dbQueryHelper);
	}

	public void emptyList(DBQueryHelper dbQueryHelper) {
		try {
			DB_TYPE dbType = dbQueryHelper.getDbType();
			// A null list from a failed query makes deleteInTx throw, which the catch below
			// prints.
			dbArr[dbType.ordinal()].getWDaoSession().getTitleDataDao().deleteInTx(queryTitleDataList(dbQueryHelper));
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 清除缓存
	 **/
	public void clearTitleDataCache(DBQueryHelper dbQueryHelper)
	{
		try
		{
			DB_TYPE dbType = dbQueryHelper.getDbType();
			// detachAll clears only the DAO's identity scope, so entities loaded earlier are not
			// handed back from cache; stored rows stay.
			dbArr[dbType.ordinal()].getWDaoSession().getTitleDataDao().detachAll();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Releases each typed database, then the shared context, then extraDB, and finally clears the
	 * shared instance.
	 */
	public void release()
	{
		if (dbArr != null)
		{
			for (GeenDaoMovieOpCls dbInst : dbArr){
				if (dbInst != null){
					dbInst.release();
				}
			}
			dbArr = null;
		}

		if (dbContext != null)
		{
			dbContext.release();
			dbContext = null;
		}

		if(extraDB != null){
			extraDB.release();
			extraDB = null;
		}

		ins = null;
	}

}
