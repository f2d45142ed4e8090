// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

/** Changes the text of a file the server has open. */
public class TypeScriptChangeCommand extends TypeScriptCommandWithArguments<TypeScriptChangeRequestArgs> {
  public TypeScriptChangeCommand(TypeScriptChangeRequestArgs arguments) {
    super("change", arguments);
  }
}
