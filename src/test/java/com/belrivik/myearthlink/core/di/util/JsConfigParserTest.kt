/*
 * Checks that JsConfigParser.toJsonObject reads a JavaScript config assignment, with unquoted keys
 * and trailing commas in objects and arrays, into a JSONObject whose top-level and nested values
 * read back by key.
 */
package com.belrivik.myearthlink.core.di.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsConfigParserTest {
    @Test
    fun readsTheConfigScriptWithBareKeysAndTrailingCommas() {
        val json = JsConfigParser.toJsonObject(
            """
            window.AppConfig={
              REACT_APP_LEGACY_ANDROID_MIN_VERSION: "2.5.0",
              nested: {flag: true, list: [1, 2,],},
            };
            """.trimIndent()
        )
        assertEquals("2.5.0", json.getString("REACT_APP_LEGACY_ANDROID_MIN_VERSION"))
        assertEquals(true, json.getJSONObject("nested").getBoolean("flag"))
        // The array is written as [1, 2,], so a length of 2 shows the trailing comma adds no empty
        // third element.
        assertEquals(2, json.getJSONObject("nested").getJSONArray("list").length())
    }
}
