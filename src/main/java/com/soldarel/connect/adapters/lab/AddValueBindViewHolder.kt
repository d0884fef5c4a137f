/*
 * Holds the hint wrapper and text field of one row so the adapter can set the hint and attach its
 * value watcher without repeated lookups.
 */
package com.soldarel.connect.adapters.lab

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.google.android.material.textfield.TextInputLayout

class AddValueBindViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textInputLayoutValue: TextInputLayout = view.findViewById(R.id.textInputLayoutValue)
    val editTextTestValue: EditText = view.findViewById(R.id.editTextTestValue)
}
