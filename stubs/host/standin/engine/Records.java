package standin.engine;

import com.dorteren.navi.data.PoiInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * One of the engine stand-in's stored lists (query history, target history, collected addresses,
 * common routes), kept in a file of its own, one entry a line:
 * id, name, address, description, phone, longitude, latitude, city code, separated by tabs.
 */
final class Records {
    private final File file;
    final List<PoiInfo> items = new ArrayList<>();

    /** A list kept in file, or only in memory when file is null. */
    Records(File file) {
        this.file = file;
        if (file == null || !file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                PoiInfo p = new PoiInfo();
                p.poiId = Integer.parseInt(f[0]);
                p.poiName = f[1];
                p.poiAddress = f[2];
                p.poiDesc = f[3];
                p.poiMobile = f[4];
                p.poiLon = Integer.parseInt(f[5]);
                p.poiLat = Integer.parseInt(f[6]);
                p.poiDistrictId = Integer.parseInt(f[7]);
                items.add(p);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void save() {
        if (file == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (PoiInfo p : items) {
            sb.append(p.poiId).append('\t').append(text(p.poiName)).append('\t').append(text(p.poiAddress))
                    .append('\t').append(text(p.poiDesc)).append('\t').append(text(p.poiMobile))
                    .append('\t').append(p.poiLon).append('\t').append(p.poiLat)
                    .append('\t').append(p.poiDistrictId).append('\n');
        }
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String text(String s) {
        return s == null ? "" : s.replaceAll("[\t\r\n]", " ");
    }

    int indexAt(int lon, int lat) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).poiLon == lon && items.get(i).poiLat == lat) {
                return i;
            }
        }
        return -1;
    }

    /** Removes entry i, or all entries for -1; false when there is no such entry. */
    boolean remove(int i) {
        if (i == -1) {
            items.clear();
        } else if (i >= 0 && i < items.size()) {
            items.remove(i);
        } else {
            return false;
        }
        save();
        return true;
    }
}
