// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.console.client;

import com.intellij.database.datagrid.DataRequest;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

/** A client of a session that runs the statements of a file (a file's console). */
public interface DatabaseSessionClientWithFile extends DataRequest.Owner {
  @NotNull VirtualFile getVirtualFile();
}
