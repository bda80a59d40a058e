/*
 * Robolectric tests of the nearby-stops list in MyAround and of GoogleMapView, opened either from
 * a list row or from a route screen. Before each test, the info DB is installed and opened through
 * the static MainActivity fields and location permissions are granted; after each test, the DB is
 * closed. startMyAround writes GPS_USE only when agreement is wanted, places a last known GPS fix
 * at the given point and builds the screen. The tests wait on the main looper for asynchronous
 * loads, then check row order and texts, started intents, and the circles, markers, polylines and
 * listeners of the map.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.db.DbInfo;
import com.bravitra.agplove53.y2014.nyjbus.db.UserDbHelper;
import com.bravitra.agplove53.y2014.nyjbus.server.StandIn;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AroundTest {

    private Application app;

    @Before
    public void openInfoDb() throws Exception {
        // Started before the info DB is installed, as in the other test classes.
        StandIn.start();
        // The spinner's first onItemSelected comes after layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        app = RuntimeEnvironment.getApplication();
        File db = app.getDatabasePath("new_info.db");
        StandIn.installInfoDb(db);
        // MyAround and GoogleMapView read the DB through these static fields, so they must be set
        // before any screen is built.
        MainActivity.dbInfoHelper = new DbInfo(app);
        MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void closeInfoDb() {
        MainActivity.dbInfoHelper.dbClose();
        MainActivity.isInfoOpen = false;
    }

    /**
     * With agreed false nothing is written, so the screen sees no GPS_USE value of "1".
     */
    private MyAround startMyAround(boolean agreed, double lat, double lng) {
        if (agreed) {
            app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("GPS_USE", "1").commit();
        }
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The screen is built only after this, so its first location lookup finds this point.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return Robolectric.buildActivity(MyAround.class, new Intent(app, MyAround.class)).setup().get();
    }

    /**
     * Unlike the await in AlightTest, this idles before the first check, so await(() -> true)
     * still drains the main looper once. It fails after 15 s.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static String text(MyAround a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the adapter directly, so the count ignores the empty view.
     */
    private static int count(MyAround a) {
        return ((ListView) a.findViewById(R.id.list)).getAdapter().getCount();
    }

    @Test
    public void nearbyStopsNearestFirstAndRowOpensStationReal() throws Exception {
        // A point near stop 227000110, which must come out nearest.
        final MyAround a = startMyAround(true, 37.6381, 127.2081);
        final ListView list = (ListView) a.findViewById(R.id.list);
        // The load is asynchronous; two rows are needed to compare their order.
        await(() -> list.getAdapter().getCount() >= 2);

        BaseVo first = (BaseVo) list.getAdapter().getItem(0);
        BaseVo second = (BaseVo) list.getAdapter().getItem(1);
        assertEquals("227000110", first.getStationId());
        // Rows are sorted by ascending distance.
        assertTrue(first.getStationDistance() <= second.getStationDistance());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.tvStationDistance)).getText().toString().endsWith("m"));
        first.setStationDistance(49); // 49 m at 50 m a minute: one minute's walk
        // getView reads the changed BaseVo again, so the row is rebuilt to show the 49 m value.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(", 도보 1분", ((TextView) row.findViewById(R.id.tvStationWark)).getText().toString());

        // A row click opens StationReal for that row's stop id.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StationReal.class.getName(), next.getComponent().getClassName());
        assertEquals("227000110", next.getStringExtra("STATION_ID"));
    }

    @Test
    public void withoutAgreementShowsItsMessage() throws Exception {
        MyAround a = startMyAround(false, 37.6381, 127.2081);
        // Drains queued work once, so anything the screen posts has already run.
        await(() -> true);
        String msg = a.getString(R.string.msg_location_no_agree);
        // Without agreement, both the empty view and the address label carry the same message, and
        // no rows load.
        assertEquals(msg, text(a, R.id.empty));
        assertEquals(msg, text(a, R.id.tvAddress));
        assertEquals(0, count(a));
    }

    @Test
    public void nothingWithinRadiusShowsEmptyText() throws Exception {
        // A point away from the stops in the info DB, so the radius search returns nothing.
        final MyAround a = startMyAround(true, 37.5, 126.9);
        final String msg = a.getString(R.string.msg_location_not_load);
        await(() -> msg.equals(text(a, R.id.empty)));
        assertEquals(0, count(a));
    }

    @Test
    public void mapFromRowIconAroundStationInfoClickAndMapClick() throws Exception {
        final MyAround a = startMyAround(true, 37.6381, 127.2081);
        await(() -> count(a) >= 2);
        ListView list = (ListView) a.findViewById(R.id.list);
        // The row's map icon starts GoogleMapView; the recorded intent is replayed into a real
        // activity.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ic_layers_grey600_36dp).performClick();
        Intent i = shadowOf(app).getNextStartedActivity();
        final GoogleMapView v = Robolectric.buildActivity(GoogleMapView.class, i).setup().get();
        // The map is ready asynchronously, and the circles are drawn after it.
        await(() -> v.googleMap != null && v.googleMap.getCircles().size() > 0);

        GoogleMap map = v.googleMap;
        // After the map opens from a row icon, six circles are expected.
        assertEquals(6, map.getCircles().size());
        // The last marker added is the user's own position, and its info window is opened
        // automatically.
        Marker own = map.getMarkers().get(map.getMarkers().size() - 1);
        assertTrue(own.isInfoWindowShown());
        Marker near = null;
        // Marker titles are comma-separated and begin with region and stop id. The loop keeps the
        // last match, stop 227000210.
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().startsWith("008,227000210,")) {
                near = m;
            }
        }
        // The custom info window adapter fills tvStationName from the marker.
        View info = map.getInfoWindowAdapter().getInfoWindow(near);
        assertEquals("금곡역", ((TextView) info.findViewById(R.id.tvStationName)).getText().toString());

        // Clicking the info window opens StationReal with the marker's own stop id.
        map.getOnInfoWindowClickListener().onInfoWindowClick(near);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StationReal.class.getName(), next.getComponent().getClassName());
        assertEquals("227000210", next.getStringExtra("STATION_ID"));

        // a tap on the map searches around the tapped point
        map.getOnMapClickListener().onMapClick(new LatLng(37.7311, 127.1882));
        await(() -> map.getCircles().size() > 0);
        // A search around the tapped point leaves two markers; the first is a stop whose title
        // holds ",장현리,".
        assertEquals(2, map.getMarkers().size());
        assertTrue(map.getMarkers().get(0).getTitle().contains(",장현리,"));
        // Delta 0: the circle centre must equal the tapped latitude exactly.
        assertEquals(37.7311, map.getCircles().get(0).getCenter().latitude, 0);
    }

    @Test
    public void mapOfRouteFromRouteScreenDrawsItsStops() throws Exception {
        // Route screen intent built from key/value pairs for route 229000004.
        Intent r = new Intent(app, RouteRealMain.class);
        String[] r10 = {"REGION", "008", "ROUTE_TYPE", "1", "ROUTE_ID", "229000004", "ROUTE_ID_SUB", "",
                "ROUTE_NUMBER", "7", "ROUTE_NUMBER_SUB", "", "ROUTE_CLASS", "", "ROUTE_DIRECTION", "",
                "ROUTE_AREA", "", "ROUTE_TEMP", "", "STATION_ID", ""};
        for (int k = 0; k < r10.length; k += 2) {
            r.putExtra(r10[k], r10[k + 1]);
        }
        // RouteRealMain needs the user DB only while it is set up and its menu is clicked. The
        // finally block closes the DB even if either step fails.
        MainActivity.dbUserHelper = new UserDbHelper(app);
        MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
        try {
            shadowOf(Robolectric.buildActivity(RouteRealMain.class, r).setup().get()).clickMenuItem(R.id.ic_action_map);
        } finally {
            MainActivity.dbUserHelper.dbClose();
            MainActivity.isUserOpen = false;
        }
        Intent i = shadowOf(app).getNextStartedActivity();
        final GoogleMapView v = Robolectric.buildActivity(GoogleMapView.class, i).setup().get();
        // On the route map the stop line is a polyline, so the test waits for that instead of
        // circles.
        await(() -> v.googleMap != null && v.googleMap.getPolylines().size() > 0);

        GoogleMap map = v.googleMap;
        // Three stop markers are drawn, the first for stop 227000105.
        assertEquals(3, map.getMarkers().size());
        assertTrue(map.getMarkers().get(0).getTitle().startsWith("008,227000105,"));
        // The polyline joins the three stops and is drawn blue.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(Color.BLUE, map.getPolylines().get(0).getColor());
        // A bounds-based camera update frames the drawn stops.
        assertTrue(map.getLastCameraUpdate().bounds != null);
    }
}
