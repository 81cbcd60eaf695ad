/*
 * Backs a ViewPager with one ImageView per image URL, and the view itself is the page key:
 * instantiateItem builds and adds it, isViewFromObject matches by equality, and destroyItem
 * removes that same view when the pager drops the page.
 */
package kg.android.toktogulmarket.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.squareup.picasso.Picasso

/**
 * Pages of the ad's images loaded by Picasso; tapping any page calls onClick.
 */
class ImageSliderAdapter(private val images: ArrayList<String>,
                         private val context: Context,
                         private val onClick: () -> Unit) : PagerAdapter() {

    override fun getCount(): Int {
        return images.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        // CENTER_CROP fills the page and cuts off whatever overflows instead of letterboxing.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Picasso.get().load(images[position]).into(imageView)
        imageView.setOnClickListener { onClick() }
        container.addView(imageView)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
