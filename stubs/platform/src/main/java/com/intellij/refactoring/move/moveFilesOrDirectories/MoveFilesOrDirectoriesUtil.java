// Stand-in of the host's API, written from this project's callers.
package com.intellij.refactoring.move.moveFilesOrDirectories;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class MoveFilesOrDirectoriesUtil {
  private MoveFilesOrDirectoriesUtil() {
  }

  /** Moves the file on disk into the directory. */
  public static void doMoveFile(PsiFile file, PsiDirectory newDirectory) {
    try {
      Path source = Path.of(file.getVirtualFile().getPath());
      Files.move(source, Path.of(newDirectory.getVirtualFile().getPath()).resolve(source.getFileName()));
    }
    catch (IOException e) {
      throw new IncorrectOperationException(e.getMessage());
    }
  }
}
