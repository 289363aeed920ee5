package com.belrivik.myearthlink.presentation.syncEarthLinkContacts.ui

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.belrivik.myearthlink.databinding.MaSyncElnkContactsPreferenceBinding
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.syncEarthLinkContacts.viewModel.SyncElnkContactsViewModel
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver

class SyncElnkContactsActivity : AppCompatActivity() {
    private var binding: MaSyncElnkContactsPreferenceBinding? = null
    private var viewModel: SyncElnkContactsViewModel? = null
    var syncElinkContacts: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MaSyncElnkContactsPreferenceBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        viewModel = ViewModelProvider(this)[SyncElnkContactsViewModel::class.java]

        // Registers listeners under the "syncElnkSetting" and "confirmSyncElnkSetting" keys, apart
        // from MainActivity's first-run "syncElnk" ones. onDestroy unregisters them by the same keys.
        viewModel!!.setUpListener(this.binding!!.syncContactsDisplaySwitch)

        syncElinkContacts = PrefsManager.getShouldSyncElinkContacts(false)

        binding!!.backBtn.setOnClickListener(View.OnClickListener { view: View? -> finish() })
        // This is set before the listener is attached, so loading the stored value does not
        // trigger the listener.
        binding!!.syncContactsDisplaySwitch.isChecked = syncElinkContacts
        binding!!.syncContactsDisplaySwitch.setOnCheckedChangeListener(OnCheckedChangeListener { button: CompoundButton?, b: Boolean ->
            // only act on direct user interaction.
            // ignore when set by code.
            if (button!!.isPressed) {
                if (b) {
                    viewModel!!.showSyncElnkContactsDialog()
                } else {
                    viewModel!!.confirmSyncElnkContactsDialog()
                }
            } else {
                // A press is written only by the dialog's answer. Changes the dialog listeners make
                // to the switch are written to prefs here.
                syncElinkContacts = b
                // synchronize with app prefs
                PrefsManager.setShouldSyncElinkContacts(syncElinkContacts)
            }
        })
    }

    override fun onDestroy() {
        DialogFragmentReceiver.unregisterDialogListener("confirmSyncElnkSetting")
        DialogFragmentReceiver.unregisterDialogListener("syncElnkSetting")
        super.onDestroy()
    }
}
