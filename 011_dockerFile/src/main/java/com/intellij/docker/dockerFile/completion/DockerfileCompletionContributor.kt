/*
 * Registers Dockerfile completion providers, each keyed on where the caret token sits in the parse
 * tree. Every provider requires the Dockerfile language; all but the keyword provider also need an
 * ancestor match. The patterns are plain factories in the companion and are combined in the init
 * block. Before each completion run, the default dummy identifier inserted at the caret is
 * replaced, so patterns match against the tree built with that text.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionInitializationContext
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.docker.dockerFile.DockerLanguage
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileFromStageDeclaration
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileRegularValue
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileVariableRefFull
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileVariableRefSimple
import com.intellij.psi.PsiElement

class DockerfileCompletionContributor : CompletionContributor() {

  companion object {
    /**
     * Ends in a space, so the inserted text is followed by whitespace in the copy that gets
     * parsed.
     */
    const val dummyIdentifier = "MAINTAINER "

    /**
     * Each pattern is a lambda, so every invocation builds a new pattern object before it is
     * combined with others.
     */
    private val fromIsParent: () -> PsiElementPattern.Capture<PsiElement> = {
      psiElement().withParent(DockerFileFromCommand::class.java)
    }

    private val stageDeclarationIsParent: () -> PsiElementPattern.Capture<PsiElement> = {
      psiElement().withParent(DockerFileFromStageDeclaration::class.java)
    }

    /**
     * Matches when the grandparent, not the direct parent, is a FROM command.
     */
    private val fromIsSuperParent: () -> PsiElementPattern.Capture<PsiElement> = {
      psiElement().withSuperParent(2, DockerFileFromCommand::class.java)
    }

    private val variableRefSimpleIsParent: () -> PsiElementPattern.Capture<PsiElement> = {
      psiElement().withParent(DockerFileVariableRefSimple::class.java)
    }

    private val variableRefFullIsParent: () -> PsiElementPattern.Capture<PsiElement> = {
      psiElement().withParent(DockerFileVariableRefFull::class.java)
    }

    private val regularValueIsParent: () -> PsiElementPattern.Capture<PsiElement> = {
      psiElement().withParent(DockerFileRegularValue::class.java)
    }

    /**
     * Checks the third ancestor, e.g. token, then regular value, then one more node, then the ADD
     * or COPY command.
     */
    private val thisIsAddOrCopyCommandChild: () -> PsiElementPattern.Capture<PsiElement> = {
      psiElement().withSuperParent(3, DockerFileAddOrCopyCommand::class.java)
    }
  }

  override fun beforeCompletion(context: CompletionInitializationContext) {
    // Set before the super call, which runs the base setup.
    context.dummyIdentifier = dummyIdentifier
    super.beforeCompletion(context)
  }

  init {
    val basePattern: PsiElementPattern.Capture<PsiElement> = psiElement().withLanguage(DockerLanguage)
    // Has no tree condition, so keywords are offered at every Dockerfile position, alongside any
    // narrower provider that also matches.
    extend(CompletionType.BASIC, basePattern, DockerKeywordCompletionProvider())
    // Image names apply under FROM directly, or two levels down unless the direct parent is a
    // stage declaration.
    extend(CompletionType.BASIC,
           basePattern.andOr(fromIsParent(), fromIsSuperParent().andNot(stageDeclarationIsParent())),
           DockerImageCompletionProvider())
    extend(CompletionType.BASIC,
           basePattern.andOr(variableRefSimpleIsParent(), variableRefFullIsParent()),
           DockerVarCompletionProvider())
    // Both conditions must hold: a regular value under an ADD or COPY command.
    extend(CompletionType.BASIC,
           basePattern.and(regularValueIsParent().and(thisIsAddOrCopyCommandChild())),
           DockerFromOptionCompletionProvider())
  }
}
