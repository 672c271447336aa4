/*
 * Opens the app's SQLite database through OrmLite and keeps one shared helper, built lazily by
 * prepare or singleInstance. On a fresh install onCreate builds nine tables. On an upgrade,
 * onUpgrade adds the Homework and Exam tables. getDao and getBaseDao wrap a new
 * AndroidConnectionSource around this helper on each call. close only passes through when canClose
 * is set, so callers that close the helper leave the shared database open by default.
 */
package com.lanterix.android.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanterix.android.app.download.DownloadInfo;
import com.lanterix.android.service.course.course.model.CourseProgressModel;
import com.lanterix.android.service.course.course.model.Exam;
import com.lanterix.android.service.course.course.model.Homework;
import com.lanterix.android.service.course.ware.model.CourseWare;
import com.lanterix.android.service.course.ware.model.WareLocalModel;
import com.lanterix.android.service.friend.model.FriendModel;
import com.lanterix.android.service.friend.model.OtherFriendModel;

import java.sql.SQLException;

/**
 * 数据库管理
 */
public final class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "wkt.db";//数据库文件
    // 数据库版本号
    private static final int version = 7;
    private static DBHelper instance;
    // 这里是允许真正关闭DB
    private boolean canClose = false;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, version);
    }

    /**
     * Synchronized so that two first calls racing each other still create a single helper. Once an
     * instance exists, later contexts are ignored.
     */
    static synchronized void prepare(Context con) {
        if (instance == null) {
            instance = new DBHelper(con);
        }
    }

    /**
     * The unlocked null check falls back to prepare, which checks again under the lock. It relies
     * on StuApp.instance() being set, which happens at the start of StuApp.onCreate.
     */
    public static DBHelper singleInstance() {
        if (instance == null) {
            DBHelper.prepare(StuApp.instance());
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <D extends Dao<T, ?>, T> D getDao(Class<T> modelClass) throws SQLException {
        ConnectionSource cs = new AndroidConnectionSource(this);
        // DaoManager builds the DAO for modelClass over the fresh connection source. The unchecked
        // cast lets the caller choose the DAO subtype it receives.
        Dao<T, ?> dao = DaoManager.createDao(cs, modelClass);
        return (D) dao;
    }

    @SuppressWarnings("unchecked")
    public <D extends BaseDao<T, ?>, T> D getBaseDao(Class<T> modelClass) {
        Dao<T, ?> dao = null;
        try {
            dao = getDao(modelClass);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        BaseDao<T, ?> bd = new BaseDao<>(dao);
        return (D) bd;
    }

    /**
     * 如果已经存在这个表则不在创建，因为创建表会重建新表，引起数据被覆盖
     *
     * @param modelClass
     */
    public static void createTableIfNotExists(Class<?> modelClass) {
        try {
            // Being static, this always works on the singleton and never on a helper made with
            // createInstance.
            ConnectionSource cs = new AndroidConnectionSource(singleInstance());
            TableUtils.createTableIfNotExists(cs, modelClass);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static DBHelper createInstance(Context con) {
        // Bypasses the singleton and returns a separate helper for the same database file.
        return new DBHelper(con);
    }

    // 在建库之后被调用,这里建表
    private void createTable(ConnectionSource cs) {
        // All tables share one try block, so a failure stops the tables after it from being
        // created. The exception is only logged, so onCreate still returns normally.
        try {
            TableUtils.createTable(cs, DBCache.class);//创建缓存结果到数据库
            TableUtils.createTable(cs, DownloadInfo.class); //下载记录
            TableUtils.createTable(cs, FriendModel.class); // 本地好友列表
            TableUtils.createTable(cs, CourseWare.class); // 课程资料
            TableUtils.createTable(cs, WareLocalModel.class); //文件目录
            TableUtils.createTable(cs, OtherFriendModel.class);//好友信息
            TableUtils.createTable(cs, CourseProgressModel.class);//课程视频进度
            TableUtils.createTable(cs, Homework.class);
            TableUtils.createTable(cs, Exam.class);
        } catch (SQLException e) {
            Log.e(DBHelper.class.getName(), "创建数据库失败", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        createTable(cs);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        // A device coming from version 6 or before gets the Homework and Exam tables here; fresh
        // installs at 7 get them in onCreate.
        switch (oldVersion) {
            case 1: case 2: case 3: case 4: case 5:
            case 6:
                update6(db, cs);
                break;
            default:
                break;
        }
    }

    private void update6(SQLiteDatabase db, ConnectionSource cs) {
        try {
            // createTable, unlike createTableIfNotExists, fails if the table already exists. The
            // catch then logs the error, and Exam is skipped if Homework was the one that failed.
            TableUtils.createTable(cs, Homework.class);
            TableUtils.createTable(cs, Exam.class);
        } catch (SQLException e) {
            Log.e(DBHelper.class.getName(), "创建数据库失败", e);
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // While canClose is false this call does nothing, so the singleton's connection outlives
        // callers that close it.
        if (canClose) {
            super.close();
        }
    }

}
