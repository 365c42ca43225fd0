/*
 * Stores devices in the DevInfo table of an SQLite database as rows of Did, Password and Name, and
 * reads them back as DevInfo objects. The context constructor creates the table if it is missing.
 * update, insert, del, GetDevList and Get each open a fresh DatabaseHelper and database and close
 * both in finally, so no connection is held between calls. del, GetDevList and Get return early
 * when no context is set; only the context constructors and GetPwd_ set one.
 */
package com.obvario.com.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obvario.com.bean.DevInfo;

import java.util.ArrayList;
import java.util.List;

public class Account {
    private String Did, Password, Name;

    private Context context;

    static final String TableName = "DevInfo";
    /**
     * Column order matters: GetDevList and Get read by index, with 0 for Did, 1 for Password and 2
     * for Name.
     */
    static final String[] TableColumn = {"Did", "Password", "Name"};

    public Account(Context context) {
        this.context = context;
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        if (this.context != null) {
            try {
                dbHelper = new DatabaseHelper(this.context, null);
                db = dbHelper.getWritableDatabase();
                // Builds "CREATE TABLE IF NOT EXISTS DevInfo (Did VARCHAR,Password VARCHAR,Name
                // VARCHAR);". The table has no key, so the same Did can be inserted more than
                // once.
                String buff = "CREATE TABLE IF NOT EXISTS "
                        + TableName
                        + " (Did"
                        + " VARCHAR,Password"
                        + " VARCHAR,Name"
                        + " VARCHAR";
                buff = buff + ");";
                db.execSQL(buff);
            } catch (SQLException ex) {
            } finally {
                if (db != null)
                    db.close();
                if (dbHelper != null)
                    dbHelper.close();
            }
        }
    }

    public Account() {
    }

    /**
     *
     * @param DID		  Terminal ID
     * @param PassWord    	 Terminal password
     * @param Name       User custom Terminal Name
     */
    public Account(String DID,String UserName,String PassWord, String Name) {
        // Did is stored as given, while password and name are trimmed and a null becomes an empty
        // string.
        this.Did = DID;
        this.Password = PassWord == null ? "" : PassWord.trim();
        this.Name = Name == null ? "" : Name.trim();
    }

    /**
     * Here all three values, including the ID, are trimmed, and a null becomes an empty string.
     */
    public Account(Context context,String PID, String PassWord, String NamePwd) {
        this.context = context;
        this.Password = PassWord == null ? "" : PassWord.trim();
        this.Did     = PID == null ? ""    : PID.trim();
        this.Name    = NamePwd == null ? "": NamePwd.trim();
    }

    public boolean update(String Did,String passWord) {
        boolean isOk = false;
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new DatabaseHelper(context, null);
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues value = new ContentValues();
            // Sets only the password; SQLite column names ignore case, so "PassWord" matches the
            // Password column.
            value.put("PassWord", passWord);
            // Commits only when at least one row matched, and every row with that Did is updated.
            // With no matching Did nothing is committed and false is returned.
            if(db.update(TableName,value,"Did=?",new String[]{Did})>0) {
                db.setTransactionSuccessful();
                isOk = true;
            }
            db.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
            isOk = false;
        } finally {
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        return isOk;
    }

    /**
     * Writes the device's ID, password and name as a new row without checking for an existing Did.
     * Errors are printed and not reported to the caller.
     */
    public void insert(DevInfo aBean) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            ContentValues cv = new ContentValues();
            cv.put(TableColumn[0], aBean.getDevId());
            cv.put(TableColumn[1], aBean.getPassword());
            cv.put(TableColumn[2], aBean.getName());

            dbHelper = new DatabaseHelper(context, null);
            db = dbHelper.getWritableDatabase();
            db.insert(TableName, null, cv);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
    }

    public boolean del(String DevId) {
        boolean isDel = false;
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        if (context == null)
            return isDel;
        // A null or blank ID returns false; otherwise the trimmed ID is used for both the lookup
        // and the delete.
        if (DevId == null || (DevId = DevId.trim()).length() <= 0)
            return isDel;
        try {
            dbHelper = new DatabaseHelper(context, null);
            db = dbHelper.getWritableDatabase();
            Cursor mcursor = db.query(TableName, TableColumn, "Did=?",
                    new String[]{DevId}, null, null, null);
            Integer cursorCount = mcursor.getCount();
            System.out.println("RowCount=" + cursorCount);
            // Deletes only when exactly one row has this Did. If two rows share the ID, the count
            // is 2, nothing is removed and false is returned.
            if (cursorCount == 1) {
                mcursor.moveToFirst();
                if ((db.delete(TableName, "Did=?", new String[]{DevId})) > 0) {
                    isDel = true;
                }
            }
            mcursor.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            isDel = false;
        } finally {
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        return isDel;
    }

    public List<DevInfo> GetDevList() {
        // Stays null when there is no context, so in that case callers get null rather than an
        // empty list.
        List<DevInfo> arrayList = null;

        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        if (context == null)
            return arrayList;

        try {
            arrayList = new ArrayList<DevInfo>();
            dbHelper = new DatabaseHelper(context, null);
            db = dbHelper.getWritableDatabase();
            Cursor mcursor = db.query(TableName, TableColumn, null, null,
                    null, null, null);
            int cursorCount = mcursor.getCount();
            System.out.println("RowCount=" + cursorCount);
            // moveToNext starts from the position before the first row, so the loop visits every
            // row in order.
            if (cursorCount > 0) {
                while (mcursor.moveToNext()) {
                    DevInfo aBean = new DevInfo();
                    aBean.setDevId(mcursor.getString(0));
                    aBean.setPassword(mcursor.getString(1));
                    aBean.setName(mcursor.getString(2));
                    arrayList.add(aBean);
                }
            }
            mcursor.close();
        } catch (SQLException ex) {
            // On an SQL error the rows read so far are dropped and an empty list is returned.
            arrayList.clear();
        } finally {
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        return arrayList;
    }

    /**
     * Sets the context on this instance before the lookup, so later calls on the same object use
     * it too.
     */
    public String GetPwd_(Context context,String PID){
        this.context = context;
        return Get(PID);
    }

    public String Get(String PID){
        String PwdStr = "";
        // Constructing an Account with the context runs CREATE TABLE IF NOT EXISTS, so the query
        // below finds the table even on a fresh database.
        @SuppressWarnings("unused")
        Account account = new Account(context);
        if (context == null)
            return PwdStr;
        if (PID == null || (PID = PID.trim()).length() <= 0)
            return PwdStr;
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new DatabaseHelper(context, null);
            db = dbHelper.getWritableDatabase();
            Cursor mcursor = db.query(TableName, TableColumn, "Did=?",
                    new String[]{PID}, null, null, null);
            Integer cursorCount = mcursor.getCount();
            // Returns the stored password only when exactly one row matches; no match or duplicate
            // rows give an empty string.
            if (cursorCount == 1) {
                mcursor.moveToFirst();
                PwdStr = mcursor.getString(1);
            }
            mcursor.close();
        } catch (SQLException ex) {
            account = new Account(context);
        } finally {
            if (db != null)
                db.close();
            if (dbHelper != null)
                dbHelper.close();
        }
        return PwdStr;
    }

}
