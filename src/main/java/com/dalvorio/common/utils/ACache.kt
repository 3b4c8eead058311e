package com.dalvorio.common.utils

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * A small file cache: each key's value is a serialized object in its own file under the app's cache folder.
 */
class ACache private constructor(private val dir: File) {

    companion object {
        @JvmStatic
        fun get(context: Context): ACache = ACache(File(context.cacheDir, "ACache").apply { mkdirs() })
    }

    fun put(key: String, value: Serializable) {
        // Overwrites the key's file; a write failure throws to the caller, unlike a read.
        ObjectOutputStream(file(key).outputStream()).use { it.writeObject(value) }
    }

    fun getAsObject(key: String): Any? {
        val file = file(key)
        if (!file.exists()) return null
        return try {
            // Any read or deserialization failure, including a class changed since writing, gives
            // null, the same as a missing key.
            ObjectInputStream(file.inputStream()).use { it.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    private fun file(key: String) = File(dir, key.hashCode().toString())
}
