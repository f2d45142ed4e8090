/*
 * Offers Dockerfile instruction keywords at the start of a line or right after ONBUILD, and offers
 * nothing inside comments. The shared same-line leaf helper decides where the caret sits.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.docker.dockerFile.lexer.DockerTokenTypeSets
import com.intellij.plugins.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

class DockerKeywordCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    val insertedDummy: PsiElement = parameters.position
    if (insertedDummy is PsiComment) {
      return
    }

    // Null means the caret is the first visible token on its line, so keywords are allowed.
    val prevLeafAtTheSameLine = prevVisibleLeafAtTheSameLine(insertedDummy)
    if (prevLeafAtTheSameLine != null) {
      if (prevLeafAtTheSameLine.node.elementType != DockerTokenTypes.ONBUILD) {
        return
      }
    }

    addCommandKeywords(result)
  }

  private fun addCommandKeywords(result: CompletionResultSet) {
    // Each token type in COMMANDS becomes one lookup, and its string form is the inserted text.
    for (type in DockerTokenTypeSets.COMMANDS.types) {
      result.addElement(LookupElementBuilder.create(type))
    }
  }
}
