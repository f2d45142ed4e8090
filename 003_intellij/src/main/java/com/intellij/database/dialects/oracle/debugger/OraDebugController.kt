package com.intellij.database.dialects.oracle.debugger

import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.debugger.SqlDebugController
import com.intellij.database.util.SearchPath
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The debugging session of PL/SQL code on an Oracle server, for the console that runs the script (or the routine) to
 * debug. It needs the server's debugging service: joined only here, where no Oracle server can be had.
 */
class OraDebugController(
  val project: Project,
  val dataSource: LocalDataSource,
  val consoleRequestOwner: DataRequest.OwnerEx,
  val scriptIsMeaningful: Boolean,
  val scriptVirtualFile: VirtualFile?,
  val scriptRangeMarker: RangeMarker?,
  val searchPath: SearchPath?
) : SqlDebugController()
