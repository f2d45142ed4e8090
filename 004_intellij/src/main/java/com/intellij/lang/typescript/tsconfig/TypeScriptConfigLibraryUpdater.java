package com.intellij.lang.typescript.tsconfig;

/**
 * Brings the JavaScript libraries made of the configs' type roots up to date. The stand-in host keeps no JavaScript
 * library model, so the updater is not registered and the config service runs without one (it allows for that).
 */
public class TypeScriptConfigLibraryUpdater {
  /** Asks for the libraries to be brought up to date. */
  public void queueToUpdate() {
  }
}
