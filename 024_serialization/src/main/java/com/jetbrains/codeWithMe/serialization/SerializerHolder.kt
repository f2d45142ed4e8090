/*
 * Hands out SessionInfoSerializer cast to KSerializer<SessionInfo>, and the private constructor
 * blocks construction outside the class.
 */
package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.KSerializer

class SerializerHolder private constructor() {

    fun getSerializer(): KSerializer<SessionInfo> {
        return SessionInfoSerializer as KSerializer<SessionInfo>
    }
}
