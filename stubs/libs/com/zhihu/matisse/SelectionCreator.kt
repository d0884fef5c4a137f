// Stand-in for Matisse's com.zhihu.matisse.SelectionCreator (the library is not served): the pick
// settings. forResult asks the system picker (ACTION_GET_CONTENT) for content of the chosen types,
// several items at once when more than one may be selected; the result comes back to the
// activity's onActivityResult, where Matisse.obtainPathResult reads it.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import com.zhihu.matisse.engine.ImageEngine

class SelectionCreator internal constructor(
    private val activity: Activity,
    private val mimeTypes: Set<MimeType>
) {

    private var countable = false
    private var maxSelectable = 1
    private var orientation = -1
    private var thumbnailScale = 0.5f
    private var imageEngine: ImageEngine? = null

    /** The system picker shows its own selection marks; kept only. */
    fun countable(countable: Boolean): SelectionCreator {
        this.countable = countable
        return this
    }

    fun maxSelectable(maxSelectable: Int): SelectionCreator {
        this.maxSelectable = maxSelectable
        return this
    }

    /** The system picker keeps its own orientation; kept only. */
    fun restrictOrientation(orientation: Int): SelectionCreator {
        this.orientation = orientation
        return this
    }

    /** The system picker sizes its own thumbnails; kept only. */
    fun thumbnailScale(scale: Float): SelectionCreator {
        this.thumbnailScale = scale
        return this
    }

    fun imageEngine(imageEngine: ImageEngine): SelectionCreator {
        this.imageEngine = imageEngine
        return this
    }

    fun forResult(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        val types = mimeTypes.map { it.mimeTypeName }.toTypedArray()
        if (types.size == 1) {
            intent.type = types[0]
        } else {
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types)
        }
        if (maxSelectable > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        activity.startActivityForResult(intent, requestCode)
    }
}
