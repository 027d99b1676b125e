/*
 * Reads a whole asset file as UTF-8 text; a missing file throws IOException.
 */
package com.selretro.yingdai.tools

import android.content.Context

object AppJsonFileReader {

    //读取assets中的json文件
    fun getJson(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
