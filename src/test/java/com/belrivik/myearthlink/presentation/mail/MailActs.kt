package com.belrivik.myearthlink.presentation.mail

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import android.widget.ListView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MailBackgroundSyncManager
import com.belrivik.myearthlink.presentation.mail.view.FolderEditActivity
import com.belrivik.myearthlink.presentation.mail.view.MessageViewActivity
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.settings.ReturningUser
import jakarta.mail.Flags
import jakarta.mail.internet.MimeMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric

/**
 * What the tests of the message and folder actions share: family@'s mailbox on the stand-in
 * (through [MailStandIn]) and the Mail tab signed in to it.
 */
object MailActs {
    /**
     * The app from its launcher for a returning user, signed in as family@; once the first sync
     * has ended, the user opens Receipts and then the Inbox from the drawer, which lists [subjects].
     */
    fun start(vararg subjects: String): MainActivity {
        ReturningUser.startDialogsSeen()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MailStandIn.signIn(activity)
        assertTrue("the first sync does not end", StandIns.waitFor(40) {
            FolderManager.singleton().getFolderData("INBOX") != null && !MailBackgroundSyncManager.isSyncing.get()
        })
        MailScreen.openFolder(activity, "Receipts")
        MailScreen.openFolder(activity, "Inbox")
        val listed = StandIns.waitFor(40) { subjects.all { MailScreen.row(it) != null } }
        assertTrue("the Inbox lists ${MailScreen.rows().map { it.mSubject }}, not all of ${subjects.toList()}", listed)
        return activity
    }

    /** Taps the row that shows [subject]; the message view it opens. */
    fun open(activity: MainActivity, subject: String): MessageViewActivity {
        val list = activity.findViewById<ListView>(R.id.message_list)
        val position = MailScreen.rows().indexOfFirst { it.mSubject == subject }
        list.performItemClick(MailScreen.rowView(activity, subject), position, position.toLong())
        return MailScreen.nextForResult(activity, MessageViewActivity::class.java)
    }

    fun subjects(path: String): List<String> = MailStandIn.rows(path).map { it.subject }

    /** Every folder of the mailbox, by its server path. */
    fun folders(): List<String> = MailStandIn.folder("INBOX") { f -> f.store.defaultFolder.list("*").map { it.fullName } }

    /** Deletes these folders on the server where they exist, children first. */
    fun deleteFolders(vararg paths: String) = MailStandIn.folder("INBOX") { f ->
        paths.sortedDescending().map { f.store.getFolder(it) }.filter { it.exists() }.forEach { it.delete(true) }
    }

    /** The server's flags of the message with that subject, or null when the folder has none. */
    fun flags(path: String, subject: String): Flags? =
        MailStandIn.folder(path) { f -> f.messages.firstOrNull { it.subject == subject }?.flags }

    fun hasFlag(path: String, subject: String, flag: Flags.Flag) = flags(path, subject)?.contains(flag) == true

    /** In the folder chooser that the app opened, taps the folder shown as [name]. */
    fun choose(chooser: FolderEditActivity, name: String) {
        val list = chooser.findViewById<ListView>(R.id.folder_edit_list)
        val position = (0 until list.adapter.count).first {
            (list.adapter.getItem(it) as FolderManager.FolderListItem).mTitle == name
        }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
    }

    /** Moves the message(s) the app is moving to [name], through the chooser that [from] opened. */
    fun moveTo(from: Activity, name: String) {
        val chooser = MailScreen.nextForResult(from, FolderEditActivity::class.java)
        choose(chooser, name)
        MailScreen.returnResult(chooser, from)
    }

    /** The folder list that the Edit button of the folder drawer opens. */
    fun openFolderList(activity: MainActivity): FolderEditActivity {
        activity.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(activity.findViewById<View>(R.id.drawerPane), false)
        activity.findViewById<View>(R.id.centerEditButton).performClick()
        return MailScreen.nextForResult(activity, FolderEditActivity::class.java)
    }

    fun newFolder(list: FolderEditActivity): FolderEditActivity {
        MailScreen.menu(list, R.id.action_new_folder)
        return MailScreen.next(list, FolderEditActivity::class.java)
    }

    fun nameField(edit: FolderEditActivity) = edit.findViewById<EditText>(R.id.folder_name)

    /** Picks the parent in the chooser that the editor's parent field opens. */
    fun chooseParent(edit: FolderEditActivity, title: String) {
        edit.findViewById<View>(R.id.parent_folder).performClick()
        val chooser = MailScreen.nextForResult(edit, FolderEditActivity::class.java)
        MailActs.choose(chooser, title)
        MailScreen.returnResult(chooser, edit)
        assertEquals(title, edit.findViewById<TextView>(R.id.parent_folder).text.toString())
    }

    /**
     * Runs [block] and then puts the folder back as it was: its seed messages (such as Trash's
     * deleted one, which any expunge there removes) with their flags and dates, and nothing else.
     */
    fun keeping(path: String, block: () -> Unit) {
        val saved = MailStandIn.folder(path) { f ->
            f.messages.map { m -> Triple(MimeMessage(m as MimeMessage), m.receivedDate, m.flags) }
        }
        try {
            block()
        } finally {
            MailStandIn.folder(path, write = true) { f -> f.messages.forEach { it.setFlag(Flags.Flag.DELETED, true) } }
            // Read-only, so closing the folder does not expunge the deleted seed put back.
            MailStandIn.folder(path) { f ->
                f.appendMessages(saved.map { (m, date, flags) ->
                    object : MimeMessage(m) {
                        init { setFlags(flags, true) }
                        override fun getReceivedDate() = date
                    }
                }.toTypedArray())
            }
        }
    }
}
