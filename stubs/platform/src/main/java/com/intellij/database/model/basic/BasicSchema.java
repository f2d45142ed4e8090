// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A schema element. */
public interface BasicSchema extends BasicNamespace {
}
