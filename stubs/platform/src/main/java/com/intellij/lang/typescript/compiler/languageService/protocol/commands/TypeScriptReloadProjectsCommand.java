// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

/** Makes the server load the projects (of a config, or all) again. */
public class TypeScriptReloadProjectsCommand extends TypeScriptCommandWithArguments<TypeScriptFileWithConfigArgs> {
  public TypeScriptReloadProjectsCommand(TypeScriptFileWithConfigArgs arguments) {
    super("reloadProjects", arguments);
  }
}
