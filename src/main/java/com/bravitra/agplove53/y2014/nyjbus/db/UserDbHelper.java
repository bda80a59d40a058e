/*
 * Keeps the user's bookmarks, station and route search history, alarm schedules and notices in one
 * local SQLite file. dbOpen must succeed before any other method runs, since they all use the
 * database field it sets; dbClose releases it. Four tables share one generated shape from
 * createTableSql and selectSql: an autoincrement id, one TEXT column per array name, an optional
 * integer sort, and three registration-date columns filled by putRegDates. The notice table is
 * written out by hand. Reads hand values to the BaseVo constructors by position through rowValues.
 * Bookmark and history inserts first delete a row with the same key inside a transaction, so a
 * repeated key leaves a single, newer row.
 */
package com.bravitra.agplove53.y2014.nyjbus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import com.bravitra.agplove53.y2014.nyjbus.vo.NoticeItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/*
 * 사용자 DB (new_user.db) : 즐겨찾기, 노선/정류장 검색 기록, 스케줄, 공지사항.
 * Every select returns a new list; NULL columns come back as "".
 */
public class UserDbHelper {

    public static String TAG = "UserDbHelper";

    /**
     * Null until dbOpen succeeds and again after dbClose; every query method below expects it
     * open.
     */
    Context context;
    DbHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Passed to SQLiteOpenHelper; onUpgrade only logs, so raising this number by itself leaves
     * existing tables unchanged.
     */
    int version = 1;
    String databaseName = "new_user.db";

    // Table name
    static final String bookMarkTableName = "BookMark";
    static final String stationHistoryTableName = "StationHistory";
    static final String routeHistoryTableName = "RouteHistory";
    static final String scheduleTableName = "Schedule";
    static final String noticeTableName = "Notice";

    // Text columns after id, in the order of the BaseVo constructors
    static final String[] bookMarkColumns = { "saveType", "saveKey", "viewName", "region", "routeType", "routeId",
            "routeIdSub", "routeNumber", "routeNumberSub", "routeClass", "routeDirection", "routeArea", "stationId",
            "stationIdSub", "stationQr", "stationName", "stationArea", "stationType", "stationOrder", "routeTemp",
            "stationTemp" };
    /**
     * Read back as v[1]..v[8], followed by the three dates at v[9]..v[11]; there is no sort
     * column.
     */
    static final String[] stationHistoryColumns = { "region", "stationId", "stationIdSub", "stationQr",
            "stationName", "stationArea", "stationType", "stationTemp" };
    /**
     * Thirty columns, read back as v[1]..v[30], with the dates at v[31]..v[33].
     */
    static final String[] routeHistoryColumns = { "region", "routeType", "routeId", "routeIdSub", "routeNumber",
            "routeNumberSub", "routeClass", "routeDirection", "routeArea", "distance", "drivingCount",
            "weekInterval", "saturInterval", "holiInterval", "startStationId", "startStation", "lastStationId",
            "lastStation", "turnStationId", "turnStation", "weekStartTime", "weekLastTime", "saturStartTime",
            "saturLastTime", "holiStartTime", "holiLastTime", "company", "tel", "fax", "routeTemp" };
    /**
     * Forty columns, read back as v[1]..v[40], with sort at 41 and the dates at v[42]..v[44];
     * scheduleValues must list the getters in this same order.
     */
    static final String[] scheduleColumns = { "viewName", "region", "stationId", "stationIdSub", "stationQr",
            "stationName", "stationArea", "stationType", "stationOrder", "stationTemp", "routeType", "routeId",
            "routeIdSub", "routeNumber", "routeNumberSub", "routeClass", "routeDirection", "routeArea", "distance",
            "drivingCount", "weekInterval", "saturInterval", "holiInterval", "startStationId", "startStation",
            "lastStationId", "lastStation", "turnStationId", "turnStation", "routeTemp", "alarmTime", "day1", "day2",
            "day3", "day4", "day5", "day6", "day7", "useYn", "scheduleTemp" };
    /**
     * Used only for inserts; the Notice table itself is created by a hand-written statement in
     * onCreate.
     */
    static final String[] noticeColumns = { "title", "content", "url", "readYn" };

    /**
     * Non-static so it can read the outer databaseName and version when it is constructed.
     */
    private class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, databaseName, null, version);
            // BookMarkSort backs up and restores the single file by copying it.
            setWriteAheadLoggingEnabled(false);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AppLog.info(TAG, "creating table ");
            // onCreate runs only when the file does not exist yet. Bookmarks and schedules get a
            // sort column, while the two history tables are ordered by id alone.
            db.execSQL(createTableSql(bookMarkTableName, bookMarkColumns, true));
            db.execSQL(createTableSql(stationHistoryTableName, stationHistoryColumns, false));
            db.execSQL(createTableSql(routeHistoryTableName, routeHistoryColumns, false));
            db.execSQL(createTableSql(scheduleTableName, scheduleColumns, true));
            // readYn defaults to 'N', and insertNotice also sets it explicitly; this table has no
            // sort column.
            db.execSQL("CREATE TABLE " + noticeTableName + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, url TEXT, readYn TEXT DEFAULT 'N', regDate TEXT, regSelectDate TEXT, regSelectTime TEXT)");
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            AppLog.info(TAG, "dbUser opened database [" + databaseName + "].");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppLog.info(TAG, "dbUser Upgrading database from version " + oldVersion + " to " + newVersion + ".");
        }
    }

    public UserDbHelper(Context context) {
        this.context = context;
    }

    /**
     * 데이터베이스 열기
     */
    public boolean dbOpen() {
        AppLog.info(TAG, "opening database [" + databaseName + "].");
        try {
            // On the first run, getWritableDatabase creates the file and calls onCreate. If it
            // throws, the exception is printed, false is returned, and database keeps its previous
            // value.
            dbHelper = new DbHelper(context);
            database = dbHelper.getWritableDatabase();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 데이터베이스 닫기
     */
    public boolean dbClose() {
        AppLog.info(TAG, "closeDatabase database [" + databaseName + "].");
        // Returns true only when closing threw an exception; a normal close, or nothing to close,
        // returns false.
        boolean ret = false;
        try {
            if (database != null) {
                database.close();
                // Nulling each field lets a second dbClose skip the calls that were already made.
                database = null;
            }
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = true;
        }
        return ret;
    }

    /**
     * Example: createTableSql("T", {"a","b"}, true) gives CREATE TABLE T (id INTEGER PRIMARY KEY
     * AUTOINCREMENT, a TEXT, b TEXT, sort INTEGER, regDate TEXT, regSelectDate TEXT, regSelectTime
     * TEXT). Names are concatenated as given.
     */
    static String createTableSql(String table, String[] columns, boolean withSort) {
        StringBuilder sb = new StringBuilder("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns) {
            sb.append(", ").append(column).append(" TEXT");
        }
        if (withSort) {
            sb.append(", sort INTEGER");
        }
        return sb.append(", regDate TEXT, regSelectDate TEXT, regSelectTime TEXT)").toString();
    }

    /** select id, the text columns, [sort,] regDate, regSelectDate, regSelectTime */
    static String selectSql(String table, String[] columns, boolean withSort) {
        // With n columns, the text values land at indexes 1..n, sort at n+1 when withSort is set,
        // and the three dates after that. ifnull turns a NULL text into "" and a NULL sort into 0.
        StringBuilder sb = new StringBuilder("select id");
        for (String column : columns) {
            sb.append(", ifnull(").append(column).append(",'')");
        }
        if (withSort) {
            sb.append(", ifnull(sort,0)");
        }
        return sb.append(", ifnull(regDate,''), ifnull(regSelectDate,''), ifnull(regSelectTime,'') from ").append(table).toString();
    }

    /** the row as Strings; v[0] is the id */
    static String[] rowValues(Cursor cursor) {
        // Reads every column as a String, including id and sort; callers use getInt for those
        // positions instead.
        String[] v = new String[cursor.getColumnCount()];
        for (int i = 0; i < v.length; i++) {
            v[i] = cursor.getString(i);
        }
        return v;
    }

    /**
     * Pairs names and values by index, so values must be at least as long as columns (a shorter
     * array throws ArrayIndexOutOfBoundsException) and any extra values are ignored.
     */
    static ContentValues contentValues(String[] columns, String[] values) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columns.length; i++) {
            cv.put(columns[i], values[i]);
        }
        return cv;
    }

    /** regDate, regSelectDate, regSelectTime of now */
    static void putRegDates(ContentValues cv) {
        // One Date feeds all three formats, so the full stamp, the date part and the time part
        // always describe the same instant.
        Date now = new Date();
        cv.put("regDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(now));
        cv.put("regSelectDate", new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(now));
        cv.put("regSelectTime", new SimpleDateFormat("HH:mm:ss", Locale.KOREA).format(now));
    }

    int nextSort(String table) {
        Cursor cursor = null;
        try {
            // max(sort) is NULL on an empty table, so the result is 1. Example: with sorts 0, 1
            // and 4, it returns 5.
            cursor = database.rawQuery("select ifnull(max(sort), 0) + 1 from " + table, null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 즐겨찾기
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public ArrayList<BaseVo> selectBookMark() throws Exception {
        ArrayList<BaseVo> list = new ArrayList<BaseVo>();
        Cursor cursor = null;
        try {
            // Sorting by id second keeps rows with equal sort in insertion order.
            cursor = database.rawQuery(selectSql(bookMarkTableName, bookMarkColumns, true) + " order by sort, id", null);
            while (cursor.moveToNext()) {
                // v[22] is the sort value as text, so the constructor reads it with getInt, and
                // v[23]..v[25] are the dates.
                String[] v = rowValues(cursor);
                // "-999" shows msg_dataing until the first fetch
                list.add(new BaseVo(cursor.getInt(0), v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11],
                        v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], cursor.getInt(22), v[23],
                        v[24], v[25], "-999", "-999"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        AppLog.info(TAG, "selectBookMark " + list.size());
        return list;
    }

    public boolean selectBookMarkKey(String region, String saveKey) throws Exception {
        Cursor cursor = null;
        try {
            // Both values are bound through ? placeholders, so they go in as text parameters.
            cursor = database.rawQuery("select count(*) from " + bookMarkTableName + " where region = ? and saveKey = ?",
                    new String[] { region, saveKey });
            cursor.moveToFirst();
            return cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** values in bookMarkColumns order; replaces a row with the same region and saveKey, sort = end of the list */
    void insertBookMark(String[] values) throws Exception {
        // In bookMarkColumns order, values[1] is saveKey and values[3] is region, which are the
        // two fields the delete below matches on.
        ContentValues cv = contentValues(bookMarkColumns, values);
        database.beginTransaction();
        try {
            database.delete(bookMarkTableName, "region = ? and saveKey = ?", new String[] { values[3], values[1] });
            // nextSort runs after the delete inside the same transaction, so a re-added bookmark
            // moves to the end. Example: with sorts 0, 1 and 2, re-adding the row at 1 removes it
            // and inserts it with sort 3.
            cv.put("sort", nextSort(bookMarkTableName));
            putRegDates(cv);
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the delete back, leaving the old row.
            database.insertOrThrow(bookMarkTableName, null, cv);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        AppLog.info(TAG, "insertBookMark " + values[0] + " " + values[1]);
    }

    public void insertBookMarkStation(String saveType, String saveKey, String viewName, String region,
            String stationId, String stationIdSub, String stationQr, String stationName, String stationArea,
            String stationType, String stationTemp) throws Exception {
        // A station bookmark stores "" for the route fields, stationOrder and routeTemp.
        insertBookMark(new String[] { saveType, saveKey, viewName, region, "", "", "", "", "", "", "", "", stationId,
                stationIdSub, stationQr, stationName, stationArea, stationType, "", "", stationTemp });
    }

    public void insertBookMarkRouteId(String saveType, String saveKey, String viewName, String region,
            String routeType, String routeId, String routeIdSub, String routeNumber, String routeNumberSub,
            String routeClass, String routeDirection, String routeArea, String routeTemp) throws Exception {
        // A route bookmark stores "" for the station fields, stationOrder and stationTemp.
        insertBookMark(new String[] { saveType, saveKey, viewName, region, routeType, routeId, routeIdSub, routeNumber,
                routeNumberSub, routeClass, routeDirection, routeArea, "", "", "", "", "", "", "", routeTemp, "" });
    }

    public void insertBookMarkRouteIdStationId(String saveType, String saveKey, String viewName, String region,
            String routeType, String routeId, String routeIdSub, String routeNumber, String routeNumberSub,
            String routeClass, String routeDirection, String routeArea, String stationId, String stationIdSub,
            String stationQr, String stationName, String stationArea, String stationType, String stationOrder,
            String routeTemp, String stationTemp) throws Exception {
        insertBookMark(new String[] { saveType, saveKey, viewName, region, routeType, routeId, routeIdSub, routeNumber,
                routeNumberSub, routeClass, routeDirection, routeArea, stationId, stationIdSub, stationQr,
                stationName, stationArea, stationType, stationOrder, routeTemp, stationTemp });
    }

    public void updateBookMarkKey(String region, String saveKey, String viewName) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("viewName", viewName);
        // Changes only viewName; if no row matches, nothing changes and nothing is thrown.
        database.update(bookMarkTableName, cv, "region = ? and saveKey = ?", new String[] { region, saveKey });
    }

    public void deleteBookMarkKey(String region, String saveKey) throws Exception {
        database.delete(bookMarkTableName, "region = ? and saveKey = ?", new String[] { region, saveKey });
    }

    /** replaces all rows by the list in its order (sort = index), keeping each row's fields and dates */
    public void insertBookMarkList(ArrayList<BaseVo> bookMarks) throws Exception {
        // The delete and all inserts form one transaction, so an insert that throws restores the
        // previous list.
        database.beginTransaction();
        try {
            database.delete(bookMarkTableName, null, null);
            for (int i = 0; i < bookMarks.size(); i++) {
                BaseVo vo = bookMarks.get(i);
                // No id is put into cv, so every row receives a new autoincrement id and the ids
                // change after each reorder.
                ContentValues cv = contentValues(bookMarkColumns, new String[] { vo.getSaveType(), vo.getSaveKey(),
                        vo.getViewName(), vo.getRegion(), vo.getRouteType(), vo.getRouteId(), vo.getRouteIdSub(),
                        vo.getRouteNumber(), vo.getRouteNumberSub(), vo.getRouteClass(), vo.getRouteDirection(),
                        vo.getRouteArea(), vo.getStationId(), vo.getStationIdSub(), vo.getStationQr(),
                        vo.getStationName(), vo.getStationArea(), vo.getStationType(), vo.getStationOrder(),
                        vo.getRouteTemp(), vo.getStationTemp() });
                // sort runs 0..n-1 here, while nextSort starts at 1 on an empty table. The dates
                // are copied from the vo rather than reset.
                cv.put("sort", i);
                cv.put("regDate", vo.getRegDate());
                cv.put("regSelectDate", vo.getRegSelectDate());
                cv.put("regSelectTime", vo.getRegSelectTime());
                database.insertOrThrow(bookMarkTableName, null, cv);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        AppLog.info(TAG, "insertBookMarkList " + bookMarks.size());
    }

    public void deleteBookMarkAll() throws Exception {
        // Runs outside any transaction.
        database.delete(bookMarkTableName, null, null);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 정류장 / 노선 검색 기록
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void insertStationHistory(String region, String stationId, String stationIdSub, String stationQr,
            String stationName, String stationArea, String stationType, String stationTemp) throws Exception {
        ContentValues cv = contentValues(stationHistoryColumns, new String[] { region, stationId, stationIdSub,
                stationQr, stationName, stationArea, stationType, stationTemp });
        // The dates are stamped before the transaction, so a failed insert leaves the table
        // untouched.
        putRegDates(cv);
        database.beginTransaction();
        try {
            // A row with the same key is removed first; the re-insert gets a larger id and
            // therefore sorts to the top of the descending list.
            database.delete(stationHistoryTableName, "region = ? and stationId = ? and stationIdSub = ?",
                    new String[] { region, stationId, stationIdSub });
            database.insertOrThrow(stationHistoryTableName, null, cv);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public ArrayList<BaseVo> selectStationHistory() throws Exception {
        ArrayList<BaseVo> list = new ArrayList<BaseVo>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectSql(stationHistoryTableName, stationHistoryColumns, false) + " order by id desc", null);
            while (cursor.moveToNext()) {
                String[] v = rowValues(cursor);
                // The six literal 0 arguments sit between stationType (v[7]) and stationTemp
                // (v[8]); v[9]..v[11] are the dates.
                list.add(new BaseVo(cursor.getInt(0), v[1], v[2], v[3], v[4], v[5], v[6], v[7], 0, 0, 0, 0, 0, 0, v[8],
                        v[9], v[10], v[11]));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void deleteStationHistory(int id) throws Exception {
        // The id is the value passed as the first BaseVo argument by selectStationHistory.
        database.delete(stationHistoryTableName, "id = ?", new String[] { String.valueOf(id) });
    }

    public void insertRouteHistory(String region, String routeType, String routeId, String routeIdSub,
            String routeNumber, String routeNumberSub, String routeClass, String routeDirection, String routeArea,
            String distance, String drivingCount, String weekInterval, String saturInterval, String holiInterval,
            String startStationId, String startStation, String lastStationId, String lastStation,
            String turnStationId, String turnStation, String weekStartTime, String weekLastTime,
            String saturStartTime, String saturLastTime, String holiStartTime, String holiLastTime, String company,
            String tel, String fax, String routeTemp) throws Exception {
        ContentValues cv = contentValues(routeHistoryColumns, new String[] { region, routeType, routeId, routeIdSub,
                routeNumber, routeNumberSub, routeClass, routeDirection, routeArea, distance, drivingCount,
                weekInterval, saturInterval, holiInterval, startStationId, startStation, lastStationId, lastStation,
                turnStationId, turnStation, weekStartTime, weekLastTime, saturStartTime, saturLastTime,
                holiStartTime, holiLastTime, company, tel, fax, routeTemp });
        putRegDates(cv);
        database.beginTransaction();
        try {
            // The route history key is region, routeId and routeIdSub; same-key rows are replaced
            // as they are for stations.
            database.delete(routeHistoryTableName, "region = ? and routeId = ? and routeIdSub = ?",
                    new String[] { region, routeId, routeIdSub });
            database.insertOrThrow(routeHistoryTableName, null, cv);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public ArrayList<BaseVo> selectRouteHistory() throws Exception {
        ArrayList<BaseVo> list = new ArrayList<BaseVo>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectSql(routeHistoryTableName, routeHistoryColumns, false) + " order by id desc", null);
            while (cursor.moveToNext()) {
                String[] v = rowValues(cursor);
                // Passes all thirty columns plus the three dates straight through by index.
                list.add(new BaseVo(cursor.getInt(0), v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10],
                        v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23],
                        v[24], v[25], v[26], v[27], v[28], v[29], v[30], v[31], v[32], v[33]));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void deleteRouteHistory(int id) throws Exception {
        database.delete(routeHistoryTableName, "id = ?", new String[] { String.valueOf(id) });
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 스케줄 (id = AlarmManager request code : rows are never renumbered)
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public ArrayList<BaseVo> selectScheduleList() throws Exception {
        ArrayList<BaseVo> list = new ArrayList<BaseVo>();
        Cursor cursor = null;
        try {
            // Orders by sort first, then by id, matching the bookmark list.
            cursor = database.rawQuery(selectSql(scheduleTableName, scheduleColumns, true) + " order by sort, id", null);
            while (cursor.moveToNext()) {
                String[] v = rowValues(cursor);
                list.add(new BaseVo(cursor.getInt(0), v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10],
                        v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23],
                        v[24], v[25], v[26], v[27], v[28], v[29], v[30], v[31], v[32], v[33], v[34], v[35], v[36],
                        v[37], v[38], v[39], v[40], cursor.getInt(41), v[42], v[43], v[44]));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    static ContentValues scheduleValues(BaseVo s) {
        // Leaves out sort and the dates, so updateSchedule keeps them and insertSchedule adds them
        // itself.
        return contentValues(scheduleColumns, new String[] { s.getViewName(), s.getRegion(), s.getStationId(),
                s.getStationIdSub(), s.getStationQr(), s.getStationName(), s.getStationArea(), s.getStationType(),
                s.getStationOrder(), s.getStationTemp(), s.getRouteType(), s.getRouteId(), s.getRouteIdSub(),
                s.getRouteNumber(), s.getRouteNumberSub(), s.getRouteClass(), s.getRouteDirection(),
                s.getRouteArea(), s.getDistance(), s.getDrivingCount(), s.getWeekInterval(), s.getSaturInterval(),
                s.getHoliInterval(), s.getStartStationId(), s.getStartStation(), s.getLastStationId(),
                s.getLastStation(), s.getTurnStationId(), s.getTurnStation(), s.getRouteTemp(), s.getAlarmTime(),
                s.getDay1(), s.getDay2(), s.getDay3(), s.getDay4(), s.getDay5(), s.getDay6(), s.getDay7(),
                s.getUseYn(), s.getScheduleTemp() });
    }

    /** returns the new row id */
    public int insertSchedule(BaseVo s) throws Exception {
        ContentValues cv = scheduleValues(s);
        // New schedules go to the end of the list, one past the largest sort.
        cv.put("sort", nextSort(scheduleTableName));
        putRegDates(cv);
        // insertOrThrow returns the long rowid; it is cast to int, and it is the same value
        // selectScheduleList later reports as the id.
        int id = (int) database.insertOrThrow(scheduleTableName, null, cv);
        AppLog.info(TAG, "insertSchedule " + id);
        return id;
    }

    /** all schedule fields of row s.id (sort and registration dates stay) */
    public void updateSchedule(BaseVo s) throws Exception {
        // Overwrites all forty schedule columns of the row; if no row has that id, nothing
        // changes.
        database.update(scheduleTableName, scheduleValues(s), "id = ?", new String[] { String.valueOf(s.getId()) });
    }

    public void updateScheduleUseYn(int id, String useYn) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("useYn", useYn);
        database.update(scheduleTableName, cv, "id = ?", new String[] { String.valueOf(id) });
    }

    public void updateScheduleSort(int id, int sort) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("sort", sort);
        // Only this row is changed; other rows are not renumbered, and equal sorts fall back to id
        // order.
        database.update(scheduleTableName, cv, "id = ?", new String[] { String.valueOf(id) });
    }

    public void deleteSchedule(int id) throws Exception {
        database.delete(scheduleTableName, "id = ?", new String[] { String.valueOf(id) });
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 공지사항
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void insertNotice(String title, String content, String url) throws Exception {
        // Every new notice starts with readYn "N"; regDate is stored but never selected.
        ContentValues cv = contentValues(noticeColumns, new String[] { title, content, url, "N" });
        putRegDates(cv);
        database.insertOrThrow(noticeTableName, null, cv);
    }

    /** all notices, newest first */
    public ArrayList<NoticeItem> selectNoticeList() throws Exception {
        ArrayList<NoticeItem> list = new ArrayList<NoticeItem>();
        Cursor cursor = null;
        try {
            // Selects only the date and time parts, not regDate, in the order the NoticeItem
            // constructor takes them.
            cursor = database.rawQuery("select id, ifnull(title,''), ifnull(content,''), ifnull(url,''), ifnull(readYn,''), ifnull(regSelectDate,''), ifnull(regSelectTime,'') from "
                    + noticeTableName + " order by id desc", null);
            while (cursor.moveToNext()) {
                list.add(new NoticeItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void updateNotice(int id, String readYn) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put("readYn", readYn);
        // Stores readYn exactly as passed.
        database.update(noticeTableName, cv, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * 관리자 query 실행 (push "Q"); errors are logged and not rethrown, as in DbInfo.
     */
    public void queryExcute(String sQuery) {
        AppLog.info(TAG, " \n관리자 DbUser query 실행\n" + sQuery + " \n ");
        try {
            // execSQL runs a single statement and returns nothing. Failures are only logged, so
            // the caller cannot tell that the statement failed.
            database.execSQL(sQuery);
        } catch (Exception ex) {
            AppLog.info(TAG, " \n관리자 DbUser query 실행 오류발생\n ");
            ex.printStackTrace();
        }
    }
}
