/*
 * Wraps one writable SQLite database and turns Bean objects into SQL. The table name comes from
 * tableName or the class's simple name, column values come from paramMap and are bound as ?
 * arguments, and table columns and read-back fields come from the class's declared fields. Tables
 * are made by createTable or raw execSQL, as onCreate and onUpgrade build no schema. Results of
 * select go to cursor2BeanArr, which fills one new Bean per row through the shared S.dBService.
 */
package fay.frame.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fay.frame.data.Bean;
import fay.frame.debug.Debug;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Helper for roll.db at schema version 1. SQL is built from a Bean's tableName (or its class's
 * simple name), its paramMap and its declared fields.
 */
public class DBService extends SQLiteOpenHelper {

	public static final String DB_NAME = "roll.db";
	/**
	 * Opened during construction, as field initializers run right after the super constructor; on
	 * first creation onCreate stores the same database before this assignment finishes.
	 */
	public SQLiteDatabase db = this.getWritableDatabase();

	public DBService(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		db = _db;
	}

	@Override
	public void close() {
		if (db != null)
			db.close();
	}

	public void execSQL(String in) {
		db.execSQL(in);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Sets the columns in param's paramMap on the rows that match bean's paramMap.
	 */
	public void update(Bean bean, Bean param) throws IllegalAccessException {
		StringBuilder sb = new StringBuilder("UPDATE ");
		ArrayList<String> args = new ArrayList<String>();
		if (bean.tableName != null) {
			sb.append(bean.tableName);
		} else {
			sb.append(bean.getClass().getSimpleName());
		}
		sb.append(" SET ");
		for (String s : param.paramMap.keySet()) {
			// Both maps must be non-empty: the SET list is trimmed of its last comma and the WHERE
			// list of its last AND. With bean {a=1} and param {b=2} the SQL is UPDATE T SET b=?
			// WHERE a=? and the arguments are ["2","1"], SET values first to match placeholder
			// order.
			sb.append(s + "=?,");
			args.add(String.valueOf(param.paramMap.get(s)));
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(" WHERE ");
		for (String s : bean.paramMap.keySet()) {
			sb.append(s + "=");
			sb.append("?");
			args.add(String.valueOf(bean.paramMap.get(s)));
			sb.append(" AND ");
		}
		// Removes the last " AND" but keeps the trailing space, which SQLite ignores.
		sb.delete(sb.length() - 5, sb.length() - 1);
		Debug.out(sb);
		db.execSQL(sb.toString(), args.toArray());
	}

	public Cursor select(String in) {
		return db.rawQuery(in, null);
	}

	public ArrayList<Bean> cursor2BeanArr(Cursor cursor, Bean _bean) {
		ArrayList<Bean> data = new ArrayList<Bean>();
		// Reads every row starting from the first; the cursor is left after the last row and is
		// not closed here.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			Bean bean = null;
			try {
				// Each row gets a fresh object of _bean's runtime class, made by its no-argument
				// constructor, so _bean itself serves only as a template.
				bean = _bean.getClass().newInstance();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			}

			S.dBService.cursor2Bean(cursor, bean);
			data.add(bean);

			Debug.out(bean.toString());

			cursor.moveToNext();
		}

		return data;
	}

	public void cursor2Bean(Cursor cursor, Bean _bean) {
		// Each declared field of the Bean's own class is matched to the column of the same name;
		// only String, int, float and double fields are filled, and any exception from a read or
		// set is logged while the field keeps its value.
		for (Field field : _bean.getClass().getDeclaredFields()) {
			int index = cursor.getColumnIndex(field.getName());
			try {
				if ("class java.lang.String".equals(field.getGenericType()
						.toString())) {
					field.set(_bean, cursor.getString(index));
				} else if ("int".equals(field.getGenericType().toString())) {
					field.set(_bean, cursor.getInt(index));
				} else if ("float".equals(field.getGenericType().toString())) {
					field.set(_bean, cursor.getFloat(index));
				} else if ("double".equals(field.getGenericType().toString())) {
					field.set(_bean, cursor.getDouble(index));
				}
			} catch (Exception e) {
				Debug.out(e);
			}
		}
	}

	public Cursor select(Bean in) {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		// With an empty paramMap the whole table is selected. Values are bound as ? arguments,
		// each converted with String.valueOf.
		if (in.paramMap.size() != 0) {
			sb.append("SELECT * FROM ");
			sb.append(getTableName(in));
			sb.append(" WHERE ");
			for (String s : in.paramMap.keySet()) {
				sb.append(s + "=");
				sb.append("?");
				args.add(String.valueOf(in.paramMap.get(s)));
				sb.append(" AND ");
			}
			sb.delete(sb.length() - 5, sb.length() - 1);
		} else {
			sb.append("SELECT * FROM ");
			sb.append(getTableName(in));
		}
		Debug.out(sb);
		return db.rawQuery(sb.toString(), args.toArray(new String[0]));
	}

	private String getTableName(Bean in) {
		return in.tableName != null ? in.tableName : in.getClass()
				.getSimpleName();
	}

	public void del(Bean in) {
		StringBuilder sb = new StringBuilder("DELETE FROM ");
		ArrayList<String> args = new ArrayList<String>();
		if (in.tableName != null) {
			sb.append(in.tableName);
		} else {
			sb.append(in.getClass().getSimpleName());
		}
		sb.append(" WHERE ");
		// paramMap needs at least one key, because the trim below expects a trailing " AND ".
		for (String s : in.paramMap.keySet()) {
			sb.append(s + "=");
			sb.append("?");
			args.add(String.valueOf(in.paramMap.get(s)));
			sb.append(" AND ");
		}
		sb.delete(sb.length() - 5, sb.length() - 1);
		Debug.out(sb);
		db.execSQL(sb.toString(), args.toArray());
	}

	public void createTable(Bean in) {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		if (in.tableName != null) {
			sb.append(in.tableName);
		} else {
			sb.append(in.getClass().getSimpleName());
		}
		sb.append("(id integer primary key autoincrement,");
		// For a class User with String name and int age this gives CREATE TABLE IF NOT EXISTS
		// User(id integer primary key autoincrement,name varchar,age INTEGER); a field of another
		// type gets a column with no declared type.
		for (Field field : in.getClass().getDeclaredFields()) {
			sb.append(field.getName());

			if ("class java.lang.String".equals(field.getGenericType().toString())) {
				sb.append(" varchar");
			} else if ("int".equals(field.getGenericType().toString())) {
				sb.append(" INTEGER");
			} else if ("float".equals(field.getGenericType().toString())) {
				sb.append(" float");
			} else if ("class java.util.Date".equals(field.getGenericType()
					.toString())) {
				sb.append(" datetime");
			}
			sb.append(',');
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append(')');
		Debug.out(sb);
		db.execSQL(sb.toString());
	}

	public void insert(Bean in) {
		try {
			StringBuilder sb = new StringBuilder("INSERT INTO ");
			StringBuilder sb2 = new StringBuilder();
			ArrayList<String> args = new ArrayList<String>();

			if (in.tableName != null) {
				sb.append(in.tableName);
			} else {
				sb.append(in.getClass().getSimpleName());
			}

			sb.append('(');
			// An empty paramMap makes the second deleteCharAt throw; the catch only logs it and
			// nothing is inserted.
			for (String s : in.paramMap.keySet()) {
				sb.append(s);
				sb.append(',');
				sb2.append("?");
				args.add(String.valueOf(in.paramMap.get(s)));
				sb2.append(',');
			}
			sb.deleteCharAt(sb.length() - 1);
			sb2.deleteCharAt(sb2.length() - 1);

			sb.append(") values( ");
			sb.append(sb2);
			sb.append(')');
			Debug.out(sb);
			db.execSQL(sb.toString(), args.toArray());
		} catch (Exception e) {
			Debug.out(getClass() + " ERR insert " + e);
		}
	}
}
