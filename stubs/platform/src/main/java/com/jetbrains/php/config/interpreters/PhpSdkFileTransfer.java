// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.config.interpreters;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Puts a copy of a file where an interpreter can read it. The stand-in host has local interpreters only: the copy goes
 * into a folder of the system's temporary directory.
 */
public abstract class PhpSdkFileTransfer {
  public static PhpSdkFileTransfer getSdkFileTransfer(PhpSdkAdditionalData data) {
    // Ignores the data and always copies locally; the host reaches remote interpreters with their
    // own transfer.
    return new Local();
  }

  /** Writes the content at the relative path inside the folder; gives the path of the copy. */
  public abstract String createFile(Project project, String relativePath, String content, String folderName, int timeout)
    throws IOException, ExecutionException;

  /** Deletes the copies this transfer made. */
  public abstract void delete(Project project, int timeout, boolean force) throws ExecutionException;

  private static final class Local extends PhpSdkFileTransfer {
    private File myFolder;

    @Override
    public String createFile(Project project, String relativePath, String content, String folderName, int timeout) throws IOException {
      myFolder = new File(System.getProperty("java.io.tmpdir"), folderName);
      File file = new File(myFolder, relativePath);
      Files.createDirectories(file.getParentFile().toPath());
      Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
      return file.getPath();
    }

    @Override
    public void delete(Project project, int timeout, boolean force) {
      if (myFolder != null) FileUtil.delete(myFolder);
    }
  }
}
