// Stand-in for com.miguelcatalan:materialsearchview (no registry here serves it): a search box
// over the toolbar with the members the app calls. The menu item opens it; typing calls
// onQueryTextChange; the keyboard's search action calls onQueryTextSubmit, and a false return
// closes the box.
package com.miguelcatalan.materialsearchview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout

class MaterialSearchView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface OnQueryTextListener {
        fun onQueryTextSubmit(query: String): Boolean
        fun onQueryTextChange(newText: String): Boolean
    }

    /**
     * Here child 0 is this EditText alone; the library's view wraps its text field in an inflated
     * layout with buttons and suggestions.
     */
    private val editText = EditText(context)
    private var listener: OnQueryTextListener? = null

    init {
        setBackgroundColor(0xFFFFFFFF.toInt())
        visibility = GONE
        editText.hint = "Издөө"
        editText.setSingleLine()
        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                listener?.onQueryTextChange(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (listener?.onQueryTextSubmit(editText.text.toString()) != true) closeSearch()
                true
            } else false
        }
    }

    fun setMenuItem(menuItem: MenuItem) {
        menuItem.setOnMenuItemClickListener {
            showSearch()
            true
        }
    }

    fun setOnQueryTextListener(listener: OnQueryTextListener) {
        this.listener = listener
    }

    fun showSearch() {
        visibility = VISIBLE
        editText.requestFocus()
    }

    fun closeSearch() {
        visibility = GONE
    }
}
