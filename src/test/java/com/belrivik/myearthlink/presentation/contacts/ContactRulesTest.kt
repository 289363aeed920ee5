/*
 * Checks, without any server, the rules the contact code rests on. The sorted lists must order
 * contacts and picker entries under their letter headers, dropping repeats where the list is
 * unique. ContactWrapper must choose the best email address and derive its flags from the contact
 * id. StringUtil.capitalizeTitle must return the spinner entries, and JSONMapper must round-trip
 * contacts and groups.
 */
package com.belrivik.myearthlink.presentation.contacts

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Telephone
import com.belrivik.myearthlink.util.JSONMapper
import com.belrivik.myearthlink.util.SortedInsertArrayList
import com.belrivik.myearthlink.util.SortedInsertUniqueArrayList
import com.belrivik.myearthlink.util.StringUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException

/** The rules the contact lists, the edit form and the cache rest on. */
@RunWith(RobolectricTestRunner::class)
class ContactRulesTest : AppTest() {
    /**
     * Wraps a Contact built from only an id, a formatted name, a prefix and emails, leaving every
     * other field at its default.
     */
    private fun contact(id: String?, name: String, prefix: String = "", vararg emails: Contact.EmailNew) =
        ContactWrapper(Contact(id = id, formattedName = name, prefix = prefix, emails = emails.toMutableList()))

    @Test
    fun contactListsSortAToZUnderTheirHeadersAndKeepNamesakes() {
        // As ContactManager builds the list: contacts, then the letter headers.
        val list = SortedInsertUniqueArrayList<ContactWrapper>(1000)
        // c-1 "John Smith" is added twice, and c-2 has the same name under a different id.
        list.addAll(listOf(contact("c-2", "John Smith"), contact("DEV7", "Dr. Zed Zane", "Dr."), contact("c-9", "9 Lives"),
            contact("c-1", "John Smith"), contact("c-3", "alice Anders"), contact("c-1", "John Smith")))
        list.addAll(listOf(ContactWrapper("J"), ContactWrapper("A"), ContactWrapper("Z")))
        // The "Dr." prefix is skipped for sorting, so Dr. Zed Zane sits under Z. Lower-case
        // "alice" still sorts under A, and "9 Lives" comes after the letters. The repeated c-1 is
        // dropped, but the two John Smiths are kept.
        assertEquals(listOf("A", "alice Anders", "J", "John Smith", "John Smith", "Z", "Dr. Zed Zane", "9 Lives"), list.map { it.name })
        // Namesakes are ordered by id, so c-1 comes before c-2 even though c-2 was added first.
        assertEquals(listOf("c-1", "c-2"), list.filter { it.name == "John Smith" }.map { it.obj!!.id })

        // The picker's entries: a header, then contacts before a group of the same name; an entry
        // seen twice is kept once.
        val picker = SortedInsertUniqueArrayList<ABPickerItem>()
        picker.addAll(listOf(ABPickerItem(2, "Sam", "1 contacts", "g-9"), ABPickerItem(1, "Sam", "sam@example.com", "c-3"),
            ABPickerItem(0, "S", null, null), ABPickerItem(1, "#1 Fan", "fan@example.com", "c-4"),
            ABPickerItem(1, "bob", "bob@example.com", "c-2"), ABPickerItem(1, "Sam", "sam@example.com", "c-3")))
        // The S header (type 0) precedes the S entries, and the Sam contact (type 1) precedes the
        // Sam group (type 2). "#1 Fan" sorts last, like the digit-led name above, and the second
        // c-3 entry is dropped.
        assertEquals(listOf("bob" to 1, "S" to 0, "Sam" to 1, "Sam" to 2, "#1 Fan" to 1), picker.map { it.name to it.type })

        // A group list built from a collection sorts it, and takes the null an empty group adds.
        val plain = SortedInsertArrayList<String?>(listOf("b", "a", "c"))
        plain.add(null)
        plain.add("a")
        // This list is not unique, so the repeated "a" stays; null sorts after every string.
        assertEquals(listOf("a", "a", "b", "c", null), plain)
    }

    @Test
    fun theBestEmailIsTheFirstPreferredElseTheLowestOrdinal() {
        fun email(address: String, ordinal: Int, vararg type: String) = Contact.EmailNew(email = address, ordinal = ordinal, type = type.toMutableList())
        val noAt = email("not-an-address", 0)
        // The entry without "@" is skipped; with nothing preferred the lowest ordinal wins, and b
        // beats c at ordinal 1 because it comes first.
        assertEquals("b@example.com", contact("c-1", "A", "", noAt, email("a@example.com", 2), email("b@example.com", 1), email("c@example.com", 1)).bestEmailAddress)
        // "PREF" and "pref" both mark a preferred entry, and the first preferred one wins over a
        // lower ordinal (b, 0).
        assertEquals("c@example.com", contact("c-1", "A", "", email("b@example.com", 0), email("c@example.com", 5, "PREF"), email("d@example.com", 6, "pref")).bestEmailAddress)
        // With no usable address the best email is null.
        assertEquals(null, contact("c-1", "A", "", noAt).bestEmailAddress)
        // Names: the formatted name shows; device ids mark device contacts, no id a new one.
        val device = ContactWrapper("DEV12", "Dora Dean")
        assertEquals(Triple("Dora Dean", false, false), Triple(device.name, device.isEarthLink, device.isNew))
        // A contact with no id counts as both EarthLink and new, while the DEV-prefixed id above
        // counts as neither.
        assertEquals(true to true, contact(null, "New").let { it.isEarthLink to it.isNew })
    }

    @Test
    fun serverTypesMatchTheSpinnersEntries() {
        val res = RuntimeEnvironment.getApplication().resources
        for (array in listOf(R.array.location_array, R.array.phone_array, R.array.messenger_array)) {
            for (entry in res.getStringArray(array)) {
                // Each entry must come back unchanged from all upper case and all lower case, so a
                // server type in either case shows as the spinner's text.
                assertEquals(entry, StringUtil.capitalizeTitle(entry.uppercase()))
                assertEquals(entry, StringUtil.capitalizeTitle(entry.lowercase()))
            }
        }
        // Each word is capitalised on its own, not only the first.
        assertEquals("Home Fax", StringUtil.capitalizeTitle("HOME FAX"))
    }

    @Test
    fun contactsAndGroupsComeBackFromTheCachesJsonAsTheyWent() {
        val sam = Contact(id = "c-1003", firstName = "Sam", lastName = "Sms", formattedName = "Sam Sms",
            emails = mutableListOf(Contact.EmailNew(email = "sms@example.com", type = mutableListOf("home", "PREF"))),
            telephones = mutableListOf(Telephone(phoneNumber = "555-0103", type = mutableListOf("work"))),
            groups = mutableListOf(Contact.GroupNew(id = "g-1", name = "Friends")))
        // The contact with emails, telephones and a group must compare equal after serialize then
        // deserialize.
        assertEquals(sam, JSONMapper.deserialize(JSONMapper.serialize(sam), Contact::class.java))
        val friends = Group("Friends", "g-1", mutableListOf("c-1001", "c-1002"))
        val json = JSONMapper.serialize(friends)
        // The group's id is written under the JSON key "id".
        assertEquals("g-1", JSONObject(json).getString("id"))
        assertEquals(friends, JSONMapper.deserialize(json, Group::class.java))
        // Malformed JSON surfaces as an IOException from deserialize.
        assertThrows(IOException::class.java) { JSONMapper.deserialize("{\"id\": [", Contact::class.java) }
    }
}
