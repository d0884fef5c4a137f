/*
 * Binds each Message of mediaList to a thumbnail and a video marker. Its only state is the
 * constructor arguments, so it shows a fixed list and does not follow later Realm changes. When
 * onMediaClick is given, the caller handles taps, as MediaGalleryActivity does for its preview.
 * Otherwise a tap opens the gallery for the uid of user.
 */
package com.soldarel.connect.chat.adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.soldarel.connect.R
import com.soldarel.connect.chat.activities.MediaGalleryActivity
import com.soldarel.connect.chat.model.Message
import com.soldarel.connect.chat.model.User
import com.soldarel.connect.chat.model.constants.MessageType

/**
 * Thumbnails of a chat's images and videos (the downloaded file when there is one, else the
 * media's URL). A tap opens the chat's media gallery, or calls onMediaClick when one is given.
 */
class MediaHorizontalAdapter(
    private val activity: Activity,
    private val mediaList: List<Message>?,
    private val user: User?,
    private val onMediaClick: ((Message) -> Unit)? = null
) : RecyclerView.Adapter<MediaHorizontalAdapter.MediaViewHolder>() {

    class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivMediaThumb: ImageView = itemView.findViewById(R.id.iv_media_thumb)
        val ivMediaVideoIcon: ImageView = itemView.findViewById(R.id.iv_media_video_icon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_media_horizontal, parent, false)
        return MediaViewHolder(view)
    }

    override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so this is reached only when the list exists.
        val message = mediaList!![position]
        Glide.with(activity).load(message.localPath ?: message.content).into(holder.ivMediaThumb)
        // Only the sent and received video types show the marker. Other types hide it, which
        // recycled holders need.
        val isVideo = message.type == MessageType.SENT_VIDEO || message.type == MessageType.RECEIVED_VIDEO
        holder.ivMediaVideoIcon.visibility = if (isVideo) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            if (onMediaClick != null) {
                onMediaClick.invoke(message)
            } else {
                val intent = Intent(activity, MediaGalleryActivity::class.java)
                // A null user puts a null uid extra into the intent.
                intent.putExtra("uid", user?.uid)
                activity.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int = mediaList?.size ?: 0
}
