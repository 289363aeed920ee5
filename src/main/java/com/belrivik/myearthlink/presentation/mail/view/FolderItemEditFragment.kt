/*
 * Lets the user create a new mail folder, or rename, move or delete an existing one, on a screen
 * whose mode comes from the host activity's intent extras. onCreateView fills the name field and
 * parent label from the original folder record. A separate chooser activity picks a new parent,
 * and its reply updates mNewParent. Every name edit or parent change invalidates the options menu,
 * so needsSave() re-decides whether Save is enabled. Save, delete and the unsaved-changes prompt
 * go through FolderManager and keyed dialog listeners, which are registered in onCreate and
 * unregistered in onDestroy, so they last as long as the fragment rather than its view.
 */
package com.belrivik.myearthlink.presentation.mail.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.viewmodel.FolderEditViewModel
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.NetworkUtils
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver

import java.io.Serializable
import java.util.Locale

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class FolderItemEditFragment : FolderEditBaseFragment() {

    private val folderManager: FolderManager by inject()
    /**
     * Supplies no state that this class reads; all editing state lives in the fields below.
     */
    private val folderEditViewModel: FolderEditViewModel by viewModel()

    /**
     * The folder as it was when the screen opened, or sEmptyFolder when creating. Comparing
     * against sEmptyFolder picks create versus rename when saving.
     */
    private var mOriginalFolder: FolderManager.FolderRecord? = null
    private var mOriginalParent: FolderManager.FolderRecord? = null
    /**
     * The parent that will be used on save. It starts equal to mOriginalParent and changes only
     * when the chooser returns a result.
     */
    private var mNewParent: FolderManager.FolderRecord? = null
    private var mFolderNameTextView: EditText? = null
    private var mParentFolderTextView: TextView? = null
    var mRefresher: ELSwipeRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the Save item never appears.
        setHasOptionsMenu(true)
        setupDialogListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val activity = requireActivity() as AppCompatActivity
        val actionBar: ActionBar? = activity.supportActionBar
        if (actionBar != null) {
            actionBar.title = "Edit Folder"
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        val view = inflater.inflate(R.layout.mail_folder_item_edit_fragment, container, false)

        mRefresher = view.findViewById(R.id.folder_edit_spinner)
        // Disabled so the pull gesture can't start a refresh. The view is used only as a busy
        // spinner through setRefreshing.
        mRefresher?.setEnabled(false)

        mFolderNameTextView = view.findViewById(R.id.folder_name)
        mParentFolderTextView = view.findViewById(R.id.parent_folder)
        mParentFolderTextView?.setText("Top Level")

        val deleteFolderTextView = view.findViewById<TextView>(R.id.delete_folder)
        val extras = requireActivity().intent.extras

        // Edit action 1 means an existing folder is being edited
        if (extras != null && extras.getInt("EditAction") == 1) {
            // Because of as?, a missing or wrong-typed extra gives null. Delete is then hidden,
            // the name stays unfilled, and mNewParent stays null, so a later save reaches the
            // error branch.
            mOriginalFolder = extras.getSerializable("FolderRecord") as? FolderManager.FolderRecord
            deleteFolderTextView.visibility =
                if (mOriginalFolder == null) View.GONE else View.VISIBLE
        } else {
            mOriginalFolder = FolderManager.FolderRecord.sEmptyFolder
            deleteFolderTextView.visibility = View.GONE
        }

        mOriginalFolder?.let {
            mFolderNameTextView?.setText(it.mShortName)
        }

        mFolderNameTextView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Recomputes the Save item's enabled state on every keystroke through
                // onPrepareOptionsMenu.
                requireActivity().invalidateOptionsMenu()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        mOriginalFolder?.let { folder ->
            mOriginalParent = folder.mParentFolder

            if (mOriginalFolder == FolderManager.FolderRecord.sEmptyFolder) {
                // A new folder is placed at the top level, so saveFolderChanges does not prefix
                // the typed name with a parent path.
                mOriginalParent = FolderManager.FolderRecord.sTopLevel
            }

            mNewParent = mOriginalParent
            mNewParent?.let { parent ->
                mParentFolderTextView?.setText(parent.mShortName)
            }
        }

        mParentFolderTextView?.setOnClickListener {
            Log.d(TAG, "Parent folder item clicked")
            val intentCurrent = Intent(activity, FolderEditActivity::class.java).apply {
                action = "choose"
                putExtra("CurrentFolder", mOriginalFolder as Serializable?)
            }
            // Request code 0 is not checked in onActivityResult, so any OK result with data is
            // read as a parent choice.
            startActivityForResult(intentCurrent, 0)
        }

        deleteFolderTextView.setOnClickListener {
            Log.d(TAG, "Delete folder clicked")
            // The confirmation dialog appears only when the network check passes; otherwise the
            // click does nothing further here.
            if (NetworkUtils.isNetworkAvailable(activity, true, false)) {
                val message = String.format(
                    Locale.US,
                    getString(R.string.sure_delete_folder),
                    mOriginalFolder?.mShortName
                )
                UIUtils.showDialog(
                    getString(R.string.delete_warning),
                    message,
                    getString(R.string.delete),
                    getString(R.string.cancel),
                    null,
                    DELETE_WARNING_ACTION,
                    null
                )
            }
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        DialogFragmentReceiver.unregisterDialogListener(DELETE_WARNING_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(UNSAVED_CHANGES_ACTION)
    }

    private fun setupDialogListeners() {
        // A missing ButtonPressed extra defaults to 0, which is not BUTTON_POSITIVE, so only an
        // explicit Delete press goes on.
        DialogFragmentReceiver.registerDialogListener(DELETE_WARNING_ACTION) { intent ->
            if (intent.getIntExtra(
                    "ButtonPressed",
                    0
                ) != DialogInterface.BUTTON_POSITIVE
            ) {
                return@registerDialogListener
            }

            mRefresher?.setRefreshing(true)
            // The `!!` relies on the delete view being visible only when mOriginalFolder is
            // non-null.
            folderManager.deleteFolder(
                mOriginalFolder!!.mFolderName,
                object : OperationCallback {
                    override fun succeeded() {
                        val activity = activity
                        // The activity is read inside the callback, so a result that arrives after
                        // the fragment has detached is dropped. runOnUiThread moves the view work
                        // onto the main thread.
                        activity?.runOnUiThread {
                            updateFolderListAndExit()
                        }
                    }

                    override fun failed(error: ELMailException) {
                        val activity = activity
                        activity?.runOnUiThread {
                            // Error code 5 closes the screen instead of showing a dialog
                            if (error.errorCode() == ELMailException.ERROR_AUTH) {
                                finishTheCurrentActivity()
                            } else {
                                mRefresher?.setRefreshing(false)
                                UIUtils.showDialog(
                                    getString(R.string.delete_error),
                                    error.message ?: "Unknown error"
                                )
                            }
                        }
                    }
                })
        }

        // Save runs the normal save path, Discard closes the screen, and any other button leaves
        // the user editing.
        DialogFragmentReceiver.registerDialogListener(UNSAVED_CHANGES_ACTION) { intent ->
            when (intent.getIntExtra("ButtonPressed", 0)) {
                DialogInterface.BUTTON_POSITIVE -> saveFolderChanges()
                DialogInterface.BUTTON_NEGATIVE -> requireActivity().finish()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled chooser keeps the previous parent, but the menu is still invalidated below.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // If the NewParent extra is absent or not a FolderRecord, mNewParent becomes null and
            // the label is cleared.
            mNewParent = data.getSerializableExtra("NewParent") as? FolderManager.FolderRecord
            mParentFolderTextView?.setText(mNewParent?.mShortName)
        }

        requireActivity().invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_folder_item_edit, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val save = menu.findItem(R.id.save_changes)
        // The safe call allows for a menu with no save_changes item.
        save?.isEnabled = needsSave()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "OptionItemSelected")

        return when (item.itemId) {
            // The Up button takes the same unsaved-changes route as back.
            android.R.id.home -> {
                onCancel()
                true
            }

            R.id.save_changes -> {
                saveFolderChanges()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Returns true when a non-empty typed name differs from the original short name, or when both
     * parents are known and not equal. For example, with the original name "Notes", typing "Notes"
     * again and keeping the parent gives false. Clearing the field entirely also gives false
     * unless the parent changed.
     */
    private fun needsSave(): Boolean {
        val folderName = mFolderNameTextView?.getText()?.toString() ?: ""
        var dirty = folderName.isNotEmpty() && mOriginalFolder != null && folderName != mOriginalFolder!!.mShortName

        if (!dirty && mOriginalParent != null && mNewParent != null) {
            dirty = mOriginalParent != mNewParent
        }

        return dirty
    }

    private fun saveFolderChanges() {
        // Unlike the delete callbacks, these run their UI work directly, without runOnUiThread.
        val opCallback = object : OperationCallback {
            override fun succeeded() {
                updateFolderListAndExit()
            }

            override fun failed(error: ELMailException) {
                if (error.errorCode() == ELMailException.ERROR_AUTH) {
                    finishTheCurrentActivity()
                } else {
                    mRefresher?.setRefreshing(false)
                    UIUtils.showDialog(
                        getString(R.string.folder_error),
                        error.message ?: "Unknown error"
                    )
                }
            }
        }

        var newFolderPath = mFolderNameTextView?.getText()?.toString() ?: ""

        // Only the typed short name is checked here, before any parent prefix is added, so a
        // delimiter character in the parent path is not flagged.
        if (validateFolderName(newFolderPath)) {
            val parentFolder = mNewParent
            if(parentFolder == null) {
                val error = "There was a problem saving the folder. Please try again"
                UIUtils.showDialog("Error", error)
                // After the error dialog the screen closes without saving.
                exit()
                return
            }

            if (parentFolder != FolderManager.FolderRecord.sTopLevel) {
                // A name "Drafts" under a parent with mFolderName "Work" and delimiter "/" becomes
                // "Work/Drafts". At the top level it stays "Drafts".
                newFolderPath = parentFolder.mFolderName + parentFolder.mDelimiter + newFolderPath
            }

            if (NetworkUtils.isNetworkAvailable(activity, true, false) &&
                validateFolderPath(newFolderPath, parentFolder.mDelimiter)
            ) {
                // The spinner runs only once a request is made; the callback stops it.
                mRefresher?.setRefreshing(true)
                // Creating versus renaming depends only on whether editing started from
                // sEmptyFolder. A rename also moves the folder when the parent changed.
                if (mOriginalFolder == FolderManager.FolderRecord.sEmptyFolder) {
                    folderManager.createNewFolder(newFolderPath, opCallback)
                } else {
                    folderManager.renameFolder(
                        mOriginalFolder!!.mFolderName,
                        newFolderPath,
                        opCallback
                    )
                }
            }
        }
    }

    private fun validateFolderName(folderName: String): Boolean {
        if (folderName.isEmpty()) {
            UIUtils.showDialog(getString(R.string.name_error), getString(R.string.enter_folder_name))
            return false
        } else if (folderName.length > MAX_FOLDER_LENGTH) {
            UIUtils.showDialog(
                getString(R.string.name_error),
                getString(R.string.folder_name_too_long)
            )
            return false
        } else {
            for (i in 0 until INVALID_CHARS.length) {
                // The first forbidden character found stops the check. The message lists the whole
                // forbidden set, not the offending character.
                if (folderName.contains(INVALID_CHARS[i].toString())) {
                    val message = String.format(
                        Locale.US,
                        getString(R.string.folder_invalid_characters),
                        INVALID_CHARS
                    )
                    UIUtils.showDialog(getString(R.string.name_error), message)
                    return false
                }
            }
        }
        return true
    }

    private fun validateFolderPath(folderPath: String, delimiter: String): Boolean {
        // The backslash makes a single-character delimiter literal in the regex. With "/", the
        // path "Work/Projects/Old" splits into 3 parts.
        val folders =
            folderPath.split("\\$delimiter".toRegex()).toTypedArray()

        // Depth counts every path segment, including the new name, so 8 segments pass and 9 fail.
        if (folders.size > MAX_FOLDER_DEPTH) {
            UIUtils.showDialog(
                getString(R.string.folder_error),
                getString(R.string.folders_too_deep)
            )
            return false
        }

        return true
    }

    /**
     * Has no list update of its own; it only closes the host activity.
     */
    fun updateFolderListAndExit() {
        exit()
    }

    private fun exit() {
        val activity = activity
        activity?.finish()
    }

    override fun onBackPressed() {
        onCancel()
    }

    private fun onCancel() {
        // When nothing changed, the screen closes immediately with no prompt.
        if (needsSave()) {
            UIUtils.showDialog(
                getString( R.string.unsaved_changes),
                getString( R.string.unsaved),
                getString( R.string.save),
                getString( R.string.discard),
                getString( R.string.cancel),
                UNSAVED_CHANGES_ACTION,
                null
            )
        } else {
            requireActivity().finish()
        }
    }

    fun finishTheCurrentActivity() {
        activity?.let {
            // Result code 33 is set on the host activity, for whatever started it, before it
            // finishes. This path is taken on ERROR_AUTH failures from delete and save.
            it.setResult(33)
            it.finish()
        }
    }

    companion object {
        private const val TAG = "FolderItemEditFragment"
        /**
         * These keys link each dialog shown through UIUtils to its listener in
         * DialogFragmentReceiver, so they must stay the same between registering, showing and
         * unregistering.
         */
        private val DELETE_WARNING_ACTION =
            Constants.PACKAGE_NAME + ".FolderItemEditFragment.DeleteWarning"
        private val UNSAVED_CHANGES_ACTION =
            Constants.PACKAGE_NAME + ".FolderItemEditFragment.UnsavedChanges"

        /**
         * Each character here is rejected anywhere in a folder name.
         */
        private const val INVALID_CHARS = "./+\"*%"
        private const val MAX_FOLDER_LENGTH = 40
        /**
         * Maximum number of delimiter-separated segments in a full folder path.
         */
        private const val MAX_FOLDER_DEPTH = 8
    }
}
