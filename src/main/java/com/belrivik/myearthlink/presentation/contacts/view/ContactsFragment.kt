/*
 * Shows the number of contacts and groups on a screen that needs a login, with pull-to-refresh and
 * taps that open the list screen. The view model's contacts and groups state flows are observed as
 * LiveData tied to the view's lifecycle, and only the contacts state drives the refresh spinner.
 * Loading starts from showPrimaryContent only while a state is still Initial, and the refresh
 * gesture reloads both. The view binding exists only between onCreateView and onDestroyView.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.asLiveData
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.ContactsFragmentBinding
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.contacts.viewmodel.ContactViewModel
import com.belrivik.myearthlink.presentation.login.RequireLoginFragment
import com.belrivik.myearthlink.presentation.settings.ui.SettingsMainActivity
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.util.NetworkUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class ContactsFragment : RequireLoginFragment() {

    private var _binding: ContactsFragmentBinding? = null
    /**
     * Holds a value only while the view exists. Reading binding outside that window throws
     * IllegalStateException from checkNotNull.
     */
    private val binding get() = checkNotNull(_binding)

    private val contactViewModel: ContactViewModel by viewModel()
    private val TAG = "ContactsFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ContactsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        observeViewModel()
    }

    private fun setupUI() {
        binding.progressSpinner.setOnRefreshListener {
            Log.i(TAG, "refreshing contacts")
            checkForAuthError()
            if (NetworkUtils.isNetworkAvailable(
                    requireActivity(),
                    true, true
                )
            ) {
                refreshContactList()
            } else {
                // With no network no fetch starts, so no new state will arrive to turn off the
                // spinner the pull turned on. It is cleared here instead.
                binding.progressSpinner.isRefreshing = false
            }
        }

        // Click listeners for contacts and groups
        binding.contactsGroup.setOnClickListener {
            val intent = Intent(requireActivity(), ContactListActivity::class.java)
            // Both rows open the same activity and differ only in the list_type extra: 0 here, 1
            // for the groups row.
            intent.putExtra("list_type", 0)
            startActivity(intent)
        }

        binding.groupsGroup.setOnClickListener {
            val intent = Intent(requireActivity(), ContactListActivity::class.java)
            intent.putExtra("list_type", 1)
            startActivity(intent)
        }

    }

    private fun observeViewModel() {
        val contactsFlow = contactViewModel.contactsState

        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so the
        // binding reads inside it stay within the binding's lifetime.
        contactsFlow.asLiveData().observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.Success -> {
                    // Update contact count
                    binding.contactsCount.text = state.data.size.toString()
                    binding.progressSpinner.isRefreshing = false
                }

                is UiState.Error -> {
                    binding.progressSpinner.isRefreshing = false
                }

                is UiState.Loading -> {
                    // A Loading state shows the spinner even when no pull started it. Success and
                    // Error hide it, and any other state leaves it as it is.
                    binding.progressSpinner.isRefreshing = true
                }

                else -> {
                }
            }
        }

        val groupsFlow = contactViewModel.groupsState

        // Groups states never touch the spinner. Only a Success updates the count, and any other
        // state leaves the last count shown.
        groupsFlow.asLiveData().observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.Success -> {
                    // Update groups count
                    binding.groupsCount.text = state.data.size.toString()
                }


                else -> {}
            }
        }
    }

    override fun currentFragment() = this

    override fun onFragmentActivated() {
        super.onFragmentActivated()
        if (AILoginManager.isLoggedIn()) {
            setToolbarVisibility(true)
        }
        adjustLayoutForLoginState()
        if (!AILoginManager.hasElnkEmail) {
            setActionBarHamburgerVisible(false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is inflated only while the inherited mShowOptionsMenu flag is set.
        if (mShowOptionsMenu) {
            inflater.inflate(R.menu.my_account, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_item_my_account) {
            startActivity(Intent(requireActivity(), SettingsMainActivity::class.java))
            return true
        }

        // Returning false marks other items as not handled here.
        return false
    }

    override fun onResume() {
        super.onResume()
        // This runs on each resume as well as on activation, so the layout is adjusted again
        // whenever the fragment returns to the foreground.
        adjustLayoutForLoginState()
    }

    override fun hidePrimaryContent() {
        setActionBarTitle(null)
        setActionBarHamburgerVisible(false)
        binding.contactLayout.visibility = View.GONE
        binding.progressSpinner.isRefreshing = false
        // Disabling the refresh layout blocks the pull gesture while content is hidden.
        // showPrimaryContent enables it again.
        binding.progressSpinner.isEnabled = false
    }

    override fun showPrimaryContent() {
        setActionBarTitle("Contacts")
        setActionBarHamburgerVisible(false)
        binding.contactLayout.visibility = View.VISIBLE
        binding.progressSpinner.isEnabled = true
        // Fetch contacts and groups if not already loaded
        if (contactViewModel.contactsState.value is UiState.Initial) {
            contactViewModel.fetchContacts()
        }
        if (contactViewModel.groupsState.value is UiState.Initial) {
            contactViewModel.fetchGroups()
        }
    }

    private fun refreshContactList() {
        // Both lists are fetched, but only the contacts state turns the spinner off, so it can
        // stop before the groups have arrived.
        contactViewModel.fetchContacts()
        contactViewModel.fetchGroups()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view. After this, a read through binding fails instead of
        // touching a stale view.
        _binding = null
    }

}
