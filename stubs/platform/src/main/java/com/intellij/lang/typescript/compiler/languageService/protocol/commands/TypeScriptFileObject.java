// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.LocalFilePath;

/** The arguments of a command about one file. */
public class TypeScriptFileObject {
  public LocalFilePath file;

  @Override
  public String toString() {
    return "file=" + file;
  }
}
