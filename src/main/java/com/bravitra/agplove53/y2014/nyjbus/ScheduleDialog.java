package com.bravitra.agplove53.y2014.nyjbus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.schedule.ScheduleManager;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adds (TYPE "INSERT") or edits (TYPE "UPDATE" with int TABLE_ID) one schedule. The stop and route
 * come from ScheduleDialogList (request 200). The row id is the alarm's request code.
 */
public class ScheduleDialog extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = "ScheduleDialog";
    public static Toast mToast = null;

    String type;
    BaseVo schedule = new BaseVo();

    EditText etViewName;
    TextView tvStation, tvRoute;
    TimePicker timePicker;
    CheckBox[] cbDays = new CheckBox[7];
    CompoundButton swUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_dialog);

        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        if (!MainActivity.isInfoOpen) {
            MainActivity.dbInfoHelper = new DbInfo(this);
            MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        }
        if (!MainActivity.isUserOpen) {
            MainActivity.dbUserHelper = new UserDbHelper(this);
            MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
        }

        type = getIntent().getStringExtra("TYPE");
        AppLog.info(TAG, "TYPE " + type);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("UPDATE".equals(type) ? R.string.msg_schedule_update : R.string.msg_schedule_insert);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etViewName = (EditText) findViewById(R.id.etViewName);
        tvStation = (TextView) findViewById(R.id.tvStation);
        tvRoute = (TextView) findViewById(R.id.tvRoute);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        swUse = (CompoundButton) findViewById(R.id.swUse);

        String[] weekDays = getResources().getStringArray(R.array.week_day);
        int[] dayIds = { R.id.cbDay1, R.id.cbDay2, R.id.cbDay3, R.id.cbDay4, R.id.cbDay5, R.id.cbDay6, R.id.cbDay7 };
        for (int d = 0; d < 7; d++) {
            cbDays[d] = (CheckBox) findViewById(dayIds[d]);
            cbDays[d].setText(weekDays[d]);
        }

        findViewById(R.id.btnSelect).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        Button btnDelete = (Button) findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);

        if ("UPDATE".equals(type)) {
            int tableId = getIntent().getIntExtra("TABLE_ID", 0);
            try {
                if (MainActivity.isUserOpen) {
                    ArrayList<BaseVo> list = MainActivity.dbUserHelper.selectScheduleList();
                    for (BaseVo vo : list) {
                        if (vo.getId() == tableId) {
                            schedule = vo;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            etViewName.setText(schedule.getViewName());
            showSelection();
            String time = schedule.getAlarmTime();
            if (!TextUtils.isEmpty(time) && time.indexOf(":") > 0) {
                timePicker.setCurrentHour(Integer.parseInt(time.substring(0, time.indexOf(":"))));
                timePicker.setCurrentMinute(Integer.parseInt(time.substring(time.indexOf(":") + 1)));
            }
            String[] dayYn = { schedule.getDay1(), schedule.getDay2(), schedule.getDay3(), schedule.getDay4(),
                    schedule.getDay5(), schedule.getDay6(), schedule.getDay7() };
            for (int d = 0; d < 7; d++) {
                cbDays[d].setChecked("Y".equals(dayYn[d]));
            }
            swUse.setChecked("Y".equals(schedule.getUseYn()));
        } else {
            swUse.setChecked(true);
            btnDelete.setVisibility(View.GONE);
        }

        Tracker t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER);
        t.setScreenName(TAG);
        t.enableAdvertisingIdCollection(true);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /** Shows the chosen stop and route and proposes a name as the hint; nothing is shown before a stop is chosen. */
    void showSelection() {
        if (TextUtils.isEmpty(schedule.getStationId())) {
            return;
        }
        tvStation.setText("[ " + CommonUtil.getRegionName(schedule.getRegion()) + schedule.getStationQr() + " ] "
                + schedule.getStationName());
        tvRoute.setText("[" + CommonUtil.getRouteTypeName(schedule.getRouteType()) + "] " + schedule.getRouteNumber());
        etViewName.setHint("[" + CommonUtil.getRegionName(schedule.getRegion()) + schedule.getStationQr() + "] "
                + schedule.getRouteNumber());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.info(TAG, "onActivityResult " + requestCode + " : " + resultCode);
        if (requestCode != 200 || resultCode != RESULT_OK || data == null) {
            return;
        }
        // station
        schedule.setRegion(data.getStringExtra("REGION"));
        schedule.setStationId(data.getStringExtra("STATION_ID"));
        schedule.setStationIdSub(data.getStringExtra("STATION_ID_SUB"));
        schedule.setStationQr(data.getStringExtra("STATION_QR"));
        schedule.setStationName(data.getStringExtra("STATION_NAME"));
        schedule.setStationArea(data.getStringExtra("STATION_AREA"));
        schedule.setStationType(data.getStringExtra("STATION_TYPE"));
        schedule.setStationTemp(data.getStringExtra("STATION_TEMP"));
        schedule.setStationOrder(data.getStringExtra("STATION_ORD"));
        // route
        schedule.setRouteType(data.getStringExtra("ROUTE_TYPE"));
        schedule.setRouteId(data.getStringExtra("ROUTE_ID"));
        schedule.setRouteIdSub(data.getStringExtra("ROUTE_ID_SUB"));
        schedule.setRouteNumber(data.getStringExtra("ROUTE_NUMBER"));
        schedule.setRouteNumberSub(data.getStringExtra("ROUTE_NUMBER_SUB"));
        schedule.setRouteClass(data.getStringExtra("ROUTE_CLASS"));
        schedule.setRouteDirection(data.getStringExtra("ROUTE_DIRECTION"));
        schedule.setRouteArea(data.getStringExtra("ROUTE_AREA"));
        schedule.setDistance(data.getStringExtra("DISTANCE"));
        schedule.setDrivingCount(data.getStringExtra("DRIVING_COUNT"));
        schedule.setWeekInterval(data.getStringExtra("WEEK_INTERVAL"));
        schedule.setSaturInterval(data.getStringExtra("SATUR_INTERVAL"));
        schedule.setHoliInterval(data.getStringExtra("HOLI_INTERVAL"));
        schedule.setStartStationId(data.getStringExtra("START_STATIONID"));
        schedule.setStartStation(data.getStringExtra("START_STATION"));
        schedule.setLastStationId(data.getStringExtra("LAST_STATIONID"));
        schedule.setLastStation(data.getStringExtra("LAST_STATION"));
        schedule.setTurnStationId(data.getStringExtra("TURN_STATIONID"));
        schedule.setTurnStation(data.getStringExtra("TURN_STATION"));
        schedule.setRouteTemp(data.getStringExtra("ROUTE_TEMP"));

        showSelection();
        if (TextUtils.isEmpty(etViewName.getText())) {
            etViewName.setText(etViewName.getHint());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelect:
                startActivityForResult(new Intent(this, ScheduleDialogList.class), 200);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
            case R.id.btnSave:
                save();
                break;
            case R.id.btnDelete:
                showDeleteDialog();
                break;
            case R.id.btnCancel:
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
        }
    }

    void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }

    void save() {
        if (TextUtils.isEmpty(schedule.getStationId()) || TextUtils.isEmpty(schedule.getRouteNumber())) {
            showToast(R.string.msg_schedule_select_check);
            return;
        }
        boolean[] weekday = new boolean[8];
        boolean anyDay = false;
        for (int d = 0; d < 7; d++) {
            weekday[d + 1] = cbDays[d].isChecked();
            anyDay |= weekday[d + 1];
        }
        if (!anyDay) {
            showToast(R.string.msg_schedule_day_check);
            return;
        }

        String viewName = etViewName.getText().toString();
        // An emptied name falls back to the proposed name in the hint, as in the bookmark dialogs.
        if (TextUtils.isEmpty(viewName)) {
            viewName = etViewName.getHint().toString();
        }
        schedule.setViewName(viewName);
        schedule.setAlarmTime(String.format(Locale.US, "%02d:%02d", timePicker.getCurrentHour(),
                timePicker.getCurrentMinute()));
        schedule.setDay1(weekday[1] ? "Y" : "N");
        schedule.setDay2(weekday[2] ? "Y" : "N");
        schedule.setDay3(weekday[3] ? "Y" : "N");
        schedule.setDay4(weekday[4] ? "Y" : "N");
        schedule.setDay5(weekday[5] ? "Y" : "N");
        schedule.setDay6(weekday[6] ? "Y" : "N");
        schedule.setDay7(weekday[7] ? "Y" : "N");
        schedule.setUseYn(swUse.isChecked() ? "Y" : "N");

        try {
            if ("UPDATE".equals(type)) {
                MainActivity.dbUserHelper.updateSchedule(schedule);
                ScheduleManager.ScheduleManagerCancel(this, schedule.getId());
            } else {
                schedule.setId(MainActivity.dbUserHelper.insertSchedule(schedule));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.msg_error);
            return;
        }
        AppLog.info(TAG, "save " + schedule.getId() + " " + schedule.getAlarmTime() + " " + schedule.getUseYn());

        boolean alarmOk = true;
        if ("Y".equals(schedule.getUseYn())) {
            BaseVo vo = schedule;
            alarmOk = ScheduleManager.ScheduleManagerInsert(this, vo.getId(), vo.getViewName(), vo.getRegion(),
                    vo.getStationId(), vo.getStationIdSub(), vo.getStationQr(), vo.getStationName(),
                    vo.getStationArea(), vo.getStationType(), vo.getStationOrder(), vo.getStationTemp(),
                    vo.getRouteType(), vo.getRouteId(), vo.getRouteIdSub(), vo.getRouteNumber(),
                    vo.getRouteNumberSub(), vo.getRouteClass(), vo.getRouteDirection(), vo.getRouteArea(),
                    vo.getDistance(), vo.getDrivingCount(), vo.getWeekInterval(), vo.getSaturInterval(),
                    vo.getHoliInterval(), vo.getStartStationId(), vo.getStartStation(), vo.getLastStationId(),
                    vo.getLastStation(), vo.getTurnStationId(), vo.getTurnStation(), vo.getRouteTemp(),
                    vo.getAlarmTime(), weekday, "Y", vo.getScheduleTemp());
        }
        showToast(alarmOk ? R.string.msg_schedule_save_ok : R.string.msg_schedule_alarm_error);
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    void showDeleteDialog() {
        AlertDialog.Builder builder;
        try {
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } catch (Exception e) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(getString(R.string.msg_schedule_delete_want));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ScheduleManager.ScheduleManagerCancel(ScheduleDialog.this, schedule.getId());
                    MainActivity.dbUserHelper.deleteSchedule(schedule.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.msg_error);
                    return;
                }
                showToast(R.string.msg_schedule_delete_ok);
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
