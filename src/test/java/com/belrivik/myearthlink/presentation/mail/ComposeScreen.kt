package com.belrivik.myearthlink.presentation.mail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.core.di.env.EnvironmentUtils
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.settings.ReturningUser
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.view.ComposeActivity
import com.belrivik.myearthlink.ui.ComposeRichEditor
import com.belrivik.myearthlink.ui.ContactsCompletionView
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import jakarta.mail.Folder
import jakarta.mail.MessagingException
import jakarta.mail.Session
import jakarta.mail.internet.MimeMessage
import java.io.File
import java.util.Properties

/** The compose screen as a person fills it in. */
object ComposeScreen {
    /** The app from its launcher for a returning user whose server contacts sync, signed in as plain@. */
    fun start(): MainActivity {
        ReturningUser.startDialogsSeen()
        PrefsManager.setShouldSyncElinkContacts(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        SignIn.asPlainUser(activity)
        return activity
    }

    fun to(compose: ComposeActivity) = compose.findViewById<ContactsCompletionView>(R.id.editTo)
    fun cc(compose: ComposeActivity) = compose.findViewById<ContactsCompletionView>(R.id.editCc)
    fun subject(compose: ComposeActivity) = compose.findViewById<EditText>(R.id.editSubject)
    fun body(compose: ComposeActivity) = compose.findViewById<ComposeRichEditor>(R.id.editBody)

    /** The addresses of the tokens of a recipient field. */
    fun tokens(field: ContactsCompletionView): List<String?> = field.objects.map { (it as ABPickerItem).extra }

    /**
     * Each stand-in reset reloads Dovecot, which ends its old auth process some seconds later, and
     * Postfix's submission service then refuses the next login once ("454 4.7.0 Temporary
     * authentication failure"): let the reload end, then log in until logins pass again.
     */
    fun smtpReady() {
        StandIns.waitFor(8) { false }
        val session = Session.getInstance(Properties().apply { put("mail.smtp.starttls.enable", "true") })
        assertTrue("SMTP logins are refused", StandIns.waitFor(20) {
            try {
                session.getTransport("smtp").apply { connect(EnvironmentUtils.smtpHost(), 587, "plain@example.com", "PlainPass-1") }.close()
                true
            } catch (e: MessagingException) {
                false
            }
        })
    }

    /** The whole message with [subject] in [path] of that mailbox, as a plain IMAP client reads it, or null. */
    fun received(email: String, password: String, path: String, subject: String): MimeMessage? {
        val props = Properties().apply {
            put("mail.imap.starttls.enable", "true")
            put("mail.imap.starttls.required", "true")
        }
        val store = Session.getInstance(props).getStore("imap")
        store.connect(EnvironmentUtils.imapHost(), 143, email, password)
        try {
            val folder = store.getFolder(path).apply { open(Folder.READ_ONLY) }
            try {
                return folder.messages.firstOrNull { it.subject == subject }?.let { MimeMessage(it as MimeMessage) }
            } finally {
                folder.close(false)
            }
        } finally {
            store.close()
        }
    }

    /** Types [text] into a recipient field, then commits it as a token (the best guess of its drop-down). */
    fun type(field: ContactsCompletionView, text: String, waitForSuggestion: Boolean = false) {
        field.requestFocus()
        field.append(text)
        // The fields share one drop-down adapter: wait for this text's own suggestions (or none).
        val suggested = { (field.adapter?.count ?: 0) > 0 }
        assertTrue("suggestions for $text", StandIns.waitFor { if (waitForSuggestion) suggested() else !suggested() })
        field.performCompletion()
        StandIns.waitFor(1) { false }
    }

    /** Attach, "Choose", and the document picker hands back [file]. */
    fun attach(compose: ComposeActivity, file: File) {
        MailScreen.menu(compose, R.id.action_attach)
        MailScreen.press("Choose")
        val picker = shadowOf(compose).nextStartedActivityForResult ?: throw AssertionError("no document picker")
        assertTrue(picker.intent.action == Intent.ACTION_OPEN_DOCUMENT)
        shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        StandIns.waitFor(1) { false }
    }

    /** The messages the Outbox holds in the cache. */
    fun outbox(): List<Message> {
        val items = mutableListOf<MessageManager.MessageListItemData>()
        CacheManager.singleton().messageLoadListDataFromDB(items, FolderManager.FolderRecord.sOutbox, 0, 1000)
        return items.map { it.message }
    }
}
