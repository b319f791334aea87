package com.dramenix.manager

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.dramenix.manager.others.App
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: runs the app from its launcher activity, as a phone would, against
 * the server that start.sh points it at (-Ddramenix.baseUrl), taps the texts given in
 * -Dlaunch.clicks (comma-separated), then prints the screen it reaches and writes target/screen.png.
 * The phone's storage (shared preferences) is kept in target/device between runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppLauncher.Device::class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /** The app as the phone starts it, with its storage put back first. */
    class Device : App() {
        override fun onCreate() {
            storage.listFiles()?.forEach { it.copyTo(File(dataDir, "shared_prefs/${it.name}"), true) }
            super.onCreate()
        }
    }

    @Test
    fun launch() {
        Host.launch()
        System.getProperty("launch.clicks", "").split(",").filter { it.isNotBlank() }.forEach { Host.click(it) }
        Host.settle(2000)
        val screen = "Screen: ${Host.top.javaClass.simpleName}\n" + Host.texts().joinToString("\n") { "  $it" }
        println(screen)
        File("target/screen.txt").writeText(screen + "\n")
        val view: View = Host.top.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        android.app.QueuedWork.waitToFinish()
        storage.mkdirs()
        File(Host.top.dataDir, "shared_prefs").listFiles()?.forEach { it.copyTo(File(storage, it.name), true) }
    }

    companion object {
        val storage = File("target/device")
    }
}
