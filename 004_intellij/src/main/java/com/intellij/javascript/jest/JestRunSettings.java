/*
 * Holds the immutable settings of a Jest run configuration: interpreter, Jest package, paths,
 * option strings, environment variables, scope and the tests to run. A Builder collects the values
 * through chained setters, and build copies them into a new instance. One builder can therefore
 * make several settings objects. Every value except the Jest package has a non-null default in the
 * builder.
 */
package com.intellij.javascript.jest;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.javascript.jest.scope.JestScopeKind;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.util.NodePackage;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The settings of a Jest run configuration; made with a {@link Builder}. */
public final class JestRunSettings {
  /**
   * Kept as a reference to an interpreter, not a resolved interpreter.
   */
  private final NodeJsInterpreterRef myInterpreterRef;
  /**
   * The only nullable field; JestRunConfiguration.getState rejects a run when it is null or not
   * valid.
   */
  private final NodePackage myJestPackage;
  /**
   * Paths are kept in the system's separator form, as the getter names say; findContextFile treats
   * an empty path as unset.
   */
  private final String myWorkingDir;
  private final String myConfigFile;
  /**
   * Node and Jest options are each kept as a single string, not split into arguments.
   */
  private final String myNodeOptions;
  private final String myJestOptions;
  private final EnvironmentVariablesData myEnvData;
  /**
   * ALL by default, which runs every test regardless of the test file and names.
   */
  private final JestScopeKind myScopeKind;
  private final String myTestFile;
  private final List<String> myTestNames;

  private JestRunSettings(@NotNull Builder builder) {
    myInterpreterRef = builder.myInterpreterRef;
    myJestPackage = builder.myJestPackage;
    myWorkingDir = builder.myWorkingDir;
    myConfigFile = builder.myConfigFile;
    myNodeOptions = builder.myNodeOptions;
    myJestOptions = builder.myJestOptions;
    myEnvData = builder.myEnvData;
    myScopeKind = builder.myScopeKind;
    myTestFile = builder.myTestFile;
    // List.copyOf detaches the settings from the list passed to setTestNames, so later changes to
    // that list do not reach built settings; it also throws on a null element.
    myTestNames = List.copyOf(builder.myTestNames);
  }

  public @NotNull NodeJsInterpreterRef getInterpreterRef() {
    return myInterpreterRef;
  }

  public @Nullable NodePackage getJestPackage() {
    return myJestPackage;
  }

  public @NotNull String getWorkingDirSystemDependentPath() {
    return myWorkingDir;
  }

  public @NotNull String getConfigFileSystemDependentPath() {
    return myConfigFile;
  }

  public @NotNull String getNodeOptions() {
    return myNodeOptions;
  }

  public @NotNull String getJestOptions() {
    return myJestOptions;
  }

  public @NotNull EnvironmentVariablesData getEnvData() {
    return myEnvData;
  }

  public @NotNull JestScopeKind getScopeKind() {
    return myScopeKind;
  }

  public @NotNull String getTestFileSystemDependentPath() {
    return myTestFile;
  }

  /** The names of the suite or test to run: the enclosing suites' names, then its own. */
  public @NotNull List<String> getTestNames() {
    return myTestNames;
  }

  /**
   * Each setter stores its value and returns the builder so calls can be chained; the field
   * defaults are what a fresh configuration starts with.
   */
  public static final class Builder {
    private NodeJsInterpreterRef myInterpreterRef = NodeJsInterpreterRef.create("");
    /**
     * Left null by default, unlike every other field here.
     */
    private NodePackage myJestPackage;
    private String myWorkingDir = "";
    private String myConfigFile = "";
    private String myNodeOptions = "";
    private String myJestOptions = "";
    private EnvironmentVariablesData myEnvData = EnvironmentVariablesData.DEFAULT;
    private JestScopeKind myScopeKind = JestScopeKind.ALL;
    private String myTestFile = "";
    /**
     * setTestNames keeps the caller's list as is until build copies it.
     */
    private List<String> myTestNames = List.of();

    public Builder setInterpreterRef(@NotNull NodeJsInterpreterRef interpreterRef) {
      myInterpreterRef = interpreterRef;
      return this;
    }

    public Builder setJestPackage(@Nullable NodePackage jestPackage) {
      myJestPackage = jestPackage;
      return this;
    }

    public Builder setWorkingDir(@NotNull String workingDir) {
      myWorkingDir = workingDir;
      return this;
    }

    public Builder setConfigFile(@NotNull String configFile) {
      myConfigFile = configFile;
      return this;
    }

    public Builder setNodeOptions(@NotNull String nodeOptions) {
      myNodeOptions = nodeOptions;
      return this;
    }

    public Builder setJestOptions(@NotNull String jestOptions) {
      myJestOptions = jestOptions;
      return this;
    }

    public Builder setEnvData(@NotNull EnvironmentVariablesData envData) {
      myEnvData = envData;
      return this;
    }

    public Builder setScopeKind(@NotNull JestScopeKind scopeKind) {
      myScopeKind = scopeKind;
      return this;
    }

    public Builder setTestFile(@NotNull String testFile) {
      myTestFile = testFile;
      return this;
    }

    public Builder setTestNames(@NotNull List<String> testNames) {
      myTestNames = testNames;
      return this;
    }

    /**
     * Can be called more than once; each call makes a separate settings object from the current
     * values.
     */
    public @NotNull JestRunSettings build() {
      return new JestRunSettings(this);
    }
  }
}
