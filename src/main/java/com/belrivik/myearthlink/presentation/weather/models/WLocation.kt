/*
 * Holds a location's id, state, city, postal code and coordinates, with defStr and defDouble as
 * fill values for unset fields. Each secondary constructor first runs the primary one with all
 * defaults, so defStr is empty and defDouble is 0.0 before any argument is applied. start()
 * returns the location fields to those fill values.
 */
package com.belrivik.myearthlink.presentation.weather.models

data class WLocation(
    val defStr: String = "",
    val defDouble: Double = 0.0,
    var id: String? = defStr,
    var state: String? = defStr,
    var city: String? = defStr,
    var postalCode: String? = defStr,
    var lat: Double = defDouble,
    var lng: Double = defDouble,
    var autoLocation: Boolean = false,
    var dummy: Boolean = false
) {

    /**
     * A null argument leaves that field at the empty defStr.
     */
    constructor(i: String?, s: String?, c: String?) : this() {
        if (i != null) {
            this.id = i
        }
        if (s != null) {
            this.state = s
        }
        if (c != null) {
            this.city = c
        }
    }

    constructor(i: String?, s: String?, c: String?, postalCode: String, lat: Double, lng: Double) : this() {
        if (i != null) {
            this.id = i
        }
        if (s != null) {
            this.state = s
        }
        if (c != null) {
            this.city = c
        }
        this.lat = lat
        this.lng = lng
        this.postalCode = postalCode
    }

    /**
     * Copies only the location fields; defStr, defDouble, autoLocation and dummy keep their
     * defaults. postalCode is copied even when null.
     */
    constructor(l: WLocation) : this() {
        val otherId = l.id
        if (otherId != null) {
            this.id = otherId
        }
        val otherState = l.state
        if (otherState != null) {
            this.state = otherState
        }
        val otherCity = l.city
        if (otherCity != null) {
            this.city = otherCity
        }
        this.lat = l.lat
        this.lng = l.lng
        this.postalCode = l.postalCode
    }

    /**
     * autoLocation and dummy are not reset.
     */
    fun start() {
        this.id = defStr
        this.state = defStr
        this.city = defStr
        this.postalCode = defStr
        this.lat = defDouble
        this.lng = defDouble
    }
}
