// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vcs.versionBrowser;

import com.intellij.openapi.vcs.changes.ChangeList;

/** The changes of one commit. */
public interface CommittedChangeList extends ChangeList {
}
