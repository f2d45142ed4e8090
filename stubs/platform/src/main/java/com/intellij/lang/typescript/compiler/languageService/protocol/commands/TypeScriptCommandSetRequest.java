// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Several commands sent one after the other: the object of each, in order, with the command it came from. */
public class TypeScriptCommandSetRequest implements JSLanguageServiceObject {
  public final Map<JSLanguageServiceObject, JSLanguageServiceCommand> nestedRequests = new LinkedHashMap<>();

  public TypeScriptCommandSetRequest(List<? extends JSLanguageServiceSimpleCommand> commands) {
    for (JSLanguageServiceSimpleCommand command : commands) nestedRequests.put(command.toSerializableObject(), command);
  }

  /** The object of a single command, or a set of several. */
  public static JSLanguageServiceObject createSet(List<? extends JSLanguageServiceSimpleCommand> commands) {
    return commands.size() == 1 ? commands.get(0).toSerializableObject() : new TypeScriptCommandSetRequest(commands);
  }
}
