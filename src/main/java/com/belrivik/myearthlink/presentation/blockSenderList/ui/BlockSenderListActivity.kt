/*
 * Shows and edits a list of blocked senders: email addresses and wildcard domain entries. The view
 * model loads the list and saves changes, and two collectors turn its get and put states into
 * spinner, adapter and toast updates. Edits are applied to the adapter first, then the whole
 * resulting list is sent with putBlockSendersList. Rows checked through the adapter callback are
 * held in selectedContacts, which decides whether the delete menu item shows. A confirmation
 * dialog, keyed by UNBLOCK_DIALOG_EVENT, removes them. Typing in the search field filters the
 * adapter and clears any selection.
 */
package com.belrivik.myearthlink.presentation.blockSenderList.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.SettingsBlockSenderListBinding
import com.belrivik.myearthlink.presentation.blockSenderList.adapter.BlockListAdapter
import com.belrivik.myearthlink.presentation.blockSenderList.adapter.BlockSenderListAdapterCallback
import com.belrivik.myearthlink.presentation.blockSenderList.model.BlockListSenderModel
import com.belrivik.myearthlink.presentation.blockSenderList.viewModel.BlockSenderListViewModel
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver
import com.google.common.net.InternetDomainName

import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class BlockSenderListActivity : AppCompatActivity(), BlockSenderListAdapterCallback {

    lateinit var binding: SettingsBlockSenderListBinding

    internal val viewModel: BlockSenderListViewModel by viewModel()
    var blockListAdapter: BlockListAdapter? = null

    /**
     * Names of the rows currently checked, kept in click order. It is cleared on a successful
     * load, on pull-to-refresh, on each search text change and after an unblock.
     */
    val selectedContacts = ArrayList<String>()
    /**
     * The same key is used to register the dialog listener, to show the confirmation dialog and to
     * unregister in onDestroy.
     */
    private val UNBLOCK_DIALOG_EVENT = "unblockDialogEvent"
    private var mSearchCancel: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBlockSenderListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        val emptyView = findViewById<ConstraintLayout>(R.id.emptyView)
        // The adapter must exist before setUpRecycler attaches it to the list.
        blockListAdapter = BlockListAdapter(this, emptyView)
        val searchEditText: EditText = findViewById(R.id.blockSenderSearch)

        registerReceiver()
        setUpRecycler()
        observeViewModel()

        // A pull-to-refresh drops the selection first, so the checked names cannot outlive the
        // list they came from.
        binding.blockSenderSpinner.setOnRefreshListener {
            resetSelected()
            viewModel.getBlockSendersList()
        }

        binding.blockSenderSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(text: Editable?) {
                // Filtering changes which rows are visible, so the selection is cleared before the
                // filter runs. Non-empty text also scrolls back to the top.
                blockListAdapter?.let { adapter ->
                    resetSelected()
                    if (!TextUtils.isEmpty(text)) {
                        binding.listBlocked.scrollToPosition(0)
                    }
                    adapter.filter.filter(text)
                }
            }
        })

        searchEditText.setOnFocusChangeListener { view, hasFocus ->
            val textView = view as EditText
            if (hasFocus) {
                textView.hint = null
                textView.gravity = Gravity.NO_GRAVITY
                // The cancel button takes no space while the field is unfocused, because its width
                // is set to 0 and then to WRAP_CONTENT. The field is read when the callback runs,
                // so assigning it later in onCreate is enough.
                mSearchCancel?.let {
                    val layoutParams = it.layoutParams
                    layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    it.layoutParams = layoutParams
                    it.visibility = View.VISIBLE
                }
                val keyBoardService = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                keyBoardService?.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT)
            } else {
                textView.hint = getString(R.string.search_hint)
                // The hint is centred only when the field is empty, so typed text keeps its normal
                // alignment.
                if (TextUtils.isEmpty(textView.text)) {
                    textView.gravity = Gravity.CENTER
                }
                mSearchCancel?.let {
                    val layoutParams = it.layoutParams
                    layoutParams?.width = 0
                    it.layoutParams = layoutParams
                    it.visibility = View.INVISIBLE
                }

            }
        }

        mSearchCancel = findViewById(R.id.cancelSearch)
        mSearchCancel?.setOnClickListener {
            searchEditText.setText(null)
            searchEditText.clearFocus()
            val keyBoardService = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            keyBoardService?.hideSoftInputFromWindow(searchEditText.windowToken, 0)
        }

        // Clearing the text fires afterTextChanged, which runs the filter with empty text. The
        // selection is still empty here, so resetSelected does nothing.
        binding.blockSenderSearch.setText(null)
        binding.blockSenderSearch.clearFocus()

        binding.backBtn.setOnClickListener {
            finish()
        }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getBlockSendersState.collect { uiState ->
                    binding.blockSenderSpinner.isRefreshing = false
                    when (uiState) {
                        is UiState.Initial -> {

                        }

                        is UiState.Loading -> {
                            binding.blockSenderSpinner.isRefreshing = true
                        }

                        is UiState.Success -> {
                            binding.blockSenderSpinner.isRefreshing = false
                            val data = uiState.data
                            selectedContacts.clear()
                            // The original list is the full set the filter and edits work from.
                            // The submitted list is what is shown, and both get the server's list.
                            blockListAdapter?.setOriginalList(data.list.toMutableList())
                            blockListAdapter?.submitList(data.list)
                            invalidateOptionsMenu()
                            // Success and Error are each handled and then followed by a reset call
                            // on the view model.
                            viewModel.resetGetBlockSendersState()
                        }

                        is UiState.Error -> {
                            binding.blockSenderSpinner.isRefreshing = false
                            Toast.makeText(this@BlockSenderListActivity, uiState.message, Toast.LENGTH_SHORT).show()
                            viewModel.resetGetBlockSendersState()
                        }

                        is UiState.ValidationError -> {

                        }

                        is UiState.TimeOut -> {

                        }

                        is UiState.ConsumerAuthError -> {

                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.putBlockSendersState.collect { uiState ->
                    binding.blockSenderSpinner.isRefreshing = false
                    when (uiState) {
                        is UiState.Initial -> {

                        }

                        is UiState.Loading -> {
                            binding.blockSenderSpinner.isRefreshing = true
                        }

                        is UiState.Success -> {
                            Toast.makeText(this@BlockSenderListActivity, "Updated successfully", Toast.LENGTH_SHORT).show()
                            viewModel.resetPutBlockSendersState()
                        }

                        is UiState.Error -> {
                            binding.blockSenderSpinner.isRefreshing = false
                            Toast.makeText(this@BlockSenderListActivity, uiState.message, Toast.LENGTH_SHORT).show()
                            viewModel.resetPutBlockSendersState()
                            // The adapter already shows the edited list, so a failed save fetches
                            // the list again to show what getBlockSendersList returns.
                            viewModel.getBlockSendersList()
                        }

                        is UiState.ValidationError -> {

                        }
                        is UiState.TimeOut -> {

                        }

                        is UiState.ConsumerAuthError -> {

                        }
                    }
                }
            }
        }
    }

    private fun setUpRecycler() {
        binding.listBlocked.setHasFixedSize(true)
        binding.listBlocked.layoutManager = LinearLayoutManager(this)
        binding.listBlocked.addItemDecoration(
            DividerItemDecoration(binding.listBlocked.context, DividerItemDecoration.VERTICAL)
        )
        binding.listBlocked.adapter = blockListAdapter
    }

    private fun sendBlockedSenderList(overallContacts: List<String>?) {
        // A null argument sends an empty list.
        val safeList = overallContacts?.filterNotNull() ?: emptyList()
        // Only the list field carries data. The counters and dates are all sent as 0.
        var blockListSenderModel = BlockListSenderModel(
            bytes = 0,
            createDate = 0,
            declined = 0,
            lines = 0,
            list = safeList,
            maxLines = 0,
            modifyDate = 0,
            processed = 0
        )
        viewModel.putBlockSendersList(blockListSenderModel)
    }

    private fun resetSelected() {
        // Does nothing when nothing is checked, which avoids a full adapter refresh and a menu
        // rebuild.
        if (!this.selectedContacts.isNullOrEmpty()) {
            this.selectedContacts.clear()
            blockListAdapter?.clearSelected()
            blockListAdapter?.notifyDataSetChanged()
            invalidateOptionsMenu()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The unblock confirmation's listener is registered by event name in onCreate.
        DialogFragmentReceiver.unregisterDialogListener(UNBLOCK_DIALOG_EVENT)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_block_sender_list, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val deleteItem = menu.findItem(R.id.delete_domain)
        // Every method that changes selectedContacts calls invalidateOptionsMenu, which brings
        // control back here.
        deleteItem.isVisible = this.selectedContacts.isNotEmpty()

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.delete_domain) {
            confirmDialog()
        }
        if (item.itemId == R.id.add_domain) {
            // The selection is cleared after the add dialog opens, whatever happens in the dialog.
            createAddBlockListSenderDialog()
            resetSelected()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adapter callback for a row checkbox. A checked row adds its name, and an unchecked row
     * removes the first matching entry. The menu is rebuilt so the delete item follows the
     * selection.
     */
    override fun onClick(name: String, position: Int, isChecked: Boolean) {
        if (isChecked) {
            selectedContacts.add(name)
        } else {
            selectedContacts.remove(name)
        }
        invalidateOptionsMenu()
    }

    private fun registerReceiver() {
        DialogFragmentReceiver.registerDialogListener(
            UNBLOCK_DIALOG_EVENT,
            object : DialogFragmentReceiver.DialogListener {
                override fun onDialogFinish(intent: Intent?) {
                    // A missing extra reads as 0, which is not BUTTON_POSITIVE (-1), so only a
                    // positive press unblocks.
                    intent?.getIntExtra("ButtonPressed", 0)?.let {
                        if (it == DialogInterface.BUTTON_POSITIVE) {
                            val currentBlockedList = blockListAdapter?.getOriginalList() ?: emptyList()
                            val listToRemove = HashSet(selectedContacts)
                            val updatedList: List<String> = currentBlockedList.filterNot { listToRemove.contains(
                                it
                            ) }
                            blockListAdapter?.setOriginalList(updatedList.toMutableList())
                            blockListAdapter?.submitList(updatedList)
                            // The selection is cleared only after the filter, because listToRemove
                            // was built from it.
                            resetSelected()
                            sendBlockedSenderList(ArrayList(updatedList))
                        }
                    }
                }
            })
    }

    private fun confirmDialog() {
        // The button result comes back through the listener registered under UNBLOCK_DIALOG_EVENT
        // in registerReceiver.
        UIUtils.showDialog(
            "CONFIRM",
            "Are you sure you want to unblock this domain/contact?",
            "Unblock",
            "Go Back",
            null,
            UNBLOCK_DIALOG_EVENT,
            null
        )
    }

    private fun createAddBlockListSenderDialog() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.dialog_add_block_sender_list, null)

        val editText = view.findViewById<EditText>(R.id.domainEditText)
        val positiveButton = view.findViewById<Button>(R.id.positive_button)
        val negativeButton = view.findViewById<Button>(R.id.negative_button)


        builder.setView(view)
        val dialog = builder.create()

        positiveButton.setOnClickListener {
            val inputText = editText.text.toString().trim { it <= ' ' }
            // Input must match either the email or the web URL pattern. Otherwise a toast is shown
            // and the dialog stays open.
            if (Patterns.EMAIL_ADDRESS.matcher(inputText).matches() ||
                Patterns.WEB_URL.matcher(inputText).matches()
            ) {
                dialog.dismiss()
                // A copy of the original list is edited. No duplicate check is made, so an entry
                // already present is appended again.
                val originalBlockList = ArrayList<String>(blockListAdapter?.getOriginalList() ?: emptyList())
                if (Patterns.WEB_URL.matcher(inputText).matches()) {
                    // Web addresses are stored as a wildcard entry
                    val subDomain = inputText.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
                    // With more than two labels, the entry keeps the registrable domain (the
                    // public suffix and the label before it) after the asterisk, e.g.
                    // "www.example.com" becomes "*example.com" and "mail.example.co.uk"
                    // "*example.co.uk". A name under no known suffix drops only its first label.
                    if (subDomain.size > 2) {
                        val domain = if (InternetDomainName.isValid(inputText)) InternetDomainName.from(inputText) else null
                        val kept = if (domain?.isUnderPublicSuffix == true) domain.topPrivateDomain().toString()
                            else subDomain.drop(1).joinToString(".")
                        originalBlockList.add("*" + kept)
                    } else {
                        originalBlockList.add("*" + inputText)
                    }
                } else {
                    // Email addresses are stored exactly as entered after trimming.
                    originalBlockList.add(inputText)
                }
                // The original list and the submitted list are each a new copy, so neither is the
                // same object as originalBlockList.
                blockListAdapter?.setOriginalList(originalBlockList.toMutableList())
                blockListAdapter?.submitList(originalBlockList.toList())
                sendBlockedSenderList(originalBlockList)
            } else {
                Toast.makeText(this, "Please enter a valid Domain/Address", Toast.LENGTH_LONG).show()
            }
        }

        negativeButton.setOnClickListener {
            dialog.dismiss()
        }

        // The transparent window background lets only the inflated layout's own background show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
    }
}
