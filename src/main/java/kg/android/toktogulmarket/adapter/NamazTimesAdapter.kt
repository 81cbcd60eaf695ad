/*
 * Shows a list of NamazTime entries in a RecyclerView, with one namaz_item row per entry giving
 * its name and time. The adapter holds the list and the Context passed at construction.
 * onBindViewHolder hands each entry and that Context to ViewHolder.bindItems, which needs the
 * Context to resolve colour resources. The list is read directly by position and size, so the row
 * count follows whatever the list holds.
 */
package kg.android.toktogulmarket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.model.NamazTime
import kotlinx.android.synthetic.main.namaz_item.view.*

class NamazTimesAdapter(val namazTimes: ArrayList<NamazTime>, private val context: Context) :
    RecyclerView.Adapter<NamazTimesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.namaz_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = namazTimes[position]
        holder.bindItems(item, context)

    }

    override fun getItemCount(): Int {
        return namazTimes.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(namazTime: NamazTime, context: Context) {

            // Both branches set a colour, so a recycled row never keeps the light green highlight
            // from an active entry it showed before. Only entries with active set are highlighted.
            if (namazTime.active) itemView.namaz_item_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorLightGreen))
            else itemView.namaz_item_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhite))

            itemView.namaz_item_name.text = namazTime.name
            itemView.namaz_item_time.text = namazTime.time
        }
    }
}
