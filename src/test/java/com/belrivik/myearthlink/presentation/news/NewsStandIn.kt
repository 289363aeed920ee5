package com.belrivik.myearthlink.presentation.news

import org.json.JSONObject
import java.io.File

object NewsStandIn {
    /** The titles the news stand-in serves for these feeds, newest first, each title once. */
    fun feedTitles(vararg feeds: String): List<String> {
        val data = JSONObject(File("stubs/data/news.json").readText())
        val articles = data.getJSONObject("articles")
        return feeds.flatMap { feed ->
            val guids = data.getJSONObject("feeds").getJSONArray(feed)
            (0 until guids.length()).map { articles.getJSONObject(guids.getString(it)) }
        }.sortedBy { it.getDouble("minutesAgo") }.map { it.getString("title") }.distinct()
    }
}
