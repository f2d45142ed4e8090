// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** A schema model of a data source. */
public interface BasicModel {
}
