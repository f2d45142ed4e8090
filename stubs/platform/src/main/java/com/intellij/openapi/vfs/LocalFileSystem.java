// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** The files of the local disk, read and written through java.nio. */
public class LocalFileSystem extends VirtualFileSystem {
  private static final LocalFileSystem ourInstance = new LocalFileSystem();

  public static LocalFileSystem getInstance() {
    return ourInstance;
  }

  /** The file at the path, or null when nothing is there. */
  public @Nullable VirtualFile findFileByNioFile(@NotNull Path path) {
    Path absolute = path.toAbsolutePath().normalize();
    // Each look-up makes a new LocalFile that equals others only by path, whereas the platform
    // hands back one cached VirtualFile instance per file.
    return Files.exists(absolute) ? new LocalFile(absolute) : null;
  }

  public @Nullable VirtualFile findFileByIoFile(@NotNull java.io.File file) {
    return findFileByNioFile(file.toPath());
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    return findFileByNioFile(Path.of(path));
  }

  private static final class LocalFile extends VirtualFile {
    private final Path myPath;

    private LocalFile(Path path) {
      myPath = path;
    }

    @Override
    public @NotNull String getName() {
      Path name = myPath.getFileName();
      return name == null ? myPath.toString() : name.toString();
    }

    @Override
    public VirtualFile getParent() {
      Path parent = myPath.getParent();
      return parent == null ? null : new LocalFile(parent);
    }

    @Override
    public @NotNull String getPath() {
      return myPath.toString().replace('\\', '/');
    }

    @Override
    public @NotNull VirtualFileSystem getFileSystem() {
      return ourInstance;
    }

    @Override
    public boolean isDirectory() {
      return Files.isDirectory(myPath);
    }

    @Override
    public boolean isValid() {
      return Files.exists(myPath);
    }

    @Override
    public VirtualFile[] getChildren() {
      if (!isDirectory()) return EMPTY_ARRAY;
      try (Stream<Path> children = Files.list(myPath)) {
        return children.sorted().map(LocalFile::new).toArray(VirtualFile[]::new);
      }
      catch (IOException e) {
        return EMPTY_ARRAY;
      }
    }

    @Override
    public VirtualFile findChild(@NotNull String name) {
      Path child = myPath.resolve(name);
      return Files.exists(child) ? new LocalFile(child) : null;
    }

    @Override
    public @NotNull VirtualFile findOrCreateChildData(Object requestor, @NotNull String name) throws IOException {
      Path child = myPath.resolve(name);
      if (!Files.exists(child)) Files.createFile(child);
      return new LocalFile(child);
    }

    @Override
    public @NotNull VirtualFile createChildDirectory(Object requestor, @NotNull String name) throws IOException {
      return new LocalFile(Files.createDirectories(myPath.resolve(name)));
    }

    @Override
    public void delete(Object requestor) throws IOException {
      Files.delete(myPath);
    }

    @Override
    public void setBinaryContent(byte @NotNull [] content) throws IOException {
      Files.write(myPath, content);
    }

    @Override
    public byte @NotNull [] contentsToByteArray() throws IOException {
      return Files.readAllBytes(myPath);
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof LocalFile && ((LocalFile)o).myPath.equals(myPath);
    }

    @Override
    public int hashCode() {
      return myPath.hashCode();
    }
  }

  /** The stand-in file system reads the disk on each look-up, so there is nothing to refresh first. */
  public VirtualFile refreshAndFindFileByPath(String path) {
    return findFileByPath(path);
  }
}
