package com.soldarel.connect.imagepicker.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Settings of one ImagePicker run, filled by ImagePicker's setters.
 * rootDirectoryName/directoryName name the folder (under the app's cache) that picked images are
 * copied into; folderTitle is the title of the system chooser.
 */
class Config() : Parcelable {

    var isFolderMode: Boolean = false
    var folderTitle: String? = null
    var rootDirectoryName: String = ROOT_DIR_DCIM
    var directoryName: String? = null
    var isMultipleMode: Boolean = false
    var isShowNumberIndicator: Boolean = false
    var maxSize: Int = MAX_SIZE
    var limitMessage: String? = null
    var selectedImages: ArrayList<Image> = ArrayList()
    var requestCode: Int = RC_PICK_IMAGES

    private constructor(parcel: Parcel) : this() {
        isFolderMode = parcel.readByte().toInt() != 0
        folderTitle = parcel.readString()
        rootDirectoryName = parcel.readString() ?: ROOT_DIR_DCIM
        directoryName = parcel.readString()
        isMultipleMode = parcel.readByte().toInt() != 0
        isShowNumberIndicator = parcel.readByte().toInt() != 0
        maxSize = parcel.readInt()
        limitMessage = parcel.readString()
        selectedImages = ArrayList()
        @Suppress("DEPRECATION")
        parcel.readList(selectedImages as MutableList<Any?>, Image::class.java.classLoader)
        requestCode = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isFolderMode) 1 else 0)
        parcel.writeString(folderTitle)
        parcel.writeString(rootDirectoryName)
        parcel.writeString(directoryName)
        parcel.writeByte(if (isMultipleMode) 1 else 0)
        parcel.writeByte(if (isShowNumberIndicator) 1 else 0)
        parcel.writeInt(maxSize)
        parcel.writeString(limitMessage)
        parcel.writeList(selectedImages as List<Any?>)
        parcel.writeInt(requestCode)
    }

    override fun describeContents(): Int = 0

    /**
     * The constants live in the CREATOR companion, so they are reachable both as
     * Config.ROOT_DIR_DCIM and Config.CREATOR.ROOT_DIR_DCIM.
     */
    companion object CREATOR : Parcelable.Creator<Config> {
        const val ROOT_DIR_DCIM = "DCIM"
        const val MAX_SIZE = Int.MAX_VALUE
        const val RC_PICK_IMAGES = 100

        override fun createFromParcel(parcel: Parcel): Config = Config(parcel)

        override fun newArray(size: Int): Array<Config?> = arrayOfNulls(size)
    }
}
