// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.components

/** The service of class [T] held by this application or project. */
inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)
