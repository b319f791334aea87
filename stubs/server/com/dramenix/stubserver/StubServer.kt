// Stand-in for the app's backend (the real server can't be had): a small HTTP server on 127.0.0.1
// built on the JDK's HttpServer and Moshi. It answers the app's 39 POST endpoints with the
// {"data","code","msg"} envelope (see Store), and serves placeholder PNGs under /img/, a small
// package under /download/app.apk and plain banner pages under /page/. Runs standalone (main) or
// inside tests (StubServer(0).start()).
package com.dramenix.stubserver

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubServer(port: Int = 0) {
    private var wantedPort = port
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private val store = Store(this)
    private val json = Moshi.Builder().build().adapter(Any::class.java)

    /** The bound port (after start); start() after stop() binds it again. */
    val port: Int get() = server?.address?.port ?: wantedPort
    var latestVersion: Int = System.getProperty("stubserver.latestVersion")?.toIntOrNull() ?: 1
    var forceUpdate: Boolean = System.getProperty("stubserver.forceUpdate")?.toBoolean() ?: false

    fun start(): StubServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0)
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { ex ->
            try { handle(ex) } catch (e: Exception) { e.printStackTrace() } finally { ex.close() }
        }
        s.start()
        server = s
        wantedPort = s.address.port
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    fun smsCode(mobile: String): String? = synchronized(store) { store.sms[mobile] }
    fun graphicCode(mobile: String): String? = synchronized(store) { store.pics[mobile] }
    fun expireTokens() = synchronized(store) { store.tokens.values.forEach { it.expired = true } }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val host = ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
        when {
            path.startsWith("/img/") -> send(ex, "image/png", Png.solid(path.removePrefix("/img/").removeSuffix(".png")))
            path == "/download/app.apk" -> send(ex, "application/vnd.android.package-archive", APK)
            path.startsWith("/page/") -> send(ex, "text/html; charset=utf-8",
                "<html><body><h3>${ReferenceData.banners.firstOrNull { it.page == path.removePrefix("/page/") }?.title ?: "DrameNix"}</h3><p>stand-in page</p></body></html>".toByteArray())
            else -> {
                val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                val params = LinkedHashMap<String, Any?>()
                ex.requestURI.rawQuery?.let { params.putAll(form(it)) }
                if ((ex.requestHeaders.getFirst("Content-Type") ?: "").contains("json") || body.trimStart().startsWith("{")) {
                    (if (body.isBlank()) null else json.fromJson(body) as? Map<*, *>)?.forEach { (k, v) ->
                        if (k == "params" && v is Map<*, *>) v.forEach { (k2, v2) -> params[k2.toString()] = v2 } else params[k.toString()] = v
                    }
                } else params.putAll(form(body))
                val answer = store.call(path, params, ex.requestHeaders, host)
                send(ex, "application/json; charset=utf-8", json.toJson(answer).toByteArray())
            }
        }
    }

    private fun form(s: String) = s.split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('='); val v = if ('=' in it) it.substringAfter('=') else ""
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun send(ex: HttpExchange, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    companion object {
        /** A few hundred bytes standing in for the update package. */
        private val APK = ByteArray(512) { if (it < 4) byteArrayOf(0x50, 0x4b, 3, 4)[it] else (it % 251).toByte() }
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toIntOrNull() ?: 8080).start()
    println("stub server on http://127.0.0.1:${server.port}")
    Thread.currentThread().join()
}
