/*
 * Backs a ViewPager with one PhotoView per image URL. The returned view is the page key, so
 * isViewFromObject compares it directly and destroyItem removes it. Pages get no click listener,
 * which leaves touches to PhotoView's zoom and pan.
 */
package kg.android.toktogulmarket.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.squareup.picasso.Picasso

import uk.co.senab.photoview.PhotoView

/**
 * Full-screen pages of zoomable images loaded by Picasso.
 */
class ZoomImageSliderAdapter(private val images: ArrayList<String>,
                             private val context: Context) : PagerAdapter() {

    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoView = PhotoView(context)
        // Picasso loads asynchronously, so the page shows empty until the image arrives.
        Picasso.get().load(images[position]).into(photoView)
        container.addView(photoView)
        return photoView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
