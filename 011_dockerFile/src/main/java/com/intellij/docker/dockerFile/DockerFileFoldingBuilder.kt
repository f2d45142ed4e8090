package com.intellij.docker.dockerFile

import com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand
import com.intellij.lang.ASTNode
import com.intellij.lang.folding.CustomFoldingBuilder
import com.intellij.lang.folding.FoldingDescriptor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.plugins.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.startOffset
import kotlin.math.min

/**
 * This implementation folds two entities: comments and stage commands.
 * A comment block starts at a comment with the '##' prefix and ends at the next such comment.
 * If a Docker file is multi-staged then every stage from the command is folded into the block.
 */
class DockerFileFoldingBuilder : CustomFoldingBuilder() {

  override fun buildLanguageFoldRegions(descriptors: MutableList<FoldingDescriptor>,
                                        root: PsiElement,
                                        document: Document,
                                        quick: Boolean) {
    if (!(root is DockerPsiFile)) return
    // Folding is skipped when the file contents are not loaded yet.
    if (!root.isContentsLoaded) return

    // Comment blocks are added before stage blocks, so their descriptors come first in the list.
    buildCommentBlocks(descriptors, root)
    buildStageBlocks(descriptors, root)
  }

  override fun isRegionCollapsedByDefault(node: ASTNode): Boolean {
    // do not fold by default
    return false
  }

  private fun buildCommentBlocks(descriptors: MutableList<FoldingDescriptor>, dockerFile: DockerPsiFile) {
    // Docker file comment block is enclosed between two comment lines that start with the '##' prefix.
    // If any command (e.g. RUN) stands between two blocks of comments they should be folded as two separate blocks.
    var blockStart: PsiComment? = null
    var next = dockerFile.firstChild
    while (next != null) {
      if (next is DockerPsiCommand) {
        // A command between two '##' lines breaks the pair, so the next '##' line opens a new
        // block instead of closing one.
        blockStart = null // forget the block start if it was met in previous not yet closed comment block
      }
      else if (next is PsiComment) {
        // Leading whitespace is trimmed, so an indented '##' line still counts as a block marker.
        if (next.getText().trim().startsWith("##")) {
          if (blockStart == null) {
            // let the comment block start from the current comment line
            blockStart = next
          }
          else {
            // The comment block started at 'blockStart' is ended on the current comment line
            descriptors.add(FoldingDescriptor(dockerFile, rangeBetween(blockStart, next)))
            blockStart = null
          }
        }
      }
      next = next.getNextSibling()
    }
  }

  private fun buildStageBlocks(descriptors: MutableList<FoldingDescriptor>, dockerFile: DockerPsiFile) {
    val commands = dockerFile.children.filterIsInstance<DockerPsiCommand>()

    // Docker file stage (multi-staged docker file) makes sense if it's got more than one
    if (commands.filterIsInstance<DockerFileFromCommand>().size <= 1) return


    var blockStart: DockerFileFromCommand? = null
    var lastCommand: DockerPsiCommand? = null
    for (next in commands) {
      if (next is DockerFileFromCommand) {
        if (blockStart != null) {
          // now the next stage started hence the block of previous stage is ended
          descriptors.add(FoldingDescriptor(dockerFile, rangeBetween(blockStart, lastCommand)))
        }
        blockStart = next
      }
      // Updated for every command, so when a FROM closes the previous stage this still holds that
      // stage's last command.
      lastCommand = next
    }
    if (blockStart != null) {
      // the last stage block start found hence can be closed
      descriptors.add(FoldingDescriptor(dockerFile, rangeBetween(blockStart, lastCommand)))
    }
  }

  private fun rangeBetween(firstNode: PsiElement, lastNode: PsiElement?): TextRange {
    val startOffset = firstNode.textRange.startOffset
    // With no last node the range covers only the first node.
    val lastElem = lastNode ?: firstNode
    val endOffset = lastElem.textRange.endOffset
    return TextRange(startOffset, endOffset)
  }

  override fun getLanguagePlaceholderText(node: ASTNode, range: TextRange): String {
    val psi = node.psi
    if (psi !is DockerPsiFile) return " ..."
    val psiFile = psi

    // A comment at the region start means a comment block; otherwise it falls through to a FROM
    // lookup for a stage block.
    val firstCommentInBlock = PsiTreeUtil.findElementOfClassAtOffset(psiFile, range.startOffset, PsiComment::class.java, false)
    if (firstCommentInBlock != null) {
      val commentText = ensurePrefix(findFirstNonTrivialCommentText(firstCommentInBlock, range), "#")
      // The text is cut at 80 characters before " ..." is appended, so the placeholder is at most
      // 84 characters long.
      return limitLength(commentText) + ELLIPSIS
    }

    val fromCommand = PsiTreeUtil.findElementOfClassAtOffset(psiFile, range.startOffset, DockerFileFromCommand::class.java, false)
    if (fromCommand != null) {
      val command = limitLength(fromCommand.text)
      return "$command$ELLIPSIS"
    }

    return " ..."
  }

  private fun findFirstNonTrivialCommentText(comment: PsiComment, range: TextRange): String {
    // Take the comment if it isn't empty, returns if not empty
    // otherwise look for non empty comment until the given range is not finished

    var current: PsiComment? = comment
    // Comments starting at or after the range end belong to another block and are not checked.
    while (current != null && current.startOffset < range.endOffset) {
      // A line such as "## " trims to empty and is skipped in favour of the next comment.
      val content = current.text.trim('#', ' ')
      if (content.isNotBlank()) return content
      current = PsiTreeUtil.getNextSiblingOfType(current, PsiComment::class.java)
    }

    // If there are no non-trivial comments left within the range, just return
    // the content of the original comment
    return comment.text.trim()
  }

  companion object {
    private const val MAX_PLACEHOLDER_LEN = 80
    private const val ELLIPSIS = " ..."

    private fun limitLength(str: String): String = limitLength(str, MAX_PLACEHOLDER_LEN)

    private fun limitLength(str: String, maxLen: Int): String = str.substring(0, min(maxLen, str.length))

    private fun ensurePrefix(str: String, prefix: String, padding: String = " "): String =
      if (str.startsWith(prefix)) str else "$prefix$padding$str"
  }
}
