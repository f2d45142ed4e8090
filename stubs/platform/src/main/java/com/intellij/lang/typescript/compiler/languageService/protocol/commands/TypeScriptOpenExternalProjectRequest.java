// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

/** Makes the server open the project of a config file of a name it does not look for by itself. */
public class TypeScriptOpenExternalProjectRequest extends TypeScriptCommandWithArguments<String> {
  public TypeScriptOpenExternalProjectRequest(String projectFileName) {
    super("openExternalProject", projectFileName);
  }
}
