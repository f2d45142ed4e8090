// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.openapi.vfs.VirtualFile;

/** Closes a file in the server. */
public class TypeScriptCloseEditorCommand extends TypeScriptCommandWithArguments<TypeScriptFileObject> {
  private final VirtualFile myFile;

  public TypeScriptCloseEditorCommand(TypeScriptFileObject arguments, VirtualFile file) {
    super("close", arguments);
    myFile = file;
  }

  public VirtualFile getFile() {
    return myFile;
  }
}
