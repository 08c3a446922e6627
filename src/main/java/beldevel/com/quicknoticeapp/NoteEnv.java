/*
 * Static helpers for the note app: directory paths that always end in a separator, PNG save and
 * load, Java serialization of NoteParameter and Note objects, timestamp strings for file names,
 * and listing of note images. NoteChooser builds full paths by concatenating getAppDir with file
 * names, so the trailing separator added here keeps the two parts apart. Most failures are
 * swallowed and reported as false or null.
 */
package beldevel.com.quicknoticeapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

public class NoteEnv {


    public static String getNoteEnvParameterFilename() {
        return "noteparameter.ser";
    }

    public static String getNoteEnvParameterFullName(Context c) {
        // The serialized parameters live in the same private settings directory as the notes.
        return getAppDir(c, "settings") + NoteEnv.getNoteEnvParameterFilename();
    }


    public static android.graphics.Bitmap.Config getBitmapConfig() {
        // ARGB_8888 stores four bytes per pixel, and loadBitmap decodes with it.
        return android.graphics.Bitmap.Config.ARGB_8888;
    }

    public static String getExternalStorageDirectory(Context c) {
        if (c == null) {
            return null;
        }
        // A separator is appended when missing, so callers can add file names directly.
        String tmp = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!tmp.endsWith("/") && !tmp.endsWith("\\")) {
            tmp = tmp + "/";
        }
        return tmp;
    }

    public static String getAppDir(Context c, String name) {
        if (c == null) {
            return null;
        }
        String str;
        // A null name selects the "settings" directory, which holds both the notes and the
        // parameter file. getDir creates the directory if it does not exist.
        if (name == null) {
            name = "settings";
        }
        str = c.getApplicationContext().getDir(name, Context.MODE_PRIVATE)
                .getAbsolutePath();
        if (!str.endsWith("/") && !str.endsWith("\\")) {
            str = str + "/";
        }
        return str;
    }

    public static boolean appendToFile(String filename, String msg) {
        BufferedWriter nBufferedWriter = null;
        try {
            // Opens in append mode. On failure the writer is closed quietly and false is returned.
            nBufferedWriter = new BufferedWriter(new FileWriter(
                    filename, true));
            // BufferedWriter for performance, true to set append to file flag
            nBufferedWriter.write(msg);
            nBufferedWriter.flush();
            nBufferedWriter.close();
            return true;
        } catch (Exception e) {
            if (nBufferedWriter != null) {
                try {
                    nBufferedWriter.close();
                } catch (Exception e2) {
                }
            }
            return false;
        }
    }


    public static boolean noteEnvParameterToFile(String fileName, NoteParameter ne) {
        // Writes ne by Java serialization, truncating any existing file; any exception yields
        // false.
        try (FileOutputStream fileOut = new FileOutputStream(fileName);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(ne);
            return true;

        } catch (Exception i) {
            return false;
        }
    }

    public static NoteParameter noteEnvParameterFromFile(String fileName) {
        try (FileInputStream fileIn = new FileInputStream(fileName);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            // Any error, such as a missing file or an object of another class, yields null.
            return (NoteParameter) in.readObject();
        } catch (Exception i) {
        }
        return null;
    }

    public static boolean saveBitmap(String filename, android.graphics.Bitmap bm) {
        try {
            FileOutputStream fOut = new FileOutputStream(filename);
            // PNG is lossless, so the quality value 100 has no effect. The method returns whether
            // compress succeeded, and false on any exception.
            boolean compressed = bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            return compressed;
        } catch (Exception e) {
            return false;
        }
    }

    public static Bitmap loadBitmap(String filename) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = NoteEnv.getBitmapConfig();
        // The first decode asks for a mutable ARGB_8888 bitmap; if it returns null, a plain decode
        // with default options is tried.
        options.inMutable = true;
        bitmap = BitmapFactory.decodeFile(filename, options);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(filename);
        }
        return bitmap;
    }

    /**
     * Builds yyyyMMdd_HHmmss in the default time zone, from the given milliseconds or from the
     * current time when null is passed. Each field below 10 gets a leading zero, e.g. minute 7
     * becomes "07".
     */
    public static String getFormattedDateTimeString(Long dateTime) {
        String formatted = "";
        long time;
        if (dateTime == null) {
            time = System.currentTimeMillis();
        } else {
            time = dateTime;
        }
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time);

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the 1 added.
        int month = 1 + cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        formatted = String.valueOf(year);
        if (month < 10) {
            formatted += "0" + String.valueOf(month);
        } else {
            formatted += String.valueOf(month);
        }
        if (day < 10) {
            formatted += "0" + String.valueOf(day);
        } else {
            formatted += String.valueOf(day);
        }
        formatted += "_";
        if (hour < 10) {
            formatted += "0" + String.valueOf(hour);
        } else {
            formatted += String.valueOf(hour);
        }
        if (min < 10) {
            formatted += "0" + String.valueOf(min);
        } else {
            formatted += String.valueOf(min);
        }
        if (sec < 10) {
            formatted += "0" + String.valueOf(sec);
        } else {
            formatted += String.valueOf(sec);
        }

        return formatted;
    }

    public static List<String> getNoteFiles(String directory) {
        List<String> noteFiles = new ArrayList<>();

        File dir = new File(directory);

        File[] files = dir.listFiles();

        //oldest first
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Long.compare orders by modification time without the overflow that subtracting
                // two timestamps could cause.
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });

        for (File file : files) {
            if (!file.isDirectory()) {
                String filenamefull;
                filenamefull = file.getName();
                // Only files named screen_*.png count, so the .meta and .origin companions and the
                // parameter file are skipped.
                if (filenamefull.startsWith("screen_") &&
                        filenamefull.endsWith(".png")) {
                    noteFiles.add(filenamefull);
                }
            }
        }

        return noteFiles;
    }

    public static void deleteFile(String filename) {
        File file = new File(filename);
        // Deletes only existing regular files; the result of delete and any exception are ignored.
        if (file.exists() && file.isFile()) {
            try {
                file.delete();
            } catch (Exception ex) {
            }
        }
    }

    public static boolean noteToFile(String fileName, Note n) {
        // Same serialization scheme as noteEnvParameterToFile, applied to Note objects.
        try (FileOutputStream fileOut = new FileOutputStream(fileName);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(n);
            return true;

        } catch (Exception i) {
            return false;
        }
    }

    public static Note noteFromFile(String fileName) {
        try (FileInputStream fileIn = new FileInputStream(fileName);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            // Returns null on any read or cast error.
            return (Note) in.readObject();
        } catch (Exception i) {
        }
        return null;
    }
}
