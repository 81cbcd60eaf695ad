/*
 * Drives app startup through the presenter, which receives this activity as its view. It asks at
 * once for a WhatsApp number, which is kept in preferences for the ad sheets, and asks for the app
 * version two seconds later. The version answer, or its failure, decides whether the main fragment
 * opens directly or behind a new-version dialog. The floating button leads through two bottom
 * sheets to a WhatsApp chat or to NewAdActivity, and Back pops fragments before offering to exit.
 */
package kg.android.toktogulmarket.view

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton

import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.model.Version
import kg.android.toktogulmarket.model.WhatsApp
import kg.android.toktogulmarket.presenter.MVPContract
import kg.android.toktogulmarket.presenter.MainPresenter
import kg.android.toktogulmarket.utils.PreferencesManager

class MainActivity : AppCompatActivity(), MVPContract.MainView {

    /**
     * Built with this activity as its view, so the MainView overrides below are the paths its
     * results come back on.
     */
    lateinit var mainPresenter : MVPContract.MainPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mainPresenter = MainPresenter(this)
        mainPresenter.getWhatsApp()

        findViewById<FloatingActionButton>(R.id.add_fab).setOnClickListener {
            initBottomSheet()
        }

        startTimer()
    }

    // Requests the app version on the UI thread after a short delay
    private fun startTimer() {
        val thread = object : Thread() {
            override fun run() {
                try {
                    // The lock is the thread object itself, which no other code here shares. The
                    // main fragment opens only from the version answer, its failure or the update
                    // dialog, so the frame stays empty for at least this 2000 ms.
                    synchronized(this) {
                        sleep(2000)

                        runOnUiThread {
                            mainPresenter.getAppVersion()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
        thread.start()
    }

    override fun onBackPressed() {
        // ClientMainFragment is added by replace without addToBackStack, so it is never a stack
        // entry. With no entries left, super is not called, and leaving needs the dialog's
        // confirmation.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            showAlertDialog()
        }
    }

    private fun showAlertDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)

        builder.setTitle("Внимание!")
        builder.setMessage("Выйти из приложения?")

        builder.setPositiveButton("Выйти") { dialog, which -> finish() }
        builder.setNegativeButton("Отмена") { dialog, which -> dialog.dismiss() }

        builder.setCancelable(true)

        builder.show()
    }

    override fun initWhatsApp(whatsapp: WhatsApp) {
        // Read back by showInfoAlert and the send sheet. When preferences hold no phone, their
        // WhatsApp taps launch nothing.
        PreferencesManager(this).phone = whatsapp.phone
    }

    // The answer can come after the state is saved, or to an activity already destroyed, whose
    // transaction is then dropped.
    private fun openMainFragment() {
        // replace drops any ClientMainFragment already in the frame, so repeated calls leave a
        // single instance.
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_frame, ClientMainFragment())
            .commitAllowingStateLoss()
        findViewById<FloatingActionButton>(R.id.add_fab).visibility = View.VISIBLE
    }

    override fun compareAppVersions(version: Version) {
        // An activity destroyed since the check began, e.g. by a rotation, leaves the answer to its
        // successor, which asks again.
        if (isDestroyed) return
        val preferencesManager = PreferencesManager(this)

        // Example: stored 15 and server 17 mismatch, so 17 is saved and, being other than 16,
        // shows the update dialog. On the next launch 17 matches and the fragment opens directly.
        // A mismatch with 16 is saved too, but it opens the fragment with no dialog.
        if (version.version_android == preferencesManager.version) {
            openMainFragment()
        } else {
            // Saved before the user answers, so each new server value prompts once, even if the
            // user declines or leaves for the store without updating.
            preferencesManager.version = version.version_android

            if (version.version_android != 16) {
                showNewVersionAlert()
            } else {
                openMainFragment()
            }
        }
    }

    override fun appVersionGetFailed() {
        openMainFragment()
    }

    private fun showNewVersionAlert() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)

        builder.setTitle("Жаңы версия!")
        builder.setMessage("Тиркеменин жаңы версиясы жеткиликтүү!")

        // Going to the store never opens the main fragment; "Жок", Back or a tap outside continues
        // into the app.
        builder.setPositiveButton("Көчүрүү") { dialog, which ->
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=kg.android.toktogulmarket")
                )
            )
            dialog.dismiss()
        }

        builder.setNegativeButton("Жок") { dialog, which ->
            openMainFragment()
            dialog.dismiss()
        }

        builder.setCancelable(true)
        // Without this listener, dismissing by Back or an outside tap would leave the frame empty,
        // since no button callback runs.
        builder.setOnCancelListener { openMainFragment() }

        builder.show()
    }

    private fun showInfoAlert() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)

        builder.setTitle("Эскертүү!")
        builder.setMessage("Жарыя боюнча суроолоңуз болсо же жарыяны өчүргүңүз келсе WhatsApp номергө кайрылыңыз!")

        builder.setPositiveButton("OK") { dialog, which ->
            val preferencesManager = PreferencesManager(this)
            // With no stored phone, OK only closes the dialog. The stored number goes into the
            // chat link unchanged.
            preferencesManager.phone?.let {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://api.whatsapp.com/send?phone=$it")
                )
                startActivity(intent)
            }
            dialog.dismiss()
        }

        builder.setCancelable(true)

        builder.show()
    }

    private fun initBottomSheet() {
        val dialog = BottomSheetDialog(this)
        // Inflated with a null parent because the sheet supplies its own container through
        // setContentView.
        val view = layoutInflater.inflate(R.layout.ad_bottom_sheet, null)

        val addAd = view.findViewById<TextView>(R.id.add_ad)
        val deleteAd = view.findViewById<TextView>(R.id.delete_ad)

        addAd.setOnClickListener {
            // The next sheet or dialog is shown before this one is dismissed. Each tap builds
            // fresh dialogs, so nothing carries over between openings.
            initSendMethodBottomSheet()
            dialog.dismiss()
        }

        deleteAd.setOnClickListener {
            showInfoAlert()
            dialog.dismiss()
        }

        dialog.setContentView(view)
        dialog.show()
    }

    private fun initSendMethodBottomSheet() {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.ad_method_bottomsheet, null)

        val sendToWhatsapp = view.findViewById<TextView>(R.id.send_to_whatsapp)
        val sendDirectly = view.findViewById<TextView>(R.id.send_directly)

        sendToWhatsapp.setOnClickListener {
            val preferencesManager = PreferencesManager(this)
            // Unlike the other button, this one leaves the sheet open after launching the chat,
            // and it does nothing when no phone is stored.
            preferencesManager.phone?.let {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://api.whatsapp.com/send?phone=$it")
                )
                startActivity(intent)
            }
        }

        sendDirectly.setOnClickListener {
            startActivity(Intent(this, NewAdActivity::class.java))
            dialog.dismiss()
        }

        dialog.setContentView(view)
        dialog.show()
    }

}
