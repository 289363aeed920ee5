/*
 * Holds one stock quote, a symbol, a company name and eleven numeric price fields, and converts it
 * between three forms. The JsonReader constructor fills the fields from one server JSON object.
 * toString writes a "|"-separated text line, and readFromString parses such a line back, so those
 * two methods form a round trip. Java serialization carries only the symbol.
 */
package com.belrivik.myearthlink.presentation.stocks.model

import android.util.JsonReader

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.net.URLDecoder
import java.util.Locale

class StockItem : Serializable {
    var _symbol: String? = "-"
    var _company: String? = "-"

    var _marketCap = 0.0
    var _open = 0.0
    var _last = 0.0
    var _yield = 0.0
    var _change = 0.0
    var _volume = 0.0
    var _peRatio = 0.0
    var _high = 0.0
    var _low = 0.0
    var _yearLow = 0.0
    var _yearHigh = 0.0

    constructor() {}
    /**
     * Only the symbol is written, and readObject reads it back, so these two methods must stay in
     * step with each other.
     */
    private fun writeObject(out: ObjectOutputStream) {
        out.writeUTF(_symbol)
    }
    private fun readObject(`in`: ObjectInputStream) {
        _symbol = `in`.readUTF()
    }

    constructor(symbol:String?, company: String?){
        _symbol = symbol
        _company = company
    }

    //builds an item from one stock object of the server response;
    //"symbol" and "company" are URL-encoded, unknown keys are skipped
    constructor(reader: JsonReader) {
        _symbol = "-"
        _company = "-"
        // Fields absent from the JSON object keep their defaults: "-" for the text fields and 0.0
        // for the numbers.
        loadFromReader(reader)
    }

    companion object {
        /**
         * use this function for stock friendly representation
         * @param value
         * @return
         */
        @JvmStatic
        fun formatInFriendlyUnit(value: Double): String {
            // Each threshold picks the unit. For example, 1234567.0 is at least 1000000 and below
            // 1000000000, so it is divided by 1000000 and printed as "1.2M". String.format uses
            // the default locale here, so the decimal separator may be a comma.
            if (value < 1000f) {
                return String.format("%.1f", value)
            } else if (value < 1000000f) {
                return String.format("%.1fK", value / 1000)
            } else if (value < 1000000000f) {
                return String.format("%.1fM", value / 1000000)
            } else {
                return String.format("%.1fB", value / 1000000000)
            }
        }
    }

    /**
     * instruction for creating object from text saved locally
     * @param serializedString line that contains all data
     * @return true if the line has all 13 fields and was read; false - otherwise;
     */
    fun readFromString(serializedString:String): Boolean {
        // dropLastWhile removes trailing empty tokens, so an empty last field leaves 12 tokens and
        // the line is rejected. A non-numeric field throws NumberFormatException after the earlier
        // fields have already been overwritten.
        val tokens = serializedString.split("[|]".toRegex()).dropLastWhile {
            it.isEmpty()
        }.toTypedArray()
        // The count must match the 13 values toString writes. With any other count, the item is
        // left unchanged.
        if (tokens.size == 13){
            _symbol = tokens[0]
            _company = tokens[1]
            _marketCap = tokens[2].toDouble()
            _open = tokens[3].toDouble()
            _last = tokens[4].toDouble()
            _yield = tokens[5].toDouble()
            _change = tokens[6].toDouble()
            _volume = tokens[7].toDouble()
            _peRatio = tokens[8].toDouble()
            _high = tokens[9].toDouble()
            _low = tokens[10].toDouble()
            _yearLow = tokens[11].toDouble()
            _yearHigh = tokens[12].toDouble()
            return true;
        }
        return false;
    }

    /**
     * function for serialization to local saving
     * @return String representation of the object to save in "|" separated form
     */
    override fun toString(): String {
        return String.format(Locale.US, "%s|%s|%f|%f|%f|%f|%f|%f|%f|%f|%f|%f|%f"
            , _symbol, _company, _marketCap, _open, _last, _yield, _change, _volume, _peRatio, _high,_low, _yearLow, _yearHigh);
    }

    private fun loadFromReader(reader: JsonReader) {
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            // Keys are matched exactly. skipValue consumes any value, even a nested one, so the
            // loop always resumes at the next name.
            when (key){
                "marketCap" -> _marketCap = reader.nextDouble()
                "open" -> _open = reader.nextDouble()
                "last" -> _last = reader.nextDouble()
                "yield" -> _yield = reader.nextDouble()
                "change" -> _change = reader.nextDouble()
                "volume" -> _volume = reader.nextDouble()
                "peRatio" -> _peRatio = reader.nextDouble()
                "high" -> _high = reader.nextDouble()
                "low" -> _low = reader.nextDouble()
                "yearLow" -> _yearLow = reader.nextDouble()
                "yearHigh" -> _yearHigh = reader.nextDouble()
                "symbol" -> _symbol = URLDecoder.decode(reader.nextString(), "UTF-8")
                "company" -> _company = URLDecoder.decode(reader.nextString(), "UTF-8")
                else -> reader.skipValue()
            }
        }
        // Consuming the closing brace leaves the reader positioned after this object, ready for
        // the caller to read the next one.
        reader.endObject()
    }
}
