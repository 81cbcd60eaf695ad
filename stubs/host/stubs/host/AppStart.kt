// The start command (README: mvn test -Dtest=AppStart): launches the app on the Robolectric host
// against the stand-in, waits for the main list, prints what the screen shows and saves a
// screenshot to target/screenshot.png.
package stubs.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import kg.android.toktogulmarket.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val activity = Host.launch().get()
        val ads = { activity.findViewById<RecyclerView>(R.id.client_main_recyclerview) }
        Host.runUntil(15000) { ads()?.childCount ?: 0 > 0 && activity.findViewById<RecyclerView>(R.id.main_categories_recyclerview).childCount > 0 }
        fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }
        // let Picasso's images arrive
        Host.runUntil { ads().rows().all { it.findViewById<ImageView>(R.id.newad_main_img).drawable != null } }
        fun View.text(id: Int) = findViewById<TextView>(id).text
        println("== " + activity.findViewById<Toolbar>(R.id.client_main_toolbar).title)
        println("Categories: " + activity.findViewById<RecyclerView>(R.id.main_categories_recyclerview).rows()
            .joinToString(" | ") { it.text(R.id.category_title) })
        for (row in ads().rows()) {
            println("${row.text(R.id.newad_price)}  ${row.text(R.id.newad_date)}  ${row.text(R.id.newad_desc)}")
        }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }
}
