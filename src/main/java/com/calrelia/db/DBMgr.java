/*
 * Single shared access point to the "type_app.db" database: it opens the database through
 * GeenDaoDB and sends every query through its write session. It runs city lookups on CityBeanDao
 * and app entries (by type and package name) on TypeAPPDao. release closes the databases and
 * clears the shared instance, so the next Ins() opens them again.
 */
package com.calrelia.db;

import app.models.AppEntry;

import com.calrelia.datas.CityBean;
import com.rendara.utils.MLog;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class DBMgr {
    public static final String TAG = DBMgr.class.getSimpleName();
    /**
     * volatile makes the double-checked creation in Ins() publish a fully built object to other
     * threads.
     */
    public static volatile DBMgr ins = null;
    public GeenDaoMovieOpCls typeAppDB;

    public static DBMgr Ins() {
        // The first check skips the lock once created; the second, inside the lock, stops two
        // threads that both saw null from each building an instance.
        if (ins == null) {
            synchronized (DBMgr.class) {
                if (ins == null) {
                    ins = new DBMgr();
                }
            }
        }
        return ins;
    }

    public DBMgr() {
        typeAppDB = new GeenDaoDB("type_app.db");
    }

    public void release() {
        if (typeAppDB != null) {
            typeAppDB.release();
            typeAppDB = null;
        }

        // Clearing the shared reference makes the next Ins() build a new manager with a freshly
        // opened database.
        ins = null;

    }

    /**
     * Checks for one fixed city name, not the row count: a table holding other rows but not that
     * name is reported as empty.
     */
    public boolean cityDBisEmpty() {
        QueryBuilder<CityBean> qb = typeAppDB.getWDaoSession().getCityBeanDao().queryBuilder();
        qb.where(CityBeanDao.Properties.Name.eq("北京"));
        if (qb.list().isEmpty()){
            return true;
        }else {
            return false;
        }

    }

    public void clearTypeAppDBCache(){
        // Drops the AppEntry DAO's cached objects, so later queries build fresh objects from
        // stored rows.
        typeAppDB.getWDaoSession().getTypeAPPDao().detachAll();
    }
    public List<CityBean> queryAllCity() {
        QueryBuilder<CityBean> qb = typeAppDB.getWDaoSession().getCityBeanDao().queryBuilder();
        return qb.list();
    }

    public ArrayList<CityBean> queryCityList(String preCity) {
        QueryBuilder<CityBean> qb;
        // For the one fixed province value, matches ADM1 exactly; otherwise matches NAME as a
        // prefix. For example "Lon" becomes LIKE 'Lon%'. Either way at most 9 rows come back.
        if (preCity.equals("臺灣省")){
            qb=typeAppDB.getWDaoSession().getCityBeanDao().queryBuilder();
            qb.where(CityBeanDao.Properties.Adm1.eq("臺灣省"));
            qb.limit(9);
            return (ArrayList<CityBean>) qb.list();
        }else {
            qb = typeAppDB.getWDaoSession().getCityBeanDao().queryBuilder();
            qb.where(CityBeanDao.Properties.Name.like(preCity+"%"));
            qb.limit(9);
            return (ArrayList<CityBean>) qb.list();
        }

    }

    public void delAllCity() {
        try {
            typeAppDB.getWDaoSession().getCityBeanDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and logged with an empty message, and the caller gets no
            // signal; insertCitys and updateTypeApp do not catch.
            MLog.e(TAG, "");
        }
    }

    public void insertCitys(CityBean city) {
        typeAppDB.getWDaoSession().getCityBeanDao().insert(city);
    }


    public void insertTypeApp(AppEntry mapp) {
        try {
            typeAppDB.getWDaoSession().getTypeAPPDao().insert(mapp);
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        }
    }

    public void updateTypeApp(AppEntry mapp) {
        if (mapp != null) {
            // A null entry is ignored instead of passed to the DAO.
            typeAppDB.getWDaoSession().getTypeAPPDao().update(mapp);
        }
    }

    public void delTypeApp(AppEntry mapp) {
        try {
            typeAppDB.getWDaoSession().getTypeAPPDao().delete(mapp);
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(TAG, "");
        }
    }

    public AppEntry queryTypeApp(int cur, String packName) {
        QueryBuilder<AppEntry> q = typeAppDB.getWDaoSession().getTypeAPPDao().queryBuilder();
        q.where(TypeAPPDao.Properties.Type.eq(cur), TypeAPPDao.Properties.PackageName.eq(packName));
        // Both conditions must hold. unique() returns null when no row matches, and fails if more
        // than one matches.
        return q.build().unique();
    }

    public List<AppEntry> queryTypeApps(int cur) {
        QueryBuilder<AppEntry> q = typeAppDB.getWDaoSession().getTypeAPPDao().queryBuilder();
        q.where(TypeAPPDao.Properties.Type.eq(cur));
        return q.list();
    }



}
