/*
 * Shows the chosen tests before ordering, each with a remove icon. Tapping it opens a yes/no
 * confirmation, and only on yes is the test taken out of the list, the listener told and the whole
 * list redrawn. The list is the caller's own object, so the removal is visible to the caller too.
 */
package com.soldarel.connect.adapters.test

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.livehealth.LiveHealthTest

class OrderMedicinePreviewAdapter(
    private val itemList: ArrayList<LiveHealthTest>,
    private val listener: OnListItemClickListener<LiveHealthTest>,
) :
    RecyclerView.Adapter<OrderMedicinePreviewViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): OrderMedicinePreviewViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_order_lab_test_preview, parent, false)
        return OrderMedicinePreviewViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderMedicinePreviewViewHolder, position: Int) {
        val test = itemList[position]

        holder.textViewTestName.text = test.testName
        holder.textViewTestSubName.text = test.departmentName
        holder.textViewPrice.text = "\u20b9 " + test.testAmount

        holder.imageViewRemove.setOnClickListener {
            showDeleteAlertDialog(holder, test)
        }
    }

    private fun showDeleteAlertDialog(
        holder: OrderMedicinePreviewViewHolder,
        test: LiveHealthTest,
    ) {
        // The dialog is built on the row's context, so it belongs to whatever screen hosts the
        // list.
        val alertDialog: AlertDialog =
            AlertDialog.Builder(
                holder.itemView.context
            ).create()
        val yes = holder.itemView.context.getString(R.string.yes)
        val no = holder.itemView.context.getString(R.string.no)
        alertDialog.setMessage(holder.itemView.context.getString(R.string.hint_are_you_sure_you_want_remove))
        alertDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE, no,
        ) { dialog, _ ->
            dialog.dismiss()
        }
        alertDialog.setButton(
            DialogInterface.BUTTON_POSITIVE, yes,
        ) { dialog, _ ->
            dialog.dismiss()
            // Removing by object rather than by the bound position avoids a stale index after
            // earlier removals; only the first equal element is taken out.
            itemList.remove(test)
            listener.onListItemClick(test)
            notifyDataSetChanged()
        }
        alertDialog.show()
    }

    override fun getItemCount(): Int {
        return itemList.size
    }
}
