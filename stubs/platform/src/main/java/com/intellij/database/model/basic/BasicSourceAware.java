// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A model element that has source text of its own (a routine, a package, a trigger). */
public interface BasicSourceAware extends BasicElement {
}
