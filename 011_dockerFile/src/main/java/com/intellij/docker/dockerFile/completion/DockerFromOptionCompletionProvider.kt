package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.util.ProcessingContext

/** The value of an ADD or COPY option such as --from names a stage declared in an earlier stage. */
class DockerFromOptionCompletionProvider : CompletionProvider<CompletionParameters>() {
  /**
   * Offers the named stages defined before the completion position; the FROM image completion uses
   * the same lookup.
   */
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    result.addPrevDefinedNamedStages(parameters.position)
  }
}
