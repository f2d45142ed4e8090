/*
 * Registers a runtime library root provider that points at a temp stubs folder, then checks what
 * `applyNewStubsPath` does to a project when the stubs move elsewhere. The static `ourStubs` field
 * links the test to `Stubs`, so it must be set before the extension is asked for roots. The test
 * opens one stub file and one project file and maps the old stubs folder to Git. After the call,
 * it expects only the project file to stay open and the Git mapping to point at the new folder.
 */
package com.jetbrains.php.config.library;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsDirectoryMapping;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PhpRuntimeLibraryRootsProviderTest {
  /**
   * Written by the test before the provider is registered; `Stubs` reads it each time roots are
   * asked for.
   */
  private static Path ourStubs;

  /** The runtime's stub roots: the folder the test makes. */
  public static final class Stubs implements PhpLibraryRootProvider {
    @Override
    public Stream<VirtualFile> getLibraryRoots(Project project) {
      // `refreshAndFindFileByPath` lets the VFS see a folder that was only just created on disk.
      return Stream.of(LocalFileSystem.getInstance().refreshAndFindFileByPath(ourStubs.toString()));
    }

    @Override
    public boolean isRuntime() {
      return true;
    }
  }

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void newStubsPathClosesOldStubFilesAndMovesGitMapping(@TempDir Path temp) throws Exception {
    ourStubs = Files.createDirectories(temp.resolve("stubs"));
    // One stub file under standard/, so that an editor is open inside the old stubs folder.
    Path standard = Files.writeString(Files.createDirectories(ourStubs.resolve("standard")).resolve("standard.php"), "<?php\n");
    Path base = Files.createDirectories(temp.resolve("project"));
    Path own = Files.writeString(base.resolve("index.php"), "<?php\n");
    // Creates new-stubs/.git and returns its parent, so the new stubs folder holds a .git
    // directory.
    Path newStubs = Files.createDirectories(temp.resolve("new-stubs/.git")).getParent();
    PhpLibraryRoot root = new PhpLibraryRoot();
    // The extension names its implementation by class name; `Stubs` is a public class with an
    // implicit public no-argument constructor.
    root.implementation = Stubs.class.getName();
    Disposable disposable = Disposer.newDisposable();
    // Tied to `disposable`, so the finally block unregisters the extension even if an assertion
    // fails.
    PhpLibraryRoot.EP_NAME.getPoint().registerExtension(root, disposable);
    try {
      MockProject project = new MockProject("project", base.toString(), false);
      VirtualFile stubFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(standard.toString());
      VirtualFile ownFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(own.toString());
      FileEditorManager editors = FileEditorManager.getInstance(project);
      editors.openTextEditor(new OpenFileDescriptor(project, stubFile), false);
      editors.openTextEditor(new OpenFileDescriptor(project, ownFile), false);
      ProjectLevelVcsManager vcs = ProjectLevelVcsManager.getInstance(project);
      vcs.setDirectoryMappings(List.of(new VcsDirectoryMapping(ourStubs.toString(), "Git")));

      // The old path is the folder that holds the open stub file and the Git mapping.
      PhpRuntimeLibraryRootsProvider.applyNewStubsPath(ourStubs.toString(), newStubs.toString(), project);

      // Only index.php is still open; the file under the old stubs folder has been closed.
      assertEquals(List.of(ownFile), List.of(editors.getOpenFiles()));
      // The mapping keeps its VCS name but now points at the new stubs folder.
      assertEquals(List.of(new VcsDirectoryMapping(newStubs.toString(), "Git")), vcs.getDirectoryMappings());
    }
    finally {
      Disposer.dispose(disposable);
    }
  }
}
