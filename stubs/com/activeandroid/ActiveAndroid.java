// Stand-in for the ActiveAndroid ORM, which no registry here serves: a small working replacement
// over android.database.sqlite with the members the app calls. One table per model class, named
// after the class, with an Id key and one column per field, named after the field.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public final class ActiveAndroid {
    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Configuration configuration) {
        sDatabase = configuration.mContext.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        for (Class<? extends Model> type : configuration.mModelClasses) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(Model.tableName(type)).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.columns(type)) {
                Class<?> t = field.getType();
                boolean integer = t == int.class || t == long.class || t == boolean.class
                        || t == Integer.class || t == Long.class || t == Boolean.class;
                sql.append(", ").append(field.getName()).append(integer ? " INTEGER" : " TEXT");
            }
            sDatabase.execSQL(sql.append(')').toString());
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return sDatabase;
    }
}
