// The Android host's part under Robolectric (no device here): what Android would do around the
// app. It starts the market and weather stand-in on this machine, points the app's settings at
// it, installs Picasso's provider (Robolectric creates no manifest providers), launches
// MainActivity and runs the main looper while the app's requests are answered.
package stubs.host

import android.os.Looper
import com.squareup.picasso.PicassoProvider
import kg.android.toktogulmarket.view.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.market.MarketServer
import java.time.Duration

object Host {
    val server: MarketServer by lazy {
        MarketServer().start().also {
            System.setProperty("api.url", it.apiUrl)
            System.setProperty("weather.url", it.weatherUrl)
        }
    }

    fun launch(): ActivityController<MainActivity> {
        server
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Runs the main looper (and its frames) until done() holds; fails after timeoutMs. */
    fun runUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "the app did not get there in $timeoutMs ms" }
            Thread.sleep(10)
        }
    }
}
