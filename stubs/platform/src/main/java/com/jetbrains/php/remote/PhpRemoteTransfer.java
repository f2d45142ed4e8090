// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.remote;

import java.io.File;

/** Moves the PHP helpers to remote interpreters. */
public final class PhpRemoteTransfer {
  private PhpRemoteTransfer() {
  }

  /** The local folder of the PHP helper scripts; the stand-in takes it from the system property php.helpers.root. */
  public static File getHelpersRoot() {
    return new File(System.getProperty("php.helpers.root", "helpers"));
  }
}
