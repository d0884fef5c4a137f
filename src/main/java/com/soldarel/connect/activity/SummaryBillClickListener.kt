/*
 * Handles a click by sliding up, in a fixed order, each card whose flag on the activity is still
 * false. The order is case paper, details, diagnose, prescribe, instruct, then summary. Only the
 * summary slide's end callback switches to the handouts entry. The activity's flags are the shared
 * state: each is set once, so a card slides at most once, and vaccinesOpened makes every later
 * click jump straight to handouts.
 */
package com.soldarel.connect.activity

import android.view.View
import android.widget.LinearLayout
import com.soldarel.connect.R

internal class SummaryBillClickListener(private val activity: MedicalHistoryActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Once the vaccines stage is reached, a click goes straight to the handouts entry with no slide.
        if (activity.vaccinesOpened) {
            activity.setTransitionEntry(MedicalHistoryActivity.ENTRY_HANDOUTS)
            return
        }
        if (!activity.historyOpened) {
            // The flag is set before the header setup and slide, so a repeat click never animates
            // this card again.
            activity.historyOpened = true
            activity.casePaperCardHeaderSetup()
            val cardCasePaper = activity.findViewById<LinearLayout>(R.id.cardCasePaper)
            // Each card's target is screen height minus a growing dp amount (60, 140, 170, 200,
            // 230), so the cards stack at different heights.
            activity.slideUpSingleView(cardCasePaper, activity.screenHeight - activity.dpToPx(60))

        }
        if (!activity.casePaperOpened) {
            activity.casePaperOpened = true
            val cardDetails = activity.findViewById<LinearLayout>(R.id.cardDetails)
            activity.slideUpSingleView(cardDetails, activity.screenHeight - activity.dpToPx(140))
        }
        if (!activity.growthOpened) {
            activity.growthOpened = true
            val cardDiagnose = activity.findViewById<LinearLayout>(R.id.cardDiagnose)
            activity.slideUpSingleView(cardDiagnose, activity.screenHeight - activity.dpToPx(170))

        }
        if (!activity.labTestsOpened) {
            activity.labTestsOpened = true
            val cardPrescribe = activity.findViewById<LinearLayout>(R.id.cardPrescribe)
            activity.slideUpSingleView(cardPrescribe, activity.screenHeight - activity.dpToPx(200))

        }
        if (!activity.milestonesOpened) {
            activity.milestonesOpened = true
            val cardInstruct = activity.findViewById<LinearLayout>(R.id.cardInstruct)
            activity.slideUpSingleView(cardInstruct, activity.screenHeight - activity.dpToPx(230))
        }
        // This is set before the summary slide starts, so a click during that animation already
        // takes the early return at the top.
        activity.vaccinesOpened = true
        // 216 months = 18 years
        if (MedicalHistoryActivity.patientAgeInMonth >= 216) {
            val cardSummary = activity.findViewById<LinearLayout>(R.id.cardSummary)
            activity.slideUpSingleView(
                cardSummary,
                activity.screenHeight - activity.dpToPx(200)
            ) { activity.setTransitionEntry(MedicalHistoryActivity.ENTRY_HANDOUTS) }
        } else {
            val cardSummary = activity.findViewById<LinearLayout>(R.id.cardSummary)
            activity.slideUpSingleView(
                cardSummary,
                activity.screenHeight - activity.dpToPx(260)
            ) { activity.setTransitionEntry(MedicalHistoryActivity.ENTRY_HANDOUTS) }
        }
    }
}
