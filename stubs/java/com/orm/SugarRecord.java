/*
 * Stand-in for Sugar ORM (com.orm), which no registry serves: records saved in SQLite through Android's
 * SQLiteDatabase. A class's table is its simple name in upper snake case (NewMsgBean -> NEW_MSG_BEAN), its
 * columns the upper snake case names of its non-static public and declared fields of plain types (String,
 * numbers, booleans), plus ID. Tables are created on first use, and columns that a newer class adds are added.
 * The database is "sugar.db" of the running Application.
 */
package com.orm;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SugarRecord {
    private static SQLiteDatabase database;
    private static Application owner;
    private static final Set<Class<?>> READY = new HashSet<>();

    protected Long id = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long save() {
        SQLiteDatabase db = db(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String column = toSqlName(field.getName());
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (id != null) {
            values.put("ID", id);
        }
        id = db.insertWithOnConflict(toSqlName(getClass().getSimpleName()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    public boolean delete() {
        if (id == null) {
            return false;
        }
        return db(getClass()).delete(toSqlName(getClass().getSimpleName()), "ID=?", new String[]{String.valueOf(id)}) > 0;
    }

    public static <T> int deleteAll(Class<T> type) {
        return db(type).delete(toSqlName(type.getSimpleName()), null, null);
    }

    public static <T> List<T> listAll(Class<T> type) {
        return find(type, null);
    }

    public static <T> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db(type).query(toSqlName(type.getSimpleName()), null, whereClause,
                whereArgs != null && whereArgs.length > 0 ? whereArgs : null, null, null, "ID")) {
            while (cursor.moveToNext()) {
                T record = type.newInstance();
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndex(toSqlName(field.getName()));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(record, fromString(field.getType(), cursor.getString(index)));
                    }
                }
                ((SugarRecord) record).id = cursor.getLong(cursor.getColumnIndex("ID"));
                result.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public static <T> long count(Class<T> type) {
        // Counts rows by loading and building every record, while Sugar runs a SQL COUNT query.
        return listAll(type).size();
    }

    static String toSqlName(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && (Character.isLowerCase(name.charAt(i - 1))
                    || (i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1)) && Character.isUpperCase(name.charAt(i - 1))))) {
                sb.append('_');
            }
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }

    private static boolean isPlain(Class<?> t) {
        return t == String.class || t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != SugarRecord.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only fields of plain types become columns here, while Sugar also stores other
                // field types, such as dates.
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && isPlain(field.getType()) && !field.getName().equalsIgnoreCase("id")) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object fromString(Class<?> t, String s) {
        if (t == String.class) return s;
        if (t == int.class || t == Integer.class) return Integer.valueOf(s);
        if (t == long.class || t == Long.class) return Long.valueOf(s);
        if (t == double.class || t == Double.class) return Double.valueOf(s);
        if (t == float.class || t == Float.class) return Float.valueOf(s);
        if (t == short.class || t == Short.class) return Short.valueOf(s);
        if (t == boolean.class || t == Boolean.class) return "1".equals(s) || "true".equalsIgnoreCase(s);
        return null;
    }

    private static synchronized SQLiteDatabase db(Class<?> type) {
        // The database comes from the running Application found by reflection, while Sugar is
        // started with SugarContext.init and reads its database name and version from the app's
        // manifest.
        Application app = application();
        if (database == null || owner != app) {
            owner = app;
            database = app.openOrCreateDatabase("sugar.db", Context.MODE_PRIVATE, null);
            READY.clear();
        }
        if (READY.add(type)) {
            String table = toSqlName(type.getSimpleName());
            database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (ID INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> existing = new HashSet<>();
            try (Cursor c = database.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndex("name")));
                }
            }
            for (Field field : columns(type)) {
                String column = toSqlName(field.getName());
                if (!existing.contains(column)) {
                    // Every added column is TEXT, and save stores each value as a string. Sugar
                    // gives each column a type that matches its field.
                    database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " TEXT");
                }
            }
        }
        return database;
    }

    /** The running Application (Sugar reads its context from the Application it is started in). */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running Application", e);
        }
    }
}
