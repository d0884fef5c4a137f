/*
 * Hosts the app's main screen: a sliding side drawer built from a fixed list of menu rows, a
 * bottom navigation bar that swaps the content fragment, and a header showing the stored user's
 * photo, name and mobile. onCreate reads the stored user and the title and icon arrays before
 * building the drawer, because each drawer row is created from those arrays at the same index as
 * its MENU_ constant. Drawer taps go through onItemSelected, which mostly starts other screens,
 * while bottom-bar taps go through onNavigationItemSelected, which swaps fragments. Back presses
 * close the drawer first, then return to the home fragment, then need a second press within two
 * seconds to finish. Logout is a server call whose subscription onStop disposes.
 */
package com.soldarel.connect.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.menu.DrawerAdapter
import com.soldarel.connect.menu.DrawerItem
import com.soldarel.connect.menu.SimpleItem
import com.soldarel.connect.menu.SpaceItem
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.yarolegovich.slidingrootnav.SlidingRootNav
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder

import de.hdodenhof.circleimageview.CircleImageView
import com.soldarel.connect.fragments.AccountFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MainActivity : BaseActivity(), DrawerAdapter.OnItemSelectedListener,
    BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Null until onCreate injects it; every use goes through a safe call or a null check.
     */
    private var slidingRootNav: SlidingRootNav? = null
    /**
     * Set by the first back press on the home fragment and cleared two seconds later by a posted
     * Handler callback; a second press while it is true finishes the activity.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * Indexed by drawer position in createItemFor; slots stay null where the icon array entry is
     * not a resource.
     */
    private var screenIcons: Array<Drawable?>? = null
    private var screenTitles: Array<String>? = null
    /**
     * Held so onStop can dispose an in-flight logout request.
     */
    private var disposableLogout: Disposable? = null

    private var loginAuth: FirebaseAuth? = null
    /**
     * Empty default until onCreate replaces it with the stored user info, which setUpNavHeader
     * then reads.
     */
    private var userData: Data = Data()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loginAuth = FirebaseAuth.getInstance()
        userData = SharedPreferenceManager.getUserInfo(this@MainActivity)
        // The drawer is injected before the header and menu views are looked up, and
        // withSavedState lets it restore its open or closed state after the activity is recreated.
        slidingRootNav = SlidingRootNavBuilder(this)
            .withToolbarMenuToggle(findViewById(R.id.toolbar))
            .withMenuOpened(false)
            .withContentClickableWhenMenuOpened(false)
            .withSavedState(savedInstanceState)
            .withMenuLayout(R.layout.menu_left_drawer)
            .inject()
        // Both arrays must be loaded before initMenu, because building the menu rows reads them by
        // position; if they were still null the rows would get null icons and titles.
        screenTitles = loadScreenTitles()
        screenIcons = loadScreenIcons()
        setUpNavHeader()
        initMenu()
        viewInit()
        replaceWithHomeFragment()
        askMIUserPermission()
    }

    private fun askMIUserPermission() {
        // Exact, case-sensitive match on the manufacturer string; every other device skips the
        // prompt.
        if (Build.MANUFACTURER == "Xiaomi") {
            // Handler() binds to the looper of the thread running onCreate, so the check runs on
            // the UI thread half a second later.
            Handler().postDelayed({
                // Settings.canDrawOverlays exists only from API 23 on, so older versions skip the
                // check.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.canDrawOverlays(this)) {
                        AppAndroidUtils.openAlertDialog(this,
                            "Required Permission",
                            "Enable the " + "Appear on top" + " permission. \n" + "This permission allows an app to show things on top of other apps for the Incoming & Outgoing Call",
                            object : AppAndroidUtils.OnAlertDialogSelectListener {
                                override fun onPositiveButtonClick() {
                                    try {
                                        val intent = Intent(
                                            "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                            Uri.parse("package:" + this@MainActivity.packageName)
                                        )
                                        // The request code comes from SettingsActivity, so the
                                        // result arrives in this activity's onActivityResult under
                                        // that code.
                                        startActivityForResult(intent, SettingsActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE)
                                    } catch (e: Exception) {
                                        // If no screen handles the intent, the exception is only
                                        // logged.
                                        e.printStackTrace()
                                    }
                                }
                            })
                    }
                }
            }, 500)
        }
    }

    private fun initMenu() {
        // The adapter gets a freshly built row list; its positions are the list indices, which
        // onItemSelected compares with the MENU_ constants.
        val adapter = DrawerAdapter(menuItemList)
        adapter.setListener(this)
        val list: RecyclerView = findViewById(R.id.list)
        list.setNestedScrollingEnabled(false)
        list.setLayoutManager(LinearLayoutManager(this))
        list.setAdapter(adapter)
    }

    private fun setUpNavHeader() {
        // The header's photo opens the account summary, shown as the tabs' pages are.
        findViewById<CircleImageView>(R.id.imageViewUser)?.setOnClickListener {
            slidingRootNav?.closeMenu()
            // currentFragment is shared with onBackPressed, so a back press from the account page
            // returns to home unless it equals mHomeFragment. The class's toString text is used as
            // the fragment tag.
            currentFragment = AccountFragment()
            supportFragmentManager.openFragment(currentFragment, AccountFragment::class.java.toString())
        }

        // An empty or missing photo URL falls back to the bundled user image; likewise a blank
        // name shows the admin label and a blank mobile hides its row.
        if (!userData.profile_image.isNullOrEmpty()) {
            Glide.with(this@MainActivity).load(userData.profile_image)
                .into(findViewById<CircleImageView>(R.id.imageViewUser))
        } else {
            Glide.with(this@MainActivity).load(R.drawable.user_img)
                .into(findViewById<CircleImageView>(R.id.imageViewUser))
        }

        if (!userData.name.isNullOrEmpty()) {
            findViewById<TextView>(R.id.textViewName)?.text = userData.name
        } else {
            findViewById<TextView>(R.id.textViewName)?.text = getString(R.string.admin)
        }

        if (userData.mobile.isNullOrEmpty()) {
            findViewById<TextView>(R.id.textViewMobileNumber)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.textViewMobileNumber)?.text = userData.mobile
            findViewById<TextView>(R.id.textViewMobileNumber)?.visibility = View.VISIBLE
        }
    }

    /**
     * Each access builds a new list. The three SpaceItem spacers sit at indices 7, 12 and 17,
     * which is why those numbers have no MENU_ constant; every other index must exist in both
     * resource arrays, or createItemFor throws an out-of-bounds error.
     */
    private val menuItemList: List<DrawerItem<*>>
        get() = mutableListOf<DrawerItem<*>>(
            createItemFor(MENU_MY_ACCOUNT),
            createItemFor(MENU_MY_FAMILY),
            createItemFor(MENU_MY_PRESCRIPTIONS),
            createItemFor(MENU_MY_RECORDS),
            createItemFor(MENU_MY_INVOICES),
            createItemFor(MENU_MY_CERTIFICATES),
            createItemFor(MENU_MY_ACTIVITIES),
            SpaceItem(24),
            createItemFor(MENU_SETTINGS),
            createItemFor(MENU_INVITE_YOUR_FRIENDS),
            createItemFor(MENU_FEEDBACK),
            createItemFor(MENU_WRITE_REVIEW),
            SpaceItem(24),
            createItemFor(MENU_ABOUT_US),
            createItemFor(MENU_TERMS_AND_CONDITIONS),
            createItemFor(MENU_PRIVACY_POLICY),
            createItemFor(MENU_VERSION),
            SpaceItem(24),
            createItemFor(MENU_LOGOUT)
        )

    private fun viewInit() {
        val params = findViewById<Toolbar>(R.id.toolbar)?.layoutParams as RelativeLayout.LayoutParams

        // Only the holyfamilyhospital flavor shows the text title, hides the logo and drops the
        // services and departments tabs from the bottom bar. Layout param heights are in pixels,
        // so 150 and 180 do not scale with screen density.
        if ("holyfamilyhospital" == BuildConfig.FLAVOR) {
            params.height = 150
            findViewById<TextView>(R.id.textViewToolbarTitle)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewToolbarTitle)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageViewAppLogo)?.visibility = View.GONE

            findViewById<BottomNavigationView>(R.id.bottomNav).menu.removeItem(R.id.navigation_services);
            findViewById<BottomNavigationView>(R.id.bottomNav).menu.removeItem(R.id.navigation_departments);
        } else {
            params.height = 180
            findViewById<TextView>(R.id.textViewToolbarTitle)?.visibility = View.GONE
            findViewById<ImageView>(R.id.imageViewAppLogo)?.visibility = View.VISIBLE
        }
        // Reassigning the params makes the toolbar lay out again with the changed height.
        findViewById<Toolbar>(R.id.toolbar)?.layoutParams = params
        findViewById<BottomNavigationView>(R.id.bottomNav)?.setOnNavigationItemSelectedListener(this@MainActivity)
   }

    override fun onItemSelected(position: Int) {

        AppAndroidUtils.hideKeyboard(this)

        // The version row leaves the drawer open and, having no branch below, does nothing; every
        // other position closes the drawer first.
        if (position != MENU_VERSION) {
            slidingRootNav?.closeMenu()
        }
        // Positions matching no constant, such as the spacer indices, fall through every branch
        // after the drawer closes.
        if (position == MENU_MY_ACCOUNT) {
            openMyAccountActivity()
        } else if (position == MENU_MY_FAMILY) {
            openMyFamilyActivity()
        } else if (position == MENU_MY_PRESCRIPTIONS) {
            openMyPrescriptionsActivity()
        } else if (position == MENU_MY_RECORDS) {
            openMyRecordsActivity()
        } else if (position == MENU_MY_INVOICES) {
            openMyInvoicesActivity()
        } else if (position == MENU_MY_CERTIFICATES) {
            openMyCertificatesActivity()
        } else if (position == MENU_MY_ACTIVITIES) {
            openMyActivitiesActivity()
        } else if (position == MENU_SETTINGS) {
            openSettingsActivity()
        } else if (position == MENU_INVITE_YOUR_FRIENDS) {
            AppAndroidUtils.shareApp(this)
        } else if (position == MENU_FEEDBACK) {
            AppAndroidUtils.sendFeedback(this)
        } else if (position == MENU_WRITE_REVIEW) {
            AppAndroidUtils.rateApp(this)
        } else if (position == MENU_ABOUT_US) {
            openAboutUsActivity()
        } else if (position == MENU_TERMS_AND_CONDITIONS) {
            // Terms and privacy both open the in-app web view with a URL and title taken from
            // string resources.
            val termsUrl = getString(R.string.hint_app_terms_url)
            val termsTitle = getString(R.string.hint_terms_amp_conditions)
            openWebViewActivity(termsUrl, termsTitle)
        } else if (position == MENU_PRIVACY_POLICY) {
            val privacyUrl = getString(R.string.hint_app_privacy)
            val privacyTitle = getString(R.string.hint_privacy_policy)
            openWebViewActivity(privacyUrl, privacyTitle)
        } else if (position == MENU_LOGOUT) {
            showLogoutDialog()
           }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        // Tab IDs not listed here do nothing but are still marked selected.
        when (item.itemId) {
            R.id.navigation_activities -> {
                replaceWithActivitiesFragment()
            }

            R.id.navigation_departments -> {
                replaceWithDepartmentsFragment()
            }
            // The family tab opens the side drawer instead of swapping fragments.
            R.id.navigation_family -> {
                slidingRootNav?.openMenu()
            }

            R.id.navigation_home -> {
                replaceWithHomeFragment()
            }

            R.id.navigation_services -> {
                replaceWithServicesFragment()
            }
        }
        // Returning true for every item makes the bar mark the tapped tab as selected, including
        // the family tab.
        return true
    }

    private fun showLogoutDialog() {
        AppAndroidUtils.openAlertDialog(
            this,
            "Logout?",
            "Are you sure want to logout?",
            object : AppAndroidUtils.OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    // Without a network the logout call is never made and the user stays signed
                    // in.
                    if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
                        callLogout()
                    } else {
                        showNoInternetDialog()
                    }
                }
            })
    }

    private fun callLogout() {
        showLoader()
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        val observableCall = apiInterface.callLogout()
        // The request runs on an IO thread and the callbacks run on the main thread, where the
        // loader and dialogs are touched.
        val responseObservable =
            observableCall.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
        disposableLogout = responseObservable.subscribe(
            { commonResponse ->
                dismissLoader()
                // Firebase sign-out happens for any HTTP response, successful or not, but not in
                // the error callback below, so a network failure leaves the Firebase session in
                // place.
                loginAuth?.signOut()
                if (commonResponse.isSuccessful) {
                    showToast(commonResponse.body()?.message)
                    handleAuthorizationFailed()
                } else if (commonResponse.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    // Any other status shows the error message parsed from the response.
                    val apiError = ErrorUtils.parseError(commonResponse)
                    showAPIErrorDialog(apiError.message)
                }
            },
            { error ->
                dismissLoader()
                showErrorDialog()
            }
        )
    }

    override fun onBackPressed() {
        AppAndroidUtils.hideKeyboard(this)
        // Order matters: an open drawer is closed first, then the home fragment goes through the
        // double-press exit, and any other fragment returns to home.
        if (slidingRootNav != null && !slidingRootNav!!.isMenuClosed())
            slidingRootNav?.closeMenu()
        else if (currentFragment == mHomeFragment) {
            onExit()
        } else //click back button from any fragment will navigate to home fragmnet
            replaceWithHomeFragment()
    }

    private fun createItemFor(position: Int): DrawerItem<*> {
        // position indexes both resource arrays; for example createItemFor(MENU_SETTINGS) reads
        // entry 8 of each. Selected and unselected tints are the same, so a selected row looks
        // unchanged.
        return SimpleItem(screenIcons?.get(position), screenTitles?.get(position))
            .withIconTint(color(R.color.Gray_DimGray))
            .withTextTint(color(R.color.black))
            .withSelectedIconTint(color(R.color.Gray_DimGray))
            .withSelectedTextTint(color(R.color.black))
    }

    @ColorInt
    private fun color(@ColorRes res: Int): Int {
        return ContextCompat.getColor(this, res)
    }

    private fun loadScreenTitles(): Array<String> {
        return resources.getStringArray(R.array.ld_activityScreenTitles)
    }

    @SuppressLint("ResourceType")
    private fun loadScreenIcons(): Array<Drawable?> {
        // getResourceId returns the default 0 for entries that are not resource references,
        // leaving those slots null.
        val ta = resources.obtainTypedArray(R.array.ld_activityScreenIcons)
        val icons = arrayOfNulls<Drawable>(ta.length())
        for (i in 0 until ta.length()) {
            val id = ta.getResourceId(i, 0)
            if (id != 0) {
                icons[i] = ContextCompat.getDrawable(this, id)
            }
        }
        // The typed array is recycled once every entry has been read; it must not be read after
        // this call.
        ta.recycle()
        return icons
    }

    private fun onExit() {
        try {
            // A second press within the 2000 ms window finishes the activity; for example presses
            // 1.5 s apart exit, while presses 2.5 s apart just show the toast again.
            if (doubleBackToExitPressedOnce) {
                finish()
                return
            }
            this.doubleBackToExitPressedOnce = true
            Toast.makeText(
                this,
                resources.getString(R.string.hint_press_again),
                Toast.LENGTH_SHORT
            ).show()
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        // Disposing drops a logout still in flight, so its callbacks, including the Firebase
        // sign-out, never run for that request; the loader is dismissed either way.
        if (disposableLogout != null) {
            disposableLogout?.dispose()
        }
        dismissLoader()
    }

    companion object {
        /**
         * Each value is an adapter position in menuItemList, not an ID; the gaps at 7, 12 and 17
         * are the spacers, so adding or moving a row means shifting these numbers and both
         * resource arrays together.
         */
        val MENU_MY_ACCOUNT = 0
        val MENU_MY_FAMILY = 1
        val MENU_MY_PRESCRIPTIONS = 2
        val MENU_MY_RECORDS = 3
        val MENU_MY_INVOICES = 4
        val MENU_MY_CERTIFICATES = 5
        val MENU_MY_ACTIVITIES = 6
        val MENU_SETTINGS = 8
        val MENU_INVITE_YOUR_FRIENDS = 9
        val MENU_FEEDBACK = 10
        val MENU_WRITE_REVIEW = 11
        val MENU_ABOUT_US = 13
        val MENU_TERMS_AND_CONDITIONS = 14
        val MENU_PRIVACY_POLICY = 15
        val MENU_VERSION = 16
        val MENU_LOGOUT = 18
    }
}
