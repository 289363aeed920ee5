/*
 * Drives the main tab pager. The saved tab order from PrefsManager is split into labels and
 * parallel icon ids held in companion fields, and every adapter builds its pages, titles and icons
 * from those arrays. The arrays are built only when the labels are still null, so later changes to
 * the saved order are not picked up by new adapters. A DiscreteScrollView reports the centered tab
 * through onCurrentItemChanged. That callback moves the ViewPager2, updates the activity's action
 * bar, stores the last tab, switches which BaseFragment is activated and queues an event. Labels
 * matching no known tab name become a StubFragment.
 */
package com.belrivik.myearthlink.presentation.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.contacts.view.ContactsFragment
import com.belrivik.myearthlink.presentation.mail.view.MailFragment
import com.belrivik.myearthlink.presentation.news.headlines.NewsFragment
import com.belrivik.myearthlink.presentation.stocks.ui.stocksList.StocksFragment
import com.belrivik.myearthlink.presentation.weather.ui.WeatherFragment
import com.belrivik.myearthlink.ui.BaseFragment
import com.belrivik.myearthlink.ui.DrawerListAdapter
import com.belrivik.myearthlink.ui.DrawerListItem
import com.belrivik.myearthlink.util.ApplicationFirebaseEventQueue
import com.belrivik.myearthlink.util.Constants
import com.yarolegovich.discretescrollview.DiscreteScrollView

class MyFragmentPagerAdapter(
    private val mMainActivity: MainActivity,
    private val mViewPager: ViewPager2
) : FragmentStateAdapter(mMainActivity),
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {

    /**
     * Holds the fragment activated last, so it can be deactivated when the centered tab changes.
     * It is null until the first change that finds a BaseFragment.
     */
    private var mCurrentFragment: BaseFragment? = null

    companion object {
        private var sTabLabels: Array<String>? = null
        private var sTabIcons: IntArray? = null
    }

    init {
        // Tab labels and icons are built once from the saved tab order and shared by all instances
        if (sTabLabels == null) {
            val tabBarOrder = PrefsManager.getTabBarOrder(false)
            // A null order gives no labels and an item count of 0. An empty string instead splits
            // into one empty label, which yields a single stub page.
            val labels = tabBarOrder?.split(",") ?: emptyList()
            sTabLabels = labels.toTypedArray()
            
            // Icons share indexes with the labels. Any label matching no known tab name gets the
            // question mark icon.
            sTabIcons = IntArray(labels.size) { i ->
                val label = labels[i]
                when {
                    label.equals(Constants.TAB_NAME_MAIL, ignoreCase = true) -> R.drawable.ic_email
                    label.equals(Constants.TAB_NAME_CONTACTS, ignoreCase = true) -> R.drawable.ic_contacts
                    label.equals(Constants.TAB_NAME_NEWS, ignoreCase = true) -> R.drawable.ic_news
                    label.equals(Constants.TAB_NAME_WEATHER, ignoreCase = true) -> R.drawable.ic_weather
                    label.equals(Constants.TAB_NAME_STOCKS, ignoreCase = true) -> R.drawable.ic_stocks
                    else -> R.drawable.ic_question_mark
                }
            }
        }
    }

    override fun createFragment(position: Int): Fragment {
        // A position outside the labels falls back to an empty label and so produces a stub page.
        val label = sTabLabels?.getOrNull(position) ?: ""
        return when {
            label.equals(Constants.TAB_NAME_MAIL, ignoreCase = true) -> MailFragment()
            label.equals(Constants.TAB_NAME_CONTACTS, ignoreCase = true) -> ContactsFragment()
            label.equals(Constants.TAB_NAME_NEWS, ignoreCase = true) -> NewsFragment()
            label.equals(Constants.TAB_NAME_WEATHER, ignoreCase = true) -> WeatherFragment()
            label.equals(Constants.TAB_NAME_STOCKS, ignoreCase = true) -> StocksFragment()
            else -> StubFragment().apply {
                arguments = Bundle().apply {
                    putString("text", label)
                    val iconId = sTabIcons?.getOrNull(position) ?: R.drawable.ic_question_mark
                    putInt("icon", iconId)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Returns 0 when the labels were never built, so the pager shows no pages.
        return sTabLabels?.size ?: 0
    }

    fun getPageTitle(position: Int): CharSequence {
        return sTabLabels?.getOrNull(position) ?: ""
    }

    fun getPageIconId(position: Int): Int {
        return sTabIcons?.getOrNull(position) ?: R.drawable.ic_question_mark
    }

    /**
     * The match ignores case. An unknown label or missing labels give index 0, so the first tab is
     * used.
     */
    fun indexOfPageWithLabel(label: String): Int {
        val labels = sTabLabels ?: return 0
        val index = labels.indexOfFirst { it.equals(label, ignoreCase = true) }
        return if (index < 0) 0 else index
    }

    /**
     * Does nothing until onCurrentItemChanged has stored a BaseFragment.
     */
    fun notifyCurrentFragmentActive() {
        mCurrentFragment?.onFragmentActivated()
    }

    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, adapterPosition: Int) {
        if (viewHolder != null) {
            // The tab index comes from the holder's mRealPosition rather than adapterPosition, and
            // indexes outside the labels are ignored.
            val realPosition = (viewHolder as MainActivity.MainTabsViewHolder).mRealPosition
            val labels = sTabLabels
            if (labels != null && realPosition >= 0 && realPosition < labels.size) {
                val label = labels[realPosition]
                // Passing false jumps to the page without the scroll animation.
                mViewPager.setCurrentItem(realPosition, false)
                mMainActivity.setActionBarTitle(label)
                mMainActivity.setActionBarTitleVisible(true)
                
                PrefsManager.setLastTabVisited(label)
                
                // The old fragment is deactivated before the lookup. If the new page is not a
                // BaseFragment or is not found, the old one stays stored but deactivated.
                mCurrentFragment?.onFragmentDisactivated()
                try {
                    // FragmentStateAdapter tags its fragments with "f" followed by the item id
                    val fragment = mMainActivity.supportFragmentManager
                        .findFragmentByTag("f$realPosition")
                    if (fragment is BaseFragment) {
                        mCurrentFragment = fragment
                        notifyCurrentFragmentActive()
                    }
                    
                    // Labels matching no known tab name give null, so no event is queued for them.
                    val firebaseString = when {
                        label.equals(Constants.TAB_NAME_MAIL, ignoreCase = true) -> "Mail_Open"
                        label.equals(Constants.TAB_NAME_CONTACTS, ignoreCase = true) -> "Contacts_Open"
                        label.equals(Constants.TAB_NAME_NEWS, ignoreCase = true) -> "News_Open"
                        label.equals(Constants.TAB_NAME_WEATHER, ignoreCase = true) -> "Weather_Open"
                        label.equals(Constants.TAB_NAME_STOCKS, ignoreCase = true) -> "Stocks_Open"
                        else -> null
                    }
                    
                    if (!firebaseString.isNullOrEmpty()) {
                        ApplicationFirebaseEventQueue.event(firebaseString, 1)
                    }
                } catch (ignored: Exception) {}
            }
        }
    }

    /**
     * Placeholder page showing its label and icon. It installs an empty drawer list, both when its
     * view is created and again each time it is activated.
     */
    class StubFragment : BaseFragment() {
        private var name: String? = null
        private var iconId: Int = 0
        private var mDrawerAdapter: DrawerListAdapter<DrawerListItem>? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            name = arguments?.getString("text")
            // Without arguments the name is null and the icon id falls back to 0.
            iconId = arguments?.getInt("icon") ?: 0
            
            val view = inflater.inflate(R.layout.generic_stub_fragment, container, false)
            val textView: TextView = view.findViewById(R.id.textView2)
            textView.text = "This is going to be a view for " + name
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            
            val imageView: ImageView = view.findViewById(R.id.imageView)
            imageView.setImageResource(iconId)
            
            // The empty list means the drawer shows no entries while this tab is active.
            mDrawerAdapter = DrawerListAdapter(java.util.ArrayList())
            setDrawerListAdapter(mDrawerAdapter)
            return view
        }

        override fun onFragmentActivated() {
            setToolbarVisibility(true)
            // Reinstalls this tab's empty drawer adapter, since other tabs may have set their own
            // when they were activated.
            setDrawerListAdapter(mDrawerAdapter)
        }

        override fun onDestroyView() {
            Log.i("StubFragment", "destroying $name fragment")
            super.onDestroyView()
        }
    }
}
