package co.com.fentator.commons.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists files of a directory by name.
 */
public class FileSystem {

    private FileSystem() {
    }

    /**
     * One file in a listing.
     */
    public static class Entry {

        private final File file;

        Entry(File file) {
            this.file = file;
        }

        public String getName() {
            return file.getName();
        }
    }

    /**
     * The files directly in dir whose whole name matches regex, sorted by name. A missing or
     * unreadable directory gives an empty list.
     */
    public static List<Entry> listFiles(Context context, String dir, String regex) {
        List<Entry> entries = new ArrayList<Entry>();
        File[] files = new File(dir).listFiles();

        if (files == null) {
            return entries;
        }

        Arrays.sort(files);

        for (File file : files) {
            if (file.isFile() && file.getName().matches(regex)) {
                entries.add(new Entry(file));
            }
        }

        return entries;
    }
}
