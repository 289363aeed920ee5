package com.belrivik.myearthlink.ui

/**
 * One row of a drawer list: a title, an extra text shown beside it and an icon resource id.
 * The no-arg constructor leaves the texts null and the icon 0, for subclasses that fill them in.
 */
open class DrawerListItem {
    var mTitle: String? = null
    var mExtra: String? = null
    var mIcon: Int = 0

    constructor()

    constructor(title: String?, extra: String?, icon: Int) {
        mTitle = title
        mExtra = extra
        mIcon = icon
    }
}
