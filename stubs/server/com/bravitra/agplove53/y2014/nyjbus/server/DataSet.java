/*
 * Loads a text file of stop, route and bus lines (text after # is ignored) into maps and lists,
 * then answers lookups and arrival queries from them. Each line looks up ids from earlier lines,
 * so stops must come before the routes that list them, and routes before the buses that name them.
 * A starred stop marks a route's turn; without one, the last stop is the turn. Buses never move:
 * an arrival is the stop count k from a bus to the asked stop, nearest first. zip() writes the
 * same data to a temporary SQLite file through sqlite-jdbc, with one Station row per region that
 * uses the stop, and returns it zipped as new_info.db.
 */
package com.bravitra.agplove53.y2014.nyjbus.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the bus-information providers' data: the routes, stops and buses of data.txt (its header gives
 * the format), the arrivals computed from them, and new_info.db (DbInfo's schema) built from the same lines.
 */
final class DataSet {

    static final class Stop {
        String region, id, qr, name, area;
        double lat, lng;
    }

    static final class Route {
        String region, id, number, type, first, last, company, tel;
        int interval, turn = -1;
        final List<Stop> stops = new ArrayList<>();

        /** Destination shown for a stop at index j: the turn stop on the way up, the last stop on the way down. */
        String dest(int j) {
            return stops.get(j < turn ? turn : stops.size() - 1).name;
        }
    }

    static final class Bus {
        Route route;
        int index, seats = -1;
        String plate, vehId;
        boolean low, last;
    }

    /** A bus that is k stops before a stop of its route. */
    static final class Arrival {
        final Bus bus;
        final int k;

        Arrival(Bus bus, int k) {
            this.bus = bus;
            this.k = k;
        }

        Stop at() {
            return bus.route.stops.get(bus.index);
        }
    }

    final Map<String, Stop> stops = new LinkedHashMap<>();
    final List<Route> routes = new ArrayList<>();
    final List<Bus> buses = new ArrayList<>();

    static DataSet load(File file) throws IOException {
        DataSet d = new DataSet();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            String[] t = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+");
            if (t[0].equals("stop")) {
                Stop s = new Stop();
                s.region = t[1];
                s.id = t[2];
                s.qr = t[3];
                s.name = t[4];
                s.lat = Double.parseDouble(t[5]);
                s.lng = Double.parseDouble(t[6]);
                s.area = t[7];
                d.stops.put(s.id, s);
            } else if (t[0].equals("route")) {
                Route r = new Route();
                r.region = t[1];
                r.id = t[2];
                r.number = t[3];
                r.type = t[4];
                r.interval = Integer.parseInt(t[5]);
                r.first = t[6];
                r.last = t[7];
                r.company = t[8];
                r.tel = t[9];
                for (int i = 11; i < t.length; i++) {
                    if (t[i].startsWith("*")) {
                        r.turn = r.stops.size();
                    }
                    r.stops.add(d.stops.get(t[i].replace("*", "")));
                }
                if (r.turn < 0) {
                    r.turn = r.stops.size() - 1;
                }
                d.routes.add(r);
            } else if (t[0].equals("bus")) {
                Bus b = new Bus();
                b.route = d.route(null, t[1]);
                b.index = b.route.stops.indexOf(d.stops.get(t[2]));
                b.plate = t[3];
                b.vehId = String.valueOf(700000001 + d.buses.size());
                for (int i = 4; i < t.length; i++) {
                    b.low |= t[i].equals("low");
                    b.last |= t[i].equals("last");
                    if (t[i].startsWith("seats=")) {
                        b.seats = Integer.parseInt(t[i].substring(6));
                    }
                }
                d.buses.add(b);
            }
        }
        return d;
    }

    /** The route with this id (in this region, unless region is null), or null. */
    Route route(String region, String id) {
        for (Route r : routes) {
            if (r.id.equals(id) && (region == null || r.region.equals(region))) {
                return r;
            }
        }
        return null;
    }

    Stop stopByQr(String qr) {
        for (Stop s : stops.values()) {
            if (s.qr.equals(qr)) {
                return s;
            }
        }
        return null;
    }

    /** Routes of a region (every region, if null) that stop at a stop, in data order. */
    List<Route> routesAt(String region, String stopId) {
        List<Route> list = new ArrayList<>();
        for (Route r : routes) {
            if ((region == null || r.region.equals(region)) && r.stops.contains(stops.get(stopId))) {
                list.add(r);
            }
        }
        return list;
    }

    /** Buses of route r at or before its stop index j, nearest first. */
    List<Arrival> arrivals(Route r, int j) {
        List<Arrival> list = new ArrayList<>();
        for (Bus b : buses) {
            if (b.route == r && b.index <= j) {
                list.add(new Arrival(b, j - b.index));
            }
        }
        list.sort((a, b) -> a.k - b.k);
        return list;
    }

    /** The bus of route r standing at its stop index i, or null. */
    Bus busAt(Route r, int i) {
        for (Bus b : buses) {
            if (b.route == r && b.index == i) {
                return b;
            }
        }
        return null;
    }

    /** new_info.zip: one entry new_info.db with DbInfo's tables, built with sqlite-jdbc from this data. */
    byte[] zip() throws Exception {
        File db = File.createTempFile("new_info", ".db");
        db.delete();
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getPath(), new Properties());
             Statement st = c.createStatement()) {
            st.executeUpdate("CREATE TABLE Route ( region TEXT, routeType TEXT, routeId TEXT, routeIdSub TEXT,"
                    + " routeNumber TEXT, routeNumberSub TEXT, routeClass TEXT, routeDirection TEXT, routeArea TEXT,"
                    + " distance TEXT, drivingCount TEXT, weekInterval TEXT, saturInterval TEXT, holiInterval TEXT,"
                    + " startStationId TEXT, startStation TEXT, lastStationId TEXT, lastStation TEXT,"
                    + " turnStationId TEXT, turnStation TEXT, weekStartTime TEXT, weekLastTime TEXT,"
                    + " saturStartTime TEXT, saturLastTime TEXT, holiStartTime TEXT, holiLastTime TEXT,"
                    + " company TEXT, tel TEXT, fax TEXT, routeTemp TEXT, useYn TEXT)");
            st.executeUpdate("CREATE TABLE Station ( region TEXT, stationId TEXT, stationIdSub TEXT, stationQr TEXT,"
                    + " stationName TEXT, stationArea TEXT, stationType TEXT, latX NUMERIC, longY NUMERIC,"
                    + " cosLatX NUMERIC, sinLatX NUMERIC, cosLongY NUMERIC, sinLongY NUMERIC, stationTemp TEXT,"
                    + " useYn TEXT)");
            st.executeUpdate("CREATE TABLE Warning ( 'warning'\tTEXT)");
            st.executeUpdate("CREATE INDEX Route_idx01 ON Route (region, routeId, routeIdSub, useYn)");
            st.executeUpdate("CREATE INDEX Route_idx02 ON Route (region, routeNumber, routeNumberSub, useYn)");
            st.executeUpdate("CREATE INDEX Station_idx01 ON Station (region, stationId, stationIdSub, useYn)");
            st.executeUpdate("CREATE INDEX Station_idx02 ON Station (region, stationQr, UseYn)");
            try (PreparedStatement w = c.prepareStatement("insert into Warning (warning) values (?)")) {
                w.setString(1, "DB의 모든 문구 및 데이터에 대한 무단 도용 및 복제 사용을 금지합니다. 무단 복제 사용시 "
                        + " 관계 법령에 의거 처벌을 받을 수 있습니다.");
                w.executeUpdate();
            }
            try (PreparedStatement p = c.prepareStatement("insert into Route values (" + marks(31) + ")")) {
                for (Route r : routes) {
                    Stop first = r.stops.get(0), last = r.stops.get(r.stops.size() - 1), turn = r.stops.get(r.turn);
                    String interval = String.valueOf(r.interval);
                    bind(p, r.region, r.type, r.id, "", r.number, "", "", "", first.area,
                            String.format(Locale.ROOT, "%.1f", km(r)),
                            String.valueOf((minutes(r.last) - minutes(r.first)) / r.interval + 1),
                            interval, interval, interval, first.id, first.name, last.id, last.name, turn.id, turn.name,
                            r.first, r.last, r.first, r.last, r.first, r.last, r.company, r.tel, "", "", "Y");
                }
            }
            try (PreparedStatement p = c.prepareStatement("insert into Station values (" + marks(15) + ")")) {
                for (Stop s : stops.values()) {
                    Set<String> regions = new LinkedHashSet<>();
                    regions.add(s.region);
                    for (Route r : routes) {
                        if (r.stops.contains(s)) {
                            regions.add(r.region);
                        }
                    }
                    double la = Math.toRadians(s.lat), lo = Math.toRadians(s.lng);
                    for (String region : regions) {
                        bind(p, region, s.id, "", s.qr, s.name, s.area, "", s.lat, s.lng,
                                Math.cos(la), Math.sin(la), Math.cos(lo), Math.sin(lo), "", "Y");
                    }
                }
            }
            st.executeUpdate("PRAGMA user_version = 1");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("new_info.db"));
            Files.copy(db.toPath(), zip);
            zip.closeEntry();
        } finally {
            db.delete();
        }
        return out.toByteArray();
    }

    private static String marks(int n) {
        StringBuilder s = new StringBuilder("?");
        for (int i = 1; i < n; i++) {
            s.append(",?");
        }
        return s.toString();
    }

    private static void bind(PreparedStatement p, Object... values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            p.setObject(i + 1, values[i]);
        }
        p.executeUpdate();
    }

    private static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    /** Route length in km along its stops (great-circle legs). */
    private static double km(Route r) {
        double sum = 0;
        for (int i = 1; i < r.stops.size(); i++) {
            Stop a = r.stops.get(i - 1), b = r.stops.get(i);
            double dLat = Math.toRadians(b.lat - a.lat), dLng = Math.toRadians(b.lng - a.lng);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
            sum += 2 * 6371.0 * Math.asin(Math.sqrt(h));
        }
        return sum;
    }
}
