// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

/** The host's logger, handing each record on to java.util.logging under the same category. */
public class Logger {
  private final java.util.logging.Logger myLogger;

  protected Logger(String category) {
    myLogger = java.util.logging.Logger.getLogger(category);
  }

  /**
   * In this stub each call wraps the java.util.logging logger of that category and sends records
   * straight to it, unlike the host, whose getInstance asks a factory that can be replaced
   * (Logger.setFactory) for the logger.
   */
  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public static Logger getInstance(Class<?> aClass) {
    return getInstance("#" + aClass.getName());
  }

  public boolean isDebugEnabled() {
    return myLogger.isLoggable(Level.FINE);
  }

  public void debug(String message) {
    myLogger.log(Level.FINE, message);
  }

  public void debug(String message, Throwable t) {
    myLogger.log(Level.FINE, message, t);
  }

  public void debug(Throwable t) {
    myLogger.log(Level.FINE, String.valueOf(t), t);
  }

  public void info(String message) {
    myLogger.log(Level.INFO, message);
  }

  public void info(String message, Throwable t) {
    myLogger.log(Level.INFO, message, t);
  }

  public void info(Throwable t) {
    myLogger.log(Level.INFO, t.getMessage(), t);
  }

  public void warn(String message) {
    myLogger.log(Level.WARNING, message);
  }

  public void warn(String message, Throwable t) {
    myLogger.log(Level.WARNING, message, t);
  }

  public void warn(Throwable t) {
    myLogger.log(Level.WARNING, String.valueOf(t), t);
  }

  /** Logs an error when the condition fails; returns the condition. */
  public boolean assertTrue(boolean value, String message) {
    if (!value) error(message);
    return value;
  }

  public void error(String message) {
    myLogger.log(Level.SEVERE, message);
  }

  public void error(String message, Throwable t) {
    myLogger.log(Level.SEVERE, message, t);
  }

  /** Logs the error with the attachments' texts. */
  public void error(String message, Throwable t, Attachment... attachments) {
    StringBuilder text = new StringBuilder(message);
    for (Attachment attachment : attachments) text.append('\n').append(attachment.getPath()).append(":\n").append(attachment.getDisplayText());
    myLogger.log(Level.SEVERE, text.toString(), t);
  }

  public void error(Throwable t) {
    myLogger.log(Level.SEVERE, String.valueOf(t), t);
  }

  public void error(String message, String... details) {
    myLogger.log(Level.SEVERE, details.length == 0 ? message : message + " " + String.join("\n", details));
  }

  public void trace(String message) {
    myLogger.log(Level.FINEST, message);
  }

  /** Logs the message followed by the details, each as text. */
  public void debug(String message, Object... details) {
    if (!isDebugEnabled()) return;
    StringBuilder text = new StringBuilder(message);
    for (Object detail : details) text.append(detail);
    myLogger.log(Level.FINE, text.toString());
  }

  public boolean assertTrue(boolean value) {
    return assertTrue(value, "Assertion failed");
  }

  public boolean isTraceEnabled() {
    return myLogger.isLoggable(Level.FINEST);
  }
}
