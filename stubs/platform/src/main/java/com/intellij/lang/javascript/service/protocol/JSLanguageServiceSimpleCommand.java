// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.service.protocol;

/** A command that is sent as one object. */
public interface JSLanguageServiceSimpleCommand extends JSLanguageServiceCommand {
  JSLanguageServiceObject toSerializableObject();
}
