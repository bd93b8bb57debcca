package com.dorteren.coc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one Serializable object per file.
 */
public class FileUtil {
    /**
     * Creates the missing parent folders; returns false when the object could not be written.
     */
    public static boolean saveObject(File file, Object obj) {
        file.getParentFile().mkdirs();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(obj);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns null when the file is missing or does not hold a readable object.
     */
    public static Object loadObject(File file) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            return null;
        }
    }
}
