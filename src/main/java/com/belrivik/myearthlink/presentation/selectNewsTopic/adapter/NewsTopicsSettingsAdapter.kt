/*
 * Shows one row with a switch for each news topic key from PrefsManager's topics meta map, and
 * saves the switched-on topics back through PrefsManager. At construction the saved topic set is
 * trimmed to titles still in the meta map, and if none remain, every title is chosen and saved.
 * Each switch stores its row position in its tag, so the shared onCheckedChanged can map it back
 * to a title through getItem. That handler updates mChosen and never lets it become empty.
 */
package com.belrivik.myearthlink.presentation.selectNewsTopic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.ui.UIUtils

class NewsTopicsSettingsAdapter(
    var mContext: Context
) : BaseAdapter(), CompoundButton.OnCheckedChangeListener {

    /**
     * Row positions follow this key set's iteration order, which getItem and the switch tags both
     * rely on.
     */
    var mTitles: Set<String>
    var mChosen: MutableSet<String>

    init {
        mTitles = PrefsManager.getNewsTopicsMetaMap().keys
        mChosen = HashSet()
        val chosen = PrefsManager.getNewsTopics()
        if (chosen != null) {
            for (title in chosen) {
                if (mTitles.contains(title)) {
                    mChosen.add(title)
                }
            }
        }
        // For example, if the saved topics were all dropped from the meta map, every current topic
        // becomes selected and is saved at once.
        if (mChosen.size == 0) {
            mChosen.addAll(mTitles)
            PrefsManager.setNewsTopics(mChosen)
        }
    }

    override fun getCount(): Int {
        return mTitles.size
    }

    override fun getItem(position: Int): Any {
        // Builds a fresh array from the set on each call, so position N is the Nth title in
        // iteration order.
        return mTitles.toTypedArray()[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var resultView: View? = convertView
        if (resultView == null) {
            resultView = LayoutInflater.from(MyEarthLink.appContext)
                .inflate(R.layout.settings_news_topics_item, parent, false)
        }
        val curItem = getItem(position) as String
        resultView!!
        val label: TextView = resultView.findViewById(R.id.topic_item_label)
        label.text = curItem
        val switch: Switch = resultView.findViewById(R.id.topic_item_switch)
        // The position tag is the only link from the switch back to its title in onCheckedChanged.
        switch.tag = position
        switch.isChecked = (mChosen.size == 0 || mChosen.contains(curItem))
        switch.setOnCheckedChangeListener(this)
        return resultView
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val pos = buttonView.tag as Int
        val curItem = getItem(pos) as String
        if (isChecked) {
            mChosen.add(curItem)
        } else {
            mChosen.remove(curItem)
        }
        // Turning off the last topic puts it back and re-checks the switch. That re-check calls
        // this listener again with isChecked true, and that call saves the unchanged set.
        if (mChosen.size == 0) {
            mChosen.add(curItem)
            buttonView.isChecked = true
            UIUtils.showDialog(null, mContext.getString(R.string.at_least_one_topic))
        } else {
            PrefsManager.setNewsTopics(mChosen)
        }
    }
}
