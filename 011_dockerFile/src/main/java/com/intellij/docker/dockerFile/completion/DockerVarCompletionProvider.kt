/*
 * Completes variable names from ENV and ARG commands earlier in the current build stage. The
 * provider takes the file's top-level children that start before the caret and finds the last FROM
 * among them. It then offers the names declared by ENV or ARG commands between that FROM and the
 * caret.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.icons.AllIcons
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileArgCommand
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileEnvCommand
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileEnvRegularDeclaration
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.psi.PsiElement
import com.intellij.refactoring.suggested.startOffset
import com.intellij.util.ProcessingContext

class DockerVarCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters,
                              context: ProcessingContext,
                              result: CompletionResultSet) {
    addPrevDefinedEnvs(result, parameters.position)
  }

  private fun addPrevDefinedEnvs(resultSet: CompletionResultSet, cur: PsiElement) {
    val file: DockerPsiFile? = cur.findRoot()
    // Without an enclosing Dockerfile root this is empty, so nothing is offered.
    val elements: List<PsiElement> = file
                                       ?.children
                                       ?.filter { it.startOffset < cur.startOffset }
                                     ?: emptyList()
    // Only ENV and ARG declarations of the current stage are offered
    val lastFrom: PsiElement? = elements.lastOrNull { it is DockerFileFromCommand }
    // With no FROM before the caret nothing is offered, not even ARGs declared above the first
    // FROM.
    if (lastFrom != null) {
      val envs =
        elements
          .filter { (it is DockerFileEnvCommand || it is DockerFileArgCommand) && it.startOffset > lastFrom.startOffset }
      envs.forEach {
        if (it is DockerFileEnvCommand) {
          // One ENV command can yield several names: the unstructured declaration's name when
          // present, then each regular declaration.
          it.envUnstructuredDeclaration?.declaredName?.text?.let { text ->
            resultSet.addElement(buildLookupElement(text))
          }
          it.envRegularDeclarationList
            .forEach { el: DockerFileEnvRegularDeclaration ->
              resultSet.addElement(buildLookupElement(el.declaredName.text))
            }
        }
        else if (it is DockerFileArgCommand) {
          // An ARG contributes at most one name, and it is skipped when the declaration or its
          // name is missing.
          it.argDeclaration?.declaredName?.text?.let { text ->
            resultSet.addElement(buildLookupElement(text))
          }
        }
      }
    }
  }

  /**
   * Every variable lookup gets the same icon, whether it came from ENV or ARG.
   */
  private fun buildLookupElement(it: String) = LookupElementBuilder.create(it).withIcon(AllIcons.Nodes.Gvariable)
}
