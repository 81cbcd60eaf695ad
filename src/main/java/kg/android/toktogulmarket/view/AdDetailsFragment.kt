/*
 * Shows one ad's details, fetched by id, while a non-cancelable progress dialog covers the screen.
 * onCreateView inflates the layout, builds the dialog, wires the phone and WhatsApp taps, then
 * asks AdDetailPresenter for the ad. The presenter answers through setAdDetail or
 * setAdDetailFailed, and both close the dialog. mContext must be set in onAttach before
 * onCreateView builds the dialog. When the ad has a main image, a slider is filled with it and its
 * gallery images, and a tap on the slider opens them full screen.
 */
package kg.android.toktogulmarket.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.adapter.ImageSliderAdapter
import kg.android.toktogulmarket.model.Ad
import kg.android.toktogulmarket.presenter.AdDetailPresenter
import kg.android.toktogulmarket.presenter.MVPContract
import kotlinx.android.synthetic.main.fragment_ad_detail.view.*

class AdDetailsFragment : Fragment(), MVPContract.AdDetailView {

    lateinit var adDetailPresenter: MVPContract.AdDetailPresenter
    lateinit var rootView: View
    lateinit var mContext: Context
    lateinit var dialog: Dialog

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_ad_detail, container, false)
        initProgressDialog()
        // The id comes from the "adId" argument; with no arguments at all, "0" is requested
        // instead.
        val id = if(this.arguments != null) this.arguments!!.getString("adId")!! else "0"
        rootView.ad_detail_phone1.setOnClickListener {
            // The clicked view is this TextView itself, so the number dialled is whatever
            // setAdDetail last wrote into it.
            val number = it.findViewById<TextView>(R.id.ad_detail_phone1)
            callPhone(number.text.toString())
        }
        rootView.ad_detail_phone2.setOnClickListener {
            val number = it.findViewById<TextView>(R.id.ad_detail_phone2)
            callPhone(number.text.toString())
        }
        rootView.ad_detail_whatsapp.setOnClickListener {
            run {
                // The WhatsApp number is read from the text the view shows and appended to the
                // send link.
                val uri = Uri.parse("https://api.whatsapp.com/send?phone=" + requireView().findViewById<TextView>(R.id.ad_detail_whatsapp).text)
                val i = Intent(Intent.ACTION_VIEW, uri)
                startActivity(i)
            }
        }

        // A new presenter is made each time the view is created; it reports back through the two
        // View methods below.
        adDetailPresenter = AdDetailPresenter(this)
        adDetailPresenter.getAdDetail(id)
        // Shown after the request starts; dismissed when the ad or the failure comes back, or when
        // the view goes.
        dialog.show()
        return rootView
    }

    // Dismissing here keeps the dialog from staying on screen after the fragment's view is gone.
    override fun onDestroyView() {
        super.onDestroyView()
        dialog.dismiss()
    }

    // On failure only the dialog is closed, so the fields keep their layout defaults.
    override fun setAdDetailFailed() {
        dialog.dismiss()
    }

    override fun setAdDetail(ad: Ad) {
        // An answer that comes after the view is gone has nothing left to fill.
        if (view == null) return
        requireView().findViewById<TextView>(R.id.ad_detail_phone1).text = ad.phone_1
        requireView().findViewById<TextView>(R.id.ad_detail_desc).text = ad.text
        requireView().findViewById<TextView>(R.id.ad_detail_views).text = ad.views_count.toString()
        requireView().findViewById<TextView>(R.id.ad_detail_category).text = ad.category.title
        // A price of zero after toInt shows a fixed text instead of a number; otherwise the suffix
        // is " c" when currency is "som" and " $" for any other currency.
        if (ad.price.toInt() == 0) {
            requireView().findViewById<TextView>(R.id.ad_detail_price).text = "Келишим түрдө"
        } else {
            if (ad.currency == "som") {
                requireView().findViewById<TextView>(R.id.ad_detail_price).text = ad.price.toString() + " c"
            } else {
                requireView().findViewById<TextView>(R.id.ad_detail_price).text = ad.price.toString() + " $"
            }
        }
        // Only the first ten characters of create_at are shown.
        val date = ad.create_at.substring(0, 10)
        requireView().findViewById<TextView>(R.id.ad_detail_date).text = date
        // The second phone and WhatsApp are hidden when null or empty.
        if (ad.phone_2 != null && ad.phone_2 != "") {
            requireView().findViewById<TextView>(R.id.ad_detail_phone2).text = ad.phone_2
        } else {
            requireView().findViewById<TextView>(R.id.ad_detail_phone2).visibility = View.GONE
        }
        if (ad.phone_whats_app != null && ad.phone_whats_app != "") {
            requireView().findViewById<TextView>(R.id.ad_detail_whatsapp).text = ad.phone_whats_app
        } else {
            requireView().findViewById<TextView>(R.id.ad_detail_whatsapp).visibility = View.GONE
        }
        // With no main image the whole pager is hidden, and the gallery images are not shown
        // either.
        if(ad.image == null) {
            requireView().findViewById<ViewPager>(R.id.ad_detail_images).visibility = View.GONE
        } else {
            initImageSlider(ad)
        }
        dialog.dismiss()
    }

    // Needs mContext, so it can only run after onAttach; the dialog has no title, a transparent
    // window background, and cannot be closed by the user.
    private fun initProgressDialog() {
        dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.progress_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private fun callPhone(number: String) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel: $number")))
    }

    // The list holds the main image first, then each gallery image in order; the same list goes to
    // the adapter and to the full-screen fragment.
    private fun initImageSlider(ad: Ad) {
        val images = ArrayList<String>()
        if (ad.image != null) {
            images.add(ad.image)
            for (gallery in ad.galleries) {
                images.add(gallery.image)
            }
            val adapter = ImageSliderAdapter(images, mContext, {
                val bundle = Bundle()
                bundle.putStringArrayList("images", images)
                val fragment = ImageFullFragment()
                fragment.arguments = bundle
                // The full-screen fragment is added over main_frame and put on the back stack, so
                // Back returns to this screen.
                requireFragmentManager().beginTransaction().add(R.id.main_frame, fragment)
                        .addToBackStack(null)
                        .commit()
            })
            requireView().findViewById<ViewPager>(R.id.ad_detail_images).adapter = adapter
            // Passing true lets the indicator follow the adapter's pages as they change.
            requireView().findViewById<TabLayout>(R.id.image_indicator)
                    .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.ad_detail_images), true)
        }
    }
}
