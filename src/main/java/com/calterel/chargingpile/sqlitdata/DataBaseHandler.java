/*
 * Keeps the list of top images in the local SQLite table top_sqlite: insert replaces the table's
 * rows with a new list, and queryTopImageBean reads every row back as TopImageBean objects. Both
 * go through the one SqlitDataHelper built in the constructor, which opens the database on demand.
 */
package com.calterel.chargingpile.sqlitdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calterel.chargingpile.javabean.TopImageBean;

import java.util.ArrayList;

public class DataBaseHandler {

    private SQLiteOpenHelper sqLiteHelper;
    private Context context;

    public DataBaseHandler(Context context) {
        this.context = context;
        sqLiteHelper = new SqlitDataHelper(context);
    }

    /**
     * 把广告图片信息保存到数据库
     *
     * @param data
     */
    public void insert(ArrayList<TopImageBean> data) {
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        db.delete("top_sqlite", null, null);//先清空，只保存本次服务器返回的广告
        for (TopImageBean bean : data) {
            // The table was just cleared, so this lookup only finds rows added earlier in this
            // same loop; a later bean with an already stored IMAGE is skipped, so IMAGE values [a,
            // b, a] yield two rows.
            Cursor cursor = db.query("top_sqlite", new String[]{"IMAGE"}, "IMAGE=?", new String[]{bean.IMAGE}, "", "", "");
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                cursor.close();
            } else {
                cursor.close();
                ContentValues contentValues = new ContentValues();
                contentValues.put("NAME", bean.NAME);
                contentValues.put("SEC_TIME", bean.SEC_TIME);
                contentValues.put("IMAGE", bean.IMAGE);
                db.insert("top_sqlite", null, contentValues);
            }
        }
        db.close();
    }

    /**
     * 查询广告图信息
     *
     */
    public ArrayList<TopImageBean> queryTopImageBean() {
        ArrayList<TopImageBean> list = new ArrayList<TopImageBean>();
        //第一步获取数据库
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        //得到的光标
        Cursor cursor = db.query("top_sqlite", null, null, null, null, null, null, null);
        // An empty table returns the empty list, never null.
        if (cursor.getCount() <= 0) {
            cursor.close();
        } else {
            while (cursor.moveToNext()) {
                TopImageBean topImageBean = new TopImageBean();
                // Columns are looked up by name, so their order in the table does not matter.
                topImageBean.IMAGE = cursor.getString(cursor.getColumnIndex("IMAGE"));
                topImageBean.NAME = cursor.getString(cursor.getColumnIndex("NAME"));
                topImageBean.SEC_TIME = cursor.getString(cursor.getColumnIndex("SEC_TIME"));
                list.add(topImageBean);
            }
            cursor.close();
        }
        return list;
    }
}
