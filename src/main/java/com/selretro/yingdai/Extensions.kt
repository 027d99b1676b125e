/*
 * Adds null-receiver extensions that pass a Dialog to SafeDialogHandle for showing or dismissing,
 * and format any value through EasyFormatter.DEFAULT.
 */
package com.selretro.yingdai

import android.app.Dialog
import com.selretro.yingdai.safe.EasyFormatter
import com.selretro.yingdai.safe.SafeDialogHandle

fun Dialog?.safeShow() = SafeDialogHandle.safeShowDialog(this)

fun Dialog?.safeDismiss() = SafeDialogHandle.safeDismissDialog(this)

/**
 * @receiver 任意对象
 * @return String
 */
fun Any?.easyFormat(): String {
    return EasyFormatter.DEFAULT.format(this)
}
