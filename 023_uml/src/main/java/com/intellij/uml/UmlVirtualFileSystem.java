package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file system of diagrams that are not saved: {@code uml://PROVIDER_ID/FQN}. One path is one
 * file, so showing the same element with the same provider reuses its file.
 */
public final class UmlVirtualFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "uml";
  private static final Key<Boolean> INITIALIZED = Key.create("UmlVirtualFileSystem.initialized");

  /**
   * A concurrent map, so that lookups of one path from several threads at once give the same file.
   * Files are never removed from it.
   */
  private final Map<String, UmlVirtualFile> myFiles = new ConcurrentHashMap<>();

  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  @Override
  public UmlVirtualFile findFileByPath(String path) {
    // Never null: any path gives a file, made on its first lookup and reused afterwards.
    return myFiles.computeIfAbsent(path, p -> new UmlVirtualFile(this, p));
  }

  /** Marks the file as set up by its action, so that opening it does not set it up again. */
  public static void setInitialized(@NotNull UmlVirtualFile file) {
    file.putUserData(INITIALIZED, Boolean.TRUE);
  }

  public static boolean isInitialized(@NotNull UmlVirtualFile file) {
    // A file that was never marked reads as false.
    return Boolean.TRUE.equals(file.getUserData(INITIALIZED));
  }

  /** A diagram that is not saved: the provider id and the element's name make its path. */
  public static final class UmlVirtualFile extends VirtualFile {
    private final UmlVirtualFileSystem myFileSystem;
    private final String myPath;
    /**
     * The volatile fields let a value set on one thread be seen on another.
     */
    private volatile String myPresentableName;
    private volatile Project myProject;
    private volatile DiagramBuilder myBuilder;

    UmlVirtualFile(@NotNull UmlVirtualFileSystem fileSystem, @NotNull String path) {
      myFileSystem = fileSystem;
      myPath = path;
    }

    @Override
    public @NotNull String getName() {
      // The path stands as the name until a presentable name is set.
      return myPresentableName != null ? myPresentableName : myPath;
    }

    @Override
    public VirtualFile getParent() {
      return null;
    }

    @Override
    public @NotNull String getPath() {
      return myPath;
    }

    @Override
    public @NotNull VirtualFileSystem getFileSystem() {
      return myFileSystem;
    }

    @Override
    public FileType getFileType() {
      return DiagramFileType.INSTANCE;
    }

    /** The provider id: the first part of the path. */
    @NotNull
    public String getProviderId() {
      int slash = myPath.indexOf('/');
      // "ID/a.b.C" gives "ID"; a path without a slash is all provider id.
      return slash < 0 ? myPath : myPath.substring(0, slash);
    }

    public void setPresentableName(@NotNull String name) {
      myPresentableName = name;
    }

    @Nullable
    public Project getProject() {
      return myProject;
    }

    public void setProject(@Nullable Project project) {
      myProject = project;
    }

    @Nullable
    public DiagramBuilder getBuilder() {
      return myBuilder;
    }

    public void setBuilder(@Nullable DiagramBuilder builder) {
      myBuilder = builder;
    }
  }
}
