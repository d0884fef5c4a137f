/*
 * Lists the family members held in the shared BaseFragment.childrenList and rebuilds that list
 * from memory without a network call. The screen shows a merge button when there is more than one
 * member and an add member link otherwise. A tap on a member opens either the case paper or the QR
 * code screen. Opening the merge screen or the add patient screen goes through listeners set in
 * onCreate. When the add screen or the case paper returns OK, onActivityResult fetches the family
 * again, rewrites the shared list and rebuilds the view. onStop disposes that fetch.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.soldarel.connect.R
import com.soldarel.connect.adapters.MyFamilyAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickTypeListener
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_family.*

class MyFamilyActivity : BaseActivity(), OnListItemClickTypeListener<Children> {

    // The children refetch started in onActivityResult; onStop disposes it.
    private var disposableGetChildList: Disposable? = null

    companion object {
        fun getIntent(activity: Activity): Intent {
            return Intent(activity, MyFamilyActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_family)
        val title = getString(R.string.menu_my_family)
        setUpActivityToolBar(title)
        // The list comes from memory first; the network check below only changes the placeholder.
        setUpDataWithView()
        // This runs after setUpDataWithView, so without network the no internet placeholder is
        // shown even when members were listed.
        if (!AppAndroidUtils.isNetWorkAvailable()) {
            layoutNoInternet.visibility = View.VISIBLE
            textViewNoData?.text = getString(R.string.no_internet_connection)
            textViewRetry?.visibility = View.GONE
            // This retry only rebuilds the list from memory; it does not fetch.
            textViewRetry?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    AppAndroidUtils.hideKeyboard(this@MyFamilyActivity)
                    setUpDataWithView()
                }
            })
        }
        buttonMergePatient.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                AppAndroidUtils.hideKeyboard(this@MyFamilyActivity)
                // The merge screen gets the shared childrenList as it stands, not the filtered
                // list shown here.
                startActivity(MergeFamilyMemberActivity.getIntent(this@MyFamilyActivity, BaseFragment.childrenList))
                AppAndroidUtils.startFwdAnimation(this@MyFamilyActivity)
            }
        })
        textViewAddFamilyMember?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                AppAndroidUtils.hideKeyboard(this@MyFamilyActivity)
                val intentAddFamilyMember = Intent(this@MyFamilyActivity, AddPatientActivity::class.java)
                // Request code 1239 is matched in onActivityResult to trigger the refetch.
                startActivityForResult(intentAddFamilyMember, 1239)
            }
        })
    }

    // Builds a new adapter on every call. Example: childrenList holding two members plus the
    // "Empty" entry gives a list of 2, so merge is shown and add is hidden; one member shows add
    // instead.
    private fun setUpDataWithView() {
        val list = mutableListOf<Children>()
        for (children in BaseFragment.childrenList){
            // Members whose aadhaar_no is "Empty" are left out of the list
            if(children.aadhaar_no != "Empty"){
                list.add(children)
            }
        }
        recyclerViewChildrenList?.adapter = MyFamilyAdapter(list, this)
        if (list.size > 1){
            buttonMergePatient.visibility = View.VISIBLE
            textViewAddFamilyMember?.visibility = View.GONE
        } else {
            buttonMergePatient.visibility = View.GONE
            textViewAddFamilyMember?.visibility = View.VISIBLE
        }
        // An empty filtered list shows the placeholder with the no family member hint in place of
        // the recycler.
        if (list.isEmpty()) {
            layoutNoInternet.visibility = View.VISIBLE
            recyclerViewChildrenList?.visibility = View.GONE
            textViewNoData?.text = getString(R.string.hint_no_family_member_found)
        } else {
            layoutNoInternet.visibility = View.GONE
            recyclerViewChildrenList?.visibility = View.VISIBLE
        }

    }

    // type picks the target: "doctor" opens patient details, "patient" opens the QR code screen,
    // and any other value does nothing. Nothing opens while childrenList is empty.
    override fun onListItemClick(item: Children, type: String) {
        if (BaseFragment.childrenList.size > 0) {
            if (type == "doctor") {
                // Request code 101 brings this screen back through onActivityResult, which reloads
                // the family on RESULT_OK.
                startActivityForResult(
                    MedicalHistoryActivity.getIntent(
                        this,
                        MedicalHistoryActivity.ENTRY_CASE_PAPER,
                        0,
                        item
                    ), 101
                )
                overridePendingTransition(R.anim.slide_up_info, R.anim.slide_up)
            } else if (type == "patient") {
                startActivity(PatientQRCodeActivity.getIntent(this, item))
                overridePendingTransition(R.anim.slide_up_info, R.anim.slide_up)
            }
        }
    }

    /**
     * A member added from here (request 1239) or edited in its case paper (request 101) is not in
     * BaseFragment.childrenList yet: the family is fetched again the way the Home tab loads it (real
     * members, then the "Empty" add entry) and the list is rebuilt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 1239 || requestCode == 101) && resultCode == Activity.RESULT_OK) {
            showLoader()
            disposableGetChildList = RetrofitApiClient.createService(ApiInterface::class.java)
                .callGetChildrenDetails(SharedPreferenceManager.getUserId(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dismissLoader()
                    if (response.isSuccessful) {
                        // The list is cleared, refilled, then given the "Empty" entry last. A null
                        // body or null children list leaves only that entry, which
                        // setUpDataWithView filters out, so the no family member hint appears.
                        BaseFragment.childrenList.clear()
                        BaseFragment.childrenList.addAll(response.body()?.data?.children ?: arrayListOf())
                        BaseFragment.childrenList.add(Children("Empty"))
                        setUpDataWithView()
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        // On this screen, failures show a dialog and not the placeholder layout.
                        showAPIErrorDialog(ErrorUtils.parseError(response).message)
                    }
                }, {
                    dismissLoader()
                    showErrorDialog()
                })
        }
    }

    override fun onStop() {
        super.onStop()
        // The loader is dismissed only when the refetch was still running; dispose then stops its
        // callbacks.
        if (disposableGetChildList?.isDisposed == false) dismissLoader()
        disposableGetChildList?.dispose()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }
}
