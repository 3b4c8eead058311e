/*
 * Reads the app's own package name and its integer version code from the package manager.
 */
package com.dalvorio.common.utils

import android.content.Context

object PackgeInfoUtil {

    fun getAppPackgeName(context: Context): String = context.packageName

    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
