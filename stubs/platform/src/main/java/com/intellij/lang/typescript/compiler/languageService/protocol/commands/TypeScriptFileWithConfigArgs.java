// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.LocalFilePath;

/** The arguments of a command about a file, with its text and the config project it belongs to. */
public class TypeScriptFileWithConfigArgs extends TypeScriptFileObject {
  public LocalFilePath projectFileName;
  public String fileContent;

  @Override
  public String toString() {
    return super.toString() + " projectFileName=" + projectFileName + (fileContent == null ? "" : " fileContent=" + fileContent);
  }
}
