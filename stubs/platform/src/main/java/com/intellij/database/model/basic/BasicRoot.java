// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** The root of a schema model. */
public interface BasicRoot extends BasicNamespace {
}
