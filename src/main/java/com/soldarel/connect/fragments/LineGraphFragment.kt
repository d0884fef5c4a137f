/*
 * Displays a growth chart for the child selected in MedicalHistoryActivity by fetching percentile
 * curves from the API and plotting them on a CombinedChart. setUpDataWithView reads the fragment
 * arguments into chartType and then starts the request, so chartType must be assigned before
 * callGetGrowthChartDataApi runs. The RxJava subscriber switches between the progress, chart-card
 * and no-data layouts, and on a successful body it passes the response through setGrowthChartData
 * into drawGraphWithData to build the line data sets. onStop disposes a pending request and
 * records that in reloadOnStart, and onStart uses that flag to send the request again.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.soldarel.connect.R
import com.soldarel.connect.activity.FullScreenGraphActivity
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.model.graph.GraphValues
import com.soldarel.connect.model.graph.GrowthChartResponse
import com.soldarel.connect.model.graph.LessThanFive
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.GraphUtil
import com.soldarel.connect.util.NetworkUtilities
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Locale
import retrofit2.Response

/**
 * One instance shows one chart type, taken from its arguments, and it can be embedded in
 * MedicalHistoryActivity or in FullScreenGraphActivity.
 */
class LineGraphFragment : BaseFragment() {

    /**
     * Holds the subscription of the latest growth-chart request so that onStop can cancel it and
     * check whether it was still running.
     */
    private var disposableGrowthChart: Disposable? = null
    /**
     * Set in onStop only when a request was cancelled before it finished, so that onStart can
     * request the same chart again.
     */
    private var reloadOnStart = false
    /**
     * Lowercased and sent as the chart-type request parameter, so it has to be assigned in
     * setUpDataWithView before any request is made.
     */
    private lateinit var chartType: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_line_graph, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The views are looked up through `view` here, so this setup must run after onCreateView
        // has returned the inflated layout.
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        // newInstance stores this value with putSerializable, and getString can still read it
        // because the stored object is a String; a missing argument becomes an empty label and an
        // empty request parameter.
        chartType = arguments?.getString(ARG_CHART_TYPE) ?: ""
        val tabPosition = arguments?.getInt(ARG_TAB_POSITION) ?: 0
        view?.findViewById<TextView>(R.id.chartName)?.text = chartType

        val chartTitle = arguments?.getString(ARG_CHART) ?: ""
        view?.findViewById<TextView>(R.id.textViewGraphType)?.text = chartTitle

        // The footer uses the same 60-month threshold as drawGraphWithData, so the axis unit
        // always matches the data set: at 60 months it reads months and less_than_five is drawn,
        // and at 61 months it reads years and greater_than_five is drawn.
        val totalMonthsFromUTCdate =
            AppAndroidUtils.getTotalMonthsFromUTCdate(MedicalHistoryActivity.selectedChild.dob)
        view?.findViewById<TextView>(R.id.txtViewGraphFooter)
            ?.setText(getString(R.string.age_months))
        if (totalMonthsFromUTCdate > 60) {
            view?.findViewById<TextView>(R.id.txtViewGraphFooter)
                ?.setText(getString(R.string.age_years))
        }

        // A null id is sent to the API as an empty string rather than skipping the request.
        val childId = MedicalHistoryActivity.selectedChild.id ?: ""
        callGetGrowthChartDataApi(childId)
        initCombineGraph()

        // The full-screen button is hidden when this fragment already sits inside
        // FullScreenGraphActivity, so that activity cannot keep opening itself.
        if (activity is FullScreenGraphActivity) {
            view?.findViewById<ImageButton>(R.id.imageBtnFullScreen)?.visibility = View.GONE

        } else {
            view?.findViewById<ImageButton>(R.id.imageBtnFullScreen)?.visibility = View.VISIBLE

        }
        // The tab position from the arguments is passed on so the full-screen activity can open
        // the same chart, and reqCode identifies the result.
        view?.findViewById<ImageButton>(R.id.imageBtnFullScreen)?.setOnClickListener {
            startActivityForResult(
                FullScreenGraphActivity.getIntent(
                    requireActivity(),
                    tabPosition,
                    -1
                ), reqCode
            )

        }
    }

    /**
     * Only sets up the chart's appearance and needs no data, so it may run before or after the
     * request finishes.
     */
    private fun initCombineGraph() {
        /** [SET AXIS AND DESCRIPTION] */
        view?.findViewById<CombinedChart>(R.id.chart)?.axisLeft?.setDrawGridLines(false)
        view?.findViewById<CombinedChart>(R.id.chart)?.xAxis?.setDrawGridLines(false)
        view?.findViewById<CombinedChart>(R.id.chart)?.axisRight?.setDrawGridLines(false)
        view?.findViewById<CombinedChart>(R.id.chart)?.description = null
        view?.findViewById<CombinedChart>(R.id.chart)?.axisLeft?.setDrawLabels(false)
        view?.findViewById<CombinedChart>(R.id.chart)?.legend?.isEnabled = true

        /** [SET POSITION OF X AXIS] */
        view?.findViewById<CombinedChart>(R.id.chart)?.xAxis?.position =
            XAxis.XAxisPosition.BOTTOM

        /** [SET THE TEXT COLOR OF X AXIS] */
        view?.findViewById<CombinedChart>(R.id.chart)?.xAxis?.textColor = ContextCompat.getColor(
            requireActivity(),
            R.color.blue_border_color
        )

        /** [SET THE TEXT COLOR OF Y AXIS] */
        view?.findViewById<CombinedChart>(R.id.chart)?.axisRight?.textColor = ContextCompat.getColor(
            requireActivity(),
            R.color.blue_border_color
        )

        /** [ONLY EXECUTE ONE TYPE OF ZOOMING, USE pinchZoom TO TRUE (HORIZONTAL AND VERTICAL ARE BOTH ENABLED)] */
        view?.findViewById<CombinedChart>(R.id.chart)?.setPinchZoom(true)

        /** [REMOVE X AXIS LINE] */
        view?.findViewById<CombinedChart>(R.id.chart)?.xAxis?.setDrawAxisLine(false)

        /** [REMOVE Y RIGHT AXIS LINE] */
        view?.findViewById<CombinedChart>(R.id.chart)?.axisRight?.setDrawAxisLine(false)

        /** [REMOVE Y LEFT LABEL, LINES AND AXIS LINE] */
        view?.findViewById<CombinedChart>(R.id.chart)?.axisLeft?.apply {
            // The left axis is turned off entirely, so the right axis alone carries the Y labels
            // coloured above.
            isEnabled = false
            setDrawAxisLine(false)
        }

        /** [LEGEND POSITION SETTINGS] */
        view?.findViewById<CombinedChart>(R.id.chart)?.legend?.apply {
            verticalAlignment = Legend.LegendVerticalAlignment.TOP
            horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
            orientation = Legend.LegendOrientation.VERTICAL
            form = Legend.LegendForm.CIRCLE
            // The legend is drawn inside the plot area, stacked vertically at the top left, with
            // one circle for each data set in the order drawGraphWithData adds them.
            setDrawInside(true)
        }
    }

    /**
     * Shows the progress layout, subscribes on the IO scheduler and delivers the result on the
     * main thread, where the Response is turned into either the chart, a no-data message, an auth
     * failure or an error toast.
     */
    private fun callGetGrowthChartDataApi(childId: String) {
        // When the device is offline no request is made and disposableGrowthChart is left
        // unchanged, so onStop does not schedule a reload for this case.
        if (!NetworkUtilities.isInternet(requireActivity())) {
            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            view?.findViewById<CardView>(R.id.cardView)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.textViewNoData)
                ?.setText(getString(R.string.hint_networkError))
            view?.findViewById<View>(R.id.layoutNoInternet)?.visibility = View.VISIBLE
            return
        }
        showProgressBar()
        val apiService = RetrofitApiClient.createService(
            ApiInterface::class.java
        )
        disposableGrowthChart = apiService.callGetGrowthChartDetails(
            childId,
            "chart",
            chartType.lowercase(Locale.getDefault())
        )
            .observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeOn(Schedulers.io()).subscribe(object :
                Consumer<Response<GrowthChartResponse>> {
                // dismissProgressBar runs first on every response, so each branch below starts
                // from a visible chart card and hidden progress bar.
                override fun accept(result: Response<GrowthChartResponse>?) {

                    dismissProgressBar()

                    if (result!!.isSuccessful) {

                        if (result.body() != null) {

                            try {
                                // Parsing errors while building the chart, such as a missing
                                // required field or a value that is not a number, are caught here
                                // and shown as the generic error toast.
                                setGrowthChartData(result)
                            } catch (e: Exception) {
                                showToast(
                                    getString(R.string.error_something_went_wrong)
                                )
                            }
                        } else {
                            // A successful response with an empty body reuses the no-internet
                            // layout, but fills it with the no-data message.
                            view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                            view?.findViewById<CardView>(R.id.cardView)?.visibility = View.GONE
                            view?.findViewById<TextView>(R.id.textViewNoData)
                                ?.setText(getString(R.string.no_data_available))
                            view?.findViewById<View>(R.id.layoutNoInternet)?.visibility =
                                View.VISIBLE
                        }

                    } else if (result.code() == 401) {
                        // A 401 status goes to the base fragment's authorization handler instead
                        // of showing a toast.
                        handleAuthorizationFailed()
                    } else {

                        // Any other HTTP failure is parsed into an API error, and its message is
                        // shown.
                        val apiError = ErrorUtils.parseError(result)
                        showToast(apiError.message!!)
                    }
                }


            },
                Consumer { throwable ->

                    showToast(getString(R.string.error_server_error_message))
                    // Network or stream errors land here, and the card view is shown again even
                    // though it holds no new data.
                    dismissProgressBar()

                })
    }

    /**
     * Applies the parsed chart only while the fragment is visible; otherwise the response is
     * discarded and the chart keeps its previous contents.
     */
    private fun setGrowthChartData(response: Response<GrowthChartResponse>) {

        if (isVisible) {

            val growthChartResponse = response.body()!!

            // The unit label from the response is lowercased with the device locale.
            view?.findViewById<TextView>(R.id.textViewUnitName)
                ?.setText(growthChartResponse.chart_data?.unit?.lowercase(Locale.getDefault()))

            val data = CombinedData()

            val chartsData = drawGraphWithData(growthChartResponse)

            // Only line data is set, so the combined chart draws percentile lines and the child's
            // point data set and nothing else.
            data.setData(chartsData)

            //SETTING THE DATA IN THE CHART
            view?.findViewById<CombinedChart>(R.id.chart)?.data = data
            // The new data is animated along X over 1500 ms, and invalidate forces a redraw with
            // it.
            view?.findViewById<CombinedChart>(R.id.chart)?.animateX(1500)
            view?.findViewById<CombinedChart>(R.id.chart)?.invalidate()

        }

    }

    /**
     * Builds one LineData from the response: up to five percentile curves plus the child's own
     * point data set, picked from the under-five or over-five section by the child's age in
     * months.
     */
    private fun drawGraphWithData(growthChartResponse: GrowthChartResponse): LineData {

        val totalMonthsFromUTCdate =
            AppAndroidUtils.getTotalMonthsFromUTCdate(MedicalHistoryActivity.selectedChild.dob)

        val chartData: LessThanFive
        // A child of exactly 60 months still uses less_than_five, and the chosen section must be
        // present or the non-null assertion throws into the caller's catch.
        if (totalMonthsFromUTCdate <= 60) {
            chartData = growthChartResponse.chart_data!!.less_than_five!!
        } else {
            chartData = growthChartResponse.chart_data!!.greater_than_five!!
        }

        val lineData: LineData = LineData()
        val values3rdEntries: MutableList<Entry> = mutableListOf()
        val values5thEntries: MutableList<Entry> = mutableListOf()
        val values10thEntries: MutableList<Entry> = mutableListOf()

        val values25thEntries: MutableList<Entry> = mutableListOf()
        val values50thEntries: MutableList<Entry> = mutableListOf()

        // Each percentile's values list is read at the same positions as standard_ages, so each
        // values list used must be at least as long as this list.
        val standardAges = chartData.standard_ages!!

        // A percentile goes into this list only when its name is non-empty, and that is how
        // percentiles without a name are left out of the chart.
        val percentiles = ArrayList<Pair<String, GraphValues?>>()

        if (!TextUtils.isEmpty(chartData.percentile_3rd?.name))
            percentiles.add(Pair(chartData.percentile_3rd!!.name!!, chartData.percentile_3rd))

        if (!TextUtils.isEmpty(chartData.percentile_5th?.name))
            percentiles.add(Pair(chartData.percentile_5th!!.name!!, chartData.percentile_5th))

        if (!TextUtils.isEmpty(chartData.percentile_10th?.name))
            percentiles.add(Pair(chartData.percentile_10th!!.name!!, chartData.percentile_10th))

        if (!TextUtils.isEmpty(chartData.percentile_25th?.name))
            percentiles.add(Pair(chartData.percentile_25th!!.name!!, chartData.percentile_25th))

        if (!TextUtils.isEmpty(chartData.percentile_50th?.name))
            percentiles.add(Pair(chartData.percentile_50th!!.name!!, chartData.percentile_50th))

        if (!TextUtils.isEmpty(chartData.percentile_71st?.name))
            percentiles.add(Pair(chartData.percentile_71st!!.name!!, chartData.percentile_71st))

        if (!TextUtils.isEmpty(chartData.percentile_75th?.name))
            percentiles.add(Pair(chartData.percentile_75th!!.name!!, chartData.percentile_75th))

        if (!TextUtils.isEmpty(chartData.percentile_90th?.name))
            percentiles.add(Pair(chartData.percentile_90th!!.name!!, chartData.percentile_90th))

        if (!TextUtils.isEmpty(chartData.percentile_95th?.name))
            percentiles.add(Pair(chartData.percentile_95th!!.name!!, chartData.percentile_95th))

        if (!TextUtils.isEmpty(chartData.percentile_97th?.name))
            percentiles.add(
                Pair(
                    chartData.percentile_97th?.name!!,
                    chartData.percentile_97th
                )
            )

        // The identity match returns the percentile object only if it passed the name check above,
        // so p3rd through p50th are null for unnamed or absent percentiles, and those lines are
        // skipped.
        val p3rd = percentiles.firstOrNull { it.second === chartData.percentile_3rd }?.second
        val p5th = percentiles.firstOrNull { it.second === chartData.percentile_5th }?.second
        val p10th = percentiles.firstOrNull { it.second === chartData.percentile_10th }?.second
        val p25th = percentiles.firstOrNull { it.second === chartData.percentile_25th }?.second
        val p50th = percentiles.firstOrNull { it.second === chartData.percentile_50th }?.second

        // Index 0 is never plotted; from index 1 onward each point pairs standard_ages[i] with
        // values[i], and both are parsed from strings to floats.
        for (index in standardAges.indices) {
            if (index != 0) {

                //ADD VALUES TO GRAPH AXIX
                /** [3rd] */
                if (p3rd != null && !TextUtils.isEmpty(p3rd.values!![index])) {
                    // An empty value at one age skips only that point, so a line can have gaps but
                    // still draws its remaining ages.
                    values3rdEntries.add(
                        Entry(
                            standardAges[index].toFloat(),
                            p3rd.values!![index].toFloat()
                        )
                    )
                }

                /** [5th] */
                if (p5th != null && !TextUtils.isEmpty(p5th.values!![index])) {
                    values5thEntries.add(
                        Entry(
                            standardAges[index].toFloat(),
                            p5th.values!![index].toFloat()
                        )
                    )
                }

                /** [10th] */
                if (p10th != null && !TextUtils.isEmpty(p10th.values!![index])) {
                    values10thEntries.add(
                        Entry(
                            standardAges[index].toFloat(),
                            p10th.values!![index].toFloat()
                        )
                    )
                }

                /** [25th] */
                if (p25th != null && !TextUtils.isEmpty(p25th.values!![index])) {
                    values25thEntries.add(
                        Entry(
                            standardAges[index].toFloat(),
                            p25th.values!![index].toFloat()
                        )
                    )
                }

                /** [50th] */
                if (p50th != null && !TextUtils.isEmpty(p50th.values!![index])) {
                    values50thEntries.add(
                        Entry(
                            standardAges[index].toFloat(),
                            p50th.values!![index].toFloat()
                        )
                    )
                }
            }
        }

        //ADD SET TO SET DATA
        /** [50th] */
        if (values50thEntries.isNotEmpty()) {
            // The data sets are added from the 50th down to the 3rd, and that order sets the order
            // of the legend entries; a percentile with no plotted points adds no data set.
            lineData.addDataSet(
                GraphUtil.getDataSet(
                    values50thEntries,
                    p50th!!.color!!,
                    p50th.name!!
                )
            )
        }

        /** [25th] */
        if (values25thEntries.isNotEmpty()) {
            lineData.addDataSet(
                GraphUtil.getDataSet(
                    values25thEntries,
                    p25th!!.color!!,
                    p25th.name!!
                )
            )
        }

        /** [10th] */
        if (values10thEntries.isNotEmpty()) {
            lineData.addDataSet(
                GraphUtil.getDataSet(
                    values10thEntries,
                    p10th!!.color!!,
                    p10th.name!!
                )
            )
        }


        /** [5th] */
        if (values5thEntries.isNotEmpty()) {
            lineData.addDataSet(
                GraphUtil.getDataSet(
                    values5thEntries,
                    p5th!!.color!!,
                    p5th.name!!
                )
            )
        }

        /** [3rd] */
        if (values3rdEntries.isNotEmpty()) {
            lineData.addDataSet(
                GraphUtil.getDataSet(
                    values3rdEntries,
                    p3rd!!.color!!,
                    p3rd.name!!
                )
            )
        }

        //ADD SINGLE POINT DATA FROM BACKEND
        val displayName = MedicalHistoryActivity.selectedChild.name!!
        // The child's own measurements come from GraphUtil and are labelled with the selected
        // child's name, which must be non-null here; a null result adds no extra data set.
        val singlePointDataSet = GraphUtil.getDataSetWithCircle(
            requireActivity(),
            chartData,
            displayName
        )

        if (singlePointDataSet != null) {
            lineData.addDataSet(singlePointDataSet)
        }

        return lineData
    }

    /**
     * Hides both the chart card and the no-data layout while a request is running, so only the
     * spinner shows.
     */
    private fun showProgressBar() {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.layoutNoInternet)?.visibility = View.GONE
        view?.findViewById<CardView>(R.id.cardView)?.visibility = View.GONE
    }

    /**
     * Always brings back the chart card; the no-data branches in the subscriber then hide it again
     * when there is nothing to plot.
     */
    private fun dismissProgressBar() {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        view?.findViewById<CardView>(R.id.cardView)?.visibility = View.VISIBLE
        view?.findViewById<View>(R.id.layoutNoInternet)?.visibility = View.GONE
    }

    /**
     * The request is repeated only when onStop cancelled one that had not finished, and the flag
     * is cleared first so a later start does not send it again.
     */
    override fun onStart() {
        super.onStart()
        if (reloadOnStart) {
            reloadOnStart = false
            callGetGrowthChartDataApi(MedicalHistoryActivity.selectedChild.id ?: "")
        }
    }

    /**
     * Disposing here stops a late response from updating the views after the fragment has stopped.
     * onStart sends a request cancelled here again.
     */
    override fun onStop() {
        super.onStop()
        // A null subscription gives false, so a fragment that never sent a request, such as the
        // offline case, does not reload on start.
        reloadOnStart = disposableGrowthChart?.isDisposed == false
        disposableGrowthChart?.dispose()
        // Redraws the chart with whatever data it already holds, since the cancelled request will
        // no longer update it.
        view?.findViewById<CombinedChart>(R.id.chart)?.invalidate()
    }

    companion object {
        /**
         * Used as the request code when opening the full-screen graph activity.
         */
        val reqCode = 108
        private const val ARG_CHART_TYPE = "ARG_CHART_TYPE"
        private const val ARG_CHART = "ARG_CHART"
        private const val ARG_TAB_POSITION = "ARG_TAB_POSITION"

        /**
         * Puts all three values in the argument Bundle so they are kept when the fragment is
         * recreated, and setUpDataWithView reads them back from there.
         */
        fun newInstance(chartType: String, tabPosition: Int, chartTitle: String?): LineGraphFragment {
            val lineGraphFragment = LineGraphFragment()
            val args = Bundle()
            args.putSerializable(ARG_CHART_TYPE, chartType)
            args.putInt(ARG_TAB_POSITION, tabPosition)
            args.putString(ARG_CHART, chartTitle)
            lineGraphFragment.arguments = args
            return lineGraphFragment
        }
    }


}
