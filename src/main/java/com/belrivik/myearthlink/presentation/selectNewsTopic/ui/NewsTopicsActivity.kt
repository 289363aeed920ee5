package com.belrivik.myearthlink.presentation.selectNewsTopic.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.databinding.SettingsNewsTopicsActivityBinding
import com.belrivik.myearthlink.presentation.selectNewsTopic.adapter.NewsTopicsSettingsAdapter

/**
 * Settings window that displays the list of available News
 * topics to the user. The user can pick which topics to keep.
 */
class NewsTopicsActivity: AppCompatActivity() {

    /**
     * The adapter is built on first access in onCreate. Its constructor reads the saved topics and
     * may save all topics as chosen.
     */
    private val adapter by lazy{
        NewsTopicsSettingsAdapter(this)
    }

    private lateinit var binding: SettingsNewsTopicsActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsNewsTopicsActivityBinding.inflate(layoutInflater)
        with(binding){
            setContentView(root)
            topicsList.adapter = adapter
            backBtn.setOnClickListener {
                finish()
            }
        }
    }
}
