/*
 * Keeps DrawBean records in a local SQLite table, one row per record with an autoincrement id,
 * through a lazily created shared instance that holds one writable database. Queries build fresh
 * DrawBean lists ordered by id, and add writes the new id back into the bean it was given. Only
 * delAll posts a ChangDrawBean event on EventBus; add and delByID post nothing.
 */
package com.rensalia.sdgetsign.Bean.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensalia.sdgetsign.AD.MyApp;
import com.rensalia.sdgetsign.Bean.ChangDrawBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DrawBeanSqlUtil {
    private static final String TABLE = "draw_bean";
    private static DrawBeanSqlUtil mDrawBeanSqlUtil;
    private final Context mContext;
    private final SQLiteDatabase mDb;

    private DrawBeanSqlUtil() {
        mContext = MyApp.getContext();
        // The first open of the database file runs DbHelper.onCreate, which creates the table.
        mDb = new DbHelper(mContext).getWritableDatabase();
    }

    public static DrawBeanSqlUtil getInstance() {
        // 新的Application（进程重启）使用自己的数据库连接
        if (mDrawBeanSqlUtil == null || mDrawBeanSqlUtil.mContext != MyApp.getContext()) {
            mDrawBeanSqlUtil = new DrawBeanSqlUtil();
        }
        return mDrawBeanSqlUtil;
    }

    public void add(DrawBean bean) {
        ContentValues values = new ContentValues();
        values.put("img_path", bean.getImgPath());
        values.put("path2", bean.getPath2());
        values.put("path3", bean.getPath3());
        values.put("type", bean.getType());
        // insert returns the new row id, or -1 on failure, and that value is stored in the bean.
        bean.setDrawID(mDb.insert(TABLE, null, values));
    }

    // 按添加顺序，最早的在前
    public List<DrawBean> searchAll() {
        return query(null, null, "id ASC");
    }

    // 最新的在前
    public List<DrawBean> searchAllRangeDes() {
        return query(null, null, "id DESC");
    }

    public List<DrawBean> searchByType(String type) {
        // The type goes in as a bound argument, so it is never spliced into the SQL text.
        return query("type = ?", new String[]{type}, "id ASC");
    }

    public void delByID(Long id) {
        // Deleting an id that has no row changes nothing.
        mDb.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    public void delAll() {
        mDb.delete(TABLE, null, null);
        EventBus.getDefault().post(new ChangDrawBean());
    }

    private List<DrawBean> query(String selection, String[] args, String orderBy) {
        List<DrawBean> list = new ArrayList<>();
        // try-with-resources closes the cursor even if getColumnIndexOrThrow throws for a missing
        // column.
        try (Cursor c = mDb.query(TABLE, null, selection, args, null, null, orderBy)) {
            while (c.moveToNext()) {
                list.add(new DrawBean(c.getLong(c.getColumnIndexOrThrow("id")),
                        c.getString(c.getColumnIndexOrThrow("img_path")),
                        c.getString(c.getColumnIndexOrThrow("path2")),
                        c.getString(c.getColumnIndexOrThrow("path3")),
                        c.getString(c.getColumnIndexOrThrow("type"))));
            }
        }
        return list;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Raising this version calls onUpgrade, which does nothing, so existing databases keep
            // their old table.
            super(context, "draw.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " img_path TEXT, path2 TEXT, path3 TEXT, type TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
