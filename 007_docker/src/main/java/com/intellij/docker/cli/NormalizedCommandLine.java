package com.intellij.docker.cli;

import com.intellij.docker.agent.cli.CliParserBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;

/**
 * Docker CLI options in one normal form: the values of each option, in the order the options first
 * came; {@link #groupByOptions()} prints one line per option.
 */
public class NormalizedCommandLine {
  /**
   * Insertion order is kept; putting an option again keeps its first place. A null value stands
   * for a flag that is on.
   */
  private final Map<Option, List<String>> myValues = new LinkedHashMap<>();

  /**
   * Adds one more value of the option, e.g. one more "--build-arg".
   */
  public void registerOneValue(@NotNull Option option, @NotNull String value) {
    // Appends, so repeated options keep the order they came in.
    myValues.computeIfAbsent(option, o -> new ArrayList<>()).add(value);
  }

  public void registerMany(@NotNull Option option, @NotNull List<String> values) {
    myValues.computeIfAbsent(option, o -> new ArrayList<>()).addAll(values);
  }

  /**
   * Replaces the values of a single-valued option.
   */
  public void registerSingle(@NotNull Option option, @NotNull String value) {
    List<String> values = new ArrayList<>();
    values.add(value);
    // Earlier values are dropped, so the last value wins, while the option keeps its first place
    // in the order.
    myValues.put(option, values);
  }

  /**
   * One line per option, e.g. "--build-arg A=1 --build-arg B=2"; a flag is printed alone
   * ("--no-cache"), or with "=false" when turned off.
   */
  public @NotNull List<String> groupByOptions() {
    List<String> lines = new ArrayList<>();
    for (Map.Entry<Option, List<String>> entry : myValues.entrySet()) {
      // The long name is preferred: an option with long "memory" and short "m" prints as
      // "--memory".
      String name = entry.getKey().getLongOpt() != null ? "--" + entry.getKey().getLongOpt() : "-" + entry.getKey().getOpt();
      List<String> parts = new ArrayList<>();
      for (String value : entry.getValue()) {
        // Null prints the name alone; "false" of an option with an optional argument prints
        // "--name=false"; anything else prints "--name value".
        if (value == null) parts.add(name);
        else if (value.equals("false") && entry.getKey().hasOptionalArg()) parts.add(name + "=false");
        else parts.add(name + " " + value);
      }
      // An option with several values stays on one line.
      lines.add(String.join(" ", parts));
    }
    return lines;
  }

  /**
   * Parses an options line; a bad option fails with the parser's message.
   */
  public interface CliValidator {
    @NotNull NormalizedCommandLine tryValidateCliOptions(@NotNull String optionsLine) throws ParseException;
  }

  public static class SingleValuePrinter extends CliParserBase.SingleValueHandler<NormalizedCommandLine> {
    public SingleValuePrinter(@NotNull Option option) {
      super(option);
    }

    @Override
    protected void handleValue(@NotNull NormalizedCommandLine target, @NotNull String value) {
      target.registerSingle(getOption(), value);
    }
  }

  public static class BooleanValuePrinter extends CliParserBase.BooleanOptionHandler<NormalizedCommandLine> {
    public BooleanValuePrinter(@NotNull Option option) {
      super(option);
    }

    @Override
    protected void handleFlag(@NotNull NormalizedCommandLine target, boolean value) {
      List<String> values = new ArrayList<>();
      // Replaces earlier values: "--no-cache" then "--no-cache=false" leaves only "=false".
      values.add(value ? null : "false");
      // Goes to the map directly because registerSingle takes no null value.
      target.myValues.put(getOption(), values);
    }
  }

  public static class LabelListPrinter extends CliParserBase.LabelListHandler<NormalizedCommandLine> {
    public LabelListPrinter(@NotNull Option option) {
      super(option);
    }

    @Override
    protected void handleLabels(@NotNull NormalizedCommandLine target, @NotNull List<String> labels) {
      target.registerMany(getOption(), labels);
    }
  }

  /**
   * Records sizes in bytes, so "1g" and "1024m" print alike.
   */
  public static class MemoryOptionPrinter extends CliParserBase.MemoryOptionHandler<NormalizedCommandLine> {
    public MemoryOptionPrinter(@NotNull Option option) {
      super(option);
    }

    @Override
    protected void handleBytes(@NotNull NormalizedCommandLine target, long bytes) {
      // Stored as a decimal byte count, replacing any earlier size of the option.
      target.registerSingle(getOption(), Long.toString(bytes));
    }
  }
}
