// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.console;

/** An error whose stack trace the user is not shown. */
public interface SuppressUserStackTrace {
}
