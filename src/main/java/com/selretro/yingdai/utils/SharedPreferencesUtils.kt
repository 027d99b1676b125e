/*
 * Static helpers that read and write one named SharedPreferences file in private mode, picking the
 * typed putter or getter from the runtime type of the value or default. Writes go through
 * judgePutDataType; putApply and putSync save asynchronously with apply, putCommit saves
 * synchronously and reports success, and putAdd only stages a value on an editor the caller owns.
 */
package com.selretro.yingdai.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences封装工具类
 */
class SharedPreferencesUtils {

    /**
     * Any attempt to construct an instance throws; every member lives in the companion and is
     * called on the class.
     */
    init {
        throw UnsupportedOperationException("cannot be instantiated")
    }

    companion object {

        /* 默认文件名 */
        const val FILE_NAME = "share_data"
        const val MODE = Context.MODE_PRIVATE

        /* 异步保存方式 */
        fun putApply(context: Context, key: String, value: Any, fileName: String) {
            val sp = context.getSharedPreferences(fileName, MODE)
            val editor = sp.edit()
            judgePutDataType(key, value, editor)
            editor.apply()
        }

        /* 同步保存形式 */
        fun putCommit(context: Context?, key: String, value: Any, fileName: String): Boolean {
            // A null context skips the write and returns false, as does a failed commit.
            if (context != null) {
                val sp = context.getSharedPreferences(fileName, MODE)
                val editor = sp.edit()
                judgePutDataType(key, value, editor)
                return editor.commit()
            }
            return false
        }

        /* 异步保存形式，context 为空时不保存 */
        fun putSync(context: Context?, key: String, value: Any, fileName: String) {
            // Same as putApply but tolerates a null context by doing nothing.
            if (context != null) {
                val sp = context.getSharedPreferences(fileName, MODE)
                val editor = sp.edit()
                judgePutDataType(key, value, editor)
                editor.apply()
            }
        }

        /**
         * 判断保存的数据类型，然后用对应的保存方式
         *
         * @param key
         * @param value
         */
        private fun judgePutDataType(key: String, value: Any, editor: SharedPreferences.Editor) {
            // Checks run in order String, Int, Boolean, Float, Long, Set; any other type, such as
            // a Double 1.5, is stored as its toString text "1.5".
            if (value is String)
                editor.putString(key, value)
            else if (value is Int)
                editor.putInt(key, value)
            else if (value is Boolean)
                editor.putBoolean(key, value)
            else if (value is Float)
                editor.putFloat(key, value)
            else if (value is Long)
                editor.putLong(key, value)
            else if (value is Set<*>)
                // The unchecked cast passes any Set on as Set<String>; its elements are not
                // checked here.
                editor.putStringSet(key, value as Set<String>)
            else
                editor.putString(key, value.toString())
        }

        /*
    *
    * 保存一条数据到SharedPreference
    *
    * */
        @SuppressLint("CommitPrefEdits")
        fun putAdd(editor: SharedPreferences.Editor, key: String, value: Any) {
            // Stages the value only; the caller must apply or commit the editor for it to be
            // saved.
            judgePutDataType(key, value, editor)
        }

        /**
         * 获取保存的数据
         *
         * @param context
         * @param key
         * @param defaultObject
         * @param fileName
         * @return
         */
        operator fun get(context: Context?, key: String, defaultObject: Any, fileName: String): Any? {
            if (context != null) {
                val sp = context.getSharedPreferences(fileName, MODE)
                // The default's type picks the getter, so a default of 0 reads the key with
                // getInt; a stored value of a different type makes the getter throw
                // ClassCastException.
                return if (defaultObject is String) {
                    sp.getString(key, defaultObject)
                } else if (defaultObject is Int) {
                    sp.getInt(key, defaultObject)
                } else if (defaultObject is Boolean) {
                    sp.getBoolean(key, defaultObject)
                } else if (defaultObject is Float) {
                    sp.getFloat(key, defaultObject)
                } else if (defaultObject is Long) {
                    sp.getLong(key, defaultObject)
                } else if (defaultObject is Set<*>) {
                    sp.getStringSet(key, defaultObject as Set<String>)
                } else
                    null
            }
            // A null context returns null, and so does a default of an unsupported type such as a
            // Double.
            return null
        }

        /**
         * 移除某个key值已经对应的值
         *
         * @param context
         * @param key
         * @param fileName
         */
        fun remove(context: Context, key: String, fileName: String) {
            val sp = context.getSharedPreferences(fileName, MODE)
            val editor = sp.edit()
            // Removal is applied asynchronously; a missing key leaves the file unchanged.
            editor.remove(key)
            editor.apply()
        }

        /**
         * 清除所有数据
         *
         * @param context
         * @param fileName
         */
        fun clear(context: Context, fileName: String) {
            val sp = context.getSharedPreferences(fileName, MODE)
            val editor = sp.edit()
            // Empties every key in the named file, applied asynchronously.
            editor.clear()
            editor.apply()
        }

        /**
         * 查询某个key是否存在
         *
         * @param context
         * @param key
         * @param fileName
         * @return
         */
        fun contains(context: Context, key: String, fileName: String): Boolean {
            val sp = context.getSharedPreferences(fileName, MODE)
            return sp.contains(key)
        }

        /**
         * 返回所有的键值对
         *
         * @param context
         * @param fileName
         * @return
         */
        fun getAll(context: Context, fileName: String): Map<String, *> {
            val sp = context.getSharedPreferences(fileName, MODE)
            // The map holds each stored key with the value type it was written as.
            return sp.all
        }
    }
}
