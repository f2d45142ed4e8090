/*
 * Connects Oracle to the SQL debugger. It decides which script statements and which model routines
 * can be debugged, and whether a data source is usable. It also creates the OraDebugController
 * that runs a session. The companion holds the set of debuggable statement types and a single
 * OraDebuggerSettings instance. OraDebuggerSettingsExtension reads, loads and edits that same
 * instance.
 */
package com.intellij.database.dialects.oracle.debugger

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.debugger.SqlDebugController
import com.intellij.database.debugger.SqlDebuggerFacade
import com.intellij.database.dialects.oracle.model.OraObjectTypeRoutine
import com.intellij.database.dialects.oracle.model.OraRoutine
import com.intellij.database.model.basic.BasicSourceAware
import com.intellij.database.util.SearchPath
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiUtilBase
import com.intellij.sql.psi.SqlCompositeElementTypes
import com.intellij.sql.psi.SqlStatement

class OraDebuggerFacade : SqlDebuggerFacade {
  override fun isApplicableToDebugStatement(statement: SqlStatement): Boolean {
    val elementType = PsiUtilBase.getElementType(statement)
    // Only the statement's own element type is checked: CREATE FUNCTION, CREATE PROCEDURE, CREATE
    // TRIGGER or a block statement.
    return elementType in applicableStatements
  }

  override fun isApplicableToDebugRoutine(routine: BasicSourceAware): Boolean {
    // Routines of object types are rejected even though they are also OraRoutine instances.
    return routine is OraRoutine && routine !is OraObjectTypeRoutine
  }

  override fun canDebug(dataSource: LocalDataSource): Boolean {
    // A data source counts as debuggable exactly when checkForProblems reports no problem, that
    // is, returns null.
    return checkForProblems(dataSource) == null
  }

  override fun createController(
    project: Project,
    dataSource: LocalDataSource,
    consoleRequestOwner: DataRequest.OwnerEx,
    scriptIsMeaningful: Boolean,
    scriptVirtualFile: VirtualFile?,
    scriptRangeMarker: RangeMarker?,
    searchPath: SearchPath?
  ): SqlDebugController {
    return OraDebugController(project, dataSource, consoleRequestOwner, scriptIsMeaningful, scriptVirtualFile, scriptRangeMarker, searchPath)
  }

  companion object {
    /**
     * Built lazily, so the element-type constants are first read when a statement is checked.
     */
    private val applicableStatements: Set<IElementType> by lazy {
      setOf<IElementType>(
        SqlCompositeElementTypes.SQL_CREATE_FUNCTION_STATEMENT,
        SqlCompositeElementTypes.SQL_CREATE_PROCEDURE_STATEMENT,
        SqlCompositeElementTypes.SQL_CREATE_TRIGGER_STATEMENT,
        SqlCompositeElementTypes.SQL_BLOCK_STATEMENT
      )
    }

    /**
     * One settings object is shared by every facade; the settings extension persists it and hands
     * it to the stepping UI, so changes made there are seen here.
     */
    internal val settings: OraDebuggerSettings = OraDebuggerSettings()
  }
}
