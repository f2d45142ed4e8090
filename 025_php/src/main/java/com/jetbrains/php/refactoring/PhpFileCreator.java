package com.jetbrains.php.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;

import java.io.IOException;
import java.util.List;

/** Creates the directories and PHP files a refactoring moves code into. */
public final class PhpFileCreator {
  private PhpFileCreator() {
  }

  /** The directory at the path below the base directory, made where it does not exist yet. */
  public static PsiDirectory createDirectory(List<String> path, PsiDirectory baseDirectory) {
    VirtualFile directory = baseDirectory.getVirtualFile();
    try {
      for (String name : path) {
        // Empty segments (from "a//b" or a leading slash) and "." are skipped.
        if (name.isEmpty() || name.equals(".")) continue;
        VirtualFile child = directory.findChild(name);
        // An existing directory is reused; only missing ones are created.
        directory = child != null ? child : directory.createChildDirectory(PhpFileCreator.class, name);
      }
    }
    catch (IOException e) {
      // I/O failures are rethrown unchecked, keeping only the message.
      throw new IncorrectOperationException(e.getMessage());
    }
    return PsiManager.getInstance(baseDirectory.getProject()).findDirectory(directory);
  }

  /** Writes the file at the path (directories included) below the base directory; gives its PSI. */
  public static PsiFile createPhpFile(Project project, PsiDirectory baseDirectory, String filePath, String content) {
    // Backslashes count as separators too. The list is copied into a mutable one because the last
    // segment is removed next.
    List<String> path = new java.util.ArrayList<>(List.of(filePath.replace('\\', '/').split("/")));
    // The last segment is the file name and the rest are directories, e.g. "src/A/B.php" gives
    // src/A and B.php.
    String name = path.remove(path.size() - 1);
    PsiDirectory directory = createDirectory(path, baseDirectory);
    try {
      // An existing file is reused and its content is replaced.
      VirtualFile file = directory.getVirtualFile().findOrCreateChildData(PhpFileCreator.class, name);
      VfsUtil.saveText(file, content);
      return PsiManager.getInstance(project).findFile(file);
    }
    catch (IOException e) {
      throw new IncorrectOperationException(e.getMessage());
    }
  }
}
