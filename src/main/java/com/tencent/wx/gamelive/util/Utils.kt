/*
 * Free space is the available bytes shifted right by 20, so partial megabytes are dropped;
 * fileExists is false for a null or empty path.
 */
package com.tencent.wx.gamelive.util

import android.os.Environment
import android.os.StatFs
import java.io.File

object Utils {
    /** Free space of the shared storage that holds the clips, in MB. */
    val availableSpaceInMB: Long
        get() = StatFs(Environment.getExternalStorageDirectory().path).availableBytes shr 20

    fun fileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()
}
