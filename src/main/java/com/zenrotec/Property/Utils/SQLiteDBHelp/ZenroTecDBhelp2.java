/*
 * Opens a SQLite database file kept under the app's external DCIM files folder rather than the
 * default database location, creates three tables on first open, and can empty them all. Callers
 * build the helper with a Context, get a database from the inherited SQLiteOpenHelper methods, and
 * pass it to delete() to clear data while keeping the schema.
 */
package com.zenrotec.Property.Utils.SQLiteDBHelp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * 数据库的帮助类
 */
 
public class ZenroTecDBhelp2 extends SQLiteOpenHelper
{

	// 数据库名称
	private static final String DB_NAME = "LDnetNewMeter1db";
	// 数据库版本
	private static final int DB_VERSION = 1;
	public static final String TABLE_NAME_NEWMETER_TASK = "NewMeterTask";
	public static final String TABLE_NAME_NEWMETER_METER_INFO = "NewMeterInfo";
	public static final String TABLE_NAME_GT_TASK_LIST="GT_MeterList";
	/**
	 * Builds the absolute path handed to SQLiteOpenHelper and creates the DB_Test2 folder if
	 * needed, giving for example <external files>/DCIM/DB_Test2/LDnetNewMeter1db.
	 */
	private static  String getDatabaseName(Context context)
	{

		String state = Environment.getExternalStorageState();
		// 检查结果未被使用，数据库始终存放在应用的外部文件目录
		Environment.MEDIA_MOUNTED.equals( state);
		String  SD_PATH = "/DB_Test2/";
		SD_PATH = context.getExternalFilesDir(  Environment.DIRECTORY_DCIM) + SD_PATH;
		File file = new File(SD_PATH);
		if (!file.exists()) {//判断文件目录是否存在
			file.mkdirs();
		}
		return SD_PATH+DB_NAME;

	}
	public ZenroTecDBhelp2(Context context)
	{
		super(context, getDatabaseName(context), null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		//新建任务列表
		db.execSQL("create table if not exists "
				+ TABLE_NAME_NEWMETER_TASK + "("
				+ "_id integer primary key autoincrement,"
				+ "Tel,"
				+ "UUID,"
				+ "CID,"
				+ "TaskName,"
				+ "MeterType,"
				+ "MeterCount,"
				+ "MeterTempletName,"
				+ "MeterTempletId,"
				+ "MeterRange,"
				+ "CreateTime,"
				+ "EndTime,"
				+ "WorkingTime,"
				+ "IsReading,"
				+ "BuildingID,"
				+ "CreateTimeStr,"
				+ "IsFee"+")");
		//新建任务表具传递表
		db.execSQL("create table if not exists "
				+ TABLE_NAME_NEWMETER_METER_INFO + "("
				+ "_id integer primary key autoincrement,"
				+ "UUID,"
				+ "MeterID,"
				+ "MeterStatus,"
				+ "MeterType"+")");

		db.execSQL("create table if not exists "
				+ TABLE_NAME_GT_TASK_LIST + "("
				+ "_id integer primary key autoincrement,"
				+ "Tel,"
				+ "UUID,"
				+ "MeterID,"
				+ "MeterName"+")");
	}



	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	/**
	 * Removes every row from the three tables without dropping them; a plain DELETE does not reset
	 * the AUTOINCREMENT counters kept in sqlite_sequence.
	 */
	public void delete(SQLiteDatabase db)
	{
		db.execSQL("delete from "
				+ TABLE_NAME_NEWMETER_TASK);

		db.execSQL("delete from "
				+ TABLE_NAME_NEWMETER_METER_INFO);

		db.execSQL("delete from "
				+ TABLE_NAME_GT_TASK_LIST);

	}

}
