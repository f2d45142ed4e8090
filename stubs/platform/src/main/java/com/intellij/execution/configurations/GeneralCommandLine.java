// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A command line to start: the executable, its parameters, the environment and the working directory. */
public class GeneralCommandLine extends com.intellij.openapi.util.UserDataHolderBase {
  /** Which environment of the IDE the started process inherits besides its own variables. */
  public enum ParentEnvironmentType {NONE, SYSTEM, CONSOLE}

  private String myExePath;
  private final List<String> myParameters = new ArrayList<>();
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();
  private java.io.File myWorkDirectory;
  private java.nio.charset.Charset myCharset = java.nio.charset.Charset.defaultCharset();
  private java.io.File myInputFile;
  private ParentEnvironmentType myParentEnvironmentType = ParentEnvironmentType.CONSOLE;

  public GeneralCommandLine(String... command) {
    this(Arrays.asList(command));
  }

  public GeneralCommandLine(List<String> command) {
    if (!command.isEmpty()) {
      myExePath = command.get(0);
      myParameters.addAll(command.subList(1, command.size()));
    }
  }

  public String getExePath() {
    return myExePath;
  }

  public GeneralCommandLine withExePath(String exePath) {
    myExePath = exePath;
    return this;
  }

  public void setExePath(String exePath) {
    myExePath = exePath;
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public void addParameters(String... parameters) {
    myParameters.addAll(Arrays.asList(parameters));
  }

  public void addParameters(List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public List<String> getParameters() {
    return new ArrayList<>(myParameters);
  }

  /** The parameters, as a live view. */
  public ParametersList getParametersList() {
    return new ParametersList(myParameters);
  }

  /** Starts the command: the parent environment with this one's variables added, in the working directory. */
  public Process createProcess() throws com.intellij.execution.ExecutionException {
    // A null executable is not rejected here; the platform throws ExecutionException for it.
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList(null));
    // CONSOLE acts as SYSTEM here; the platform gives CONSOLE the login shell's environment on
    // macOS.
    if (myParentEnvironmentType == ParentEnvironmentType.NONE) builder.environment().clear();
    builder.environment().putAll(myEnvironment);
    // A missing directory is not checked here; the platform throws ExecutionException before
    // starting.
    if (myWorkDirectory != null) builder.directory(myWorkDirectory);
    if (myInputFile != null) builder.redirectInput(myInputFile);
    try {
      return builder.start();
    }
    catch (java.io.IOException e) {
      throw new com.intellij.execution.ExecutionException(e.getMessage(), e);
    }
  }

  public GeneralCommandLine withParameters(String... parameters) {
    addParameters(parameters);
    return this;
  }

  public java.nio.charset.Charset getCharset() {
    return myCharset;
  }

  public void setCharset(java.nio.charset.Charset charset) {
    myCharset = charset;
  }

  public GeneralCommandLine withCharset(java.nio.charset.Charset charset) {
    myCharset = charset;
    return this;
  }

  /** The file the process reads as its standard input (null: the handler's stream). */
  public GeneralCommandLine withInput(java.io.File file) {
    myInputFile = file;
    return this;
  }

  public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) {
    myParentEnvironmentType = type;
    return this;
  }

  public GeneralCommandLine withWorkDirectory(java.io.File directory) {
    myWorkDirectory = directory;
    return this;
  }

  public void setWorkDirectory(String path) {
    withWorkDirectory(path);
  }

  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public GeneralCommandLine withEnvironment(String name, String value) {
    myEnvironment.put(name, value);
    return this;
  }

  public java.io.File getWorkDirectory() {
    return myWorkDirectory;
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    myWorkDirectory = path == null ? null : new java.io.File(path);
    return this;
  }

  /** The executable (or the given replacement when not null) followed by the parameters. */
  public List<String> getCommandLineList(String exeName) {
    List<String> result = new ArrayList<>();
    result.add(exeName != null ? exeName : myExePath);
    result.addAll(myParameters);
    return result;
  }

  /** The command line as one string; parameters holding spaces are quoted. */
  public String getCommandLineString() {
    StringBuilder result = new StringBuilder();
    for (String part : getCommandLineList(null)) {
      if (result.length() > 0) result.append(' ');
      result.append(part != null && part.contains(" ") ? '"' + part + '"' : part);
    }
    return result.toString();
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }
}
