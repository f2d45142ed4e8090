// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.MessageType;

/** Shows a server's messages to the user; here they go to the log under the notifier's group. */
public class CloudNotifier {
  private static final Logger LOG = Logger.getInstance(CloudNotifier.class);
  private final String myNotificationDisplayId;

  public CloudNotifier(String notificationDisplayId) {
    myNotificationDisplayId = notificationDisplayId;
  }

  public void showMessage(String message, MessageType messageType) {
    String text = myNotificationDisplayId + ": " + message;
    if (messageType == MessageType.ERROR) LOG.warn(text);
    else LOG.info(text);
  }
}
