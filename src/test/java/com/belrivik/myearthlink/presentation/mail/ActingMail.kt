package com.belrivik.myearthlink.presentation.mail

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.core.di.env.EnvironmentUtils
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.settings.ReturningUser
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.presentation.main.MainActivity
import jakarta.mail.Session
import jakarta.mail.internet.MimeMessage
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Properties

/**
 * A mailbox on the stand-in mail server as the tests see it, through the app's own IMAP code (a
 * session of its own, apart from the app's).
 */
class ServerMailbox(private val user: String = "plain@example.com", password: String = "PlainPass-1") {
    private val imap = ImapSessionManager().apply {
        configure(EnvironmentUtils.imapHost(), 143, user, password, true, 20, 2)
    }

    private fun <T> call(what: String, start: (OperationCallback, (T) -> Unit) -> Unit): T {
        var result: Result<T>? = null
        var value: T? = null
        start(object : OperationCallback {
            override fun succeeded() { result = Result.success(value as T) }
            override fun failed(e: ELMailException) { result = Result.failure(e) }
        }) { value = it }
        assertTrue("$what for $user did not finish", StandIns.waitFor(30) { result != null })
        return result!!.getOrThrow()
    }

    fun folders(): List<String> = call<List<ImapSessionManager.FolderInfo>>("folder list") { cb, got ->
        imap.fetchFolderListOnly(cb, got)
    }.map { it.name }

    /** Headers of every message of the folder (a server path such as "INBOX.Sent"). */
    fun messages(path: String): List<ImapSessionManager.FetchedMessage> {
        val uids = call<ImapSessionManager.FolderSyncResult>("UIDs of $path") { cb, got ->
            imap.fetchMessageUIDs(path, cb, got, forceReopen = true)
        }.uids.map { it.uid }.toLongArray()
        if (uids.isEmpty()) return emptyList()
        return call("headers of $path") { cb, got -> imap.fetchMessagesByUID(path, uids, cb, got) }
    }

    fun find(path: String, subject: String): ImapSessionManager.FetchedMessage? =
        messages(path).firstOrNull { it.subject == subject }

    /** The message's content as the server holds it, parsed. */
    fun content(path: String, uid: Long): ByteArray =
        call("content of $uid in $path") { cb, got -> imap.fetchMessageContent(path, uid, cb) { got(it!!) } }

    fun append(path: String, subject: String, from: String = "Carol Tester <carol@example.com>", flags: Int = 0) {
        val raw = "From: $from\r\nTo: $user\r\nSubject: $subject\r\nDate: " +
            java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US).format(java.util.Date()) +
            "\r\nMessage-ID: <${System.nanoTime()}@test.example>\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n<p>Body of $subject</p>\r\n"
        call<Unit>("append to $path") { cb, got -> got(Unit); imap.appendMessage(path, raw.toByteArray(), flags, cb) }
    }

    /** Deletes, for good, every message of the folder whose subject starts with [prefix]. */
    fun deleteAll(path: String, prefix: String) {
        val uids = try {
            messages(path).filter { it.subject?.startsWith(prefix) == true }.map { it.uid }
        } catch (e: Exception) { emptyList() }
        if (uids.isNotEmpty()) call<Unit>("delete in $path") { cb, got -> got(Unit); imap.deleteMessages(path, uids.toLongArray(), cb) }
    }

    fun createFolder(path: String) = call<Unit>("create $path") { cb, got -> got(Unit); imap.createFolder(path, cb) }

    fun deleteFolder(path: String) {
        try { call<Unit>("delete $path") { cb, got -> got(Unit); imap.deleteFolder(path, cb) } } catch (e: Exception) { }
    }

    fun close() = imap.disconnect()

    companion object {
        fun parse(bytes: ByteArray): MimeMessage = MimeMessage(Session.getInstance(Properties()), bytes.inputStream())
    }
}

/** The mail screens as a person uses them. */
object MailScreen {
    /**
     * The app from its launcher, for a returning user (first-run dialogs seen, server contacts
     * synced), signed in as plain@example.com, with the Inbox listed.
     */
    fun signedIn(): MainActivity {
        ReturningUser.startDialogsSeen()
        PrefsManager.setShouldSyncElinkContacts(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        SignIn.asPlainUser(activity)
        assertTrue("the Inbox list stays empty", StandIns.waitFor(40) { rows().isNotEmpty() })
        return activity
    }

    fun rows(): List<Message> {
        val adapter = MessageManager.singleton().getMessageListAdapter() ?: return emptyList()
        return (0 until adapter.count).mapNotNull { adapter.getItem(it)?.message }
    }

    fun row(subject: String): Message? = rows().firstOrNull { it.mSubject == subject }

    /** Opens the folder drawer (which fetches the folder list) and picks the folder shown as [name]. */
    fun openFolder(activity: MainActivity, name: String) {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        val pane = activity.findViewById<View>(R.id.drawerPane)
        drawer.openDrawer(pane, false)
        val list = activity.findViewById<ListView>(R.id.navList)
        var position = -1
        assertTrue("no folder $name in the drawer", StandIns.waitFor(30) {
            position = (0 until (list.adapter?.count ?: 0)).firstOrNull {
                (list.adapter.getItem(it) as? FolderManager.FolderListItem)?.mFolder?.mFolderName.equals(name, true)
            } ?: -1
            position >= 0
        })
        list.performItemClick(list, position, position.toLong())
        assertTrue("folder $name not opened", StandIns.waitFor(30) {
            FolderManager.singleton().getCurrentFolderPath().equals(name, true) &&
                !MessageManager.singleton().isRefreshing()
        })
    }

    /** The row of the list that shows [subject], as laid out by the list's adapter. */
    fun rowView(activity: Activity, subject: String): View {
        val list = activity.findViewById<ListView>(R.id.message_list)
        val position = rows().indexOfFirst { it.mSubject == subject }
        assertTrue("no row $subject", position >= 0)
        return list.adapter.getView(position, null, list)
    }

    /** Ticks the check box of the row that shows [subject]. */
    fun check(activity: Activity, subject: String) {
        val box = rowView(activity, subject).findViewById<CheckBox>(R.id.message_selector)
        box.performClick()
    }

    fun menu(activity: Activity, id: Int) {
        assertTrue("menu item not handled", shadowOf(activity).clickMenuItem(id))
        StandIns.waitFor(1) { false }
    }

    /** The activity that the app started last, created and shown. */
    fun <A : Activity> next(from: Activity, type: Class<A>): A {
        val intent: Intent = shadowOf(from).nextStartedActivity
            ?: throw AssertionError("no activity started")
        assertTrue("started ${intent.component} instead of ${type.name}", intent.component?.className == type.name)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The activity that the app started last for a result, created and shown. */
    fun <A : Activity> nextForResult(from: Activity, type: Class<A>): A {
        val started = shadowOf(from).nextStartedActivityForResult ?: throw AssertionError("no activity started for a result")
        lastForResult = started.intent
        assertTrue("started ${started.intent.component} instead of ${type.name}", started.intent.component?.className == type.name)
        return Robolectric.buildActivity(type, started.intent).setup().get()
    }

    private var lastForResult: Intent? = null

    /** Hands the result that [finished] set back to [to], as Android does when it finishes. */
    fun returnResult(finished: Activity, to: Activity) {
        assertTrue("${finished.javaClass.simpleName} did not finish", finished.isFinishing)
        shadowOf(to).receiveResult(lastForResult!!, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        StandIns.waitFor(1) { false }
    }

    /** The text of the dialog on screen, or null. */
    fun dialogText(): String? {
        val dialog = ShadowDialog.getLatestDialog() ?: return null
        if (!dialog.isShowing) return null
        return texts(dialog.window!!.decorView).joinToString(" | ")
    }

    /** Presses the button labelled [label] of the dialog on screen. */
    fun press(label: String) {
        assertTrue("no dialog with $label", StandIns.waitFor(10) { button(label) != null })
        button(label)!!.performClick()
        StandIns.waitFor(1) { false }
    }

    private fun button(label: String): Button? {
        val dialog = ShadowDialog.getLatestDialog() ?: return null
        if (!dialog.isShowing) return null
        return views(dialog.window!!.decorView).filterIsInstance<Button>()
            .firstOrNull { it.visibility == View.VISIBLE && it.text.toString().equals(label, true) }
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun texts(v: View): List<String> = views(v).filterIsInstance<android.widget.TextView>()
        .filter { it.visibility == View.VISIBLE && it.text.isNotEmpty() }.map { it.text.toString() }

    fun supportActivity(a: Activity) = a as AppCompatActivity
}
