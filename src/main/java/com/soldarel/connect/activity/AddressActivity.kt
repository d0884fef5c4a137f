/*
 * Lets the user edit a single postal address that is prefilled from SharedPreferenceManager on
 * create and written back there on Save once every field passes validation. Country and state are
 * picked through SearchAddressActivity, started for a result. The returned code is kept in
 * countryCode or stateCode, and the display name goes into the matching text field. Codes and text
 * fields must stay in step: choosing a different country empties the state, and clearing the form
 * resets both codes.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.dashboardNotifications.AddressAttributes
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager

class AddressActivity : BaseActivity() {

    /**
     * These request codes let onActivityResult tell a country pick from a state pick.
     */
    private val reqCodeCountry = 1
    private val reqCodeStates = 2

    /**
     * These hold the picked identifiers, which are never shown on screen. An empty string means
     * nothing has been picked.
     */
    private var countryCode = ""
    private var stateCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)

        setUpDataWithView()
    }

    fun onCancelButtonClick(view: View) {
        onBackPressed()
    }

    fun onClearButtonClick(view: View) {
        clearData()
    }

    /**
     * Checks run in field order and stop at the first failure, so only one toast appears. The pin
     * code must be exactly 6 characters after trimming, so " 12345 " gives 5 and is rejected.
     * Country and state are checked by their displayed text, not by their codes.
     */
    fun onSaveButtonClick(view: View) {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.editTextAddress1).text.trim().toString())) {
            showToast(getString(R.string.error_address_1))
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.editTextAddress2).text.trim().toString())) {
            showToast(getString(R.string.error_address_2))
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.editTextArea).text.trim().toString())) {
            showToast(getString(R.string.error_area))
            return
        }
        if (findViewById<EditText>(R.id.editTextPinCode).text.trim().length != 6) {
            showToast(getString(R.string.error_pincode))
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.editTextCountry).text.trim().toString())) {
            showToast(getString(R.string.error_country_name))
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.editTextStates).text.trim().toString())) {
            showToast(getString(R.string.error_state_name))
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.editTextCity).text.trim().toString())) {
            showToast(getString(R.string.error_city_name))
            return
        }
        // Every text value is trimmed by text(), while the country and state codes come from the
        // fields rather than from the screen.
        SharedPreferenceManager.setPostalAddress(
            this, AddressAttributes(
                address = text(R.id.editTextAddress1), address_line2 = text(R.id.editTextAddress2),
                area = text(R.id.editTextArea), postal_code = text(R.id.editTextPinCode),
                country = countryCode, country_name = text(R.id.editTextCountry),
                state = stateCode, state_name = text(R.id.editTextStates), city = text(R.id.editTextCity)
            )
        )
        finish()
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.trim().toString()

    /**
     * The country search passes 1 to getIntent, while the state search passes 2 plus the current
     * countryCode.
     */
    fun onEditTextCountryClick(view: View) {
        startActivityForResult(
            SearchAddressActivity.getIntent(this, 1),
            reqCodeCountry
        )
    }

    fun onEditTextStatesClick(view: View) {
        // A state search needs a country code to search within, so it is blocked until a country
        // has been picked.
        if (countryCode.isEmpty()) {
            showToast(getString(R.string.error_select_country))
            return
        }
        startActivityForResult(
            SearchAddressActivity.getIntent(
                this,
                2,
                countryCode
            ), reqCodeStates
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK, such as the user backing out, leaves the form unchanged. An OK
        // result must carry a Pair under KEY_ADDRESS_INTENT, with the code first and the display
        // name second; otherwise the !! throws.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == reqCodeCountry) {
                val pair =
                    (data!!.extras?.get(AppAndroidUtils.KEY_ADDRESS_INTENT) as? Pair<String, String>)!!
                // A state picked for the old country would be stale, so it is cleared. Picking the
                // same country again keeps the chosen state.
                if (pair.first != countryCode) {
                    stateCode = ""
                    findViewById<EditText>(R.id.editTextStates).setText("")
                }
                countryCode = pair.first
                findViewById<EditText>(R.id.editTextCountry).setText(pair.second)
            } else if (requestCode == reqCodeStates) {
                val pair =
                    (data!!.extras?.get(AppAndroidUtils.KEY_ADDRESS_INTENT) as? Pair<String, String>)!!
                stateCode = pair.first
                findViewById<EditText>(R.id.editTextStates).setText(pair.second)
            }
        }
    }

    /**
     * The codes are reset along with the text, so a later state search again requires a new
     * country pick.
     */
    private fun clearData() {
        findViewById<EditText>(R.id.editTextAddress1).setText("")
        findViewById<EditText>(R.id.editTextAddress2).setText("")
        findViewById<EditText>(R.id.editTextArea).setText("")
        findViewById<EditText>(R.id.editTextPinCode).setText("")
        findViewById<EditText>(R.id.editTextCountry).setText("")
        countryCode = ""
        findViewById<EditText>(R.id.editTextStates).setText("")
        stateCode = ""
        findViewById<EditText>(R.id.editTextCity).setText("")
    }

    private fun setUpDataWithView() {
        // With no saved address the form stays empty. Null codes become "" so that the emptiness
        // checks elsewhere still work.
        val address = SharedPreferenceManager.getPostalAddress(this) ?: return
        findViewById<EditText>(R.id.editTextAddress1).setText(address.address)
        findViewById<EditText>(R.id.editTextAddress2).setText(address.address_line2)
        findViewById<EditText>(R.id.editTextArea).setText(address.area)
        findViewById<EditText>(R.id.editTextPinCode).setText(address.postal_code)
        countryCode = address.country ?: ""
        findViewById<EditText>(R.id.editTextCountry).setText(address.country_name)
        stateCode = address.state ?: ""
        findViewById<EditText>(R.id.editTextStates).setText(address.state_name)
        findViewById<EditText>(R.id.editTextCity).setText(address.city)
    }

}
