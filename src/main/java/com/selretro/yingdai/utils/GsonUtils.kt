/*
 * Wraps one shared, lazily built Gson that writes null fields and parses leniently, with helpers
 * for objects, lists and string-keyed maps.
 */
package com.selretro.yingdai.utils

import android.text.TextUtils
import androidx.collection.ArrayMap
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken

object GsonUtils {
    /**
     * Built on first access; serializeNulls makes toJson emit null fields instead of dropping
     * them.
     */
    val gson: Gson by lazy {
        GsonBuilder().apply {
            serializeNulls()
            setLenient()
        }.create()
    }

    fun toJson(`object`: Any?): String {
        return gson.toJson(`object`)
    }

    fun <T> fromJson(json: String, clz: Class<T>): T {
        return gson.fromJson(json, clz)
    }

    fun <T> jsonToList(json: String): List<T>? {
        val type = object : TypeToken<List<T>>() {}.type
        return gson.fromJson(json, type)
    }

    fun <T> fromJsonList(json: String?, cls: Class<T>): List<T> {
        val mList: MutableList<T> = ArrayList()
        // A null or empty string gives an empty list; otherwise the text must be a JSON array, and
        // each element is decoded as cls.
        if (!TextUtils.isEmpty(json)) {
            val array = JsonParser().parse(json)
            for (elem in array.asJsonArray) {
                mList.add(gson.fromJson(elem, cls))
            }
        }
        return mList
    }

    fun <T> toListMap(json: String): List<Map<String, T>> {
        val type = object : TypeToken<List<Map<String, T>>>() {}.type
        return gson.fromJson(json, type)
    }

    fun <T> toMap(json: String): ArrayMap<String, T> {
        // The anonymous TypeToken subclass carries the ArrayMap container type to Gson.
        val type = object : TypeToken<ArrayMap<String, T>>() {}.type
        return gson.fromJson(json, type)
    }
}
