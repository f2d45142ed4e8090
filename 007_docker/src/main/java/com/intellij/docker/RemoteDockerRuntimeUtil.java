package com.intellij.docker;

import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.remoteServer.util.AgentTaskExecutor;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.Function;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies files out of containers: a container path comes as a tar archive whose entries start with
 * the path's last name; they are unpacked under a local folder, optionally renamed.
 */
public final class RemoteDockerRuntimeUtil {
  private RemoteDockerRuntimeUtil() {
  }

  /**
   * Unpacks the container's resource into the target folder. A top-level name found in the mapping is
   * renamed, except the one named by ignoreMappingFor.
   */
  public static void download(@NotNull DockerAgentApplication application,
                              @NotNull AgentTaskExecutor agentExecutor,
                              @NotNull String resourcePath,
                              @NotNull File targetFile,
                              @Nullable Map<String, String> remoteToLocalPathName,
                              @Nullable String ignoreMappingFor) throws IOException, ServerRuntimeException {
    // Deleted in the finally block, also when the copy or the extraction fails.
    File tarFile = Files.createTempFile("docker-download", ".tar").toFile();
    try {
      agentExecutor.execute(() -> {
        try (InputStream archive = application.copyArchiveFromContainer(resourcePath)) {
          // REPLACE_EXISTING is needed because createTempFile already made the file; without it
          // Files.copy fails with FileAlreadyExistsException.
          Files.copy(archive, tarFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e) {
          // The lambda cannot throw IOException, so it leaves wrapped, keeping the message.
          throw new IllegalStateException(e.getMessage(), e);
        }
        return null;
      });
      extractTar(tarFile, resourcePath, targetFile, relative -> {
        if (remoteToLocalPathName == null) return relative;
        // Only the first name is looked up, e.g. with {"lib": "libs"} "lib/a/b" becomes
        // "libs/a/b"; names not in the map, and ignoreMappingFor, pass unchanged.
        int slash = relative.indexOf('/');
        String head = slash < 0 ? relative : relative.substring(0, slash);
        String mapped = head.equals(ignoreMappingFor) ? null : remoteToLocalPathName.get(head);
        return mapped == null ? relative : replacePathPrefix(relative, mapped);
      });
    }
    finally {
      Files.deleteIfExists(tarFile.toPath());
    }
  }

  /**
   * Unpacks the entries under the resource's last name into the target folder; the function, when
   * given, maps each path below that name to the local one.
   */
  public static void extractTar(@NotNull File tarFile,
                                @NotNull String resourcePath,
                                @NotNull File targetFile,
                                @Nullable Function<String, String> remoteToLocalPath) throws IOException {
    // Trailing slashes are dropped first, so "/app/out/" and "/app/out" both give the root "out".
    String trimmed = resourcePath.replaceAll("/+$", "");
    String root = trimmed.substring(trimmed.lastIndexOf('/') + 1);
    try (TarArchiveInputStream tar = new TarArchiveInputStream(Files.newInputStream(tarFile.toPath()))) {
      TarArchiveEntry entry;
      while ((entry = tar.getNextEntry()) != null) {
        // Directory entries end with "/"; stripping it lets them compare like files.
        String name = entry.getName().replaceAll("/+$", "");
        // Entries outside the root name are skipped.
        if (!name.equals(root) && !name.startsWith(root + "/")) continue;
        // The root entry itself maps to the target folder and is never passed to the mapping
        // function.
        String relative = name.equals(root) ? "" : name.substring(root.length() + 1);
        if (remoteToLocalPath != null && !relative.isEmpty()) relative = remoteToLocalPath.fun(relative);
        File out = relative.isEmpty() ? targetFile : new File(targetFile, relative);
        // A path that climbs out of the target folder with ".." ends the extraction with an
        // IOException; entries written before it stay.
        if (!out.toPath().normalize().startsWith(targetFile.toPath().normalize())) {
          throw new IOException("Archive entry outside the target folder: " + entry.getName());
        }
        if (entry.isDirectory()) {
          Files.createDirectories(out.toPath());
        }
        else {
          File parent = out.getParentFile();
          // Parents are made for each file, since an archive need not list a file's directory
          // before it.
          if (parent != null) Files.createDirectories(parent.toPath());
          try (OutputStream stream = Files.newOutputStream(out.toPath())) {
            // The tar stream yields only the current entry's bytes here.
            tar.transferTo(stream);
          }
        }
      }
    }
  }

  /**
   * Replaces the first name of the path, e.g. ("lib/a/b", "libs") gives "libs/a/b".
   */
  public static @NotNull String replacePathPrefix(@NotNull String path, @NotNull String newPrefix) {
    int slash = path.indexOf('/');
    // Without a slash the whole path is replaced, e.g. ("lib", "libs") gives "libs".
    return slash < 0 ? newPrefix : newPrefix + path.substring(slash);
  }
}
