/*
 * Search text from the keyboard's search action or the search button goes through searchDoctor,
 * which refills doctorList for the adapter to render. A tapped row comes back through
 * onListItemClick, and after confirmation callAddDoctorApi sends that doctor's id with the stored
 * user id and this child's id. Each request keeps its own Disposable so onStop can cancel it; a
 * search cut off there is flagged and run again in onRestart. textViewNoData holds the
 * empty-result, offline and error messages for the search, while the add step reports through
 * toasts.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.adapters.AddDoctorListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.searchAndAddDoctor.AddDoctorRequest
import com.soldarel.connect.model.searchAndAddDoctor.SearchDoctorResponse
import com.soldarel.connect.network.APIError
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Adds a doctor to one child (ARG_CHILD_ID): the parent searches approved doctors by name
 * (GET /users/search), taps one and confirms, and the doctor is added with
 * PUT /parents/{pid}/children/{id}/add_doctor. The screen closes once the doctor is added.
 */
class AddDoctorActivity : BaseActivity(), OnListItemClickListener<SearchDoctorResponse> {

    /**
     * Stays empty when the intent has no child id, and is then sent as an empty path segment.
     */
    private var childId: String = ""
    /**
     * The adapter holds this same list instance, so results are cleared and added in place and the
     * list is never reassigned.
     */
    private val doctorList = ArrayList<SearchDoctorResponse>()
    private var disposableSearch: Disposable? = null
    private var disposableAddDoctor: Disposable? = null
    /**
     * Set only by onStop, and only when a search subscription was still undisposed; onRestart
     * clears it and searches again.
     */
    private var isSearchInterrupted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_doctor)
        setUpActivityToolBar(getString(R.string.add_doctor))
        childId = intent.getStringExtra(ARG_CHILD_ID) ?: ""

        val recyclerViewDoctors = findViewById<RecyclerView>(R.id.recyclerViewDoctors)
        recyclerViewDoctors.layoutManager = LinearLayoutManager(this)
        recyclerViewDoctors.adapter = AddDoctorListAdapter(doctorList, this, this)

        val editTextSearchDoctor = findViewById<EditText>(R.id.editTextSearchDoctor)
        // Only the IME search action is consumed; returning false for other actions leaves them to
        // the default handling.
        editTextSearchDoctor.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchDoctor()
                true
            } else {
                false
            }
        }
        findViewById<TextView>(R.id.buttonSearchDoctor).setOnClickListener { searchDoctor() }
    }

    private fun searchDoctor() {
        // The text is read again on each call, so a rerun from onRestart searches whatever the
        // field holds at that moment.
        val search = findViewById<EditText>(R.id.editTextSearchDoctor).text.toString().trim()
        // Blank or whitespace-only input gives a toast and sends no request.
        if (search.isEmpty()) {
            showToast(getString(R.string.search_doctor))
            return
        }
        AppAndroidUtils.hideKeyboard(this)
        if (!NetworkUtilities.isInternet(this)) {
            showMessage(getString(R.string.no_internet_connection))
            return
        }
        showLoader()
        // Cancelling the previous search stops an older response from overwriting the list after a
        // newer query was sent.
        disposableSearch?.dispose()
        // subscribeOn acts on the source wherever it sits in the chain, so the request runs on the
        // io scheduler and results are handled on the main thread.
        disposableSearch = RetrofitApiClient.createService(ApiInterface::class.java)
            .callSearchDoctor(search)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                dismissLoader()
                if (response.isSuccessful) {
                    doctorList.clear()
                    // A null body counts as no doctors, which clears the list and shows the
                    // no-result message.
                    doctorList.addAll(response.body() ?: emptyList())
                    findViewById<RecyclerView>(R.id.recyclerViewDoctors).adapter?.notifyDataSetChanged()
                    if (doctorList.isEmpty()) {
                        showMessage(getString(R.string.hint_no_result_found))
                    } else {
                        // A successful, non-empty search hides any message left from an earlier
                        // search.
                        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
                    }
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    // Any failing status other than 401 is shown with the message parsed from the
                    // error body.
                    val error: APIError = ErrorUtils.parseError(response)
                    showMessage(error.message)
                }
            }, {
                // Reached when the request itself fails, for example a dropped connection, rather
                // than when the server answers with an error status.
                dismissLoader()
                showMessage(getString(R.string.error_server_error_message))
            })
    }

    private fun showMessage(message: String?) {
        findViewById<TextView>(R.id.textViewNoData).apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    override fun onListItemClick(item: SearchDoctorResponse) {
        AppAndroidUtils.openAlertDialog(
            this,
            getString(R.string.add_doctor),
            "Add ${AppAndroidUtils.getDoctorNameWithDr(item.name)}?",
            object : AppAndroidUtils.OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    // Only the positive button starts the request; dismissing the dialog adds
                    // nothing.
                    callAddDoctorApi(item)
                }
            })
    }

    private fun callAddDoctorApi(doctor: SearchDoctorResponse) {
        if (!NetworkUtilities.isInternet(this)) {
            showToast(getString(R.string.no_internet_connection))
            return
        }
        showLoader()
        disposableAddDoctor = RetrofitApiClient.createService(ApiInterface::class.java)
            .callAddDoctorApi(
                SharedPreferenceManager.getUserId(this),
                childId,
                AddDoctorRequest(doctor.id ?: "")
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                dismissLoader()
                if (response.isSuccessful) {
                    showToast(response.body()?.message ?: getString(R.string.add_doctor))
                    // RESULT_OK tells the caller a doctor was added before this screen closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    val error: APIError = ErrorUtils.parseError(response)
                    showToast(error.message)
                }
            }, {
                dismissLoader()
                showToast(getString(R.string.error_server_error_message))
            })
    }

    override fun onStop() {
        super.onStop()
        dismissLoader()
        // A null disposable compares unequal to false, so when no search was ever started nothing
        // is flagged.
        if (disposableSearch?.isDisposed == false) isSearchInterrupted = true
        disposableSearch?.dispose()
        // An add request cut off here is not retried; the parent has to tap and confirm again.
        disposableAddDoctor?.dispose()
    }

    override fun onRestart() {
        super.onRestart()
        if (isSearchInterrupted) {
            // Cleared before searching so a second restart does not repeat the search.
            isSearchInterrupted = false
            searchDoctor()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }

    companion object {
        private const val ARG_CHILD_ID = "child_id"

        /**
         * The child id set here is what callAddDoctorApi sends.
         */
        fun getIntent(activity: Activity?, childId: String): Intent {
            return Intent(activity, AddDoctorActivity::class.java).apply {
                putExtra(ARG_CHILD_ID, childId)
            }
        }
    }
}
