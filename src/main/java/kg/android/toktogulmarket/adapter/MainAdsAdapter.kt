/*
 * Feeds a list of Ad items into a RecyclerView, with one item_main_ad row per ad showing its
 * image, price, date, view count and text. onBindViewHolder passes each ad to ViewHolder.bindItems
 * and sends row taps to the lambda given to the constructor. The ads list is shared mutable state.
 * setNewAds replaces the reference, addNewAds and clearAds change the current list in place, and
 * getItemCount reads its size.
 */
package kg.android.toktogulmarket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.model.Ad
import kotlinx.android.synthetic.main.item_main_ad.view.*

class MainAdsAdapter(private val context: Context,
                     var ads: ArrayList<Ad>,
                     val onItemClickListener: (Ad) -> Unit
                     ) : RecyclerView.Adapter<MainAdsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_main_ad, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = ads[position]
        holder.bindItems(item, context)

        // The listener is set again on every bind because a recycled row would otherwise still
        // report the ad from its previous position.
        holder.itemView.setOnClickListener {
            onItemClickListener(item)
        }

    }

    fun setNewAds(ads: ArrayList<Ad>){
        this.ads = ads
    }

    fun addNewAds(ads: ArrayList<Ad>){
        this.ads.addAll(ads)
    }

    fun clearAds(){
        this.ads.clear()
    }

    override fun getItemCount(): Int {
        return ads.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(ad: Ad, context: Context) {
            // Ads without an image fall back to the bundled placeholder drawable.
            if (ad.image == null) Picasso.get().load(R.drawable.placeholder).into(
                itemView.newad_main_img
            )
            else Picasso.get().load(ad.image).into(itemView.newad_main_img)
            // A price whose integer value is zero shows a fixed text instead of an amount.
            // Otherwise a currency of "som" gets a c suffix, and any other currency gets a $
            // suffix.
            if (ad.price.toInt() == 0) itemView.newad_price.text = "Келишим түрдө"
            else itemView.newad_price.text = if (ad.currency == "som") "${ad.price} c" else "${ad.price} $"
            // Keeps only the first ten characters of create_at, and throws if the string is
            // shorter.
            val date = ad.create_at.substring(0, 10)
            itemView.newad_date.text = date
            itemView.newad_views.text = ad.views_count.toString()
            itemView.newad_desc.text = ad.text
        }
    }

    interface OnAdsClickCallback{
        fun onPhoneClickListener(number: String)
        fun onImageClickListener(ad: Ad)
    }
}
