// Stand-in for the ActiveAndroid ORM (see ActiveAndroid): a row of its class's table. The id is
// not serialized (this class is not Serializable), so a model passed through an Intent saves as a
// new row. Subclasses keep a no-argument constructor for loading.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    private Long mId;

    /** Inserts the row while it has no id, else updates it. */
    public final void save() {
        // Unlike ActiveAndroid, whose save returns the row id, this stub returns nothing.
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insert(tableName(getClass()), null, values);
        } else {
            ActiveAndroid.getDatabase().update(tableName(getClass()), values, "Id = ?", new String[]{String.valueOf(mId)});
        }
    }

    public static String tableName(Class<?> type) {
        return type.getSimpleName();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T item = constructor.newInstance();
            ((Model) item).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field field : columns(type)) {
                int i = cursor.getColumnIndex(field.getName());
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t == int.class || t == Integer.class) {
                    field.set(item, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    field.set(item, cursor.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(item, cursor.getInt(i) != 0);
                } else {
                    field.set(item, cursor.getString(i));
                }
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
