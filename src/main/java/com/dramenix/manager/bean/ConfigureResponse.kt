/*
 * Configuration data pairing an integer appCheckNew value with an UpdateConfig.
 */
package com.dramenix.manager.bean

data class ConfigureResponse(
    val appCheckNew: Int,
    val updateConfig: UpdateConfig
)
