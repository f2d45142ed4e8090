// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.debugger;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.psi.SqlStatement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An engine's SQL debugger: what it can debug, and the controller of a session (registered as {@code database.debuggerFacade}). */
public interface SqlDebuggerFacade {
  ExtensionPointName<SqlDebuggerFacade> EP_NAME = new ExtensionPointName<>("com.intellij.database.debuggerFacade");

  boolean isApplicableToDebugStatement(@NotNull SqlStatement statement);

  boolean isApplicableToDebugRoutine(@NotNull BasicSourceAware routine);

  boolean canDebug(@NotNull LocalDataSource dataSource);

  @NotNull SqlDebugController createController(@NotNull Project project, @NotNull LocalDataSource dataSource,
                                               @NotNull DataRequest.OwnerEx consoleRequestOwner, boolean scriptIsMeaningful,
                                               @Nullable VirtualFile scriptVirtualFile, @Nullable RangeMarker scriptRangeMarker,
                                               @Nullable SearchPath searchPath);

  /** Why the data source cannot be debugged (the debugger is off, its driver is not there), null when it can. */
  default @Nullable String checkForProblems(@NotNull LocalDataSource dataSource) {
    if (!SqlDebuggerKt.sqlDebuggerIsEnabled()) return "The SQL debugger is turned off";
    if (!DbImplUtil.hasDriverFiles(dataSource)) return "The driver of " + dataSource.getName() + " is not downloaded";
    return null;
  }
}
