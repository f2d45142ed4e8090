// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.ui;

import com.intellij.util.messages.Topic;

public interface UISettingsListener {
  Topic<UISettingsListener> TOPIC = Topic.create("UI settings", UISettingsListener.class);

  void uiSettingsChanged(UISettings uiSettings);
}
