/*
 * Keeps a per-project history of executed HTTP requests. The history lives in an HTTP request file
 * in a directory next to the project file, and response bodies are saved as sibling files in that
 * directory. addToHistory runs inside a write action and an undoable command. It gets the log
 * through getLogFile, which caches a smart pointer guarded by synchronized methods, then writes
 * the response body to a timestamped file and prepends the converted request to the log document.
 * When the log is full, it drops the oldest blocks, deletes their relative response files and
 * later removes references to those files in the background. findFile creates the directory and
 * the log file on demand.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.codeInsight.actions.ReformatCodeProcessor;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.execution.RestClientResponse;
import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.httpClient.http.request.HttpRequestFileUtils;
import com.intellij.httpClient.http.request.HttpRequestPsiConverter;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.HttpRequestPsiUtils;
import com.intellij.httpClient.http.request.psi.HttpDifferenceFile;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.model.search.SearchContext;
import com.intellij.model.search.SearchService;
import com.intellij.model.search.TextOccurrence;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.UndoConfirmationPolicy;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.FileIndexFacade;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.project.ProjectKt;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.Plow;
import com.intellij.util.SmartList;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class HttpRequestHistoryManager implements Disposable {

  private static final Logger LOG = Logger.getInstance(HttpRequestHistoryManager.class);
  /**
   * Directory name that getDefaultDirectoryPath resolves against the directory holding the project
   * file.
   */
  private static final String DEFAULT_HTTP_REQUESTS_ROOT = "httpRequests";
  private static final String DEFAULT_LOG_FILE_NAME =
    PathUtil.makeFileName("http-requests-log", HttpRequestFileType.INSTANCE.getDefaultExtension());
  /**
   * Joined with TIME_FORMAT by timeToFileName to form the prefix of each saved response file name.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
  private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HHmmss");
  /**
   * Before prepending, addToHistory trims the log when it already holds this many blocks, so after
   * insertion it holds at most this many.
   */
  private static final int CAPACITY = 50;

  private final @NotNull Project myProject;
  /**
   * Cached pointer to the log file, null until getLogFile or setLogFile assigns it; only
   * synchronized methods read or write it.
   */
  private @Nullable SmartPsiElementPointer<HttpRequestPsiFile> myLogFilePointer;

  public HttpRequestHistoryManager(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public void dispose() {
  }

  public static HttpRequestHistoryManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, HttpRequestHistoryManager.class);
  }

  /**
   * Prefers the parent of the cached log file and falls back to the default directory, without
   * creating anything on disk.
   */
  public synchronized @NotNull String getLogDirectoryPath() {
    if (myLogFilePointer != null) {
      HttpRequestPsiFile file = myLogFilePointer.getElement();
      String directory = file != null ? PathUtil.getParentPath(file.getVirtualFile().getPath()) : null;
      if (StringUtil.isNotEmpty(directory)) return directory;
    }
    // Converts separators to '/' so that both branches return VFS-style paths.
    String s = getDefaultDirectoryPath(myProject).toString().replace(File.separatorChar, '/');
    return s;
  }

  /**
   * Pure path computation from the project store; the directory may not exist yet.
   */
  public static @NotNull Path getDefaultDirectoryPath(@NotNull Project project) {
    Path path = ProjectKt.getStateStore(project)
      .getProjectFilePath()
      .getParent()
      .resolve(DEFAULT_HTTP_REQUESTS_ROOT);
    return path;
  }

  /**
   * Needs read access. Returns the existing file of that name, or else creates missing parent
   * directories and the file in a write action wrapped by computeUpdateAwareAction, which can
   * propagate IOException.
   */
  public static @NotNull VirtualFile findFile(@NotNull Project project, @NotNull String fileName) throws IOException {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    Path rootPath = HttpRequestHistoryManager.getDefaultDirectoryPath(project);
    VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(rootPath.resolve(fileName));
    // A directory with this name is not returned; control falls through to the creation path.
    if (file != null && !file.isDirectory()) return file;

    VirtualFile file1 = HttpRequestUpdateManager.computeUpdateAwareAction(project, IOException.class, () ->
      WriteAction.compute(() -> {
        // For a plain file name, the parent of the resolved path is the root directory itself.
        VirtualFile dir = VfsUtil.createDirectoryIfMissing(rootPath.resolve(fileName).getParent().toString());
        return Objects.requireNonNull(dir).findOrCreateChildData(LocalFileSystem.getInstance(), fileName);
      }));
    return file1;
  }

  /**
   * @see #addToHistory(RestClientRequest, RestClientResponse, HttpRequestPostProcessor)
   */
  public void addToHistory(@NotNull RestClientRequest request, @Nullable RestClientResponse response) {
    addToHistory(request, response, HttpRequestPostProcessor.EMPTY_PROCESSOR);
  }

  public void addToHistory(@NotNull RestClientRequest request,
                           @Nullable RestClientResponse response,
                           @NotNull HttpRequestPostProcessor processor) {
    // Captured before the write action is requested; it becomes the timestamp in the response file
    // name.
    final long time = System.currentTimeMillis();
    final Runnable runnable = () -> {
      // On every path through the runnable, the processor receives exactly one onResponseExecuted
      // call: a message here, null when the log is unavailable, or the saved file name.
      if (!request.config.isLogResponse()) {
        processor.onResponseExecuted(RestClientBundle.message("rest.client.cannot.execute.response.processor.log.disabled"));
        return;
      }

      final HttpRequestPsiFile logFile;
      try {
        logFile = getLogFile();
      }
      catch (HttpRequestInvalidLogFileException ex) {
        LOG.warn("Cannot save HTTP request because log file doesn't exists");
        processor.onResponseExecuted(null);
        return;
      }

      // A missing directory only skips saving the body and deleting old response files; the
      // request itself is still logged.
      final VirtualFile logDirectory = logFile.getParent() != null ? logFile.getParent().getVirtualFile() : null;
      if (logDirectory == null) {
        LOG.warn("Cannot save response output because log directory is invalid");
      }

      // Null when there is no response, no directory, empty content or an IO failure; the
      // converter then receives null.
      final String fileName = response != null && logDirectory != null ? createResponseFile(response, logDirectory, time) : null;
      if (LOG.isDebugEnabled() && StringUtil.isNotEmpty(fileName)) {
        LOG.debug("Saved response output in '" + fileName + "'");
      }
      // The processor is notified before the log document is changed.
      processor.onResponseExecuted(fileName);

      final String text = HttpRequestPsiConverter.toPsiHttpRequest(request, fileName);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Saving: '" + text + "'");
      }

      final PsiDocumentManager manager = PsiDocumentManager.getInstance(logFile.getProject());
      final Document document = manager.getDocument(logFile);

      if (document != null) {
        final HttpRequestBlock[] requests = HttpRequestPsiUtils.getRequestBlocks(logFile);
        // With a capacity of 50 and 50 existing blocks, blocks from index 49 through the last are
        // removed, 49 remain, and the insert below brings the count back to 50.
        if (requests.length >= getMaxHistorySize()) {
          if (logDirectory != null) {
            // Response files are collected from the block at index capacity-1 and every following
            // sibling block, matching the text range deleted below.
            HttpRequestUpdateManager.runUpdateAwareAction(myProject, () -> deleteHistoryFiles(logDirectory, requests[getMaxHistorySize() - 1]));
          }
          final TextRange range = HttpRequestPsiUtils.getRequestsRange(requests[getMaxHistorySize() - 1], requests[requests.length - 1]);
          // If something follows the last block, deletion stops at the range end; otherwise it
          // runs to the document end so trailing text goes too.
          final boolean hasNextElement = HttpRequestPsiUtils.getNextSiblingIgnoreWhitespace(requests[requests.length - 1], true) != null;
          final int endOffset = hasNextElement ? range.getEndOffset() : document.getTextLength();
          document.deleteString(range.getStartOffset(), endOffset);
        }
        // Offset 0 keeps the newest request at the top of the log.
        document.insertString(0, text);
        // Commits the PSI so later searches see the change, and writes the document to disk.
        HttpRequestUpdateManager.runUpdateAwareAction(myProject, () -> {
          manager.commitDocument(document);
          FileDocumentManager.getInstance().saveDocument(document);
        });
      }
    };

    // Wrapping the runnable in a command makes all the document edits one named undo step.
    ApplicationManager.getApplication()
      .runWriteAction(() ->
                        CommandProcessor.getInstance().executeCommand(myProject, runnable, getActionTitle(), null, UndoConfirmationPolicy.DEFAULT, false));
  }

  /**
   * Each path is handled independently; a failure is logged and the loop moves on. References are
   * removed only after their file has actually been deleted.
   */
  private void deleteHistoryFiles(@NotNull VirtualFile directory, @Nullable HttpRequestBlock request) {
    final List<String> toDelete = collectFilesToDelete(directory, request);
    for (String path : toDelete) {
      try {
        final VirtualFile response = directory.getFileSystem().findFileByPath(path);
        if (response == null) {
          LOG.debug("File with response output doesn't exists ('" + path + "')");
          continue;
        }
        response.delete(this);
        LOG.debug("Deleted " + path);
        if (request != null) {
          deleteReferencesToFile(request, response);
        }
      }
      catch (Exception e) {
        LOG.warn("Cannot delete response output file ('" + path + "')", e);
      }
    }
  }

  /**
   * Runs in two phases. A non-blocking read action in smart mode collects the matching
   * HttpDifferenceFile elements as smart pointers. Then, on the UI thread, a write command deletes
   * them. The pointers let the elements survive PSI changes between the phases, and elements that
   * disappear are logged rather than deleted.
   */
  private static void deleteReferencesToFile(@NotNull HttpRequestBlock request,  @NotNull VirtualFile response) {
    LOG.debug("Want to delete references to " + response.getName());
    ReadAction.nonBlocking(() ->
                             getHttpDifferenceFilePlow(request, response)
                             .map(SmartPointerManager::createPointer)
                             .toList())
      .inSmartMode(request.getProject())
      .finishOnUiThread(ModalityState.defaultModalityState(), list -> {
        WriteCommandAction.writeCommandAction(request.getProject())
          .run(() -> {
            for (SmartPsiElementPointer<HttpDifferenceFile> differenceFilePointer : list) {
              final HttpDifferenceFile differenceFile = differenceFilePointer.getElement();
              if (differenceFile != null) {
                differenceFile.delete();
              }
              else {
                LOG.warn("Lost element between actions" + differenceFilePointer);
              }
            }
          });
      })
      .submit(AppExecutorUtil.getAppExecutorService());

  }

  /**
   * Searches case-insensitively for the response file name in code contexts within the
   * response-reference scope. It keeps occurrences in HTTP request files and maps each to its
   * enclosing HttpDifferenceFile; the non-strict lookup also accepts the element itself.
   */
  private static @NotNull Plow<HttpDifferenceFile> getHttpDifferenceFilePlow(@NotNull HttpRequestBlock request, @NotNull VirtualFile response) {
    Plow<HttpDifferenceFile> plow = Plow.<TextOccurrence>of(processor ->
                                              SearchService.getInstance().searchWord(request.getProject(), response.getName())
                                                .inContexts(SearchContext.IN_CODE)
                                                .inScope(HttpScratchRequestPostProcessor.getResponseReferencesSearchScope(request.getProject()))
                                                .caseSensitive(false)
                                                .buildLeafOccurrenceQuery()
                                                .forEach(processor))
      .filter(textOccurrence -> textOccurrence.getElement().getContainingFile() instanceof HttpRequestPsiFile)
      .map(textOccurrence -> PsiTreeUtil.getParentOfType(((TextOccurrence)textOccurrence).getElement(), HttpDifferenceFile.class, false));
    return plow;
  }

  /**
   * Walks from the given block through its following sibling blocks and collects the relative
   * response paths. Each path is resolved against the directory and canonicalized, and only paths
   * inside the directory are kept; for example, "../x.json" resolves outside it and is dropped.
   * Absolute paths are skipped. A null block yields an empty list.
   */
  private static @NotNull List<String> collectFilesToDelete(@NotNull VirtualFile directory, @Nullable HttpRequestBlock request) {
    final List<String> paths = new SmartList<>();
    while (request != null) {
      final List<HttpDifferenceFile> diffFiles = request.getRequest().getDifferenceFileList();
      for (HttpDifferenceFile diffFile : diffFiles) {
        final HttpFilePath filePath = diffFile.getFilePath();
        if (filePath != null && !OSAgnosticPathUtil.isAbsolute(filePath.getPresentablePath())) {
          final String presentablePath = PathUtil.toSystemIndependentName(filePath.getPresentablePath());
          final String absolutePath = FileUtil.toCanonicalPath(directory.getPath() + "/" + presentablePath, '/');
          // The non-strict check also accepts a path equal to the directory itself.
          if (FileUtil.isAncestor(directory.getPath(), absolutePath, false)) {
            paths.add(absolutePath);
          }
        }
      }
      request = PsiTreeUtil.getNextSiblingOfType(request, HttpRequestBlock.class);
    }
    return paths;
  }

  /**
   * Empty content returns null without creating a file. The status code and content type become
   * part of the file name and choose its extension.
   */
  private @Nullable String createResponseFile(@NotNull RestClientResponse response, @NotNull VirtualFile logDirectory, final long startTimeMs) {
    if (response.getContentLength() == 0) return null;

    final int code = response.getStatusLine().getStatusCode();
    // The file type determines the extension and whether the saved body is reformatted.
    final FileType fileType = HttpRequestFileUtils.findFileType(response.getContentType().getMimeType());

    return HttpRequestUpdateManager.computeUpdateAwareAction(myProject, null, () -> {
      try {
        String timestamp = timeToFileName(startTimeMs);
        final String fileName = unique(logDirectory, code, fileType, timestamp);
        final VirtualFile responseFile = logDirectory.findOrCreateChildData(this, fileName);

        VfsUtil.saveText(responseFile, response.getContent());
        // Plain text, and files too large to load as content, are saved without reformatting.
        if (fileType != PlainTextFileType.INSTANCE && !SingleRootFileViewProvider.isTooLargeForContentLoading(responseFile)) {
          final PsiFile file = PsiManager.getInstance(myProject).findFile(responseFile);
          if (file != null) new ReformatCodeProcessor(file, false).runWithoutProgress();
        }

        return fileName;
      }
      catch (IOException e) {
        LOG.warn("Cannot create file with response output", e);
        // Returning null makes the request be logged without a link to a response file.
        return null;
      }
    });
  }

  /**
   * Builds "<timestamp>.<code>" with the type's extension, for example "T.200.json". If that name
   * is taken, it tries "T-1.200.json", "T-2.200.json" and so on until one is free.
   */
  private static @NotNull String unique(@NotNull VirtualFile root, int code, @NotNull FileType fileType, @NotNull String timestamp) {
    String fileName = PathUtil.makeFileName(timestamp + "." + code, fileType.getDefaultExtension());
    if (root.findChild(fileName) == null) return fileName;
    // The counter starts at 1 and keeps incrementing until findChild reports no existing child of
    // that name.
    int counter = 1;
    while (root.findChild(fileName) != null) {
      fileName = PathUtil.makeFileName(timestamp + "-" + counter + "." + code, fileType.getDefaultExtension());
      counter++;
    }
    return fileName;
  }

  /**
   * Produces date and time joined by 'T' in the formats' default time zone. Subclasses can
   * override it.
   */
  protected @NotNull String timeToFileName(final long startTimeMs) {
    Date date = new Date(startTimeMs);
    final String s = DATE_FORMAT.format(date) + "T" + TIME_FORMAT.format(date);
    return s;
  }

  /**
   * addToHistory uses this value minus one as an array index, so overrides must return at least 1.
   */
  protected int getMaxHistorySize() {
    return CAPACITY;
  }

  /**
   * Resolves the log file again whenever the pointer is unset or its element has vanished. If the
   * file exists but is not HTTP request PSI, a specific exception is thrown when it lies under an
   * ignored directory, or under an excluded directory while that registry flag is set, or when it
   * has another file type. Other cases are logged as errors. Any case that leaves no element ends
   * with the generic exception below.
   */
  public synchronized @NotNull HttpRequestPsiFile getLogFile() throws HttpRequestInvalidLogFileException {
    if (myLogFilePointer == null || myLogFilePointer.getElement() == null) {
      try {
        final VirtualFile log = findFile(myProject, DEFAULT_LOG_FILE_NAME);
        final PsiFile psiFile = PsiManager.getInstance(myProject).findFile(log);
        if (psiFile instanceof HttpRequestPsiFile) {
          myLogFilePointer = SmartPointerManager.getInstance(myProject).createSmartPsiElementPointer((HttpRequestPsiFile)psiFile);
        }
        else {
          if (FileIndexFacade.getInstance(myProject).isUnderIgnored(log)) {
            final VirtualFile parent = getParentByCondition(log, (child) -> FileIndexFacade.getInstance(myProject).isUnderIgnored(child));
            // Reports the topmost ignored ancestor, so the message names the directory that causes
            // the problem.
            throw HttpRequestInvalidLogFileException.createIgnoredLogException(myProject, parent.getPath());
          }
          if (Registry.is("ide.hide.excluded.files") && FileIndexFacade.getInstance(myProject).isExcludedFile(log)) {
            final VirtualFile parent = getParentByCondition(log, (child) -> FileIndexFacade.getInstance(myProject).isExcludedFile(child));
            throw HttpRequestInvalidLogFileException.createExcludedLogException(parent.getPath());
          }
          if (psiFile != null && log.isValid() && !log.isDirectory() && !myProject.isDefault()) {
            throw HttpRequestInvalidLogFileException.createInvalidTypeException(myProject, psiFile.getFileType());
          }

          LOG.error("HTTP Requests Log file is invalid: " + psiFile + ". Path: '" + log.getPresentableUrl() + "', valid: " + log.isValid() +
                    ", dir: " + log.isDirectory() + ", default project: " + myProject.isDefault());
        }
      }
      catch (IOException e) {
        LOG.error(e);
      }
    }
    final HttpRequestPsiFile file = myLogFilePointer != null ? myLogFilePointer.getElement() : null;
    if (file == null) {
      throw new HttpRequestInvalidLogFileException();
    }
    return file;
  }

  /**
   * Climbs the parents while the condition holds and returns the highest one that matches. If the
   * file itself does not match, the file is returned.
   */
  private static @NotNull VirtualFile getParentByCondition(@NotNull VirtualFile file, @NotNull Condition<VirtualFile> condition) {
    VirtualFile target = file;
    while (file != null && condition.value(file)) {
      target = file;
      file = file.getParent();
    }
    VirtualFile file1 = target;
    return file1;
  }

  @TestOnly
  public synchronized void setLogFile(@NotNull HttpRequestPsiFile logfile) {
    myLogFilePointer = SmartPointerManager.getInstance(logfile.getProject()).createSmartPsiElementPointer(logfile);
  }

  @NlsContexts.Command
  private static String getActionTitle() {
    return RestClientBundle.message("http.request.save.log.file.action.title");
  }
}
