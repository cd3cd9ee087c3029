/*
 * Stand-in for LiteOrm (com.litesuits.orm), which no registry reached here serves. It keeps
 * annotated objects in an Android SQLite database with only the calls that this project makes:
 * tables come from @Table/@Column/@PrimaryKey/@Unique/@Default, an AUTO_INCREMENT key is written
 * back into the object on insert, and every value goes in as an SQL parameter.
 */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiteOrm {

    private final SQLiteDatabase db;
    private final Set<Class<?>> createdTables = new HashSet<>();
    private boolean debugged;

    private LiteOrm(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The cascade in the name has no effect in this stub: it opens a plain database by name, while
     * LiteOrm's cascade instance also follows mapped relations between classes.
     */
    public static LiteOrm newCascadeInstance(Context context, String name) {
        return new LiteOrm(context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
    }

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    /** Inserts the object, replacing any row that has its key or one of its unique values. */
    public synchronized long save(Object entity) {
        return insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Inserts the object; a row that already holds one of its unique values makes it throw. */
    public synchronized long insert(Object entity) {
        return insert(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    /** Writes the object over the row with its key; a clash with a unique value throws. */
    public synchronized int update(Object entity) {
        Field key = prepare(entity.getClass());
        return db.update(tableName(entity.getClass()), values(entity), columnName(key) + "=?",
                new String[]{String.valueOf(get(key, entity))});
    }

    public synchronized int delete(Object entity) {
        Field key = prepare(entity.getClass());
        return db.delete(tableName(entity.getClass()), columnName(key) + "=?",
                new String[]{String.valueOf(get(key, entity))});
    }

    /** All rows of the class's table, in key order. */
    public synchronized <T> ArrayList<T> query(Class<T> type) {
        Field key = prepare(type);
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = db.query(tableName(type), null, null, null, null, null, columnName(key));
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T item = constructor.newInstance();
                for (Field field : fields(type)) {
                    int index = cursor.getColumnIndexOrThrow(columnName(field));
                    Class<?> t = field.getType();
                    if (t == int.class) {
                        field.setInt(item, cursor.getInt(index));
                    } else if (t == long.class) {
                        field.setLong(item, cursor.getLong(index));
                    } else if (t == boolean.class) {
                        field.setBoolean(item, cursor.getInt(index) != 0);
                    } else {
                        // Only int, long and boolean fields are read as numbers here. Every other
                        // field is set from the column's string, so a double or float field would
                        // fail, while LiteOrm itself reads those types.
                        field.set(item, cursor.getString(index));
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private long insert(Object entity, int conflict) {
        Field key = prepare(entity.getClass());
        ContentValues values = values(entity);
        // A key of 0 is unset: the column is left out so that the database numbers the row.
        if (((Number) get(key, entity)).longValue() == 0) {
            values.remove(columnName(key));
        }
        long id = db.insertWithOnConflict(tableName(entity.getClass()), null, values, conflict);
        try {
            if (key.getType() == int.class) {
                key.setInt(entity, (int) id);
            } else {
                key.setLong(entity, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        log("insert " + values + " -> " + id);
        return id;
    }

    private ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : fields(entity.getClass())) {
            Object value = get(field, entity);
            if (value instanceof Boolean) {
                values.put(columnName(field), (Boolean) value ? 1 : 0);
            } else {
                values.put(columnName(field), value == null ? null : value.toString());
            }
        }
        return values;
    }

    /** Creates the class's table on first use and returns its key field. */
    private Field prepare(Class<?> type) {
        Field key = null;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(type)).append(" (");
        for (Field field : fields(type)) {
            Class<?> t = field.getType();
            sql.append(columnName(field)).append(t == String.class ? " TEXT" : " INTEGER");
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = field;
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            }
            if (field.isAnnotationPresent(Unique.class)) {
                sql.append(" UNIQUE");
            }
            Default def = field.getAnnotation(Default.class);
            if (def != null) {
                sql.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(def.value()));
            }
            sql.append(", ");
        }
        if (createdTables.add(type)) {
            sql.setLength(sql.length() - 2);
            db.execSQL(sql.append(')').toString());
            log(sql.toString());
        }
        return key;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.value() : type.getSimpleName();
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.value() : field.getName();
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void log(String message) {
        if (debugged) {
            Log.d("LiteOrm", message);
        }
    }
}
