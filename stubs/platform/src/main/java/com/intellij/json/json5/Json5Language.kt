// Stand-in of the host's API, written from this project's callers.
package com.intellij.json.json5

import com.intellij.json.JsonLanguage

/** JSON5: JSON with comments, single quotes and trailing commas. */
object Json5Language : JsonLanguage("JSON5")
