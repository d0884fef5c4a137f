/*
 * The list is always read from Realm. onCreate resolves both uids, shows the other user from Realm
 * or fetches them once from the Database, and loads the cached messages. onStart attaches
 * listeners to this user's message node for the chat and to the other user's presence node, and
 * onStop detaches them. Each change is saved to Realm through FireManager before the list is
 * rebuilt. Sending builds the message with MessageCreator and hands it to FireManager.sendMessage.
 */
package com.soldarel.connect.chat.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.soldarel.connect.R
import com.soldarel.connect.chat.model.Message
import com.soldarel.connect.chat.model.User
import com.soldarel.connect.chat.model.constants.MessageType
import com.soldarel.connect.chat.utils.FireConstants
import com.soldarel.connect.chat.utils.FireManager
import com.soldarel.connect.chat.utils.FirebaseUserHelper
import com.soldarel.connect.chat.utils.MessageCreator
import com.soldarel.connect.chat.utils.RealmHelper
import com.soldarel.connect.chat.utils.TimeHelper
import timber.log.Timber

/**
 * The conversation of the signed-in chat user with the user given by the "uid" extra. Messages
 * come from Realm, which is kept up to date from this user's copy of the conversation in the
 * Database, so messages the other side writes there show too. Text typed here is sent through
 * FireManager. The toolbar opens the other user's details.
 */
class ChatActivity : AppCompatActivity() {
    private var toolbar: Toolbar? = null
    private var layoutChatToolbar: LinearLayout? = null
    private var imageChatUser: ImageView? = null
    private var tvChatUserName: TextView? = null
    private var tvChatLastSeen: TextView? = null
    private var rvChatMessages: RecyclerView? = null
    private var etChatMessage: EditText? = null
    private var btnChatSend: ImageButton? = null

    private var uid: String? = null
    private var myUid: String? = null
    private var user: User? = null
    /**
     * Rebuilt whole by loadMessages. The adapter reads positions from it, so it changes only right
     * before notifyDataSetChanged.
     */
    private val messages = ArrayList<Message>()
    private val adapter = MessagesAdapter()

    /**
     * Both stay null when onCreate finishes early, so onStart and onStop then do nothing.
     */
    private var messagesRef: DatabaseReference? = null
    private var presenceRef: DatabaseReference? = null

    private val messagesListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // Both ids are set here, because this listener is attached only through messagesRef,
            // which onCreate sets after checking them. Saving comes first so that the reload sees
            // the new messages.
            FireManager.saveNewMessages(snapshot, myUid!!, uid!!)
            loadMessages()
            // Messages that arrive while the conversation is in front are read at once.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                FireManager.setMessagesAsRead(this@ChatActivity, uid)
            }
        }

        override fun onCancelled(error: DatabaseError) {
            Timber.e("Messages of chat %s: %s", uid, error.message)
        }
    }

    private val presenceListener = object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            // ONLINE shows "online", and a number is formatted by TimeHelper as the last seen
            // time. Any other value, including null, gives an empty text. Only null hides the
            // view.
            val presence = snapshot.value
            tvChatLastSeen?.text = when (presence) {
                FireConstants.ONLINE -> "online"
                is Number -> "last seen " + TimeHelper.getMessageTime(presence.toLong())
                else -> ""
            }
            tvChatLastSeen?.visibility = if (presence == null) View.GONE else View.VISIBLE
        }

        override fun onCancelled(error: DatabaseError) {
            Timber.e("Presence of %s: %s", uid, error.message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        toolbar = findViewById(R.id.toolbar_chat)
        layoutChatToolbar = findViewById(R.id.layout_chat_toolbar)
        imageChatUser = findViewById(R.id.image_chat_user)
        tvChatUserName = findViewById(R.id.tv_chat_user_name)
        tvChatLastSeen = findViewById(R.id.tv_chat_last_seen)
        rvChatMessages = findViewById(R.id.rv_chat_messages)
        etChatMessage = findViewById(R.id.et_chat_message)
        btnChatSend = findViewById(R.id.btn_chat_send)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        uid = intent.getStringExtra("uid")
        myUid = FireManager.getUid()
        // Without the other user or a signed-in chat user there is no conversation to show.
        if (uid.isNullOrEmpty() || myUid == null) {
            finish()
            return
        }

        // The Database is read only when Realm has no copy of this user. Until that read returns,
        // the toolbar shows no name.
        user = RealmHelper.getInstance().getUser(uid)
        if (user != null) {
            showUser()
        } else {
            loadUserFromDatabase()
        }

        // Taps are ignored until user is set.
        layoutChatToolbar?.setOnClickListener {
            if (user != null) {
                val intent = Intent(this, UserDetailsActivity::class.java)
                intent.putExtra("uid", uid)
                startActivity(intent)
            }
        }

        val layoutManager = LinearLayoutManager(this)
        // The list fills from the bottom, so a short conversation sits just above the input.
        layoutManager.stackFromEnd = true
        rvChatMessages?.layoutManager = layoutManager
        rvChatMessages?.adapter = adapter

        btnChatSend?.setOnClickListener { sendTextMessage() }

        messagesRef = FireConstants.messagesRef.child(myUid!!).child(uid!!)
        presenceRef = FireConstants.presenceRef.child(uid!!)
        // Shows the cached messages before the listener's first callback arrives.
        loadMessages()
    }

    override fun onStart() {
        super.onStart()
        // A ValueEventListener fires at once with the current data when attached, so each onStart
        // resyncs Realm with the Database.
        messagesRef?.addValueEventListener(messagesListener)
        presenceRef?.addValueEventListener(presenceListener)
    }

    override fun onResume() {
        super.onResume()
        if (uid != null) FireManager.setMessagesAsRead(this, uid)
    }

    override fun onStop() {
        super.onStop()
        messagesRef?.removeEventListener(messagesListener)
        presenceRef?.removeEventListener(presenceListener)
    }

    private fun loadUserFromDatabase() {
        FireConstants.usersRef.child(uid!!).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing user node stops here and leaves the toolbar empty.
                if (!snapshot.exists()) return
                val found = FirebaseUserHelper.getUserFromDataSnapShot(snapshot)
                // The user is cached even if the screen has closed meanwhile. It is then read back
                // from Realm rather than taken from found.
                RealmHelper.getInstance().saveObjectToRealm(found)
                if (isDestroyed) return
                user = RealmHelper.getInstance().getUser(uid)
                showUser()
            }

            override fun onCancelled(error: DatabaseError) {
                Timber.e("User %s: %s", uid, error.message)
            }
        })
    }

    private fun showUser() {
        tvChatUserName?.text = user?.userName
        if (!TextUtils.isEmpty(user?.imagePath)) {
            Glide.with(this).load(user!!.imagePath).into(imageChatUser!!)
        }
    }

    private fun sendTextMessage() {
        // The text is trimmed, so whitespace-only input sends nothing. Nothing is sent until the
        // other user is known, because the builder needs that user.
        val text = etChatMessage?.text.toString().trim()
        val chatUser = user ?: return
        if (text.isEmpty()) return
        val message = MessageCreator.Builder(chatUser, MessageType.SENT_TEXT).text(text).build()
        // The input is cleared and the list reloaded at once. The send callback reloads the list
        // again.
        etChatMessage?.setText("")
        loadMessages()
        FireManager.sendMessage(message) { loadMessages() }
    }

    private fun loadMessages() {
        // Refreshes every row and jumps to the newest message. An empty list skips the scroll,
        // which would otherwise ask for position -1.
        messages.clear()
        messages.addAll(RealmHelper.getInstance().getMessagesInChat(uid))
        adapter.notifyDataSetChanged()
        if (messages.isNotEmpty()) rvChatMessages?.scrollToPosition(messages.size - 1)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class MessagesAdapter : RecyclerView.Adapter<MessageViewHolder>() {
        /**
         * Sent and received messages get different view types, so each inflates its own layout.
         */
        override fun getItemViewType(position: Int): Int =
            if (MessageType.isSentType(messages[position].type)) VIEW_TYPE_SENT else VIEW_TYPE_RECEIVED

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
            val layout = if (viewType == VIEW_TYPE_SENT) R.layout.item_chat_message_sent else R.layout.item_chat_message_received
            return MessageViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
        }

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            val message = messages[position]
            // Rows are recycled, so both branches set the visibility of both views. The downloaded
            // file is preferred over content.
            if (MessageType.isMedia(message.type)) {
                holder.ivChatMessageMedia.visibility = View.VISIBLE
                holder.tvChatMessageText.visibility = View.GONE
                Glide.with(this@ChatActivity).load(message.localPath ?: message.content).into(holder.ivChatMessageMedia)
                holder.ivChatMessageMedia.setOnClickListener {
                    val intent = Intent(this@ChatActivity, MediaGalleryActivity::class.java)
                    intent.putExtra("uid", uid)
                    startActivity(intent)
                }
            } else {
                holder.ivChatMessageMedia.visibility = View.GONE
                holder.tvChatMessageText.visibility = View.VISIBLE
                holder.tvChatMessageText.text = message.content
            }
            // The timestamp is a string. For example, "1700000000000" parses to a long and is
            // formatted, while a missing or non-numeric value shows no time.
            holder.tvChatMessageTime.text = message.timestamp?.toLongOrNull()?.let { TimeHelper.getMessageTime(it) } ?: ""
        }

        override fun getItemCount(): Int = messages.size
    }

    private class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivChatMessageMedia: ImageView = itemView.findViewById(R.id.iv_chat_message_media)
        val tvChatMessageText: TextView = itemView.findViewById(R.id.tv_chat_message_text)
        val tvChatMessageTime: TextView = itemView.findViewById(R.id.tv_chat_message_time)
    }

    companion object {
        /**
         * Any two distinct values work here; they only select the layout in onCreateViewHolder.
         */
        private const val VIEW_TYPE_SENT = 1
        private const val VIEW_TYPE_RECEIVED = 2
    }
}
