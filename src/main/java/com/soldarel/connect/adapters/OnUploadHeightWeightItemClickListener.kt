package com.soldarel.connect.adapters

import com.soldarel.connect.model.graph.Anthropometry

/**
 * Row actions of UploadGraphHeightWeightAdapter: edit or delete one recorded measurement.
 */
interface OnUploadHeightWeightItemClickListener {
    fun onEditClick(anthropometry: Anthropometry)
    fun onDeleteClick(anthropometry: Anthropometry)
}
