/*
 * Defines the Oracle SQL line breakpoint and decides on which lines one may be placed. canPutAt
 * resolves the file to a model element and rejects empty lines. It then applies the check that
 * fits the element's kind. Plain scripts and bodies test the PSI elements that XDebuggerUtil
 * reports for the line against a statement predicate. Routines and triggers test whether the
 * line's offset range meets the first matching definition in the file.
 */
package com.intellij.database.dialects.oracle.debugger

import com.intellij.database.DatabaseBundle
import com.intellij.database.debugger.SqlLineBreakpointType
import com.intellij.database.debugger.sqlDebuggerIsEnabled
import com.intellij.database.dialects.oracle.model.OraBody
import com.intellij.database.dialects.oracle.model.OraRoutine
import com.intellij.database.dialects.oracle.model.OraSourceAware
import com.intellij.database.dialects.oracle.model.OraTrigger
import com.intellij.database.psi.DbElement
import com.intellij.database.util.DbImplUtil
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.sql.dialects.oracle.psi.OraCreateTriggerStatementImpl
import com.intellij.sql.psi.SqlRoutineDefinition
import com.intellij.sql.psi.SqlStatement
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import kotlin.jvm.internal.Ref

class OraLineBreakpointType : SqlLineBreakpointType<OraLineBreakpointProperties>(
  BREAKPOINT_TYPE_ID,
  DatabaseBundle.message("oracle.debugger.line.breakpoint.type.name")
) {

  override fun createBreakpointProperties(file: VirtualFile, line: Int): OraLineBreakpointProperties? {
    // Every breakpoint gets fresh, empty properties regardless of file and line.
    return OraLineBreakpointProperties()
  }

  override fun getEditorsProvider(breakpoint: XLineBreakpoint<OraLineBreakpointProperties>, project: Project): XDebuggerEditorsProvider? {
    return null
  }

  override fun canPutAt(file: VirtualFile, line: Int, project: Project): Boolean {
    // While the SQL debugger is disabled, no line in any file accepts a breakpoint.
    if (!sqlDebuggerIsEnabled()) {
      return false
    }

    var modelElement = DbImplUtil.findElement(project, file)
    // A DbElement wrapper is replaced by its delegate, so the type checks below see the Oracle
    // model object itself.
    if (modelElement is DbElement) modelElement = modelElement.delegate
    // Any element that is not OraSourceAware, including a missing one, becomes null and is then
    // treated as a plain script.
    val sa = modelElement as? OraSourceAware
    // Without a document for the file, the method skips all checks and returns false.
    val document = FileDocumentManager.getInstance().getDocument(file)

    if (document != null) {
      // For example, a line holding only its line break has start == end and is rejected, while a
      // whitespace-only line passes this test.
      val start = document.getLineStartOffset(line)
      val end = document.getLineEndOffset(line)
      //ignore breakpoints for empty lines
      if (start == end) return false

      // OraSourceAware kinds other than routine, body and trigger never accept breakpoints.
      return when (sa) {
        null -> checkPositionInScript(project, document, line)
        is OraRoutine -> checkPositionInsideRoutine(project, file, start, end)
        is OraBody -> checkPositionInsideBody(project, document, line)
        is OraTrigger -> checkPositionInsideTrigger(project, file, start, end)
        else -> false
      }
    }
    return false
  }

  private fun checkPositionInScript(project: Project, document: Document, line: Int): Boolean {
    return checkPositionInsidePsiElement(project, document, line, ::scriptStatementPredicate)
  }

  private fun checkPositionInsideRoutine(project: Project, file: VirtualFile, start: Int, end: Int): Boolean {
    val file = PsiManager.getInstance(project).findFile(file)
    if (file != null) {
      // Only the first SqlRoutineDefinition found in the file is considered; intersects also
      // accepts a line whose range merely touches the definition's start or end.
      val definition = PsiTreeUtil.findChildOfType(file, SqlRoutineDefinition::class.java)
      return definition != null && definition.textRange.intersects(start, end)
    }
    else return false
  }

  private fun checkPositionInsideBody(project: Project, document: Document, line: Int): Boolean {
    return checkPositionInsidePsiElement(project, document, line, ::bodyStatementPredicate)
  }

  private fun checkPositionInsidePsiElement(project: Project, document: Document, line: Int, elementType: (PsiElement) -> Boolean): Boolean {
    val ok = Ref.BooleanRef()
    // The callback's return value controls the walk: returning false stops it, so the first
    // matching element ends it with ok true, and a line with no match leaves ok false.
    XDebuggerUtil.getInstance().iterateLine(project, document, line) { element ->
      val st = PsiTreeUtil.getParentOfType(element, SqlStatement::class.java, false)
      ok.element = st != null && st.isInside(elementType)
      !ok.element
    }
    return ok.element
  }

  private fun checkPositionInsideTrigger(project: Project, file: VirtualFile, start: Int, end: Int): Boolean {
    val file = PsiManager.getInstance(project).findFile(file)
    if (file != null) {
      // Works like the routine check, but against the first Oracle CREATE TRIGGER statement in the
      // file.
      val definition = PsiTreeUtil.findChildOfType(file, OraCreateTriggerStatementImpl::class.java)
      return definition != null && definition.textRange.intersects(start, end)
    }
    else return false
  }

  /**
   * Walks the parent chain from this element upward and succeeds as soon as any element satisfies
   * the predicate.
   */
  private fun PsiElement.isInside(type: (PsiElement) -> Boolean): Boolean = SyntaxTraverser.psiApi().parents(this).find(type) != null

  private companion object {
    /**
     * Id handed to the base breakpoint type for this kind of breakpoint.
     */
    const val BREAKPOINT_TYPE_ID = "OracleBreakpointType"
  }
}
