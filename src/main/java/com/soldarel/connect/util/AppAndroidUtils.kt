/*
 * Gathers app-wide helpers in one singleton object: themed dialogs whose buttons report back
 * through OnAlertDialogSelectListener, Glide profile images with relation-based fallback icons,
 * toasts and network checks bound to App.appContext, activity transition animations, and share,
 * rate and feedback intents. Most remaining methods convert date strings between fixed
 * SimpleDateFormat patterns. Server timestamps pass through the shared UTCFormat, and display text
 * comes from two shared formats, so the same instances are reused across calls. Clinic helpers
 * fold ClinicWorkingDay lists into a day label or a WeekDays object, and the doctor sorter places
 * known names at fixed slots before appending the rest.
 */
package com.soldarel.connect.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ShareCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.base.App
import com.soldarel.connect.model.appointment.ClinicWorkingDay
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.appointment.WeekDays
import com.soldarel.connect.model.dashboard.ChildDoctor

import de.hdodenhof.circleimageview.CircleImageView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object AppAndroidUtils {
    /**
     * Shared parser and formatter for server timestamps that carry milliseconds and a numeric zone
     * offset. Every method below with UTC in its name reads or writes through this one instance.
     * Formatting uses the device's default time zone.
     */
    private val UTCFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())

    const val COUNTRY_CODE = "91"
    const val AVAILABLE_LANG = "available_languages"

    const val REQUEST_CODE_IMAGE = 111
    const val REQUEST_CODE_PERMISSION = 112
    const val KEY_ADDRESS_INTENT = "KEY_ADDRESS_INTENT"

    /**
     * Shared by the notification helpers, getCurrentDateTime and getCurrentNotificationDateTime.
     * The pattern ends with a space, so every result keeps one trailing space after the AM/PM
     * marker.
     */
    private val dashboardNotificationFormat =
        SimpleDateFormat("dd MMM yyyy, hh:mm a ", Locale.getDefault())

    /**
     * Day, abbreviated month and year in the default locale; only getMemberShipDateFromUTC uses
     * it.
     */
    private val membershipFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

    /**
     * Builds a fresh formatter on each call with Locale.ENGLISH, so the digits stay ASCII whatever
     * the device locale is. The result is 24-hour time, in the layout that
     * getUTCDateFromyyyyMMddTHHMMSS accepts.
     */
    fun getCurrentDateYYYYMMDDHHMMSS(): String {
        val cal = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        return sdf.format(cal.time)

    }

    /**
     * Shows the fixed no-internet layout. The context must be non-null because of the !!
     * assertion. The dialog stays cancelable, and its OK button only dismisses it.
     */
    fun showNoInternetAlertDialog(context: Context?) {
        val dialog = Dialog(
            context!!,
            R.style.AlertDialogTheme
        )
        // requestWindowFeature must run before setContentView, or the platform throws. The title
        // bar is removed and the window background made transparent, so the custom layout supplies
        // the whole visible frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window
            ?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_alert_no_internet)
        val buttonOK =
            dialog.findViewById<Button>(R.id.buttonOK)
        buttonOK.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Same setup as the no-internet dialog, but it shows a caller-supplied message. A null message
     * leaves the text view empty.
     */
    fun showNeutralAlertDialog(
        context: Context?,
        message: String?
    ) {
        val dialog = Dialog(
            context!!,
            R.style.AlertDialogTheme
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window
            ?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_alert_netural)
        val textViewMessage =
            dialog.findViewById<TextView>(R.id.textViewMessage)
        val buttonOK =
            dialog.findViewById<Button>(R.id.buttonOK)
        textViewMessage.text = message
        buttonOK.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Non-cancelable, so the back button and taps outside do nothing, and OK is the only way to
     * close it. The click dismisses the dialog first and then calls onPositiveButtonClick, so the
     * dialog is already closing when the listener runs.
     */
    fun showPositiveAlertDialog(
        context: Context,
        title: String?,
        message: String?,
        listener: OnAlertDialogSelectListener
    ) {
        val dialog =
            Dialog(
                context,
                R.style.AlertDialogTheme
            )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window
            ?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_alert_positive)
        val textViewTitle =
            dialog.findViewById<TextView>(R.id.textViewTitle)
        val textViewMessage =
            dialog.findViewById<TextView>(R.id.textViewMessage)
        val buttonOK =
            dialog.findViewById<Button>(R.id.buttonOK)
        textViewTitle.text = title
        textViewMessage.text = message
        buttonOK.setOnClickListener {
            dialog.dismiss()
            listener.onPositiveButtonClick()
        }
        dialog.show()
    }

    /**
     * Differs from showPositiveAlertDialog only in the layout it inflates. Its single button also
     * dismisses the dialog and then calls onPositiveButtonClick.
     */
    fun showNegativeAlertDialog(
        context: Context,
        title: String?,
        message: String?,
        listener: OnAlertDialogSelectListener
    ) {
        val dialog =
            Dialog(
                context,
                R.style.AlertDialogTheme
            )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window
            ?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_alert_negative)
        val textViewTitle =
            dialog.findViewById<TextView>(R.id.textViewTitle)
        val textViewMessage =
            dialog.findViewById<TextView>(R.id.textViewMessage)
        val buttonOK =
            dialog.findViewById<Button>(R.id.buttonOK)
        textViewTitle.text = title
        textViewMessage.text = message
        buttonOK.setOnClickListener {
            dialog.dismiss()
            listener.onPositiveButtonClick()
        }
        dialog.show()
    }


    /**
     * Takes an Activity because AlertDialog.Builder needs a themed window context. msg is parsed
     * as HTML, so markup renders and plain text passes through unchanged. Only Yes notifies the
     * listener; No just dismisses. The dialog is returned even if a step throws, so callers can
     * keep it and dismiss it later.
     */
    fun openAlertDialog(
        context: Activity,
        title: String,
        msg: String,
        listener: OnAlertDialogSelectListener
    ): AlertDialog {

        val dialog = AlertDialog.Builder(context).create()
        try {
            dialog.setTitle(title)
            dialog.setMessage(Html.fromHtml(msg))

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes") { _, _ ->
                dialog.dismiss()
                listener.onPositiveButtonClick()
            }
            dialog.setCancelable(false)

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No") { _, _ -> dialog.dismiss() }
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return dialog
    }

    /**
     * OK opens the system details page for this app, where the user can grant permissions by hand;
     * Cancel only dismisses. Exceptions are printed, and the dialog is still returned.
     */
    fun openPermissionAlertDialog(context: Activity, msg: String): AlertDialog {
        val dialog = AlertDialog.Builder(context).create()
        try {
            dialog.setMessage(msg)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK") { _, _ ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A package URI naming this app is what ACTION_APPLICATION_DETAILS_SETTINGS uses
                // to pick which app's page to open.
                val uri: Uri = Uri.fromParts("package", context.packageName, null)
                intent.data = uri
                context.startActivity(intent)
            }
            dialog.setCancelable(false)

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { _, _ -> dialog.dismiss() }
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return dialog
    }

    /**
     * Does nothing when ctx is null. An empty profileImage loads the fallback icon directly.
     * Otherwise the URL is loaded, ic_user_default shows while the load is pending, and the
     * fallback icon shows if it fails.
     */
    fun setChildImage(
        ctx: Context?,
        profileImage: String,
        gender: String,
        relation: String,
        imageView: CircleImageView
    ) {
        // Computed first so the same icon serves both the empty-URL case and Glide's error image.
        val icon: Int = getDefaultIconForChild(gender, relation)
        if (ctx != null) {
            if (profileImage.isEmpty()) {
                Glide.with(ctx)
                    .load(icon)
                    .into(imageView)
            } else {
                Glide.with(ctx)
                    .load(profileImage)
                    .apply(RequestOptions().placeholder(R.drawable.ic_user_default).error(icon))
                    .into(imageView)
            }

        }
    }

    /**
     * Picks an avatar drawable. gender is compared ignoring case, but relation must match the
     * getRelationList strings exactly. Examples: gender "Female" with relation "Mother" gives
     * ic_mom_two. gender "male" with "Mother" matches no case in the male table and keeps the
     * ic_teen_boy default. gender "female" with no relation gives ic_teen_girl.
     */
    fun getDefaultIconForChild(gender: String?, relation: String?): Int {
        // Returned when both inputs are missing, or when the relation has no case in the chosen
        // table.
        var profileIcon: Int = R.drawable.ic_teen_boy

        // When only one of the two values is known, gender alone decides between the boy and girl
        // icons.
        if (gender.isNullOrEmpty() || relation.isNullOrEmpty()) {
            if (!gender.isNullOrEmpty()) {
                if (gender.equals("male", true)) {
                    profileIcon = R.drawable.ic_teen_boy
                } else {
                    profileIcon = R.drawable.ic_teen_girl
                }
            }
        } else {
            if (gender.equals("male", true)) {
                when (relation) {
                    "Self" -> {
                        profileIcon = R.drawable.ic_dad_one
                    }
                    "Spouse" -> {
                        profileIcon = R.drawable.ic_dad_one
                    }
                    "Father" -> {
                        profileIcon = R.drawable.ic_dad_two
                    }
                    "Son" -> {
                        profileIcon = R.drawable.ic_teen_boy
                    }
                    "Brother" -> {
                        profileIcon = R.drawable.ic_teen_boy
                    }
                    "Grand Father" -> {
                        profileIcon = R.drawable.ic_grand_father
                    }
                    "None of above" -> {
                        profileIcon = R.drawable.ic_teen_boy
                    }
                }
            } else {
                // Any gender other than male, including unrecognised values, uses this female
                // table.
                when (relation) {
                    "Self" -> {
                        profileIcon = R.drawable.ic_mom_one
                    }
                    "Spouse" -> {
                        profileIcon = R.drawable.ic_mom_one
                    }
                    "Mother" -> {
                        profileIcon = R.drawable.ic_mom_two
                    }
                    "Daughter" -> {
                        profileIcon = R.drawable.ic_teen_girl
                    }
                    "Sister" -> {
                        profileIcon = R.drawable.ic_teen_girl
                    }
                    "Grand Mother" -> {
                        profileIcon = R.drawable.ic_grand_mother
                    }
                    "None of above" -> {
                        profileIcon = R.drawable.ic_teen_girl
                    }
                }
            }
        }
        return profileIcon
    }

    /**
     * No-op when activity is null or nothing has focus, because the window token comes from the
     * focused view. HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
     */
    fun hideKeyboard(activity: Activity?) {
        val view = activity?.currentFocus
        if (view != null) {
            val inputManager =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * Uses the application context, so it can run without an activity. Null or empty messages are
     * skipped silently.
     */
    fun showLongToastMessage(message: String?) {
        if (!message.isNullOrEmpty()) {
            Toast.makeText(App.appContext, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Short-duration twin of showLongToastMessage, with the same empty-message guard.
     */
    fun showShortToast(message: String?) {
        if (!message.isNullOrEmpty()) {
            Toast.makeText(App.appContext, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Call right after startActivity or finish, because overridePendingTransition applies to the
     * transition just requested. A null activity does nothing. The new screen slides in from the
     * right while the old one leaves to the left.
     */
    fun startFwdAnimation(activity: Activity?) {
        activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Mirror of startFwdAnimation for going back: new content enters from the left and old content
     * exits to the right.
     */
    fun startBackAnimation(activity: Activity?) {
        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * The incoming screen stays still while the outgoing one slides down.
     */
    fun startTopToBottomAnimation(activity: Activity?) {
        activity?.overridePendingTransition(R.anim.no_change, R.anim.slide_down_info)
    }

    /**
     * The incoming screen slides up over an outgoing screen that stays still.
     */
    fun startBottomToTopAnimation(activity: Activity?) {
        activity?.overridePendingTransition(R.anim.slide_up_info, R.anim.no_change)
    }

    /**
     * Counts as available only when there is an active network and it reports itself connected.
     * The hint_networkError toast appears only when offline and showMessage is true.
     * App.appContext must be set, or the !! throws.
     */
    private fun isNetWorkAvailable(showMessage: Boolean): Boolean {
        val connectivityManager =
            App.appContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val isAvailable =
            activeNetworkInfo != null && activeNetworkInfo.isConnected
        if (!isAvailable) {
            if (showMessage) Toast.makeText(
                App.appContext,
                App.appContext!!.getString(R.string.hint_networkError),
                Toast.LENGTH_LONG
            ).show()
        }
        return isAvailable
    }

    /**
     * Public entry point that always shows the offline toast when there is no connection.
     */
    fun isNetWorkAvailable(): Boolean {
        return isNetWorkAvailable(true)
    }

    //no message is shown
    private fun checkNetWorkAvailableNoMsg(): Boolean {
        // Same connectivity test as isNetWorkAvailable, without any toast.
        val connectivityManager =
            App.appContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        val isAvailable =
            activeNetworkInfo != null && activeNetworkInfo.isConnected
        return isAvailable
    }

    //no message is shown
    fun isNetWorkAvailableNoMsg(): Boolean {
        return checkNetWorkAvailableNoMsg()
    }

    /**
     * Calculate number of columns for gridviews based on device width
     */
    fun calculateNoOfColumns(context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        // Converts the screen width to dp and allows one column per 180 dp. Example: 1080 px at
        // density 3.0 is 360 dp, which gives 2 columns. Screens narrower than 180 dp return 0.
        return (dpWidth / 180).toInt()
    }


    /**
     * Converting array list to comma saaperated string
     */
    fun convertStringArrayListToCommaSeparatedString(arrayListStr: List<String>?): String {
        // Example: ["A", "B"] becomes "A, B". A null or empty list gives an empty string.
        return if (arrayListStr == null || arrayListStr.isEmpty()) {
            ""
        } else TextUtils.join(", ", arrayListStr)


    }

    /**
     * Share Given link on any social media platform
     */
    fun shareLink(context: Activity, linkName: String) {
        // Opens the system chooser with plain-text content; ShareCompat needs the Activity to
        // start it.
        ShareCompat.IntentBuilder.from(context)
            .setType("text/plain")
            .setChooserTitle("Share Handout")
            .setText(linkName)
            .startChooser()
    }

    /**
     * Pads date parts to two digits: 5 gives "05" and 12 gives "12".
     */
    fun checkDigit(number: Int): String? {
        return if (number <= 9) "0$number" else number.toString()
    }

    fun getDateWithDashSeparator(day: Int, month: Int, year: Int): String {
        // Example: day 7 and month 3 give "<year>-03-07". The month is used exactly as passed, so
        // callers supply it one-based.
        return year.toString() + "-" + checkDigit(month) + "-" + checkDigit(day)
    }

    /**
     * Reformats yyyy-MM-dd text as MMM dd, yyyy. The input must match the pattern. A
     * ParseException is printed, and the !! on the still-null date then throws when formatting.
     */
    fun getDateMMMddYYYYformat(dateWithDashSeparator: String): String {
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var date: Date? = null
        try {
            date = fmt.parse(dateWithDashSeparator)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(date!!)
    }

    /**
     * Null or empty input returns an empty string. Otherwise the text must parse with UTCFormat,
     * with the same !! behaviour as getDateMMMddYYYYformat.
     */
    fun getDateMMMddYYYYformatFromUTC(utcDate: String?): String {
        if (TextUtils.isEmpty(utcDate)) return ""
        var date: Date? = null
        try {
            date = UTCFormat.parse(utcDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(date!!)
    }

    /**
     * Inverse of getDateMMMddYYYYformat. Month abbreviations depend on the locale, so the input
     * must be written in the same default locale.
     */
    fun getDateWithDashSeparator(dateWithMMMddYYYYFormat: String): String {
        val fmt = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        var date: Date? = null
        try {
            date = fmt.parse(dateWithMMMddYYYYFormat)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date!!)

    }

    /**
     * Unlike its string siblings, this falls back to the current moment when parsing fails instead
     * of throwing.
     */
    fun getDateObjFromYYYYmmDDFormat(dateWithDashSeparator: String): Date {
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        var date: Date? = null
        try {
            date = fmt.parse(dateWithDashSeparator)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return if (date != null) date else Date()

    }

    /**
     * Null, empty and unparseable timestamps all give an empty string. A successful parse gives
     * the day, short month and year.
     */
    fun getDateFromUTC(utcDateTime: String?): String {
        var date: Date? = null
        if (utcDateTime.isNullOrEmpty()) return ""
        try {
            date = UTCFormat.parse(utcDateTime)
            return SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date!!)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }

    }

    /**
     * Returns null when parsing fails, leaving the caller to decide what to do.
     */
    fun getDateObjectFromUTC(utcDateTime: String): Date? {
        var date: Date? = null
        try {
            date = UTCFormat.parse(utcDateTime)
            return date
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    /*Only Date in this format yyyy-MM-dd  For example: “2021-12-30”*/
    fun getDateFromUTCyyyyMMdd(utcDateTime: String): String {
        // Unlike getDateFromUTC there is no empty-input guard, so the timestamp must parse before
        // the !! is reached.
        var date: Date? = null
        try {
            date = UTCFormat.parse(utcDateTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date!!)
    }

    /**
     * Reads the date as midnight in the device time zone and formats it with UTCFormat.
     * Unparseable input falls back to the current time, as in the other getUTCDateFrom methods.
     */
    fun getUTCDateFromyyyyMMdd(localDate: String): String {
        var date: Date? = null
        try {
            date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(localDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return UTCFormat.format(date ?: Date())
    }

    /*convert from dd/MM/yyyy dateformat into utc format of date*/
    fun getUTCDateFromDDMMYYYY(localDate: String): String {
        // The day comes first, so "07/03/<year>" is read as the 7th of March.
        var date: Date? = null
        try {
            date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(localDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return UTCFormat.format(date ?: Date())
    }

    /**
     * Expects a space between the date and the time, which is the layout
     * getCurrentDateYYYYMMDDHHMMSS produces.
     */
    fun getUTCDateFromyyyyMMddTHHMMSS(localDateTime: String): String {
        var date: Date? = null
        try {
            date =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(localDateTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return UTCFormat.format(date ?: Date())
    }

    /**
     * Accepts the MMM dd, yyyy text that getDateMMMddYYYYformat and getWeekDayDatesByAddDays
     * produce.
     */
    fun getUTCDateFromMMMDDYYYY(localDate: String): String {
        var date: Date? = null
        try {
            date = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).parse(localDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return UTCFormat.format(date ?: Date())
    }

    /**
     * Day-first output matching what getUTCDateFromDDMMYYYY accepts, so the two round-trip the
     * calendar day but drop the time.
     */
    fun getDateFromUTCddMMyyyy(utcDateTime: String): String {
        var date: Date? = null
        try {
            date = UTCFormat.parse(utcDateTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date!!)
    }

    /**
     * 12-hour clock with an AM/PM marker. Null or empty input returns an empty string.
     */
    fun getTimeFromUTC(utcDateTime: String?): String {
        if (TextUtils.isEmpty(utcDateTime)) return ""
        var date: Date? = null
        try {
            date = UTCFormat.parse(utcDateTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date!!)
    }

    /**
     * Both ends must be non-empty. The result joins them with a bare hyphen, for example "09:00
     * AM-05:30 PM".
     */
    fun getStartAndEndTime(startTime: String?, endTime: String?): String? {
        return if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            getTimeFromUTC(startTime) + "-" + getTimeFromUTC(endTime)
        } else {
            ""
        }
    }

    /**
     * Uses the shared dashboard pattern, so the output keeps its trailing space.
     */
    fun getNotificationDateTimeFromUTC(utcDateTime: String?): String {
        if (TextUtils.isEmpty(utcDateTime)) return ""
        var date: Date? = null
        try {
            date = UTCFormat.parse(utcDateTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dashboardNotificationFormat.format(date!!)
    }

    /**
     * Empty input returns an empty string; otherwise the timestamp is formatted with
     * membershipFormat.
     */
    fun getMemberShipDateFromUTC(utcDateTime: String?): String {
        if (TextUtils.isEmpty(utcDateTime)) return ""
        var date: Date? = null
        try {
            date = UTCFormat.parse(utcDateTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return membershipFormat.format(date!!)
    }

    /**
     * Current local time in the same layout as getNotificationDateTimeFromUTC.
     */
    fun getCurrentNotificationDateTime(): String {
        return dashboardNotificationFormat.format(Date())
    }

    /**
     * Counts calendar-month boundaries from the given timestamp to now and ignores days. Example:
     * from November to February of the next year gives (1 × 12) + (1 − 10) = 3, because Calendar
     * months are zero-based. A difference of zero is reported as 1, and a later timestamp gives a
     * negative count. Null, empty or unparseable input returns 0.
     */
    fun getTotalMonthsFromUTCdate(utcDate: String?): Int {
        try {
            if (utcDate.isNullOrEmpty()) return 0

            val start = Date()
            val end = UTCFormat.parse(utcDate)
            // The names are crossed: start holds now and end holds the parsed timestamp. startCal
            // is set from the timestamp, so the subtraction runs from the timestamp to now.
            val startCal: Calendar = Calendar.getInstance()
            startCal.setTime(end)
            val endCal: Calendar = Calendar.getInstance()
            endCal.setTime(start)
            val diffMonth = (endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR)) * 12 +
                    (endCal.get(Calendar.MONTH) - startCal.get(Calendar.MONTH))
            return if (diffMonth == 0) return 1 else diffMonth

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Returns completed (years, months) from selectedDate to the current moment, both in the
     * device time zone. Example: born on the 20th of March, and today is the 10th of January two
     * years later. That gives years 2 and months −2, which becomes years 1 and months 10. The 10th
     * comes before the 20th, so months drops to 9, giving (1, 9).
     */
    fun calculateAge(selectedDate: Date): Pair<Int, Int> {
        // Create a Calendar and set it to the date of birth
        val dob = Calendar.getInstance()
        dob.setTimeInMillis(selectedDate.time)

        // Create a Calendar and set it to the current date
        val currentDate = System.currentTimeMillis()
        val today = Calendar.getInstance()
        today.setTimeInMillis(currentDate)

        // Calculate years
        var years = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)

        // Calculate months
        var months = (today.get(Calendar.MONTH) + 1) - (dob.get(Calendar.MONTH) + 1)

        // Adjust years and months if the birth month hasn't been reached yet this year
        if (months < 0) {
            years--
            months += 12

            // The current month isn't complete yet if its day is before the day of birth
            if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                months--
            }
        } else if (months == 0 && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            // Same month, but the day is not yet reached, so a full year is not complete. Born on
            // the 20th of June with today the 10th of June gives years minus one and 11 months.
            years--
            months = 11
        } else if (months > 0 && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            // A later month, but its day is not reached, so the latest month is not yet complete.
            months--
        }

        // Calculate days
        val days: Int = if (today.get(Calendar.DAY_OF_MONTH) > dob.get(Calendar.DAY_OF_MONTH)) {
            today.get(Calendar.DAY_OF_MONTH) - dob.get(Calendar.DAY_OF_MONTH)
        } else if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            val lastDayOfMonth = today.get(Calendar.DAY_OF_MONTH)
            today.add(Calendar.MONTH, -1) // Move one month back
            val daysInPreviousMonth = today.getActualMaximum(Calendar.DAY_OF_MONTH)
            daysInPreviousMonth - dob.get(Calendar.DAY_OF_MONTH) + lastDayOfMonth
        } else {
            if (months == 12) {
                years++
                months = 0
            }
            0
        }
        return Pair(years, months)
    }

    //years and months only
    fun calculateYearsAndMonths(startDate: Date, endDate: Date): Pair<Int, Int> {
        // Create Calendar instances and set them to the provided dates
        val dob = Calendar.getInstance()
        // Same algorithm as calculateAge, with endDate in place of now; the names dob and today
        // carry over from there. Example: starting on the 31st and ending on the 1st of the next
        // month gives months 1, and the day check lowers it to 0, so the result is (0, 0).
        dob.setTimeInMillis(startDate.time)

        val today = Calendar.getInstance()
        today.setTimeInMillis(endDate.time)

        // Calculate years
        var years = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)

        // Calculate months
        var months = (today.get(Calendar.MONTH) + 1) - (dob.get(Calendar.MONTH) + 1)

        // Adjust years and months if the start month hasn't been reached yet in the end year
        if (months < 0) {
            years--
            months += 12

            // The end month isn't complete yet if its day is before the start day
            if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                months--
            }
        } else if (months == 0 && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            years--
            months = 11
        } else if (months > 0 && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            months--
        }

        // Calculate days
        val days: Int = if (today.get(Calendar.DAY_OF_MONTH) > dob.get(Calendar.DAY_OF_MONTH)) {
            today.get(Calendar.DAY_OF_MONTH) - dob.get(Calendar.DAY_OF_MONTH)
        } else if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            val lastDayOfMonth = today.get(Calendar.DAY_OF_MONTH)
            today.add(Calendar.MONTH, -1) // Move one month back
            val daysInPreviousMonth = today.getActualMaximum(Calendar.DAY_OF_MONTH)
            daysInPreviousMonth - dob.get(Calendar.DAY_OF_MONTH) + lastDayOfMonth
        } else {
            if (months == 12) {
                years++
                months = 0
            }
            0
        }

        return Pair(years, months)
    }

    /**
     * Produces the same string as getCurrentNotificationDateTime.
     */
    fun getCurrentDateTime(): String {
        val cal = Calendar.getInstance()
        val dateFormat = dashboardNotificationFormat
        return dateFormat.format(cal.time)
    }

    /**
     * The parse reads up to the seconds. DateFormat.parse stops when the pattern ends, so trailing
     * milliseconds or a zone are ignored. The output has colons throughout, for example
     * "02:30:PM". On a ParseException the input is returned unchanged.
     */
    fun convertDateInToHHMMA(datetime: String?): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        val newFormat = SimpleDateFormat("hh:mm:a", Locale.getDefault())
        var date: Date? = null
        try {
            date = format.parse(datetime)
            return newFormat.format(date!!)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return datetime!!
    }

    /**
     * Turns epoch milliseconds into local date-time text in the same trailing-space layout as
     * dashboardNotificationFormat.
     */
    fun convertTimestampIntoDate(time: Long): String {
        val mCalendar = Calendar.getInstance()
        mCalendar.timeInMillis = time
        val data = mCalendar.time
        return SimpleDateFormat("dd MMM yyyy, hh:mm a ", Locale.getDefault()).format(data)
    }

    /**
     * Adds a "Dr. " prefix unless the name already starts with Dr in any letter case, so a name
     * starting with "DR" is left unchanged.
     */
    fun getDoctorNameWithDr(name: String?, specialization: String? = null): String {
        val doctorName = if (name?.startsWith("Dr", true) == true) {
            name
        } else {
            "Dr. $name"
        }
        // For the seven specializations listed here, a non-null name is returned bare without the
        // prefix. The comparison is exact and case-sensitive.
        return if (specialization == "Clinical Psychologist"
            || specialization == "Dietitian"
            || specialization == "Neurophysiotherapy"
            || specialization == "Occupational Therapist"
            || specialization == "Orthopedic Physiotherapy"
            || specialization == "Physiotherapist"
            || specialization == "Speech Therapist"
        ) {
            if (name == null) {
                doctorName
            } else {
                name
            }
        } else {
            doctorName
        }
    }

    /**
     * Builds a feedback email to three addresses read from string resources. The subject holds the
     * user's name, and the body holds the mobile number, the id and device build details. The
     * context must be non-null, since the package manager lookup and startActivity both go through
     * !!.
     */
    fun sendFeedback(context: Context?) {
        val userInfo = SharedPreferenceManager.getUserInfo(context)
        val emailAddresses = arrayOf<String?>(
            context?.resources?.getString(R.string.app_feedback_mail),
            context?.resources?.getString(R.string.app_feedback_mail_one),
            context?.resources?.getString(R.string.app_feedback_mail_two)
        )
        // These Build fields describe the device and OS; VERSION.RELEASE is the Android version
        // string, not the app's version.
        val model = Build.MODEL
        val id = Build.ID
        val manufacture = Build.MANUFACTURER
        val brand = Build.BRAND
        val versionCode = Build.VERSION.RELEASE
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/email"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddresses)
        emailIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            userInfo.name + " - " + "Feedback"
        )
        emailIntent.putExtra(
            Intent.EXTRA_TEXT, "Hello Team,\n\n" +
                    "Your Message: " + "\n\n" +
                    "Mobile Number: " + userInfo.mobile + "\n\n\n" +
                    "Device Details = " + "\n" +
                    "Identity: " + userInfo.id + "-" + userInfo.mobile + "\n" +
                    "Model: " + model + "\n" +
                    "Id: " + id + "\n" +
                    "Manufacture: " + manufacture + "\n" +
                    "Brand: " + brand + "\n" +
                    "Version Code: " + versionCode + "\n" +
                    "Application Name: " + context?.getString(R.string.app_name)
        )
        val pm = context?.packageManager
        val matches = pm!!.queryIntentActivities(emailIntent, 0)
        var best: ResolveInfo? = null
        // The loop keeps the last matching activity whose package ends in .gm or whose class name
        // contains gmail. If one is found, the intent is made explicit to it; otherwise the
        // chooser lists every app that handles the intent.
        for (info in matches) if (info.activityInfo.packageName
                .endsWith(".gm") || info.activityInfo.name.lowercase(Locale.getDefault())
                .contains("gmail")
        ) best = info
        if (best != null) emailIntent.setClassName(
            best.activityInfo.packageName,
            best.activityInfo.name
        )

        context!!.startActivity(Intent.createChooser(emailIntent, "Send Feedback:"))
    }

    /**
     * Shares an invitation text that names the app and links to its store page, built from the
     * package name. With a null context the text is null and no activity starts.
     */
    fun shareApp(context: Context?) {
        val intent = Intent(android.content.Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            context?.getString(R.string.app_name)
                ?.let {
                    (("I would like to invite you to download "
                            + it)
                            + " application. \nInstall from https://play.google.com/store/apps/details?id="
                            + context.packageName)
                })
        context?.startActivity(
            Intent.createChooser(
                intent,
                "Share via"
            )
        )
    }

    /**
     * Opens this app's store page through whichever app handles ACTION_VIEW, then applies the
     * forward slide. A null activity starts nothing.
     */
    fun rateApp(activity: Activity?) {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=" + activity?.packageName)
        )
        activity?.startActivity(intent)
        startFwdAnimation(activity)
    }


    /**
     * Single callback shared by showPositiveAlertDialog, showNegativeAlertDialog and
     * openAlertDialog. Each of them calls it only after dismissing its dialog.
     */
    interface OnAlertDialogSelectListener {
        fun onPositiveButtonClick()

    }

    /**
     * Folds one session of a clinic's week into a label. isEvening selects is_active_evening;
     * otherwise is_active_morning is used. A day counts once any entry for it is active in that
     * session. Day names must match exactly, such as "Monday", and other names are ignored.
     */
    fun getClinicWorkingDays(
        clinicWorkingDayList: List<ClinicWorkingDay>,
        isEvening: Boolean
    ): String {

        // Each flag is 0 or 1. A repeated entry for the same day just sets the flag again.
        var sundayFlag = 0
        var mondayFlag = 0
        var tuesdayFlag = 0
        var wednesdayFlag = 0
        var thursdayFlag = 0
        var fridayFlag = 0
        var saturdayFlag = 0

        clinicWorkingDayList.forEachIndexed { _, clinicWorkingDay ->
            if ((clinicWorkingDay.is_active_morning == true) && !isEvening) {
                when (clinicWorkingDay.day) {
                    "Sunday" -> {
                        sundayFlag = 1
                    }
                    "Monday" -> {
                        mondayFlag = 1
                    }
                    "Tuesday" -> {
                        tuesdayFlag = 1
                    }
                    "Wednesday" -> {
                        wednesdayFlag = 1
                    }
                    "Thursday" -> {
                        thursdayFlag = 1
                    }
                    "Friday" -> {
                        fridayFlag = 1
                    }
                    "Saturday" -> {
                        saturdayFlag = 1
                    }
                }
            }

            if ((clinicWorkingDay.is_active_evening == true) && isEvening) {
                when (clinicWorkingDay.day) {
                    "Sunday" -> {
                        sundayFlag = 1
                    }
                    "Monday" -> {
                        mondayFlag = 1
                    }
                    "Tuesday" -> {
                        tuesdayFlag = 1
                    }
                    "Wednesday" -> {
                        wednesdayFlag = 1
                    }
                    "Thursday" -> {
                        thursdayFlag = 1
                    }
                    "Friday" -> {
                        fridayFlag = 1
                    }
                    "Saturday" -> {
                        saturdayFlag = 1
                    }
                }
            }

        }
        // Named patterns are tried first. Each fixed label ends in two spaces, so the final trim
        // leaves one. Examples: all seven days give "All Day's ", and Monday to Friday alone give
        // "Mon/Tue/Wed/Thu/Fri ". Range labels exist only for runs that start on Monday.
        var daysStr = ""
        if (sundayFlag != 0 && mondayFlag != 0 && tuesdayFlag != 0 && wednesdayFlag != 0 && thursdayFlag != 0 && fridayFlag != 0
            && saturdayFlag != 0
        ) {
            daysStr = "All Day's  "

        } else if (sundayFlag == 0 && mondayFlag != 0 && tuesdayFlag != 0 && wednesdayFlag != 0 && thursdayFlag != 0
            && fridayFlag != 0 && saturdayFlag != 0
        ) {
            daysStr = "Mon/Tue/Wed/Thu/Fri/Sat  "

        } else if (sundayFlag == 0 && mondayFlag != 0 && tuesdayFlag != 0 && wednesdayFlag != 0 && thursdayFlag != 0
            && fridayFlag != 0 && saturdayFlag == 0
        ) {
            daysStr = "Mon/Tue/Wed/Thu/Fri  "

        } else if (sundayFlag == 0 && mondayFlag != 0 && tuesdayFlag != 0 && wednesdayFlag != 0 && thursdayFlag != 0 && fridayFlag == 0
            && saturdayFlag == 0
        ) {
            daysStr = "Mon/Tue/Wed/Thu  "

        } else if (sundayFlag == 0 && mondayFlag != 0 && tuesdayFlag != 0 && wednesdayFlag != 0 && thursdayFlag == 0 && fridayFlag == 0
            && saturdayFlag == 0
        ) {
            daysStr = "Mon/Tue/Wed  "

        } else if (sundayFlag == 0 && mondayFlag != 0 && tuesdayFlag != 0 && wednesdayFlag == 0 && thursdayFlag == 0 && fridayFlag == 0
            && saturdayFlag == 0
        ) {
            daysStr = "Mon/Tue  "

        } else if (sundayFlag == 0 && mondayFlag != 0 && tuesdayFlag == 0 && wednesdayFlag == 0 && thursdayFlag == 0 && fridayFlag == 0
            && saturdayFlag == 0
        ) {
            daysStr = "Only Monday's  "


        } else if (sundayFlag == 0 && mondayFlag == 0 && tuesdayFlag != 0 && wednesdayFlag == 0 && thursdayFlag == 0 && fridayFlag == 0
            && saturdayFlag == 0
        ) {
            daysStr = "Only Tuesday's  "

        } else if (sundayFlag == 0 && mondayFlag == 0 && tuesdayFlag == 0 && wednesdayFlag != 0 && thursdayFlag == 0 && fridayFlag == 0
            && saturdayFlag == 0
        ) {
            daysStr = "Only Wednesday's  "

        } else if (sundayFlag == 0 && mondayFlag == 0 && tuesdayFlag == 0 && wednesdayFlag == 0 && thursdayFlag != 0 && fridayFlag == 0
            && saturdayFlag == 0
        ) {
            daysStr = "Only Thursday's  "

        } else if (sundayFlag == 0 && mondayFlag == 0 && tuesdayFlag == 0 && wednesdayFlag == 0 && thursdayFlag == 0 && fridayFlag != 0
            && saturdayFlag == 0
        ) {
            daysStr = "Only friday's  "

        } else if (sundayFlag == 0 && mondayFlag == 0 && tuesdayFlag == 0 && wednesdayFlag == 0 && thursdayFlag == 0 && fridayFlag == 0
            && saturdayFlag != 0
        ) {
            daysStr = "Only Saturday's  "

        }else if (sundayFlag != 0 && mondayFlag == 0 && tuesdayFlag == 0 && wednesdayFlag == 0 && thursdayFlag == 0 && fridayFlag == 0 && saturdayFlag == 0
        ) {
            daysStr = "Only Sunday's  "

        } else {

            // Any other mix lists the active days from Monday first to Sunday last, each followed
            // by a slash. Monday, Wednesday and Sunday give "Mon/Wed/Sun/".
            val daysBuffer = StringBuffer()
            if (mondayFlag != 0) daysBuffer.append("Mon/")
            if (tuesdayFlag != 0) daysBuffer.append("Tue/")
            if (wednesdayFlag != 0) daysBuffer.append("Wed/")
            if (thursdayFlag != 0) daysBuffer.append("Thu/")
            if (fridayFlag != 0) daysBuffer.append("Fri/")
            if (saturdayFlag != 0) daysBuffer.append("Sat/")
            if (sundayFlag != 0) daysBuffer.append("Sun/")
            daysStr = daysBuffer.toString()
        }
        // Drops one trailing character: the slash in the list form, or one of the two spaces in a
        // fixed label. With no active day the string stays empty and is returned as is.
        if (daysStr.isNotEmpty()) {
            daysStr = daysStr.substring(0, daysStr.length - 1)
        }


        return daysStr
    }

    /**
     * Marks a day in a new WeekDays when either its morning or its evening session is active.
     * Unmatched day names are ignored, and days never marked keep the WeekDays defaults.
     */
    fun getClinicWorkingDaysAll(
        clinicWorkingDayList: List<ClinicWorkingDay>
    ): WeekDays {

        val typeWeekDay = WeekDays()

        clinicWorkingDayList.forEachIndexed { _, clinicWorkingDay ->
            if ((clinicWorkingDay.is_active_morning == true) || (clinicWorkingDay.is_active_evening == true)) {
                when (clinicWorkingDay.day) {
                    "Sunday" -> {
                        typeWeekDay.sunday = true
                    }
                    "Monday" -> {
                        typeWeekDay.monday = true
                    }
                    "Tuesday" -> {
                        typeWeekDay.tuesday = true
                    }
                    "Wednesday" -> {
                        typeWeekDay.wednesday = true

                    }
                    "Thursday" -> {
                        typeWeekDay.thursday = true
                    }
                    "Friday" -> {
                        typeWeekDay.friday = true
                    }
                    "Saturday" -> {
                        typeWeekDay.saturday = true
                    }
                }
            }
        }

        return typeWeekDay
    }

    /**
     * Gives the full weekday name in the default locale for an MMM dd, yyyy date. A ParseException
     * is not caught here and reaches the caller.
     */
    fun getTodayWeekDay(selectedDate: String): String {
        val outputFormat = SimpleDateFormat("EEEE", Locale.getDefault())
        val parsedDate = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).parse(selectedDate)
        val formatDate: String = outputFormat.format(parsedDate!!)
        return formatDate
    }

    /**
     * Calendar arithmetic handles month and year rollover: adding 3 to Jan 30 gives Feb 02.
     * Unparseable input leaves the calendar at the current time, so the offset is applied to
     * today.
     */
    fun getWeekDayDatesByAddDays(selectedDate: String, addDays: Int): String {
        val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        val calendar = Calendar.getInstance()
        try {
            val date: Date? = sdf.parse(selectedDate)
            calendar.time = date ?: Date()

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        calendar.add(Calendar.DATE, addDays)
        return sdf.format(calendar.time)


    }

    /**
     * Subtracts days the same way; a negative days value moves the date forward.
     */
    fun getWeekDayDatesByMinusDays(selectedDate: String, days: Int): String {
        val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        val calendar = Calendar.getInstance()
        try {
            val date: Date? = sdf.parse(selectedDate)
            calendar.time = date ?: Date()

        } catch (e: ParseException) {
            e.printStackTrace()
        }
        calendar.add(Calendar.DATE, -days)
        return sdf.format(calendar.time)


    }

    /**
     * These strings must stay identical to the relation cases in getDefaultIconForChild, or those
     * icons stop matching.
     */
    fun getRelationList(): ArrayList<String> {
        val relationList = arrayListOf(
            "Self",
            "Spouse",
            "Father",
            "Mother",
            "Son",
            "Daughter",
            "Brother",
            "Sister",
            "Grand Father",
            "Grand Mother",
            "None of above"
        )
        return relationList
    }

    /**
     * Joins the street address, area, city and postal code with single spaces. With no address
     * object or an empty street line the result is empty. An empty postal code leaves a trailing
     * space.
     */
    fun getClinicAddress(clinic: GetClinicListResponse): CharSequence {
        return if (clinic.address != null &&
            !clinic.address.address.isNullOrEmpty()
        ) {
            (clinic.address.address + " " + clinic.address.area + " " + clinic.address.city + " "
                    + (if (!clinic.address.postal_code.isNullOrEmpty()) clinic.address.postal_code else "")
                    )
        } else {
            ""
        }
    }

    /**
     * A missing package returns false instead of throwing.
     */
    fun appInstalledOrNot(context: Context, packageName: String): Boolean {
        // GET_ACTIVITIES only shapes the returned PackageInfo; a successful lookup is what signals
        // that the package is present.
        try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            return true
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
        return false
    }

    // Known doctors take fixed positions; all others follow in their original order
    fun sortDoctorListAsPerGivenList(clinicDoctors: List<ChildDoctor>): MutableList<ChildDoctor> {

        // Example: three doctors, one matching the name mapped to slot 2 and two others. The list
        // gets three placeholders and is padded to 14. The match goes to index 2 and the others
        // are appended at 14 and 15, so the result is the match, then the first other, then the
        // second other.
        val finalSortedList: ArrayList<ChildDoctor> = ArrayList<ChildDoctor>()

        val sortedDoctorNamesList: ArrayList<ChildDoctor> = ArrayList<ChildDoctor>()
        // One placeholder per input doctor. With more than 14 doctors this leaves extra slots past
        // index 13, before the appended ones.
        clinicDoctors.forEach { doctor ->
            sortedDoctorNamesList.add(ChildDoctor())
        }
        // Every fixed position needs a slot even when the clinic has fewer doctors
        while (sortedDoctorNamesList.size < 14) {
            sortedDoctorNamesList.add(ChildDoctor())
        }
        // Names are compared ignoring case. Each of the fourteen fixed names owns one index from 0
        // to 13, and a second doctor with the same name overwrites the first.
        clinicDoctors.forEach { doctor ->
            when {
                doctor.doctor_name.equals("Aron Webb", true) -> {
                    sortedDoctorNamesList[0] = doctor
                }

                doctor.doctor_name.equals("Clara Holt", true) -> {
                    sortedDoctorNamesList[1] = doctor

                }

                doctor.doctor_name.equals("Milo Grant", true) -> {
                    sortedDoctorNamesList[2] = doctor

                }

                doctor.doctor_name.equals("Nora Vance", true) -> {
                    sortedDoctorNamesList[3] = doctor

                }

                doctor.doctor_name.equals("Owen Pratt", true) -> {
                    sortedDoctorNamesList[4] = doctor

                }

                doctor.doctor_name.equals("Lena Marsh", true) -> {
                    sortedDoctorNamesList[5] = doctor

                }

                doctor.doctor_name.equals("Hugo Reed", true) -> {
                    sortedDoctorNamesList[6] = doctor

                }

                doctor.doctor_name.equals("Felix Dorn Abbot", true) -> {
                    sortedDoctorNamesList[7] = doctor

                }

                doctor.doctor_name.equals("Ivy Lowe", true) -> {
                    sortedDoctorNamesList[8] = doctor

                }

                doctor.doctor_name.equals("Colin Troy Ashby", true) -> {
                    sortedDoctorNamesList[9] = doctor

                }

                doctor.doctor_name.equals("Dean Ford", true) -> {
                    sortedDoctorNamesList[10] = doctor

                }

                doctor.doctor_name.equals("Tessa Blake", true) -> {
                    sortedDoctorNamesList[11] = doctor

                }

                doctor.doctor_name.equals("Rufus Hale", true) -> {
                    sortedDoctorNamesList[12] = doctor

                }

                doctor.doctor_name.equals("Radiology Department", true) -> {
                    sortedDoctorNamesList[13] = doctor

                }
                else -> {
                    // Unmatched doctors go after all placeholders, in their input order.
                    sortedDoctorNamesList.add(doctor)
                }
            }

        }
        // Drops every entry whose doctor_name is null or empty. This removes any input doctor
        // without a name, and also unfilled placeholders if ChildDoctor() carries no name.
        sortedDoctorNamesList.forEach { doctor ->
            if (!doctor.doctor_name.isNullOrEmpty()) {
                finalSortedList.add(doctor)

            }
        }
        return finalSortedList
    }

}
