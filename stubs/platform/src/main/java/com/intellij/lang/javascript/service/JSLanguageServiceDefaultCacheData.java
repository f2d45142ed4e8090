// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.openapi.Disposable;

/** What a language service queue keeps of what it sent; it turns commands into the objects to send. */
public abstract class JSLanguageServiceDefaultCacheData implements Disposable {
  /** The object to send for the command, with the cache updated; null when nothing is to be sent. */
  public abstract JSLanguageServiceObject updateCacheAndGetServiceObject(JSLanguageServiceCommand input);

  /** Forgets what was sent. */
  public void clear() {
  }

  @Override
  public void dispose() {
    clear();
  }
}
