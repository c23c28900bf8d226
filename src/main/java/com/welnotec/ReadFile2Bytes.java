package com.welnotec;

import java.nio.file.Files;
import java.nio.file.Paths;

public class ReadFile2Bytes {
    /**
     * Returns the whole file's bytes, or null when it can't be read.
     */
    public static byte[] StringPath2Bytes(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (Exception e) {
            return null;
        }
    }
}
