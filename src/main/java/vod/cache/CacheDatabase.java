/*
 * Opens a named greenDAO SQLite database through DevOpenHelper with the application context. It
 * exposes a writable and a readable DaoMaster, plus the session from the writable master, which
 * VodCache uses for every query and write.
 */
package vod.cache;

import com.h3vod.data.db.DaoMaster;
import com.h3vod.data.db.DaoSession;
import com.utils.AppMain;

public class CacheDatabase implements CacheDbSource {

    /// 数据库名称
    public String     dbName        = "";
    /// 可写数据库操作
    public DaoMaster  writableMaster;
    /// 可读数据库操作
    public DaoMaster  readableMaster;
    /// Session
    public DaoSession daoSession;

    public CacheDatabase(String databaseName) {
        this.dbName = databaseName;

        // 获取DevOpenHelper
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AppMain.ctx(), this.dbName, null);

        // 可写数据库操作
        this.writableMaster = new DaoMaster(helper.getWritableDatabase());

        // 可读数据库操作
        this.readableMaster = new DaoMaster(helper.getReadableDatabase());

        // 获取数据库Session
        this.daoSession = this.writableMaster.newSession();

        // 获取数据库Session，可读会话
        this.readableMaster.newSession();
    }

    /**
     * Renders the database name, for example GeenDaoDB[cr_vod_data.db].
     */
    @Override
    public String toString() {
        return String.format("GeenDaoDB[%s]", dbName);
    }
}
