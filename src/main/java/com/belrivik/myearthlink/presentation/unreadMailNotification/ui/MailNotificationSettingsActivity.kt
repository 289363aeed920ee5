package com.belrivik.myearthlink.presentation.unreadMailNotification.ui

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.belrivik.myearthlink.databinding.SettingsMailNotificationActivityBinding
import com.belrivik.myearthlink.managers.PrefsManager

class MailNotificationSettingsActivity : AppCompatActivity() {
    private var binding: SettingsMailNotificationActivityBinding? = null
    var fragment: Fragment? = null
    var notify: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsMailNotificationActivityBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        notify = PrefsManager.getUnreadMailNotification(true)
        // This is set before the listener is attached, so the initial value is not written back to
        // prefs.
        binding!!.mailNotificationSwitch.setChecked(notify)
        // Every toggle is saved at once, with no confirmation dialog.
        binding!!.mailNotificationSwitch.setOnCheckedChangeListener(OnCheckedChangeListener { compoundButton: CompoundButton?, b: Boolean ->
            notify = b
            PrefsManager.setUnreadMailNotification(notify)
        })

        binding!!.backBtn.setOnClickListener(View.OnClickListener { v: View? -> finish() })
    }
}
