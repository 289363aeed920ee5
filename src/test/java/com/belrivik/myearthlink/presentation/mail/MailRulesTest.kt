package com.belrivik.myearthlink.presentation.mail

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.mail.adapters.MessageListAdapter
import com.belrivik.myearthlink.presentation.mail.adapters.MessageListFilterAdapter
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ELOperationCallback
import com.belrivik.myearthlink.presentation.mail.core.MailAddress
import com.belrivik.myearthlink.presentation.mail.core.MailFlag
import com.belrivik.myearthlink.presentation.mail.helpers.MailUtilities
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.presentation.mail.models.MessageListItemData
import com.belrivik.myearthlink.presentation.mail.models.MessageModels
import jakarta.mail.MessagingException
import org.eclipse.angus.mail.smtp.SMTPSendFailedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class MailRulesTest : AppTest() {
    /**
     * Builds an unsent Message from a fixed sender. Its timestamp is hoursAgo hours before now, so
     * hoursAgo 3 gives now minus 10,800,000 ms, and a smaller value is newer. flags is a MailFlag
     * bit mask, 0 for none.
     */
    private fun message(uid: Long, subject: String, hoursAgo: Int, size: Long, flags: Int = 0, attachments: Int = 0) = Message().apply {
        mUid = uid
        mSubject = subject
        mFrom = "Rule Sender <rules@example.com>"
        mTo = "family@example.com"
        mTimestamp = System.currentTimeMillis() - hoursAgo * 3_600_000L
        mSize = size
        mFlags = flags
        mAttachCount = attachments
    }

    /**
     * A body part whose id is "1" and whose data is the text as bytes. Callers that need another
     * id set mPartId afterwards.
     */
    private fun textPart(uid: Long, mimeType: String, text: String) = Message.ELMailPartInfo().apply {
        mUid = uid
        mPartId = "1"
        mMimeType = mimeType
        mData = text.toByteArray()
    }

    /**
     * Turns the cache's chunked search callback into one set of uids. Chunks are added as they
     * arrive, skipping null entries. A null chunk marks the end, so the assertion fails if no null
     * chunk arrives within the wait.
     */
    private fun search(type: Int, text: String): Set<Long> {
        val found = mutableSetOf<Long>()
        var done = false
        CacheManager.singleton().messageSearchForMessages(null, type, text, object : CacheManager.SearchCallback {
            override fun searchProgress(chunk: List<MessageManager.MessageListItemData?>?, firstChunk: Boolean) {
                if (chunk == null) done = true else found += chunk.mapNotNull { it?.message?.mUid }
            }
        })
        assertTrue(StandIns.waitFor { done })
        return found
    }

    @Test
    fun theCacheReplacesARepeatedHeaderFindsBodyWordsAndTheListSortsAsTheCacheDoes() {
        val cache = CacheManager.singleton()
        // The database may still be opening, so the test waits for it before writing to it.
        assertTrue(StandIns.waitFor { cache.getDatabase() != null })
        // Before the replacement below: alpha is 3 h old with 3000 bytes, bravo 1 h with 1000,
        // charlie 2 h with 2000. Only alpha and charlie have a body to search.
        val a = message(101, "Rules alpha", 3, 3000).apply { mBodyTextInfos.add(textPart(101, "text/plain", "Kumquat harvest notes")) }
        val b = message(102, "Rules bravo", 1, 1000)
        val c = message(103, "Rules charlie", 2, 2000).apply { mBodyTextInfos.add(textPart(103, "text/html", "<p>Late <b>harvest</b></p>")) }
        cache.messageAddToDbList(listOf(a, b, c), "Rules")
        // The server's newer copy of 102 replaces the stored row instead of adding one.
        cache.messageAddToDbList(listOf(message(102, "Rules replaced", 1, 4000, MailFlag.MessageFlagSeen)), "Rules")
        // Reads the folder id from a stored message, so it relies on the add having set
        // a.mFolderId.
        val folder = FolderManager.FolderRecord("Rules").apply { mId = a.mFolderId!! }
        // Three uids, not four: the second add of 102 took the old row's place.
        assertEquals(setOf(101L, 102L, 103L), cache.messageGetUidsForFolder(folder))
        // The flags of 102 come from the newer copy.
        assertEquals(MailFlag.MessageFlagSeen, cache.messageGetAllUidsAndFlags(folder.mId)[102L])

        assertEquals(setOf(102L), search(CacheManager.SEARCH_SUBJECT, "replaced"))
        // The replaced subject is gone from the search as well as from the row.
        assertEquals(emptySet<Long>(), search(CacheManager.SEARCH_SUBJECT, "bravo"))
        assertEquals(setOf(101L, 102L, 103L), search(CacheManager.SEARCH_FROM, "rules"))
        // Words of plain and HTML bodies are found, and the body search alone finds them too.
        assertEquals(setOf(101L, 103L), search(CacheManager.SEARCH_ALL, "harvest"))
        // The query "kumquat" finds the body word "Kumquat".
        assertEquals(setOf(101L), search(CacheManager.SEARCH_BODY, "kumquat"))

        // Each sort of the list puts rows in the order the cache reads them in.
        val expected = mapOf(0 to listOf(101L, 103L, 102L), 1 to listOf(102L, 103L, 101L),
            2 to listOf(103L, 101L, 102L), 3 to listOf(102L, 101L, 103L))
        // After the replacement, 102 is 1 h old with 4000 bytes. Sort 0 is therefore oldest first
        // (101, 103, 102) and sort 1 newest first. Sort 2 is smallest first (2000, 3000, 4000
        // gives 103, 101, 102), and sort 3 is largest first.
        for ((sort, uids) in expected) {
            // The cache query and the comparator both read this preference.
            PrefsManager.setCurrentSelectedSortMail(sort)
            val stored = ArrayList<MessageManager.MessageListItemData>().also { cache.messageLoadListDataFromDB(it, folder, 0, 10) }
            assertEquals(uids, stored.map { it.message.mUid })
            // The rows are reversed first, so the comparator has to reorder them and cannot pass
            // by keeping an order that is already sorted.
            assertEquals(uids, stored.reversed().sortedWith(MessageModels.MessageListSortComparator()).map { it.message.mUid })
        }
    }

    @Test
    fun theFiltersKeepTheRowsTheirNamesSayAndCheckedRowsStayUniqueInUidOrder() {
        val seen = MailFlag.MessageFlagSeen
        val flagged = MailFlag.MessageFlagFlagged
        val rows = listOf(
            message(4, "read flagged attachment", 1, 10, seen or flagged, 1),
            message(3, "unread", 2, 10),
            message(2, "unread flagged", 3, 10, flagged),
            message(1, "read attachment", 4, 10, seen, 2),
        ).map { MessageListItemData(it) }
        // The spinner's listener hands its filter string to the adapter's Filter, the same way the
        // list screen wires them.
        val list = MessageListAdapter(rows)
        val spinner = MessageListFilterAdapter()
        spinner.setOnFilterChangedListener(object : MessageListFilterAdapter.OnFilterChangedListener {
            override fun onFilterChanged(filterString: String) { list.filter.filter(filterString) }
        })
        // Picks a spinner position and returns the uids still shown, in list order. The rows are
        // listed newest first, 4 down to 1.
        fun pick(position: Int): List<Long> {
            spinner.onItemSelected(null, null, position, position.toLong())
            // The condition is never true, so this always waits the full time. That gives the
            // filter time to publish its result before the rows are read.
            StandIns.waitFor(2) { false }
            return (0 until list.count).map { list.getItem(it)!!.message.mUid }
        }
        assertEquals(listOf(3L, 2L), pick(2))       // Unread
        assertEquals(listOf(2L), pick(3))           // Unread, Flagged
        assertEquals(listOf(4L), pick(1))           // Read replaces Unread: Read, Flagged
        assertEquals(listOf(1L), pick(4))           // Unflagged replaces Flagged: Read, Unflagged
        assertEquals(emptyList<Long>(), pick(6))    // Read, Unflagged, No Attachments
        // Position 0 drops every filter and brings back all rows in their first order.
        assertEquals(listOf(4L, 3L, 2L, 1L), pick(0))

        // Checking all twice still yields each message once. They come back in ascending uid
        // order, not in the list's 4-to-1 order.
        list.checkAllMessages()
        list.checkAllMessages()
        assertEquals(listOf(1L, 2L, 3L, 4L), list.getCheckedMessages().map { it.mUid })
    }

    @Test
    fun serverErrorsMapToTheirKindsAndAddressesAreCheckedAndMended() {
        // A wrong password, as the IMAP server answers it.
        val failure = try {
            // If no exception is thrown, the failure is null and the assertion below fails on a
            // null error code.
            ServerMailbox(MailStandIn.EMAIL, "wrong-password").folders()
            null
        } catch (e: ELMailException) { e }
        assertEquals(ELMailException.ERROR_AUTH, failure?.errorCode())
        // Maps a raw exception to the error kind the app would report for it.
        fun kind(e: Exception) = ELMailException.fromMessagingException(e).errorCode()
        // A BYE answer counts as a lost connection even without a cause.
        assertEquals(ELMailException.ERROR_CONNECTION, kind(MessagingException("* BYE Server shutting down")))
        // A socket timeout found as the cause also counts as a connection error.
        assertEquals(ELMailException.ERROR_CONNECTION, kind(MessagingException("connect failed", SocketTimeoutException("connect timed out"))))
        assertEquals(ELMailException.ERROR_SEND_PERMANENT,
            kind(SMTPSendFailedException("DATA", 552, "552 5.3.4 Message size exceeds fixed limit", null, null, null, null)))
        // A server message that matches no known kind falls back to generic.
        assertEquals(ELMailException.ERROR_GENERIC, kind(MessagingException("Folder not found: Archive")))

        // Only valid addresses are written to a header; a default domain wrongly appended is removed.
        assertEquals("Bob Baker <bob@work.example>, alice@friends.example", MailUtilities.nonEncodedRFC822StringForAddresses(
            listOf(MailAddress("Bob Baker", "bob@work.example"), MailAddress(null, "not an address"), null,
                MailAddress(null, "alice@friends.example")), true))
        // Three typed entries: carol's has a second domain appended, dave's is already valid, and
        // the third has a space in its local part.
        val typed = mutableListOf(MailAddress(null, "carol@example.com@email.example"), MailAddress(null, "dave@example.com"),
            MailAddress(null, "not mail@email.example"))
        // The call returns true here, where it both changed and removed entries.
        assertTrue(MailUtilities.fixAddresses(typed))
        // Carol's extra domain is cut off, and the invalid third entry is taken out of the list.
        assertEquals(listOf("carol@example.com", "dave@example.com"), typed.map { it.mailbox })
    }

    @Test
    fun theBodyShowsItsPartsInPartOrderAndKeepsTextThatNamesAnAttachment() {
        val uid = 9_100L
        fun part(id: String, text: String) = textPart(uid, "text/plain", text).apply { mPartId = id }
        val message = message(uid, "Parts", 1, 100).apply {
            // The part ids are added as 2, 10, 3. Compared as strings, "10" would sort before "2",
            // so the check below requires numeric part order.
            mBodyTextInfos.add(part("2", "Second part"))
            mBodyTextInfos.add(part("10", "Tenth part"))
            mBodyTextInfos.add(part("3", "See report.pdf at https://files.example/get?id=20"))
            // The PDF attachment has its own name, report.pdf, which part 3's text also mentions.
            mAttachmentInfos.add(Message.ELMailPartInfo().apply {
                mUid = uid
                mPartId = "11"
                mMimeType = "application/pdf"
                mFilename = "report.pdf"
            })
        }
        var html: String? = null
        message.fetchMessageHtml(object : ELOperationCallback() {
            // The HTML arrives as userData. On failure html stays null, and the wait below times
            // out.
            override fun succeeded() { html = userData as String? }
            override fun failed(error: ELMailException) {}
        })
        assertTrue(StandIns.waitFor { html != null })
        val page = html!!
        // The range is empty when "Tenth part" is missing (indexOf gives -1), and it excludes -1
        // for "Second part". So both texts must appear, with Second first.
        assertTrue(page, page.indexOf("Second part") in 0 until page.indexOf("Tenth part"))
        // Text that only mentions an attachment's name is shown, and its "=20" is left as written.
        assertTrue(page, page.contains("See report.pdf at ") && page.contains("?id=20"))
    }
}
