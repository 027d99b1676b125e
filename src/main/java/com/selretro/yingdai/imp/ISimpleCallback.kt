/*
 * Single-method callback handing a value of type T to the caller.
 */
package com.selretro.yingdai.imp

interface ISimpleCallback<T> {

    fun result(data: T)
}
