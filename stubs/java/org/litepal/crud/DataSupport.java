/*
 * Stand-in for LitePal's org.litepal.crud.DataSupport (the LitePal library is not served by any
 * registry): a small working replacement over SQLiteDatabase.
 * - assets/litepal.xml gives <dbname value="..."/>, <version value="..."/> and the mapped classes
 *   (<mapping class="..."/>); their tables are created with the database and dropped and created
 *   again when the version changes.
 * - A model's table is named after its simple class name; its columns are the declared fields of
 *   type String, int, long, double, float or boolean (static and transient fields skipped), plus
 *   an "id" INTEGER PRIMARY KEY.
 * - Conditions are a SQL clause with '?' placeholders followed by the values to bind.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataSupport {

    private static SQLiteDatabase db;
    /** The context db was opened with: a new application (a new test) opens its own database. */
    private static Context dbContext;

    public static int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(db(), table(modelClass));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db().delete(table(modelClass), clause(conditions), args(conditions));
    }

    /**
     * The ids given by the inserts are not set back on the models, unlike LitePal, whose saveAll
     * leaves each model marked saved with its id.
     */
    public static void saveAll(Collection<? extends DataSupport> models) {
        SQLiteDatabase d = db();
        d.beginTransaction();
        try {
            for (DataSupport model : models) {
                ContentValues values = new ContentValues();
                for (Field f : fields(model.getClass())) {
                    if (!f.getName().equals("id")) {
                        Object v = f.get(model);
                        if (v == null) values.putNull(f.getName());
                        else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                        else values.put(f.getName(), v.toString());
                    }
                }
                d.insertOrThrow(table(model.getClass()), null, values);
            }
            d.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            d.endTransaction();
        }
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static String clause(String[] conditions) {
        return conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions.length <= 1 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The mapped fields of a model, its superclasses' first. */
    static List<Field> fields(Class<?> modelClass) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = modelClass; c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            result.addAll(0, own);
        }
        return result;
    }

    /**
     * Fields of any other type, such as Date, which LitePal does store, get no column here and are
     * neither saved nor read.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return null;
    }

    /** Sets the model's fields from the cursor's current row. */
    static void read(Cursor c, Object model) throws IllegalAccessException {
        for (Field f : fields(model.getClass())) {
            int i = c.getColumnIndex(f.getName());
            if (i < 0 || c.isNull(i)) continue;
            Class<?> t = f.getType();
            if (t == String.class) f.set(model, c.getString(i));
            else if (t == int.class || t == Integer.class) f.set(model, c.getInt(i));
            else if (t == long.class || t == Long.class) f.set(model, c.getLong(i));
            else if (t == boolean.class || t == Boolean.class) f.set(model, c.getInt(i) != 0);
            else if (t == double.class || t == Double.class) f.set(model, c.getDouble(i));
            else f.set(model, c.getFloat(i));
        }
    }

    static synchronized SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (db == null || dbContext != context) {
            dbContext = context;
            String xml;
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            } catch (Exception e) {
                throw new IllegalStateException("assets/litepal.xml is missing or unreadable", e);
            }
            final List<String> classes = new ArrayList<>();
            String name = "litepal", version = "1";
            Matcher m = Pattern.compile("<(dbname|version|mapping)\\s+(?:value|class)\\s*=\\s*\"([^\"]*)\"").matcher(xml);
            while (m.find()) {
                if (m.group(1).equals("dbname")) name = m.group(2);
                else if (m.group(1).equals("version")) version = m.group(2);
                else classes.add(m.group(2));
            }
            db = new SQLiteOpenHelper(context, name.endsWith(".db") ? name : name + ".db", null, Integer.parseInt(version)) {
                @Override
                public void onCreate(SQLiteDatabase d) {
                    for (String cls : classes) {
                        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table(load(cls)))
                                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                        for (Field f : fields(load(cls))) {
                            if (!f.getName().equals("id")) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
                        }
                        d.execSQL(sql.append(')').toString());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
                    // Every mapped table is dropped and created again, so a version change loses
                    // all rows; LitePal instead upgrades the tables in place and keeps their data.
                    for (String cls : classes) d.execSQL("DROP TABLE IF EXISTS " + table(load(cls)));
                    onCreate(d);
                }
            }.getWritableDatabase();
        }
        return db;
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
        }
    }
}
