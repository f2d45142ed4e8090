// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.service.protocol;

/** What is sent to a language service process: an object written as JSON. */
public interface JSLanguageServiceObject {
}
