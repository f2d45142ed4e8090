// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css;

/** The kind of value a CSS term gives; AS_NEEDED takes whatever its context expects. */
public enum CssTermType {
  AS_NEEDED
}
