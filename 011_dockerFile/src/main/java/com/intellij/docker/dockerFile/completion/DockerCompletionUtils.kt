/*
 * Helpers shared by the Dockerfile completion providers. One walks backwards through leaves to
 * find the nearest non-whitespace token before a position on the same line. One climbs to the
 * enclosing Dockerfile PSI file. One adds the names of earlier named build stages to a completion
 * result, scanning only the file's direct children.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.icons.AllIcons
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.startOffset

fun prevVisibleLeafAtTheSameLine(psi: PsiElement): PsiElement? {
  var curLeaf: PsiElement = psi
  while (true) {
    val prevLeaf = PsiTreeUtil.prevLeaf(curLeaf) ?: return null
    if (prevLeaf is PsiWhiteSpace) {
      // A whitespace leaf holding a newline means the start of the line was reached, so nothing
      // visible precedes psi on its line.
      if (prevLeaf.text.contains("\n")) {
        return null
      }
      else {
        curLeaf = prevLeaf
      }
    }
    else {
      return prevLeaf
    }
  }
}

fun PsiElement?.findRoot(): DockerPsiFile? {
  return PsiTreeUtil.getParentOfType(this, DockerPsiFile::class.java)
}

fun CompletionResultSet.addPrevDefinedNamedStages(cur: PsiElement) {
  // findFirstParent checks cur itself and then its ancestors, so this is true anywhere inside a
  // FROM command.
  val isCalledFromFromCommand = PsiTreeUtil.findFirstParent(cur) {
    it is DockerFileFromCommand
  } != null
  val file = cur.findRoot()
  val list = (file?.children
                ?: emptyArray())
    .filterIsInstance<DockerFileFromCommand>()
    .toMutableList()
  // Outside a FROM command the last FROM belongs to the current stage
  if (!isCalledFromFromCommand) {
    list.removeLastOrNull()
  }
  // For example, with FROMs at offsets 0 and 40 and the caret at 70 in a later command, the FROM
  // at 40 was already dropped, leaving only the one at 0 if it names a stage.
  val elements = list
    .filter { it.fromStageDeclaration != null && it.startOffset < cur.startOffset }
  elements
    .forEach { e ->
      val declaredName = e.fromStageDeclaration!!.declaredName
      // Duplicate stage names are added once per declaration.
      addElement(LookupElementBuilder.create(declaredName.text).withIcon(AllIcons.Nodes.Alias))
    }
}
