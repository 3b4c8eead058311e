/*
 * Reads and writes single string and boolean values in a named private SharedPreferences file,
 * opening that file by name on every call. Writes go through apply, so they reach memory at once
 * and disk in the background. Reads fall back to defaults when a key is absent.
 */
package com.dalvorio.sctstore.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPreferencesUtil {
    fun saveStr(context: Context, name: String, key: String, value: String) {
        //获取SharedPreferences对象
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        //获取Editor对象
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        //存入数据
        editor.putString(key, value)
        //提交修改
        editor.apply()
    }

    fun getStr(context: Context, name: String, key: String): String? {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        // A missing key yields an empty string rather than null, so an absent key and a stored
        // empty string read the same to callers.
        return sharedPreferences.getString(key, "")
    }

    fun saveBoolean(context: Context, name: String, key: String, value: Boolean) {
        //获取SharedPreferences对象
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        //获取Editor对象
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        //存入数据
        editor.putBoolean(key, value)
        //提交修改
        editor.apply()
    }

    fun getBoolean(context: Context, name: String, key: String): Boolean {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        // A missing key reads as false, the same as a stored false.
        return sharedPreferences.getBoolean(key, false)
    }

    fun clear(context: Context, name: String) {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        // Removes every key in the named file, including keys not written through this object.
        editor.clear()
        editor.apply()
    }

}
