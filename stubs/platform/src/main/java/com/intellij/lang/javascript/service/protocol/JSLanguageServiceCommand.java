// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.service.protocol;

/** A command to a language service, which its cache turns into what is sent. */
public interface JSLanguageServiceCommand {
}
