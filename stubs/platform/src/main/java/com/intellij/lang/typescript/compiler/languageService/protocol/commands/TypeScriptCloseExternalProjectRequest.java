// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

/** Makes the server close the project of a config file it was asked to open. */
public class TypeScriptCloseExternalProjectRequest extends TypeScriptCommandWithArguments<String> {
  public TypeScriptCloseExternalProjectRequest(String projectFileName) {
    super("closeExternalProject", projectFileName);
  }
}
