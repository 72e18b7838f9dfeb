/*
 * Builds one set of VOD cache DAOs from the configs registered by DaoMaster. Each config is cloned
 * and given its own identity scope of the requested type, so sessions do not share cached
 * entities. The DAOs are registered by entity class, which lets the base session's generic insert,
 * load and query calls find the right DAO. clear() empties every identity scope at once.
 */
package com.h3vod.data.db;

import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One session of the VOD cache: hands out the DAOs, each with its own identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig vodKindDaoConfig;
    private final DaoConfig vodMovieDaoConfig;
    private final DaoConfig vodMovieDetailDaoConfig;
    private final DaoConfig vodMovieUrlDaoConfig;

    private final VODKindDao vodKindDao;
    private final VODMovieDao vodMovieDao;
    private final VODMovieDetailDao vodMovieDetailDao;
    private final VODMovieUrlDao vodMovieUrlDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The clone keeps the identity scope private to this session; the master's shared config
        // is left without one.
        vodKindDaoConfig = daoConfigMap.get(VODKindDao.class).clone();
        // With the Session type, entities loaded through this session stay cached per key until
        // clear().
        vodKindDaoConfig.initIdentityScope(type);
        vodMovieDaoConfig = daoConfigMap.get(VODMovieDao.class).clone();
        vodMovieDaoConfig.initIdentityScope(type);
        vodMovieDetailDaoConfig = daoConfigMap.get(VODMovieDetailDao.class).clone();
        vodMovieDetailDaoConfig.initIdentityScope(type);
        vodMovieUrlDaoConfig = daoConfigMap.get(VODMovieUrlDao.class).clone();
        vodMovieUrlDaoConfig.initIdentityScope(type);

        vodKindDao = new VODKindDao(vodKindDaoConfig, this);
        vodMovieDao = new VODMovieDao(vodMovieDaoConfig, this);
        vodMovieDetailDao = new VODMovieDetailDao(vodMovieDetailDaoConfig, this);
        vodMovieUrlDao = new VODMovieUrlDao(vodMovieUrlDaoConfig, this);

        registerDao(VODKind.class, vodKindDao);
        registerDao(VODMovie.class, vodMovieDao);
        registerDao(VODMovieDetail.class, vodMovieDetailDao);
        registerDao(VODMovieUrl.class, vodMovieUrlDao);
    }

    /**
     * Drops only the cached objects; rows in the database stay, and later loads read them afresh.
     */
    public void clear() {
        vodKindDaoConfig.clearIdentityScope();
        vodMovieDaoConfig.clearIdentityScope();
        vodMovieDetailDaoConfig.clearIdentityScope();
        vodMovieUrlDaoConfig.clearIdentityScope();
    }

    public VODKindDao getVODKindDao() {
        return vodKindDao;
    }

    public VODMovieDao getVODMovieDao() {
        return vodMovieDao;
    }

    public VODMovieDetailDao getVODMovieDetailDao() {
        return vodMovieDetailDao;
    }

    public VODMovieUrlDao getVODMovieUrlDao() {
        return vodMovieUrlDao;
    }
}
