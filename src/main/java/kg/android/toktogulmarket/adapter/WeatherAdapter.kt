/*
 * Renders a list of ForecastDay entries in a RecyclerView, with one weather_item row per day.
 * onBindViewHolder hands each entry to ViewHolder.bindItems. That method writes the date and the
 * condition text, formats the maximum and minimum Celsius temperatures, and loads the condition
 * icon through Picasso. The adapter only reads the list passed to its constructor.
 */
package kg.android.toktogulmarket.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.model.ForecastDay
import kotlinx.android.synthetic.main.weather_item.view.*

class WeatherAdapter(val weathers: ArrayList<ForecastDay>) :
        RecyclerView.Adapter<WeatherAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.weather_item, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = weathers[position]
            holder.bindItems(item)

        }

        override fun getItemCount(): Int {
            return weathers.size
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindItems(weather: ForecastDay) {
                // The date string is shown exactly as received, with no formatting.
                itemView.weather_date.text = weather.date
                itemView.weather_desc.text = weather.day.condition.text
                // Each temperature is shown as its raw value plus a C suffix, so a maxtemp_c of
                // 21.5 becomes "21.5 C".
                val max = "${weather.day.maxtemp_c} C"
                val min = "${weather.day.mintemp_c} C"
                itemView.weather_item_max.text = max
                itemView.weather_item_min.text = min

                // The icon URL comes without a scheme
                Picasso.get().load("http:${weather.day.condition.icon}").into(itemView.weather_item_icon)
            }
        }
}
