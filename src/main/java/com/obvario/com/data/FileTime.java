/*
 * Stores name and size strings in an SQLite table named FileTime, reached through DatabaseHelper,
 * and answers whether a given size value is present. Constructing with a context creates the table
 * if it is missing, and Get runs that constructor again before it queries. insert adds rows, del
 * removes rows for one size, and GetFileList and Get report matches on the Size column only. Until
 * a context is set, through the constructor or GetTime, del, GetFileList and Get return false
 * without touching the database.
 */
package com.obvario.com.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps file-name and size pairs in the FileTime table. Each call opens its own helper and closes
 * both the database and the helper before returning, so no connection outlives a method.
 */
public class FileTime
{

	/**
	 * A null context makes del, GetFileList and Get return false early; GetTime replaces it for
	 * this and later calls.
	 */
	private Context context;
	private String Name;
	private String Password;
	private String Did;

	static final String TableName = "FileTime";
	/**
	 * Projection for the queries below; their results are only counted, never read column by
	 * column.
	 */
	static final String[] TableColumn = new String[]
	{
		"Name", "Size"
	};

	/**
	 * Leaves the context null, so the lookup methods return false until GetTime supplies one.
	 */
	public FileTime()
	{
	}

	public FileTime(Context context)
	{
		this.context = context;
		if (this.context == null)
		{
			return;
		}

		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;

		try
		{
			dbHelper = new DatabaseHelper(this.context, null);
			db = dbHelper.getWritableDatabase();

			// IF NOT EXISTS lets repeated construction leave an existing table and its rows
			// untouched; both columns hold text.
			String sql = "CREATE TABLE IF NOT EXISTS FileTime (Size VARCHAR,Name VARCHAR);";
			db.execSQL(sql);
		}
		catch (SQLException e)
		{
			// table creation failed; the helper is still closed below
			return;
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}

			if (dbHelper != null)
			{
				dbHelper.close();
			}
		}
	}

	/**
	 * The size goes into the Size column and the file name into Name. Lookups in this class match
	 * on Size only.
	 */
	public void insert(String FileName, String Size)
	{
		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;

		try
		{
			ContentValues values = new ContentValues();
			values.put("Name", FileName);
			values.put("Size", Size);
			System.out.println("inserttime=" + Size);
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();

			db.insert(TableName, null, values);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}

			if (dbHelper != null)
			{
				dbHelper.close();
			}
		}
	}

	/**
	 * Trims the size and returns false for null or blank input; a row is removed only when exactly
	 * one row holds that size. With two rows of Size "10", the count is 2, nothing is deleted and
	 * false comes back.
	 */
	public boolean del(String Size)
	{
		if (this.context == null || Size == null)
		{
			return false;
		}

		Size = Size.trim();
		if (Size.length() <= 0)
		{
			return false;
		}

		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean ret = false;
		try
		{
			dbHelper = new DatabaseHelper(this.context, null);
			db = dbHelper.getWritableDatabase();

			cursor = db.query(TableName, TableColumn, "Size=?", new String[] { Size }, null, null, null);
			int RowCount = cursor.getCount();
			System.out.println("del=" + Size);
			if (RowCount == 1)
			{
				cursor.moveToFirst();
				if (db.delete(TableName, "Size=?", new String[] { Size }) > 0)
				{
					ret = true;
				}
			}
			else
			{
				ret = false;
			}
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
			ret = false;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}

			if (db != null)
			{
				db.close();
			}

			if (dbHelper != null)
			{
				dbHelper.close();
			}
		}

		return ret;
	}
	

	/**
	 * Time is matched against the Size column, and any number of matches above zero gives true,
	 * unlike Get, which needs exactly one. String.valueOf turns a null argument into the text
	 * "null", which is then searched for.
	 */
	public boolean GetFileList(String Time)
	{
		boolean ret = false;

		if (context == null)
		{
			return ret;
		}

		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		
		try
		{
			dbHelper = new DatabaseHelper(this.context, null);
			db = dbHelper.getWritableDatabase();

			Cursor cursor = db.query(TableName, TableColumn, "Size=?", new String[] { String.valueOf(Time) }, null, null, null);
			int RowCount = cursor.getCount();
			System.out.println("RowCount=" + RowCount);
			if (RowCount > 0)
			{
				ret = true;
			}
			cursor.close();
		}
		catch (SQLException ex)
		{
			ret = false;
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}

			if (dbHelper != null)
			{
				dbHelper.close();
			}
		}

		return ret;
	}


	
	/**
	 * Stores the given context on this object before delegating, so it stays in use for later
	 * calls.
	 */
	public boolean GetTime(Context context, String Size)
	{
		this.context = context;
		return this.Get(Size);
	}
	
	/**
	 * True only when exactly one row's Size equals the trimmed argument; stored values are not
	 * trimmed, so " 5 " matches a stored "5" but not a stored " 5".
	 */
	public boolean Get(String Size)
	{
		boolean ret = false;

		// makes sure the table exists
		new FileTime(this.context);

		if (this.context == null || Size == null)
		{
			return ret;
		}

		Size = Size.trim();
		if (Size.length() <= 0)
		{
			return ret;
		}

		DatabaseHelper dbHelper = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			dbHelper = new DatabaseHelper(this.context, null);
			db = dbHelper.getWritableDatabase();

			cursor = db.query(TableName, TableColumn, "Size=?", new String[] { Size }, null, null, null);
			int RowCount = cursor.getCount();
			if (RowCount == 1)
			{
				cursor.moveToFirst();
				ret = true;
				cursor.close();
			}
		}
		catch (SQLException ex)
		{
			ret = false;
			// After an SQL error the table creation is tried again so a later call can find it;
			// this call still returns false.
			new FileTime(this.context);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			if (db != null)
			{
				db.close();
			}

			if (dbHelper != null)
			{
				dbHelper.close();
			}
		}

		return ret;
	}
}
