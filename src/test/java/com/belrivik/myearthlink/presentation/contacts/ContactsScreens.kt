package com.belrivik.myearthlink.presentation.contacts

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.contacts.view.ContactListActivity
import com.belrivik.myearthlink.presentation.contacts.view.ContactsFragment
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.settings.ReturningUser
import org.junit.Assert.assertTrue
import com.belrivik.myearthlink.data.network.api.ContactApi
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import com.belrivik.myearthlink.presentation.main.Tabs
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** What the contacts tests share: the screens they walk through and the server they check. */
object ContactsScreens {
    /**
     * A returning user who accepted server-contacts sync at first run signs in and opens the
     * Contacts tab; returns once the tab shows the account's 3 contacts and 2 groups.
     */
    fun signInToContactsTab(): MainActivity {
        ReturningUser.startDialogsSeen()
        PrefsManager.setShouldSyncElinkContacts(true)
        val main = Tabs.startMain()
        SignIn.asPlainUser(main)
        Tabs.open(main, "Contacts")
        val view = Tabs.fragment<ContactsFragment>(main).requireView()
        assertTrue(StandIns.waitFor {
            view.findViewById<TextView>(R.id.contactsCount).text == "3" && view.findViewById<TextView>(R.id.groupsCount).text == "2"
        })
        return main
    }

    /** Taps a tile of the Contacts tab (R.id.contactsGroup or R.id.groupsGroup); the list it opens. */
    fun openList(main: MainActivity, tile: Int): ContactListActivity {
        Tabs.fragment<ContactsFragment>(main).requireView().findViewById<View>(tile).performClick()
        return startNext(main).get() as ContactListActivity
    }

    /** Waits until the list shows these names (headers included), top to bottom. */
    fun awaitNames(list: ListView, nameId: Int, names: List<String>): Boolean =
        StandIns.waitFor { Tabs.settle(100); listNames(list, nameId) == names }

    /** Starts the activity that [from] asked for last, as Android would. */
    fun startNext(from: Activity): ActivityController<out Activity> {
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing was started")
        return start(intent)
    }

    /** Answers the picker [from] started for a result with what [answer] does on its screen. */
    fun pick(from: Activity, answer: (ContactListActivity) -> Unit) {
        val request = shadowOf(from).nextStartedActivityForResult
        val picker = start(request.intent).get() as ContactListActivity
        answer(picker)
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        Tabs.settle()
    }

    fun start(intent: Intent): ActivityController<out Activity> {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        Tabs.settle()
        return controller
    }

    /** The texts of the visible TextViews under [root], in layout order. */
    fun texts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** The names the list shows, headers included, top to bottom. */
    fun listNames(list: ListView, nameId: Int): List<String> =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(nameId)?.text?.toString() }

    /** The row of [list] whose [nameId] view shows [name]. */
    fun row(list: ListView, nameId: Int, name: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(nameId)?.text?.toString() == name }

    /** Drags a row to the left, as a finger does to bring in its trash button. */
    fun swipeLeft(row: View) {
        val y = row.height / 2f
        val start = row.width - 20f
        var time = SystemClock.uptimeMillis()
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, start, y, 0))
        for (step in 1..10) {
            time += 16
            row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, start - step * 25f, y, 0))
        }
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, start - 250f, y, 0))
        Tabs.settle()
    }

    /**
     * Pulls the list down as a finger does. The refresh starts when the spinner's animation ends,
     * and a view animation only runs while the view is drawn, so the screen is drawn a few times.
     */
    fun pullToRefresh(swipe: ViewGroup) {
        Tabs.pullDown(swipe)
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(swipe.width, swipe.height, android.graphics.Bitmap.Config.ARGB_8888))
        repeat(5) {
            Tabs.settle(200)
            swipe.draw(canvas)
        }
    }

    private val api: ContactApi get() = GlobalContext.get().get(ContactApi::class)
    private val uuid: String get() = AILoginManager.getConsumerUUID() ?: ""

    /**
     * The account's contacts as the server holds them, with all their fields; one deleted between
     * the list and its details (as while the app deletes it) is left out.
     */
    fun serverContacts(): List<Contact> = runBlocking {
        api.getContacts(uuid, "all").body()!!.mapNotNull { api.getContactDetails(uuid, it.id!!).body() }
    }

    fun serverGroups(): List<Group> = runBlocking { api.getGroups(uuid).body()!! }

    /** Changes made on the server by another client, such as webmail. */
    fun addOnServer(contact: Contact): Contact = runBlocking { api.addContact(uuid, contact).body()!! }

    fun updateOnServer(contact: Contact): Contact = runBlocking { api.updateContact(uuid, contact.id!!, contact).body()!! }
}
