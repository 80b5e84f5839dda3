// Stand-in for the ActiveAndroid ORM (see com.activeandroid.ActiveAndroid): the table, where
// clause and order of a Select or Delete. Where values go to SQLite as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArgs;
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            mArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The rows of a Select; a Delete removes its rows and returns an empty list. */
    public <T extends Model> List<T> execute() {
        return query(null);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String limit) {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        List<T> rows = new ArrayList<>();
        if (mDelete) {
            db.delete(Model.tableName(mType), mWhere, mArgs);
            return rows;
        }
        Cursor cursor = db.query(Model.tableName(mType), null, mWhere, mArgs, null, null, mOrderBy, limit);
        try {
            while (cursor.moveToNext()) {
                rows.add((T) Model.load(mType, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
