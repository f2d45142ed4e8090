package com.intellij.docker.remoteDebug;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapts the debug run configurations of one kind (the adaptee class) to Docker: recognises the
 * commands that such a debugger can attach to, and binds the ports the configuration connects to.
 */
public abstract class RemoteServerRequestAdapterFactory {
  public static final ExtensionPointName<RemoteServerRequestAdapterFactory> EP_NAME =
    new ExtensionPointName<>("com.intellij.docker.remoteServerRequestAdapterFactory");

  private final Class<? extends RunConfiguration> myAdapteeClass;

  protected RemoteServerRequestAdapterFactory(@NotNull Class<? extends RunConfiguration> adapteeClass) {
    myAdapteeClass = adapteeClass;
  }

  /**
   * The first registered factory that recognises the command line, or null.
   */
  public static @Nullable RemoteServerRequestAdapterFactory findAdapterFactory(@NotNull String commandLine) {
    // recognizeCommandLine may be called on every registered factory, in registration order, until
    // one returns non-null.
    return EP_NAME.findFirstSafe(factory -> factory.recognizeCommandLine(commandLine) != null);
  }

  /**
   * The first registered factory whose adaptee class the configuration is, or null.
   */
  public static @Nullable RemoteServerRequestAdapterFactory findForConfiguration(@NotNull RunConfiguration configuration) {
    // isInstance also matches subclasses of the adaptee class.
    return EP_NAME.findFirstSafe(factory -> factory.myAdapteeClass.isInstance(configuration));
  }

  public abstract @Nullable RemoteServerRequest createAdapter();

  public abstract @Nullable CommandLineAdjuster recognizeCommandLine(@NotNull String commandLine);

  /**
   * Takes the ports from the run configuration into the request's port mappings.
   */
  public abstract void bind(@NotNull RemoteServerRequest adapter, @NotNull RunConfiguration adaptee);

  /**
   * Rewrites a command so that it starts under the debugger.
   */
  public interface CommandLineAdjuster {
    @Nullable ConfigurationType getConfigurationType();

    boolean canAdjust(@NotNull String baseCommand);

    boolean understandsRequest(@NotNull RemoteServerRequest request);

    @NotNull String adjust(@NotNull String baseCommand, @NotNull RemoteServerRequest request);
  }
}
