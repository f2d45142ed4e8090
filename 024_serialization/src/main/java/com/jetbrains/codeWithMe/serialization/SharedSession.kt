package com.jetbrains.codeWithMe.serialization

import kotlinx.serialization.Serializable

// Members are written with their own element serializer.
@Serializable
data class SharedSession(val participants: Set<@Serializable(with = MemberSerializer::class) Member>, val name : String, val entries : List<ConnectionParams>, val description : String? = null) { companion object }
