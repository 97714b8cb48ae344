// A small working replacement for outside code that no registry serves (the afinal SQLite ORM).
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One table per class, named after the class's full name with dots as underscores; a column per
 * non-static, non-transient field of a simple type, named after the field; the @Id int field is
 * the INTEGER PRIMARY KEY AUTOINCREMENT. Tables are created on first use.
 */
public class FinalDb {
	private static final List<Class<?>> INTEGERS = Arrays.<Class<?>>asList(int.class, Integer.class,
			long.class, Long.class, short.class, Short.class, byte.class, Byte.class, boolean.class, Boolean.class);
	private static final List<Class<?>> REALS = Arrays.<Class<?>>asList(float.class, Float.class, double.class, Double.class);

	private final SQLiteDatabase db;
	private final Set<String> tables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context) {
		// Each call builds a new instance with its own record of created tables, whereas afinal
		// keeps one instance per database name.
		return new FinalDb(context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null));
	}

	public void save(Object entity) {
		Class<?> c = entity.getClass();
		Field id = idField(c);
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(c)) {
				String k = f.getName();
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(k);
				} else if (v instanceof String) {
					values.put(k, (String) v);
				} else if (v instanceof Boolean) {
					values.put(k, (Boolean) v);
				} else if (v instanceof Float || v instanceof Double) {
					values.put(k, ((Number) v).doubleValue());
				} else {
					values.put(k, ((Number) v).longValue());
				}
			}
			long rowId = db.insertOrThrow(table(c), id == null ? null : id.getName(), values);
			if (id != null) {
				// Here every save writes the row id into the @Id field; afinal's save leaves the
				// entity unchanged and its saveBindId binds the key.
				id.setInt(entity, (int) rowId);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		List<T> list = new ArrayList<T>();
		Field id = idField(clazz);
		List<Field> fields = columns(clazz);
		Cursor cursor = db.query(table(clazz), null, strWhere, null, null, null, orderBy);
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				if (id != null) {
					id.setInt(entity, cursor.getInt(cursor.getColumnIndexOrThrow(id.getName())));
				}
				for (Field f : fields) {
					f.set(entity, read(cursor, cursor.getColumnIndexOrThrow(f.getName()), f.getType()));
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public void delete(Object entity) {
		Field id = idField(entity.getClass());
		try {
			db.delete(table(entity.getClass()), id.getName() + "=?", new String[] { String.valueOf(id.getInt(entity)) });
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		db.delete(table(clazz), strWhere, null);
	}

	private String table(Class<?> c) {
		String name = c.getName().replace('.', '_');
		synchronized (tables) {
			if (!tables.contains(name)) {
				StringBuilder sql = new StringBuilder();
				Field id = idField(c);
				if (id != null) {
					sql.append(", ").append(id.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				}
				for (Field f : columns(c)) {
					sql.append(", ").append(f.getName()).append(REALS.contains(f.getType()) ? " REAL"
							: f.getType() == String.class ? " TEXT" : " INTEGER");
				}
				db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + sql.substring(2) + ")");
				tables.add(name);
			}
		}
		return name;
	}

	/**
	 * Only an annotated field is the key in this stub; afinal falls back to a field named id or
	 * _id.
	 */
	private static Field idField(Class<?> c) {
		for (Field f : c.getDeclaredFields()) {
			if (f.isAnnotationPresent(Id.class)) {
				f.setAccessible(true);
				return f;
			}
		}
		return null;
	}

	private static List<Field> columns(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			Class<?> t = f.getType();
			if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isAnnotationPresent(Id.class)
					&& (t == String.class || INTEGERS.contains(t) || REALS.contains(t))) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Object read(Cursor cursor, int i, Class<?> t) {
		// getString gives null for a NULL, which boxed fields take; a NULL reads as 0 into a primitive
		if (t == String.class || cursor.isNull(i) && !t.isPrimitive()) {
			return cursor.getString(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(i) != 0;
		} else if (t == int.class || t == Integer.class) {
			return cursor.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(i);
		} else if (t == short.class || t == Short.class) {
			return cursor.getShort(i);
		} else if (t == byte.class || t == Byte.class) {
			return (byte) cursor.getInt(i);
		} else if (t == float.class || t == Float.class) {
			return cursor.getFloat(i);
		}
		return cursor.getDouble(i);
	}
}
