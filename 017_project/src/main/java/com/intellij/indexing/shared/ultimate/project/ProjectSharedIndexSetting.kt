/*
 * Resolved source ready for download: URL, derived index id, optional auth id and commit flag.
 */
package com.intellij.indexing.shared.ultimate.project

data class ProjectSharedIndexSetting(val url: String,
                                     val indexId: String,
                                     val authId: String?,
                                     val resolveCommits: Boolean)
