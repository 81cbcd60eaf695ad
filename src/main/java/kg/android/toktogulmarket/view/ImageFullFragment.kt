/*
 * Shows the strings passed under the "images" argument as pages of a swipeable pager, with a
 * TabLayout indicator tied to that pager.
 */
package kg.android.toktogulmarket.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout

import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.adapter.ZoomImageSliderAdapter
import kg.android.toktogulmarket.utils.CustomViewPager

class ImageFullFragment : Fragment() {

    var images: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments the list stays empty and the pager has no pages. Arguments that lack
        // the key make the !! throw.
        arguments?.let {
            images = it.getStringArrayList("images")!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView = inflater.inflate(R.layout.fragment_image_full, container, false)

        val imageSlideAdapter = ZoomImageSliderAdapter(images, requireContext())

        rootView.findViewById<CustomViewPager>(R.id.zoom_image_viewpager).adapter = imageSlideAdapter
        // Passing true makes the indicator rebuild its tabs whenever the adapter reports a data
        // change, so there is one tab per image.
        rootView.findViewById<TabLayout>(R.id.zoom_indicator)
            .setupWithViewPager(rootView.findViewById<CustomViewPager>(R.id.zoom_image_viewpager), true)

        return rootView
    }

}
