// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.command;

public enum UndoConfirmationPolicy { DEFAULT, REQUEST_CONFIRMATION, DO_NOT_REQUEST_CONFIRMATION }
