/*
 * Starts whichever activity the manifest declares for the launcher intent. It checks the toolbar
 * title and the drawer entries, printing both, then renders the window into a PNG. NATIVE graphics
 * mode makes drawing produce real pixels rather than an empty bitmap.
 */
package com.caldaria.calcularfechas

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.appcompat.widget.Toolbar
import org.robolectric.RuntimeEnvironment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: opens the app as the launcher does, prints its first screen and saves a picture of
 * it as target/start.png. Run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // !! fails the test if no activity resolves for the launcher intent.
        val info = context.packageManager.resolveActivity(launch, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, launch).setup().get()

        val title = activity.findViewById<Toolbar>(R.id.toolbar).title.toString()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val entries = (0 until menu.size()).map { menu.getItem(it).title.toString() }
        println("Toolbar: $title")
        println("Drawer: " + entries.joinToString(" | "))
        assertEquals("Cuánto falta", title)
        assertEquals(listOf("Cuánto falta", "Hace cuánto", "Eventos guardados"), entries)

        val root = activity.window.decorView
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1 pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory. PNG is lossless, so the quality of 100
        // has no effect.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
