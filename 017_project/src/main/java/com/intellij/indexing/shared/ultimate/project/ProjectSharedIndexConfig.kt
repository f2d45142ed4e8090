/*
 * Immutable value built from one stored item: normalized URL, optional auth identifiers and a
 * commit-resolution flag.
 */
package com.intellij.indexing.shared.ultimate.project

data class ProjectSharedIndexConfig(val url: String,
                                    val authId: String?,
                                    val whenNoAuth: String?,
                                    val resolveCommits: Boolean)
