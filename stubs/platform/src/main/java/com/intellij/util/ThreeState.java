// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

public enum ThreeState {
  YES, NO, UNSURE
}
