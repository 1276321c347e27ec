/*
 * Replacement for the APK expansion zip library's archive, which no registry serves: entries are
 * read with java.util.zip, a file added later (the patch) winning over an earlier one (the main).
 */
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    private final List<ZipFile> mZipFiles = new ArrayList<>();

    void addPatchFile(File file) throws IOException {
        mZipFiles.add(0, new ZipFile(file));
    }

    /**
     * Returns null when no archive holds the entry.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile zipFile : mZipFiles) {
            ZipEntry entry = zipFile.getEntry(assetPath);
            if (entry != null) {
                return zipFile.getInputStream(entry);
            }
        }
        return null;
    }
}
