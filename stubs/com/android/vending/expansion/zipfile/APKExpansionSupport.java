/*
 * Replacement for the APK expansion zip library, which no registry serves: it opens the app's
 * expansion files, main.<version>.<package>.obb and patch.<version>.<package>.obb, from the OBB
 * directory. Version 0 means no such file.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * Returns null when neither expansion file exists.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
            throws IOException {
        ZipResourceFile zipFile = null;
        String[] kinds = { "main", "patch" };
        int[] versions = { mainVersion, patchVersion };
        for (int i = 0; i < kinds.length; i++) {
            File obb = new File(ctx.getObbDir(), kinds[i] + "." + versions[i] + "." + ctx.getPackageName() + ".obb");
            if (versions[i] > 0 && obb.isFile()) {
                if (zipFile == null) {
                    zipFile = new ZipResourceFile();
                }
                zipFile.addPatchFile(obb);
            }
        }
        return zipFile;
    }
}
