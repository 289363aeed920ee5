/*
 * Hosts one folder-editing fragment and routes back presses to it. On first creation, the intent
 * action decides the fragment: "edit" adds a FolderItemEditFragment, and any other action,
 * including none, adds a FolderEditListFragment. After recreation it finds the restored fragment
 * in the container and adds nothing, so mFragment is set before any back press arrives.
 */
package com.belrivik.myearthlink.presentation.mail.view

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.R

class FolderEditActivity : AppCompatActivity() {

    //Private Variables
    private var mFragment: FolderEditBaseFragment? = null

    /**
     * Enabled from the start, so every back press is handled here. If mFragment is null, the press
     * is consumed and nothing happens.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            mFragment?.onBackPressed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mail_folder_edit_activity)
        onBackPressedDispatcher.addCallback(this, backCallback)
        // Only a first creation adds a fragment. On recreation the fragment manager has already
        // restored the earlier one, and adding again would put a second fragment in the container.
        if (savedInstanceState == null) {
            val action = intent.action
            mFragment =
                (if (action == ACTION_EDIT_FOLDER_ITEM) com.belrivik.myearthlink.presentation.mail.view.FolderItemEditFragment() else com.belrivik.myearthlink.presentation.mail.view.FolderEditListFragment()) as FolderEditBaseFragment?
            supportFragmentManager.beginTransaction()
                .add(R.id.folder_fragment_container, mFragment!!).commit()
        } else {
            // as? leaves mFragment null when the container holds nothing of this type, which makes
            // back presses do nothing.
            mFragment =
                supportFragmentManager.findFragmentById(R.id.folder_fragment_container) as? FolderEditBaseFragment
        }
    }

    // ======================================================================================
    //  INTENT PARAM(S) -- Folder Edit Activity Paramaters
    // ======================================================================================
    // --> ACTION [Intent]
    //          "display": Display a folder edit list.
    //          "edit": Display an edit folder screen.
    //          "choose": Display a folder choose location (new parent) screen.
    //          "choose_for_message": Display a message move choose location (new parent) screen.
    // <-- (none)
    // --------------------------------------------------------------------------------------
    companion object {
        /**
         * These are compared against intent.action. Only "edit" is checked in this activity. The
         * list fragment checks "choose" and "choose_for_message", and any other value, this one
         * included, leaves it in the edit-list phase.
         */
        const val ACTION_DISPLAY_FOLDERS_FOR_EDITING = "display"
        const val ACTION_EDIT_FOLDER_ITEM = "edit"
        const val ACTION_SELECT_NEW_PARENT = "choose"
        const val ACTION_SELECT_NEW_PARENT_FOR_MESSAGE = "choose_for_message"
    }
}
