/*
 * Pager adapter for the pre-login slides. Each page inflates row_pre_login and fills in an
 * optional title, a background drawable and a description. The inflated view itself is used as the
 * page key that the pager hands back to isViewFromObject and destroyItem.
 */
package com.soldarel.connect.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.soldarel.connect.R
import com.soldarel.connect.model.other.PreLogin

class PreLoginPagerAdapter(private val list: List<PreLogin>) : PagerAdapter() {
    /**
     * An identity check works here because instantiateItem returns the same view that it adds to
     * the container.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view === any
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            LayoutInflater.from(container.context).inflate(R.layout.row_pre_login, container, false)
        val currentItem = list[position]

        val parent = view.findViewById<RelativeLayout>(R.id.relativeLayout)
        val imageViewImage = view.findViewById<ImageView>(R.id.imageViewImage)
        val textViewDescription: TextView = view.findViewById(R.id.textViewDescription)
        val textViewTitle: TextView = view.findViewById(R.id.textViewTitle)

        // A null or empty title hides the title view, so that slide shows only the image and the
        // description.
        if (currentItem.title != null && currentItem.title!!.isNotEmpty()) {
            textViewTitle.text = currentItem.title
            textViewTitle.visibility = View.VISIBLE
        } else
            textViewTitle.visibility = View.GONE
        // The drawable is set as the view's background, not as its image content, so it is sized
        // to the view's bounds.
        imageViewImage.background = currentItem.drawable
        textViewDescription.text = currentItem.description
        container.addView(view)
        return view
    }

    override fun destroyItem(parent: ViewGroup, position: Int, any: Any) {
        parent.removeView(any as View)
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
     * so all pages are destroyed and rebuilt from the list.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
