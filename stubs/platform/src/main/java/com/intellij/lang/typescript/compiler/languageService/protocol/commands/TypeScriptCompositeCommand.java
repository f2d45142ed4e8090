// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;

/** Several commands given as one. */
public class TypeScriptCompositeCommand implements JSLanguageServiceCommand {
  private final JSLanguageServiceCommand[] myNestedCommands;

  public TypeScriptCompositeCommand(JSLanguageServiceCommand... nestedCommands) {
    myNestedCommands = nestedCommands;
  }

  public JSLanguageServiceCommand[] getNestedCommands() {
    return myNestedCommands;
  }
}
