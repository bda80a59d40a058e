/*
 * Wraps an on-device SQLite database of bus routes and stops. A private SQLiteOpenHelper builds
 * the Route, Station and Warning tables and their indexes the first time the file is opened. The
 * public methods run select queries against the shared database field and turn each row into a
 * BaseVo. Callers must call dbOpen before any query and dbClose when they are done, because every
 * query uses the handle that dbOpen sets and dbClose clears. The ...Pk methods and getRouteInfo
 * return one BaseVo, and the other query methods return ArrayLists. The nearby-stop search first
 * filters rows in SQL with a spherical cosine score, then computes a distance for each row in Java
 * and sorts by it.
 */
package com.bravitra.agplove53.y2014.nyjbus.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.util.DistanceCalculator;
import com.bravitra.agplove53.y2014.nyjbus.location.DistanceUtils;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds the context given at construction and the helper/database pair that dbOpen creates and
 * dbClose releases. Every query method reads the database field directly, so until dbOpen has
 * succeeded it is null. A query then fails with a NullPointerException, which is printed and
 * rethrown to the caller.
 */
public class DbInfo {

    /**
     * Log tag passed to every AppLog.info call in this class.
     */
    public static String TAG = "DbInfo";

    /**
     * Used to build the helper in dbOpen and to read the private "pref" SharedPreferences in
     * selectMyAround.
     */
    Context context;
    /**
     * Set together with database by dbOpen and set back to null by dbClose; the pair always
     * describes the same open file.
     */
    DbHelper dbHelper;
    SQLiteDatabase database;

    /**
     * Passed to SQLiteOpenHelper as the schema version. onUpgrade only logs, so raising this
     * number runs no schema change on an existing database file.
     */
    int version = 1;
    /**
     * Plain file name, so SQLiteOpenHelper places it in the app's default database directory and
     * creates it, running onCreate, when it does not exist yet.
     */
    String databaseName = "new_info.db";

    // Table name
    String routeTableName = "Route"; // 모든 Route 테이블
    /**
     * The table names are instance fields read by the SQL string fields at the bottom of the
     * class. Java runs instance field initialisers in textual order, so these must stay declared
     * above those statements, or the statements would be built with "null" in place of the names.
     */
    String stationTableName = "Station"; // 모든 Station 테이블
    String warningTableName = "Warning"; // 저작권경고 Table

    /**
     * An inner, non-static class so it can read the outer instance's databaseName, version and
     * create statements. SQLiteOpenHelper calls onCreate only when the file has no schema version
     * yet, and calls onOpen on every open.
     */
    private class DbHelper extends SQLiteOpenHelper {

        /**
         * Opening is lazy: this only records the name and version, and the file is touched when
         * getReadableDatabase or getWritableDatabase is first called.
         */
        public DbHelper(Context context) {
            // 세번째 매개변수는 커서 팩토리를 쓸 때 사용한다. 보통은 안 씀.
            super(context, databaseName, null, version);
        }

        /**
         * 데이터베이스가 생성될 때 호출됨 뷰를 정의해야 함 테이블이 생성되었을 때 초기 레코드가 필요하다면 이 메소드
         * 안에서 추가해줌
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once per new database file. The order is tables first, then the single Warning
            // row, then the four indexes, because the insert and each index need their table to
            // exist already.
            AppLog.info(TAG, "creating table ");
            try {

                // A statement that throws skips every statement after it. The exception is printed
                // and not rethrown, so onCreate returns normally either way.
                try {
                    db.execSQL(createRouteTableSql);
                    db.execSQL(createStationTableSql);
                    db.execSQL(createWarningTableSql);
                    // Needs the Warning table created just above. This is the only data onCreate
                    // writes; route and station rows are not filled in here.
                    db.execSQL(insertWarningSql);

                    // 인덱스 추가
                    db.execSQL(createRouteIndex01Sql);
                    // Route_idx01 and Route_idx02 start with region followed by the id or number
                    // columns that getRouteIdPk, getRouteInfo and getRouteNumberPk filter on with
                    // equality.
                    db.execSQL(createRouteIndex02Sql);

                    // Station_idx01 serves the stationId lookups and Station_idx02 the stationQr
                    // equality lookups. The LIKE searches with a leading '%' cannot use either
                    // index.
                    db.execSQL(createStationIndex01Sql);
                    db.execSQL(createStationIndex02Sql);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            AppLog.info(TAG, "dbInfo opened database [" + databaseName + "].");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration is done here. For a file with an older stored version the helper calls
            // this method, it logs the two versions, and the existing tables stay as they were.
            AppLog.info(TAG, "dbInfo Upgrading database from version " + oldVersion + " to " + newVersion + ".");
        }

    }

    public DbInfo(Context context) {
        // Only stores the context; no database work happens until dbOpen.
        this.context = context;
    }

    /**
     * 데이터베이스 열기
     */
    public boolean dbOpen() {
        AppLog.info(TAG, "opening database [" + databaseName + "].");
        try {
            // A new helper is built on each call. getReadableDatabase is what creates the file and
            // triggers onCreate the first time.
            dbHelper = new DbHelper(context);
            database = dbHelper.getReadableDatabase();
            // Returns true once a handle is obtained. On any exception it prints the stack trace
            // and returns false, and database keeps whatever value it had before the call.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
        }
    }

    /**
     * 데이터베이스 닫기
     */
    public boolean dbClose() {
        // Closes the database before its helper and sets both fields to null. Queries made after
        // this fail on the null handle until dbOpen runs again with a fresh helper.
        AppLog.info(TAG, "closeDatabase database [" + databaseName + "].");
        try {
            boolean ret = false;

            try {
                // The null checks let dbClose be called twice: the second call finds both fields
                // null and closes nothing.
                if (database != null) {
                    database.close();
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
        } finally {
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // Route 테이블에 관한 정보 추출
    // ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 노선ID 기준으로 상세 추출
    public BaseVo getRouteIdPk(String sRegion, String sRouteId, String sRouteIdSub) {
        // Looks up active routes (useYn = 'Y') by region and routeId, narrowed by routeIdSub only
        // when that value is non-empty. Each matching row overwrites vo, so the method returns the
        // last row read, built with its row index. When nothing matches it returns the empty
        // BaseVo created below.
        BaseVo vo = null;
        Cursor cursor = null;
        String[] args;
        // Every column is wrapped in ifnull(...,'') so the getString calls below receive empty
        // strings instead of null. The 30 columns are read by position 0 to 29, so their order
        // here must match the reads and the BaseVo argument order.
        String query = "select ifnull(region,''), ifnull(routeType,''), ifnull(routeId,''), ifnull(routeIdSub,''), ifnull(routeNumber,''), ifnull(routeNumberSub,''), ifnull(routeClass,''), ifnull(routeDirection,''), ifnull(routeArea,''), ifnull(distance,''), ifnull(drivingCount,''), ifnull(weekInterval,''), ifnull(saturInterval,''), ifnull(holiInterval,''), ifnull(startStationId,''), ifnull(startStation,''), ifnull(lastStationId,''), ifnull(lastStation,''), ifnull(turnStationId,''), ifnull(turnStation,''), ifnull(weekStartTime,''), ifnull(weekLastTime,''), ifnull(saturStartTime,''), ifnull(saturLastTime,''), ifnull(holiStartTime,''), ifnull(holiLastTime,''), ifnull(company,''), ifnull(tel,''), ifnull(fax,''), ifnull(routeTemp,'') from "
                + routeTableName + " where region = ? and routeId = ? and useYn = 'Y' ";

        // TextUtils.isEmpty is true for both null and "", so either value skips the sub filter.
        // The extra '?' is appended last, matching its place as the third bind value. Example:
        // sRouteIdSub "" gives args {sRegion, sRouteId} and a query with two placeholders.
        if (!TextUtils.isEmpty(sRouteIdSub)) {
            query = query + " and routeIdSub = ?";
            String[] aargs = { sRegion, sRouteId, sRouteIdSub };
            args = aargs;
        } else {
            String[] aargs = { sRegion, sRouteId };
            args = aargs;
        }

        // vo starts as an empty BaseVo, which is exactly what the caller receives when the cursor
        // has zero rows and the loop never runs.
        vo = new BaseVo();
        try {
            // rawQuery binds the strings to the placeholders in order. A null inside args is
            // rejected by Android's binding, and that exception is caught and rethrown below.
            cursor = database.rawQuery(query, args);
            int recordCount = cursor.getCount();
            // Walks the cursor by its count. The cursor starts before the first row, so each
            // moveToNext advances exactly one row and the i-th pass reads row i.
            for (int i = 0; i < recordCount; i++) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_routeType = cursor.getString(1);
                String temp_routeId = cursor.getString(2);
                String temp_routeIdSub = cursor.getString(3);
                String temp_routeNumber = cursor.getString(4);
                String temp_routeNumberSub = cursor.getString(5);
                String temp_routeClass = cursor.getString(6);
                String temp_routeDirection = cursor.getString(7);
                String temp_routeArea = cursor.getString(8);
                String temp_distance = cursor.getString(9);
                String temp_drivingCount = cursor.getString(10);
                String temp_weekInterval = cursor.getString(11);
                String temp_saturInterval = cursor.getString(12);
                String temp_holiInterval = cursor.getString(13);
                String temp_startStationId = cursor.getString(14);
                String temp_startStation = cursor.getString(15);
                String temp_lastStationId = cursor.getString(16);
                String temp_lastStation = cursor.getString(17);
                String temp_turnStationId = cursor.getString(18);
                String temp_turnStation = cursor.getString(19);
                String temp_weekStartTime = cursor.getString(20);
                String temp_weekLastTime = cursor.getString(21);
                String temp_saturStartTime = cursor.getString(22);
                String temp_saturLastTime = cursor.getString(23);
                String temp_holiStartTime = cursor.getString(24);
                String temp_holiLastTime = cursor.getString(25);
                String temp_company = cursor.getString(26);
                String temp_tel = cursor.getString(27);
                String temp_fax = cursor.getString(28);
                String temp_routeTemp = cursor.getString(29);

                // Replaces vo on every pass. With two matching rows, the caller receives the
                // second one, carrying index 1.
                vo = new BaseVo(i, temp_region, temp_routeType, temp_routeId, temp_routeIdSub, temp_routeNumber,
                        temp_routeNumberSub, temp_routeClass, temp_routeDirection, temp_routeArea, temp_distance,
                        temp_drivingCount, temp_weekInterval, temp_saturInterval, temp_holiInterval,
                        temp_startStationId, temp_startStation, temp_lastStationId, temp_lastStation,
                        temp_turnStationId, temp_turnStation, temp_weekStartTime, temp_weekLastTime,
                        temp_saturStartTime, temp_saturLastTime, temp_holiStartTime, temp_holiLastTime, temp_company,
                        temp_tel, temp_fax, temp_routeTemp, null, null, null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The exception is printed and then rethrown unchanged, so callers still see the
            // failure.
            throw ex;
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path,
            // including when reading a column throws.
            if (cursor != null) cursor.close();
        }
        return vo;
    }

    // 노선번호 기준으로 상세 추출
    public BaseVo getRouteNumberPk(String sRegion, String sRouteNumber, String sRouteNumberSub) {
        // Uses the same row mapping and last-row-wins result as getRouteIdPk, but filters by
        // region and routeNumber. routeNumberSub is added as a third bind value only when it is
        // non-empty, and no match returns the empty BaseVo made below.
        BaseVo vo = null;
        Cursor cursor = null;
        String[] args;
        String query = "select ifnull(region,''), ifnull(routeType,''), ifnull(routeId,''), ifnull(routeIdSub,''), ifnull(routeNumber,''), ifnull(routeNumberSub,''), ifnull(routeClass,''), ifnull(routeDirection,''), ifnull(routeArea,''), ifnull(distance,''), ifnull(drivingCount,''), ifnull(weekInterval,''), ifnull(saturInterval,''), ifnull(holiInterval,''), ifnull(startStationId,''), ifnull(startStation,''), ifnull(lastStationId,''), ifnull(lastStation,''), ifnull(turnStationId,''), ifnull(turnStation,''), ifnull(weekStartTime,''), ifnull(weekLastTime,''), ifnull(saturStartTime,''), ifnull(saturLastTime,''), ifnull(holiStartTime,''), ifnull(holiLastTime,''), ifnull(company,''), ifnull(tel,''), ifnull(fax,''), ifnull(routeTemp,'') from "
                + routeTableName + " where region = ? and routeNumber = ? and useYn = 'Y' ";

        // Example: region "R", number "7" and a null sub run with two placeholders. The query may
        // match several sub-numbers of that route, and only the last row read is returned.
        if (!TextUtils.isEmpty(sRouteNumberSub)) {
            query = query + " and routeNumberSub = ?";
            String[] aargs = { sRegion, sRouteNumber, sRouteNumberSub };
            args = aargs;
        } else {
            String[] aargs = { sRegion, sRouteNumber };
            args = aargs;
        }

        vo = new BaseVo();
        try {
            cursor = database.rawQuery(query, args);
            int recordCount = cursor.getCount();
            for (int i = 0; i < recordCount; i++) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_routeType = cursor.getString(1);
                String temp_routeId = cursor.getString(2);
                String temp_routeIdSub = cursor.getString(3);
                String temp_routeNumber = cursor.getString(4);
                String temp_routeNumberSub = cursor.getString(5);
                String temp_routeClass = cursor.getString(6);
                String temp_routeDirection = cursor.getString(7);
                String temp_routeArea = cursor.getString(8);
                String temp_distance = cursor.getString(9);
                String temp_drivingCount = cursor.getString(10);
                String temp_weekInterval = cursor.getString(11);
                String temp_saturInterval = cursor.getString(12);
                String temp_holiInterval = cursor.getString(13);
                String temp_startStationId = cursor.getString(14);
                String temp_startStation = cursor.getString(15);
                String temp_lastStationId = cursor.getString(16);
                String temp_lastStation = cursor.getString(17);
                String temp_turnStationId = cursor.getString(18);
                String temp_turnStation = cursor.getString(19);
                String temp_weekStartTime = cursor.getString(20);
                String temp_weekLastTime = cursor.getString(21);
                String temp_saturStartTime = cursor.getString(22);
                String temp_saturLastTime = cursor.getString(23);
                String temp_holiStartTime = cursor.getString(24);
                String temp_holiLastTime = cursor.getString(25);
                String temp_company = cursor.getString(26);
                String temp_tel = cursor.getString(27);
                String temp_fax = cursor.getString(28);
                String temp_routeTemp = cursor.getString(29);

                vo = new BaseVo(i, temp_region, temp_routeType, temp_routeId, temp_routeIdSub, temp_routeNumber,
                        temp_routeNumberSub, temp_routeClass, temp_routeDirection, temp_routeArea, temp_distance,
                        temp_drivingCount, temp_weekInterval, temp_saturInterval, temp_holiInterval,
                        temp_startStationId, temp_startStation, temp_lastStationId, temp_lastStation,
                        temp_turnStationId, temp_turnStation, temp_weekStartTime, temp_weekLastTime,
                        temp_saturStartTime, temp_saturLastTime, temp_holiStartTime, temp_holiLastTime, temp_company,
                        temp_tel, temp_fax, temp_routeTemp, null, null, null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        return vo;
    }

    /**
     * Uses the same filter and columns as getRouteIdPk, but reads only the first matching row and
     * gives it index 0. No match yields a plain new BaseVo(). It also logs the arguments, the
     * final SQL text and the row count.
     */
    public BaseVo getRouteInfo(String sRegion, String sRouteId, String sRouteIdSub) {
        AppLog.info(TAG, "getRouteInfo called : " + sRegion + " : " + sRouteId + " :" + sRouteIdSub + ":");
        BaseVo vo = null;
        Cursor cursor = null;
        String[] args;
        String query = "select ifnull(region,''), ifnull(routeType,''), ifnull(routeId,''), ifnull(routeIdSub,''), ifnull(routeNumber,''), ifnull(routeNumberSub,''), ifnull(routeClass,''), ifnull(routeDirection,''), ifnull(routeArea,''), ifnull(distance,''), ifnull(drivingCount,''), ifnull(weekInterval,''), ifnull(saturInterval,''), ifnull(holiInterval,''), ifnull(startStationId,''), ifnull(startStation,''), ifnull(lastStationId,''), ifnull(lastStation,''), ifnull(turnStationId,''), ifnull(turnStation,''), ifnull(weekStartTime,''), ifnull(weekLastTime,''), ifnull(saturStartTime,''), ifnull(saturLastTime,''), ifnull(holiStartTime,''), ifnull(holiLastTime,''), ifnull(company,''), ifnull(tel,''), ifnull(fax,''), ifnull(routeTemp,'') from "
                + routeTableName + " where region = ? and routeId = ? and useYn = 'Y' ";

        if (!TextUtils.isEmpty(sRouteIdSub)) {
            query = query + " and routeIdSub = ?";
            String[] aargs = { sRegion, sRouteId, sRouteIdSub };
            args = aargs;
        } else {
            String[] aargs = { sRegion, sRouteId };
            args = aargs;
        }

        AppLog.info(TAG, query);

        vo = new BaseVo();
        try {
            cursor = database.rawQuery(query, args);
            int recordCount = cursor.getCount();
            AppLog.info(TAG, "recordCount " + recordCount);
            // Only the first row is used even when several match, for example when routeIdSub is
            // empty and the route has more than one sub-id. The query has no ORDER BY, so which
            // row comes first is whatever order SQLite returns.
            if (recordCount > 0) {

                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_routeType = cursor.getString(1);
                String temp_routeId = cursor.getString(2);
                String temp_routeIdSub = cursor.getString(3);
                String temp_routeNumber = cursor.getString(4);
                String temp_routeNumberSub = cursor.getString(5);
                String temp_routeClass = cursor.getString(6);
                String temp_routeDirection = cursor.getString(7);
                String temp_routeArea = cursor.getString(8);
                String temp_distance = cursor.getString(9);
                String temp_drivingCount = cursor.getString(10);
                String temp_weekInterval = cursor.getString(11);
                String temp_saturInterval = cursor.getString(12);
                String temp_holiInterval = cursor.getString(13);
                String temp_startStationId = cursor.getString(14);
                String temp_startStation = cursor.getString(15);
                String temp_lastStationId = cursor.getString(16);
                String temp_lastStation = cursor.getString(17);
                String temp_turnStationId = cursor.getString(18);
                String temp_turnStation = cursor.getString(19);
                String temp_weekStartTime = cursor.getString(20);
                String temp_weekLastTime = cursor.getString(21);
                String temp_saturStartTime = cursor.getString(22);
                String temp_saturLastTime = cursor.getString(23);
                String temp_holiStartTime = cursor.getString(24);
                String temp_holiLastTime = cursor.getString(25);
                String temp_company = cursor.getString(26);
                String temp_tel = cursor.getString(27);
                String temp_fax = cursor.getString(28);
                String temp_routeTemp = cursor.getString(29);

                vo = new BaseVo(0, temp_region, temp_routeType, temp_routeId, temp_routeIdSub, temp_routeNumber,
                        temp_routeNumberSub, temp_routeClass, temp_routeDirection, temp_routeArea, temp_distance,
                        temp_drivingCount, temp_weekInterval, temp_saturInterval, temp_holiInterval,
                        temp_startStationId, temp_startStation, temp_lastStationId, temp_lastStation,
                        temp_turnStationId, temp_turnStation, temp_weekStartTime, temp_weekLastTime,
                        temp_saturStartTime, temp_saturLastTime, temp_holiStartTime, temp_holiLastTime, temp_company,
                        temp_tel, temp_fax, temp_routeTemp, null, null, null);

            } else {
                vo = new BaseVo();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        return vo;
    }

    // STATION_ID로 상세 정보 가져오기
    public ArrayList<BaseVo> getStationLocationStationId(String sRegion, String sStationId, String sStationIdSub) {
        // Returns every active station row with the given region and stationId, narrowed by
        // stationIdSub when that is non-empty, as a list in cursor order. The list is empty when
        // nothing matches. Each BaseVo gets the stored coordinates and a last argument of 0, in
        // the position where selectMyAround passes its computed distance.
        Cursor cursor = null;
        String[] args;
        ArrayList<BaseVo> voList = null;
        BaseVo vo = null;
        AppLog.info(TAG, "getStationLocationStationId  called. " + sStationId + " : " + sStationIdSub
                + " : sRegion." + sRegion);

        // latX and longY default to 0 when null, so a station without coordinates reads as 0.0,
        // 0.0 through the getDouble calls on columns 7 and 8.
        String query = "select  ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea,''), ifnull(stationType,''), ifnull(latX,0), ifnull(longY,0), ifnull(stationTemp,'') "
                + " from " + stationTableName
                + " where region = ? "
                + " and stationId = ? "
                + " and useYn = 'Y' ";

        // This log runs before the optional stationIdSub clause is appended, so the logged SQL can
        // lack that last condition.
        AppLog.info(TAG, "SQLSQLSQL " + query);

        if (!TextUtils.isEmpty(sStationIdSub)) {
            query = query + " and stationIdSub = ?";
            String[] aargs = { sRegion, sStationId, sStationIdSub };
            args = aargs;
        } else {
            String[] aargs = { sRegion, sStationId };
            args = aargs;
        }

        voList = new ArrayList<BaseVo>();
        vo = new BaseVo();
        try {

            cursor = database.rawQuery(query, args);
            int recordCount = cursor.getCount();
            for (int i = 0; i < recordCount; i++) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_stationId = cursor.getString(1);
                String temp_stationIdSub = cursor.getString(2);
                String temp_stationQr = cursor.getString(3);
                String temp_stationName = cursor.getString(4);
                String temp_stationArea = cursor.getString(5);
                String temp_stationType = cursor.getString(6);
                double temp_stationLatX = cursor.getDouble(7);
                double temp_stationLongY = cursor.getDouble(8);
                String temp_stationTemp = cursor.getString(9);

                vo = new BaseVo(temp_region, temp_stationId, temp_stationIdSub, temp_stationQr, temp_stationName,
                        temp_stationArea, temp_stationType, temp_stationLatX, temp_stationLongY, temp_stationTemp, 0);
                voList.add(vo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        return voList;
    }

    // STATION_QR로 상세 정보 가져오기
    public ArrayList<BaseVo> getStationLocationStationQr(String sRegion, String sStationQR) {
        // Same mapping as getStationLocationStationId, but matched by exact stationQr equality
        // within the region. It always binds two values and returns every match as a list, which
        // is empty when none is found.
        Cursor cursor = null;
        String[] args;
        ArrayList<BaseVo> voList = null;
        BaseVo vo = null;
        AppLog.info(TAG, "\n getStationLocationStationQr  called. " + sStationQR + " >>>> sRegion."
                + sRegion);

        String query = "select  ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea,''), ifnull(stationType,''), ifnull(latX,0), ifnull(longY,0), ifnull(stationTemp,'') "
                + " from " + stationTableName
                + " where region = ? "
                + " and stationQr = ? "
                + " and useYn = 'Y' ";

        AppLog.info(TAG, "SQLSQLSQL " + query);

        String[] aargs = { sRegion, sStationQR };
        args = aargs;

        voList = new ArrayList<BaseVo>();
        vo = new BaseVo();
        try {

            cursor = database.rawQuery(query, args);
            int recordCount = cursor.getCount();
            for (int i = 0; i < recordCount; i++) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_stationId = cursor.getString(1);
                String temp_stationIdSub = cursor.getString(2);
                String temp_stationQr = cursor.getString(3);
                String temp_stationName = cursor.getString(4);
                String temp_stationArea = cursor.getString(5);
                String temp_stationType = cursor.getString(6);
                double temp_stationLatX = cursor.getDouble(7);
                double temp_stationLongY = cursor.getDouble(8);
                String temp_stationTemp = cursor.getString(9);

                vo = new BaseVo(temp_region, temp_stationId, temp_stationIdSub, temp_stationQr, temp_stationName,
                        temp_stationArea, temp_stationType, temp_stationLatX, temp_stationLongY, temp_stationTemp, 0);
                voList.add(vo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        return voList;
    }

    // STATION_ID별 상세 추출
    public BaseVo getStationIdPk(String sRegion, String sStationId, String sStationIdSub) {
        // Single-row version of the stationId lookup: the first matching row becomes the result.
        // No match returns a BaseVo built from empty strings and zero coordinates rather than
        // null, so callers can read its fields without a null check.
        BaseVo vo = null;
        Cursor cursor = null;
        String[] args;
        String query = "select ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea,''), ifnull(stationType,''), ifnull(latX,0), ifnull(longY,0), ifnull(stationTemp,'') from "
                + stationTableName + " where region = ? and stationId = ? and useYn = 'Y' ";

        if (!TextUtils.isEmpty(sStationIdSub)) {
            query = query + " and stationIdSub = ?";
            String[] aargs = { sRegion, sStationId, sStationIdSub };
            args = aargs;
        } else {
            String[] aargs = { sRegion, sStationId };
            args = aargs;
        }

        vo = new BaseVo();
        try {
            cursor = database.rawQuery(query, args);
            int recordCount = cursor.getCount();
            if (recordCount > 0) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_stationId = cursor.getString(1);
                String temp_stationIdSub = cursor.getString(2);
                String temp_stationQr = cursor.getString(3);
                String temp_stationName = cursor.getString(4);
                String temp_stationArea = cursor.getString(5);
                String temp_stationType = cursor.getString(6);
                double temp_stationLatX = cursor.getDouble(7);
                double temp_stationLongY = cursor.getDouble(8);
                String temp_stationTemp = cursor.getString(9);

                vo = new BaseVo(temp_region, temp_stationId, temp_stationIdSub, temp_stationQr, temp_stationName,
                        temp_stationArea, temp_stationType, temp_stationLatX, temp_stationLongY, temp_stationTemp, 0);
            } else {
                vo = new BaseVo("", "", "", "", "", "", "", 0, 0, "", 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        return vo;
    }

    // STATION_QR별 상세 추출
    public BaseVo getStationQrPk(String sRegion, String sStationQR) {
        // Exact stationQr match within the region, using the first row only. It has the same
        // empty-valued fallback as getStationIdPk when no row matches.
        BaseVo vo = null;
        Cursor cursor = null;
        String[] args;
        String query = "select ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea,''), ifnull(stationType,''), ifnull(latX,0), ifnull(longY,0), ifnull(stationTemp,'') from "
                + stationTableName + " where region = ? and stationQr = ? and useYn = 'Y' ";

        String[] aargs = { sRegion, sStationQR };
        args = aargs;

        vo = new BaseVo();
        try {
            cursor = database.rawQuery(query, args);
            int recordCount = cursor.getCount();
            if (recordCount > 0) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_stationId = cursor.getString(1);
                String temp_stationIdSub = cursor.getString(2);
                String temp_stationQr = cursor.getString(3);
                String temp_stationName = cursor.getString(4);
                String temp_stationArea = cursor.getString(5);
                String temp_stationType = cursor.getString(6);
                double temp_stationLatX = cursor.getDouble(7);
                double temp_stationLongY = cursor.getDouble(8);
                String temp_stationTemp = cursor.getString(9);

                vo = new BaseVo(temp_region, temp_stationId, temp_stationIdSub, temp_stationQr, temp_stationName,
                        temp_stationArea, temp_stationType, temp_stationLatX, temp_stationLongY, temp_stationTemp, 0);
            } else {
                vo = new BaseVo("", "", "", "", "", "", "", 0, 0, "", 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        return vo;
    }

    /**
     * 자기 주변 정거장 정보 추출 (km단위 반경)
     */
    public ArrayList<BaseVo> selectMyAround(double sLatX, double sLongY) {
        // Finds nearby active stations in two stages. SQL keeps rows whose cosine score beats a
        // threshold derived from the saved radius and takes at most the 1000 highest scores. Java
        // then computes each station's distance with DistanceCalculator and sorts the list with
        // distanceComparator.
        AppLog.info(TAG, " selectMyAround called sLatX " + sLatX + " : sLongY " + sLongY);
        SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // The cosines and sines of the caller's position are computed once in Java and inlined as
        // literals. SQL then needs only the per-station cosLatX, sinLatX, cosLongY and sinLongY
        // columns and no trigonometric functions.
        double lngCosVal = Math.cos(DistanceUtils.deg2rad(sLongY));
        double lngSinVal = Math.sin(DistanceUtils.deg2rad(sLongY));
        double latCosVal = Math.cos(DistanceUtils.deg2rad(sLatX));
        double latSinVal = Math.sin(DistanceUtils.deg2rad(sLatX));
        // The radius comes from the private "pref" preferences under "RADIUS" and defaults to 500
        // when it was never saved. DistanceUtils.convertKmToPartialDistance turns it into the
        // threshold compared against PARTIAL_DISTANCE.
        int myDistance = sp.getInt("RADIUS", 500); // 사용자가 지정한 거리.

        double tempDistance = DistanceUtils.convertKmToPartialDistance(myDistance);

        String query = "";
        String query2 = "";
        query = "select ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea,''), ifnull(stationType,''), ifnull(stationTemp,''), ifnull(latX,0), ifnull(longY,0), ";
        // The expression is cos(a1)cos(a2)(cos(b1)cos(b2)+sin(b1)sin(b2))+sin(a1)sin(a2), which
        // equals cos(a1)cos(a2)cos(b1-b2)+sin(a1)sin(a2). When the stored columns hold the
        // station's values in radians, that is the cosine of the central angle between the two
        // points. It is 1 at the same point and falls as points separate, so closer stations score
        // higher. That is why the filter uses '>' and the ORDER BY is desc. SQLite lets WHERE
        // refer to the select alias.
        query2 = "(" + latCosVal + "*cosLatX* (cosLongY*" + lngCosVal + "+sinLongY*" + lngSinVal + ")+" + latSinVal
                + "*sinLatX) AS PARTIAL_DISTANCE  from " + stationTableName + " where useYn = 'Y'  and PARTIAL_DISTANCE > "
                + tempDistance + " order by PARTIAL_DISTANCE desc  limit 1000";
        query = query + query2;
        AppLog.info(TAG, query);

        Cursor cursor = null;
        ArrayList<BaseVo> voList = null;
        BaseVo vo = null;

        voList = new ArrayList<BaseVo>();
        vo = new BaseVo();
        try {
            // The query has no placeholders, so the argument array is null. The coordinates reach
            // the SQL through Java's double-to-string conversion.
            cursor = database.rawQuery(query, null);
            int recordCount = cursor.getCount();
            for (int i = 0; i < recordCount; i++) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_stationId = cursor.getString(1);
                String temp_stationIdSub = cursor.getString(2);
                String temp_stationQr = cursor.getString(3);
                String temp_stationName = cursor.getString(4);
                String temp_stationArea = cursor.getString(5);
                String temp_stationType = cursor.getString(6);
                // The column order differs from the other station queries: stationTemp is column 7
                // and latX/longY are 8 and 9 here. The PARTIAL_DISTANCE score at column 10 is
                // never read.
                String temp_stationTemp = cursor.getString(7);
                double temp_stationLatX = cursor.getDouble(8);
                double temp_stationLongY = cursor.getDouble(9);

                // Distance from the caller's position, computed in Java from the same coordinates.
                // This value, not the SQL score, decides the final order of the list.
                double dDistance = DistanceCalculator.distance(sLatX, sLongY, temp_stationLatX, temp_stationLongY);

                vo = new BaseVo(temp_region, temp_stationId, temp_stationIdSub, temp_stationQr, temp_stationName,
                        temp_stationArea, temp_stationType, temp_stationLatX, temp_stationLongY, temp_stationTemp,
                        dDistance);
                voList.add(vo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        // The sort runs only after a successful read, once the cursor is closed. Collections.sort
        // is stable, so stations with equal distance keep the descending-score order they had from
        // SQL.
        Collections.sort(voList, distanceComparator);
        return voList;
    }

    /**
     * routeNumber 리스트 추출
     */
    public ArrayList<BaseVo> selectRouteList(String routeNumber) {
        // Substring search on routeNumber across all regions: '%' || ? || '%' wraps the bound
        // value, so "10" matches "10", "110" and "10-1". An empty input becomes '%%' and matches
        // every active route with a non-null number. A '%' or '_' in the input still acts as a
        // LIKE wildcard, and SQLite LIKE ignores case only for ASCII letters.
        AppLog.info(TAG, "selectRouteList called : " + routeNumber);
        Cursor cursor = null;
        ArrayList<BaseVo> voList = null;
        BaseVo vo = null;

        String query = "select ifnull(region,''), ifnull(routeType,''), ifnull(routeId,''), ifnull(routeIdSub,''), ifnull(routeNumber,''), ifnull(routeNumberSub,''), ifnull(routeClass,''), ifnull(routeDirection,''), ifnull(routeArea,''), ifnull(distance,''), ifnull(drivingCount,''), ifnull(weekInterval,''), ifnull(saturInterval,''), ifnull(holiInterval,''), ifnull(startStationId,''), ifnull(startStation,''), ifnull(lastStationId,''), ifnull(lastStation,''), ifnull(turnStationId,''), ifnull(turnStation,''), ifnull(weekStartTime,''), ifnull(weekLastTime,''), ifnull(saturStartTime,''), ifnull(saturLastTime,''), ifnull(holiStartTime,''), ifnull(holiLastTime,''), ifnull(company,''), ifnull(tel,''), ifnull(fax,''), ifnull(routeTemp,'') from "
                + routeTableName
                + " where routeNumber like '%'|| ? ||'%' and useYn = 'Y'  order by region, routeType";
        // The single value fills the only placeholder. Results come back ordered by region, then
        // routeType, and each BaseVo is tagged with its position in that order.
        String[] temp_args = { routeNumber };
        AppLog.info(TAG, query);

        voList = new ArrayList<BaseVo>();
        vo = new BaseVo();
        try {
            cursor = database.rawQuery(query, temp_args);
            int recordCount = cursor.getCount();
            for (int i = 0; i < recordCount; i++) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_routeType = cursor.getString(1);
                String temp_routeId = cursor.getString(2);
                String temp_routeIdSub = cursor.getString(3);
                String temp_routeNumber = cursor.getString(4);
                String temp_routeNumberSub = cursor.getString(5);
                String temp_routeClass = cursor.getString(6);
                String temp_routeDirection = cursor.getString(7);
                String temp_routeArea = cursor.getString(8);
                String temp_distance = cursor.getString(9);
                String temp_drivingCount = cursor.getString(10);
                String temp_weekInterval = cursor.getString(11);
                String temp_saturInterval = cursor.getString(12);
                String temp_holiInterval = cursor.getString(13);
                String temp_startStationId = cursor.getString(14);
                String temp_startStation = cursor.getString(15);
                String temp_lastStationId = cursor.getString(16);
                String temp_lastStation = cursor.getString(17);
                String temp_turnStationId = cursor.getString(18);
                String temp_turnStation = cursor.getString(19);
                String temp_weekStartTime = cursor.getString(20);
                String temp_weekLastTime = cursor.getString(21);
                String temp_saturStartTime = cursor.getString(22);
                String temp_saturLastTime = cursor.getString(23);
                String temp_holiStartTime = cursor.getString(24);
                String temp_holiLastTime = cursor.getString(25);
                String temp_company = cursor.getString(26);
                String temp_tel = cursor.getString(27);
                String temp_fax = cursor.getString(28);
                String temp_routeTemp = cursor.getString(29);

                vo = new BaseVo(i, temp_region, temp_routeType, temp_routeId, temp_routeIdSub, temp_routeNumber,
                        temp_routeNumberSub, temp_routeClass, temp_routeDirection, temp_routeArea, temp_distance,
                        temp_drivingCount, temp_weekInterval, temp_saturInterval, temp_holiInterval,
                        temp_startStationId, temp_startStation, temp_lastStationId, temp_lastStation,
                        temp_turnStationId, temp_turnStation, temp_weekStartTime, temp_weekLastTime,
                        temp_saturStartTime, temp_saturLastTime, temp_holiStartTime, temp_holiLastTime, temp_company,
                        temp_tel, temp_fax, temp_routeTemp, null, null, null);
                voList.add(vo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }

        return voList;
    }

    /**
     * routeNumber 전체 리스트 추출
     */
    public ArrayList<BaseVo> selectRouteListAll() {
        // Loads every active route with no filter and no limit, ordered by region then routeType,
        // so memory use grows with the table size. The index i passed to each BaseVo is its
        // position in that order.
        AppLog.info(TAG, "selectRouteListAll called");
        Cursor cursor = null;
        ArrayList<BaseVo> voList = null;
        BaseVo vo = null;

        String query = "select ifnull(region,''), ifnull(routeType,''), ifnull(routeId,''), ifnull(routeIdSub,''), ifnull(routeNumber,''), ifnull(routeNumberSub,''), ifnull(routeClass,''), ifnull(routeDirection,''), ifnull(routeArea,''), ifnull(distance,''), ifnull(drivingCount,''), ifnull(weekInterval,''), ifnull(saturInterval,''), ifnull(holiInterval,''), ifnull(startStationId,''), ifnull(startStation,''), ifnull(lastStationId,''), ifnull(lastStation,''), ifnull(turnStationId,''), ifnull(turnStation,''), ifnull(weekStartTime,''), ifnull(weekLastTime,''), ifnull(saturStartTime,''), ifnull(saturLastTime,''), ifnull(holiStartTime,''), ifnull(holiLastTime,''), ifnull(company,''), ifnull(tel,''), ifnull(fax,''), ifnull(routeTemp,'') from "
                + routeTableName + " where useYn = 'Y'  order by region, routeType";
        AppLog.info(TAG, query);

        voList = new ArrayList<BaseVo>();
        vo = new BaseVo();
        try {
            cursor = database.rawQuery(query, null);
            int recordCount = cursor.getCount();
            for (int i = 0; i < recordCount; i++) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_routeType = cursor.getString(1);
                String temp_routeId = cursor.getString(2);
                String temp_routeIdSub = cursor.getString(3);
                String temp_routeNumber = cursor.getString(4);
                String temp_routeNumberSub = cursor.getString(5);
                String temp_routeClass = cursor.getString(6);
                String temp_routeDirection = cursor.getString(7);
                String temp_routeArea = cursor.getString(8);
                String temp_distance = cursor.getString(9);
                String temp_drivingCount = cursor.getString(10);
                String temp_weekInterval = cursor.getString(11);
                String temp_saturInterval = cursor.getString(12);
                String temp_holiInterval = cursor.getString(13);
                String temp_startStationId = cursor.getString(14);
                String temp_startStation = cursor.getString(15);
                String temp_lastStationId = cursor.getString(16);
                String temp_lastStation = cursor.getString(17);
                String temp_turnStationId = cursor.getString(18);
                String temp_turnStation = cursor.getString(19);
                String temp_weekStartTime = cursor.getString(20);
                String temp_weekLastTime = cursor.getString(21);
                String temp_saturStartTime = cursor.getString(22);
                String temp_saturLastTime = cursor.getString(23);
                String temp_holiStartTime = cursor.getString(24);
                String temp_holiLastTime = cursor.getString(25);
                String temp_company = cursor.getString(26);
                String temp_tel = cursor.getString(27);
                String temp_fax = cursor.getString(28);
                String temp_routeTemp = cursor.getString(29);

                vo = new BaseVo(i, temp_region, temp_routeType, temp_routeId, temp_routeIdSub, temp_routeNumber,
                        temp_routeNumberSub, temp_routeClass, temp_routeDirection, temp_routeArea, temp_distance,
                        temp_drivingCount, temp_weekInterval, temp_saturInterval, temp_holiInterval,
                        temp_startStationId, temp_startStation, temp_lastStationId, temp_lastStation,
                        temp_turnStationId, temp_turnStation, temp_weekStartTime, temp_weekLastTime,
                        temp_saturStartTime, temp_saturLastTime, temp_holiStartTime, temp_holiLastTime, temp_company,
                        temp_tel, temp_fax, temp_routeTemp, null, null, null);
                voList.add(vo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }

        return voList;
    }

    /**
     * 정거장 이름 리스트 추출
     */
    public ArrayList<BaseVo> selectStationList(String stationName) {
        // A station matches when its name contains the input, when its stationQr starts with it
        // (no leading '%'), or, for region '000' only, when its stationQr contains it anywhere.
        // The same value is bound to all three placeholders.
        AppLog.info(TAG, "selectStationList called. : " + stationName);

        Cursor cursor = null;
        ArrayList<BaseVo> voList = null;
        BaseVo vo = null;

        String query = "select  ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea, ''), ifnull(stationType,''), ifnull(stationTemp,'') "
                + " from " + stationTableName
                + " where UseYn = 'Y' "
                + " and (stationName like '%'|| ? ||'%' or stationQr like ? ||'%' or (region = '000' and stationQr like '%' || ? ||'%' ))"
                + " order by region, stationName ";
        AppLog.info(TAG, "SQL " + query);
        // Example: input "12" matches a name containing "12", a QR such as "12034", and, in region
        // '000', also a QR such as "0120".
        String[] aargs = { stationName, stationName, stationName };

        voList = new ArrayList<BaseVo>();
        vo = new BaseVo();
        try {
            cursor = database.rawQuery(query, aargs);
            int recordCount = cursor.getCount();
            for (int i = 0; i < recordCount; i++) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_stationId = cursor.getString(1);
                String temp_stationIdSub = cursor.getString(2);
                String temp_stationQr = cursor.getString(3);
                String temp_stationName = cursor.getString(4);
                String temp_stationArea = cursor.getString(5);
                String temp_stationType = cursor.getString(6);
                String temp_stationTemp = cursor.getString(7);

                // This query selects no coordinates, and the numeric constructor arguments are all
                // passed as 0. The returned items therefore carry only the text columns and their
                // row index.
                vo = new BaseVo(i, temp_region, temp_stationId, temp_stationIdSub, temp_stationQr, temp_stationName,
                        temp_stationArea, temp_stationType, 0, 0, 0, 0, 0, 0, temp_stationTemp, null, null, null);
                voList.add(vo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        return voList;
    }

    /**
     * 정거장 모든 정보 리스트 추출
     */
    public ArrayList<BaseVo> selectStationListAll() {
        // Returns every active station with no ORDER BY, so the list follows whatever order SQLite
        // returns. Like the searches, it reads no coordinates.
        AppLog.info(TAG, "selectStationListAll called.");

        Cursor cursor = null;
        ArrayList<BaseVo> voList = null;
        BaseVo vo = null;

        String query = "select  ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea, ''), ifnull(stationType,''), ifnull(stationTemp,'') "
                + " from " + stationTableName + " where UseYn = 'Y' ";
        AppLog.info(TAG, "SQL " + query);

        voList = new ArrayList<BaseVo>();
        vo = new BaseVo();
        try {
            cursor = database.rawQuery(query, null);
            int recordCount = cursor.getCount();
            for (int i = 0; i < recordCount; i++) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_stationId = cursor.getString(1);
                String temp_stationIdSub = cursor.getString(2);
                String temp_stationQr = cursor.getString(3);
                String temp_stationName = cursor.getString(4);
                String temp_stationArea = cursor.getString(5);
                String temp_stationType = cursor.getString(6);
                String temp_stationTemp = cursor.getString(7);

                vo = new BaseVo(i, temp_region, temp_stationId, temp_stationIdSub, temp_stationQr, temp_stationName,
                        temp_stationArea, temp_stationType, 0, 0, 0, 0, 0, 0, temp_stationTemp, null, null, null);
                voList.add(vo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        return voList;
    }

    /**
     * 정거장 이름 리스트 추출 (지하철 제외함)
     */
    public ArrayList<BaseVo> selectStationListNotMetro(String stationName) {
        // Uses the same three-way match as selectStationList with region != '000' added, so no row
        // from region '000' is returned. The log line reuses the selectStationNameList label.
        AppLog.info(TAG, "selectStationNameList called. : " + stationName);

        Cursor cursor = null;
        ArrayList<BaseVo> voList = null;
        BaseVo vo = null;

        String query = "select  ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea, ''), ifnull(stationType,''), ifnull(stationTemp,'') "
                + " from " + stationTableName
                + " where UseYn = 'Y' "
                + " and region != '000' "
                + " and (stationName like '%'|| ? ||'%' or stationQr like ? ||'%' or (region = '000' and stationQr like '%' || ? ||'%' ))"
                + " order by region, stationName ";
        AppLog.info(TAG, "SQL " + query);
        String[] aargs = { stationName, stationName, stationName };

        voList = new ArrayList<BaseVo>();
        vo = new BaseVo();
        try {
            cursor = database.rawQuery(query, aargs);
            int recordCount = cursor.getCount();
            for (int i = 0; i < recordCount; i++) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_stationId = cursor.getString(1);
                String temp_stationIdSub = cursor.getString(2);
                String temp_stationQr = cursor.getString(3);
                String temp_stationName = cursor.getString(4);
                String temp_stationArea = cursor.getString(5);
                String temp_stationType = cursor.getString(6);
                String temp_stationTemp = cursor.getString(7);

                vo = new BaseVo(i, temp_region, temp_stationId, temp_stationIdSub, temp_stationQr, temp_stationName,
                        temp_stationArea, temp_stationType, 0, 0, 0, 0, 0, 0, temp_stationTemp, null, null, null);
                voList.add(vo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        return voList;
    }

    /**
     * 정거장 이름 리스트 추출
     */
    public ArrayList<BaseVo> selectStationNameList(String stationName) {
        // Name-only substring search. Unlike selectStationList it ignores stationQr, so a QR typed
        // as input matches only if the same text appears in a station name.
        AppLog.info(TAG, "selectStationNameList called. : " + stationName);

        Cursor cursor = null;
        ArrayList<BaseVo> voList = null;
        BaseVo vo = null;

        String query = "select  ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea, ''), ifnull(stationType,''), ifnull(stationTemp,'') "
                + " from " + stationTableName + " where UseYn = 'Y' "
                + " and stationName like '%'|| ? ||'%' "
                + " order by region, stationName ";
        AppLog.info(TAG, "SQL " + query);
        String[] aargs = { stationName };

        voList = new ArrayList<BaseVo>();
        vo = new BaseVo();
        try {
            cursor = database.rawQuery(query, aargs);
            int recordCount = cursor.getCount();
            for (int i = 0; i < recordCount; i++) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_stationId = cursor.getString(1);
                String temp_stationIdSub = cursor.getString(2);
                String temp_stationQr = cursor.getString(3);
                String temp_stationName = cursor.getString(4);
                String temp_stationArea = cursor.getString(5);
                String temp_stationType = cursor.getString(6);
                String temp_stationTemp = cursor.getString(7);

                vo = new BaseVo(i, temp_region, temp_stationId, temp_stationIdSub, temp_stationQr, temp_stationName,
                        temp_stationArea, temp_stationType, 0, 0, 0, 0, 0, 0, temp_stationTemp, null, null, null);
                voList.add(vo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        return voList;
    }

    /**
     * 정거장 Qr 리스트 추출
     */
    public ArrayList<BaseVo> selectStationQrList(String stationQr) {
        // Prefix search on stationQr, ordered by region then stationQr. With input "10", "105"
        // matches but "210" does not. An empty string becomes the pattern '%' and matches every
        // active row with a non-null stationQr.
        AppLog.info(TAG, "selectStationQrList called. : " + stationQr);
        Cursor cursor = null;
        ArrayList<BaseVo> voList = null;
        BaseVo vo = null;

        String query = "select  ifnull(region,''), ifnull(stationId,''), ifnull(stationIdSub,''), ifnull(stationQr,''), ifnull(stationName,''), ifnull(stationArea, ''), ifnull(stationType,''), ifnull(stationTemp,'') "
                + " from " + stationTableName + " where useYn = 'Y' "
                + " and stationQr like ? ||'%' " + " order by region, stationQr ";
        AppLog.info(TAG, "SQL " + query);
        String[] aargs = { stationQr };

        voList = new ArrayList<BaseVo>();
        vo = new BaseVo();
        try {
            cursor = database.rawQuery(query, aargs);
            int recordCount = cursor.getCount();
            for (int i = 0; i < recordCount; i++) {
                cursor.moveToNext();

                String temp_region = cursor.getString(0);
                String temp_stationId = cursor.getString(1);
                String temp_stationIdSub = cursor.getString(2);
                String temp_stationQr = cursor.getString(3);
                String temp_stationName = cursor.getString(4);
                String temp_stationArea = cursor.getString(5);
                String temp_stationType = cursor.getString(6);
                String temp_stationTemp = cursor.getString(7);

                vo = new BaseVo(i, temp_region, temp_stationId, temp_stationIdSub, temp_stationQr, temp_stationName,
                        temp_stationArea, temp_stationType, 0, 0, 0, 0, 0, 0, temp_stationTemp, null, null, null);
                voList.add(vo);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor != null) cursor.close();
        }
        return voList;
    }

    /**
     * 정렬을 위한 구현
     */

    private static final Comparator<BaseVo> distanceComparator = new Comparator<BaseVo>() {
        // Orders ascending by getStationDistance using Double.compare, which also gives a
        // consistent order for NaN and -0.0. Being a static field, one comparator instance is
        // shared by every DbInfo.
        @Override
        public int compare(BaseVo vo1, BaseVo vo2) {

            return Double.compare(vo1.getStationDistance(), vo2.getStationDistance());
        }
    };

    /**
     * Query 실행
     */
    public void queryExcute(String sQuery) {
        // Runs any caller-supplied SQL as-is on the open handle, with no bind arguments and no
        // result. execSQL is meant for statements that return no rows. On failure it logs a
        // message and the stack trace and returns normally, so the caller gets no signal of the
        // failure.
        AppLog.info(TAG, " \n관리자 DbInfo query 실행\n" + sQuery + " \n ");
        try {
            database.execSQL(sQuery);
        } catch (Exception ex) {
            AppLog.info(TAG, " \n관리자 DbInfo query 실행 오류발생\n ");
            ex.printStackTrace();
        }
    }

    // DB 생성 쿼리
    String createRouteTableSql = "CREATE TABLE " + routeTableName
            + " ( region TEXT,"
            + " routeType TEXT,"
            + " routeId TEXT,"
            + " routeIdSub TEXT,"
            + " routeNumber TEXT,"
            + " routeNumberSub TEXT,"
            + " routeClass TEXT,"
            + " routeDirection TEXT,"
            + " routeArea TEXT,"
            + " distance TEXT,"
            + " drivingCount TEXT,"
            + " weekInterval TEXT,"
            + " saturInterval TEXT,"
            + " holiInterval TEXT,"
            + " startStationId TEXT,"
            + " startStation TEXT,"
            + " lastStationId TEXT,"
            + " lastStation TEXT,"
            + " turnStationId TEXT,"
            + " turnStation TEXT,"
            + " weekStartTime TEXT,"
            + " weekLastTime TEXT,"
            + " saturStartTime TEXT,"
            + " saturLastTime TEXT,"
            + " holiStartTime TEXT,"
            + " holiLastTime TEXT,"
            + " company TEXT,"
            + " tel TEXT, "
            + " fax TEXT, "
            + " routeTemp TEXT, "
            + " useYn TEXT)";

    /**
     * Besides raw latX/longY, this table stores cosLatX, sinLatX, cosLongY and sinLongY, which
     * selectMyAround reads directly. A row with any of those four null gets a NULL score, and its
     * WHERE comparison drops it from the nearby search.
     */
    String createStationTableSql = "CREATE TABLE " + stationTableName
            + " ( region TEXT,"
            + " stationId TEXT,"
            + " stationIdSub TEXT,"
            + " stationQr TEXT,"
            + " stationName TEXT,"
            + " stationArea TEXT,"
            + " stationType TEXT,"
            + " latX NUMERIC,"
            + " longY NUMERIC,"
            + " cosLatX NUMERIC,"
            + " sinLatX NUMERIC,"
            + " cosLongY NUMERIC,"
            + " sinLongY NUMERIC, "
            + " stationTemp TEXT, "
            + " useYn TEXT)";

    /**
     * The single TEXT column is declared with a quoted name. SQLite accepts that as an identifier
     * and matches column names case-insensitively, so the insert below can name it Warning.
     */
    String createWarningTableSql = "CREATE TABLE " + warningTableName + " ( 'warning'\tTEXT)";
    /**
     * The table has no primary key or unique constraint, so 'insert or replace' acts as a plain
     * insert. It runs only from onCreate, which leaves the table with one row.
     */
    String insertWarningSql = "insert or replace into Warning "
            + " (  Warning ) "
            + " values "
            + " ('DB의 모든 문구 및 데이터에 대한 무단 도용 및 복제 사용을 금지합니다. 무단 복제 사용시 "
            + " 관계 법령에 의거 처벌을 받을 수 있습니다.' )";

    // 인덱스 추가 1
    String createRouteIndex01Sql = "CREATE INDEX Route_idx01 ON " + routeTableName
            + " (region, routeId, routeIdSub, useYn);";
    // 인덱스 추가 2
    String createRouteIndex02Sql = "CREATE INDEX Route_idx02 ON " + routeTableName
            + " (region, routeNumber, routeNumberSub, useYn);";
    // 인덱스 추가
    String createStationIndex01Sql = "CREATE INDEX Station_idx01 ON " + stationTableName
            + " (region, stationId, stationIdSub, useYn);";
    // 인덱스 추가 2
    String createStationIndex02Sql = "CREATE INDEX Station_idx02 ON " + stationTableName
            + " (region, stationQr, UseYn);";

}
