/*
 * Creates a folder and a child inside it, renames the parent, then deletes it, checking each step
 * against the server's folder names. Each step opens an editor from the folder list and saves
 * through the menu. It then waits both for the server change and for that editor to finish. The
 * finally block removes every name the test may have left.
 */
package com.belrivik.myearthlink.presentation.mail

import android.view.View
import android.widget.ListView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.view.FolderEditActivity
import com.belrivik.myearthlink.presentation.settings.AppDialogs
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The folder editor that the drawer's Edit button opens, against the folders on the server. */
@RunWith(RobolectricTestRunner::class)
class FolderEditTest : AppTest() {
    /**
     * Both names start with "Acts ", the prefix the checks below filter on to see only this test's
     * folders.
     */
    private val name = "Acts Projects"
    private val renamed = "Acts Plans"

    private fun position(list: FolderEditActivity, title: String): Int {
        val view = list.findViewById<ListView>(R.id.folder_edit_list)
        // Returns -1 when no row has that title. Callers use this both to wait for a row to appear
        // and to check that it is gone.
        return (0 until view.adapter.count).firstOrNull { (view.adapter.getItem(it) as FolderManager.FolderListItem).mTitle == title } ?: -1
    }

    /** Taps the folder shown as [title] in the list; the editor it opens. */
    private fun edit(list: FolderEditActivity, title: String): FolderEditActivity {
        assertTrue("no $title in the folder list", StandIns.waitFor { position(list, title) >= 0 })
        val view = list.findViewById<ListView>(R.id.folder_edit_list)
        // Read only after the wait has passed, so at is not -1 here.
        val at = position(list, title)
        view.performItemClick(view.adapter.getView(at, null, view), at, 0)
        return MailScreen.next(list, FolderEditActivity::class.java)
    }

    @Test
    fun aFolderIsCreatedAnotherInsideItThenRenamedAndDeletedWithItsChild() {
        try {
            val list = MailActs.openFolderList(MailActs.start())

            var edit = MailActs.newFolder(list)
            // Saved with no name, the editor says so and its spinner stops.
            MailScreen.menu(edit, R.id.save_changes)
            assertEquals("Please enter a folder name.", AppDialogs.message())
            assertFalse(edit.findViewById<ELSwipeRefreshLayout>(R.id.folder_edit_spinner).isRefreshing)
            AppDialogs.press()
            MailActs.nameField(edit).setText(name)
            MailScreen.menu(edit, R.id.save_changes)
            assertTrue(StandIns.waitFor { name in MailActs.folders() && edit.isFinishing })

            edit = MailActs.newFolder(list)
            MailActs.nameField(edit).setText("Sub")
            // Waits until FolderManager holds the new folder's data before choosing it as the
            // parent.
            assertTrue(StandIns.waitFor { FolderManager.singleton().getFolderData(name) != null })
            MailActs.chooseParent(edit, name)
            MailScreen.menu(edit, R.id.save_changes)
            // The child's server path is the parent's path, a dot, and the child's name.
            assertTrue(StandIns.waitFor { "$name.Sub" in MailActs.folders() && edit.isFinishing })

            edit = edit(list, name)
            assertEquals(name, MailActs.nameField(edit).text.toString())
            MailActs.nameField(edit).setText(renamed)
            MailScreen.menu(edit, R.id.save_changes)
            assertTrue(StandIns.waitFor {
                // Renaming the parent must move its child too, so exactly the two renamed paths
                // remain.
                MailActs.folders().filter { it.startsWith("Acts ") }.sorted() == listOf(renamed, "$renamed.Sub") && edit.isFinishing
            })

            edit = edit(list, renamed)
            edit.findViewById<View>(R.id.delete_folder).performClick()
            assertEquals("Are you sure you want to delete the folder \"$renamed\" and all of its messages?", AppDialogs.message())
            AppDialogs.press(R.id.positive_button)
            // Deleting the parent removes its child as well, and afterwards the row leaves the
            // list.
            assertTrue(StandIns.waitFor { MailActs.folders().none { it.startsWith("Acts ") } && edit.isFinishing })
            assertTrue(StandIns.waitFor { position(list, renamed) < 0 })
        } finally {
            // Tries all four paths, since the test may stop before or after the rename.
            MailActs.deleteFolders(name, "$name.Sub", renamed, "$renamed.Sub")
        }
    }
}
