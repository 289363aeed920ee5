/*
 * Shows the folder list through FolderManager's edit-list adapter in one of two phases, chosen
 * from the activity's intent. In the editing phase, tapping a folder or the new-folder menu item
 * starts another FolderEditActivity for the item editor. In the choose-location phase, tapping a
 * folder returns it as "NewParent" with RESULT_OK and finishes. Home and back both cancel with
 * RESULT_CANCELED. onCreateView configures the adapter's current folder and parent mode, and
 * exit() sets them back to null and false before finishing.
 */
package com.belrivik.myearthlink.presentation.mail.view

import android.annotation.SuppressLint
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.BaseAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import org.koin.android.ext.android.inject
import java.io.Serializable

@SuppressLint("ResourceType")
/*
    ============================================================================================
        FRAGMENT PARAMETERS - Set on Entry and thus not mutable...
    ============================================================================================
    "ACTION":           "display", "edit", "choose", "choose_for_message"
    "CurrentFolder":     FolderRecord
    "Messages":          List<Messages>()
    "ReturnMessages":    true, false
    ============================================================================================
*/
class FolderEditListFragment : FolderEditBaseFragment() {

    //Private Variables
    private val folderManager: FolderManager by inject()
    /**
     * The phase starts as edit-list and changes only in onCreateView for the two choose actions.
     * The title, the options menu and the click handler all branch on it.
     */
    private var mEditPhase = FolderEditPhase.EDIT_PHASE_EDIT_LIST
    private lateinit var mFolderList: ListView
    /**
     * Messages read from the intent are sent back unchanged, and only when mReturnMessages is
     * true.
     */
    private var mMessages: ArrayList<Message?>? = null
    private var mReturnMessages = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mailFolderEditListAdapter =
            folderManager.getFolderEditListAdapter(activity)
        val dataIntent = requireActivity().intent
        val action = dataIntent.action
        // Defaults are set before the action is read, so an edit-list launch clears any folder or
        // parent mode still set on the adapter.
        mailFolderEditListAdapter.setCurrentFolder(null)
        mailFolderEditListAdapter.setListForFolderParent(false)
        // The else-if binds to the inner if, so a null or empty action skips both branches.
        // "choose" sets parent mode true. "choose_for_message" keeps it false and also reads the
        // messages and the return flag.
        if (!TextUtils.isEmpty(action)) if (action == FolderEditActivity.ACTION_SELECT_NEW_PARENT) {
            mEditPhase = FolderEditPhase.EDIT_PHASE_CHOOSE_LOCATION
            val currentFolder =
                dataIntent.getSerializableExtra("CurrentFolder") as? FolderManager.FolderRecord // Folder Object
            mailFolderEditListAdapter.setCurrentFolder(currentFolder)
            mailFolderEditListAdapter.setListForFolderParent(true)
        } else if (action == FolderEditActivity.ACTION_SELECT_NEW_PARENT_FOR_MESSAGE) {
            mEditPhase = FolderEditPhase.EDIT_PHASE_CHOOSE_LOCATION
            val currentFolder =
                dataIntent.getSerializableExtra("CurrentFolder") as? FolderManager.FolderRecord // Folder Object
            // as? yields null if the extra is missing or is not an ArrayList. The element types
            // are not checked.
            mMessages =
                dataIntent.getSerializableExtra("Messages") as? ArrayList<Message?>
            // Defaults to false when the extra is absent, so no messages are returned.
            mReturnMessages = dataIntent.getBooleanExtra("ReturnMessages", false)
            mailFolderEditListAdapter.setCurrentFolder(currentFolder)
            mailFolderEditListAdapter.setListForFolderParent(false)
        }
        val view = inflater.inflate(R.layout.mail_folder_edit_list_fragment, container, false)
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            actionBar.title =
                if (mEditPhase == FolderEditPhase.EDIT_PHASE_EDIT_LIST) "Edit Folders" else "Choose Location"
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }
        mFolderList =
            view.findViewById<View>(R.id.folder_edit_list) as ListView
        mFolderList.adapter = mailFolderEditListAdapter
        mFolderList.onItemClickListener =
            OnItemClickListener { adapterView, view, i, l ->
                val folderItem =
                    adapterView.getItemAtPosition(i) as FolderManager.FolderListItem
                // In the editing phase, a tap opens the item editor with EditAction 1 and the
                // tapped folder.
                if (mEditPhase == FolderEditPhase.EDIT_PHASE_EDIT_LIST) {
                    addOrEditFolderActivity(
                        1,
                        folderItem.mFolder
                    )
                } else {
                    val returnData = Intent()
                    returnData.putExtra("NewParent", folderItem.mFolder as Serializable)
                    // Both conditions are needed. For example, ReturnMessages true with no
                    // Messages extra returns only NewParent.
                    if (mReturnMessages && mMessages != null) returnData.putExtra(
                        "Messages",
                        mMessages as Serializable
                    )
                    requireActivity().setResult(RESULT_OK, returnData)
                    exit()
                }
            }
        return view
    }

    /**
     * Starts a new FolderEditActivity with the "edit" action, so it hosts the item editor. The
     * action value is passed as "EditAction" (1 from a list tap, 0 from the new-folder item), and
     * the folder is attached only when not null.
     */
    private fun addOrEditFolderActivity(
        action: Int,
        folder: FolderManager.FolderRecord?
    ) {
        val intent = Intent(activity, FolderEditActivity::class.java)
        intent.action = FolderEditActivity.ACTION_EDIT_FOLDER_ITEM
        intent.putExtra("EditAction", action)
        if (folder != null) intent.putExtra("FolderRecord", folder as Serializable)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        //
        // If we are creating the options menu in the process of folder editing (NOT location
        // selection), then inflate the menu with our actions.
        //
        if (mEditPhase == FolderEditPhase.EDIT_PHASE_EDIT_LIST) {
            // The menu is inflated only while editing, so the new-folder action is absent when
            // choosing a location.
            inflater.inflate(R.menu.menu_folder_edit, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.d(TAG, "OptionItemSelected")
        return when (item.itemId) {
            // The up arrow cancels just as back does. onCancel always returns true to mark the
            // item handled.
            android.R.id.home -> onCancel()
            R.id.action_new_folder -> {
                addOrEditFolderActivity(0, null)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs again when the child editor activity finishes, so folders added or changed there show
     * up in the list.
     */
    override fun onResume() {
        super.onResume()
        //
        // Simply refresh our list of displayable folders...
        //
        (mFolderList.adapter as BaseAdapter).notifyDataSetChanged()
    }

    override fun onBackPressed() {
        onCancel()
    }

    /**
     * Sets RESULT_CANCELED with an empty intent, then finishes through exit().
     */
    private fun onCancel(): Boolean {
        val returnData = Intent()
        requireActivity().setResult(RESULT_CANCELED, returnData)
        exit()
        return true
    }

    /*=============================================================================================
     *                      INTERNAL CLASS MEMBERS
     * _________________________________________________________________________________________
     * Routine:    exit
     *
     * Here when we want to exit the Folder Edit activity.
     * ===========================================================================================*/
    private fun exit() {
        // When the fragment is detached, this returns without resetting the adapter or finishing.
        val activity = activity ?: return
        val mailFolderEditListAdapter =
            folderManager.getFolderEditListAdapter(activity)
        // Puts the adapter back to the same defaults that onCreateView sets before it reads the
        // action.
        mailFolderEditListAdapter.setListForFolderParent(false)
        mailFolderEditListAdapter.setCurrentFolder(null)
        activity.finish()
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  * * *   I N T E R N A L   C L A S S E S   * * *
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private enum class FolderEditPhase {
        /**
         * The two choose actions share CHOOSE_LOCATION. They differ only in the adapter's parent
         * mode and in whether messages are returned.
         */
        EDIT_PHASE_EDIT_LIST, EDIT_PHASE_CHOOSE_LOCATION
    }

    companion object {
        //Private Constants
        private const val TAG = "FolderEditFragment"
    }
}
