package com.intellij.docker.composeFile;

import com.intellij.docker.runtimes.ComposeDeploymentRuntime;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.psi.YAMLKeyValue;

/**
 * Compose files: recognised by name ("compose.yaml", "docker-compose.yml", "docker-compose.override.yml"...).
 */
final class ComposeFileUtil {
  /**
   * Matches the whole name: "compose.yaml", "docker-compose.yml" and "compose.dev.yaml" match,
   * "app.yml" does not.
   */
  private static final Pattern COMPOSE_FILE_NAME = Pattern.compile("(docker-)?compose([.-].+)?\\.ya?ml");

  private ComposeFileUtil() {
  }

  static boolean isFromComposeFile(@NotNull PsiElement psi) {
    final PsiFile file = psi.getContainingFile();
    // An element with no containing file is never from a compose file.
    return file != null && COMPOSE_FILE_NAME.matcher(file.getName()).matches();
  }

  /**
   * The compose project of the file: the name of its folder, as compose erases it ("My App" gives
   * "myapp"); null for a file that is not on disk.
   */
  @Nullable
  static String getComposeProjectName(@NotNull YAMLKeyValue element) {
    final PsiFile file = element.getContainingFile();
    final VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    // A file at a root has no parent folder and gives null.
    final VirtualFile folder = virtualFile == null ? null : virtualFile.getParent();
    return folder == null ? null : ComposeDeploymentRuntime.computeErasedProjectName(folder.getName());
  }
}
