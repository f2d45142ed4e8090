/*
 * Draws a separator line above every FROM command except the first in a Dockerfile with more than
 * one top-level FROM. `getLineMarkerInfo` accepts only FROM commands and counts the FROM commands
 * that are direct children of the file. `findAnchorElement` then moves the separator up above any
 * comments directly attached to the command.
 */
package com.intellij.docker.dockerFile

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.codeInsight.daemon.impl.LineMarkersPass
import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil

/* This implementation displays a line between Docker file stages that is visible so one could notice the stages.
 */
class DockerFileStageSeparatorProvider : LineMarkerProvider {

  companion object {

    /**
     * Comments and whitespace without a blank line belong to the command's lead-in, and a blank
     * line ends it.
     */
    private fun isCommandPrefix(element: PsiElement): Boolean {
      return when (element) {
        is PsiComment -> true
        is PsiWhiteSpace -> !element.text.contains("\n\n")
        else -> false
      }
    }

    private fun findAnchorElement(command: DockerPsiCommand): PsiElement {
      var result: PsiElement = PsiTreeUtil.getDeepestFirst(command)
      // bounds the backward walk over the preceding leaves
      var cerber = 1000
      // Walks backward from the command's first leaf, and the counter caps the walk at 999 steps.
      while (--cerber > 0) {
        val prev = PsiTreeUtil.prevLeaf(result) ?: break
        if (!isCommandPrefix(prev)) break
        result = prev
      }
      return result
    }
  }

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    val command = element as? DockerFileFromCommand ?: return null

    val file = command.containingFile as? DockerPsiFile ?: return null

    val allStages = file.children.filterIsInstance<DockerFileFromCommand>()
    // A single-stage file gets no separators, and the first stage has nothing above it to separate
    // from.
    if (allStages.size <= 1 || command == allStages.first()) return null

    return LineMarkersPass.createMethodSeparatorLineMarker(findAnchorElement(command), EditorColorsManager.getInstance())
  }
}
