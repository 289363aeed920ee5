package com.belrivik.myearthlink.presentation.weather.adapter

import com.belrivik.myearthlink.ui.DrawerListItem

class BgDrawerListItem : DrawerListItem {
    /**
     * Both fields are resource ids, for a drawable and a color. The no-arg constructor leaves them
     * 0.
     */
    var mBackground: Int = 0

    var mTextColor: Int = 0

    constructor()

    constructor(title: String?, extra: String?, icon: Int, bg: Int, tc: Int) : super(
        title,
        extra,
        icon
    ) {
        mBackground = bg
        mTextColor = tc
    }
}
