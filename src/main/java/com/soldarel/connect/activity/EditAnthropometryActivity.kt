/*
 * Shows an editable form for one anthropometry record and sends the edited values to the server as
 * an update. The record arrives as a parcelable under "MODEL" in the launching Intent;
 * `setUpDataWithView` fills the fields and attaches listeners. The update button leads through
 * `validatedEnterData` to `callUpdateUploadWeightHeightApi`, which on success returns result code
 * 1239 and finishes. The child id and the age that controls which vital-sign fields are visible
 * come from static state on `MedicalHistoryActivity`. The one pending request is held in a
 * disposable and cancelled in `onStop`.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.graph.AddAnthropometry
import com.soldarel.connect.model.graph.AddWeightHeightRequest
import com.soldarel.connect.model.graph.Anthropometry
import com.soldarel.connect.network.APIError
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_edit_anthropometry.*

class EditAnthropometryActivity : BaseActivity() {

    //Disposable
    private var disposableUploadWeightHeight: Disposable? = null
    // Replaced in setUpDataWithView; its id names the record the update targets.
    private var anthropometry = Anthropometry()
    private val trailingZero = Regex("\\.0(?!\\d)")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_anthropometry)

        val toolbarTitle = getString(R.string.hint_update_records)
        setUpActivityToolBar(toolbarTitle)

        setUpDataWithView()
    }

    /**
     * get anthropometry data from Bundle and set view
     */
    private fun setUpDataWithView() {
        // With no "MODEL" extra an empty Anthropometry is used, so every field starts blank and
        // the record id later becomes "".
        anthropometry = intent?.extras?.getParcelable("MODEL") ?: Anthropometry()

        // Below 60 months the five vital-sign fields are hidden, but they are still filled from
        // the model just after this and still read and sent on update.
        if (MedicalHistoryActivity.patientAgeInMonth >= 60) {
            tilTemp.visibility = View.VISIBLE
            tilPulse.visibility = View.VISIBLE
            tilRespRate.visibility = View.VISIBLE
            tilBP.visibility = View.VISIBLE
            tilOxy.visibility = View.VISIBLE
        } else {
            tilTemp.visibility = View.GONE
            tilPulse.visibility = View.GONE
            tilRespRate.visibility = View.GONE
            tilBP.visibility = View.GONE
            tilOxy.visibility = View.GONE
        }

        // Strips a ".0" not followed by a digit, so a stored "12.0" shows as "12" and "3.05" stays;
        // a null value leaves the field empty.
        editTextWeight.setText(
            anthropometry.weight?.replace(trailingZero, "")
        )
        editTextHeight.setText(
            anthropometry.height?.replace(trailingZero, "")
        )
        editTextTemperature.setText(
            anthropometry.temperature?.replace(trailingZero, "")
        )
        editTextPulse.setText(
            anthropometry.heart_rate?.replace(trailingZero, "")
        )
        editTextRespRate.setText(
            anthropometry.respiratory_rate?.replace(trailingZero, "")
        )
        editTextBP.setText(
            anthropometry.blood_pressure?.replace(trailingZero, "")
        )
        editTextOXSat.setText(
            anthropometry.oxygen_saturation?.replace(trailingZero, "")
        )

        // The keyboard is hidden first so validation toasts are not covered.
        buttonUpdate.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            validatedEnterData()
        }

        editTextTemperature.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                if (editable.isNotEmpty()) {
                    // Range checking waits for a second character, so typing "98" is checked at
                    // "98", not rejected at "9"; a value starting with "1" waits for a third.
                    if (!(editable.length > 1) || (editable.startsWith("1") && editable.length < 3))
                        return
                    // An out-of-range value clears the field, and that clearing runs this watcher
                    // again with empty text, where the isNotEmpty check stops it.
                    validEnterTemperature()
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }
        })

        // Range checking starts at two characters: "5" waits, "98" passes, and "101" is rejected
        // and the field is cleared.
        editTextOXSat.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                if (editable.isNotEmpty()) {

                    if (!(editable.length > 1))
                        return
                    validEnterOxygenSaturation()
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }
        })
    }

    private fun validEnterTemperature() {
        val temp = editTextTemperature.text.toString()
        // The bounds are inclusive, so 96 and 106 pass and 95.9 does not; an in-range value only
        // prints.
        if (temp.toDouble() >= 96 && temp.toDouble() <= 106) {
            print(temp)
        } else {
            AppAndroidUtils.showLongToastMessage("Temperature range should be between 96-106")
            editTextTemperature.setText("")
        }
    }

    private fun validEnterOxygenSaturation() {
        val oxygenSaturation = editTextOXSat.text.toString()
        // The bounds are inclusive 0 to 100; an in-range value only prints, and anything else
        // clears the field.
        if (oxygenSaturation.toDouble() >= 0 && oxygenSaturation.toDouble() <= 100) {
            print(oxygenSaturation)
        } else {
            AppAndroidUtils.showLongToastMessage("Oxygen Saturation should be less than 100")
            editTextOXSat.setText("")
        }
    }


    // The checks run in order, and only the first failure shows a toast; a request is built only
    // when every check passes. The patterns must match the whole string: weight and height allow
    // up to three digits plus one optional decimal digit, so "72.5" passes and "72.55" fails.
    private fun validatedEnterData() {
        val weightRegExp = "\\d{1,3}((\\.\\d{1,1}){0,1})".toRegex()
        val heightRegExp = ("\\d{1,3}((\\.\\d){0,1})").toRegex()
        val bloodPressureExp = ("^\\d{2,3}\\/\\d{2,3}$").toRegex()
        val pulseExp = "\\d{1,3}".toRegex()
        val respRateExp = "\\d{1,2}".toRegex()

        val weight = editTextWeight.text.toString()
        val height = editTextHeight.text.toString()
        val temperature = editTextTemperature.text.toString()
        val pulse = editTextPulse.text.toString()
        val respRate = editTextRespRate.text.toString()
        val bloodPressure = editTextBP.text.toString()
        val oxygen = editTextOXSat.text.toString()
        // An empty temperature becomes 0, and the range check below only runs when temp > 0, so a
        // blank field is never rejected.
        val temp: Float = if (!TextUtils.isEmpty(temperature)) {
            temperature.toFloat()
        } else 0f

        // At least one of weight or height must be given; the other fields may stay blank.
        if (weight.isEmpty() && height.isEmpty()) {
            AppAndroidUtils.showShortToast("Weight or Height is required")
        } else if (weight.isNotEmpty() && !weight.matches(weightRegExp)) {
            AppAndroidUtils.showShortToast("Weight should be max 3 digit and 2 digit after decimal")
        } else if (height.isNotEmpty() && !height.matches(heightRegExp)) {
            AppAndroidUtils.showShortToast("Height should be max 3 digit and 1 digit after decimal")
        } else if ((temp > 0) && (temp < 96 || temp > 106)) {
            AppAndroidUtils.showShortToast("Temperature range should be between 96-106")
        } else if (pulse.isNotEmpty() && !pulse.matches(pulseExp)) {
            AppAndroidUtils.showShortToast("Pulse should be max 3 digit")
        } else if (respRate.isNotEmpty() && !respRate.matches(respRateExp)) {
            AppAndroidUtils.showShortToast("Respiratory Rate should be max 2")
        } else if (bloodPressure.isNotEmpty() && !bloodPressure.matches(bloodPressureExp)) {
            AppAndroidUtils.showShortToast("Blood Pressure should be like 120/80")
        } else if (oxygen.isNotEmpty() && oxygen.toDouble() > 100) {
            AppAndroidUtils.showShortToast("Oxygen Saturation should be less than 100")
        } else if (weight.isEmpty() && height.isEmpty() && temperature.isEmpty() && pulse.isEmpty() && respRate.isEmpty() && bloodPressure.isEmpty() && oxygen.isEmpty()) {
            AppAndroidUtils.showLongToastMessage("Please enter values")
        } else {
            // Blank fields go into the request as empty strings, not nulls.
            val mRequest = AddWeightHeightRequest(
                anthropometry = AddAnthropometry(
                    child_id = MedicalHistoryActivity.selectedChild.id,
                    weight = weight,
                    height = height,
                    temperature = temperature,
                    heart_rate = pulse,
                    respiratory_rate = respRate,
                    blood_pressure = bloodPressure,
                    oxygen_saturation = oxygen
                )
            )
            // When this check fails, nothing is sent and this method shows no message.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                // Null child or record ids are passed as "".
                callUpdateUploadWeightHeightApi(
                    MedicalHistoryActivity.selectedChild.id ?: "", mRequest,
                    anthropometry.id ?: ""
                )
            }
        }
    }

    /**
     * Update record Anthropometry of an child
     */
    private fun callUpdateUploadWeightHeightApi(
        childId: String,
        mRequest: AddWeightHeightRequest,
        anthropometricId: String
    ) {
        // A second connectivity check; this one tells the user it failed.
        if (!NetworkUtilities.isInternet(this)) {
            showToast(getString(R.string.hint_networkError))
            return
        }

        // The loader stays up until one of the subscriber callbacks below dismisses it.
        showLoader()
        // The call runs on the io scheduler and its result is handled on the main thread; the
        // disposable is kept so onStop can cancel it.
        disposableUploadWeightHeight = RetrofitApiClient.createService(ApiInterface::class.java)
            .callUpdateUploadWeightHeight(childId, anthropometricId, mRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                dismissLoader()
                // Success shows the server message and closes the screen; a 401 goes to the shared
                // authorization handler; any other code has its error body parsed for the dialog
                // text.
                if (response.isSuccessful) {
                    showToast(response.body()?.message)
                    onBackActivity()
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    val error: APIError = ErrorUtils.parseError(response)
                    showAPIErrorDialog(error.message)
                }

            }, { e ->
                dismissLoader()
                // Transport or parsing failures show a generic error dialog.
                showErrorDialog()
            })
    }

    override fun onStop() {
        super.onStop()
        // Disposing cancels a request that is still in flight, so its callbacks never run; the
        // loader is dismissed here for that reason.
        disposableUploadWeightHeight?.dispose()
        dismissLoader()
    }

    private fun onBackActivity() {
        // Code 1239 and an empty Intent go to any caller that started this screen for a result.
        setResult(1239, Intent())
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The back animation plays after super has already started finishing the activity.
        startBackAnimation(this)
    }

    companion object {
        /**
         * The record is stored under "MODEL", the key read in setUpDataWithView; a null record
         * leads to an empty form.
         */
        fun getIntent(
            activity: Activity?,
            anthropometry: Anthropometry?
        ): Intent {
            return Intent(activity, EditAnthropometryActivity::class.java).apply {
                putExtra("MODEL", anthropometry)
            }
        }
    }
}
