package com.jalveren.gamesdk.util;

import android.content.Context;
import android.os.Environment;

import com.jalveren.gamesdk.proguard.NotProguard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.Scanner;

/**
 * Persists a single string either to a fixed hidden file under the external storage root or to an
 * app-private file named after the package. Reads and writes choose between the two by checking
 * external storage state at call time, so a value written under one state is not seen when the
 * other state holds. readConfigFromINI separately reads one key from a properties-style asset.
 */
public class FileIOUtils implements NotProguard {
    public static final String TAG = "pu->fileioutils";
    public static final String FILENAME = "mmpuwp";

    public FileIOUtils() {
    }

    public static void writeToFile(Context context, String data) {
        // "mounted" is Environment.MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals("mounted")) {
            writeToSDcard(context, data);
        } else {
            writeToROM(context, data);
        }
    }

    private static void writeToSDcard(Context context, String data) {
        // The path is the external root, then .mmpuwp, then .mmpuwp.dat. Unlike the private file,
        // it does not depend on the package name.
        File sdcardFilesDir = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "." + "mmpuwp" + File.separator + ".mmpuwp.dat");
        if (!sdcardFilesDir.getParentFile().exists()) {
            sdcardFilesDir.getParentFile().mkdirs();
        }

        PrintStream out = null;

        try {
            // false truncates the file on each write. println adds a line separator, which the
            // reader drops because it only joins lines with '\n'. A null data value is printed as
            // the text "null".
            out = new PrintStream(new FileOutputStream(sdcardFilesDir, false));
            out.println(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }

        }

    }

    public static void writeToROM(Context context, String data) {
        if (data != null) {
            FileOutputStream out = null;
            try {
                // Mode 0 is MODE_PRIVATE, which overwrites the file. A null data value skips the
                // write entirely.
                out = context.openFileOutput("." + context.getPackageName() + ".dat", 0);
                out.write(data.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * The type argument is not used. Neither reader returns null, so the null checks always pass
     * and their result, possibly "", is returned directly. Any error gives "".
     */
    public static String readFromFile(Context context, int type) {
        try {
            String refile;
            if (Environment.getExternalStorageState().equals("mounted")) {
                refile = readFromSDcard(context);
                if (refile != null) {
                    return refile;
                }
            } else {
                refile = readFromROM(context);
                if (refile != null) {
                    return refile;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private static String readFromSDcard(Context context) {
        File sdcardFilesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "." + "mmpuwp" + File.separator + ".mmpuwp.dat");
        // The directory is created even on a read. A missing file then throws inside the try and
        // gives "".
        if (!sdcardFilesDir.getParentFile().exists()) {
            sdcardFilesDir.getParentFile().mkdirs();
        }

        StringBuilder result = new StringBuilder();
        Scanner scanner = null;

        String content;
        try {
            scanner = new Scanner(new FileInputStream(sdcardFilesDir));

            while(scanner.hasNextLine()) {
                if (result.length() > 0) {
                    result.append('\n');
                }
                result.append(scanner.nextLine());
            }

            content = result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (scanner != null) {
                scanner.close();
            }

        }

        return content;
    }

    public static String readFromROM(Context context) {
        String res = "";
        FileInputStream in = null;

        try {
            in = context.openFileInput("." + context.getPackageName() + ".dat");
            // Reads in 1024-byte chunks. toString decodes with the platform default charset, the
            // same one getBytes uses in writeToROM.
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream builder = new ByteArrayOutputStream();

            int readLength;
            while((readLength = in.read(buffer)) != -1) {
                builder.write(buffer, 0, readLength);
            }

            res = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return res;
    }


    /**
     * defaultValue is returned only when context is null. A missing key or an IOException gives
     * "", and found values are trimmed.
     */
    public static String readConfigFromINI(Context context, String assetsFilePath, String iniKey, String defaultValue) {
        String value = defaultValue;
        if(context!=null){
            InputStream is = null;
            try {
                is = context.getResources().getAssets().open(assetsFilePath);
                Properties t_props = new Properties();
                t_props.load(is);
                value = t_props.getProperty(iniKey, "");
                if(value==null||value.length()==0){
                    value = "";
                }
                value = value.trim();
            } catch (IOException e) {
                e.printStackTrace();
                value = "";
            }finally {
                if(is!=null){
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return value;
    }
}
