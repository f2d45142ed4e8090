// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;

/** A command of the TypeScript server protocol: its name and arguments; it is sent as itself. */
public class TypeScriptCommandWithArguments<T> implements JSLanguageServiceSimpleCommand, JSLanguageServiceObject {
  public final String command;
  public T arguments;

  public TypeScriptCommandWithArguments(String command, T arguments) {
    this.command = command;
    this.arguments = arguments;
  }

  @Override
  public JSLanguageServiceObject toSerializableObject() {
    return this;
  }

  @Override
  public String toString() {
    return command + " " + arguments;
  }
}
