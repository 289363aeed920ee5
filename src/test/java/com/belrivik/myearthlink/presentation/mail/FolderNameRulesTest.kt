/*
 * Tries refused folder names in one editor, reading each refusal from the dialog, and then saves a
 * name at the length and depth limits. An eight-level chain is created first over IMAP so the
 * depth limit can be reached.
 */
package com.belrivik.myearthlink.presentation.mail

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.settings.AppDialogs
import jakarta.mail.Folder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The folder names that the folder editor refuses, and the limits it lets through. */
@RunWith(RobolectricTestRunner::class)
class FolderNameRulesTest : AppTest() {
    @Test
    fun namesThatAreEmptyTooLongHoldAReservedCharacterOrGoPastEightLevelsAreRefused() {
        // A chain of folders eight levels deep, for the depth limit.
        val chain = (1..8).map { "Deep$it" }.runningReduce { parent, child -> "$parent.$child" }
        // Created in list order, so each parent exists before its child.
        MailStandIn.folder("INBOX") { f -> chain.forEach { f.store.getFolder(it).create(Folder.HOLDS_MESSAGES) } }
        try {
            val list = MailActs.openFolderList(MailActs.start())
            val edit = MailActs.newFolder(list)
            val field = MailActs.nameField(edit)
            // Sets the name and saves, then returns the dialog's message after dismissing it,
            // leaving the editor open for the next try.
            fun refusal(name: String): String? {
                field.setText(name)
                MailScreen.menu(edit, R.id.save_changes)
                return AppDialogs.message().also { AppDialogs.press(R.id.positive_button) }
            }

            // 41 characters, one more than the 40 that pass at the end.
            assertEquals("The folder name is too long.", refusal("x".repeat(41)))
            for (c in "./+\"*%") {
                assertEquals("Folder names cannot contain any of these characters: ./+\"*%", refusal("a${c}b"))
            }
            assertTrue(StandIns.waitFor { FolderManager.singleton().getFolderData(chain.last()) != null })
            MailActs.chooseParent(edit, "Deep8")
            // A new parent alone makes the form savable, with no name yet.
            assertEquals("Please enter a folder name.", refusal(""))
            // Deep9 under Deep8 would be a ninth level.
            assertEquals("Folders cannot be nested that deep.", refusal("Deep9"))
            assertFalse(edit.isFinishing)

            // Eight levels, with a name of 40 characters, pass.
            MailActs.chooseParent(edit, "Deep7")
            field.setText("y".repeat(40))
            MailScreen.menu(edit, R.id.save_changes)
            assertTrue(StandIns.waitFor { "${chain[6]}.${"y".repeat(40)}" in MailActs.folders() && edit.isFinishing })
            // None of the refused names reached the server.
            assertTrue(MailActs.folders().none { it.endsWith("Deep9") || it.startsWith("x") || it.startsWith("a") })
        } finally {
            // Deletes the chain and the new folder; the spread passes the list as varargs.
            MailActs.deleteFolders(*(chain + "${chain[6]}.${"y".repeat(40)}").toTypedArray())
        }
    }
}
