package com.belrivik.myearthlink.presentation.mail.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.MailMessageViewActivityBinding

/**
 * Hosts a single MessageViewFragment and hands back presses to it.
 */
class MessageViewActivity : AppCompatActivity() {

    private lateinit var binding: MailMessageViewActivityBinding

    private var mFragment: MessageViewFragment? = null

    // Forward back presses to the message fragment
    private val backCallback = object : OnBackPressedCallback(true) {
        // Enabled from creation and never turned off, so system back always goes to the fragment
        // and never finishes the activity directly.
        override fun handleOnBackPressed() {
            mFragment?.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MailMessageViewActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Tied to this activity's lifecycle, so the callback is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, backCallback)

        setSupportActionBar(binding.toolbar)

        // Configure the ActionBar to show a back button
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            // If the drawable is missing, the default up indicator stays.
            ContextCompat.getDrawable(this@MessageViewActivity, R.drawable.abc_ic_ab_back_material)?.let {
                it.setTint(ContextCompat.getColor(this@MessageViewActivity, R.color.black))
                setHomeAsUpIndicator(it)
            }
        }

        // Set the color for the secondary or overflow menu
        val overflow: Drawable? = binding.toolbar.overflowIcon
        if (overflow != null) {
            overflow.setTint(ContextCompat.getColor(this, R.color.black))
            binding.toolbar.overflowIcon = overflow
        }

        // Attempt to get the fragment. This will be null if the activity is being created else it
        // will be restored.
        mFragment = supportFragmentManager.findFragmentById(R.id.messageview_detail_container)
                // A fragment of another type in the container also gives null, so a new one is
                // added.
                as? MessageViewFragment

        // If we are not restoring the fragment, then create it and add it. Otherwise, get a
        // reference to the fragment we restored.
        if (mFragment == null) {
            // Added only when none exists, so a recreated activity does not add a second fragment.
            mFragment = MessageViewFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.messageview_detail_container, mFragment!!)
                .commit()
        }
    }

}
