// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang;

/** A language that is not used on its own: it is part of another (here, SQL inside another language's files). */
public interface DependentLanguage {
}
