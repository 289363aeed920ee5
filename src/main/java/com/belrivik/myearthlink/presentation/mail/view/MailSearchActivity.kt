/*
 * Runs the mail search screen. Typing and the radio selector send the query and search type to
 * MailSearchViewModel. Its state flow is collected in lifecycleScope and pushed into a search
 * adapter from the shared MessageManager, along with the spinner, cancel and empty-result views.
 * Tapping a result stores its position in MessageManager and opens either the compose or the
 * message view. setupUI must run before setupViewModel so the adapter exists when the first state
 * arrives.
 */
package com.belrivik.myearthlink.presentation.mail.view

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.MailSearchActivityBinding
import com.belrivik.myearthlink.presentation.mail.core.MailFlag
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.viewmodel.MailSearchUiState
import com.belrivik.myearthlink.presentation.mail.viewmodel.MailSearchViewModel
import com.belrivik.myearthlink.util.ApplicationFirebaseEventQueue
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class MailSearchActivity : AppCompatActivity(), View.OnClickListener, AdapterView.OnItemClickListener {

    private lateinit var binding: MailSearchActivityBinding
    private val viewModel: MailSearchViewModel by viewModel()
    /**
     * Stays null until setupUI runs; updateUI and onItemClick skip all adapter work while it is
     * null.
     */
    private var mAdapter: MessageManager.MessageSearchListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MailSearchActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupUI()
        setupViewModel()

        // Log a Firebase event for opening the mail search
        ApplicationFirebaseEventQueue.event("Mail_Search", 1)
    }

    private fun setupUI() {
        binding.backButton.setOnClickListener(this)
        binding.cancelSearch.setOnClickListener(this)
        // The spinner is disabled here, so it changes only through setRefreshing in updateUI.
        binding.refreshSpinner.setEnabled(false)

        // Add a listener on the search field to detect changes
        binding.searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change sends the whole current text, and a null value becomes an empty
                // string. Clearing the field from onClick also passes through here.
                viewModel.onSearchQueryChanged(s?.toString() ?: "")
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Set up a listener to detect when the search type changes
        binding.searchSelector.setOnCheckedChangeListener { _: RadioGroup, checkedId: Int ->
            val searchType = when (checkedId) {
                R.id.from -> 1
                R.id.to -> 2
                R.id.subject -> 3
                else -> 5
            }
            viewModel.onSearchTypeChanged(searchType)
        }

        mAdapter = MessageManager.singleton().getMessageSearchListAdapter(this)
        binding.searchResults.adapter = mAdapter
        binding.searchResults.setOnItemClickListener(this)
    }

    private fun setupViewModel() {
        lifecycleScope.launch {
            // Collection runs in lifecycleScope and ends when the activity is destroyed. Because
            // updateUI does not suspend, each state is applied fully before the next one is taken.
            viewModel.uiState.collectLatest { uiState ->
                updateUI(uiState)
            }
        }
    }

    private fun updateUI(uiState: MailSearchUiState) {
        binding.refreshSpinner.setRefreshing(uiState.isLoading)
        // The cancel control appears only while the query is non-empty.
        binding.cancelSearch.visibility = if (TextUtils.isEmpty(uiState.query)) View.GONE else View.VISIBLE

        mAdapter?.let {
            // The query and type are set before the items are added, and the list is redrawn only
            // after all three are set.
            it.setSearchString(uiState.query)
            it.setSearchType(uiState.searchType)
            it.addItems(uiState.searchResults, true)
            it.notifyDataSetChanged()
        }

        // The empty message needs no results, a non-empty query and no load in progress. For
        // example, query "abc" while loading with 0 results still shows the list, then shows
        // noResults once loading ends with 0.
        if (uiState.searchResults.isEmpty() && !TextUtils.isEmpty(uiState.query) && !uiState.isLoading) {
            binding.noResults.visibility = View.VISIBLE
            binding.searchResults.visibility = View.GONE
        } else {
            binding.noResults.visibility = View.GONE
            binding.searchResults.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View?) {
        // Handle a click on a specific UI control
        if (view?.id == R.id.back_button) {
            finish()
            return
        }

        // Handle a click on the Cancel Search control
        if (view?.id == R.id.cancel_search) {
            // Setting empty text fires onTextChanged, so the view model gets an empty query and
            // the next state hides this control.
            binding.searchField.setText("")
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Handle a click on one of the search results. If the message has the draft flag set,
        // open it in the compose view, otherwise show it in the MessageView.
        val md = mAdapter?.getItem(position)
        // A null item, for example when there is no adapter, makes the tap do nothing.
        md?.let {
            // Any non-zero result of the bitwise and means the draft bit is set.
            if (((it.message.getFlags()) and MailFlag.MessageFlagDraft) != 0) {
                val i = Intent(this, ComposeActivity::class.java)
                i.putExtra("compose_type", 4)
                i.putExtra("source_type", 2)
                // The message is picked by the position stored in the shared MessageManager, not
                // by an intent extra.
                MessageManager.singleton().setCurrentMessageIndex(position, true)
                startActivity(i)
            } else {
                val i = Intent(this, MessageViewActivity::class.java)
                i.putExtra("source_type", 2)
                MessageManager.singleton().setCurrentMessageIndex(position, true)
                startActivity(i)
            }
        }
    }
}
