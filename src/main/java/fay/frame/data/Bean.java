package fay.frame.data;

import java.util.HashMap;

/**
 * Base class for DB beans. DBService maps a subclass to a table named tableName, or the class's
 * simple name when it is null, and the subclass's declared fields to columns. These two fields
 * live here, so they never become columns themselves.
 */
public class Bean {

	/**
	 * Table name override; null means the subclass's simple name.
	 */
	public String tableName = null;

	/**
	 * Column name to value, used as the WHERE conditions of select, del and update, and as the
	 * columns of insert. Values are written with String.valueOf.
	 */
	public HashMap<String, Object> paramMap = new HashMap<String, Object>();
}
