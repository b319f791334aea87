/*
 * Lets Moshi read BigDecimal values from JSON text and write them back as strings through
 * toString, keeping every decimal digit.
 */
package com.dramenix.manager.network

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.math.BigDecimal

object BigDecimalAdapter {
    @FromJson fun fromJson(string: String): BigDecimal {
        return BigDecimal(string)
    }

    @ToJson fun toJson(value: BigDecimal): String {
        return value.toString()
    }
}
