/*
 * Shows a patient's handouts: on start it loads a trending list with favourites flagged, and it
 * swaps to a search result list when a search runs. Every request checks connectivity first, runs
 * through RxJava with a Retrofit service, and on its response toggles a shared set of views: a
 * progress bar, a scroll container, a status text, and two lists. The fragment is also the click
 * listener for both list adapters, so row taps, deletes, likes and favourites all come back here
 * as network calls. Each request keeps its Disposable in a field, and onDestroyView disposes them
 * all.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.activity.WebViewActivity
import com.soldarel.connect.adapters.DashboardHandoutListAdapter
import com.soldarel.connect.adapters.OnHandoutClickListener
import com.soldarel.connect.adapters.SearchHandoutListAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnSeparateHandoutItemClickListener
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.handouts.HandoutData
import com.soldarel.connect.model.handouts.HandoutListingResponse
import com.soldarel.connect.model.handouts.HandoutSetFavouriteRequest
import com.soldarel.connect.model.handouts.HandoutSetLikeRequest
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer

/**
 * Listens for clicks from two adapters: the dashboard adapter uses OnHandoutClickListener and the
 * search adapter uses OnSeparateHandoutItemClickListener, so one instance handles row taps,
 * deletes, likes and favourites from both lists.
 */
class HandoutFragment : BaseFragment(), OnHandoutClickListener, OnSeparateHandoutItemClickListener {

    /**
     * Each field holds the latest subscription of one request kind, so onDestroyView can dispose
     * it.
     */
    private var disposableHandoutList: Disposable? = null
    private var disposableSearchHandouts: Disposable? = null
    private var disposableDeleteHandout: Disposable? = null
    private var disposableSetLikeFavourite: Disposable? = null

    /**
     * Starts as an empty Children and is replaced only when the arguments carry "selected_child";
     * the requests below read the child id from MedicalHistoryActivity.selectedChild instead.
     */
    private var selectedPatient: Children = Children()
    /**
     * Cancelled in onDestroy.
     */
    var timer: Timer = Timer()
    /**
     * Holds the rows shown by the search adapter; a delete removes an entry here by its position
     * and then refreshes the search RecyclerView.
     */
    private var searchHandoutList: ArrayList<HandoutData> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_handout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Arguments are optional; with no bundle or no key, the default empty Children stays, and
        // a null parcelable also falls back to an empty one.
        arguments?.let {
            if (it.containsKey("selected_child")) {
                selectedPatient = it.getParcelable("selected_child") ?: Children()
            }
        }

    }

    /**
     * The view already exists at this point, so setUpDataWithView can call requireView without
     * failing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpDataWithView()
    }

    /**
     * Starts the trending load first, then registers the search watcher on the text field, handing
     * it this fragment.
     */
    private fun setUpDataWithView() {
        callTrendingAndFavouriteHandoutsApi()
        requireView().findViewById<EditText>(R.id.editTextSearchHandout)
            ?.addTextChangedListener(HandoutSearchWatcher(this))
    }

    //for searching handouts
    fun callSearchHandoutsApi(search: String) {
        // Without a connection no request is made and the offline message is shown. Otherwise the
        // progress bar replaces the content and the search runs for the selected child. The first
        // ten results then replace the trending list in the separate list.
        if (NetworkUtilities.isInternet(requireActivity())) {
            requireView().findViewById<TextView>(R.id.textViewNoInternet)?.visibility = View.GONE
            showProgressDialog()
            val api: ApiInterface =
                RetrofitApiClient.createService(ApiInterface::class.java)
            // A null child id is sent as an empty string. subscribeOn moves the call to the IO
            // scheduler, and observeOn brings the callbacks to the main thread, so the view
            // updates below run on the UI thread.
            disposableSearchHandouts = api.callSearchHandoutListAPI(
                MedicalHistoryActivity.selectedChild.id ?: "", search
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        // Dismissing before the body check restores the scroll container on every
                        // successful response, including an empty body.
                        dismissProgressDialog()
                        if (response.body() != null) {
                            try {
                                // Only the first ten results are kept: 25 results give 10 rows, 4
                                // give 4. A null result list gives null and takes the empty
                                // branch.
                                val tempSearchHandoutList = response.body()?.result?.take(10)
                                if (tempSearchHandoutList == null || tempSearchHandoutList.isEmpty()) {
                                    // With no results, the content and progress bar are hidden,
                                    // and the status text shows the no-data string in place of the
                                    // offline one.
                                    requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility =
                                        View.GONE
                                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                                        View.GONE
                                    requireView().findViewById<TextView>(R.id.textViewNoInternet)?.visibility =
                                        View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.textViewNoInternet)?.text =
                                        getString(R.string.no_data_available)

                                } else {
                                    AppAndroidUtils.hideKeyboard(requireActivity())
                                    //Set List Data
                                    requireView().findViewById<RecyclerView>(R.id.recyclerViewTrendingHandouts)?.visibility =
                                        View.GONE
                                    // Search results take the place of the trending list: the
                                    // trending list and its error text are hidden, and the
                                    // separate list is shown with a new layout manager.
                                    requireView().findViewById<TextView>(R.id.textViewErrorNoTrendingHandouts)?.visibility =
                                        View.GONE
                                    requireView().findViewById<RecyclerView>(R.id.recyclerViewSeparateHandouts)?.visibility =
                                        View.VISIBLE
                                    requireView().findViewById<RecyclerView>(R.id.recyclerViewSeparateHandouts)?.layoutManager =
                                        LinearLayoutManager(requireActivity())
                                    // The results are copied into a new ArrayList that becomes
                                    // searchHandoutList, so the positions a delete later receives
                                    // refer to this list.
                                    searchHandoutList = ArrayList(tempSearchHandoutList)
                                    val adapter = SearchHandoutListAdapter(
                                        searchHandoutList, requireActivity(), this
                                    )
                                    requireView().findViewById<RecyclerView>(R.id.recyclerViewSeparateHandouts)?.adapter =
                                        adapter
                                }
                            } catch (ex: Exception) {
                                // Any exception while filling the views ends in a generic toast,
                                // with the progress bar hidden again.
                                dismissProgressDialog()
                                showToast("Something went wrong.")
                            }
                        } else {
                            showToast(getString(R.string.no_data_available))
                        }
                    } else {
                        // A 401 goes to handleAuthorizationFailed. Any other error status is
                        // parsed by ErrorUtils, and its message is shown.
                        if (response.code() == 401) {
                            dismissProgressDialog()
                            handleAuthorizationFailed()

                        } else {
                            val error1 = ErrorUtils.parseError(response)
                            showToast(error1.message)
                            dismissProgressDialog()
                        }
                    }
                }, {
                    // Runs when the call itself fails, with no HTTP response at all.
                    showToast(getString(R.string.error_server_error_message))
                    dismissProgressDialog()
                })
        } else {
            // Offline: the progress bar and content are hidden, and the status text shows the
            // no-connection string.
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.textViewNoInternet)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewNoInternet)?.text =
                getString(R.string.no_internet_connection)
        }
    }

    //for get trending and favourite handouts
    fun callTrendingAndFavouriteHandoutsApi() {
        // Loads trending and favourite handouts for the stored user and the selected child. The
        // progress bar is dismissed on any response, and a successful body, null or not, goes to
        // setDataForTrendingAndFavouriteHandouts.
        if (NetworkUtilities.isInternet(requireActivity())) {
            requireView().findViewById<TextView>(R.id.textViewNoInternet)?.visibility = View.GONE
            // The user id is read from SharedPreferenceManager on each call.
            val userId = SharedPreferenceManager.getUserId(requireActivity())
            showProgressDialog()
            val api: ApiInterface =
                RetrofitApiClient.createService(ApiInterface::class.java)
            disposableHandoutList = api.callGetHandoutListAPI(
                userId, MedicalHistoryActivity.selectedChild.id ?: ""
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dismissProgressDialog()
                    if (response.isSuccessful) {
                        // The keyboard is hidden so the list isn't covered after loading.
                        AppAndroidUtils.hideKeyboard(requireActivity())
                        //set data
                        setDataForTrendingAndFavouriteHandouts(response.body())


                    } else {
                        if (response.code() == 401) {
                            handleAuthorizationFailed()

                        } else {
                            val error1 = ErrorUtils.parseError(response)
                            showToast(error1.message)
                        }
                    }
                }, {
                    showToast(getString(R.string.error_server_error_message))
                    dismissProgressDialog()
                })
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.textViewNoInternet)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewNoInternet)?.text =
                getString(R.string.no_internet_connection)
        }
    }

    /**
     * Flags each child handout whose id matches a favourite, then shows child_handouts in the
     * trending list. Example: favourite ids {3} and child ids {1, 3, 5} set mark_as_favourite on
     * item 3 only. The flag is only ever set to true here, never cleared. The nested loop compares
     * every favourite with every child handout.
     */
    private fun setDataForTrendingAndFavouriteHandouts(handoutListingResponse: HandoutListingResponse?) {
        if (handoutListingResponse?.child_handouts != null && handoutListingResponse.child_handouts.isNotEmpty()) {
            if (!handoutListingResponse.favourites.isNullOrEmpty()) {
                for (item1 in handoutListingResponse.favourites) {
                    handoutListingResponse.child_handouts.forEachIndexed { index, item2 ->
                        if (item1.id == item2.id) {
                            item2.mark_as_favourite = true
                            handoutListingResponse.child_handouts[index] == item2
                        }
                    }
                }
            }
            //Set List Data
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTrendingHandouts)?.layoutManager =
                LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
            // The adapter receives child_handouts with the favourite flags already set, so rows
            // can show them from the first bind.
            val adapter = DashboardHandoutListAdapter(
                handoutListingResponse.child_handouts, requireActivity(), this
            )
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTrendingHandouts)?.adapter =
                adapter
            //Show data in list
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTrendingHandouts)?.visibility =
                View.VISIBLE
        } else {
            // A null response, null child_handouts or an empty list all hide the trending list and
            // show its error text.
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTrendingHandouts)?.visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.textViewErrorNoTrendingHandouts)?.visibility =
                View.VISIBLE
        }
        // In every case the search list and its error are hidden, so this method always returns
        // the screen to the trending view.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSeparateHandouts)?.visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.textViewErrorNoHandouts)?.visibility = View.GONE
    }

    /**
     * Deletes one handout for the user and the selected child. On success it removes the entry at
     * position from searchHandoutList, refreshes the search list, sets
     * MedicalHistoryActivity.profileUpdated, and shows the server message. A 401 goes to
     * handleAuthorizationFailed; other error codes show the parsed message.
     */
    private fun callDeleteHandoutApi(userId: String, handoutId: String, position: Int) {
        if (NetworkUtilities.isInternet(requireActivity())) {
            requireView().findViewById<TextView>(R.id.textViewNoInternet)?.visibility = View.GONE
            showProgressDialog()
            val api: ApiInterface =
                RetrofitApiClient.createService(ApiInterface::class.java)
            disposableDeleteHandout = api.callDeleteHandout(
                userId, MedicalHistoryActivity.selectedChild.id ?: "", handoutId
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dismissProgressDialog()
                    if (response.isSuccessful) {
                        AppAndroidUtils.hideKeyboard(requireActivity())
                        // A successful delete removes the row, marks
                        // MedicalHistoryActivity.profileUpdated and shows the server message.
                        searchHandoutList.removeAt(position)
                        // notifyDataSetChanged rebinds the whole list, so the rows after the
                        // removed one shift up by one position.
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewSeparateHandouts)?.adapter?.notifyDataSetChanged()
                        MedicalHistoryActivity.profileUpdated = true
                        showToast(response.body()?.message)
                    } else {
                        if (response.code() == 401) {
                            handleAuthorizationFailed()

                        } else {
                            val error1 = ErrorUtils.parseError(response)
                            showToast(error1.message)
                        }
                    }
                }, {
                    showToast(getString(R.string.error_server_error_message))
                    dismissProgressDialog()
                })
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.textViewNoInternet)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewNoInternet)?.text =
            getString(R.string.no_internet_connection)
        }
    }

    /**
     * One path serves both like and favourite: isLike picks the endpoint and isMarked is the new
     * state. It uses showLoader and dismissLoader instead of the progress bar, so the list stays
     * visible while the call runs.
     */
    private fun callSetHandoutLikeFavouriteApi(
        handoutId: String, isMarked: Boolean, isLike: Boolean, position: Int
    ) {
        // Offline, only a toast is shown and no request is made.
        if (!NetworkUtilities.isInternet(requireActivity())) {
            showToast(getString(R.string.hint_networkError))
            return
        }
        showLoader()
        val api: ApiInterface =
            RetrofitApiClient.createService(ApiInterface::class.java)
        // Both request bodies carry the selected child id and the checked state; the handout id
        // goes as a separate argument.
        val observable =
            if (isLike) api.callSetLike(
                handoutId, HandoutSetLikeRequest(
                    MedicalHistoryActivity.selectedChild.id,
                    isMarked
                )
            )
            else api.callSetFavourite(
                handoutId, HandoutSetFavouriteRequest(
                    MedicalHistoryActivity.selectedChild.id, isMarked
                )
            )
        disposableSetLikeFavourite = observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->

                when {
                    response.isSuccessful -> {
                        AppAndroidUtils.hideKeyboard(requireActivity())
                        // Only a favourite change shows the server message; a like succeeds
                        // without a toast.
                        if (!isLike) {
                            showToast(response.body()?.message)
                        }
                        // A successful like or favourite sets the same profileUpdated flag that a
                        // delete sets.
                        MedicalHistoryActivity.profileUpdated = true
                    }
                    response.code() == 401 -> {
                        handleAuthorizationFailed()
                    }
                    else -> {
                        val error1 = ErrorUtils.parseError(response)
                        showToast(error1.message)
                    }
                }

                // Runs after every branch of the when, so the loader is dismissed for success, 401
                // and other errors alike.
                dismissLoader()
            }, {
                showToast(getString(R.string.error_server_error_message))
                dismissLoader()
            })
    }

    /**
     * Opens a search row in WebViewActivity with its shareable link and handout type. Kotlin's
     * toString on a null value yields the text "null".
     */
    override fun onSeparateHandoutItemClick(item: HandoutData) {
        startActivity(
            WebViewActivity.getIntent(
                requireActivity(),
                item.shareable_link.toString(),
                getString(R.string.hint_handout_detail),
                item.handout_type.toString()
            )
        )
    }

    /**
     * The delete only runs after the user confirms in the alert dialog; closing the dialog any
     * other way sends no request.
     */
    override fun onDeleteHandoutCard(item: Pair<Int, HandoutData>) {
        AppAndroidUtils.openAlertDialog(requireActivity(),
            "Delete Handout?",
            "Are you sure want to delete this handout?",
            object : AppAndroidUtils.OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    // item.first is the row position from the adapter; it is passed through so the
                    // success callback can remove that entry from searchHandoutList.
                    callDeleteHandoutApi(
                        SharedPreferenceManager.getUserId(requireActivity()), item.second.id ?: "",
                        item.first
                    )
                }
            })
    }

    /**
     * A like click passes the checked state and isLike = true to the shared like/favourite call.
     */
    override fun onClickOfLikeButton(isChecked: Boolean, item: Pair<Int, HandoutData>) {
        callSetHandoutLikeFavouriteApi(item.second.id ?: "", isChecked, isLike = true, item.first)
    }

    /**
     * A favourite click takes the same path with isLike = false, which also shows the server
     * message on success.
     */
    override fun onClickOfFavouriteButton(isChecked: Boolean, item: Pair<Int, HandoutData>) {
        callSetHandoutLikeFavouriteApi(item.second.id ?: "", isChecked, isLike = false, item.first)
    }

    /**
     * "Showing progress" means swapping the whole scroll container for the progress bar;
     * dismissProgressDialog swaps them back.
     */
    private fun showProgressDialog() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility = View.GONE
    }

    private fun dismissProgressDialog() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)?.visibility =
            View.VISIBLE
    }

    /**
     * Opens a trending row the same way a search row opens, except that activity is passed here
     * where onSeparateHandoutItemClick passes requireActivity().
     */
    override fun onHandoutClick(item: HandoutData) {
            startActivity(
                WebViewActivity.getIntent(
                    activity,
                    item.shareable_link.toString(),
                    getString(R.string.hint_handout_detail),
                    item.handout_type.toString()
                )
            )
    }


    /**
     * Disposing cancels any request still in flight, so its callbacks never reach the view after
     * it is destroyed. Requests keep running while the fragment is only stopped. The loader of an
     * unfinished like or favourite call is dismissed here, as its callback no longer does it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposableHandoutList?.dispose()
        disposableSearchHandouts?.dispose()
        disposableDeleteHandout?.dispose()
        if (disposableSetLikeFavourite?.isDisposed == false) dismissLoader()
        disposableSetLikeFavourite?.dispose()
    }

    override fun onDestroy() {
        // The timer is cancelled before super.onDestroy, when the fragment itself is destroyed
        // rather than only its view.
        timer.cancel()
        super.onDestroy()
    }
}
