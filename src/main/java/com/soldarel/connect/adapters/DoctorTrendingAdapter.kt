/*
 * Shows handouts as rows with a name and a thumbnail, and reports the tapped row's handout to the
 * supplied listener. onBindViewHolder picks the thumbnail source from the handout's banner, file
 * and type. For video files it builds a YouTube thumbnail address through
 * getYoutubeThumbnailUrlFromVideoUrl, which gets the video id from getYoutubeVideoIdFromUrl.
 */
package com.soldarel.connect.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.handouts.HandoutData

import java.util.regex.Pattern

class DoctorTrendingAdapter(
    private val itemList: List<HandoutData>,
    val onListItemClickListener: OnListItemClickListener<HandoutData>
) : RecyclerView.Adapter<DoctorTrendingViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): DoctorTrendingViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_doctor_trending, parent, false)
        return DoctorTrendingViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DoctorTrendingViewHolder, position: Int) {
        val model = itemList[position]

        holder.textViewName.text = model.name

        // A non-empty banner always wins. Otherwise the file decides, checked top to bottom, so a
        // YouTube file is never treated as a PDF or plain image.
        if (model.banner.isNullOrEmpty()) {
            when {
                model.file.isNullOrEmpty() -> {
                    Glide.with(holder.itemView.context).load(R.drawable.image_placeholder)
                        .into(holder.imageViewPic)

                }

                // The !! cannot fail here because the first branch already caught a null or empty
                // file.
                model.file!!.contains("youtube") -> {
                    Glide.with(holder.itemView.context)
                        .load(getYoutubeThumbnailUrlFromVideoUrl(model.file ?: ""))
                        .into(holder.imageViewPic)
                }

                // Reached only for a non-empty file that does not mention youtube; handout_type
                // must equal "PDF" exactly, case included.
                model.handout_type == "PDF" -> {
                    Glide.with(holder.itemView.context).load(R.drawable.icon_pdf_thumbnail)
                        .into(holder.imageViewPic)
                }

                else -> {
                    Glide.with(holder.itemView.context).load(model.file)
                        .into(holder.imageViewPic)
                }
            }
        } else {
            Glide.with(holder.itemView.context).load(model.banner).into(holder.imageViewPic)
        }


        holder.itemView.setOnClickListener {
            onListItemClickListener.onListItemClick(model)
        }


    }

    /**
     * The id from getYoutubeVideoIdFromUrl is placed between the fixed prefix and the /0.jpg
     * suffix.
     */
    fun getYoutubeThumbnailUrlFromVideoUrl(videoUrl: String): String {
        return "http://img.youtube.com/vi/" + getYoutubeVideoIdFromUrl(videoUrl) + "/0.jpg"
    }

    /**
     * Example: a watch address ending in ?v=abc123&t=10 yields abc123. The lookbehind starts the
     * match right after watch?v=, and the match stops at the first #, & or ?.
     */
    fun getYoutubeVideoIdFromUrl(inUrl: String): String? {
        var inUrl = inUrl
        inUrl = inUrl.replace("&feature=youtu.be", "")
        // Short links carry the id as the last path segment, so everything after the final slash
        // is returned.
        if (inUrl.toLowerCase().contains("youtu.be")) {
            return inUrl.substring(inUrl.lastIndexOf("/") + 1)
        }
        val pattern =
            "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*"
        val compiledPattern = Pattern.compile(pattern)
        val matcher = compiledPattern.matcher(inUrl)
        // Returns null when none of watch?v=, /videos/ or embed/ appears in the text.
        return if (matcher.find()) {
            matcher.group()
        } else null
    }

    override fun getItemCount(): Int {
        return itemList.size
    }
}
