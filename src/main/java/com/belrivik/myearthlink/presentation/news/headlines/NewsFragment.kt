/*
 * Shows news headlines in a refreshable list, with a wrapping topic carousel above it that decides
 * which topics are fetched. A topic change, a swipe, a tap on the error text, an edit to the saved
 * topics and each view creation all end in loadHeadlines, which turns the chosen topic title into
 * back end keys and asks NewsViewModel to load them. The view model's headlinesState flow is
 * collected while the view is started and drives the spinner, the refresh indicator, the error
 * text and the list contents. The scrollToTopOnNextLoad flag links the triggers to that collector:
 * it is set before a load that starts a new list, makes the Loading state clear the old items and
 * is reset on Success.
 */
package com.belrivik.myearthlink.presentation.news.headlines

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.news.viewmodel.NewsViewModel
import com.belrivik.myearthlink.presentation.settings.ui.SettingsMainActivity
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.ui.BaseFragment
import com.belrivik.myearthlink.ui.ColorAndScaleTransformer
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.NetworkUtils
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewsFragment : BaseFragment() {

    /**
     * Obtained through Koin's viewModel delegate, so the instance is created on first use and kept
     * for the fragment's lifetime.
     */
    private val newsViewModel: NewsViewModel by viewModel()

    private lateinit var swipeRefreshLayout: ELSwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingProgress: ProgressBar
    private lateinit var errorView: TextView
    private lateinit var singleTopicRibbon: TextView
    private lateinit var topicsRecyclerView: DiscreteScrollView
    private lateinit var topicsAdapter: TopicsRecyclerAdapter
    
    // Infinite wrapper around topicsAdapter so the carousel wraps around
    private lateinit var topicsInfiniteAdapter: InfiniteScrollAdapter<TopicsRecyclerViewHolder>
    
    private lateinit var recyclerAdapter: NewsRecyclerAdapter
    
    /**
     * Kept in a field so that onDestroyView unregisters the same instance that onCreateView
     * registered.
     */
    private var myNewsLocalPrefsListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    // Track the selected filter locally. 
    private var selectedFilter: String? = null
    
    // Set before a load that should start at the top of the list
    private var scrollToTopOnNextLoad = false

    // Pending debounced load triggered by topic changes
    private var loadDebounceJob: Job? = null

    // Master map of Title -> Query Key
    private val topicTitleToKey: MutableMap<String, String> = mutableMapOf()

    /**
     * Seeds topicTitleToKey with the "All" title mapped to its own key first; putAll then adds the
     * saved title-to-key pairs, and any saved entry with the same title overwrites it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true)
        topicTitleToKey[MY_NEWS_TOPIC] = MY_NEWS_KEY
        topicTitleToKey.putAll(PrefsManager.getNewsTopicsMetaMap())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.news_fragment, container, false)
        
        swipeRefreshLayout = view.findViewById(R.id.headlines_swipelayout)
        recyclerView = view.findViewById(R.id.headlines_recycler)
        loadingProgress = view.findViewById(R.id.news_loading_progress)
        errorView = view.findViewById(R.id.news_error_view)
        singleTopicRibbon = view.findViewById(R.id.single_topic_ribbon)

        // Setup Error View Click for Retry
        errorView.setOnClickListener {
            // Retries with the current filter and does not set scrollToTopOnNextLoad, so any items
            // still shown are kept while it loads.
            loadHeadlines()
        }

        recyclerAdapter = NewsRecyclerAdapter()
        recyclerView.adapter = recyclerAdapter
        
        // Disable item animations
        recyclerView.itemAnimator = null

        swipeRefreshLayout.setViewToTrack(recyclerView)

        swipeRefreshLayout.setOnRefreshListener {
             Log.i(TAG, "refreshing NEWS headlines due to user request")
             // Without a network no load starts, so nothing would turn the indicator off; it is
             // cleared here instead, posted to run after the layout's own refresh callback.
             if (NetworkUtils.isNetworkAvailable(activity, true, true)) {
                 loadHeadlines()
             } else {
                 swipeRefreshLayout.post { swipeRefreshLayout.isRefreshing = false }
             }
        }

        // SETUP TOPICS CAROUSEL
        topicsRecyclerView = view.findViewById(R.id.topics_recycler)
        topicsRecyclerView.setOrientation(DSVOrientation.HORIZONTAL)
        topicsRecyclerView.setSlideOnFling(true)
        topicsRecyclerView.setSlideOnFlingThreshold(1000)
        topicsRecyclerView.setItemTransitionTimeMillis(150)
        topicsRecyclerView.setItemTransformer(
            ColorAndScaleTransformer.Builder()
                .setMinScale(0.7f)
                .setEndColor(resources.getColor(R.color.darkorange))
                .build()
        )
        
        topicsAdapter = TopicsRecyclerAdapter()
        
        // WRAPPING: Make it infinite so it wraps around
        topicsInfiniteAdapter = InfiniteScrollAdapter.wrap(topicsAdapter)
        topicsRecyclerView.setAdapter(topicsInfiniteAdapter)
        
        // Track current selection
        topicsRecyclerView.addOnItemChangedListener(object : DiscreteScrollView.OnItemChangedListener<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
           // adapterPosition counts positions in the wrapping adapter, which repeats the topics;
           // getRealPosition maps it back to an index in the topics list, and the range check
           // skips positions that no longer fit, for example when the topics are empty.
           override fun onCurrentItemChanged(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder?, adapterPosition: Int) {
               val keys = topicsAdapter.topics
               // Get index in the original real list, handling modulo
               val realPos = topicsInfiniteAdapter.getRealPosition(adapterPosition)
               if (realPos in 0 until keys.size) {
                   val newFilter = keys.toList()[realPos]
                   // An item change onto the topic that is already selected, such as the scroll
                   // made to restore the saved topic, does not trigger a reload.
                   if (newFilter != selectedFilter) {
                       Log.i(TAG, "filter selection changed to $newFilter from $selectedFilter")
                       
                       // Save to prefs
                       PrefsManager.setNewsSelectedFilter(newFilter)
                       selectedFilter = newFilter
                       
                       // FLAG the next data load to scroll to top
                       scrollToTopOnNextLoad = true
                       
                       // Debounce the load while the user is still scrolling
                       loadDebounceJob?.cancel()
                       // If the user flings past topics A, B and C in quick succession, each
                       // change cancels the job before it, so only C loads, 200 ms after it
                       // settles. The filter and the preference are still updated at once. The job
                       // runs in the view's lifecycle scope, so it ends with the view.
                       loadDebounceJob = viewLifecycleOwner.lifecycleScope.launch {
                           delay(200) // Wait 200ms for user to settle on the topic
                           loadHeadlines()
                       }
                   }
               }
           }
        })
        
        // Initial visibility check
        val topics = PrefsManager.getNewsTopics()
        // A null topic list falls to the else branch and shows the carousel; an empty list hides
        // both the carousel and the ribbon.
        if (topics != null && topics.size <= 1) {
             if (topics.size == 1) {
                 // Hide carousel, show simple ribbon
                 topicsRecyclerView.visibility = View.GONE
                 singleTopicRibbon.visibility = View.VISIBLE
                 singleTopicRibbon.text = topics.firstOrNull() ?: ""
                 // The only topic becomes the saved filter, which is read below
                 PrefsManager.setNewsSelectedFilter(topics.first())
             } else {
                 topicsRecyclerView.visibility = View.GONE
                 singleTopicRibbon.visibility = View.GONE
             }
        } else {
             topicsRecyclerView.visibility = View.VISIBLE
             singleTopicRibbon.visibility = View.GONE
        }
        
        // This is read after the single-topic branch has saved its filter; it may be null if no
        // filter was ever saved, which loadHeadlines treats as "All".
        selectedFilter = PrefsManager.getNewsSelectedFilter()
        Log.i(TAG, "pulled saved topicFilter of $selectedFilter")
        // Start the carousel on the saved topic
        selectedFilter?.let { saved ->
            val savedIndex = topicsAdapter.topics.toList().indexOf(saved)
            // indexOf returns -1 when the saved title is not among the carousel topics, and the
            // carousel is then left where it is. getClosestPosition turns the real index into a
            // position in the wrapping adapter.
            if (savedIndex >= 0) {
                topicsRecyclerView.scrollToPosition(topicsInfiniteAdapter.getClosestPosition(savedIndex))
            }
        }

        // Two columns in landscape, one in portrait
        recyclerView.layoutManager = StaggeredGridLayoutManager(if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1, StaggeredGridLayoutManager.VERTICAL)
        // Tells the RecyclerView that its own size does not change with its contents.
        recyclerView.setHasFixedSize(true)

        // Only the "newsTopics" key is handled; other keys are ignored, and a null key, which
        // Android passes when preferences are cleared, returns at once.
        myNewsLocalPrefsListener = SharedPreferences.OnSharedPreferenceChangeListener { pref, key ->
            if (key == null) return@OnSharedPreferenceChangeListener
            
            when (key) {
                "newsTopics" -> {
                    // Makes the carousel rebind its items after the topic list is edited.
                    topicsAdapter.notifyDataSetChanged()
                    
                    // Update visibility in case topics were added/removed
                    val currentTopics = PrefsManager.getNewsTopics()
                    if (currentTopics != null && currentTopics.size <= 1) {
                        if (currentTopics.size == 1) {
                            topicsRecyclerView.visibility = View.GONE
                            singleTopicRibbon.visibility = View.VISIBLE
                            val only = currentTopics.first()
                            singleTopicRibbon.text = only
                            // Ensure filter updates to this single topic
                            selectedFilter = only
                            PrefsManager.setNewsSelectedFilter(only)
                        } else {
                            topicsRecyclerView.visibility = View.GONE
                            singleTopicRibbon.visibility = View.GONE
                        }
                    } else {
                        topicsRecyclerView.visibility = View.VISIBLE
                        singleTopicRibbon.visibility = View.GONE
                    }

                    // Default to top and reload
                    scrollToTopOnNextLoad = true
                    // The load is asynchronous, so the current list is also scrolled to the top at
                    // once; the Success branch scrolls again once the new list is in place.
                    loadHeadlines()
                    // Scroll back to the top
                    (recyclerView.layoutManager as? StaggeredGridLayoutManager)?.scrollToPositionWithOffset(0, 0)
                }
            }
        }
        PrefsManager.registerPrefsListener(myNewsLocalPrefsListener)

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again when the view is
            // started, and headlinesState then delivers its current value again, so the views are
            // refreshed from the latest state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                 newsViewModel.headlinesState.collect { state ->
                     when (state) {
                         is UiState.Initial -> {}
                         is UiState.Loading -> {
                             // Posted so that the indicator change runs on the view's message
                             // queue rather than within the collector.
                             swipeRefreshLayout.post { swipeRefreshLayout.isRefreshing = true }
                             errorView.visibility = View.GONE
                             // Items are cleared only for a load that starts at the top, such as a
                             // topic change; a refresh keeps the shown items.
                             if (scrollToTopOnNextLoad) {
                                 recyclerAdapter.submitList(emptyList())
                             }
                             // The spinner shows only if the adapter reports no items after any
                             // clear.
                             if (recyclerAdapter.itemCount == 0) {
                                 loadingProgress.visibility = View.VISIBLE
                             }
                         }
                         is UiState.Success -> {
                             swipeRefreshLayout.post { swipeRefreshLayout.isRefreshing = false }
                             loadingProgress.visibility = View.GONE
                             errorView.visibility = View.GONE
                             
                             // The flag is reset before submitting, so a later refresh keeps its
                             // items during Loading.
                             scrollToTopOnNextLoad = false // Reset flag

                             // The callback runs once the adapter has applied the new list, and
                             // the extra post waits for the layout pass; every successful load
                             // ends scrolled to the top, including refreshes.
                             recyclerAdapter.submitList(state.data) {
                                 // Scroll to top once the new list has been laid out
                                 recyclerView.post {
                                     (recyclerView.layoutManager as? StaggeredGridLayoutManager)?.scrollToPositionWithOffset(0, 0)
                                 }
                             }
                         }
                         is UiState.Error -> {
                             swipeRefreshLayout.post { swipeRefreshLayout.isRefreshing = false }
                             loadingProgress.visibility = View.GONE
                             Log.e(TAG, "Headlines error: ${state.message}")
                             // With items on screen, a failed load leaves them in place and is
                             // only logged; the retry text shows only when the list is empty.
                             if (recyclerAdapter.itemCount == 0) {
                                  errorView.text = "Unable to load news.\nTap to retry."
                                  errorView.visibility = View.VISIBLE
                             }
                         }
                         else -> {
                             // Covers any other UiState subtype by stopping both progress
                             // indicators.
                             swipeRefreshLayout.post { swipeRefreshLayout.isRefreshing = false }
                             loadingProgress.visibility = View.GONE
                         }
                     }
                 }
            }
        }

        return view
    }


    override fun onDestroyView() {
        // Unregistered before the view goes away, because the listener touches this view's
        // widgets.
        PrefsManager.unregisterPrefsListener(myNewsLocalPrefsListener)
        Log.i(TAG, "destroying headlines fragment")
        super.onDestroyView()
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        // The guard is needed because this can be called before onCreateView has ever run, when
        // the lateinit field is still unset.
        if (::topicsRecyclerView.isInitialized) {
             outState.putInt("currentPosition", topicsRecyclerView.currentItem)
        }
        super.onSaveInstanceState(outState)
    }
    
    override fun onFragmentActivated() {
        super.onFragmentActivated()
        setToolbarVisibility(true)
        setActionBarSelectAllGroupVisible(false)
        setActionBarHamburgerVisible(false)
        
        // Reload only if nothing has loaded yet or the last load failed
        val currentState = newsViewModel.headlinesState.value
        // Loading and Success are left alone, so coming back to the fragment does not refetch
        // headlines that are already loading or loaded.
        if (currentState is UiState.Initial || currentState is UiState.Error) {
             loadHeadlines()
        }
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_my_account -> {
                // Opens the settings activity for the account item and reports the item handled;
                // any other item is logged and returns false without calling super.
                val i = Intent(requireContext(), SettingsMainActivity::class.java)
                requireContext().startActivity(i)
                return true
            }
        }
        Log.e(TAG, "unknown item selected")
        return false
    }
    
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (mShowOptionsMenu) {
            inflater.inflate(R.menu.my_account, menu)
        }
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Restore the carousel position
        if (savedInstanceState != null) {
             // -1 is the default when no position was saved. Since onViewCreated runs after
             // onCreateView, this restored position is applied after the scroll to the saved topic
             // made there.
             val savedPos = savedInstanceState.getInt("currentPosition", -1)
             if (savedPos >= 0) {
                 AndroidUtils.runOnUIThread({
                     topicsRecyclerView.scrollToPosition(savedPos)
                 }, 0)
             }
        }

        // Initial load
        scrollToTopOnNextLoad = true // Ensure first load scrolls to top
        // Runs on every view creation, even when the view model already holds headlines.
        loadHeadlines()
    }

    private fun loadHeadlines() {
        // Both early returns leave the view model untouched; the network check comes before the
        // activity check.
        if (!NetworkUtils.isNetworkAvailable(activity, true, false)) {
            Log.e(TAG, "Failed to get network to get headlines")
            return
        }
        if (activity == null) {
            Log.i(TAG, "Activity disappeared. Can't do much")
            return
        }
        
        // Topic title -> back end key
        val allTopics = PrefsManager.getNewsTopicsMetaMap()
        
        val topicsToGet = mutableSetOf<String>()
        // A specific topic is fetched alone. For example, a filter of "Sports" gives the set
        // {Sports}.
        if (selectedFilter != null && selectedFilter != MY_NEWS_TOPIC) {
             topicsToGet.add(selectedFilter!!)
        } else {
            // It's My News (All)
            val topicTitles = allTopics.keys
            val userTopics = PrefsManager.getNewsTopics()
            if (userTopics != null) {
                topicsToGet.addAll(userTopics)
            }
            if (!topicsToGet.isEmpty()) {
                // For example, user topics {Sports, Weather, Foo} and known titles {Sports,
                // Weather, Tech} leave {Sports, Weather}. User topics {Foo} leave an empty set,
                // which the next step turns into {Sports, Weather, Tech}.
                topicsToGet.retainAll(topicTitles) // drop user topics the server doesn't know
            }
            if (topicsToGet.isEmpty()) {
                topicsToGet.addAll(topicTitles) // add them all in this case
            }
        }
        
        val selectedKeys = ArrayList<String>()
        for (title in topicsToGet) {
            val key = allTopics[title]
            // Titles with no key, or with an empty key, are dropped, so a selected title missing
            // from the map gives no keys.
            if (!key.isNullOrEmpty()) {
                selectedKeys.add(key)
            }
        }
        
        if (selectedKeys.isEmpty()) {
             // The refresh indicator is turned off here because no load will start to clear it.
             swipeRefreshLayout.post { 
                 swipeRefreshLayout.isRefreshing = false 
                 UIUtils.showDialog(null, "Unable to display news. Please select another topic.")
            }
            return
        }
        Log.i(TAG, "*** ABOUT TO GET HEADLINES with keys $selectedKeys selected was $selectedFilter")

        newsViewModel.loadHeadlines(selectedKeys)
    }

    companion object {
        /**
         * The title of the combined topic, which loadHeadlines treats as "fetch all of the user's
         * topics". It is public so that other classes can compare against it.
         */
        const val MY_NEWS_TOPIC = "All"
        private const val MY_NEWS_KEY = "my"
        private const val TAG = "NewsFragment"
    }
}
