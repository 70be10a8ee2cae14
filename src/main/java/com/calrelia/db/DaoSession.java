/*
 * One greenDAO session over a database. For each of the three DAOs it copies the master's config,
 * gives the copy its own identity scope of the requested type, builds the DAO, and registers it
 * under its entity class. Generic session calls are routed by the class of the object passed in.
 * clear empties all three caches at once.
 */
package com.calrelia.db;

import app.models.AppEntry;

import com.calrelia.datas.CityBean;
import com.calrelia.datas.MAPP;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    public final DaoConfig cityBeanDaoConfig;
    public final DaoConfig mAPPDaoConfig;
    public final DaoConfig typeAPPDaoConfig;

    public final CityBeanDao cityBeanDao;
    public final MAPPDao mAPPDao;
    public final TypeAPPDao typeAPPDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Copying the config gives each session its own identity scope, separate from other
        // sessions built from the same map.
        cityBeanDaoConfig = new DaoConfig(daoConfigMap.get(CityBeanDao.class));
        cityBeanDaoConfig.initIdentityScope(type);

        mAPPDaoConfig = new DaoConfig(daoConfigMap.get(MAPPDao.class));
        mAPPDaoConfig.initIdentityScope(type);

        typeAPPDaoConfig = new DaoConfig(daoConfigMap.get(TypeAPPDao.class));
        typeAPPDaoConfig.initIdentityScope(type);

        cityBeanDao = new CityBeanDao(cityBeanDaoConfig, this);
        mAPPDao = new MAPPDao(mAPPDaoConfig, this);
        typeAPPDao = new TypeAPPDao(typeAPPDaoConfig, this);

        registerDao(CityBean.class, cityBeanDao);
        registerDao(MAPP.class, mAPPDao);
        // AppEntry objects are stored by TypeAPPDao, so generic session calls with an AppEntry go
        // there.
        registerDao(AppEntry.class, typeAPPDao);
    }
    
    public void clear() {
        // Afterwards the next load of any entity builds a new object from the database, instead of
        // returning one already cached.
        cityBeanDaoConfig.clearIdentityScope();
        mAPPDaoConfig.clearIdentityScope();
        typeAPPDaoConfig.clearIdentityScope();
    }

    public CityBeanDao getCityBeanDao() {
        return cityBeanDao;
    }

    public MAPPDao getMAPPDao() {
        return mAPPDao;
    }

    public TypeAPPDao getTypeAPPDao() {
        return typeAPPDao;
    }

}
