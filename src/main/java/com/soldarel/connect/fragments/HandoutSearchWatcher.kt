package com.soldarel.connect.fragments

import android.text.Editable
import android.text.TextWatcher

import java.util.Timer
import java.util.TimerTask

/**
 * Search box watcher of HandoutFragment. Each edit restarts the fragment's timer, so the search
 * runs only once typing pauses for SEARCH_DELAY_MS: a non-blank text searches the handouts, an
 * empty box brings back the trending and favourite lists. The call runs on the main thread, and
 * not at all once the fragment has left its activity.
 */
class HandoutSearchWatcher(private val handoutFragment: HandoutFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val search = s?.toString()?.trim() ?: ""
        handoutFragment.timer.cancel()
        handoutFragment.timer = Timer()
        handoutFragment.timer.schedule(object : TimerTask() {
            override fun run() {
                val activity = handoutFragment.activity ?: return
                activity.runOnUiThread {
                    if (!handoutFragment.isAdded) {
                        return@runOnUiThread
                    }
                    if (search.isEmpty()) {
                        handoutFragment.callTrendingAndFavouriteHandoutsApi()
                    } else {
                        handoutFragment.callSearchHandoutsApi(search)
                    }
                }
            }
        }, SEARCH_DELAY_MS)
    }

    companion object {
        private const val SEARCH_DELAY_MS = 600L
    }
}
