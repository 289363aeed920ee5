/*
 * Common base that lets FolderEditActivity forward back presses to whichever fragment it hosts.
 */
package com.belrivik.myearthlink.presentation.mail.view

import androidx.fragment.app.Fragment

abstract class FolderEditBaseFragment: Fragment() {
    abstract fun onBackPressed()
}
