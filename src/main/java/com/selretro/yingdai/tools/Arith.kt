package com.selretro.yingdai.tools

import java.math.BigDecimal

/**
 * Money arithmetic on the decimal values of doubles, so 0.1 + 0.2 gives 0.3.
 */
object Arith {

    fun add(v1: Double, v2: Double): Double = dec(v1).add(dec(v2)).toDouble()

    fun sub(v1: Double, v2: Double): Double = dec(v1).subtract(dec(v2)).toDouble()

    fun mul(v1: Double, v2: Double): Double = dec(v1).multiply(dec(v2)).toDouble()

    /**
     * toString gives the shortest decimal form: 0.1 stays exactly 0.1, whereas BigDecimal(0.1)
     * holds the binary error.
     */
    private fun dec(v: Double) = BigDecimal(v.toString())
}
