/*
 * Resolves the given virtual file to its PSI file in the project and passes that to
 * getFallbackResource.
 */
package com.intellij.lang.apacheConfig

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager

class FallbackResourceComputable(private val project: Project, private val htaccessVirtualFile: VirtualFile) : Computable<String?> {
    override fun compute(): String? {
        // When findFile yields no PSI file, the safe call skips getFallbackResource and compute
        // returns null.
        return PsiManager.getInstance(project).findFile(htaccessVirtualFile)?.let { getFallbackResource(it) }
    }
}
