/*
 * Stores one object to a file with Java serialization and reads it back: getSerializableFile
 * builds the target File, creating its directory, writeObject serialises an object to a path, and
 * readObject loads it.
 */
package com.mirevio.koudt.splash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化到文件
 */
public class SerializableUtils {

    /** 返回 dir 下的 name 文件，dir 不存在时先创建 **/
    public static File getSerializableFile(String dir, String name) {
        // Only the directory is created; the returned File itself does not exist until something
        // writes to it.
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, name);
    }

    /** 文件不存在或内容不对时抛出 IOException **/
    public static Object readObject(File file) throws IOException {
        // A missing file and a corrupt stream both surface as IOException, and
        // ClassNotFoundException is wrapped into one, so callers catch a single type.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    public static void writeObject(Object obj, String path) {
        // Any IOException, including NotSerializableException for an object that is not
        // Serializable, is only printed, so the caller cannot tell that the write failed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
