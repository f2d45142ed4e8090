// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config.interpreters;

/** What an interpreter needs beyond its path: for a remote one, how to reach it. */
public interface PhpSdkAdditionalData {
  /** Where the interpreter is, for messages. */
  String toPresentablePath();
}
