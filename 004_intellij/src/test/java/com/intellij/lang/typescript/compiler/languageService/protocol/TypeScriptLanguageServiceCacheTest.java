/*
 * Checks how TypeScriptLanguageServiceCache turns update and reload commands into what is sent to
 * the TypeScript server. Each test builds a cache over a mock project rooted in a temporary
 * folder, writes real files there and feeds updateCacheAndGetServiceObject a map of file
 * timestamps and a map of unsaved documents. The cache remembers what it last sent per file, so
 * calls depend on their order: the first sight of a file opens it, an unchanged timestamp sends
 * nothing, a newer one sends a change, and a reload of a file the cache tracks is dropped.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptChangeCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptChangeRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandSetRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptLanguageServiceUpdateCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadFileCommand;
import com.intellij.mock.MockProject;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class TypeScriptLanguageServiceCacheTest {
  @TempDir
  Path dir;

  /**
   * Unwraps a command set that must carry exactly one nested request: reduce calls fail as soon as
   * a second key appears, and get() throws if there is none.
   */
  private static JSLanguageServiceObject single(JSLanguageServiceObject set) {
    return assertInstanceOf(TypeScriptCommandSetRequest.class, set).nestedRequests.keySet().stream().reduce((a, b) -> fail("one request expected")).get();
  }

  @Test
  void anOpenFileIsSentItsChangedTextAndNotReloaded() throws Exception {
    // Loads the plugins before the cache and mock project are made, as every test in this class
    // does first.
    PluginManagerCore.loadPlugins();
    TypeScriptLanguageServiceCache cache = new TypeScriptLanguageServiceCache(new MockProject("p", dir.toString(), false));
    Path path = Files.writeString(dir.resolve("a.ts"), "let a = 1;\nlet b;");
    VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(path);
    Document document = new DocumentImpl("let a = 1;\nlet b;");

    // First sight of the file at timestamp 1: the cache answers with an open command carrying the
    // document's full text and the file's path.
    JSLanguageServiceObject open = cache.updateCacheAndGetServiceObject(new TypeScriptLanguageServiceUpdateCommand(Map.of(file, 1L), Map.of(file, document)));
    TypeScriptOpenEditorCommand openCommand = assertInstanceOf(TypeScriptOpenEditorCommand.class, single(open));
    assertEquals("let a = 1;\nlet b;", openCommand.arguments.fileContent);
    assertEquals(file.getPath(), openCommand.arguments.file.getPath());

    // an unchanged timestamp sends nothing; a new one sends the new text over the whole old one (2 lines, 6 chars on the last)
    assertNull(cache.updateCacheAndGetServiceObject(new TypeScriptLanguageServiceUpdateCommand(Map.of(file, 1L), Map.of(file, document))));
    document.insertString(0, "const c = 2;\n");
    // The document now has a line inserted in front, and the timestamp moves to 2, so a change is
    // due.
    JSLanguageServiceObject change = cache.updateCacheAndGetServiceObject(new TypeScriptLanguageServiceUpdateCommand(Map.of(file, 2L), Map.of(file, document)));
    TypeScriptChangeRequestArgs args = assertInstanceOf(TypeScriptChangeCommand.class, single(change)).arguments;
    assertEquals("const c = 2;\nlet a = 1;\nlet b;", args.insertString);
    assertEquals(1, args.line);
    assertEquals(1, args.offset);
    assertEquals(2, args.endLine);
    assertEquals(7, args.endOffset);

    // the server keeps the open file in step, so a reload of it is dropped; a file it does not have is reloaded
    assertNull(cache.updateCacheAndGetServiceObject(new TypeScriptReloadFileCommand(file)));
    VirtualFile other = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("b.ts"), ""));
    TypeScriptReloadFileCommand reload = new TypeScriptReloadFileCommand(other);
    // The untracked file's command passes through unchanged: the very object given is returned.
    assertSame(reload, cache.updateCacheAndGetServiceObject(reload));
  }

  @Test
  void aChangedFileWithoutADocumentDoesNotStopTheBatch() throws Exception {
    PluginManagerCore.loadPlugins();
    TypeScriptLanguageServiceCache cache = new TypeScriptLanguageServiceCache(new MockProject("p", dir.toString(), false));
    VirtualFile saved = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("a.ts"), "let a;"));
    VirtualFile other = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve("b.ts"), "let b;"));
    // Opens a.ts at timestamp 1 with a document, so the cache tracks it from here on.
    cache.updateCacheAndGetServiceObject(new TypeScriptLanguageServiceUpdateCommand(Map.of(saved, 1L), Map.of(saved, new DocumentImpl("let a;"))));

    // the saved file has a new timestamp but no unsaved document; the other file is still opened
    JSLanguageServiceObject open = cache.updateCacheAndGetServiceObject(new TypeScriptLanguageServiceUpdateCommand(
      Map.of(saved, 2L, other, 1L), Map.of(other, new DocumentImpl("let b;"))));
    // Only one request comes out, the open of b.ts; a.ts adds none to the batch.
    assertEquals("let b;", assertInstanceOf(TypeScriptOpenEditorCommand.class, single(open)).arguments.fileContent);
  }
}
