/*
 * Turns a JavaScript config assignment into a JSONObject by stripping the wrapper, quoting bare
 * keys and dropping trailing commas.
 */
package com.belrivik.myearthlink.core.di.util

import org.json.JSONObject

object JsConfigParser {
    fun toJsonObject(raw: String): JSONObject {
        var s = raw.trim()
        if (s.startsWith("window.AppConfig=")) {
            s = s.removePrefix("window.AppConfig=").trim()
        }
        if (s.endsWith(";")) {
            s = s.removeSuffix(";").trim()
        }

        // Quotes bare keys that follow { or a comma, so {a:1} becomes {"a":1}.
        s = s.replace(Regex("""(?<=\{|,)\s*([A-Za-z_][A-Za-z0-9_]*)\s*:"""), "\"$1\":")

        // Removes commas placed right before } or ].
        val json = s.replace(Regex(",\\s*(?=[}\\]])"), "")

        return JSONObject(json)
    }
}
