// Part of the LitePal stand-in (no such class in LitePal): maps a model class to its table, one column per
// declared non-static field of the types the app's model has (String, int, Long; a List<Float> is kept as
// comma-joined text). The field "id" is the primary key.
package org.litepal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class ModelTable {

    private ModelTable() {
    }

    static String name(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /** The database, with the model's table created if it is not there yet. */
    static SQLiteDatabase open(Class<?> modelClass) {
        // Tables are only created, never altered, so a field added to a model later gets no
        // column. LitePal adds columns when its database version rises.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name(modelClass))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(modelClass)) {
            if (!field.getName().equals("id")) {
                boolean text = field.getType() == String.class || field.getType() == List.class;
                sql.append(", ").append(field.getName()).append(text ? " TEXT" : " INTEGER");
            }
        }
        SQLiteDatabase db = LitePal.getDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
    }

    /** Inserts the model (replacing the row of its id when it has one) and sets its id; -1 on failure. */
    public static long insert(Object model) {
        Class<?> modelClass = model.getClass();
        SQLiteDatabase db = open(modelClass);
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            for (Field field : fields(modelClass)) {
                Object value = field.get(model);
                if (field.getName().equals("id")) {
                    idField = field;
                }
                // a null id makes SQLite pick the next one
                if (value == null) {
                    values.putNull(field.getName());
                } else {
                    values.put(field.getName(), value instanceof List ? TextUtils.join(",", (List<?>) value) : value.toString());
                }
            }
            long id = db.insertWithOnConflict(name(modelClass), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (id != -1) {
                idField.set(model, id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** A new model filled from the cursor's current row. */
    static <T> T read(Cursor cursor, Class<T> modelClass) {
        try {
            T model = modelClass.getDeclaredConstructor().newInstance();
            for (Field field : fields(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                if (cursor.isNull(index)) {
                    continue;
                }
                if (field.getType() == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (field.getType() == List.class) {
                    field.set(model, floatList(cursor.getString(index)));
                } else if (field.getType() == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else {
                    field.set(model, cursor.getLong(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static List<Float> floatList(String text) {
        List<Float> list = new ArrayList<>();
        for (String item : text.split(",")) {
            if (!item.isEmpty()) {
                list.add(Float.parseFloat(item));
            }
        }
        return list;
    }
}
