/*
 * Defines the app's local SQLite database: one table-name constant per cached or offline dataset,
 * and the SQL that creates each table. The helper places the file under app-specific external
 * storage, creates every table in onCreate, migrates version 1 files in onUpgrade, and delete
 * empties all tables at once while keeping their structure. Every table has an autoincrement _id
 * key. The other columns are declared without types, so SQLite stores each value with whatever
 * type it is given. Most tables also carry a Tel column alongside their data.
 */
package com.zenrotec.Property.Utils.SQLiteDBHelp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * As a SQLiteOpenHelper it opens the file lazily on the first database request and chooses between
 * onCreate and onUpgrade by comparing the version stored in the file with DB_VERSION.
 */
public class ZenroTecDBhelp extends SQLiteOpenHelper {
    /*--------------------------报事上报数据库-------------------------------*/
    /*新巡检任务上传表*/
    public static final String TABLE_NAME_UPDATE_APK_DOWNLOAD_ID = "UpdateApkDownloadId";
    /**
     * The upload pair is a header table and a detail table that both have an NDID column; the
     * detail rows also hold TID, TFID and SelID, names that also appear in the template tables
     * below.
     */
    public static final String TABLE_NAME_NEW_POLLING_UPLOAD_TASK = "NewPollingUploadTask";
    public static final String TABLE_NAME_NEW_POLLING_UPLOAD_TASK_DETAILS = "NewPollingUploadTaskDetails";

    /*报事logo列表*/
    public static final String TABLE_NAME_NEW_POLLING_COMMUNITYLIST = "NewPollingCommunity";

    /*巡检任务快照表*/
    public static final String TABLE_NAME_NEW_POLLING_TASK_LIST = "NewPollingTaskList";
    /**
     * In the snapshot tables, a task row has ID and CID, device rows add TMID and TEID, template
     * rows carry EditionID and Edition, options have TID, and single or multi choices have both
     * TFID and TID.
     */
    public static final String TABLE_NAME_NEW_POLLING_TASK_LIST_DEVICE = "NewPollingTaskListDevice";
    public static final String TABLE_NAME_NEW_POLLING_TASK_TEMPLATE = "NewPollingTaskTemplate";
    public static final String TABLE_NAME_NEW_POLLING_TASK_TEMPLATE_OPTION = "NewPollingTaskTemplateOption";
    public static final String TABLE_NAME_NEW_POLLING_TASK_TEMPLATE_SINGLE_MULTI = "NewPollingTaskTemplateOptionSingleMulti";


    /*报事列表如果代办*/
    public static final String TABLE_NAME_ORDER_INFO = "OrderInfo";

    /*审批列表*/
    public static final String TABLE_NAME_SHENPIMAN_LY = "ShenPiManLY";
    /**
     * The five approval tables have one identical column list, but each is created by its own
     * statement in onCreate, so a column change has to be made in all five statements.
     */
    public static final String TABLE_NAME_SHENPIMAN_CG = "ShenPiManCG";
    public static final String TABLE_NAME_SHENPIMAN_BX = "ShenPiManBX";
    public static final String TABLE_NAME_SHENPIMAN_XJ = "ShenPiManXJ";
    public static final String TABLE_NAME_SHENPIMAN_XJ_KX="ShenPiManXJKXSQ";

    /*巡检 保保签到 签离*/
    public static final String TABLE_NAME_CLEAN_SIGN_IN_OR_SIGN_OUT="CleanSignInOrSignOut";

    /*巡检 吉图宝设备签到 签离*/
    public static final String TABLE_NAME_INSPECT_SIGN_IN="InspectSignIn";

    /*联系速查缓存表*/
    public static final String TABLE_NAME_PROPERTY_CONTACTS="PropertyContacts";

    /*-----------------------------------人员巡更-----------------------------------*/
    /*GPS坐标信息缓存数据表*/
    public static final String TABLE_NAME_PATROL_LATLNG="PatrolLatlng";
    /*每一单GPS监听时保存的GPS行走单个距离*/
    public static final String TABLE_NAME_PATROL_DISTANCE="PatrolDistance";
    /*每项任务的开始时间*/
    public static final String TABLE_NAME_PATROL_START_TIME="PatrolStartTime";
    /*每项任务的结束时间*/
    public static final String TABLE_NAME_PATROL_END_TIME="PatrolEndTime";
    /*每项任务的扫码签到状态*/
    public static final String TABLE_NAME_PATROL_SIGNIN="PatrolSignIn";
    /*每项添加图片的图片地址*/
    public static final String TABLE_NAME_PATRO_SAVE_PATROL_PIC="PatrolSavePic";

    /*巡更缓存数据表*/
    public static final String TABLE_NAME_PATROL_POINT_CACHE_DATA = "PatrolPointCacheDatas";
    /*巡更任务缓存数据表*/
    public static final String TABLE_NAME_PATROL_TASK_CACHE_DATA = "PatrolTaskCacheDatas";
    /*巡更任务项离线缓存数据表*/
    public static final String TABLE_NAME_PATROL_UPDATE_CACHE_DATA = "PatrolUpdateCacheDatas";



    /*离线抄表时的 小区信息*/
    public static final String TABLE_NAME_METER_READING_COMMUNITYLIST = "MeterReadingCommunity";
    /*离线抄表时的 楼栋信息表*/
    public static final String TABLE_NAME_METER_READING_BUILDINGLIST = "MeterReadingBuiding";
    /*离线抄表时的 房号信息*/
    public static final String TABLE_NAME_METER_READING_ROOMLIST = "MeterReadingRoom";
    /*离线抄表时的 单元信息表*/
    public static final String TABLE_NAME_METER_READING_UNITLIST = "MeterReadingUnit";
    /*离线抄表时的 仪表信息表*/
    public static final String TABLE_NAME_METER_READING_METERLIST = "MeterReadingMeter";
    /*离线抄表时生成出来的表名记录表*/
    public static final String TABLE_NAME_METER_READING_TIME_RECORD = "MeterReadingTimeRecord";
    /**
     * The second time-record table stores BuildingID next to TimeStr, while the first holds only
     * TimeStr.
     */
    public static final String TABLE_NAME_METER_READING_TIME_RECORD2 = "MeterReadingTimeRecord2";
    /*离线抄表时数据保存抄表bean*/
    public static final String TABLE_NAME_METER_READING_SAVE_OFFLINE_DATA = "MeterReadingSaveOfflineData";
    /*上传失败的抄表bean*/
    public static final String TABLE_NAME_METER_READING_SAVE_OFFLINE_UPLOAD_FAIL_DATA = "MeterReadingSaveOfflineUploadFailData";
    //---------------------------门禁小区列表-----------------------
    /*门禁钥匙串*/
    public static final String TABLE_NAME_ENTRANCE_GUARD_KEY_CHAIN = "EntranceGuardKeyChains";
    /*门禁小区列表*/
    public static final String TABLE_NAME_ENTRANCE_GUARD_COMMUNITY = "EntranceGuardCommunity";
    //------------------------车辆管理小区列表----------------------
    public static final String TABLE_NAME_VEHICLE_MANAGEMENT_COMMUNITY_PARKINGLOT = "VehicleManagementCommunityAndParkingLot";

    /*数据库名字*/
    private static final String DB_NAME = "ZenroTec145";
    /**
     * onCreate runs only when the file does not exist yet, so a table or column added below
     * reaches existing installs only if this number is raised and onUpgrade creates it.
     */
    private static final int DB_VERSION = 2;

    /**
     * Returns an absolute path, e.g. <external files dir>/DCIM/DB_Test/ZenroTec145, so the file lives
     * in the app-specific external storage instead of the default databases folder and is removed
     * with the app. The folder is made here because SQLite does not create missing parent folders.
     */
    private static String getDatabaseName(Context context) {
        // Concatenating the File gives its path as a string; the trailing slash lets the folder
        // name be appended directly.
        String fileBasePath = context.getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/";
        String DBPath = fileBasePath + "DB_Test/";
        File pathFile = new File(DBPath);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        return DBPath + DB_NAME;
    }

    public ZenroTecDBhelp(Context context) {
        // getDatabaseName runs inside this constructor call, so the folder is made whenever a
        // helper is constructed, even if the database is never opened. A null CursorFactory means
        // the default cursors are used.
        super(context, getDatabaseName(context), null, DB_VERSION);
    }

    /**
     * Each statement uses create table if not exists, so running this against a file that already
     * has some of these tables only adds the missing ones. A table added here reaches existing
     * installs only through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //sql语句,将sql写到sql语句
        String taskArrangmentSql = "create table if not exists " + TABLE_NAME_NEW_POLLING_COMMUNITYLIST
                + "(_id integer primary key autoincrement,Tel,ID,Name)";
        db.execSQL(taskArrangmentSql);

        String orderInfoSql = "create table if not exists " + TABLE_NAME_ORDER_INFO
                + "(_id integer primary key autoincrement,ID,OrderNumber,RoomNo,OrderContent,Name,Tel,Status,StatusName,OrderType)";
        db.execSQL(orderInfoSql);

        String taskListSql = "create table if not exists " + TABLE_NAME_CLEAN_SIGN_IN_OR_SIGN_OUT
                + "(_id integer primary key autoincrement,Tel,SignID,TaskID,ScanResult,Sid,SignInTime,SignOutTime,Longitude,Latitude)";
        // The clean sign table keeps SignInTime and SignOutTime in one row, while the inspect sign
        // table below has only SignInTime.
        db.execSQL(taskListSql);

        String taskListSql2 = "create table if not exists " + TABLE_NAME_INSPECT_SIGN_IN
                + "(_id integer primary key autoincrement,Tel,SignID,TaskID,ScanResult,Sid,SignInTime,Longitude,Latitude)";
        db.execSQL(taskListSql2);

        String newPollingTaskListDetail = "create table if not exists " + TABLE_NAME_NEW_POLLING_UPLOAD_TASK_DETAILS
                + "(_id integer primary key autoincrement,Tel,Type,TID,NDID,TFID,SelID,Txt,ImgTxt)";
        db.execSQL(newPollingTaskListDetail);

        String newPollingTaskList = "create table if not exists " + TABLE_NAME_NEW_POLLING_UPLOAD_TASK
                + "(_id integer primary key autoincrement,Tel,CID,TMID,NDID,IsError,Remark,RemarkErrorImg,longitude,latitude,CompleteDay,FacilitierName)";
        // This table spells longitude and latitude in lower case, unlike the sign tables; SQLite
        // matches column names without regard to case, so queries work with either spelling.
        db.execSQL(newPollingTaskList);

        String newPollingTask = "create table if not exists " + TABLE_NAME_NEW_POLLING_TASK_LIST
                + "(_id integer primary key autoincrement,Tel,ID,CID,BeginDate,EndDate,Title)";
        db.execSQL(newPollingTask);

        String newPollingTask2 = "create table if not exists " + TABLE_NAME_NEW_POLLING_TASK_LIST_DEVICE
                + "(_id integer primary key autoincrement,Tel,ID,TMID,TEID,TEdition,Status,TNAME,FName,FID,CID)";
        db.execSQL(newPollingTask2);

        String newPollingTask3 = "create table if not exists " + TABLE_NAME_NEW_POLLING_TASK_TEMPLATE
                + "(_id integer primary key autoincrement,Tel,ID,EditionID,Edition,Title)";
        db.execSQL(newPollingTask3);

        String newPollingTask4 = "create table if not exists " + TABLE_NAME_NEW_POLLING_TASK_TEMPLATE_OPTION
                + "(_id integer primary key autoincrement,Tel,ID,TID,Title,Types)";
        db.execSQL(newPollingTask4);

        String newPollingTask5 = "create table if not exists " + TABLE_NAME_NEW_POLLING_TASK_TEMPLATE_SINGLE_MULTI
                + "(_id integer primary key autoincrement,Tel,TFID,TID,Option,ID)";
        db.execSQL(newPollingTask5);

        String shenpiManLy = "create table if not exists " + TABLE_NAME_SHENPIMAN_LY
                + "(_id integer primary key autoincrement,Tel,ID,CreateDay,CID,IsHide,STAFFID,Types,Remark,STAFFNAME,StaffTEL,StaffImg)";
        db.execSQL(shenpiManLy);

        String shenpiManCg = "create table if not exists " + TABLE_NAME_SHENPIMAN_CG
                + "(_id integer primary key autoincrement,Tel,ID,CreateDay,CID,IsHide,STAFFID,Types,Remark,STAFFNAME,StaffTEL,StaffImg)";
        db.execSQL(shenpiManCg);

        String shenpiManBx = "create table if not exists " + TABLE_NAME_SHENPIMAN_BX
                + "(_id integer primary key autoincrement,Tel,ID,CreateDay,CID,IsHide,STAFFID,Types,Remark,STAFFNAME,StaffTEL,StaffImg)";
        db.execSQL(shenpiManBx);

        String shenpiManXj = "create table if not exists " + TABLE_NAME_SHENPIMAN_XJ
                + "(_id integer primary key autoincrement,Tel,ID,CreateDay,CID,IsHide,STAFFID,Types,Remark,STAFFNAME,StaffTEL,StaffImg)";
        db.execSQL(shenpiManXj);

        String shenpiManKXSQ = "create table if not exists " + TABLE_NAME_SHENPIMAN_XJ_KX
                + "(_id integer primary key autoincrement,Tel,ID,CreateDay,CID,IsHide,STAFFID,Types,Remark,STAFFNAME,StaffTEL,StaffImg)";
        db.execSQL(shenpiManKXSQ);

        String sql = "create table if not exists " + TABLE_NAME_PROPERTY_CONTACTS
                + "(_id integer primary key autoincrement,StaffTel,Name,Tel,ID,Image,IsHide)";
        db.execSQL(sql);

        String downloadID = "create table if not exists " + TABLE_NAME_UPDATE_APK_DOWNLOAD_ID
                + "(_id integer primary key autoincrement,DownloadID)";
        db.execSQL(downloadID);

        //巡更数据缓存表
        String patrolCache="create table if not exists "+ TABLE_NAME_PATROL_POINT_CACHE_DATA +
                "(_id integer primary key autoincrement,WTID,Tel,ID,AddressId,AddressName,Status,ImgType,Memo,ExceptionContent," +
                "IsException,ExceptionImage,Position)";
        // Every patrol table has a WTID column. The latlng, distance, start time, end time, task
        // cache and update cache tables also hold Tel, while the sign-in and picture tables hold
        // ID instead.
        db.execSQL(patrolCache);

        //人员巡更每项任务的移动轨迹
        String patrolLatlng = "create table if not exists " + TABLE_NAME_PATROL_LATLNG
                + "(_id integer primary key autoincrement,WTID,Lat,Lng,Tel)";
        // Each row is one coordinate pair. Because an autoincrement _id only grows, ordering a
        // WTID's rows by _id gives the order they were inserted.
        db.execSQL(patrolLatlng);

        //人员巡更每项任务的行进距离
        String patrolDistance = "create table if not exists " + TABLE_NAME_PATROL_DISTANCE
                + "(_id integer primary key autoincrement,WTID,Distance,Tel)";
        db.execSQL(patrolDistance);

        //人员巡更每项任务的开始时间
        String patrolStartTime = "create table if not exists " + TABLE_NAME_PATROL_START_TIME
                + "(_id integer primary key autoincrement,WTID,StartTime,Tel)";
        db.execSQL(patrolStartTime);

        //人员巡更每项任务的结束时间
        String patrolEndTime = "create table if not exists " + TABLE_NAME_PATROL_END_TIME
                + "(_id integer primary key autoincrement,WTID,EndTime,Tel)";
        db.execSQL(patrolEndTime);

        //人员巡更每项任务的扫码签到状态
        String patrolSignIn = "create table if not exists " + TABLE_NAME_PATROL_SIGNIN
                + "(_id integer primary key autoincrement,WTID,ID,JieTuStatu)";
        db.execSQL(patrolSignIn);

        //人员巡更图片地址表
        String patrolSavePic = "create table if not exists " + TABLE_NAME_PATRO_SAVE_PATROL_PIC
                + "(_id integer primary key autoincrement,WTID,ID,PicPath)";
        db.execSQL(patrolSavePic);

        //巡更任务缓存表
        String patrolTaskCache = "create table if not exists " + TABLE_NAME_PATROL_TASK_CACHE_DATA
                + "(_id integer primary key autoincrement,WTID,Tel,WorkName,PatrolAddress,RoadlineTitle,StartTime,EndTime,Status"+
                ",NoPatrolAddress,CommunityID)";
        db.execSQL(patrolTaskCache);

        //巡更任务离线缓存表
        String patrolUpdateCache = "create table if not exists " + TABLE_NAME_PATROL_UPDATE_CACHE_DATA
                + "(_id integer primary key autoincrement,WTID,Tel,AppDate,CommunityId,Image,PWAID,Lng,Lat," +
                "AddressName,IsException,ExceptionContent,ExceptionImage)";
        db.execSQL(patrolUpdateCache);

        //    离线抄表的小区列表
        String taskMeterReadingCommunitySql = "create table if not exists " + TABLE_NAME_METER_READING_COMMUNITYLIST
                + "(_id integer primary key autoincrement,CommunityID,CommunityName,Tel)";
        // Offline meter reading forms a hierarchy. Community rows hold CommunityID. Units, rooms
        // and meters have a BuildingID column, and meters also have RoomId.
        db.execSQL(taskMeterReadingCommunitySql);

        //  离线抄表的楼栋列表
        String taskMeterReadingBuildingSql = "create table if not exists " + TABLE_NAME_METER_READING_BUILDINGLIST
                + "(_id integer primary key autoincrement,BuildingID,BuildingName,CommunityID)";
        // Building rows carry their CommunityID, so a community offline lists only its own
        // buildings.
        db.execSQL(taskMeterReadingBuildingSql);

//    离线抄表的单元列表
        String taskMeterReadingUnitSql = "create table if not exists " + TABLE_NAME_METER_READING_UNITLIST
                + "(_id integer primary key autoincrement,BuildingID,UnitID,UnitName)";
        // Rooms carry BuildingID but no UnitID, so this schema does not link rooms to units.
        db.execSQL(taskMeterReadingUnitSql);

//      离线抄表的房号相关
        String taskMeterReadingRoomSql = "create table if not exists " + TABLE_NAME_METER_READING_ROOMLIST
                + "(_id integer primary key autoincrement,BuildingID,RoomID,RoomName)";
        db.execSQL(taskMeterReadingRoomSql);

//    离线抄表的仪表相关
        String taskMeterReadingMeterSql = "create table if not exists " + TABLE_NAME_METER_READING_METERLIST
                + "(_id integer primary key autoincrement,ID,BuildingID,LastTime,IniValue,LastRecord,MeterTypeName,MeterRange,MeterNo,RoomId,Spin)";
        db.execSQL(taskMeterReadingMeterSql);

        String meterReadingTimeRecord = "create table if not exists " + TABLE_NAME_METER_READING_TIME_RECORD
                + "(_id integer primary key autoincrement,TimeStr)";
        db.execSQL(meterReadingTimeRecord);

        String meterReadingTimeRecord2 = "create table if not exists " + TABLE_NAME_METER_READING_TIME_RECORD2
                + "(_id integer primary key autoincrement,BuildingID,TimeStr)";
        db.execSQL(meterReadingTimeRecord2);

        String meterReadingSaveOfflineData = "create table if not exists " + TABLE_NAME_METER_READING_SAVE_OFFLINE_DATA
                + "(_id integer primary key autoincrement,BuildingID,GUID,MeterRoomID,Created,Updated,Memo,ThisTime,ThisReading)";
        // Readings saved offline and readings whose upload failed go to separate tables; both have
        // a BuildingID column.
        db.execSQL(meterReadingSaveOfflineData);

        String meterReadingSaveOfflineUploadFailData = "create table if not exists " + TABLE_NAME_METER_READING_SAVE_OFFLINE_UPLOAD_FAIL_DATA
                + "(_id integer primary key autoincrement,PrevRecord,ThisRecord,MeterRoomName,Reason,CreatedStr,RoomAbb,BuildingID)";
        db.execSQL(meterReadingSaveOfflineUploadFailData);

        String entranceGuardKeyChainsSql = "create table if not exists " + TABLE_NAME_ENTRANCE_GUARD_KEY_CHAIN
                + "(_id integer primary key autoincrement,Tel,ID,CommunityID,EntranceGuardId,EntranceGuardPassword)";
        // Key chain rows and door-access community rows share the CommunityID and Tel columns.
        db.execSQL(entranceGuardKeyChainsSql);

        String entranceGuardCommunitySql = "create table if not exists " + TABLE_NAME_ENTRANCE_GUARD_COMMUNITY
                + "(_id integer primary key autoincrement,Tel,CommunityID,CommunityName)";
        db.execSQL(entranceGuardCommunitySql);

        String vehicleManagementCommuntiyParkinglotSql = "create table if not exists " + TABLE_NAME_VEHICLE_MANAGEMENT_COMMUNITY_PARKINGLOT
                + "(_id integer primary key autoincrement,Tel,CommunityName,CommunityID,ParkingLotName,ParkingLotID,isOpenUnion)";
        db.execSQL(vehicleManagementCommuntiyParkinglotSql);

        Log.e("uiouio", "数据库创建成功");
    }

    /**
     * Version 2 gave the building list its CommunityID column. Other tables and their rows stay as
     * they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // i is the version stored in the file and i1 the new one. A version 1 file (i = 1) gets
        // the column, whose value is NULL in existing rows. A file already at 2 is left alone, and
        // a later version needs its own branch. Fresh installs get CommunityID from onCreate and
        // never reach this line. Running the alter on a table that already has the column would
        // throw.
        if (i < 2) {
            db.execSQL("alter table " + TABLE_NAME_METER_READING_BUILDINGLIST + " add column CommunityID");
        }

    }

    /**
     * Empties every table that onCreate makes, keeping the file and schema; a table added to
     * onCreate needs its own line here to be cleared. The caller supplies a writable database.
     * Each statement runs on its own, so unless the caller wraps the call in a transaction, an
     * exception midway leaves earlier tables emptied and later ones untouched. Delete does not
     * reset the autoincrement counters, so new _id values continue past the old maximum.
     */
    public void delete(SQLiteDatabase db) {
        db.execSQL("delete from " + TABLE_NAME_NEW_POLLING_COMMUNITYLIST);
        db.execSQL("delete from " + TABLE_NAME_ORDER_INFO);
        db.execSQL("delete from " + TABLE_NAME_CLEAN_SIGN_IN_OR_SIGN_OUT);
        db.execSQL("delete from " + TABLE_NAME_INSPECT_SIGN_IN);
        db.execSQL("delete from " + TABLE_NAME_NEW_POLLING_UPLOAD_TASK_DETAILS);
        db.execSQL("delete from " + TABLE_NAME_NEW_POLLING_UPLOAD_TASK);
        db.execSQL("delete from " + TABLE_NAME_NEW_POLLING_TASK_LIST);
        db.execSQL("delete from " + TABLE_NAME_NEW_POLLING_TASK_LIST_DEVICE);
        db.execSQL("delete from " + TABLE_NAME_NEW_POLLING_TASK_TEMPLATE);
        db.execSQL("delete from " + TABLE_NAME_NEW_POLLING_TASK_TEMPLATE_OPTION);
        db.execSQL("delete from " + TABLE_NAME_NEW_POLLING_TASK_TEMPLATE_SINGLE_MULTI);
        db.execSQL("delete from " + TABLE_NAME_SHENPIMAN_LY);
        db.execSQL("delete from " + TABLE_NAME_SHENPIMAN_CG);
        db.execSQL("delete from " + TABLE_NAME_SHENPIMAN_BX);
        db.execSQL("delete from " + TABLE_NAME_SHENPIMAN_XJ);
        db.execSQL("delete from " + TABLE_NAME_SHENPIMAN_XJ_KX);
        db.execSQL("delete from " + TABLE_NAME_PROPERTY_CONTACTS);
        db.execSQL("delete from " + TABLE_NAME_UPDATE_APK_DOWNLOAD_ID);
        db.execSQL("delete from " + TABLE_NAME_PATROL_POINT_CACHE_DATA);
        db.execSQL("delete from " + TABLE_NAME_PATROL_LATLNG);
        db.execSQL("delete from " + TABLE_NAME_PATROL_DISTANCE);
        db.execSQL("delete from " + TABLE_NAME_PATROL_START_TIME);
        db.execSQL("delete from " + TABLE_NAME_PATROL_END_TIME);
        db.execSQL("delete from " + TABLE_NAME_PATROL_SIGNIN);
        db.execSQL("delete from " + TABLE_NAME_PATRO_SAVE_PATROL_PIC);
        db.execSQL("delete from " + TABLE_NAME_PATROL_TASK_CACHE_DATA);
        db.execSQL("delete from " + TABLE_NAME_PATROL_UPDATE_CACHE_DATA);

        db.execSQL("delete from " + TABLE_NAME_METER_READING_COMMUNITYLIST);
        db.execSQL("delete from " + TABLE_NAME_METER_READING_BUILDINGLIST);
        db.execSQL("delete from " + TABLE_NAME_METER_READING_UNITLIST);
        db.execSQL("delete from " + TABLE_NAME_METER_READING_ROOMLIST);
        db.execSQL("delete from " + TABLE_NAME_METER_READING_METERLIST);
        db.execSQL("delete from " + TABLE_NAME_METER_READING_TIME_RECORD);
        db.execSQL("delete from " + TABLE_NAME_METER_READING_TIME_RECORD2);
        db.execSQL("delete from " + TABLE_NAME_METER_READING_SAVE_OFFLINE_DATA);
        db.execSQL("delete from " + TABLE_NAME_METER_READING_SAVE_OFFLINE_UPLOAD_FAIL_DATA);

        db.execSQL("delete from " + TABLE_NAME_ENTRANCE_GUARD_KEY_CHAIN);
        db.execSQL("delete from " + TABLE_NAME_ENTRANCE_GUARD_COMMUNITY);

        db.execSQL("delete from " + TABLE_NAME_VEHICLE_MANAGEMENT_COMMUNITY_PARKINGLOT);

        Log.e("uiouio", "数据库清楚数据成功");
    }
}
