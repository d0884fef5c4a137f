// Stand-in for MaterialShowcaseView's uk.co.deanwild.materialshowcaseview.MaterialShowcaseView (the
// library is not served): a plain hint laid over the activity after a delay. It dims the screen,
// leaves a round hole over the target view, and shows the content text with a dismiss button that
// removes it. With singleUse(id), it is shown once: the id is remembered in SharedPreferences and
// later show() calls with that id do nothing.
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class MaterialShowcaseView private constructor(private val activity: Activity) : FrameLayout(activity) {

    private var target: View? = null
    private var contentText: CharSequence? = null
    private var dismissText: CharSequence? = null
    private var delayMillis = 0
    private var singleUseId: String? = null

    private val holePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val textBox = LinearLayout(activity)
    private val holeCenter = IntArray(2)
    private var holeRadius = 0f

    init {
        setWillNotDraw(false)
        // The hole is cut with CLEAR, which needs the overlay drawn on its own layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        isClickable = true
    }

    /** True when this hint has a single-use id that was shown before. */
    fun hasFired(): Boolean {
        val id = singleUseId ?: return false
        return preferences(activity).getBoolean(KEY_PREFIX + id, false)
    }

    private fun buildViews() {
        val density = resources.displayMetrics.density
        val padding = (24 * density).toInt()
        textBox.orientation = LinearLayout.VERTICAL
        textBox.setPadding(padding, padding, padding, padding)
        val content = TextView(activity).apply {
            text = contentText
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        }
        val dismiss = TextView(activity).apply {
            text = dismissText
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setPadding(0, padding / 2, 0, 0)
            isClickable = true
            setOnClickListener { hide() }
        }
        textBox.addView(content)
        if (!dismissText.isNullOrEmpty()) textBox.addView(dismiss)
        addView(textBox, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }

    /** Adds the hint over the activity after the delay, unless a single-use id was already shown. */
    fun show(): Boolean {
        if (hasFired()) return false
        Handler(Looper.getMainLooper()).postDelayed({
            if (!activity.isFinishing && parent == null) {
                singleUseId?.let { preferences(activity).edit().putBoolean(KEY_PREFIX + it, true).apply() }
                buildViews()
                (activity.window.decorView as ViewGroup).addView(
                    this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
        }, delayMillis.toLong())
        return true
    }

    fun hide() {
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val view = target
        if (view == null || view.width == 0 || view.height == 0) {
            holeRadius = 0f
            textBox.y = (height - textBox.height) / 2f
            return
        }
        val targetLocation = IntArray(2)
        val ownLocation = IntArray(2)
        view.getLocationInWindow(targetLocation)
        getLocationInWindow(ownLocation)
        holeCenter[0] = targetLocation[0] - ownLocation[0] + view.width / 2
        holeCenter[1] = targetLocation[1] - ownLocation[1] + view.height / 2
        holeRadius = Math.hypot(view.width / 2.0, view.height / 2.0).toFloat() + 8 * resources.displayMetrics.density
        // The text goes on the side of the target with more room.
        textBox.y = if (holeCenter[1] < height / 2) {
            holeCenter[1] + holeRadius
        } else {
            holeCenter[1] - holeRadius - textBox.height
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(OVERLAY_COLOR)
        if (holeRadius > 0f) {
            canvas.drawCircle(holeCenter[0].toFloat(), holeCenter[1].toFloat(), holeRadius, holePaint)
        }
    }

    class Builder(activity: Activity) {

        private val showcaseView = MaterialShowcaseView(activity)

        fun setTarget(target: View): Builder {
            showcaseView.target = target
            return this
        }

        fun setContentText(text: CharSequence): Builder {
            showcaseView.contentText = text
            return this
        }

        fun setDismissText(text: CharSequence): Builder {
            showcaseView.dismissText = text
            return this
        }

        fun setDelay(delayMillis: Int): Builder {
            showcaseView.delayMillis = delayMillis
            return this
        }

        fun singleUse(showcaseId: String): Builder {
            showcaseView.singleUseId = showcaseId
            return this
        }

        fun show(): MaterialShowcaseView {
            showcaseView.show()
            return showcaseView
        }
    }

    companion object {
        private const val PREFERENCES_NAME = "material_showcaseview_prefs"
        private const val KEY_PREFIX = "shown_"
        private const val OVERLAY_COLOR = 0xDD000000.toInt()

        private fun preferences(context: Context) =
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }
}
