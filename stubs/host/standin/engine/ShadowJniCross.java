package standin.engine;

// Stands in for the native engine behind Jni_Cross (libNaviCore and libAr): a plain model of the
// view, the car, search, the stored lists and routing over the map-data folder; nothing is drawn.

import android.graphics.Bitmap;
import android.graphics.Point;

import com.dorteren.navi.data.CitysResult;
import com.dorteren.navi.data.PathDetailsResult;
import com.dorteren.navi.data.PoiInfo;
import com.dorteren.navi.data.ProvsResult;
import com.dorteren.navi.data.SearchResult;
import com.dorteren.navi.jni.Jni_Cross;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The view is a linear projection: the screen centre shows (centreLon, centreLat) and a pixel is
 * 2^(level-1) units of 1e-5 degrees, level 1 (closest) to 10. Moving modes: 1 no route, 2 route
 * shown, 3 driving it (simulated or by GPS), 4 bird's-eye view of it. Every call may come from
 * another thread, so the state is guarded by this object.
 */
@Implements(Jni_Cross.class)
public class ShadowJniCross {
    static final int MIN_LEVEL = 1, MAX_LEVEL = 10, START_LEVEL = 4;
    static final int MAX_RECORDS = 100;
    /** Metres around a point that a nearby search covers. */
    static final int NEARBY = 20000;
    /** Metres from a road within which a point is on it. */
    static final int ON_ROAD = 300;
    /** Pixels from a tap within which a place is found. */
    static final int TAP = 32;

    @RealObject
    private Jni_Cross real;

    private MapData data = new MapData();
    private Records queryHis = new Records(null), targetHis = new Records(null);
    private Records addrs = new Records(null), routes = new Records(null);
    private int width, height, level = START_LEVEL, centreLon, centreLat;
    private boolean follow = true, northUp = true, night, changed = true;
    /** x, y and the centre at fingerDown, null while no finger is down. */
    private int[] down;
    private int carLon, carLat, heading, speed;
    private boolean gpsValid;
    /** The search district, kept in cdtFile so that it outlives a restart. */
    private int cdtId;
    private File cdtFile;
    private final Map<Integer, Integer> config = new HashMap<>();
    private int[] start, target, via;
    private final Set<Integer> forbidden = new HashSet<>();
    private Route route;
    /** Metres driven along the route by the simulation, -1 while it is off. */
    private double simulated = -1;
    private boolean navigating, overview;
    private List<MapData.Place> found = new ArrayList<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected synchronized boolean initNaviCore(int w, int h, Bitmap map, String res) {
        File folder = new File(res, "MapData");
        data = MapData.load(folder);
        queryHis = new Records(new File(folder, "QueryHis.txt"));
        targetHis = new Records(new File(folder, "TargetHis.txt"));
        addrs = new Records(new File(folder, "Addr.txt"));
        routes = new Records(new File(folder, "CommRoute.txt"));
        width = w;
        height = h;
        if (!data.cities.isEmpty()) {
            carLon = data.cities.get(0).lon;
            carLat = data.cities.get(0).lat;
        }
        cdtFile = new File(folder, "Cdt.txt");
        cdtId = cdtFile.exists() ? Integer.parseInt(new String(readAll(cdtFile), StandardCharsets.UTF_8)) : districtId(carLon, carLat);
        backToCar();
        return !data.cities.isEmpty();
    }

    @Implementation
    protected synchronized void resetMapSize(int w, int h, Bitmap map) {
        width = w;
        height = h;
        changed = true;
    }

    @Implementation
    protected synchronized void freeNaviCore() {
        freeResult();
        found = new ArrayList<>();
    }

    // ---- view

    private int unit() {
        return 1 << (level - 1);
    }

    @Implementation
    protected synchronized void fingerDown(int x, int y) {
        down = new int[] {x, y, centreLon, centreLat};
    }

    @Implementation
    protected synchronized void fingerMove(int x, int y) {
        if (down == null) {
            return;
        }
        centreLon = down[2] - (x - down[0]) * unit();
        centreLat = down[3] + (y - down[1]) * unit();
        follow = false;
        changed = true;
    }

    @Implementation
    protected synchronized void fingerUp(int x, int y) {
        fingerMove(x, y);
        down = null;
    }

    @Implementation
    protected synchronized boolean drawFrame() {
        boolean draw = changed;
        changed = false;
        return draw;
    }

    @Implementation
    protected synchronized void setMapMode(boolean north) {
        northUp = north;
        changed = true;
    }

    @Implementation
    protected synchronized boolean getMapMode() {
        return northUp;
    }

    @Implementation
    protected synchronized void setMapTime() {
        night = !night;
        changed = true;
    }

    @Implementation
    protected synchronized void world2View(Point src, Point dst) {
        dst.x = width / 2 + Math.floorDiv(src.x - centreLon, unit());
        dst.y = height / 2 - Math.floorDiv(src.y - centreLat, unit());
    }

    @Implementation
    protected synchronized void view2World(Point p) {
        p.x = centreLon + (p.x - width / 2) * unit();
        p.y = centreLat - (p.y - height / 2) * unit();
    }

    @Implementation
    protected synchronized boolean zoomIn() {
        if (level == MIN_LEVEL) {
            return false;
        }
        level--;
        changed = true;
        return true;
    }

    @Implementation
    protected synchronized boolean zoomOut() {
        if (level == MAX_LEVEL) {
            return false;
        }
        level++;
        changed = true;
        return true;
    }

    @Implementation
    protected synchronized int zoomLevel() {
        return level;
    }

    @Implementation
    protected synchronized void backToCar() {
        follow = true;
        overview = false;
        int[] p = carPos();
        centreLon = p[0];
        centreLat = p[1];
        changed = true;
    }

    @Implementation
    protected synchronized boolean isInCarPos() {
        return follow;
    }

    @Implementation
    protected synchronized void mapJumpTo(int x, int y) {
        centreLon = x;
        centreLat = y;
        follow = false;
        overview = false;
        changed = true;
    }

    @Implementation
    protected synchronized void mapJumpToAndRender(int x, int y) {
        mapJumpTo(x, y);
    }

    /** Shows the whole route: centred on it at the closest level where it fills at most 80% of the screen. */
    @Implementation
    protected synchronized void overView() {
        if (route == null) {
            return;
        }
        int minLon = Integer.MAX_VALUE, minLat = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE, maxLat = Integer.MIN_VALUE;
        for (int[] p : route.pts) {
            minLon = Math.min(minLon, p[0]);
            maxLon = Math.max(maxLon, p[0]);
            minLat = Math.min(minLat, p[1]);
            maxLat = Math.max(maxLat, p[1]);
        }
        centreLon = (minLon + maxLon) / 2;
        centreLat = (minLat + maxLat) / 2;
        level = MIN_LEVEL;
        while (level < MAX_LEVEL && (maxLon - minLon > width * 0.8 * unit() || maxLat - minLat > height * 0.8 * unit())) {
            level++;
        }
        follow = false;
        overview = true;
        changed = true;
    }

    @Implementation
    protected void reSetDpi(int wide) {
    }

    // ---- car

    private int[] carPos() {
        return simulated >= 0 ? route.pointAt(simulated) : new int[] {carLon, carLat};
    }

    private void track() {
        if (follow) {
            backToCar();
        }
        changed = true;
    }

    /**
     * The one caller (LocationHandler) passes status (0 no fix, 1 GPS, 3 coarse), position,
     * bearing, speed in km/h and the fix time, in this order.
     */
    @Implementation
    protected synchronized void setGpsInfo(int status, Point coords, int direction, int kmh, int year, int month,
            int day, int hour, int minute, int second) {
        gpsValid = status != 0;
        if (gpsValid) {
            carLon = coords.x;
            carLat = coords.y;
            heading = direction;
            speed = kmh;
        } else {
            speed = 0;
        }
        track();
    }

    /** A GPS fix while a route is shown starts driving it. */
    @Implementation
    protected synchronized void onNavi() {
        if (route != null && gpsValid) {
            navigating = true;
        }
    }

    @Implementation
    protected synchronized PoiInfo getCarInfo() {
        int[] p = carPos();
        int dir = -1, cross = 0, left = 0, time = 0, hd = heading, kmh = speed;
        String road = roadAt(p[0], p[1]);
        if (route != null) {
            double s = simulated >= 0 ? simulated : navigating ? route.project(p[0], p[1]) : 0;
            int k = route.nextCrossing(s);
            dir = route.direction(k);
            cross = (int) Math.round(route.cum[k] - s);
            left = (int) Math.round(route.length() - s);
            time = route.timeLeft(s);
            if (simulated >= 0) {
                int i = route.pieceAt(s);
                road = route.names.get(i);
                hd = route.bearing(i);
                kmh = s < route.length() ? route.speeds.get(i) : 0;
            }
        }
        MapData.City c = data.cityAt(p[0], p[1]);
        String district = c == null ? "" : c.name;
        return new PoiInfo(0, road.isEmpty() ? district : road, MapData.cjtCode(p[0], p[1]), p[0], p[1],
                district + road, "", district + road, dir, cross, left, road, false, time, northUp ? 0 : 1,
                hd, kmh, district, c == null ? 0 : c.code);
    }

    /** Advances the simulated car by the given milliseconds at the speed of its road; it starts at the route's start. */
    @Implementation
    protected synchronized PoiInfo moveOneJump(int ms) {
        if (route != null) {
            if (simulated < 0) {
                simulated = 0;
            } else {
                simulated = Math.min(route.length(), simulated + route.speeds.get(route.pieceAt(simulated)) * ms / 3600.0);
            }
            track();
        }
        return getCarInfo();
    }

    // ---- districts

    private int districtId(int lon, int lat) {
        MapData.City c = data.cityAt(lon, lat);
        return c == null ? 0 : c.code;
    }

    private String roadAt(int lon, int lat) {
        MapData.Edge e = data.edgeNear(lon, lat, ON_ROAD);
        return e == null ? "" : e.name;
    }

    @Implementation
    protected synchronized int getDistrictId(Point coord) {
        return districtId(coord.x, coord.y);
    }

    @Implementation
    protected synchronized int getCdtId() {
        return cdtId;
    }

    @Implementation
    protected synchronized void setCdtId(int id) {
        cdtId = id;
        try {
            Files.write(cdtFile.toPath(), String.valueOf(id).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected synchronized String getCdtNameById(int id) {
        return data.name(id);
    }

    @Implementation
    protected synchronized ProvsResult getProvs() {
        int n = data.provinces.size(), i = 0;
        int[] code = new int[n];
        String[] name = new String[n];
        for (Map.Entry<Integer, String> e : data.provinces.entrySet()) {
            code[i] = e.getKey();
            name[i++] = e.getValue();
        }
        return new ProvsResult(n, code, name);
    }

    /** The cities of a province, null for an unknown province. */
    @Implementation
    protected synchronized CitysResult getCitys(int prov) {
        if (!data.provinces.containsKey(prov)) {
            return null;
        }
        List<MapData.City> in = new ArrayList<>();
        for (MapData.City c : data.cities) {
            if (c.prov == prov) {
                in.add(c);
            }
        }
        int[] code = new int[in.size()];
        String[] name = new String[in.size()];
        for (int i = 0; i < in.size(); i++) {
            code[i] = in.get(i).code;
            name[i] = in.get(i).name;
        }
        return new CitysResult(in.size(), code, name);
    }

    @Implementation
    protected void cjtCode2World(String cjtCode, Point lonLat) {
        int[] p = MapData.fromCjtCode(cjtCode);
        lonLat.set(p[0], p[1]);
    }

    // ---- search

    private PoiInfo poi(MapData.Place p) {
        return new PoiInfo(p.id, p.name, MapData.cjtCode(p.lon, p.lat), p.lon, p.lat, p.desc, p.phone, p.address,
                -1, 0, 0, roadAt(p.lon, p.lat), false, 0, northUp ? 0 : 1, 0, 0, data.name(p.city), p.city);
    }

    /** Rows of names, positions, metres from (lon, lat) and addresses. */
    private static SearchResult result(List<PoiInfo> list, int lon, int lat) {
        int n = list.size();
        String[] names = new String[n], desc = new String[n];
        Point[] pos = new Point[n];
        int[] dist = new int[n];
        for (int i = 0; i < n; i++) {
            PoiInfo p = list.get(i);
            names[i] = p.poiName;
            desc[i] = p.poiAddress;
            pos[i] = new Point(p.poiLon, p.poiLat);
            dist[i] = (int) Math.round(MapData.metres(lon, lat, p.poiLon, p.poiLat));
        }
        return new SearchResult(n, names, pos, dist, desc);
    }

    /** Keeps the places as the last search's results, nearest to (lon, lat) first. */
    private SearchResult keep(List<MapData.Place> places, final int lon, final int lat) {
        places.sort(Comparator.comparingDouble(p -> MapData.metres(lon, lat, p.lon, p.lat)));
        found = places;
        List<PoiInfo> list = new ArrayList<>();
        for (MapData.Place p : places) {
            list.add(poi(p));
        }
        return result(list, lon, lat);
    }

    private boolean inDistrict(MapData.Place p, int code) {
        for (MapData.City c : data.cities) {
            if (c.code == p.city) {
                return c.code == code || c.prov == code;
            }
        }
        return false;
    }

    /**
     * Places whose name or address holds the key: type 0 within district cdt (a city or a
     * province; 0 is the current one), by distance from the car; type 1 within NEARBY metres of
     * the point (cdt, area) = (longitude, latitude).
     */
    @Implementation
    protected synchronized SearchResult ksearch(String key, int type, int cdt, int area) {
        int[] ref = type == 1 ? new int[] {cdt, area} : carPos();
        int district = cdt == 0 ? cdtId : cdt;
        List<MapData.Place> hits = new ArrayList<>();
        for (MapData.Place p : data.places) {
            boolean near = type == 1 ? MapData.metres(ref[0], ref[1], p.lon, p.lat) <= NEARBY : inDistrict(p, district);
            if (near && (p.name.contains(key) || p.address.contains(key))) {
                hits.add(p);
            }
        }
        return keep(hits, ref[0], ref[1]);
    }

    /** Places of category code order within NEARBY metres of (x, y). */
    @Implementation
    protected synchronized SearchResult asearch(int order, int x, int y) {
        List<MapData.Place> hits = new ArrayList<>();
        for (MapData.Place p : data.places) {
            if (p.cat == order && MapData.metres(x, y, p.lon, p.lat) <= NEARBY) {
                hits.add(p);
            }
        }
        return keep(hits, x, y);
    }

    @Implementation
    protected synchronized PoiInfo keySearchDetail(int index) {
        return poi(found.get(index));
    }

    /** A tap at view (x, y): the place drawn nearest to it within TAP pixels, or null. */
    @Implementation
    protected synchronized PoiInfo nearest(int x, int y) {
        MapData.Place best = null;
        double max = TAP;
        Point v = new Point();
        for (MapData.Place p : data.places) {
            world2View(new Point(p.lon, p.lat), v);
            double d = Math.hypot(v.x - x, v.y - y);
            if (d <= max) {
                best = p;
                max = d;
            }
        }
        return best == null ? null : poi(best);
    }

    // ---- stored lists

    /** An entry for a point: the place lying there, else named after the road or district; name and address replace its own when given. */
    private PoiInfo entry(int lon, int lat, String name, String address) {
        MapData.Place p = data.placeAt(lon, lat);
        PoiInfo e = p == null ? new PoiInfo() : poi(p);
        if (p == null) {
            String road = roadAt(lon, lat);
            e.poiLon = lon;
            e.poiLat = lat;
            e.poiDistrictId = districtId(lon, lat);
            e.poiName = road.isEmpty() ? data.name(e.poiDistrictId) : road;
            e.poiAddress = data.name(e.poiDistrictId) + road;
            e.poiDesc = e.poiAddress;
            e.poiMobile = "";
        }
        if (name != null && !name.isEmpty()) {
            e.poiName = name;
        }
        if (address != null) {
            e.poiAddress = address;
        }
        return e;
    }

    /** A stored entry as callers read it, with its district name and code. */
    private PoiInfo detail(PoiInfo e) {
        return new PoiInfo(e.poiId, e.poiName, MapData.cjtCode(e.poiLon, e.poiLat), e.poiLon, e.poiLat, e.poiDesc,
                e.poiMobile, e.poiAddress, -1, 0, 0, roadAt(e.poiLon, e.poiLat), false, 0, northUp ? 0 : 1, 0, 0,
                data.name(e.poiDistrictId), e.poiDistrictId);
    }

    private SearchResult list(Records r) {
        int[] p = carPos();
        return result(r.items, p[0], p[1]);
    }

    /** A history keeps the latest first; saving an entry again moves it to the top. */
    private boolean remember(Records r, Point center, String name) {
        PoiInfo e = entry(center.x, center.y, name, null);
        for (int i = r.items.size() - 1; i >= 0; i--) {
            PoiInfo o = r.items.get(i);
            if (o.poiLon == e.poiLon && o.poiLat == e.poiLat && o.poiName.equals(e.poiName)) {
                r.items.remove(i);
            }
        }
        r.items.add(0, e);
        r.save();
        return true;
    }

    @Implementation
    protected synchronized SearchResult queryHisSearch() {
        return list(queryHis);
    }

    @Implementation
    protected synchronized boolean saveHisQuery(int cdt, int poiId, Point center, String poiName) {
        return remember(queryHis, center, poiName);
    }

    @Implementation
    protected synchronized boolean deleteQueryHis(int hisId) {
        return queryHis.remove(hisId);
    }

    @Implementation
    protected synchronized SearchResult targetHisSearch() {
        return list(targetHis);
    }

    @Implementation
    protected synchronized boolean saveHisTarget(int cdt, int poiId, Point center, String poiName) {
        return remember(targetHis, center, poiName);
    }

    @Implementation
    protected synchronized boolean deleteTargetHis(int hisId) {
        return targetHis.remove(hisId);
    }

    /**
     * Collects a point, latest first: with cdt -2 under the given name and address, otherwise as
     * the place lying there or after its road. Refused when the point is collected already or
     * MAX_RECORDS are.
     */
    @Implementation
    protected synchronized boolean saveAddr(int cdt, String cityName, String addrName, int lon, int lat) {
        if (addrs.indexAt(lon, lat) >= 0 || addrs.items.size() >= MAX_RECORDS) {
            return false;
        }
        addrs.items.add(0, cdt == -2 ? entry(lon, lat, cityName, addrName) : entry(lon, lat, null, null));
        addrs.save();
        return true;
    }

    @Implementation
    protected synchronized SearchResult addrsearch() {
        return list(addrs);
    }

    @Implementation
    protected synchronized int getAddrNum() {
        return addrs.items.size();
    }

    @Implementation
    protected synchronized PoiInfo addrDetail(int index) {
        return detail(addrs.items.get(index));
    }

    /** Moves the address just used to the top. */
    @Implementation
    protected synchronized void addrSort(int index) {
        addrs.items.add(0, addrs.items.remove(index));
        addrs.save();
    }

    @Implementation
    protected synchronized boolean deleteAddr(int index) {
        return addrs.remove(index);
    }

    @Implementation
    protected synchronized SearchResult getCommonRoute() {
        return list(routes);
    }

    /** Adds a common route to pos named cAlias with description cDesc; refused like saveAddr. */
    @Implementation
    protected synchronized boolean saveCommonRoute(String cAlias, String cDesc, Point pos) {
        if (routes.indexAt(pos.x, pos.y) >= 0 || routes.items.size() >= MAX_RECORDS) {
            return false;
        }
        routes.items.add(entry(pos.x, pos.y, cAlias, cDesc));
        routes.save();
        return true;
    }

    @Implementation
    protected synchronized void deleteCommonRoute(int index) {
        routes.remove(index);
    }

    @Implementation
    protected synchronized void renameCommonRoute(int index, String cAlias) {
        routes.items.get(index).poiName = cAlias;
        routes.save();
    }

    // ---- route

    @Implementation
    protected synchronized boolean grab(int x, int y, int imageWide) {
        target = new int[] {x, y};
        return true;
    }

    @Implementation
    protected synchronized void fixStartPoint(int x, int y) {
        start = new int[] {x, y};
    }

    /** Sets the via point of the route shown; false without one or off the roads. */
    @Implementation
    protected synchronized boolean setVia(int lon, int lat) {
        if (route == null || data.edgeNear(lon, lat, MapData.SNAP) == null) {
            return false;
        }
        via = new int[] {lon, lat};
        return true;
    }

    /** Closes the road nearest to the point for the route shown; false without one or off the roads. */
    @Implementation
    protected synchronized boolean addForb(int lon, int lat) {
        MapData.Edge e = route == null ? null : data.edgeNear(lon, lat, ON_ROAD);
        if (e == null) {
            return false;
        }
        forbidden.add(e.id);
        return true;
    }

    /**
     * Plans from the fixed start (else the car) by the via point to the target; false when there
     * is no target or no way. Tells the Java side it is done through JniCross_RouteProgress(1).
     */
    @Implementation
    protected boolean findRoute() {
        boolean ok;
        synchronized (this) {
            route = null;
            simulated = -1;
            navigating = false;
            overview = false;
            if (target != null) {
                List<int[]> stops = new ArrayList<>();
                stops.add(start != null ? start : new int[] {carLon, carLat});
                if (via != null) {
                    stops.add(via);
                }
                stops.add(target);
                route = data.plan(stops, forbidden);
            }
            ok = route != null;
            track();
        }
        real.JniCross_RouteProgress(1);
        return ok;
    }

    @Implementation
    protected synchronized int getMovingMode() {
        return route == null ? 1 : overview ? 4 : simulated >= 0 || navigating ? 3 : 2;
    }

    @Implementation
    protected synchronized PathDetailsResult getPathDetails() {
        return route == null ? null : route.details();
    }

    /** Stops driving the route; the car is where the GPS put it again. */
    @Implementation
    protected synchronized void stopNavi() {
        simulated = -1;
        navigating = false;
        track();
    }

    /** Drops the route with its target, start, via point and closed roads. */
    @Implementation
    protected synchronized void freeResult() {
        route = null;
        start = null;
        target = null;
        via = null;
        forbidden.clear();
        simulated = -1;
        navigating = false;
        overview = false;
        track();
    }

    // ---- voice, device code, settings, camera detectors

    /** 10 ms of a 16 kHz 16-bit mono tone per character, its pitch from the character. */
    @Implementation
    protected void composeAudioStream(String text) {
        byte[] pcm = new byte[text.length() * 320];
        for (int i = 0; i < text.length(); i++) {
            double hz = 200 + text.charAt(i) % 600;
            for (int j = 0; j < 160; j++) {
                short v = (short) (8000 * Math.sin(2 * Math.PI * hz * j / 16000));
                pcm[(i * 160 + j) * 2] = (byte) v;
                pcm[(i * 160 + j) * 2 + 1] = (byte) (v >> 8);
            }
        }
        real.JniCross_TTSPlayer(pcm, pcm.length);
    }

    /** 16 hex digits of the IMEI's MD5. */
    @Implementation
    protected String getSerialoCodeByIMEI(String mac) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(mac).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Setting 0 is the map mode (0 north up, 1 heading up), 1 day (0) or night (1); others are kept as set. */
    @Implementation
    protected synchronized int getConfigInfor(int index) {
        return index == 0 ? (northUp ? 0 : 1) : index == 1 ? (night ? 1 : 0) : config.getOrDefault(index, 0);
    }

    @Implementation
    protected synchronized void setConfigInfor(int index, int value) {
        if (index == 0) {
            northUp = value == 0;
        } else if (index == 1) {
            night = value != 0;
        } else {
            config.put(index, value);
        }
        changed = true;
    }

    @Implementation
    protected synchronized void onCfgResume() {
        config.clear();
        northUp = true;
        night = false;
        changed = true;
    }

    @Implementation
    protected void Navi_detectRedLight(int iOldLength, int iNowLength, int oldSatelliteCount, int nowSatelliteCount,
            double dOldX, double dOldY, byte[] data) {
        real.redCenter.set(-1, -1);
        real.trafficLight = -1;
    }

    @Implementation
    protected void Navi_detectGreenLight(int iOldLength, int iNowLength, int oldSatelliteCount, int nowSatelliteCount,
            double dOldX, double dOldY, byte[] data) {
        real.greenCenter.set(-1, -1);
        real.trafficLight = -1;
    }

    @Implementation
    protected void Navi_detectPedestrian(int sightDistance, int frameNumber, byte[] data) {
        real.pedestrian.set(-1, -1);
    }

    private static byte[] readAll(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
