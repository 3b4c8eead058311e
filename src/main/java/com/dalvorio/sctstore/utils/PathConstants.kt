package com.dalvorio.sctstore.utils

import android.content.Context
import java.io.File

/**
 * getApkPath falls back to internal files when external storage is unavailable, and creates the
 * folder if it is missing.
 */
object PathConstants {

    /** The folder downloaded installers go to, ending in a separator. */
    fun getApkPath(context: Context): String =
        File(context.getExternalFilesDir(null) ?: context.filesDir, "apk").apply { mkdirs() }.path + File.separator
}
