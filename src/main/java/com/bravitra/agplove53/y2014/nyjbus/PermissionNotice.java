/*
 * Shows a screen that explains the app's permissions and lets the user grant storage, location
 * and, on Android 6.0 and later, an exemption from battery optimization (Doze), then leave the
 * screen. The "TYPE" extra read in onCreate is kept in type and decides three things: whether the
 * app bar shows, what back does, and what the OK and floating buttons do. "INIT" moves on to
 * InitActivity and "MAIN" just finishes. Permission requests made from the buttons come back
 * through onRequestPermissionsResult, which shows the shared confirmation snackbar when a grant
 * succeeds. onCreate and onBackPressed share the static mToast and lastBackPressTime.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.common.PermissionHelper;

public class PermissionNotice extends AppCompatActivity{
    public static final String TAG = "PermissionNotice";

    LocationManager locationManager;
    /**
     * Request codes matched in onRequestPermissionsResult. requestLocationPermission sends only
     * fineLocationRequestCode (12), but code 11 falls into the same case, so both are handled
     * alike.
     */
    private static final int coarseLocationRequestCode = 11;
    private static final int fineLocationRequestCode = 12;

    /**
     * Set from the TYPE extra in onCreate. A value other than "INIT" or "MAIN", including null
     * when the extra is absent, makes back presses and the OK button do nothing.
     */
    String type = "";


    /**
     * finish() removes this screen from the back stack, so back from InitActivity does not return
     * here. The slide animation is applied after startActivity and finish so that it covers this
     * transition.
     */
    protected void openInitActivity() {
        startActivity(new Intent(this, InitActivity.class));
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Time in milliseconds of the last back press that showed the hint toast. Starting at 0 makes
     * the first press always take the toast branch, because the current time is far above 0 +
     * 2000.
     */
    private long lastBackPressTime = 0;

    /**
     * One shared toast reused through setText, so repeated back presses update a single toast.
     * onCreate replaces it with a fresh one bound to the application context.
     */
    public static Toast mToast = null;


    /**
     * On API 23 and later, asks PowerManager whether this package already ignores battery
     * optimizations, and if so only logs. Otherwise it shows a dialog whose HTML message, rendered
     * by CommonUtil.fromHtml, walks the user through the settings steps; Yes opens the system
     * settings and No just closes the dialog. Below API 23 it only logs. The runtime version check
     * guards the API 23 calls that the TargetApi annotation allows.
     */
    @TargetApi(Build.VERSION_CODES.M)
    void requestDozeModeExemption() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppLog.info(TAG, "ScheduleDialog.java | setDozeMode (line 195) | Build.VERSION_CODES.M up 버전");

            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                AppLog.info(TAG, "ScheduleDialog.java | setDozeMode (line 201) | true : " + packageName);
            } else {
                AppLog.info(TAG, "ScheduleDialog.java | setDozeMode (line 204) | false : " + packageName);

                AlertDialog.Builder builder;
                // Tries the app's alert dialog style first and falls back to the default theme if
                // building with that style throws.
                try {
                    builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                } catch (Exception e) {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle("Android Doze Mode 설정");

                String sMsg = "안드로이드 마시멜로 6.0 이상 버전에서는 배터리 최적화(Doze Mode)를 허용해야, 스케줄 알람(네트워크, 백그라운드 작업)이 정상적으로 수행됩니다.<br><br>" +
                        "<font color=\"#0054FF\">1. \"배터리 최적화\" 설정화면으로 이동</font><br><br>" +
                        "<font color=\"#0054FF\">2. \"최적화되지 않음\" 항목 대신 \"모든 앱\" 선택</font><br><br>" +
                        "<font color=\"#0054FF\">3. 목록에서 \"" + getString(R.string.app_name) + "\" 어플 선택하여 터치</font><br><br>" +
                        "<font color=\"#0054FF\">4. \"최적화화지 않음\" 선택 후 완료</font><br><br>" +
                        "<strong><font color=\"#ff0000\">위 설정방법으로 설정해야 정상적으로 스케줄 알람이 수행됩니다..</font></strong><br><br>" +
                        "설정화면으로 이동 하시겠습니까?";
                builder.setMessage(CommonUtil.fromHtml(sMsg));
                // Not cancelable, so the dialog closes only through Yes or No, not through back or
                // an outside touch.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        // This action opens the general battery optimization list rather than a
                        // request for this one app, which is why the message spells out how to
                        // find the app in the list.
                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            AppLog.info(TAG, "ScheduleDialog.java | setDozeMode (line 239) | 23 under 버전");
        }

    }


    /**
     * Confirmation shown after a permission turns out to be granted, anchored to the activity's
     * content root. The cast to FrameLayout.LayoutParams requires the snackbar view's layout
     * params to be of that type; the width is then forced to match its parent.
     */
    protected void showPermissionSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.msg_permission_allow, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        layoutparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        sbView.setLayoutParams(layoutparams);
        sbView.setBackgroundColor(ContextCompat.getColor(PermissionNotice.this, R.color.snackbar_background_color));
        // Finds the message view by the support library's snackbar_text id so that it can be
        // recolored white and centered.
        TextView tv = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        snackbar.setActionTextColor(Color.YELLOW);
        snackbar.show();
    }



    /**
     * For INIT, back works as a double press within 2 seconds. Example: a press at 10 000 ms is
     * above 0 + 2000, so the toast shows and lastBackPressTime becomes 10 000. A press at 11 500
     * is not above 12 000, so the toast is cancelled and InitActivity opens. A later press at 12
     * 600 shows the toast again. For MAIN, back does the default finish with the slide animation.
     * For any other type, the press is consumed and nothing happens.
     */
    @Override
    public void onBackPressed() {
        AppLog.info(TAG, "PermissionNotice.java | onBackPressed (line 97) | =");

        if("INIT".equals(type)){
            AppLog.info(TAG, "PermissionNotice.java | onBackPressed (line 395) | = INIT");
            // A second back press within 2 seconds moves on to InitActivity
            if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                lastBackPressTime = System.currentTimeMillis();

                String msg = getString(R.string.msg_initToastBack);
                if (mToast == null) {
                    mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(msg);
                }
                mToast.show();
            }
            else if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
                // Cancels the hint so that it does not stay on top of InitActivity. mToast is
                // non-null here because onCreate always assigns it.
                mToast.cancel();
                openInitActivity();

            }
        }
        else if("MAIN".equals(type)){
            AppLog.info(TAG, "PermissionNotice.java | onBackPressed (line 418) | = MAIN");
            super.onBackPressed();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }



    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Reads TYPE and adapts the app bar, then sets up the rows per API level and wires one click
     * listener per button. type must be set before any button or back press is handled, because
     * every later branch reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info(TAG, "PermissionNotice.java | onCreate (line 21) | = ");

        setContentView(R.layout.activity_permission_notice);
        // Replaces any toast left from an earlier instance, with the application context.
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        Bundle arg = getIntent().getExtras();
        type = arg.getString("TYPE");
        if("INIT".equals(type)){
            AppLog.info(TAG, "PermissionNotice.java | onCreate (line 49) | = INIT");
            // INIT hides the app bar and with it the up arrow. MAIN shows it, and
            // onOptionsItemSelected handles the up arrow.
            findViewById(R.id.appbarlayout).setVisibility(View.GONE);

        }
        else if("MAIN".equals(type)){
            AppLog.info(TAG, "PermissionNotice.java | onCreate (line 51) | = MAIN");
            findViewById(R.id.appbarlayout).setVisibility(View.VISIBLE);
        }

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.msg_access_permission));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Rows RL1 to RL7 always show; RL8, the Doze row, is decided by the version check below.
        findViewById(R.id.RL1).setVisibility(View.VISIBLE);
        findViewById(R.id.RL2).setVisibility(View.VISIBLE);
        findViewById(R.id.RL3).setVisibility(View.VISIBLE);
        findViewById(R.id.RL4).setVisibility(View.VISIBLE);
        findViewById(R.id.RL5).setVisibility(View.VISIBLE);
        findViewById(R.id.RL6).setVisibility(View.VISIBLE);
        findViewById(R.id.RL7).setVisibility(View.VISIBLE);

        // From API 23, storage and location are requested at runtime, so their buttons stay. Below
        // API 23, the storage and location labels swap the "선택" marker for "필수" and turn blue,
        // their extra text and buttons are hidden, and the Doze row is hidden too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            findViewById(R.id.RL8).setVisibility(View.VISIBLE);

        } else {
            TextView tv6 = (TextView) findViewById(R.id.tv6);
            tv6.setText(getString(R.string.text_storage).replace("선택", "필수"));
            tv6.setTextColor(ContextCompat.getColor(PermissionNotice.this, R.color.blue));
            findViewById(R.id.tv666).setVisibility(View.GONE);
            findViewById(R.id.btn6).setVisibility(View.GONE);

            TextView tv7 = (TextView) findViewById(R.id.tv7);
            tv7.setText(getString(R.string.text_location).replace("선택", "필수"));
            tv7.setTextColor(ContextCompat.getColor(PermissionNotice.this, R.color.blue));
            findViewById(R.id.tv777).setVisibility(View.GONE);
            findViewById(R.id.btn7).setVisibility(View.GONE);

            findViewById(R.id.RL8).setVisibility(View.GONE);
        }


        findViewById(R.id.btn6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for storage with request code 100. When the helper returns true, the
                // snackbar shows at once. Otherwise nothing more happens here, and a later grant
                // arrives in onRequestPermissionsResult under code 100.
                final boolean bChkBackup = PermissionHelper.checkAndRequestPermission(PermissionNotice.this, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                AppLog.info(TAG, "PermissionNotice.java | onClick (line 54) | = bChkBackup="+bChkBackup);

                if(bChkBackup){
                    AppLog.info(TAG, "PermissionNotice.java | onClick (line 60) | = true" );
                    showPermissionSnackbar();
                }
                else{
                    AppLog.info(TAG, "PermissionNotice.java | onClick (line 63) | = false" );

                }
            }
        });

        findViewById(R.id.btn7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocationPermission();
            }
        });

        findViewById(R.id.btn8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reachable only on API 23 and later, because RL8 is hidden below that;
                // requestDozeModeExemption still checks the version itself.
                requestDozeModeExemption();
            }
        });


        // INIT moves on to InitActivity, MAIN closes this screen with the slide animation, and any
        // other type does nothing.
        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("INIT".equals(type)){
                    AppLog.info(TAG, "PermissionNotice.java | onClick (line 111) | = INIT");
                    openInitActivity();

                }
                else if("MAIN".equals(type)){
                    AppLog.info(TAG, "PermissionNotice.java | onClick (line 114) | = MAIN");
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }
            }
        });


        // Does what btnOK does for the TYPE.
        FloatingActionButton fabAgree = (FloatingActionButton) findViewById(R.id.fabAgree);
        fabAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.btnOK).performClick();


            }
        });

    }

    /**
     * No menu is inflated here; the up arrow comes from the toolbar set up in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppLog.info(TAG, "PermissionNotice.java | onCreateOptionsMenu (line 102) | = ");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.info(TAG, "PermissionNotice.java | onDestroy (line 358) | = ");

    }

    /**
     * Replaces the stored intent so that later getIntent calls return the new one. type is read
     * only in onCreate, so a new TYPE does not change it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.info(TAG, "PermissionNotice.java | onNewIntent (line 51) | = ");
        CommonUtil.printInent(intent);
        if (intent != null) {
            setIntent(intent);
        }
    }

    /**
     * The toolbar up arrow finishes this screen with the slide animation for both types. The
     * result from super is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.info(TAG, "PermissionNotice.java | onOptionsItemSelected (line 109) | = ");

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.info(TAG, "PermissionNotice.java | onPause (line 339) | = ");
    }


    /**
     * For location only grantResults[0] (coarse, listed first) is checked. An empty
     * result (interrupted request) counts as denied. Codes 100 and 200 go through
     * verifyPermissions. A denial is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AppLog.info(TAG,"PermissionNotice.java_onRequestPermissionsResult(136) requestCode: "+requestCode+" : grantResults.length : "+grantResults.length );

        // Logs the first result only when one exists, because an interrupted request delivers an
        // empty array.
        if (grantResults.length > 0) {
            AppLog.info(TAG,"PermissionNotice.java_onRequestPermissionsResult(139) : grantResults.length > 0 때 grantResults[0] "+grantResults[0]);
        }

        switch (requestCode) {

            case fineLocationRequestCode:
            case coarseLocationRequestCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLog.info(TAG, "PermissionNotice.java | onRequestPermissionsResult (line 175) | = 권한있다.");

                    showPermissionSnackbar();

                } else {
                    AppLog.info(TAG, "PermissionNotice.java requestCode >>> " + requestCode + " <<<< _onRequestPermissionsResult(156) :권한없다.");

                }
                break;
            }

            // Code 100 is the storage request from btn6. PermissionHelper.verifyPermissions
            // decides over the whole array.
            case 100: {

                if (PermissionHelper.verifyPermissions(grantResults)) {
                    AppLog.info(TAG, "PermissionNotice.java | onRequestPermissionsResult (line 224) | 권한을 얻었다.");

                    showPermissionSnackbar();

                } else {
                    AppLog.info(TAG, "PermissionNotice.java | onRequestPermissionsResult (line 234) | 권한을 얻지 못했다. Dialog를 보여준다.");

                }

                break;
            }
            // Handled the same way as code 100.
            case 200: {

                if (PermissionHelper.verifyPermissions(grantResults)) {
                    AppLog.info(TAG, "PermissionNotice.java | onRequestPermissionsResult (line 247) | 권한을 얻었다.");

                    showPermissionSnackbar();

                } else {
                    AppLog.info(TAG, "PermissionNotice.java | onRequestPermissionsResult (line 257) | 권한을 얻지 못했다. Dialog를 보여준다.");

                }

                break;
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppLog.info(TAG, "PermissionNotice.java | onResume (line 332) | = ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppLog.info(TAG, "PermissionNotice.java | onSaveInstanceState (line 65) | = ");


    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.info(TAG, "PermissionNotice.java | onStart (line 345) | = ");
    }

    @Override
    protected void onStop() {

        super.onStop();
        AppLog.info(TAG, "PermissionNotice.java | onStop (line 351) | = ");
    }

    /**
     * Asks only when neither fine nor coarse location is granted. Both are requested together
     * in one call. If either is already held, only the snackbar is shown.
     */
    public void requestLocationPermission() {


        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Asks only when neither permission is held. For example, if only coarse was granted
        // earlier, the condition is false and just the snackbar shows.
        if (ContextCompat.checkSelfPermission(PermissionNotice.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(PermissionNotice.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AppLog.info(TAG, "PermissionNotice.java_onCreate(116) :requestLocationPermission 권한 없음");

            // Coarse comes first in the array, so grantResults[0] in onRequestPermissionsResult is
            // the coarse answer, returned under code 12.
            ActivityCompat.requestPermissions(PermissionNotice.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, fineLocationRequestCode);


        } else {

            AppLog.info(TAG, "PermissionNotice.java_onCreate(105) :requestLocationPermission 권한이 있음");
            showPermissionSnackbar();

        }
    }




}
