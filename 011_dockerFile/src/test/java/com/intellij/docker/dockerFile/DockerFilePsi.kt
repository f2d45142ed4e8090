/*
 * Builds Dockerfile PSI for tests from leaf, whitespace, comment and file helpers and from Node
 * subclasses. Each Node subclass implements a Dockerfile PSI interface by picking among its own
 * children by position or type. A node's children are fixed when it is constructed and its getters
 * re-filter them on every call, so a tree is built bottom-up in the order the text reads.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand
import com.intellij.plugins.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.plugins.docker.dockerFile.parser.psi.*
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.CompositePsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PsiCommentImpl
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl
import com.intellij.psi.tree.IElementType

/** Hand-built Dockerfile PSI for the tests: each node is made from its children. */
open class Node(vararg kids: PsiElement) : CompositePsiElement(IElementType("NODE", DockerLanguage)) {
  init {
    addChildren(*kids)
  }

  /**
   * Searches direct children only, in order, keeping those of type T; nested elements are not
   * searched.
   */
  inline fun <reified T> kids(): List<T> = children.filterIsInstance<T>()
}

/**
 * Leaves default to a generic WORD type, so keyword leaves must be given their DockerTokenTypes
 * type where a test needs it.
 */
fun leaf(text: String, type: IElementType = IElementType("WORD", DockerLanguage)) = LeafPsiElement(type, text)
fun ws(text: String = " ") = PsiWhiteSpaceImpl(text)
fun comment(text: String) = PsiCommentImpl(DockerTokenTypes.COMMENT, text)
/**
 * The file has no project and is always named Dockerfile.
 */
fun file(vararg kids: PsiElement) = DockerPsiFile("Dockerfile", null).also { it.addChildren(*kids) }

class Command(vararg kids: PsiElement) : Node(*kids), DockerPsiCommand
class Stage(vararg kids: PsiElement) : Node(*kids), DockerFileFromStageDeclaration {
  /**
   * Takes the last child: in Stage(AS, space, build) that is build.
   */
  override fun getDeclaredName(): PsiElement = children.last()
}
class From(vararg kids: PsiElement) : Node(*kids), DockerFileFromCommand {
  override fun getFromStageDeclaration() = kids<DockerFileFromStageDeclaration>().firstOrNull()
}
class EnvDecl(vararg kids: PsiElement) : Node(*kids), DockerFileEnvRegularDeclaration {
  /**
   * Takes the first child: for EnvDecl(GOPATH, =/go) the name is GOPATH.
   */
  override fun getDeclaredName(): PsiElement = children.first()
}
class Env(vararg kids: PsiElement) : Node(*kids), DockerFileEnvCommand {
  /**
   * The old unstructured ENV form is never modelled here.
   */
  override fun getEnvUnstructuredDeclaration(): DockerFileEnvUnstructuredDeclaration? = null
  override fun getEnvRegularDeclarationList() = kids<DockerFileEnvRegularDeclaration>()
}
class ArgDecl(vararg kids: PsiElement) : Node(*kids), DockerFileArgDeclaration {
  override fun getDeclaredName(): PsiElement = children.first()
}
class Arg(vararg kids: PsiElement) : Node(*kids), DockerFileArgCommand {
  override fun getArgDeclaration() = kids<DockerFileArgDeclaration>().firstOrNull()
}
class VarRef(vararg kids: PsiElement) : Node(*kids), DockerFileVariableRefSimple
class Segment(vararg kids: PsiElement) : Node(*kids), DockerFilePathSegment {
  override fun getVariableRefFull(): DockerFileVariableRefFull? = null
  override fun getVariableRefSimple() = kids<DockerFileVariableRefSimple>().firstOrNull()
}
class FileArg(vararg kids: PsiElement) : Node(*kids), DockerFileFileOrUrl
class Option(vararg kids: PsiElement) : Node(*kids), DockerFileRegularOption {
  /**
   * Takes the second child, after the leading -- leaf: for --from=build that is from.
   */
  override fun getOptionName(): PsiElement = children[1]
}
class Json(vararg kids: PsiElement) : Node(*kids), DockerFileParametersInJsonForm {
  /**
   * Every direct Node child counts as a string literal, so only the quoted strings may be Nodes,
   * while brackets and commas stay leaves.
   */
  override fun getStringLiteralList() = kids<Node>()
}
class Copy(vararg kids: PsiElement) : Node(*kids), DockerFileAddOrCopyCommand {
  override fun getRegularOptionList() = kids<DockerFileRegularOption>()
  override fun getParametersInJsonForm() = kids<DockerFileParametersInJsonForm>().firstOrNull()
  override fun getFileOrUrlList() = kids<DockerFileFileOrUrl>()
}
