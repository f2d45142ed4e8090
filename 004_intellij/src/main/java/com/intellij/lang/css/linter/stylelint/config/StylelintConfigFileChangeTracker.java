/*
 * On the first call of startIfNeeded, registers an async listener that restarts highlighting after
 * any event batch touching a file named like a stylelint configuration. Matching is by file name
 * alone, so any package.json change, including one under node_modules, triggers it.
 */
package com.intellij.lang.css.linter.stylelint.config;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.lang.css.linter.stylelint.StylelintUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.AsyncFileListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.atomic.AtomicBoolean;

/** Highlights the project's files again when a stylelint configuration file changes; it starts listening on first use. */
public final class StylelintConfigFileChangeTracker implements Disposable {
  private final Project myProject;
  private final AtomicBoolean myStarted = new AtomicBoolean();

  public StylelintConfigFileChangeTracker(@NotNull Project project) {
    myProject = project;
  }

  public void startIfNeeded() {
    // compareAndSet lets exactly one caller register, even when several threads call at once.
    if (!myStarted.compareAndSet(false, true)) return;
    VirtualFileManager.getInstance().addAsyncFileListener(events -> {
      for (VFileEvent event : events) {
        VirtualFile file = event.getFile();
        if (file != null && StylelintUtil.CONFIG_FILE_NAMES.contains(file.getName())) {
          return new AsyncFileListener.ChangeApplier() {
            @Override
            public void afterVfsChange() {
              // This runs after the change is applied, when the project may already be closed.
              if (!myProject.isDisposed()) DaemonCodeAnalyzer.getInstance(myProject).restart();
            }
          };
        }
      }
      return null;
    }, this);
  }

  /**
   * Nothing to free here; disposing this tracker still removes the listener registered with it as
   * parent.
   */
  @Override
  public void dispose() {
  }
}
