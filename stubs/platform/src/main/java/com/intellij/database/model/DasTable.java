// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

public interface DasTable extends DasObject {
}
