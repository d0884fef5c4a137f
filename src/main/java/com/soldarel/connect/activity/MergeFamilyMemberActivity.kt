/*
 * Lets the user pick two patients from the children list passed in, request an OTP for merging
 * them, and then confirm and submit the merge. Typing in either autocomplete field runs
 * performSearch, which filters childrenList locally and hands the matches to populateSearchResult.
 * The adapter then reports the chosen row to itemSelected, which stores it in mFirstPatient or
 * mSecondPatient and shows its details. The Send OTP button leads through validatedEnterData to
 * callSentOTPAPI, and a successful reply locks both fields and shows llValidate. The validate
 * button leads through validatedMergeEnterData and a confirmation dialog to callMergePatientAPI,
 * whose success restarts MainActivity. Pending requests are held in Disposable fields and disposed
 * in onStop.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.soldarel.connect.R
import com.soldarel.connect.adapters.SearchPatientAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.model.user.MergeChild
import com.soldarel.connect.model.user.VerifyMobileMerge
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppDateTimeUtils
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Locale
import kotlinx.android.synthetic.main.activity_merge_family_member.*

class MergeFamilyMemberActivity : BaseActivity(), SearchPatientAdapter.GetChildNameDataCallback {

    // onStop disposes these request handles, so their callbacks stop updating views after the
    // screen stops.
    private var disposableSendOTP: Disposable? = null
    private var disposableVerifyMobile: Disposable? = null
    private var disposableSearchPatient: Disposable? = null
    // Read in onCreate. Its mobile is the fallback number for any patient without child_mobile,
    // resource_id becomes parent_id in the merge request, and id is passed with the OTP request.
    private var userData: Data = Data()
    // This is the only data searched, and no network search is made. It holds whatever came in
    // under "MODEL_LIST".
    private var childrenList: ArrayList<Children> = ArrayList()
    // Both selections start as empty Children with no name, so validatedEnterData rejects them
    // until itemSelected replaces them.
    private var mFirstPatient: Children = Children()
    private var mSecondPatient: Children = Children()

    companion object {
        // Puts the list under "MODEL_LIST", the same key onCreate reads back.
        fun getIntent(activity: Activity, childrenList: ArrayList<Children>): Intent {
            val intent = Intent(activity, MergeFamilyMemberActivity::class.java)
            intent.putExtra("MODEL_LIST", childrenList)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge_family_member)
        userData = SharedPreferenceManager.getUserInfo(this)
        // If the extra is missing, this falls back to an empty list, so every search returns no
        // matches.
        childrenList = intent.getParcelableArrayListExtra("MODEL_LIST") ?: ArrayList()
        setUpActivityToolBar(getString(R.string.hint_merge_family_member))
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        autoCompleteFirstPatient?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Only non-empty text starts a search, so clearing the field keeps the previous
            // adapter and selection. The setText in itemSelected also lands here and runs one more
            // search with the full name.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    performSearch(s.toString() , "first_patient")
                }
            }
        })
        autoCompleteSecondPatient?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    performSearch(s.toString() , "second_patient")
                }
            }
        })

        buttonSendOTP?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            validatedEnterData()
        }
        buttonValidateMerge?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            validatedMergeEnterData()
        }
    }

    // The OTP must be exactly four characters: "" gives "OTP is required" and "123" gives "Please
    // enter valid OTP". When isNetWorkAvailable returns false, this method does nothing further.
    private fun validatedMergeEnterData() {
        when {
            editTextOTP?.text.toString().isEmpty() -> {
                editTextOTP?.error = "OTP is required"
                editTextOTP?.requestFocus()
            }
            editTextOTP?.text.toString().length != 4 -> {
                editTextOTP?.error = "Please enter valid OTP"
                editTextOTP?.requestFocus()
            }
            else -> {
                if (AppAndroidUtils.isNetWorkAvailable()) {
                    showAlertDialog()
                }
            }
        }
    }

    private fun showAlertDialog() {
        // Only the positive button continues to the merge request; no other choice is handled
        // here.
        AppAndroidUtils.openAlertDialog(this, "Alert!", "Are you sure you want to merge these two patients?", object : AppAndroidUtils.OnAlertDialogSelectListener {
            override fun onPositiveButtonClick() {
                callMergePatientAPI()
            }

        })
    }

    // The first patient is the source_child that remains, and the second is child_to_be_merged.
    // The typed OTP is sent as an Int.
    private fun callMergePatientAPI() {
        showLoader()
        val mergeChild: VerifyMobileMerge = VerifyMobileMerge()
        mergeChild.parent_id = userData.resource_id?.toInt()
        mergeChild.source_child = mFirstPatient.id?.toInt()
        mergeChild.child_to_be_merged = mSecondPatient.id?.toInt()
        mergeChild.otp = editTextOTP.text.toString().toInt()

        // Picks the second patient's number, or the account mobile if it has none. This is the
        // same rule that set new_mobile_no when the OTP was requested.
        if (mSecondPatient.child_mobile.isNullOrEmpty()) {
            mergeChild.mobile_no = userData.mobile
        } else {
            mergeChild.mobile_no = mSecondPatient.child_mobile
        }
        disposableVerifyMobile = RetrofitApiClient.createService(ApiInterface::class.java).putMergeChildren(mergeChild)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                when {
                    // On success, a long toast is shown and the dashboard opens. A 401 goes to
                    // handleAuthorizationFailed, and any other code shows the message ErrorUtils
                    // parses from the response. The loader is dismissed after each of these cases.
                    response.isSuccessful -> {
                        showToastLong("Family member successfully merged")
                        openDashboardActivity()
                    }
                    response.code() == 401 -> handleAuthorizationFailed()
                    else -> {
                        val error = ErrorUtils.parseError(response)
                        showToast(error.message)
                    }
                }
                dismissLoader()
            }, {
                showToast(getString(R.string.error_server_error_message))
                dismissLoader()
            })
    }

    private fun openDashboardActivity() {
        val mIntent = Intent(this, MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to this
        // merge screen or to screens holding the old family list.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(mIntent)
        startFwdAnimation(this)
    }

    private fun validatedEnterData() {
        when {
            // Checks the picked Children against the typed text, so text typed or edited without
            // choosing a dropdown entry still counts as missing.
            mFirstPatient.name.isNullOrEmpty() || autoCompleteFirstPatient.text.toString() != mFirstPatient.name -> {
                autoCompleteFirstPatient.error = "First Patient is required"
                autoCompleteFirstPatient.requestFocus()
            }
            mSecondPatient.name.isNullOrEmpty() || autoCompleteSecondPatient.text.toString() != mSecondPatient.name -> {
                autoCompleteSecondPatient.error = "Second Patient is required"
                autoCompleteSecondPatient.requestFocus()
            }
            else -> {
                // A patient without an own number falls back to the account's mobile
                val mergeChild: MergeChild = MergeChild()
                if (mFirstPatient.child_mobile.isNullOrEmpty()) {
                    mergeChild.mobile_no = userData.mobile
                } else {
                    mergeChild.mobile_no = mFirstPatient.child_mobile
                }
                mergeChild.child_name = mSecondPatient.name
                if (mSecondPatient.child_mobile.isNullOrEmpty()) {
                    mergeChild.new_mobile_no = userData.mobile
                } else {
                    mergeChild.new_mobile_no = mSecondPatient.child_mobile
                }
                if (AppAndroidUtils.isNetWorkAvailable()) {
                    callSentOTPAPI(mergeChild)
                }
            }

        }

    }

    // Sends the OTP request with userData.id and the filled MergeChild.
    private fun callSentOTPAPI(mergeChild: MergeChild) {
        showLoader()
        disposableSendOTP = RetrofitApiClient.createService(ApiInterface::class.java).putSendOtpToMergeChild(userData.id, mergeChild)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                when {
                    response.isSuccessful -> {
                        showToastLong(response.body()?.message)

                        // Disabling both fields and hiding the Send button freezes the chosen
                        // pair, so the later merge uses the same two patients the OTP was sent
                        // for.
                        autoCompleteFirstPatient.isEnabled = false
                        autoCompleteSecondPatient.isEnabled = false
                        buttonSendOTP?.visibility = View.GONE
                        llValidate?.visibility = View.VISIBLE
                    }
                    response.code() == 401 -> handleAuthorizationFailed()
                    else -> {
                        val error = ErrorUtils.parseError(response)
                        showToast(error.message)
                    }
                }
                dismissLoader()
            }, {
                showToast(getString(R.string.error_server_error_message))
                dismissLoader()
            })
    }

    // Matches a case-insensitive substring, lowercased with the default locale. For example, "an"
    // matches both "Anita" and "Jordan", and a child with a null name never matches. Both fields
    // search the same list.
    private fun performSearch(searchQuery: String, type: String) {
        val childSearchList: ArrayList<Children> = ArrayList()
        childrenList.forEach { childList ->
            if (childList.name?.toLowerCase(Locale.getDefault())?.contains(searchQuery.toLowerCase(Locale.getDefault())) == true) {
                childSearchList.add(childList)
            }
        }

        populateSearchResult(childSearchList, type)
    }

    // Called by SearchPatientAdapter with the type string it was built with, which decides which
    // slot is filled. A null patient resets that slot to an empty Children, which fails
    // validation.
    override fun itemSelected(patient: Children?, type: String) {
        AppAndroidUtils.hideKeyboard(this)
        when (type) {
            "first_patient" -> {
                mFirstPatient = patient ?: Children()
                autoCompleteFirstPatient?.setText(mFirstPatient.name)
                // Puts the cursor after the name that setText just inserted.
                autoCompleteFirstPatient?.setSelection(autoCompleteFirstPatient.text.toString().length)
                textViewDobFP?.text = AppDateTimeUtils.getDOBFromServerDate(mFirstPatient.dob)
                textViewGenderFP?.text = mFirstPatient.gender
                // Shows the same mobile fallback that the OTP and merge requests use, so the
                // displayed number matches the one the server receives.
                if (mFirstPatient.child_mobile.isNullOrEmpty()) {
                    textViewMobileNoFP?.text = userData.mobile
                } else {
                    textViewMobileNoFP?.text = mFirstPatient.child_mobile
                }
                llFPDetails?.visibility = View.VISIBLE
                autoCompleteFirstPatient?.dismissDropDown()
            }
            "second_patient" -> {
                mSecondPatient = patient ?: Children()
                autoCompleteSecondPatient?.setText(mSecondPatient.name)
                autoCompleteSecondPatient?.setSelection(autoCompleteSecondPatient.text.toString().length)
                textViewDobSP?.text = AppDateTimeUtils.getDOBFromServerDate(mSecondPatient.dob)
                textViewGenderSP?.text = mSecondPatient.gender
                if (mSecondPatient.child_mobile.isNullOrEmpty()) {
                    textViewMobileNoSP?.text = userData.mobile
                } else {
                    textViewMobileNoSP?.text = mSecondPatient.child_mobile
                }
                llSPDetails?.visibility = View.VISIBLE
                autoCompleteSecondPatient?.dismissDropDown()
            }
        }
    }

    private fun populateSearchResult(childSearchList: ArrayList<Children>, type: String) {
        // A new adapter is built on every search and tagged with type, so its selection callback
        // reaches the right branch of itemSelected. A threshold of 1 lets the dropdown open after
        // a single character.
        val adapter = SearchPatientAdapter(this, R.layout.row_search_patient, childSearchList, this, type)
        when (type) {
            "first_patient" -> {
                autoCompleteFirstPatient?.threshold = 1
                autoCompleteFirstPatient?.setAdapter(adapter)
            }
            "second_patient" -> {
                autoCompleteSecondPatient?.threshold = 1
                autoCompleteSecondPatient?.setAdapter(adapter)
            }
        }
        adapter.notifyDataSetChanged()
    }

    // Disposing here drops any reply still pending, so a request in flight when the screen stops
    // shows no result. dismissLoader makes sure the loader is not left on screen.
    override fun onStop() {
        super.onStop()
        disposableSendOTP?.dispose()
        disposableVerifyMobile?.dispose()
        disposableSearchPatient?.dispose()
        dismissLoader()
    }

    // The back transition is played after the default back handling finishes this activity.
    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }
}
