package com.soldarel.connect.activity

import android.view.View
import android.widget.LinearLayout
import com.soldarel.connect.R

/**
 * Raises every card not yet shown, in order, then the summary card. Each flag makes its card slide
 * up only once.
 */
internal class SummaryBillClickListener(private val activity: MedicalHistoryActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Once the instruct stage is reached, a click goes straight to entry 6 with no slide.
        if (activity.instructClicked) {
            activity.setTransitionEntry(6)
            return
        }
        if (!activity.historyClicked) {
            activity.historyClicked = true
            activity.casePaperCardHeaderSetup()
            val cardCasePaper = activity.findViewById<LinearLayout>(R.id.cardCasePaper)
            activity.slideUpSingleView(cardCasePaper, activity.screenHeight - activity.dpToPx(60))

        }
        if (!activity.casePaperClicked) {
            activity.casePaperClicked = true
            val cardDetails = activity.findViewById<LinearLayout>(R.id.cardDetails)
            activity.slideUpSingleView(cardDetails, activity.screenHeight - activity.dpToPx(140))
        }
        if (!activity.detailsClicked) {
            activity.detailsClicked = true
            val cardDiagnose = activity.findViewById<LinearLayout>(R.id.cardDiagnose)
            activity.slideUpSingleView(cardDiagnose, activity.screenHeight - activity.dpToPx(170))

        }
        if (!activity.diagnoseClicked) {
            activity.diagnoseClicked = true
            val cardPrescribe = activity.findViewById<LinearLayout>(R.id.cardPrescribe)
            activity.slideUpSingleView(cardPrescribe, activity.screenHeight - activity.dpToPx(200))

        }
        if (!activity.prescribeClicked) {
            activity.prescribeClicked = true
            val cardInstruct = activity.findViewById<LinearLayout>(R.id.cardInstruct)
            activity.slideUpSingleView(cardInstruct, activity.screenHeight - activity.dpToPx(230))
        }
        // Set before the summary slide starts, so a second click during it takes the early return
        // above.
        activity.instructClicked = true
        // 216 months = 18 years
        if (MedicalHistoryActivity.patientAgeInMonth >= 216) {
            val cardSummary = activity.findViewById<LinearLayout>(R.id.cardSummary)
            // Entry 6 opens only when the slide ends, through the completion callback.
            activity.slideUpSingleView(
                cardSummary,
                activity.screenHeight - activity.dpToPx(200)
            ) { activity.setTransitionEntry(6) }
        } else {
            val cardSummary = activity.findViewById<LinearLayout>(R.id.cardSummary)
            activity.slideUpSingleView(
                cardSummary,
                activity.screenHeight - activity.dpToPx(260)
            ) { activity.setTransitionEntry(6) }
        }
    }
}
