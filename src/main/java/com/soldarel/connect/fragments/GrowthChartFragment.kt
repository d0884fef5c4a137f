/*
 * Shows a child's growth charts in a swipeable pager and a form for weight, height and other
 * vitals, and uploads each new record to the server. Order matters: onViewCreated reads the
 * starting page, then onActivityCreated builds the charts and wires the form through
 * setUpDataWithView and setUpViewListener. Typing weight or height refreshes the BMI. The record
 * button runs validateData, which builds a request and hands it to callAddUploadWeightHeightApi,
 * and a successful upload clears the form and calls setUpDataWithView again. Patient age and the
 * selected child are read through MedicalHistoryActivity's class-level members, and the upload's
 * Disposable is kept so onStop can cancel it.
 */
package com.soldarel.connect.fragments

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.soldarel.connect.R
import com.soldarel.connect.activity.FullScreenGraphActivity
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.activity.ViewAnthropometryActivity
import com.soldarel.connect.adapters.DoctorPagerAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.model.graph.AddAnthropometry
import com.soldarel.connect.model.graph.AddWeightHeightRequest
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppDateTimeUtils
import com.google.android.material.tabs.TabLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date
import java.util.Locale

class GrowthChartFragment : BaseFragment() {
    /**
     * Index of the chart page to open first, taken from the "position" argument. Only 0, 1 or 2
     * are applied by setUpDataWithView; any other value leaves the pager on its default page.
     */
    private var selectedPagePosition: Int = 0
    /**
     * Kept so onStop can cancel a running upload; each upload replaces it.
     */
    private var disposableUploadWeightHeight: Disposable? = null

    /**
     * One request code serves both the full-screen chart screen and the vitals history screen, so
     * returning from either reloads the charts.
     */
    private val reqCode = 1
    /**
     * Record date as yyyy-MM-dd, written by setSelectedDate and joined with the current time of
     * day when a request is built. It stays empty until setUpDataWithView first runs.
     */
    private var selectedRecordDate = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_growth_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read here, before onActivityCreated builds the pager, so the first build already uses
        // it. Missing arguments give 0.
        selectedPagePosition = arguments?.getInt("position") ?: 0
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Charts and form listeners are set up only at this point, because both look up views
        // through requireView.
        setUpDataWithView()
        setUpViewListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The vitals history (edits, deletes) and the full-screen charts come back here: the
        // charts reload.
        if (requestCode == reqCode) {
            setUpDataWithView()
        }
    }

    private fun setUpViewListener() {
        // Weight and height each refresh the BMI once they hold text. Clearing one of them leaves
        // the last BMI on screen.
        requireView().findViewById<EditText>(R.id.editTextWeight).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty())
                    updateBMI()
            }
        })
        requireView().findViewById<EditText>(R.id.editTextHeight).addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty())
                    updateBMI()
            }
        })
    }

    private fun updateBMI() {
        // BMI is only shown from 60 months of age on
        if (MedicalHistoryActivity.patientAgeInMonth >= 60) {
            val wt = requireView().findViewById<EditText>(R.id.editTextWeight).text.toString()
            val ht = requireView().findViewById<EditText>(R.id.editTextHeight).text.toString()
            // Both values are needed. If either is empty, the BMI field and its labels keep their
            // current state.
            if (wt.isNotEmpty() && ht.isNotEmpty()) {
                // Example: weight 25 and height 100 give 10000 × 25 / (100 × 100) = 25.0, shown as
                // "25" once ".0" is dropped. Weight 20 and height 110 give about 16.53, which is
                // shown with all its digits.
                val bmi = (10000 * wt.toDouble()) / (ht.toDouble() * ht.toDouble())
                requireView().findViewById<EditText>(R.id.editTextBMI).setText(bmi.toString().removeSuffix(".0"))
                requireView().findViewById<TextView>(R.id.textViewBMIHeader)?.visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.editTextBMI)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textViewBMIUnit)?.visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.textViewBMIHeader)?.visibility = View.GONE
            requireView().findViewById<EditText>(R.id.editTextBMI)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textViewBMIUnit)?.visibility = View.GONE
        }
    }

    /**
     * Rebuilds the chart pager from the selected child's relevant parameters and wires the record
     * form. It runs at start, after either result screen returns and after each successful upload,
     * so each run also resets the record date to today and reattaches the listeners.
     */
    fun setUpDataWithView() {

        if (MedicalHistoryActivity.patientAgeInMonth >= 216) {
            //Hide the growth charts from 216 months (18 years) of age on
            requireView().findViewById<ViewPager>(R.id.viewPagerGraph)?.visibility = View.GONE
            requireView().findViewById<TabLayout>(R.id.tabIndicator)?.visibility = View.GONE


        } else {
            // One chart page is made per relevant parameter, in list order; an empty list gives an
            // empty pager.
            val listOfRelevantFactor = MedicalHistoryActivity.selectedChild.relevant_anthropometical_parameters
            val doctorFragmentList = mutableListOf<Fragment>()

            //Add Fragment according to the Relevant Anthropometry Parameters
            for (position in listOfRelevantFactor.indices) {
                // Each page gets its parameter, its index and the child's chart type in upper
                // case, or null when the child has no chart type.
                doctorFragmentList.add(
                        LineGraphFragment.newInstance(listOfRelevantFactor[position], position,
                                MedicalHistoryActivity.selectedChild.assigned_chart_type?.uppercase(Locale.getDefault())))
            }

            // Each run makes a new adapter that replaces the old one. It uses the child fragment
            // manager, so the pages belong to this fragment.
            val viewPagerAdapter = DoctorPagerAdapter(childFragmentManager, doctorFragmentList)
            requireView().findViewById<ViewPager>(R.id.viewPagerGraph)?.adapter = viewPagerAdapter

            //setting the data with the tab indicator
            requireView().findViewById<TabLayout>(R.id.tabIndicator)?.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPagerGraph))
            // Passing true asks the pager to draw its pages in reverse order for the depth effect
            // of DepthPageTransformer.
            requireView().findViewById<ViewPager>(R.id.viewPagerGraph)?.setPageTransformer(true, DepthPageTransformer())
            requireView().findViewById<ViewPager>(R.id.viewPagerGraph)?.visibility = View.VISIBLE
            requireView().findViewById<TabLayout>(R.id.tabIndicator)?.visibility = View.VISIBLE
        }

        // This is applied even when the pager was hidden for ages of 216 months and over.
        when (selectedPagePosition) {
        0, 1, 2 -> {
            requireView().findViewById<ViewPager>(R.id.viewPagerGraph)?.currentItem = selectedPagePosition
        }

    }
    // Inside the full-screen screen this fragment shows only the charts, with no full-screen
    // button and no record form.
    if (activity is FullScreenGraphActivity) {
        requireView().findViewById<ImageButton>(R.id.imageBtnFullScreen)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.recordLayout)?.visibility = View.GONE
    } else {
        requireView().findViewById<ImageButton>(R.id.imageBtnFullScreen)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.recordLayout)?.visibility = View.VISIBLE
    }

    requireView().findViewById<ImageButton>(R.id.imageBtnFullScreen).setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {

            // Opens the full-screen charts on the page currently shown; the -1 is passed through
            // unchanged.
            startActivityForResult(FullScreenGraphActivity.getIntent(requireActivity(),
                    (requireView().findViewById<ViewPager>(R.id.viewPagerGraph).currentItem), -1), reqCode)
        }
    })

    //preselect the current date as record date
    val cal = Calendar.getInstance();
    // These are vars because the date listener below writes the picked date back into them, so the
    // dialog reopens on the last chosen date.
    var year = cal[Calendar.YEAR];
    var month = cal[Calendar.MONTH];
    var day = cal[Calendar.DAY_OF_MONTH];

    // Also fills selectedRecordDate, so a record can be sent without ever opening the picker.
    setSelectedDate(day, month, year);

    requireView().findViewById<TextView>(R.id.textViewRecordDate)?.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
            // Without an attached activity no dialog is built, and the calls below do nothing.
            val datePickerDialog = activity?.let { activity ->
                DatePickerDialog(activity, object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(datePicker: DatePicker, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
                        setSelectedDate(selectedDay, selectedMonth, selectedYear)
                        year = selectedYear
                        month = selectedMonth
                        day = selectedDay
                    }
                }, year, month, day)
            }

            val min_cal = Calendar.getInstance();
            // The earliest pickable date is the child's date of birth. If that is missing or can't
            // be parsed, the current time is used, which leaves only today pickable.
            min_cal.time = AppAndroidUtils.getDateObjectFromUTC(MedicalHistoryActivity.selectedChild.dob ?: "") ?: Date();
            datePickerDialog?.datePicker?.minDate = min_cal.timeInMillis;

            datePickerDialog?.datePicker?.maxDate = Calendar.getInstance().timeInMillis;

            datePickerDialog?.show();
        }
    })

    requireView().findViewById<EditText>(R.id.editTextOXSat).addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // Checks start at two characters, so a single digit passes while typing. When
            // validEnterOxygenSaturation clears the field, the text becomes empty, which does not
            // trigger another check.
            if (s.isNotEmpty() && s.length > 1)
                validEnterOxygenSaturation()
        }
    })

    requireView().findViewById<Button>(R.id.buttonUpdateRecord)?.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
            validateData()
        }
    })

    requireView().findViewById<Button>(R.id.buttonEditRecord)?.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
            // The vitals history screen shares reqCode, so edits or deletes made there reload the
            // charts on return.
            startActivityForResult(ViewAnthropometryActivity.getIntent(requireActivity()), reqCode)
        }
    })
}

    /**
     * Parses the typed oxygen saturation and, when it lies outside 0 to 100 inclusive, shows a
     * toast and clears the field. For example, "101" is cleared and "99.5" stays.
     */
    private fun validEnterOxygenSaturation() {
        val oxygenSaturation = requireView().findViewById<EditText>(R.id.editTextOXSat).text.toString()
        val value = oxygenSaturation.toDouble()
        if (value >= 0 && value <= 100) {
            print(oxygenSaturation)
        } else {
            AppAndroidUtils.showLongToastMessage("Oxygen Saturation should be less than 100")
            requireView().findViewById<EditText>(R.id.editTextOXSat).setText("")
        }
    }

    /**
     * Checks the form fields in a fixed order and stops at the first failure with a toast. Only
     * when every check passes is a request built, and it is sent only when a network is available.
     */
    private fun validateData() {
        // Allows one to three digits with at most one decimal digit: "12.5" and "120" match,
        // "12.55" and "1234" don't. The height pattern below is the same.
        val weightUnitRegex = Regex("\\d{1,3}((\\.\\d{1,1}){0,1})")
        val heightUnitRegex = Regex("\\d{1,3}((\\.\\d){0,1})")
        // Two or three digits, a slash, then two or three digits: "120/80" matches, "120-80" does
        // not.
        val bPRegex = Regex("^\\d{2,3}\\/\\d{2,3}$")
        // Pulse takes one to three digits and respiratory rate one or two, with no decimals in
        // either.
        val pluseRateRegex = Regex("\\d{1,3}")
        val resPRateRegex = Regex("\\d{1,2}")
        val wt = requireView().findViewById<EditText>(R.id.editTextWeight).text.toString()
        val ht = requireView().findViewById<EditText>(R.id.editTextHeight).text.toString()
        val temper = requireView().findViewById<EditText>(R.id.editTextTemperature).text.toString()
        val pRate = requireView().findViewById<EditText>(R.id.editTextPluse).text.toString()
        val respRate = requireView().findViewById<EditText>(R.id.editTextRespRate).text.toString()
        val bp = requireView().findViewById<EditText>(R.id.editTextBP).text.toString()
        val oxySat = requireView().findViewById<EditText>(R.id.editTextOXSat).text.toString()
        // An empty temperature stays 0 and so passes the range check below.
        var temperFloat: Float = 0F
        if (!TextUtils.isEmpty(temper)) {
            temperFloat = temper.toFloat()
        }

        // At least one of weight and height must be given; all other vitals are optional.
        if (wt.isEmpty() && ht.isEmpty()) {
            AppAndroidUtils.showShortToast("Weight or Height is required")
            return
        } else if (wt.isNotEmpty() && !weightUnitRegex.matches(wt)) {
            AppAndroidUtils.showShortToast("Weight should be max 3 digit and 2 digit after decimal")
            return
        } else if (ht.isNotEmpty() && !heightUnitRegex.matches(ht)) {
            AppAndroidUtils.showShortToast("Height should be max 3 digit and 1 digit after decimal")
            return
        } else if ((temperFloat > 0 && temperFloat < 96) || temperFloat > 106) {
            // A temperature is refused when it is above 0 and below 96, or above 106. For example,
            // 95.5 and 107 fail while 98.6 passes.
            AppAndroidUtils.showShortToast("Temperature range should be between 96-106")
            return
        } else if (pRate.isNotEmpty() && !pluseRateRegex.matches(pRate)) {
            AppAndroidUtils.showShortToast("Pulse should be max 3 digit")
            return
        } else if (respRate.isNotEmpty() && !resPRateRegex.matches(respRate)) {
            AppAndroidUtils.showShortToast("Respiratory Rate should be max 2")
            return
        } else if (bp.isNotEmpty() && !bPRegex.matches(bp)) {
            AppAndroidUtils.showShortToast("Blood Pressure should be like 120/80")
            return
        } else if (oxySat.isNotEmpty() && oxySat.toDouble() > 100) {
            AppAndroidUtils.showShortToast("Oxygen Saturation should be less than 100")
            return
        } else if (wt.isEmpty()  &&  ht.isEmpty()  && temper.isEmpty()  && pRate.isEmpty()  && respRate.isEmpty()  && bp.isEmpty()  && oxySat.isEmpty() ) {
            AppAndroidUtils.showLongToastMessage("Please enter values")
            return
        }

        // Every value is sent as the typed string. The record time is the picked date and the
        // current time of day, joined with a space and converted by AppAndroidUtils.
        val addRecordRequest = AddWeightHeightRequest(AddAnthropometry(
                MedicalHistoryActivity.selectedChild.id,
                wt,
                ht,
                temper,
                pRate, respRate, bp, oxySat, AppAndroidUtils.getUTCDateFromyyyyMMddTHHMMSS("$selectedRecordDate ${AppDateTimeUtils.getCurrentTime()}")))

        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            // A child id that is absent is sent as an empty string.
            callAddUploadWeightHeightApi(MedicalHistoryActivity.selectedChild.id ?: "", addRecordRequest)
        } else {
            showNoInternetDialog()
        }

    }

    /**
     * Shows the loader, runs the upload on the io scheduler and handles the response on the main
     * thread.
     */
    private fun callAddUploadWeightHeightApi(childId: String, request: AddWeightHeightRequest) {
        showLoader()
        disposableUploadWeightHeight = RetrofitApiClient.createService(ApiInterface::class.java)
                .callAddUploadWeightHeight(childId, request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ responseCreate ->
                    dismissLoader()
                    // On success the server's message is shown and every form field, BMI included,
                    // is cleared before the charts reload with the new record.
                    if (responseCreate.isSuccessful) {
                        val response = responseCreate.body()
                        showToast(response?.message)

                        requireView().findViewById<EditText>(R.id.editTextHeight)?.setText("")
                        requireView().findViewById<EditText>(R.id.editTextWeight)?.setText("")
                        requireView().findViewById<EditText>(R.id.editTextBMI)?.setText("")
                        requireView().findViewById<EditText>(R.id.editTextTemperature)?.setText("")
                        requireView().findViewById<EditText>(R.id.editTextPluse)?.setText("")
                        requireView().findViewById<EditText>(R.id.editTextRespRate)?.setText("")
                        requireView().findViewById<EditText>(R.id.editTextBP)?.setText("")
                        requireView().findViewById<EditText>(R.id.editTextOXSat)?.setText("")
                        // This reload also resets the record date to today.
                        setUpDataWithView()

                    } else {
                        // A 401 goes to handleAuthorizationFailed. Any other error code has its
                        // body parsed for a message, which is shown in a dialog.
                        if (responseCreate.code() == 401) {
                            handleAuthorizationFailed()
                        } else {
                            val error = ErrorUtils.parseError(responseCreate)
                            showAPIErrorDialog(error.message!!)
                        }
                    }
                }, { throwable ->
                    dismissLoader()
                    // Errors from the call itself land here rather than in the response branch;
                    // the loader is dismissed on both paths.
                    showErrorDialog()
                })
    }

    /**
     * Shows the chosen record date and keeps it as yyyy-MM-dd for the request.
     */
    internal fun setSelectedDate(dayOfMonth: Int, monthOfYear: Int, selectedYear: Int) {
        // Calendar and DatePicker count months from 0, hence the +1. The label reads
        // day/month/year.
        requireView().findViewById<TextView>(R.id.textViewRecordDate)?.text = "${AppAndroidUtils.checkDigit(dayOfMonth)}/" +
                "${AppAndroidUtils.checkDigit(monthOfYear + 1)}/" +
                "${selectedYear}"

        selectedRecordDate = "${selectedYear}-" +
                "${AppAndroidUtils.checkDigit(monthOfYear + 1)}-" +
                "${AppAndroidUtils.checkDigit(dayOfMonth)}"
    }

    /**
     * Gives pager swipes a depth effect. The page coming in from the right stays in place, fading
     * in and growing, while the page leaving to the left fades slightly and moves off faster than
     * the swipe.
     */
    inner class DepthPageTransformer : ViewPager.PageTransformer {

        override fun transformPage(view: View, position: Float) {
            val pageWidth = view.width
            val alpha: Float
            val scale: Float
            val translation: Float

            when {
                // Pages a full width or more from the centre get their normal look back, so a
                // reused page does not keep an old transform.
                position >= 1 || position <= -1 -> {
                    // This page is off-screen.
                    alpha = 1f
                    scale = 1f
                    translation = 0f


                }
                position >= 0 -> {    // [0,1)
                    // Keep the page in place while it fades and shrinks
                    alpha = Math.max(1 - position, 0f)
                    // At position 0.5 this gives alpha 0.5, scale 0.9 and a translation of minus
                    // half a width. That translation cancels the half width the pager has already
                    // moved the page, so the page stays centred.
                    scale = 1 - 0.2f * position
                    translation = -pageWidth * position
                }
                else -> {    // (-1,0)
                    // Fade the page out slightly.
                    alpha = Math.max(1 + position * 0.1f, 0f)

                    scale = 1f
                    // At position -0.5 the pager has moved the page half a width left, and this
                    // adds a quarter width more, so the page leaves at 1.5 times the swipe speed
                    // with alpha 0.95.
                    translation = pageWidth * 0.5f * position
                }
            }

            view.alpha = alpha

            view.translationX = translation

            view.scaleX = scale
            view.scaleY = scale


        }

    }

    override fun onStop() {
        super.onStop()
        // Disposing here stops the result callback from calling requireView after the view is
        // gone. An upload still running when the fragment stops gets no toast and no form reset;
        // its loader is dismissed here, as its callbacks no longer do it.
        if (disposableUploadWeightHeight != null) {
            if (disposableUploadWeightHeight?.isDisposed == false) dismissLoader()
            disposableUploadWeightHeight?.dispose()
        }
    }

}
