/*
 * Collects the local source paths named by the ADD and COPY commands of a Dockerfile syntax tree.
 * `localCopySourcePaths` visits each such command and skips those with parse errors or a `from`
 * option. It then sends the command to either the JSON-form or the plain-argument extractor, and
 * both append to one shared result list. Each extractor drops the last argument, which is the
 * destination, and skips any source that holds a variable reference.
 */
package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.parser.psi.DockerPsiVariableReference
import com.intellij.openapi.util.text.StringUtil
import com.intellij.plugins.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileFileOrUrl
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileParametersInJsonForm
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFilePathSegment
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiTreeUtil

/**
 * Returns the list of files (including directories) that are included into the docker image
 * `COPY` commands.
 *
 * IMPORTANT: if a copy command uses variables or includes URLs the corresponding file will
 * NOT be included into the list.
 */
fun DockerPsiFile.localCopySourcePaths(): List<String> {
  val pathsToTraverse = mutableListOf<String>()
  val copyCommands = SyntaxTraverser.psiTraverser(this).filter(DockerFileAddOrCopyCommand::class.java)
  for (command in copyCommands) {
    if (PsiTreeUtil.hasErrorElements(command)) continue
    // A `from` option makes the sources come from another stage or image, so they are not local
    // files.
    if (command.hasFromOption()) continue

    val jsonParameters = command.parametersInJsonForm
    if (jsonParameters != null) {
      jsonParameters.extractPathsToCopyFromJson(pathsToTraverse)
      // JSON form takes precedence, and this skip keeps the same command from also being read as
      // plain arguments.
      continue
    }

    command.fileOrUrlList.extractPathsToCopyFromFileArgs(pathsToTraverse)
  }

  return pathsToTraverse
}

private fun DockerFileAddOrCopyCommand.hasFromOption(): Boolean {
  return regularOptionList.any { it.optionName?.textMatches("from") == true }
}

/** Returns the list of paths to copy, skips stringified variable references
 */
private fun DockerFileParametersInJsonForm.extractPathsToCopyFromJson(localPaths: MutableList<String>) {
  // The last literal is the destination, so `["a.txt", "/app"]` yields only `a.txt`, and a list of
  // zero or one literal yields nothing.
  for (literal in this.stringLiteralList.dropLast(1)) {
    var path: String? = null
    for (it in SyntaxTraverser.psiTraverser().children(literal)) {
      if (it.node.elementType == DockerTokenTypes.QUOTE) continue

      // Any variable reference discards the whole literal, even if plain text came before it.
      if (it is DockerPsiVariableReference) {
        path = null
        break
      }

      // Non-quote children overwrite `path`, so the last one wins, with escapes decoded.
      path = StringUtil.unescapeStringCharacters(it.text)
    }
    path?.let(localPaths::add)
  }
}

private fun List<DockerFileFileOrUrl>.extractPathsToCopyFromFileArgs(localPaths: MutableList<String>) {
  for (argument in dropLast(1)) {
    var hasVariableReferences = false
    for (it in SyntaxTraverser.psiTraverser().children(argument)) {
      // An argument counts only if every child is a path segment without variable references.
      if (it !is DockerFilePathSegment || it.variableRefFull != null || it.variableRefSimple != null) {
        hasVariableReferences = true
        break
      }
    }
    if (hasVariableReferences) continue

    // Raw text is added as is, with no unescaping, unlike the JSON path.
    localPaths.add(argument.text)
  }
}
