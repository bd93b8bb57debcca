package standin.engine;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in map data: copies stubs/data/MapData into the app's data folder, and reads that folder
 * for the engine stand-in (provinces, cities, places and the road network; formats in the files'
 * first lines). Coordinates are longitude and latitude in 1e-5 degrees.
 */
public final class MapData {
    static final File SOURCE = new File("stubs/data/MapData");
    /** Metres from a point to the road network within which a route may start or end there. */
    static final int SNAP = 3000;

    public static void install(File dataFolder) {
        File dest = new File(dataFolder, "MapData");
        dest.mkdirs();
        try {
            for (File f : SOURCE.listFiles()) {
                Files.copy(f.toPath(), new File(dest, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static final class City {
        int code, prov, lon, lat;
        String name;
    }

    static final class Place {
        int id, cat, city, lon, lat;
        String name, phone, address, desc;
    }

    static final class Edge {
        int id, a, b, speed;
        String name;
        double len;

        int other(int n) {
            return n == a ? b : a;
        }
    }

    final Map<Integer, String> provinces = new LinkedHashMap<>();
    final List<City> cities = new ArrayList<>();
    final List<Place> places = new ArrayList<>();
    final List<int[]> nodes = new ArrayList<>();
    final List<Edge> edges = new ArrayList<>();
    final List<List<Edge>> links = new ArrayList<>();

    /** Reads the map-data folder; missing files leave their part empty. */
    static MapData load(File folder) {
        MapData m = new MapData();
        for (String[] f : rows(new File(folder, "Province.txt"))) {
            m.provinces.put(Integer.parseInt(f[0]), f[1]);
        }
        for (String[] f : rows(new File(folder, "City.txt"))) {
            City c = new City();
            c.code = Integer.parseInt(f[0]);
            c.prov = Integer.parseInt(f[1]);
            c.name = f[2];
            c.lon = Integer.parseInt(f[3]);
            c.lat = Integer.parseInt(f[4]);
            m.cities.add(c);
        }
        for (String[] f : rows(new File(folder, "Poi.txt"))) {
            Place p = new Place();
            p.id = Integer.parseInt(f[0]);
            p.name = f[1];
            p.cat = Integer.parseInt(f[2]);
            p.city = Integer.parseInt(f[3]);
            p.lon = Integer.parseInt(f[4]);
            p.lat = Integer.parseInt(f[5]);
            p.phone = f[6];
            p.address = f[7];
            p.desc = f[8];
            m.places.add(p);
        }
        Map<String, Integer> ids = new HashMap<>();
        for (String[] f : rows(new File(folder, "Road.txt"))) {
            int prev = -1;
            for (String pt : f[2].trim().split(" +")) {
                Integer n = ids.get(pt);
                if (n == null) {
                    String[] xy = pt.split(",");
                    n = m.nodes.size();
                    ids.put(pt, n);
                    m.nodes.add(new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
                    m.links.add(new ArrayList<Edge>());
                }
                if (prev >= 0) {
                    Edge e = new Edge();
                    e.id = m.edges.size();
                    e.a = prev;
                    e.b = n;
                    e.name = f[0];
                    e.speed = Integer.parseInt(f[1]);
                    e.len = metres(m.nodes.get(prev), m.nodes.get(n));
                    m.edges.add(e);
                    m.links.get(prev).add(e);
                    m.links.get(n).add(e);
                }
                prev = n;
            }
        }
        return m;
    }

    private static List<String[]> rows(File f) {
        List<String[]> out = new ArrayList<>();
        if (!f.exists()) {
            return out;
        }
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    out.add(line.split("\\|", -1));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    static double metres(int[] p, int[] q) {
        return metres(p[0], p[1], q[0], q[1]);
    }

    static double metres(int lon1, int lat1, int lon2, int lat2) {
        double dx = (lon2 - lon1) * 1.11195 * Math.cos(Math.toRadians((lat1 + lat2) / 2e5));
        double dy = (lat2 - lat1) * 1.11195;
        return Math.hypot(dx, dy);
    }

    /** The place's code: longitude then latitude, each as five base-36 digits. */
    static String cjtCode(int lon, int lat) {
        return digits(lon) + digits(lat);
    }

    private static String digits(int v) {
        String s = Integer.toString(v, 36).toUpperCase();
        return "00000".substring(Math.min(5, s.length())) + s;
    }

    static int[] fromCjtCode(String code) {
        return new int[] {Integer.parseInt(code.substring(0, 5), 36), Integer.parseInt(code.substring(5, 10), 36)};
    }

    /** The city whose centre is nearest to the point, null without cities. */
    City cityAt(int lon, int lat) {
        City best = null;
        for (City c : cities) {
            if (best == null || metres(lon, lat, c.lon, c.lat) < metres(lon, lat, best.lon, best.lat)) {
                best = c;
            }
        }
        return best;
    }

    /** A city's or a province's name, "" for an unknown code. */
    String name(int code) {
        for (City c : cities) {
            if (c.code == code) {
                return c.name;
            }
        }
        return provinces.containsKey(code) ? provinces.get(code) : "";
    }

    /** The place lying exactly at the point, or null. */
    Place placeAt(int lon, int lat) {
        for (Place p : places) {
            if (p.lon == lon && p.lat == lat) {
                return p;
            }
        }
        return null;
    }

    /** The road piece nearest to the point within max metres, or null. */
    Edge edgeNear(int lon, int lat, double max) {
        Edge best = null;
        for (Edge e : edges) {
            double d = toSegment(lon, lat, nodes.get(e.a), nodes.get(e.b))[0];
            if (d <= max) {
                best = e;
                max = d;
            }
        }
        return best;
    }

    /** Distance in metres from the point to the segment p-q, and the fraction of p-q where it is nearest. */
    static double[] toSegment(int lon, int lat, int[] p, int[] q) {
        double k = Math.cos(Math.toRadians(lat / 1e5));
        double qx = (q[0] - p[0]) * k, qy = q[1] - p[1];
        double x = (lon - p[0]) * k, y = lat - p[1];
        double len2 = qx * qx + qy * qy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (x * qx + y * qy) / len2));
        return new double[] {Math.hypot(x - t * qx, y - t * qy) * 1.11195, t};
    }

    /** Road pieces driven in order from node first. */
    static final class Way {
        int first;
        final List<Edge> edges = new ArrayList<>();
    }

    /** The quickest way from the point at fraction tf of piece f to the point at tt of t, null when none. */
    Way path(Edge f, double tf, Edge t, double tt, Set<Integer> forbidden) {
        int n = nodes.size();
        double[] time = new double[n];
        Edge[] via = new Edge[n];
        boolean[] done = new boolean[n];
        Arrays.fill(time, Double.MAX_VALUE);
        time[f.a] = tf * f.len / f.speed;
        time[f.b] = (1 - tf) * f.len / f.speed;
        for (int u = time[f.a] <= time[f.b] ? f.a : f.b; u >= 0; ) {
            done[u] = true;
            for (Edge e : links.get(u)) {
                int v = e.other(u);
                double s = time[u] + e.len / e.speed;
                if (!forbidden.contains(e.id) && s < time[v]) {
                    time[v] = s;
                    via[v] = e;
                }
            }
            u = -1;
            for (int i = 0; i < n; i++) {
                if (!done[i] && time[i] < Double.MAX_VALUE && (u < 0 || time[i] < time[u])) {
                    u = i;
                }
            }
        }
        double endA = time[t.a] + tt * t.len / t.speed, endB = time[t.b] + (1 - tt) * t.len / t.speed;
        if (time[t.a] == Double.MAX_VALUE && time[t.b] == Double.MAX_VALUE) {
            return null;
        }
        Way w = new Way();
        int v = endA <= endB ? t.a : t.b;
        for (; via[v] != null; v = via[v].other(v)) {
            w.edges.add(via[v]);
        }
        Collections.reverse(w.edges);
        w.first = v;
        return w;
    }

    /**
     * A route through the stops (start, optional via point, target) over the roads, or null when
     * a stop lies more than SNAP metres off the roads or no roads join two stops. Each stop joins
     * the road nearest to it where that road passes closest.
     */
    Route plan(List<int[]> stops, Set<Integer> forbidden) {
        Route r = new Route();
        for (int i = 0; i + 1 < stops.size(); i++) {
            int[] from = stops.get(i), to = stops.get(i + 1);
            Edge f = edgeNear(from[0], from[1], SNAP), t = edgeNear(to[0], to[1], SNAP);
            if (f == null || t == null) {
                return null;
            }
            double tf = toSegment(from[0], from[1], nodes.get(f.a), nodes.get(f.b))[1];
            double tt = toSegment(to[0], to[1], nodes.get(t.a), nodes.get(t.b))[1];
            Way p = f == t ? new Way() : path(f, tf, t, tt, forbidden);
            if (p == null) {
                return null;
            }
            if (i == 0) {
                r.add(from, f);
            } else {
                r.via.add(r.size() - 1);
            }
            r.add(along(f, tf), f);
            if (f != t) {
                int at = p.first;
                r.add(nodes.get(at), f);
                for (Edge e : p.edges) {
                    at = e.other(at);
                    r.add(nodes.get(at), e);
                }
            }
            r.add(along(t, tt), t);
            r.add(to, t);
        }
        return r.size() < 2 ? null : r.finish();
    }

    private int[] along(Edge e, double t) {
        int[] p = nodes.get(e.a), q = nodes.get(e.b);
        return new int[] {(int) Math.round(p[0] + t * (q[0] - p[0])), (int) Math.round(p[1] + t * (q[1] - p[1]))};
    }
}
