/*
 * An ArrayAdapter for patient rows (Children) that shows a name and a mobile number. It reads user
 * info from SharedPreferenceManager once, when it is built. getView reuses row views through a
 * ViewHolder stored in each view's tag. A row tap sends the item and the constructor's type string
 * to GetChildNameDataCallback.
 */
package com.soldarel.connect.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.soldarel.connect.R
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.util.SharedPreferenceManager

class SearchPatientAdapter(
    private val mContext: Context,
    resource: Int,
    private val list: List<Children>,
    private val getChildNameDataCallback: GetChildNameDataCallback,
    private val type :String
) :
    ArrayAdapter<Children>(
        mContext, resource, list
    ) {


    private var userData: Data = Data()

    init {

        // The user info is read once here. Later changes to the stored info are not seen by this
        // adapter instance.
        userData =
            SharedPreferenceManager.getUserInfo(mContext)
    }

    /**
     * The count and items come from the list given to the constructor.
     */
    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Children {
        return list[position]
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {

        val mViewHolder: ViewHolder
        val mView: View

        // A new row is inflated and its holder is stored in the tag. A recycled row gets its
        // holder back, so findViewById runs only once per row view.
        if (convertView == null) {
            mView = LayoutInflater.from(context).inflate(R.layout.row_search_patient, null)
            mViewHolder = ViewHolder()
            mViewHolder.textViewName = mView.findViewById(R.id.textViewName)
            mViewHolder.textViewMobile = mView.findViewById(R.id.textViewMobile)

            mView.tag = mViewHolder
        } else {
            mView = convertView
            mViewHolder = convertView.tag as ViewHolder
        }

        val item = getItem(position)

        mViewHolder.textViewName?.text = item?.name

        // Fall back to the user's own number when the patient has none
        if (item?.child_mobile.isNullOrEmpty()){
            mViewHolder.textViewMobile?.text = userData.mobile
        }
        else {
            mViewHolder.textViewMobile?.text = item?.child_mobile
        }

        mView.setOnClickListener {
            // The type string from the constructor is passed back unchanged with the selected
            // item.
            getChildNameDataCallback.itemSelected(item, type)
        }


        return mView
    }

    class ViewHolder {
        var textViewName: TextView? = null
        var textViewMobile: TextView? = null

    }

    interface GetChildNameDataCallback {
        fun itemSelected(patient: Children?, type :String)

    }

}
