/*
 * Lets the user pick a country, or a state of a given country, from a list fetched from the server
 * and returns the chosen entry to the calling screen. onCreate reads the launch extras and starts
 * one of two near-identical requests. A successful request replaces mapRegions, which is shown
 * sorted by name and is also what the search box filters. onStop disposes a running request and
 * sets a flag so that onStart repeats the setup.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.soldarel.connect.R
import com.soldarel.connect.adapters.SearchAddressListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_search_address.*

class SearchAddressActivity : BaseActivity(), OnListItemClickListener<Pair<String, String>> {
    // Full unfiltered code-to-name map from the last successful load; every filter pass starts
    // from it, so searches before the first load show an empty list.
    private var mapRegions = hashMapOf<String, String>()
    private var disposableRegions: Disposable? = null
    // True only when onStop cut off a request that had not finished; onStart reads it to reload
    // once.
    private var regionsLoadPending = false

    companion object {
        private const val ARG_COUNTRY_STATE = "ARG_COUNTRY_STATE"
        private const val ARG_COUNTRY_CODE = "ARG_COUNTRY_CODE"

        /**
         * Mode 1 lists countries and mode 2 lists the states of countryCode; countryCode is read
         * only in mode 2.
         */
        fun getIntent(activity: Activity, countryOrState: Int = 1, countryCode: String = "IN"): Intent {
            val intent = Intent(activity, SearchAddressActivity::class.java)
            intent.putExtra(ARG_COUNTRY_STATE, countryOrState)
            intent.putExtra(ARG_COUNTRY_CODE, countryCode)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_address)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {

        // A mode other than 1 or 2 matches no branch, so nothing loads, but the search box is
        // still wired up.
        val countryOrState = this.intent?.getIntExtra(ARG_COUNTRY_STATE, 1)
        when (countryOrState) {
            1 -> callApiForCountries()
            2 -> {
                val code = this.intent?.getStringExtra(ARG_COUNTRY_CODE) ?: "IN"
                callApiForStates(code)
            }
        }
        // Both submit and each keystroke filter locally, with no new request; a repeat call from
        // onStart replaces this listener rather than adding a second one.
        searchViewRegion.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                filterRegionList(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                filterRegionList(newText)
                return true
            }
        })
    }

    private fun callApiForCountries() {
        // When offline, the no-data panel shows the connection message, and no loader or request
        // starts, so disposableRegions keeps its old value.
        if (!NetworkUtilities.isInternet(this)) {
            textViewNoData.text = getString(R.string.no_internet_connection)
            layoutNoInternet.visibility = View.VISIBLE
            recyclerViewRegion.visibility = View.GONE
            return
        }
        showLoader()
        // The request runs on the io scheduler and its callbacks run on the main thread, which
        // lets them change views directly.
        disposableRegions = RetrofitApiClient.createService(ApiInterface::class.java)
                .callAllCountriesList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        if (response.isSuccessful) {
                            // A null body, a missing countries field and an empty map all lead to
                            // the no-data state, and mapRegions is left as it was.
                            val isDataNullOrEmpty =
                                response.body()?.countries.isNullOrEmpty()
                            if (isDataNullOrEmpty) {
                                textViewNoData.text = getString(R.string.no_data_available)
                                layoutNoInternet.visibility = View.VISIBLE
                                recyclerViewRegion.visibility = View.GONE
                            } else {
                                mapRegions =
                                    response.body()?.countries ?: hashMapOf()
                                setDataIntoListView(mapRegions)
                            }
                        } else {
                            if (response.code() == 401) {
                                handleAuthorizationFailed()
                            } else {
                                val apiError = ErrorUtils.parseError(response)
                                showToast(apiError.message)
                            }
                        }
                        // Every branch of the success callback reaches this line, including error
                        // statuses, so the loader is dismissed after any HTTP response.
                        dismissLoader()
                    }, {
                        // Failures that produce no usable response end here, for example a dropped
                        // connection or a body that cannot be parsed.
                        showToast(getString(R.string.error_server_error_message))
                        dismissLoader()
                    })
    }

    // Same flow as callApiForCountries, but reads the states field of the body.
    private fun callApiForStates(countryCode:String) {
        if (!NetworkUtilities.isInternet(this)) {
            textViewNoData.text = getString(R.string.no_internet_connection)
            layoutNoInternet.visibility = View.VISIBLE
            recyclerViewRegion.visibility = View.GONE
            return
        }
        showLoader()
        disposableRegions = RetrofitApiClient.createService(ApiInterface::class.java)
                .callAllStatesFromCountry(countryCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        if (response.isSuccessful) {
                            val isDataNullOrEmpty =
                                response.body()?.states.isNullOrEmpty()
                            if (isDataNullOrEmpty) {
                                textViewNoData.text = getString(R.string.no_data_available)
                                layoutNoInternet.visibility = View.VISIBLE
                                recyclerViewRegion.visibility = View.GONE
                            } else {
                                mapRegions =
                                    response.body()?.states ?: hashMapOf()
                                setDataIntoListView(mapRegions)
                            }
                        } else {
                            if (response.code() == 401) {
                                handleAuthorizationFailed()
                            } else {
                                val apiError = ErrorUtils.parseError(response)
                                showToast(apiError.message)
                            }
                        }
                        dismissLoader()
                    }, {
                        showToast(getString(R.string.error_server_error_message))
                        dismissLoader()
                    })
    }

    // Keeps entries whose name starts with the trimmed query, ignoring case. For example, with
    // {"FR":"France","IN":"India","ID":"Indonesia"} the query " in " becomes "in" and keeps India
    // and Indonesia. A null or blank query restores the whole map.
    private fun filterRegionList(string: String?) {
        val filteredText = string?.trim()
        if (filteredText.isNullOrEmpty()) {
            setDataIntoListView(mapRegions)
        } else {
            val regionList: HashMap<String, String> = hashMapOf()
            for ((key, value) in mapRegions) {
                if (value.startsWith(filteredText, true)) {
                    regionList[key] = value
                }
            }
            setDataIntoListView(regionList)
        }
    }

    private fun setDataIntoListView(regions: HashMap<String, String>) {
        // A new layout manager and adapter are built on every call, so each filter pass replaces
        // the whole list.
        recyclerViewRegion.layoutManager = LinearLayoutManager(this)
        // Sorts by name, not code, and toMap keeps that order for the adapter, so
        // {"IN":"India","FR":"France"} is listed as France, then India.
        val sortedRegions = regions.toList().sortedBy { (_, value) -> value }.toMap()
        val mAdapter = SearchAddressListAdapter(sortedRegions, this)
        recyclerViewRegion.adapter = mAdapter
    }

    // Hands the clicked pair back as a Serializable extra under KEY_ADDRESS_INTENT with RESULT_OK,
    // then closes the screen.
    override fun onListItemClick(item: Pair<String, String>) {
        val intent = Intent()
        intent.putExtra(AppAndroidUtils.KEY_ADDRESS_INTENT, item)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onStart() {
        super.onStart()
        if (regionsLoadPending) {
            // The flag is cleared before reloading, so a later onStart reloads only if another
            // request is interrupted.
            regionsLoadPending = false
            setUpDataWithView()
        }
    }

    override fun onStop() {
        super.onStop()
        // Disposing here stops a pending response from touching views after the screen stops.
        // A request cut off here is started again in onStart when the activity comes back.
        if (disposableRegions?.isDisposed == false) {
            regionsLoadPending = true
        }
        disposableRegions?.dispose()
        // The disposed request will never reach its own dismissLoader call, so the loader is
        // dismissed here.
        dismissLoader()
    }
}
