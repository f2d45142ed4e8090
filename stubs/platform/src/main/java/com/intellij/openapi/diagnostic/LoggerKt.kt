// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.diagnostic

/** The logger named after the class [T]. */
inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
