// Stand-in of the host's API, written from this project's callers.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.testframework.TestConsoleProperties;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a test run's output into test events: lines that are service messages,
 * {@code ##teamcity[testStarted name='…' locationHint='…']}, become events of the processor; other text is output.
 * Values escape {@code '}, {@code |}, {@code [}, {@code ]} and line breaks with {@code |}.
 */
public class OutputToGeneralTestEventsConverter {
  private static final Pattern MESSAGE = Pattern.compile("##teamcity\\[(\\w+)((?:\\s+\\w+='(?:[^'|]|\\|.)*')*)\\s*]");
  private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)='((?:[^'|]|\\|.)*)'");

  private final String myTestFrameworkName;
  private final TestConsoleProperties myConsoleProperties;
  private GeneralTestEventsProcessor myProcessor;

  public OutputToGeneralTestEventsConverter(@NotNull String testFrameworkName, @NotNull TestConsoleProperties consoleProperties) {
    myTestFrameworkName = testFrameworkName;
    myConsoleProperties = consoleProperties;
  }

  public @NotNull String getTestFrameworkName() {
    return myTestFrameworkName;
  }

  public @NotNull TestConsoleProperties getConsoleProperties() {
    return myConsoleProperties;
  }

  public void setProcessor(@NotNull GeneralTestEventsProcessor processor) {
    myProcessor = processor;
  }

  /** Hands each line of the output on: a service message as its event, other lines as output. */
  public void process(@NotNull String text) {
    for (String line : text.split("\n", -1)) {
      if (line.isEmpty()) continue;
      Matcher matcher = MESSAGE.matcher(line.trim());
      if (!matcher.matches() || !processServiceMessage(matcher.group(1), attributes(matcher.group(2)))) {
        myProcessor.onUncapturedOutput(line + "\n");
      }
    }
  }

  /** Hands a service message on as its event; false for one that is no test event, which is then output. */
  protected boolean processServiceMessage(@NotNull String name, @NotNull Map<String, String> attributes) {
    String testName = attributes.getOrDefault("name", "");
    switch (name) {
      case "testSuiteStarted" -> myProcessor.onSuiteStarted(testName, attributes.get("locationHint"));
      case "testSuiteFinished" -> myProcessor.onSuiteFinished(testName);
      case "testStarted" -> myProcessor.onTestStarted(testName, attributes.get("locationHint"));
      case "testFailed" -> myProcessor.onTestFailure(testName, attributes.getOrDefault("message", ""), attributes.get("details"));
      case "testIgnored" -> myProcessor.onTestIgnored(testName, attributes.getOrDefault("message", ""));
      case "testFinished" -> myProcessor.onTestFinished(testName, Long.parseLong(attributes.getOrDefault("duration", "0")));
      case "testStdOut", "testStdErr" -> myProcessor.onTestOutput(testName, attributes.getOrDefault("out", ""), name.equals("testStdOut"));
      default -> {
        return false;
      }
    }
    return true;
  }

  private static Map<String, String> attributes(String text) {
    Map<String, String> attributes = new LinkedHashMap<>();
    Matcher matcher = ATTRIBUTE.matcher(text);
    while (matcher.find()) attributes.put(matcher.group(1), unescape(matcher.group(2)));
    return attributes;
  }

  private static String unescape(String value) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c != '|' || i + 1 == value.length()) {
        result.append(c);
        continue;
      }
      char next = value.charAt(++i);
      result.append(switch (next) {
        case 'n' -> '\n';
        case 'r' -> '\r';
        // Only |n and |r become control characters in this stub; the platform's parser also
        // decodes |0xNNNN code points.
        default -> next;
      });
    }
    return result.toString();
  }
}
