/*
 * Builds the one Retrofit instance that DrameNixApi turns into the service. It combines a Moshi
 * converter with an OkHttp client that has 10-second connect and read timeouts, an interceptor
 * stamping app and device headers on each request, and a proxy selector. The base URL comes from
 * the system property dramenix.baseUrl when it is set, else from BASE_URL. All three values are
 * top-level vals, made once when the file's class is first loaded.
 */
@file:JvmName("DrameNixApiServiceKt")

package com.dramenix.manager.network

import com.dramenix.manager.utils.DrameNixUtils
import com.dramenix.manager.utils.Utils
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import android.os.Build

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.Collections
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

private const val BASE_URL = "https://api.ledger.example"

/**
 * Moshi asks adapters in the order they were added, so BigDecimal values are handled by
 * BigDecimalAdapter before KotlinJsonAdapterFactory, which handles Kotlin classes by reflection,
 * is tried.
 */
private val moshi = Moshi.Builder().add(BigDecimalAdapter).add(KotlinJsonAdapterFactory()).build()

private val okHttpClient = OkHttpClient().newBuilder()
    .readTimeout(10, TimeUnit.SECONDS)
    .connectTimeout(10, TimeUnit.SECONDS)
    .addInterceptor(object : Interceptor {
        // Runs for every call, and header() replaces any existing value of the same name.
        // DrameNixUtils is read per request, so after login the token header appears on later
        // calls without rebuilding the client. Calls made while loginInfo is null carry no
        // XR-AccessToken.
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val newBuilder = request.newBuilder()
            newBuilder.header("appPath", Utils.getApp().applicationInfo.packageName)
            newBuilder.header("insideVersion", "1")
            newBuilder.header("deviceVersion", Build.VERSION.SDK_INT.toString())
            newBuilder.header("deviceType", "2")
            newBuilder.header("productCode", "jfg")
            newBuilder.header("appCode", "jf")
            newBuilder.header("deviceId", DrameNixUtils.deviceId)
            newBuilder.header("channelId", DrameNixUtils.channelId.toString())
            DrameNixUtils.loginInfo?.let {
                newBuilder.header("XR-AccessToken", it.accessToken)
            }
            newBuilder.method(request.method, request.body)
            return chain.proceed(newBuilder.build())
        }
    })
    // Always connect directly, ignoring any system proxy
    .proxySelector(object : ProxySelector() {
        override fun select(uri: URI): MutableList<Proxy> {
            return Collections.singletonList(Proxy.NO_PROXY)
        }

        override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}

    }).build()

/**
 * Built once when this file is first loaded and shared by DrameNixApi.
 */
val retrofit: Retrofit = Retrofit.Builder()
    .addConverterFactory(MoshiConverterFactory.create(moshi))
    .baseUrl(System.getProperty("dramenix.baseUrl", BASE_URL))
    .client(okHttpClient)
    .build()
