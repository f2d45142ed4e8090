package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.util.ProcessingContext

/** The image of a FROM may name a stage declared earlier in the file. */
class DockerImageCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
    // Same lookup as for the --from option: stage names declared before the position being
    // completed.
    result.addPrevDefinedNamedStages(parameters.position)
  }
}
