/*
 * Checks whether a directory holds a WordPress installation and posts IDE notifications for the
 * plugin. A directory passes only if it exists on the local file system and has both `wp-admin`
 * and `wp-includes` under it. `validateWPFolder` turns that check into a dialog message, and
 * `isValid` applies it only when the settings state is enabled. `notifyGlobally` builds one
 * notification in the "WordPress" group, adds the actions produced from it, and then shows it.
 */
package com.jetbrains.php.wordpress;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.php.wordpress.settings.WPDataService;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public final class WPUtil {
  private WPUtil() {

  }

  private static boolean isWPFolderValid(@Nullable String dirPath) {
    // Null, empty or whitespace-only paths fail before any file system lookup.
    if (StringUtil.isEmptyOrSpaces(dirPath)) {
      return false;
    }

    final VirtualFile directory = LocalFileSystem.getInstance().findFileByPath(dirPath);
    if (directory != null && directory.isDirectory()) {
      // Both names only have to resolve under the directory; whether each is itself a folder is
      // not checked.
      return VfsUtil.findRelativeFile(directory, "wp-admin") != null &&
             VfsUtil.findRelativeFile(directory, "wp-includes") != null;
    }
    return false;
  }

  @Nullable
  @NlsContexts.DialogMessage
  public static String validateWPFolder(final String dirPath) {
    // Returns null when the folder passes, so callers treat a non-null result as the error text to
    // show.
    if (!isWPFolderValid(dirPath)) {
      return WPBundle.message("wp.settings.validate.directory.message");
    }
    return null;
  }

  public static boolean isValid(final WPDataService.State data) {
    // With WordPress support disabled, the stored path is never checked and the state counts as
    // valid.
    if (!data.isEnabled()) {
      return true;
    }
    return isWPFolderValid(data.getWPPath());
  }

  public static void notifyGlobally(@Nullable Project project,
                                    @NlsContexts.NotificationTitle String title,
                                    @NlsContexts.NotificationContent String message,
                                    NotificationType notificationType,
                                    Function<Notification, AnAction>... actions) {
    Notification notification = new Notification("WordPress", title, message, notificationType);
    // Each generator gets the notification before it is shown, so the action it builds can refer
    // to that same notification.
    for (Function<Notification, AnAction> generator : actions) {
      notification.addAction(generator.apply(notification));
    }
    notification.notify(project);

  }
}
