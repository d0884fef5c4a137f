package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.activity.InvoiceDetailActivity
import com.soldarel.connect.adapters.InvoicesListAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.medicalHistory.Invoice
import com.soldarel.connect.util.AppAndroidUtils
import kotlin.Pair

/**
 * The invoices tab of PatientHistoryPagerAdapter: the invoices of argument "MODEL_LIST" in a grid.
 * Tapping one opens InvoiceDetailActivity at that invoice.
 */
class InvoicesFragment : BaseFragment(), OnListItemClickListener<Pair<Int, Invoice>> {

    private var invoiceList: ArrayList<Invoice> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_invoices, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        invoiceList = arguments?.getParcelableArrayList("MODEL_LIST") ?: ArrayList()
        setUpDataWithView(view)
    }

    private fun setUpDataWithView(view: View) {
        val textViewError = view.findViewById<TextView>(R.id.textViewError)
        val recyclerViewInvoices = view.findViewById<RecyclerView>(R.id.recyclerViewInvoices)
        if (invoiceList.isEmpty()) {
            textViewError?.visibility = View.VISIBLE
            recyclerViewInvoices?.visibility = View.GONE
        } else {
            textViewError?.visibility = View.GONE
            recyclerViewInvoices?.visibility = View.VISIBLE
            recyclerViewInvoices?.layoutManager = GridLayoutManager(
                requireActivity(), AppAndroidUtils.calculateNoOfColumns(requireActivity()),
                RecyclerView.VERTICAL, false
            )
            recyclerViewInvoices?.adapter = InvoicesListAdapter(invoiceList, requireActivity(), this)
        }
    }

    override fun onListItemClick(item: Pair<Int, Invoice>) {
        // item.first indexes invoiceList, the list the adapter was built from.
        startActivity(InvoiceDetailActivity.getIntent(requireActivity(), item.first, invoiceList))
    }
}
