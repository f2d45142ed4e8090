// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.remote.interpreter;

/** What is particular to one kind of remote PHP interpreter. */
public interface PhpRemoteSdkTypeData {
}
