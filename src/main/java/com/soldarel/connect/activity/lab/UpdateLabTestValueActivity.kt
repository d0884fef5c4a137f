/*
 * Lets the user change or delete one lab trend value that arrives in the launch intent. Callers
 * build the intent with getLaunchIntent. onCreate reads the parent id, child id and LabTrend back
 * out, fills the input field and its hint, and wires the two buttons. Update and delete each call
 * the API on an IO thread and handle the reply on the main thread. On success the activity
 * finishes with result code 1239. Both subscriptions are kept in fields so onStop can dispose
 * them.
 */
package com.soldarel.connect.activity.lab

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.lab.LabTrend
import com.soldarel.connect.model.lab.UpdateLabTrendValue
import com.soldarel.connect.model.lab.UpdateLabTrendValueRequest
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_update_lab_test_value.*

class UpdateLabTestValueActivity : BaseActivity() {

    // Both ids fall back to 0 when the extra is missing, and that 0 is then sent in the request
    // path.
    private var parentId = 0
    private var childId = 0

    // Never null after getBundleData runs, because a missing extra is replaced by an empty
    // LabTrend.
    private var mLabTrend: LabTrend? = null

    private var disposableUpdateLabTrend : Disposable? = null
    private var disposableDeleteLabTrend : Disposable? = null

    companion object {
        /**
         * The extra keys must match the ones read in getBundleData.
         */
        fun getLaunchIntent(
            context: Context?,
            parentId: Int?,
            childId: Int?,
            mLabTrend: LabTrend?
        ): Intent {
            val intent = Intent(context, UpdateLabTestValueActivity::class.java)
            intent.putExtra("parent_id", parentId)
            intent.putExtra("child_id", childId)
            intent.putExtra("MODEL", mLabTrend)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_lab_test_value)
        setUpActivityToolBar(getString(R.string.hint_update_lab_test_value))
        getBundleData()
    }

    private fun getBundleData() {
        parentId = intent?.getIntExtra("parent_id", 0) ?: 0
        childId = intent?.getIntExtra("child_id", 0) ?: 0
        // The empty fallback model keeps the later field reads null-tolerant instead of failing on
        // a null model.
        mLabTrend = intent?.getParcelableExtra<LabTrend>("MODEL") ?: LabTrend()
        setUpDataWithView()
        setUpViewListener()
    }

    private fun setUpDataWithView() {
        // This strips one trailing ".0", so "120.0" shows as "120" while "5.05" stays unchanged.
        editTextValue?.setText(mLabTrend?.value?.removeSuffix(".0"))
        // Show the reference range in the hint only when unit and a non-zero range are present
        if (!mLabTrend?.unit.isNullOrEmpty() && !mLabTrend?.min_unit.isNullOrEmpty() && !mLabTrend?.max_unit.isNullOrEmpty() && mLabTrend?.min_unit != "0" && mLabTrend?.min_unit != "0.0" && mLabTrend?.max_unit != "0" && mLabTrend?.max_unit != "0.0"){
            // For example, test_name "Glucose", min_unit "70.0", max_unit "110" and unit "mg/dL"
            // give the hint "Glucose (70 - 110 mg/dL)".
            textInputLayoutValue?.hint = "${mLabTrend?.test_name} (${mLabTrend?.min_unit?.removeSuffix(".0")} - ${mLabTrend?.max_unit?.removeSuffix(".0")} ${mLabTrend?.unit})"
        } else {
            // This branch is reached when either bound is missing or zero, so only the unit is
            // shown if it exists.
            if (!mLabTrend?.unit.isNullOrEmpty()){
                textInputLayoutValue?.hint = "${mLabTrend?.test_name} (${mLabTrend?.unit})"
            }else {
                textInputLayoutValue?.hint = mLabTrend?.test_name
            }
        }
    }

    private fun setUpViewListener() {
        buttonUpdate?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            // Only emptiness is checked here, and the text is sent to the server as typed.
            if (editTextValue.text.isNullOrEmpty())  {
                editTextValue.setError("Value is required")
                editTextValue.requestFocus()
            } else if (AppAndroidUtils.isNetWorkAvailable()) {
                updateLabValue(mLabTrend)
            }
        }

        buttonDelete?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            showDeleteAlertDialog()
        }
    }

    private fun showDeleteAlertDialog() {
        // create() returns the dialog itself, which allows the setButton calls below.
        val builder = AlertDialog.Builder(this).create()
        builder.setMessage(getString(R.string.hint_are_you_sure_you_want_delete_this))
        builder.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), fun(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        })

        builder.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), fun(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            // The network is checked again at confirm time because the dialog may stay open for a
            // while.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                deleteChildLabTestValue()
            }
        })
        builder.show()
    }

    // updated_by_id is filled with parentId. The network is rechecked here even though the click
    // handler already checked it.
    private fun updateLabValue(labTrend: LabTrend?) {
        val updateLabTrendValueRequest = UpdateLabTrendValueRequest()
        updateLabTrendValueRequest.child_id = childId
        updateLabTrendValueRequest.parent_id = parentId
        updateLabTrendValueRequest.id = labTrend?.id
        val updateLabTrendValue = UpdateLabTrendValue()
        updateLabTrendValue.value = editTextValue.text.toString()
        updateLabTrendValue.updated_by_id = parentId
        updateLabTrendValueRequest.child_lab_trend = updateLabTrendValue
        if (AppAndroidUtils.isNetWorkAvailable()) {
            callUpdateChildLabTestValue(labTrend, updateLabTrendValueRequest)
        }
    }

    private fun callUpdateChildLabTestValue(labTrend: LabTrend?, updateLabTrendValueRequest: UpdateLabTrendValueRequest) {
        // observeOn the main thread lets the callbacks touch views and finish the activity.
        // subscribeOn moves the request itself to the IO pool.
        showLoader()
        disposableUpdateLabTrend = RetrofitApiClient.createService(ApiInterface::class.java)
                .updateChildLabTestValue(parentId, childId, labTrend?.id, updateLabTrendValueRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dismissLoader()
                    if(response.isSuccessful) {
                        AppAndroidUtils.showLongToastMessage(response.body()?.message)
                        onBackActivity()
                    } else if(response.code() == 401){
                        handleAuthorizationFailed()
                    } else {
                        val apiError = ErrorUtils.parseError(response)
                        showAPIErrorDialog(apiError.message)
                    }
                }, { error ->
                    dismissLoader()
                    // Thrown errors, such as a failed connection, get a generic dialog because
                    // there is no response body to parse.
                    showErrorDialog()
                })
    }

    private fun deleteChildLabTestValue() {
        showLoader()
        disposableDeleteLabTrend = RetrofitApiClient.createService(ApiInterface::class.java)
                .deleteChildLabTestValue(parentId, childId, mLabTrend?.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dismissLoader()
                    if(response.isSuccessful) {
                        AppAndroidUtils.showLongToastMessage(response.body()?.message)
                        onBackActivity()
                    } else if(response.code() == 401){
                        handleAuthorizationFailed()
                    } else {
                        val apiError = ErrorUtils.parseError(response)
                        showAPIErrorDialog(apiError.message)
                    }
                }, { error ->
                    dismissLoader()
                    showErrorDialog()
                })
    }

    private fun onBackActivity() {
        val mIntent = Intent()
        // Callers must check result code 1239 to know that a value was updated or deleted.
        setResult(1239, mIntent)
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super.onBackPressed, which may already have started finishing the
        // activity.
        AppAndroidUtils.hideKeyboard(this)
    }

    override fun onStop() {
        super.onStop()
        // Disposing cancels any request still in flight, so its callbacks never run and the
        // activity sets no result for it.
        disposableUpdateLabTrend?.dispose()
        disposableDeleteLabTrend?.dispose()
        dismissLoader()
    }
}
