/*
 * Keeps one store per name for the whole process and appends text records to hourly files, one
 * file per level, in a folder under the app's files dir. init or start must run first to set the
 * folder and mark the store running. Until then, and while stopped, write drops every record; it
 * also drops records whose level is switched off. updateConfig sets the level switches and the
 * header line that begins each new file. Every method that touches state is synchronized on the
 * store, so the exists check and the append in write cannot interleave with other calls.
 */
package unnamed;

import android.content.Context;

import com.amap.sctx.utils.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores log records in files under the SDK's log folder, one file per level and hour, for the
 * levels that the config enables. A stopped store drops what it is given.
 */
public class LogStore {
    private static final String[] LEVEL_NAMES = {"debug", "info", "warn", "error"};
    /**
     * Guarded by the class lock of getInstance; asking for the same name twice returns the same
     * store, so settings made through one caller are seen by all.
     */
    private static final Map<String, LogStore> STORES = new HashMap<>();
    private final String name;
    /**
     * Indexed by Record.level: 0 debug, 1 info, 2 warn, 3 error, the same order as LEVEL_NAMES;
     * all start false.
     */
    private final boolean[] levels = new boolean[4];
    private File dir;
    private String header;
    private volatile boolean running;
    /**
     * When true, start keeps the files of the earlier run instead of clearing them.
     */
    private boolean retained;

    /** One record: its level (0 debug to 3 error), type and text. */
    public static class Record {
        public final int level;
        public final String type;
        public final String text;

        public Record(int level, String type, String text) {
            this.level = level;
            this.type = type;
            this.text = text;
        }
    }

    private LogStore(String name) {
        this.name = name;
    }

    public static synchronized LogStore getInstance(String name) {
        LogStore store = STORES.get(name);
        if (store == null) {
            store = new LogStore(name);
            STORES.put(name, store);
        }
        return store;
    }

    public synchronized void init(Context context, boolean debug, boolean info, boolean warn, boolean error, List<String> params) {
        // The folder is <filesDir>/<name>_logs; mkdirs does nothing when it already exists.
        dir = new File(context.getFilesDir(), name + "_logs");
        dir.mkdirs();
        updateConfig(debug, info, warn, error, params);
        running = true;
    }

    /**
     * Starts a stopped store again; files of an earlier run are removed unless they are retained
     * for upload.
     */
    public synchronized void start(Context context) {
        // start may run without init; the levels then stay all off until updateConfig, so nothing
        // is written.
        if (dir == null) {
            dir = new File(context.getFilesDir(), name + "_logs");
        }
        dir.mkdirs();
        if (!retained) {
            clear();
        }
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }

    public synchronized void updateConfig(boolean debug, boolean info, boolean warn, boolean error, List<String> params) {
        levels[0] = debug;
        levels[1] = info;
        levels[2] = warn;
        levels[3] = error;
        // The params head each new file, so that a reader knows the settings it was written with.
        header = params == null ? null : "# " + String.join("&", params) + "\n";
    }

    public synchronized void setRetained(boolean retained) {
        this.retained = retained;
    }

    public synchronized String getLogDir() {
        return dir == null ? null : dir.getPath();
    }

    public synchronized void clear() {
        // listFiles gives null when the folder is missing or cannot be read, and the method then
        // returns with nothing deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    public synchronized void write(Record record) {
        // For example, a record of level 4, or of level 0 while debug is off, returns here with
        // nothing written.
        if (!running || dir == null || record == null || record.level < 0 || record.level > 3 || !levels[record.level]) {
            return;
        }
        // A warn record goes to warn_ plus a ten-digit yyyyMMddHH stamp plus .log, so each level
        // gets its own file and a new one starts every hour.
        File file = new File(dir, LEVEL_NAMES[record.level] + "_" + DeviceUtils.formatTime(System.currentTimeMillis(), "yyyyMMddHH") + ".log");
        StringBuilder sb = new StringBuilder();
        // Only a file not yet created gets the header: params [a=1, b=2] put "# a=1&b=2" on its
        // first line. A header changed later affects only files begun after the change.
        if (!file.exists() && header != null) {
            sb.append(header);
        }
        sb.append(record.type).append(' ').append(record.text).append('\n');
        // Append mode adds to the hour's existing file; try-with-resources closes the stream even
        // when the write fails.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            // A record that cannot be written is dropped.
        }
    }
}
