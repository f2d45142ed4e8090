// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.composer;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

/** What the project takes from its composer.json: here, whether the PHP language level follows the PHP version required there. */
@Service(Service.Level.PROJECT)
public final class ComposerDataService {
  private volatile boolean mySyncLanguageLevel = true;

  public static ComposerDataService getInstance(Project project) {
    return project.getService(ComposerDataService.class);
  }

  public boolean syncLanguageLevel() {
    return mySyncLanguageLevel;
  }

  public void setSyncLanguageLevel(boolean sync) {
    mySyncLanguageLevel = sync;
  }
}
