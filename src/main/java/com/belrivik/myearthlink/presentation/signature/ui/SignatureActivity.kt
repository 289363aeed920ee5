/*
 * Lets the user edit the mail signature kept by PrefsManager. onCreate inflates the layout, loads
 * the saved signature and passes a string resource as its default, fills the edit field with it,
 * and focuses the field so the soft keyboard shows. The options menu adds a save item with a black
 * title. Choosing it writes the field's text back through PrefsManager and closes the screen,
 * while the back button closes it without saving.
 */
package com.belrivik.myearthlink.presentation.signature.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.databinding.MaSignatureActivityBinding
import com.belrivik.myearthlink.managers.PrefsManager

class SignatureActivity : AppCompatActivity() {
    var fragment: Fragment? = null
    var sEdit: EditText? = null
    var signature: String? = null
    var mToolbar: Toolbar? = null
    private lateinit var binding: MaSignatureActivityBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MaSignatureActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // MyEarthLink.appContext must already be set, because the !! throws if it is null.
        signature = PrefsManager.getMailSignature(
            MyEarthLink.appContext!!.getString(R.string.pref_mail_signature_default)
        )
        mToolbar = binding.toolbar
        setSupportActionBar(mToolbar)
        sEdit = binding.editSignature
        if (signature != null) {
            sEdit!!.setText(signature)
        }
        sEdit?.setFocusable(true)
        sEdit?.onFocusChangeListener = View.OnFocusChangeListener { view, b ->
            if (b) {
                // Whenever the field gains focus, the window is set to keep the soft keyboard
                // visible.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
        // This focus request fires the listener above, so the keyboard appears as soon as the
        // screen opens.
        sEdit?.requestFocusFromTouch()
        binding.backBtn.setOnClickListener { finish() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_settings_save, menu)
        val mSaveItem = menu.findItem(R.id.menu_item_save)
        val mSaveTitle = SpannableString(mSaveItem.getTitle())
        // The span runs from 0 to the title's length, so every character of the save title is
        // drawn in black.
        mSaveTitle.setSpan(ForegroundColorSpan(Color.BLACK), 0, mSaveTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        mSaveItem.setTitle(mSaveTitle)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_item_save -> {
                // sEdit is assigned in onCreate before the menu can be used, so the !! holds here.
                signature = sEdit!!.text.toString()
                PrefsManager.setMailSignature(signature)
                finish()
                // Returning true marks the save item as handled, and other item ids fall through
                // to the superclass.
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
