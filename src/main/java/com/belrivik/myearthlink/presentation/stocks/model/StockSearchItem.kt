/*
 * Holds a symbol and company name for a search result, built directly or from one JSON object read
 * through JsonReader. Values are stored as read, without URL decoding, and default to null.
 */
package com.belrivik.myearthlink.presentation.stocks.model

import android.util.JsonReader

import java.io.Serializable

class StockSearchItem : Serializable {
    var _symbol: String? = null
    var _company: String? = null

    constructor() {}
    constructor(symbol: String?, company: String?){
        this._symbol = symbol
        this._company = company
    }

    constructor(reader: JsonReader){
        deserializeFromReader(reader)
    }

    private fun deserializeFromReader(reader: JsonReader){
        // Any parse error is swallowed, which keeps the fields already read and leaves the reader
        // at the failing position.
        try
        {
            reader.beginObject()
            while (reader.hasNext()) {
                val key = reader.nextName()
                if (key == "symbol") {
                    _symbol = reader.nextString()
                } else if (key == "company") {
                    _company = reader.nextString()
                } else {
                    reader.skipValue()
                }
            }
            reader.endObject()
        } catch (e: Exception){
        }
    }
}
