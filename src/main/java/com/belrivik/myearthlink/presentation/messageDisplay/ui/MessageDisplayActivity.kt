/*
 * Shows a switch tied to PrefsManager's mail-display-next flag: onCreate reads the flag into
 * msgDisplay, checks the switch to match, and writes each toggle back through setMailDisplayNext;
 * the back image finishes the activity.
 */
package com.belrivik.myearthlink.presentation.messageDisplay.ui

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.MaMessageDisplayActivityBinding
import com.belrivik.myearthlink.managers.PrefsManager

class MessageDisplayActivity : AppCompatActivity() {

    private lateinit var binding: MaMessageDisplayActivityBinding
    var msgDisplay : Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MaMessageDisplayActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        msgDisplay = PrefsManager.getMailDisplayNext()
        val back = findViewById<ImageView>(R.id.backBtn)

        // Set before the listener is attached, so seeding the initial state does not write back to
        // PrefsManager.
        binding.messageDisplaySwitch.isChecked = msgDisplay

        binding.messageDisplaySwitch.setOnCheckedChangeListener { _, isChecked ->
            msgDisplay = isChecked
            PrefsManager.setMailDisplayNext(msgDisplay)
        }

        back.setOnClickListener {
            finish()
        }

    }
}
