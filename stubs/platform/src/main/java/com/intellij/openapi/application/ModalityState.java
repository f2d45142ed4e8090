// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.application;

/** Which modal dialogs a UI task may run under. */
public final class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState("NON_MODAL");
  private static final ModalityState ANY = new ModalityState("ANY");
  private final String myName;

  private ModalityState(String name) {
    myName = name;
  }

  /**
   * Always NON_MODAL here; the platform's answer depends on context.
   */
  public static ModalityState defaultModalityState() {
    return NON_MODAL;
  }

  public static ModalityState any() {
    return ANY;
  }

  @Override
  public String toString() {
    return myName;
  }
}
