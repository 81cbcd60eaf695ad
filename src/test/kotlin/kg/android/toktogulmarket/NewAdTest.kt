package kg.android.toktogulmarket

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import kg.android.toktogulmarket.view.MainActivity
import kg.android.toktogulmarket.view.NewAdActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.host.Host
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NewAdTest {

    /**
     * Clicks the floating add button, then the given item in the dialog it shows;
     * clickInLatestDialog waits until that dialog holds the item.
     */
    private fun MainActivity.openSheet(item: Int) {
        findViewById<View>(R.id.add_fab).performClick()
        clickInLatestDialog(item)
    }

    private fun openForm(): NewAdActivity {
        val main = startApp()
        main.openSheet(R.id.add_ad)
        clickInLatestDialog(R.id.send_directly)
        // Robolectric records a startActivity call instead of launching the activity, so the form
        // is built by hand from the intent MainActivity started.
        val form = Robolectric.buildActivity(NewAdActivity::class.java, main.nextIntent()).setup().get()
        // Waiting for 4 entries keeps setSelection in the tests from running on an empty adapter.
        runUntil { form.findViewById<Spinner>(R.id.new_ad_category).adapter?.count == 4 }
        return form
    }

    private fun NewAdActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Clicks an image button and checks it asked for an image through ACTION_GET_CONTENT. It then
     * answers that request with RESULT_OK and the Uri of a temp file holding bytes, and returns
     * the file so its bytes can be compared with what the server saved.
     */
    private fun NewAdActivity.pick(button: Int, bytes: ByteArray): File {
        findViewById<View>(button).performClick()
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        val picked = File.createTempFile("picked", ".png").apply { writeBytes(bytes) }
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        return picked
    }

    @Test
    fun addButtonOffersTheWhatsAppChatToDeleteAndToAddAndTheFormToAdd() {
        val activity = startApp()
        val chat = "https://api.whatsapp.com/send?phone=" + data.getAsJsonObject("whats_app").get("phone").asString
        activity.openSheet(R.id.delete_ad)
        val info = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The chat intent may be started after the click returns, so the main looper runs until it
        // appears.
        runUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(chat, activity.nextIntent().data.toString())

        activity.openSheet(R.id.add_ad)
        clickInLatestDialog(R.id.send_to_whatsapp)
        assertEquals(chat, activity.nextIntent().data.toString())
        // The add dialog is still the latest one, so its second item is clicked here; nextIntent
        // takes started intents one per call.
        clickInLatestDialog(R.id.send_directly)
        assertEquals(NewAdActivity::class.java.name, activity.nextIntent().component!!.className)
    }

    @Test
    fun sendingTheFormStoresTheAdWithItsImages() {
        val form = openForm()
        assertEquals(text("advertise"), form.findViewById<android.widget.TextView>(R.id.new_ad_advertise).text.toString())
        // Position 2 is expected to become category id 3 in the stored ad, as checked below.
        form.findViewById<Spinner>(R.id.new_ad_category).setSelection(2)
        form.type(R.id.new_ad_text, "Велосипед сатылат")
        form.type(R.id.new_ad_price, "120")
        form.findViewById<View>(R.id.new_ad_dollar).performClick()
        form.type(R.id.new_ad_phone1, "996700000111")
        form.type(R.id.new_ad_whatsapp, "996700000222")
        val main = form.pick(R.id.new_ad_image, byteArrayOf(1, 2, 3))
        val gallery = form.pick(R.id.new_ad_galleries, byteArrayOf(4, 5))
        // Counting first lets drop(before).single() below require exactly one new ad.
        val before = Host.server.ads.size

        form.findViewById<View>(R.id.new_ad_send).performClick()
        // A successful send finishes the form, and that ends the wait.
        runUntil { form.isFinishing }
        assertEquals("Жарыя текшерүүгө жөнөтүлдү", ShadowToast.getTextOfLatestToast())
        val ad = Host.server.ads.drop(before).single()
        assertEquals("Велосипед сатылат", ad.get("text").asString)
        assertEquals(120, ad.get("price").asInt)
        assertEquals("dollar", ad.get("currency").asString)
        assertEquals(3, ad.getAsJsonObject("category").get("id").asInt)
        assertEquals("996700000111", ad.get("phone_1").asString)
        assertEquals("996700000222", ad.get("phone_whats_app").asString)
        assertFalse(ad.get("is_active").asBoolean)
        // The stored ad keeps the upload's file name; reading it from the server's uploads folder
        // proves the picked bytes arrived unchanged.
        assertArrayEquals(main.readBytes(), File(Host.server.uploads, ad.get("image").asString).readBytes())
        assertArrayEquals(gallery.readBytes(),
            File(Host.server.uploads, ad.getAsJsonArray("galleries")[0].asJsonObject.get("image").asString).readBytes())
    }

    @Test
    fun aRefusedAdIsToldAndTheFormStays() {
        val form = openForm()
        form.type(R.id.new_ad_text, "Телефонсуз жарыя")
        val before = Host.server.ads.size
        form.findViewById<View>(R.id.new_ad_send).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Жарыя жөнөтүлгөн жок, кайра аракет кылыңыз", ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
        // The unchanged count shows nothing was stored, whether the app or the server refused the
        // ad.
        assertEquals(before, Host.server.ads.size)
    }
}
