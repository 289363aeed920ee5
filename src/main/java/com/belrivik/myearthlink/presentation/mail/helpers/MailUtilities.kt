/*
 * Handles mail attachments and address lists for the mail screens. Attachment bytes held in memory
 * are written to a file whose handle is cached on the attachment. That file is then either opened
 * in a viewer through a FileProvider URI, or copied into Downloads, through MediaStore on API 29
 * and above. Both paths read and set the same cached mFile, so a handle left by one is seen by the
 * other. The address helpers check mailboxes against the platform email pattern, repair or drop
 * addresses with an appended default domain, format RFC 822 lists, and convert between MailAddress
 * values and picker items using ContactManager data.
 */
package com.belrivik.myearthlink.presentation.mail.helpers

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.contacts.helpers.GroupWrapper
import com.belrivik.myearthlink.presentation.mail.core.MailAddress
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.ListUtils
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MailUtilities {

    private const val TAG = "MailUtilities"

    /**
     * Writes the attachment bytes on every call, overwriting earlier contents, then starts a
     * viewer. Any cached mFile is reused wherever it lives, including one left by
     * saveFileInExternalStorageAlso. A null context, attachment or data returns without any
     * message.
     */
    @JvmStatic
    fun openAttachment(context: Context?, attachment: Message.ELMailPartInfo?) {
        if (context == null || attachment == null || attachment.mData == null) return
        try {
            val data = attachment.mData!!
            val intendedDir = context.filesDir
            if (intendedDir == null) {
                UIUtils.showDialog(
                    "Attachment Error!",
                    "An error occurred while attempting to open the selected attachment"
                )
                return
            }
            // Caching the handle on the attachment means later opens reuse the same file rather
            // than creating a new temp file each time.
            var fHandle = attachment.mFile
            if (fHandle == null) {
                val filename = attachment.mFilename
                fHandle = if (TextUtils.isEmpty(filename)) {
                    File.createTempFile("elnk", ".txt", intendedDir)
                } else {
                    attachmentFile(intendedDir, filename!!)
                }
                fHandle?.setReadable(true)
                attachment.mFile = fHandle
            }
            FileOutputStream(fHandle).use {
                it.write(data)
                it.flush()
            }
            val contentUri = FileProvider.getUriForFile(
                context,
                "com.belrivik.myearthlink.fileprovider",
                fHandle!!
            )

            // Only an empty or generic octet-stream type is replaced. For example, with mFilename
            // "Report.PDF" the extension comes from the path or else after the last dot, and is
            // lowercased to "pdf" before lookup. If the map has no entry, the original type stays.
            var mimeType = attachment.mMimeType
            if (TextUtils.isEmpty(mimeType) || mimeType.equals(
                    "application/octet-stream",
                    ignoreCase = true
                )
            ) {
                var ext = MimeTypeMap.getFileExtensionFromUrl(fHandle.absolutePath)
                if (TextUtils.isEmpty(ext)) {
                    val pos = attachment.mFilename?.lastIndexOf('.') ?: -1
                    if (pos >= 0) {
                        ext = attachment.mFilename!!.substring(pos + 1)
                    }
                }
                val mime = MimeTypeMap.getSingleton()
                val derivedMimeType = mime.getMimeTypeFromExtension(ext!!.lowercase())
                if (!TextUtils.isEmpty(derivedMimeType)) mimeType = derivedMimeType
            }

            val mt = mimeType?.lowercase()
            try {
                val launch = Intent(Intent.ACTION_VIEW)
                launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // The read grant lets the viewer open the content URI without any access to the
                // app's private files directory.
                launch.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                launch.setDataAndType(contentUri, mt)
                context.startActivity(launch)
            } catch (anfe: ActivityNotFoundException) {
                Log.d(TAG, "Can't find it: ", anfe)
                // The listener is registered before the dialog is shown so the button result is
                // caught. It removes itself on first delivery, and only the negative button starts
                // a store search for the MIME type.
                DialogFragmentReceiver.registerDialogListener("ACTIVITYNOTFOUND") { intent ->
                    DialogFragmentReceiver.unregisterDialogListener("ACTIVITYNOTFOUND")
                    if (intent.getIntExtra(
                            "ButtonPressed",
                            0
                        ) == DialogInterface.BUTTON_NEGATIVE
                    ) {
                        AndroidUtils.searchInPlayStore(mt)
                    }
                }
                UIUtils.showDialog(
                    "",
                    "Unable to find an application that is suitable to view '${attachment.mFilename}'. Please install one from the Google Play store and try again.",
                    "OK",
                    "Go There",
                    null,
                    "ACTIVITYNOTFOUND",
                    null
                )
            }
            return
        } catch (e: IOException) {
            Log.d(TAG, "File handling error: ", e)
        }
    }

    /**
     * Keeps only the last path component and turns spaces into underscores. The file's canonical
     * parent must then equal the directory, or an IOException is thrown. For example, "docs/my
     * file.pdf" becomes "my_file.pdf" in dir. A name of ".." survives the first step, but its
     * canonical parent is not dir, so it is rejected.
     */
    private fun attachmentFile(dir: File, filename: String): File {
        val file = File(dir, File(filename).name.replace(' ', '_'))
        if (file.canonicalFile.parentFile != dir.canonicalFile) {
            throw IOException("Invalid attachment filename: $filename")
        }
        return file
    }

    /**
     * Result of the background save. It is turned into UI feedback on the main thread, and ERROR
     * has already been logged by then.
     */
    private enum class SaveOutcome { SAVED, NO_DIR, ERROR }

    /**
     * Runs the file work on the IO dispatcher and the user feedback on the main dispatcher. A null
     * context, attachment or data returns silently.
     */
    @JvmStatic
    suspend fun saveFileInExternalStorageAlso(context: Context?, attachment: Message.ELMailPartInfo?) {
        if (context == null || attachment == null || attachment.mData == null) return

        val result = withContext(Dispatchers.IO) {
            try {
                val data = attachment.mData!!
                val intendedDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    ?: return@withContext SaveOutcome.NO_DIR

                // File equality compares paths. A handle that openAttachment created in filesDir
                // is therefore replaced by one in the downloads directory, and that new handle is
                // stored back on the attachment.
                var fHandle = attachment.mFile?.takeIf { it.parentFile == intendedDir }
                if (fHandle == null) {
                    val filename = attachment.mFilename
                    fHandle = if (TextUtils.isEmpty(filename)) {
                        File.createTempFile("elnk", ".txt", intendedDir)
                    } else {
                        attachmentFile(intendedDir, filename!!)
                    }
                    fHandle?.setReadable(true)
                    attachment.mFile = fHandle
                }

                // mimeType determination
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(attachment.mFilename)
                val mimeTypeMap = MimeTypeMap.getSingleton()
                // The type comes only from the filename's extension and may be null. It is passed
                // into the MediaStore row unchanged.
                val mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension)
                val fileName = attachment.mFilename ?: "unknown"

                // On API 29 and above the bytes go only to MediaStore, so the app-specific file
                // chosen above is not written on that path. Older versions write to that file
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Scoped storage: write through MediaStore into the public Downloads collection
                    saveFileToExternalDir(
                        context,
                        attachment,
                        fileName.replace(' ', '_'),
                        mimeType
                    )
                } else {
                    FileOutputStream(fHandle).use {
                        it.write(data)
                        it.flush()
                    }
                }
                // A failure inside saveFileToExternalDir is rethrown and ends up as ERROR.
                return@withContext SaveOutcome.SAVED

            } catch (e: Exception) {
                Log.d(TAG, "File handling error: ", e)
                return@withContext SaveOutcome.ERROR
            }
        }

        // back on Main for UI
        withContext(Dispatchers.Main) {
            // Toasts and dialogs must run on the main thread, so the outcome crosses back from the
            // IO dispatcher before any UI call.
            when (result) {
                SaveOutcome.SAVED -> {
                    Toast.makeText(
                        context,
                        "File saved to Downloads Directory.",
                        Toast.LENGTH_LONG
                    ).show()
                }

                SaveOutcome.NO_DIR -> {
                    UIUtils.showDialog(
                        "Attachment Error!",
                        "Failed to save file to downloads directory. Please try again."
                    )
                }

                SaveOutcome.ERROR -> {
                    // already logged while saving
                }
            }
        }
    }

    /**
     * Inserts a Downloads row with the display name, MIME type and relative path, then streams
     * mData into it. A null insert result or stream, or any other failure, is logged and rethrown
     * so the caller reports ERROR. Below API 29 it does nothing.
     */
    @JvmStatic
    private fun saveFileToExternalDir(
        context: Context,
        attachment: Message.ELMailPartInfo,
        fileName: String,
        mimeType: String?
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val resolver = context.contentResolver

                // Add the file details to MediaStore
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
                }

                // Resolve URI for the Downloads directory
                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                    ?: throw IOException("MediaStore insert failed")

                // Write file directly to the resolved URI
                (resolver.openOutputStream(uri)
                    ?: throw IOException("Unable to open output stream")).use { outputStream ->
                    outputStream.write(attachment.mData)
                    outputStream.flush()
                }
            } catch (ex: Exception) {
                Log.e("Err", ex.localizedMessage ?: "Unknown error")
                throw ex
            }
        }
    }

    /**
     * Changes the list in place and returns true if any address was shortened or removed.
     * Addresses that do not end with the default domain are left alone even when invalid.
     */
    @JvmStatic
    fun fixAddresses(addresses: MutableList<MailAddress>): Boolean {
        var rcode = false
        val iterator: MutableIterator<MailAddress> = addresses.iterator()
        while (iterator.hasNext()) {
            val mailAddress: MailAddress = iterator.next()
            val address = mailAddress.mailbox() ?: ""
            var workVar = false

            // Strip a wrongly appended default domain until the address becomes valid
            var addy = address
            while (!isValidEmail(addy) && addy.endsWith("@email.example")) {
                addy = addy.substring(0, addy.length - 14)
                workVar = true
            }

            // If stripping still leaves an invalid address, such as "a b", the entry is removed
            // through the iterator. This avoids changing the list while walking it.
            if (workVar) {
                rcode = true
                if (isValidEmail(addy)) {
                    mailAddress.mailbox = addy
                } else {
                    iterator.remove()
                }
            }
        }
        return rcode
    }

    /**
     * Null or empty input is rejected before the matcher runs. Otherwise the whole text,
     * untrimmed, must match the platform email pattern.
     */
    @JvmStatic
    fun isValidEmail(target: CharSequence?): Boolean {
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target!!).matches()
        }
    }

    /**
     * Returns null for a null address, an empty mailbox, or, when validate is true, a mailbox the
     * pattern rejects. Otherwise it returns the address's own unencoded form.
     */
    @JvmStatic
    fun nonEncodedRFC822StringForAddress(
        address: MailAddress?,
        validate: Boolean
    ): String? {
        if (address == null || TextUtils.isEmpty(address.mailbox())) return null

        if (validate &&
            !Patterns.EMAIL_ADDRESS.matcher(address.mailbox()).matches()
        ) return null

        return address.nonEncodedRFC822String()
    }

    /**
     * Skips entries that format to null and joins the rest with ", ". An empty or fully rejected
     * list gives null rather than an empty string.
     */
    @JvmStatic
    fun nonEncodedRFC822StringForAddresses(
        addresses: List<MailAddress?>?,
        validate: Boolean
    ): String? {
        addresses ?: return null
        val builder = StringBuilder()
        for (address in addresses) {
            val addressString =
                nonEncodedRFC822StringForAddress(address, validate) ?: continue
            if (builder.isNotEmpty()) builder.append(", ")
            builder.append(addressString)
        }
        return if (builder.isNotEmpty()) builder.toString() else null
    }

    /**
     * Appends to addressList without clearing it. Items of types other than 1 and 2 are ignored.
     */
    @JvmStatic
    fun contactsToAddresses(
        contactWrappers: List<ABPickerItem>,
        addressList: MutableList<MailAddress>,
        badAddresses: MutableList<String>?
    ) {
        if (ListUtils.isEmpty(contactWrappers)) return

        for (contact in contactWrappers) {
            when (contact.type) {
                // Type 1 carries an email in extra. The trimmed value goes to badAddresses when
                // invalid. A valid address with an empty name is stored as the bare mailbox.
                1 -> {
                    val name = contact.name
                    val address = contact.extra?.trim() ?: ""
                    if (isValidEmail(address)) {
                        if (!name.isNullOrEmpty() && !address.isNullOrEmpty()) {
                            if (name == address) {
                                val mailAddress =
                                    MailAddress.addressWithMailbox(address)
                                addressList.add(mailAddress)
                            } else {
                                addressList.add(
                                    MailAddress.addressWithDisplayName(
                                        name,
                                        address
                                    )
                                )
                            }
                        } else {
                            addressList.add(MailAddress.addressWithMailbox(address))
                        }
                    } else {
                        badAddresses?.add(address)
                    }
                }

                // Type 2 is a group, looked up by originalItemId. Its email items are expanded by
                // recursion into the same lists, and an unknown group id is skipped.
                2 -> {
                    val group: GroupWrapper = ContactManager.singleton().getGroupForId(
                        contact.originalItemId
                    ) ?: continue
                    val groupEmailList = group.emailList
                    contactsToAddresses(groupEmailList, addressList, badAddresses)
                }
            }
        }
    }

    /**
     * Mailboxes are matched exactly against ContactManager's known-email map. A known contact is
     * copied with the message's display name when that is non-empty, keeping its type, extra and
     * id. An unknown address becomes a plain contact item with the mailbox as extra. Null input
     * gives an empty list.
     */
    @JvmStatic
    fun addressesToContacts(addresses: List<MailAddress>?): List<ABPickerItem> {
        val contacts = mutableListOf<ABPickerItem>()
        val knownEmails: Map<String, ABPickerItem> =
            ContactManager.singleton().knownEmailMap
        if (addresses != null) {
            for (address in addresses) {
                try {
                    // Addresses without a mailbox produce no item.
                    val mailbox = address.mailbox() ?: continue
                    var contactToAdd = knownEmails[mailbox]
                    if (contactToAdd != null) {
                        if (!TextUtils.isEmpty(address.displayName())) {
                            contactToAdd = ABPickerItem(
                                contactToAdd.type,
                                address.displayName().orEmpty(),
                                contactToAdd.extra,
                                contactToAdd.originalItemId
                            )
                        }
                    } else {
                        // An empty but non-null display name is kept, so the item's name can be
                        // empty. Only a null display name falls back to the mailbox.
                        val name = address.displayName() ?: address.mailbox() ?: ""
                        contactToAdd = ABPickerItem(
                            ABPickerItem.ITEM_TYPE_CONTACT,
                            name,
                            address.mailbox().orEmpty(),
                            null
                        )
                    }
                    contacts.add(contactToAdd)
                } catch (fail: Exception) {
                    // Only null-pointer and index errors skip the current address. Any other
                    // exception ends the whole conversion.
                    if (fail is NullPointerException || fail is IndexOutOfBoundsException) continue
                    throw fail
                }
            }
        }
        return contacts
    }
}
