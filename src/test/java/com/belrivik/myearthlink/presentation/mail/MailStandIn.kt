package com.belrivik.myearthlink.presentation.mail

import android.widget.ListView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.mail.models.MessageListItemData
import com.belrivik.myearthlink.presentation.mail.view.MailFragment
import jakarta.mail.Flags
import jakarta.mail.Folder
import jakarta.mail.Session
import jakarta.mail.internet.MimeMessage
import org.eclipse.angus.mail.imap.IMAPFolder
import org.eclipse.angus.mail.imap.IMAPStore
import java.util.Properties

/**
 * The mail tests' view of the IMAP stand-in, as a second mail client of the same account, and
 * the sign-in they share. They use family@example.com, whose mailbox is seeded like every other
 * (stubs/data/mail/manifest.json), so that other tests' changes to plain@'s mailbox don't reach
 * them; whatever a test changes on the server it puts back.
 */
object MailStandIn {
    const val EMAIL = "family@example.com"
    const val PASSWORD = "FamilyPass-5"

    data class Row(val uid: Long, val subject: String, val size: Int, val seen: Boolean)

    private fun <T> store(block: (IMAPStore) -> T): T {
        val props = Properties().apply {
            put("mail.imap.starttls.enable", "true")
            put("mail.imap.starttls.required", "true")
        }
        val store = Session.getInstance(props).getStore("imap") as IMAPStore
        store.connect("localhost", 143, EMAIL, PASSWORD)
        try {
            return block(store)
        } finally {
            store.close()
        }
    }

    fun <T> folder(path: String, write: Boolean = false, block: (IMAPFolder) -> T): T = store { store ->
        val folder = store.getFolder(path) as IMAPFolder
        folder.open(if (write) Folder.READ_WRITE else Folder.READ_ONLY)
        try {
            block(folder)
        } finally {
            folder.close(write)
        }
    }

    fun rows(path: String): List<Row> = folder(path) { f ->
        f.messages.map { Row(f.getUID(it), it.subject, it.size, it.isSet(Flags.Flag.SEEN)) }
    }

    fun setSeen(path: String, subject: String, seen: Boolean) = folder(path, write = true) { f ->
        f.messages.filter { it.subject == subject }.forEach { it.setFlag(Flags.Flag.SEEN, seen) }
    }

    /** Puts a plain text message into [path]; it is unread. */
    fun append(path: String, subject: String, text: String) = folder(path, write = true) { f ->
        val msg = MimeMessage(null as Session?).apply {
            setFrom("Stand-in Test <test@stand-in.example>")
            setRecipients(jakarta.mail.Message.RecipientType.TO, EMAIL)
            setSubject(subject)
            setText(text)
            sentDate = java.util.Date()
        }
        f.appendMessages(arrayOf(msg))
    }

    /** Removes the messages with that subject for good. */
    fun delete(path: String, subject: String) = folder(path, write = true) { f ->
        f.messages.filter { it.subject == subject }.forEach { it.setFlag(Flags.Flag.DELETED, true) }
    }

    /** (used, limit) in KB, as the server's quota reports them. */
    fun quotaKb(): Pair<Long, Long> = store { store ->
        val resource = store.getQuota("INBOX").first().resources.first { it.name.equals("STORAGE", true) }
        resource.usage to resource.limit
    }

    /** Signs in through the Mail tab's form, as [SignIn] does for plain@. */
    fun signIn(activity: MainActivity) {
        SignIn.withPassword<MailFragment>(activity, EMAIL, PASSWORD)
        SignIn.awaitSession()
    }

    /** The subjects the Mail tab's message list shows, in its order (none before it has an adapter). */
    fun listedSubjects(activity: MainActivity): List<String?> {
        val adapter = activity.findViewById<ListView>(R.id.message_list).adapter ?: return emptyList()
        return (0 until adapter.count).mapNotNull { (adapter.getItem(it) as? MessageListItemData)?.message?.mSubject }
    }
}
