package com.melvivia.ka

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.melvivia.ka.stubs.KAServices
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app with Robolectric as its Android host (kept out of the test run: `mvn test -Dtest=StartApp`):
 * the stand-in services, then KAApp and MainActivity as Android would; once the first screen has settled,
 * it is drawn to target/ka-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test fun start() {
        println("KA services stand-in: " + KAServices.start())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/ka-start.png").apply { parentFile?.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("First screen: " + png.absolutePath)
    }
}
