// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.service.protocol;

/** An object to send with the command it came from, its sequence number and time-out (-1 for none yet). */
public class JSLanguageServiceRequest {
  public final JSLanguageServiceCommand command;
  public final JSLanguageServiceObject serviceObject;
  public final int seq;
  public final long timeout;

  public JSLanguageServiceRequest(JSLanguageServiceCommand command, JSLanguageServiceObject serviceObject, int seq, long timeout) {
    this.command = command;
    this.serviceObject = serviceObject;
    this.seq = seq;
    this.timeout = timeout;
  }
}
