package com.intellij.docker.remote.run.runtime;

import com.intellij.docker.remoteRunRuntime.WrappedInternalServerErrorException;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.io.FileUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers of remote runs in Docker: container paths, and failures turned into the exceptions that
 * run code declares.
 */
public final class DockerUtil {
  private DockerUtil() {
  }

  /**
   * A path in the form containers use: "/" separated, a Windows drive "C:" as "/c".
   */
  public static @NotNull String toUnixPath(@NotNull String path) {
    String result = FileUtil.toSystemIndependentName(path);
    // "C:\work\app" becomes "C:/work/app", then "/c/work/app". Only a letter followed by ':' at
    // the very start is rewritten.
    if (result.length() >= 2 && result.charAt(1) == ':' && Character.isLetter(result.charAt(0))) {
      result = "/" + Character.toLowerCase(result.charAt(0)) + result.substring(2);
    }
    return result;
  }

  /**
   * The daemon's error as a failure to run, with the daemon's message.
   */
  public static @NotNull ExecutionException propagateInternalServerErrorException(@NotNull WrappedInternalServerErrorException e) {
    // The daemon's message lives on the cause; the wrapper itself is used only when there is none.
    Throwable cause = e.getCause() != null ? e.getCause() : e;
    return new ExecutionException(cause.getMessage(), cause);
  }

  /**
   * A failure to reach Docker or to prepare the run, as a failure to run.
   */
  public static @NotNull ExecutionException propagateRemoteSdkException(@NotNull Exception e) {
    return new ExecutionException(e.getMessage(), e);
  }

  /**
   * Throws the cause of the runtime exception when it is of the given class; otherwise hands the
   * runtime exception back for the caller to throw.
   */
  public static <T extends RuntimeException, E extends Throwable> @NotNull T propagateRuntimeExceptionCause(@NotNull T e,
                                                                                                           @NotNull Class<E> causeClass)
    throws E {
    // A null cause or one of another class is never an instance, so the runtime exception comes
    // back for the caller to throw.
    if (causeClass.isInstance(e.getCause())) throw causeClass.cast(e.getCause());
    return e;
  }
}
