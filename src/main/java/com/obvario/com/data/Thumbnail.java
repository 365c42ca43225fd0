/*
 * Keeps one framed PNG thumbnail per device id in an SQLite Thumbnail table, together with the
 * time it was last written. Constructing with a context creates the table, with DevId as primary
 * key. Set scales the image to 200 by 151, draws a 2-pixel grey border, encodes it as PNG and
 * updates or inserts inside a transaction. Get decodes a row back into a new Thumbnail holding id,
 * bitmap and parsed date, and Del and Clear remove rows. Every keyed method trims and lowercases
 * the id, so "ABC " and "abc" address the same row, and overloads without a context use the one
 * held by this object.
 */
package com.obvario.com.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Thumbnail
{
	private static final String tag = "Thumbnail";
	/**
	 * Leaves the context null; Get uses this form to build its result object, and the overloads
	 * that take a context still work.
	 */
	public  Thumbnail()
	{
	}
	public  Thumbnail(Context context)
	{
	this.context = context;
        if (context == null)
        {
                return;
        }

        SQLiteDatabase db = null;
        DatabaseHelper dbHelper = null;

        try
        {
                dbHelper = new DatabaseHelper(context, null);
                db = dbHelper.getWritableDatabase();

                // The primary key allows at most one row per id; Date is stored as text written by
                // the formatter below.
                String sql = "CREATE TABLE IF NOT EXISTS " + TableName + " (DevId VARCHAR PRIMARY KEY,Date TIME,Image BLOB);";
                db.execSQL(sql);
        }
        catch (SQLException e)
        {
                Log.e(tag, "SQLException");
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
	 * Used by every overload that takes no context argument; set by the constructor or setContext.
	 */
	private Context context;
	private String TableName = "Thumbnail";

	/**
	 * These fields feed the no-argument Set, Get and Del, and are filled on the new object that
	 * Get returns.
	 */
	private String DevId;
	public String GetId() { return this.DevId; }
	public void setId(String Id) { this.DevId = Id; }
	private Date Date;
	public Date GetDate() { return this.Date; }
	public void setDate(Date Date) { this.Date = Date; }
	private Bitmap Data;
	public Bitmap GetBitmap() { return this.Data; }
	public void setBitmap(Bitmap Data) { this.Data = Data; }
	public void setContext(Context context) { this.context = context; }

	/**
	 * Set writes and Get parses this exact pattern, with dots between hour, minute and second; a
	 * stored date in any other form makes Get's parse throw, and Get then returns null.
	 */
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");

	public Thumbnail Get()
	{
		return this.Get(this.DevId);
	}

	public Thumbnail Get(String devId)
	{
		return this.Get(this.context, devId);
	}

	/**
	 * Returns null unless exactly one row matches and its stored id equals the normalised key. A
	 * null context or id gives null.
	 */
	public Thumbnail Get(Context context, String devId)
	{
		Thumbnail V = null;

		if (context == null || devId == null)
		{
			return V;
		}

		if (devId.trim().length() == 0)
		{
			Log.e(tag, "devId is empty string.");
			return V;
		}

		// Set stores ids in this same trimmed lowercase form, so lookups and stored keys agree.
		devId = devId.trim().toLowerCase();

		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = null;
		Cursor cursor = null;

		try
		{
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getReadableDatabase();

			// column names to be retrieved
			String[] column = new String[] { "DevId", "Date", "Image" };

			cursor = db.query(TableName, column, "DevId=?", new String[] { devId }, null, null, null);

			if( cursor.getCount() == 1 )
			{
				if( cursor.moveToFirst() )
				{
					{ 
						// Column 0 is DevId, following the order of the projection above.
						String N = cursor.getString(0);
						if ( N != null && N.equals(devId) )
						{
							V = new Thumbnail();
							V.setId(cursor.getString(cursor.getColumnIndex("DevId")));
							byte[] picData = cursor.getBlob(cursor.getColumnIndex("Image"));
							// decodeByteArray returns null when the bytes cannot be decoded, so
							// the result may carry a null bitmap.
							V.setBitmap( BitmapFactory.decodeByteArray(picData, 0, picData.length) );
							V.setDate( formatter.parse(cursor.getString(cursor.getColumnIndex("Date"))) );
						}
					}
				} 
			}

			cursor.close();
		}
		catch (SQLException ex)
		{
			Log.e(tag, "SQLException.");
			V = null;
		}
		catch (ParseException ex)
		{
			Log.e(tag, "ParseException.");
			V = null;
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

		return V;
	}

	public boolean Del()
	{
		return this.Del(this.context, this.DevId);
	}

	public boolean Del(String devId)
	{
		return this.Del(this.context, devId);
	}

	/**
	 * True when at least one row was removed; an id with no row gives false.
	 */
	public boolean Del(Context context, String devId)
	{
		boolean V = false;

		if (context == null || devId == null)
		{
			return V;
		}

		if (devId.trim().length() == 0)
		{
			Log.e(tag, "devId is empty string.");
			return V;
		}

		devId = devId.trim().toLowerCase();

		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = null;

		try
		{
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();

			Integer RowCount = db.delete(TableName, "DevId=?", new String[] { devId });

			if (RowCount > 0)
			{
				V = true;
			}
		}
		catch (SQLException ex)
		{
			V = false;
			Log.e(tag, "SQLException.");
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

		return V;
	}

	/**
	 * Removes every row; an already empty table also gives false, because zero rows are affected.
	 */
	public boolean Clear()
	{
		boolean V = false;

		if (context == null)
		{
			Log.e(tag, "context is null.");
			return V;
		}

		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = null;

		try
		{
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();

			Integer RowCount = db.delete(TableName, null, null);

			if (RowCount > 0)
			{
				V = true;
			}
		}
		catch (SQLException ex)
		{
			V = false;
			Log.e(tag, "SQLException.");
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

		return V;
	}

	public boolean Set()
	{
		return this.Set(this.DevId, this.Data);
	}

	public boolean Set(String devId, Bitmap Image)
	{
		return this.Set(this.context, devId, Image);
	}

	public boolean Set(Context context, String devId, Bitmap image)
	{
		boolean V = false;

		if (context == null)
		{
			Log.e(tag, "context is null.");
			return V;
		}

		if (image == null || devId == null)
		{
			Log.e(tag, "Image or DevId is null.");
			return V;
		}

		if (devId.trim().length() == 0)
		{
			Log.e(tag, "devId is empty string.");
			return V;
		}

		devId = devId.trim().toLowerCase();

		SQLiteDatabase db = null;
		DatabaseHelper dbHelper = null;
		Bitmap ThumbnailBitmap;
		try
		{
			dbHelper = new DatabaseHelper(context, null);
			db = dbHelper.getWritableDatabase();

			// column names to be retrieved
			String[] column = new String[] { "DevId" };

			// The existing row count decides below between update and insert.
			Cursor cursor = db.query(TableName, column, "DevId=?", new String[] { devId }, null, null, null);
			Integer RowCount = cursor.getCount();

			cursor.close();

			// The write is committed only if setTransactionSuccessful runs before endTransaction;
			// otherwise it is rolled back.
			db.beginTransaction();

			int iRowsAffected;

			// Scales to a fixed 200 by 151 whatever the source's aspect ratio, with filtering
			// turned on for smoother results.
			ThumbnailBitmap = Bitmap.createScaledBitmap(image, 200,151, true);
			// A source already 200 by 151 comes back as itself: the frame is drawn on a copy, so
			// the caller's bitmap is neither drawn on nor recycled.
			if (ThumbnailBitmap == image)
			{
				ThumbnailBitmap = image.copy(Bitmap.Config.ARGB_8888, true);
			}

			int canvasWidth = ThumbnailBitmap.getWidth(), canvasHeight = ThumbnailBitmap.getHeight();
			// Four 2-pixel bands form the border: on 200 by 151 they cover rows 0 to 1 and 149 to
			// 150, and columns 0 to 1 and 198 to 199.
			int strokeWidth = 2;

			Canvas canvas = new Canvas(ThumbnailBitmap);  
			Paint p = new Paint();  
			int mycolor = Color.parseColor("#C8C8C8"); 
			p.setColor(mycolor);
			canvas.drawRect(new Rect(0, 0, canvasWidth, strokeWidth), p); // top
			canvas.drawRect(new Rect(0, canvasHeight - strokeWidth, canvasWidth, canvasHeight), p); // bottom
			canvas.drawRect(new Rect(0, 0, strokeWidth, canvasHeight), p); // left
			canvas.drawRect(new Rect((canvasWidth - strokeWidth) , 0, canvasWidth  , canvasHeight ), p); // right
			// A save followed straight away by restore leaves the canvas state as it was.
			canvas.save(Canvas.ALL_SAVE_FLAG);  
			canvas.restore();  

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// encode as PNG
			ThumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 50, baos); 

			// The scaled or copied bitmap belongs to this method; the encoded bytes in baos stay
			// valid after it is recycled.
			ThumbnailBitmap.recycle();

			if (RowCount == 1)
			{
				ContentValues values = new ContentValues();
				values.clear();

				values.put("DevId", devId);
				// Each write stamps the current time, so Get reports when the thumbnail was last
				// set.
				values.put("Date", formatter.format(new Date()) );
				values.put("Image", baos.toByteArray());
				iRowsAffected = db.update(TableName, values, "DevId=?", new String[] { devId });
			}
			else
			{
				ContentValues values = new ContentValues();
				values.clear();

				values.put("DevId", devId);
				values.put("Date", formatter.format(new Date()) );
				values.put("Image", baos.toByteArray());
				// insert returns the new row id, or -1 on failure, which leaves iRowsAffected
				// negative so the transaction is not marked successful.
				iRowsAffected = Long.valueOf(db.insert(TableName, null, values)).intValue();
			}

			// Only a positive count commits the write; otherwise endTransaction rolls it back and
			// false is returned.
			if (iRowsAffected > 0)
			{
				db.setTransactionSuccessful();
				V = true;
			}

			db.endTransaction();
		}
		catch (SQLException ex)
		{
			V = false;
			Log.e(tag, "SQLException.");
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

		return V;
	}
}
