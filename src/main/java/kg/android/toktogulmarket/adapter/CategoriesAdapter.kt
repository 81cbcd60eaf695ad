/*
 * Adapts a caller-supplied category list to a RecyclerView. Each bind looks the category up by
 * position and fills the row through ViewHolder.bindItems, and the row count is the list's current
 * size. The list is read live, so any change to it needs a matching notify call before the
 * RecyclerView sees it.
 */
package kg.android.toktogulmarket.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import kg.android.toktogulmarket.R
import kg.android.toktogulmarket.model.Category

/**
 * Rows of a category's image and title, for the main screen's strip and the categories list;
 * tapping a row hands its category to onItemClickListener.
 */
class CategoriesAdapter(private val context: Context,
                        val categories: ArrayList<Category>,
                        val onItemClickListener: (Category) -> Unit
                        ) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so that the layout params resolve.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = categories[position]
        holder.bindItems(item)
        // The listener is set again on every bind, so a recycled row reports the category now at
        // its position, not the old one.
        holder.itemView.setOnClickListener {
            onItemClickListener(item)
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(category: Category) {
            Picasso.get().load(category.image).into(itemView.findViewById<ImageView>(R.id.category_img))
            itemView.findViewById<TextView>(R.id.category_title).text = category.title
        }
    }
}
