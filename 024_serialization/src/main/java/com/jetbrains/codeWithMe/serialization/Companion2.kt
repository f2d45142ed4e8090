/*
 * Exposes the ConnectionConfig serializer through a standalone object's function.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.KSerializer

object Companion2 {
    fun serializer(): KSerializer<ConnectionConfig> = ConnectionConfig.serializer()
}
