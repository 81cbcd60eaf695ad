/*
 * Collects an ad from the form fields and hands it to the presenter as a CreateAd. On start it
 * asks for the advertising text and the categories, which come back through setAdvertiseInfo and
 * setCategories. Image picks return through onActivityResult, and the send result arrives as
 * setAdCreated or setAdCreateFailed.
 */
package kg.android.toktogulmarket.view

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import java.io.File

import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.model.Advertise
import kg.android.toktogulmarket.model.Category
import kg.android.toktogulmarket.model.CreateAd
import kg.android.toktogulmarket.presenter.MVPContract
import kg.android.toktogulmarket.presenter.NewAdPresenter

/**
 * Form for posting an ad straight to the backend. Picked images are copied into the cache folder,
 * since CreateAd takes files; with no main image picked, a file that doesn't exist is sent, which
 * ApiRequest turns into an empty part.
 */
class NewAdActivity : AppCompatActivity(), MVPContract.NewAdView {

    lateinit var newAdPresenter: MVPContract.NewAdPresenter
    /**
     * Replaced whole by setCategories. Its order matches the spinner rows, so a spinner position
     * indexes it directly.
     */
    private var categories = ArrayList<Category>()
    private var image = File("")
    /**
     * Each gallery pick appends here, and nothing removes entries, so the images go out in the
     * order they were picked.
     */
    private val galleries = ArrayList<File>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_ad)

        val toolbar = findViewById<Toolbar>(R.id.new_ad_toolbar)
        toolbar.title = getString(R.string.new_ad_text)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        newAdPresenter = NewAdPresenter(this)
        newAdPresenter.getAdvertiseInfo()
        newAdPresenter.getCategories()

        findViewById<Button>(R.id.new_ad_image).setOnClickListener { pickImage(MAIN_IMAGE) }
        findViewById<Button>(R.id.new_ad_galleries).setOnClickListener { pickImage(GALLERY_IMAGE) }
        findViewById<Button>(R.id.new_ad_send).setOnClickListener { sendAd() }
    }

    private fun pickImage(requestCode: Int) {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (resultCode != RESULT_OK || uri == null) return
        // createTempFile adds a unique part to the name, so repeated picks get separate files
        // instead of overwriting one.
        val file = File.createTempFile("image", ".jpg", cacheDir)
        // use closes both streams even if copying fails; the !! throws if the resolver returns no
        // stream.
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        // Any code other than MAIN_IMAGE counts as a gallery pick, and a new main pick replaces
        // the previous one.
        if (requestCode == MAIN_IMAGE) image = file else galleries.add(file)
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString()

    /**
     * A price typed as 12.5 stays 12.5, while text that is not a number, like abc, also turns into
     * 0.
     */
    private fun sendAd() {
        // An empty price means a negotiable one, which the lists show for 0.
        val price: Number = text(R.id.new_ad_price).toBigDecimalOrNull() ?: 0
        // Only the dollar button yields dollar; any other button, or none checked (an id of -1),
        // gives som.
        val currency = if (findViewById<RadioGroup>(R.id.new_ad_currency).checkedRadioButtonId == R.id.new_ad_dollar) "dollar" else "som"
        // getOrNull covers a spinner with no selection (position -1) or categories not loaded yet,
        // and both send id 0. Otherwise position 2 sends categories[2].id.
        val category = categories.getOrNull(findViewById<Spinner>(R.id.new_ad_category).selectedItemPosition)?.id ?: 0
        newAdPresenter.createNewAd(CreateAd(null, text(R.id.new_ad_text), price, currency, category, false, image,
            text(R.id.new_ad_phone1), text(R.id.new_ad_phone2), text(R.id.new_ad_whatsapp), galleries))
    }

    override fun setAdvertiseInfo(advertise: Advertise) {
        findViewById<TextView>(R.id.new_ad_advertise).text = advertise.text
    }

    override fun setCategories(categories: ArrayList<Category>) {
        this.categories = categories
        findViewById<Spinner>(R.id.new_ad_category).adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, categories.map { it.title })
    }

    override fun setAdCreated() {
        Toast.makeText(this, "Жарыя текшерүүгө жөнөтүлдү", Toast.LENGTH_LONG).show()
        // On success the form closes. On failure it stays open with its inputs, so Send can be
        // tried again.
        finish()
    }

    override fun setAdCreateFailed() {
        Toast.makeText(this, "Жарыя жөнөтүлгөн жок, кайра аракет кылыңыз", Toast.LENGTH_LONG).show()
    }

    companion object {
        const val MAIN_IMAGE = 1
        const val GALLERY_IMAGE = 2
    }
}
