// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

/** An object that holds the data of a model element by itself (a light element). */
public interface BasicDataObject {
}
