// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.actions.generation;

/** What doc comment a generated member gets: none, a copy of the original's, an inherit marker, or a generated one. */
public enum PhpDocCreationOption {
  NONE, COPY_ALWAYS, COPY_IF_ABSTRACT, INHERIT, DEFAULT
}
