/*
 * Builds one session over a database. It makes a new DaoConfig from the master's TitleDataDao
 * entry, initializes an identity scope of the requested type on it, and registers the resulting
 * DAO for TitleData so that the session's generic entity calls reach it.
 */
package com.melmeria.db.gens;

import com.melmeria.db.datas.TitleData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The DAOs of one database that share an identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    public final DaoConfig titleDataDaoConfig;

    public final TitleDataDao titleDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        titleDataDaoConfig = new DaoConfig(daoConfigMap.get(TitleDataDao.class));
        titleDataDaoConfig.initIdentityScope(type);

        titleDataDao = new TitleDataDao(titleDataDaoConfig, this);

        registerDao(TitleData.class, titleDataDao);
    }

    public void clear() {
        // Empties the identity scope, so later loads build objects from the database rather than
        // returning cached ones.
        titleDataDaoConfig.clearIdentityScope();
    }

    public TitleDataDao getTitleDataDao() {
        return titleDataDao;
    }

}
