package com.jetbrains.php.tools.quality;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.jetbrains.php.config.interpreters.PhpSdkFileTransfer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs a quality tool and hands its output to the message processor, line by line. */
public final class QualityToolProcessCreator {
  private QualityToolProcessCreator() {
  }

  /**
   * Runs the tool with the options in the working directory. A file on the black list is not checked; a tool that runs
   * past its time is stopped and leaves a timeout error.
   */
  public static void runToolProcess(QualityToolAnnotatorInfo<?> info, QualityToolBlackList blackList,
                                    QualityToolMessageProcessor messageProcessor, String workingDirectory,
                                    PhpSdkFileTransfer transfer, List<String> options) throws ExecutionException {
    // A run over the project has no original file, so it is never skipped here.
    if (info.getOriginalFile() != null && blackList != null && blackList.containsFile(info.getOriginalFile())) return;
    GeneralCommandLine commandLine = new GeneralCommandLine(info.getToolPath());
    commandLine.addParameters(options);
    if (workingDirectory != null) commandLine.setWorkDirectory(workingDirectory);
    // The output is decoded as UTF-8 both here and in the reader.
    commandLine.setCharset(StandardCharsets.UTF_8);
    Process process = commandLine.createProcess();
    // The output is read on its own thread, so waitFor can time the tool while its output is
    // drained. A full pipe would otherwise block the tool.
    Thread reader = new Thread(() -> {
      try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
        String line;
        while ((line = output.readLine()) != null) messageProcessor.parseLine(line + QualityToolAnnotator.NEW_LINE);
      }
      catch (IOException ignored) {
        // the process was stopped
      }
    }, "Output of " + info.getToolPath());
    reader.start();
    // The error output is read and thrown away, so the tool never blocks on a full error pipe.
    Thread errorReader = new Thread(() -> {
      try (InputStream errors = process.getErrorStream()) {
        errors.transferTo(OutputStream.nullOutputStream());
      }
      catch (IOException ignored) {
        // the process was stopped
      }
    }, "Errors of " + info.getToolPath());
    errorReader.start();
    try {
      // The timeout is in milliseconds, from the configuration.
      if (!process.waitFor(info.getTimeout(), TimeUnit.MILLISECONDS)) {
        process.destroyForcibly();
        // Messages parsed before the stop remain. done() is not called, so an XML processor never
        // parses its report.
        messageProcessor.setInternalError(QualityToolMessageProcessor.ErrorMessageType.TIMEOUT,
                                          info.getInspection().getToolName() + " did not finish within " + info.getTimeout() + " ms");
        return;
      }
      // All output is parsed before done() runs.
      reader.join();
    }
    catch (InterruptedException e) {
      process.destroyForcibly();
      // Restores the interrupt flag for the caller.
      Thread.currentThread().interrupt();
      throw new ExecutionException(e.getMessage());
    }
    // Runs only after the tool finished in time.
    messageProcessor.done();
  }
}
