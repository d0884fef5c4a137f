/*
 * onCreate reads the chat's media from Realm once and fills a three-column grid. It gives the
 * adapter a click handler, so a tap previews the item here instead of opening another gallery. The
 * preview ImageView lies over the grid, and its visibility is the only state. Back, the up arrow
 * and a tap on the preview all close it before the screen can be left.
 */
package com.soldarel.connect.chat.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.soldarel.connect.R
import com.soldarel.connect.chat.adapter.MediaHorizontalAdapter
import com.soldarel.connect.chat.model.Message
import com.soldarel.connect.chat.utils.RealmHelper

/**
 * The images and videos shared in the chat with the user given by the "uid" extra, as a grid; a
 * tap shows one full screen, and a tap on it (or back) returns to the grid.
 */
class MediaGalleryActivity : AppCompatActivity() {
    private var toolbar: Toolbar? = null
    private var rvMediaGallery: RecyclerView? = null
    private var tvMediaGalleryEmpty: TextView? = null
    private var ivMediaGalleryPreview: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_gallery)

        toolbar = findViewById(R.id.toolbar_media_gallery)
        rvMediaGallery = findViewById(R.id.rv_media_gallery)
        tvMediaGalleryEmpty = findViewById(R.id.tv_media_gallery_empty)
        ivMediaGalleryPreview = findViewById(R.id.iv_media_gallery_preview)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val uid = intent.getStringExtra("uid")
        // With no stored user the title is set to null; loading the media does not depend on the
        // user.
        val user = RealmHelper.getInstance().getUser(uid)
        supportActionBar?.title = user?.userName

        val mediaList = RealmHelper.getInstance().getMediaInChat(uid)
        // The list is read once, so media that arrive while this screen is open appear only after
        // it is reopened.
        tvMediaGalleryEmpty?.visibility = if (mediaList.isEmpty()) View.VISIBLE else View.GONE
        rvMediaGallery?.layoutManager = GridLayoutManager(this, 3)
        rvMediaGallery?.adapter = MediaHorizontalAdapter(this, mediaList, user) { message -> showPreview(message) }

        ivMediaGalleryPreview?.setOnClickListener { hidePreview() }
    }

    private fun showPreview(message: Message) {
        ivMediaGalleryPreview?.let {
            // The downloaded file (localPath) is preferred; content is used when it is null.
            Glide.with(this).load(message.localPath ?: message.content).into(it)
            it.visibility = View.VISIBLE
        }
    }

    private fun hidePreview() {
        ivMediaGalleryPreview?.visibility = View.GONE
    }

    override fun onBackPressed() {
        // Back closes an open preview first, and a second back leaves the screen.
        if (ivMediaGalleryPreview?.visibility == View.VISIBLE) {
            hidePreview()
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it also closes an open preview first.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
