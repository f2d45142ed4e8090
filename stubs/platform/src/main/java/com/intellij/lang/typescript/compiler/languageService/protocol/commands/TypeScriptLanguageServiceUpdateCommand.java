// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;

/** Brings the server up to date: the files changed since, with their timestamps, and the documents of those not saved. */
public class TypeScriptLanguageServiceUpdateCommand implements JSLanguageServiceCommand {
  public final Map<VirtualFile, Long> myChangedFilesToTimeStamp;
  public final Map<VirtualFile, Document> myUnsavedFilesContent;

  public TypeScriptLanguageServiceUpdateCommand(Map<VirtualFile, Long> changedFilesToTimeStamp, Map<VirtualFile, Document> unsavedFilesContent) {
    myChangedFilesToTimeStamp = changedFilesToTimeStamp;
    myUnsavedFilesContent = unsavedFilesContent;
  }
}
