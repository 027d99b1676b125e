/*
 * A RuntimeException that carries a numeric error code alongside its message.
 */
package com.selretro.yingdai.client

@Suppress("CanBeParameter")
class Fault(val errorCode:Int, message:String): RuntimeException(message)
