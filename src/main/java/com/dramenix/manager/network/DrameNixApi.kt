/*
 * Exposes the service implementation, created from the shared retrofit once, on first access.
 */
package com.dramenix.manager.network

object DrameNixApi {
    val retrofitService: DrameNixApiService by lazy { retrofit.create(DrameNixApiService::class.java) }
}
