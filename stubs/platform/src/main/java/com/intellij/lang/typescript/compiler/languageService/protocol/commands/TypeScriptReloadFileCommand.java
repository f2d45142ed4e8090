// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.openapi.vfs.VirtualFile;

/** Makes the server read a file again from disk. */
public class TypeScriptReloadFileCommand extends TypeScriptCommandWithArguments<TypeScriptFileObject> {
  private final VirtualFile myFile;

  public TypeScriptReloadFileCommand(VirtualFile file) {
    super("reload", new TypeScriptFileObject());
    myFile = file;
    arguments.file = LocalFilePath.create(JSLanguageServiceUtil.normalizeNameAndPath(file));
  }

  public VirtualFile getFile() {
    return myFile;
  }
}
