/*
 * Lets the user pick three distinct security questions, type an answer for each and save them as
 * one request. onCreate starts two lifecycle-bound collectors on the view model and asks it for
 * the question list. Active questions are kept in quesData, where an isUsed flag hides a question
 * from every slot's popup once any slot holds it. The chosen ids are kept in qId1 to qId3. On the
 * verify click the input is checked, and putQuesAll sends the three answers with sequences 1 to 3.
 * The save result is observed, and on success the activity finishes with RESULT_OK.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.ActivityAddQuestionAnswerBinding
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.GetQuestionItemModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.QuestionPutRequestItem
import com.belrivik.myearthlink.presentation.multiFactorAuth.viewModel.MultiFactorViewModel
import com.belrivik.myearthlink.presentation.state.UiState
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class AddQuestionAnswerActivity : AppCompatActivity(), View.OnClickListener {
    val viewModel: MultiFactorViewModel by viewModel()
    lateinit var binding: ActivityAddQuestionAnswerBinding
    /**
     * Holds the questions whose status was "active", in server order, as shared state for all
     * three popups. Each item's isUsed flag is true while some slot has it selected.
     */
    val quesData: MutableList<GetQuestionItemModel?> = mutableListOf()
    /**
     * Holds the id of the question chosen for slot 1, as the string form of the item's id. It
     * stays null until the user picks from that slot's popup, and verification refuses to send
     * while any of the three is null.
     */
    private var qId1: String? = null
    private var qId2: String? = null
    private var qId3: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAddQuestionAnswerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        observeViewModel()
        // Only starts the fetch. The list reaches quesData through the questions collector set up
        // just above.
        viewModel.getQuestions()

        binding.tvQues1.setOnClickListener(this)
        binding.tvQues2.setOnClickListener(this)
        binding.tvQues3.setOnClickListener(this)
        binding.btnVerify.setOnClickListener(this)

        // click Listener for back button
        binding.backBtn.setOnClickListener {
            // Finishes without setting a result, unlike backPressCallback, which reports
            // RESULT_OK.
            finish()
        }
    }


    private fun observeViewModel() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED, and it starts again
            // each time the activity returns to that state.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.questions.collect { state ->
                    when (state) {
                        is UiState.Initial -> {
                            // Do nothing
                        }
                        is UiState.Loading -> {
                        }

                        is UiState.Success -> {
                            // quesData is added to, never cleared, so every Success adds its
                            // active items on top of the current list. The state is reset after
                            // handling.
                            // Filter only items with Status == "active" i.e. Show only active questions
                            state.data.items?.forEach {
                                // The status must equal "active" exactly, so any other or null
                                // status is left out of the popups.
                                if (it.status == "active") {
                                    quesData.add(it)
                                }
                            }
                            invalidateOptionsMenu()
                            // Returns the questions state to the view model's reset value once the
                            // list is taken, so this Success is handled in one pass.
                            viewModel.resetQuestions()
                        }

                        is UiState.Error -> {
                            Toast.makeText(this@AddQuestionAnswerActivity, state.message, Toast.LENGTH_SHORT)
                                .show()
                            viewModel.resetQuestions()
                        }


                        is UiState.ValidationError -> {
                            // Handle validation errors if needed
                        }

                        is UiState.TimeOut -> {
                            // Handle time out error if needed
                        }

                        is UiState.ConsumerAuthError -> {
                            // Handle consumer auth errors if needed
                        }
                    }
                }
            }
        }

        // Put addQuestionArray
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.putQuestionArrayStatus.collect { state ->

                    binding.pdAddQuestion.visibility = View.GONE

                    when (state) {
                        is UiState.Initial -> {
                            // Initial state, nothing to do here
                        }
                        is UiState.Loading -> {
                            binding.pdAddQuestion.visibility = View.VISIBLE
                        }

                        is UiState.Success -> {
                            // Handle success state
                            PrefsManager.setMethodMfaCQA(true)
                            Toast.makeText(this@AddQuestionAnswerActivity, "Questions Saved.", Toast.LENGTH_SHORT).show()
                            viewModel.resetPutQuestionArrayStatus()
                            // Calls the callback directly, so the caller gets RESULT_OK and this
                            // screen closes once the questions are stored.
                            backPressCallback.handleOnBackPressed()
                        }

                        is UiState.Error -> {
                            Log.d("TAG_observeViewModel", "observeViewModel: ---> ${state.message}")
                            // This is a case-sensitive substring match on the server's message.
                            // Any other error text gets the generic failure toast.
                            if (state.message.contains("already in use"))
                            Toast.makeText(this@AddQuestionAnswerActivity, "Question is already in use.", Toast.LENGTH_SHORT).show()
                            else
                            Toast.makeText(this@AddQuestionAnswerActivity, "Failed to save Question", Toast.LENGTH_SHORT).show()
                            // Handle error state
                            viewModel.resetPutQuestionArrayStatus()
                        }

                        is UiState.ValidationError -> {
                            // Handle validation errors if needed
                        }

                        is UiState.TimeOut -> {
                            // Handle time out error if needed
                        }

                        is UiState.ConsumerAuthError -> {
                            // Handle consumer auth errors if needed
                        }
                    }
                }
            }
        }
    }

    /**
     * The three question fields share one popup builder, which tells the slots apart by view.id.
     * The verify button runs its checks in order, and the first failure shows a toast and returns
     * without sending.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.tvQues1) {
            openQuesPopup(view)
        } else if (view.id == R.id.tvQues2) {
            openQuesPopup(view)
        } else if (view.id == R.id.tvQues3) {
            openQuesPopup(view)
        } else if (view.id == R.id.btnVerify) {
            // Each slot needs a question, as three items are always sent.
            if (qId1 == null || qId2 == null || qId3 == null) {
                Toast.makeText(this, resources.getText(R.string.please_choose_q_for_each_slot), Toast.LENGTH_SHORT).show()
                return
            }
            // Answers are only required for selected questions
            if (qId1 != null) {
                if (binding.etAns1.text.toString().isEmpty()) {
                    Toast.makeText(this, resources.getText(R.string.please_fill_q_a_1), Toast.LENGTH_SHORT).show()
                    return
                }
            }
            if (qId2 != null) {
                if (binding.etAns2.text.toString().isEmpty()) {
                    Toast.makeText(this, resources.getText(R.string.please_fill_q_a_2), Toast.LENGTH_SHORT).show()
                    return
                }
            }
            if (qId3 != null) {
                if (binding.etAns3.text.toString().isEmpty()) {
                    Toast.makeText(this, resources.getText(R.string.please_fill_q_a_3), Toast.LENGTH_SHORT).show()
                    return
                }
            }
            // Together, the three comparisons cover every pair of answers. The match is exact and
            // case-sensitive, so "Blue" and "blue" count as different, while "Rex" in two fields
            // stops the save.
            if (binding.etAns1.text.toString() == binding.etAns2.text.toString()) {
                Toast.makeText(this, resources.getText(R.string.please_change_ans_you_can_fill_same_ans), Toast.LENGTH_SHORT).show()
                return
            }
            if (binding.etAns2.text.toString() == binding.etAns3.text.toString()) {
                Toast.makeText(this, resources.getText(R.string.please_change_ans_you_can_fill_same_ans), Toast.LENGTH_SHORT).show()
                return
            }
            if (binding.etAns3.text.toString() == binding.etAns1.text.toString()) {
                Toast.makeText(this, resources.getText(R.string.please_change_ans_you_can_fill_same_ans), Toast.LENGTH_SHORT).show()
                return
            }
            // Shows progress right away. The putQuestionArrayStatus collector hides it again on
            // the next state it emits.
            binding.pdAddQuestion.visibility = View.VISIBLE
            putQuesAll()
        }
    }

    /**
     * Builds the three request items in slot order, each with a trimmed answer, the slot's
     * question id and sequence 1, 2 or 3. Callers reach this only after onClick has confirmed that
     * every id is set and every answer is non-empty and distinct.
     */
    private fun putQuesAll() {
        val array = arrayListOf<QuestionPutRequestItem>()

        array.add(
            QuestionPutRequestItem(
                binding.etAns1.text.toString().trim(), qId1.toString(),
                1
            )
        )
        array.add(
            QuestionPutRequestItem(
                binding.etAns2.text.toString().trim(),
                qId2.toString(),
                2
            )
        )
        array.add(
            QuestionPutRequestItem(
                binding.etAns3.text.toString().trim(),
                qId3.toString(),
                3
            )
        )

        // Only logs each item's question id and sequence; the request is not changed here.
        for ((index, item) in array.withIndex()) {
            Log.d("TAG_observeViewModel", "putQuesAll: -----> QuestionID=${item.questionId}")
            Log.d(
                "TAG_observeViewModel12",
                "Index $index: QuestionID=${item.questionId}, Sequence=${item.sequenceId}"
            )
        }
        // The save outcome comes back through putQuestionArrayStatus, which is handled in
        // observeViewModel.
        viewModel.putQuestionArray(array)
    }

    /**
     * Sets RESULT_OK and finishes. The success branch of the save collector calls this directly.
     */
    var backPressCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Builds a popup anchored to the tapped question field and lists only the questions no slot
     * holds yet. On selection it updates that slot's text and id and swaps the isUsed flags.
     */
    private fun openQuesPopup(view: View) {
        val popup = PopupMenu(this, view)
        for (i in quesData.indices) {
            // Comparing with false leaves out both null items and items whose isUsed is null, as
            // well as questions already held by another slot.
            if (quesData[i]?.isUsed == false) {
                popup.menu.add(quesData[i]?.question)
            }
        }

        // The popup carries only the title text, so the selection is mapped back to a quesData
        // item by comparing titles.
        popup.setOnMenuItemClickListener { item ->
            when (view.id) {
                R.id.tvQues1 -> {
                    binding.tvQues1.text = item.title
                    // Release the previously selected question and mark the new one as used
                    val previousId = qId1
                    // Both updates happen in one pass over quesData. For example, if slot 1 held
                    // id "7" and the user picks the question with id "9", item 7 gets isUsed
                    // false, item 9 gets isUsed true, and qId1 becomes "9".
                    for (i in quesData.indices) {
                        if (previousId != null) {
                            if (previousId == quesData[i]?.id.toString()) {
                                quesData[i]?.isUsed = false
                            }
                            if (item.title == quesData[i]?.question) {
                                quesData[i]?.isUsed = true
                                qId1 = quesData[i]?.id.toString()
                            }
                        } else {
                            if (item.title == quesData[i]?.question) {
                                quesData[i]?.isUsed = true
                                qId1 = quesData[i]?.id.toString()
                            }
                        }
                    }
                }

                // Slot 2 follows the same release-and-claim steps as slot 1, using qId2.
                R.id.tvQues2 -> {
                    binding.tvQues2.text = item.title
                    val previousId = qId2
                    for (i in quesData.indices) {
                        if (previousId != null) {
                            if (previousId == quesData[i]?.id.toString()) {
                                quesData[i]?.isUsed = false
                            }
                            if (item.title == quesData[i]?.question) {
                                quesData[i]?.isUsed = true
                                qId2 = quesData[i]?.id.toString()
                            }
                        } else {
                            if (item.title == quesData[i]?.question) {
                                quesData[i]?.isUsed = true
                                qId2 = quesData[i]?.id.toString()
                            }
                        }
                    }
                }

                // Slot 3 follows the same release-and-claim steps as slot 1, using qId3.
                R.id.tvQues3 -> {
                    binding.tvQues3.text = item.title
                    val previousId = qId3
                    for (i in quesData.indices) {
                        if (previousId != null) {
                            if (previousId == quesData[i]?.id.toString()) {
                                quesData[i]?.isUsed = false
                            }
                            if (item.title == quesData[i]?.question) {
                                quesData[i]?.isUsed = true
                                qId3 = quesData[i]?.id.toString()
                            }
                        } else {
                            if (item.title == quesData[i]?.question) {
                                quesData[i]?.isUsed = true
                                qId3 = quesData[i]?.id.toString()
                            }
                        }
                    }
                }
            }
            // Returning true marks the menu click as handled.
            true
        }
        popup.show()
    }
}
