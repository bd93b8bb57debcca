package standin.engine;

import com.dorteren.navi.data.PathDetailsResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A planned route for the engine stand-in: its points, the road and speed of each piece between
 * two points, and the guidance at a distance s (metres) along it. Turn codes: 0 straight on,
 * 1 slight right, 2 right, 3 sharp right, 4 turn back, 5 sharp left, 6 left, 7 slight left,
 * 8 via point, 9 destination.
 */
final class Route {
    final List<int[]> pts = new ArrayList<>();
    final List<String> names = new ArrayList<>();
    final List<Integer> speeds = new ArrayList<>();
    final Set<Integer> via = new HashSet<>();
    /** Metres and seconds from the start to each point. */
    double[] cum, cumTime;

    int size() {
        return pts.size();
    }

    void add(int[] p, MapData.Edge road) {
        int[] last = pts.isEmpty() ? null : pts.get(pts.size() - 1);
        if (last != null && last[0] == p[0] && last[1] == p[1]) {
            return;
        }
        if (last != null) {
            names.add(road.name);
            speeds.add(road.speed);
        }
        pts.add(p);
    }

    Route finish() {
        cum = new double[size()];
        cumTime = new double[size()];
        for (int i = 1; i < size(); i++) {
            double len = MapData.metres(pts.get(i - 1), pts.get(i));
            cum[i] = cum[i - 1] + len;
            cumTime[i] = cumTime[i - 1] + len * 3.6 / speeds.get(i - 1);
        }
        return this;
    }

    double length() {
        return cum[size() - 1];
    }

    /** The piece that holds distance s. */
    int pieceAt(double s) {
        int i = 0;
        while (i < size() - 2 && cum[i + 1] <= s) {
            i++;
        }
        return i;
    }

    int[] pointAt(double s) {
        int i = pieceAt(s);
        double f = Math.min(1, (s - cum[i]) / (cum[i + 1] - cum[i]));
        int[] p = pts.get(i), q = pts.get(i + 1);
        return new int[] {(int) Math.round(p[0] + f * (q[0] - p[0])), (int) Math.round(p[1] + f * (q[1] - p[1]))};
    }

    /** The distance along the route of the route point nearest to the given point. */
    double project(int lon, int lat) {
        double best = Double.MAX_VALUE, s = 0;
        for (int i = 0; i + 1 < size(); i++) {
            double[] d = MapData.toSegment(lon, lat, pts.get(i), pts.get(i + 1));
            if (d[0] < best) {
                best = d[0];
                s = cum[i] + d[1] * (cum[i + 1] - cum[i]);
            }
        }
        return s;
    }

    /** Compass bearing of piece i in degrees, 0 north, clockwise. */
    int bearing(int i) {
        int[] p = pts.get(i), q = pts.get(i + 1);
        double dx = (q[0] - p[0]) * Math.cos(Math.toRadians(p[1] / 1e5));
        return (int) Math.round((Math.toDegrees(Math.atan2(dx, q[1] - p[1])) + 360) % 360);
    }

    /** The turn code at point k. */
    int direction(int k) {
        if (k == size() - 1) {
            return 9;
        }
        if (via.contains(k)) {
            return 8;
        }
        int a = ((bearing(k) - bearing(k - 1)) % 360 + 540) % 360 - 180;
        int m = Math.abs(a);
        if (m <= 20) {
            return 0;
        }
        if (m >= 170) {
            return 4;
        }
        int c = m <= 60 ? 1 : m <= 120 ? 2 : 3;
        return a > 0 ? c : 8 - c;
    }

    /** The next point after distance s where the driver turns, changes road, passes the via point or arrives. */
    int nextCrossing(double s) {
        int k = pieceAt(s) + 1;
        while (k < size() - 1 && direction(k) == 0 && names.get(k - 1).equals(names.get(k))) {
            k++;
        }
        return k;
    }

    /** Seconds left to drive from distance s. */
    int timeLeft(double s) {
        int i = pieceAt(s);
        return (int) Math.round(cumTime[size() - 1] - cumTime[i] - (s - cum[i]) * 3.6 / speeds.get(i));
    }

    /** The roads in driving order, neighbouring pieces of one road joined. */
    PathDetailsResult details() {
        List<String> road = new ArrayList<>();
        List<Integer> dist = new ArrayList<>(), time = new ArrayList<>();
        for (int i = 0; i + 1 < size(); i++) {
            int d = (int) Math.round(cum[i + 1] - cum[i]), t = (int) Math.round(cumTime[i + 1] - cumTime[i]);
            int last = road.size() - 1;
            if (last >= 0 && road.get(last).equals(names.get(i))) {
                dist.set(last, dist.get(last) + d);
                time.set(last, time.get(last) + t);
            } else {
                road.add(names.get(i));
                dist.add(d);
                time.add(t);
            }
        }
        int n = road.size();
        int[] d = new int[n], t = new int[n];
        for (int i = 0; i < n; i++) {
            d[i] = dist.get(i);
            t[i] = time.get(i);
        }
        return new PathDetailsResult(n, (int) Math.round(length()), (int) Math.round(cumTime[size() - 1]),
                road.toArray(new String[n]), d, t);
    }
}
