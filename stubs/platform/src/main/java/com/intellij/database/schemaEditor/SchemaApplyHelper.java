// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.schemaEditor;

/** Applies what the user edited in an object dialog to the model of the edit. */
public class SchemaApplyHelper {
}
