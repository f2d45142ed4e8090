/*
 * Turns Docker command-line options into settings on a target object. A subclass lists its
 * handlers; doParse registers each handler's option, parses the arguments, then passes the values
 * of every parsed option to the handler whose option is equal to it. The nested handler bases
 * check the values of one option kind (single value, flag, key=value list, memory size) and pass
 * the checked result to an abstract method the subclass implements.
 */
package com.intellij.docker.agent.cli;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;

/**
 * Parses Docker CLI options into a target of type T: each supported option has a handler that
 * records its values in the target. Unknown options and stray arguments are errors.
 */
public abstract class CliParserBase<T> {

  /**
   * Called once at the start of doParse; the list it returns both defines the accepted options and
   * receives the parsed values.
   */
  public abstract List<OptionHandler<T>> getHandlers();

  protected void doParse(@NotNull T target, String @NotNull [] args) throws ParseException {
    List<OptionHandler<T>> handlers = getHandlers();
    Options options = new Options();
    for (OptionHandler<T> handler : handlers) {
      options.addOption(handler.getOption());
    }
    // Partial matching is off, so an abbreviation such as "--net" is rejected instead of being
    // taken for a longer option name.
    CommandLine commandLine = DefaultParser.builder().setAllowPartialMatching(false).build().parse(options, args);
    // Any leftover positional argument fails the whole parse before a single handler runs, so the
    // target is left untouched.
    if (!commandLine.getArgList().isEmpty()) {
      throw new ParseException("Unexpected arguments: " + String.join(" ", commandLine.getArgList()));
    }
    for (Option parsed : commandLine.getOptions()) {
      for (OptionHandler<T> handler : handlers) {
        if (handler.getOption().equals(parsed)) {
          // An option without a value has null values here, which becomes an empty list so that
          // handlers need no null check.
          String[] values = parsed.getValues();
          handler.handle(target, values == null ? List.of() : Arrays.asList(values));
        }
      }
    }
  }

  /**
   * A long option ("--name"), with or without a value.
   */
  protected static @NotNull Option longOption(@NotNull String longName, boolean hasArg) {
    // Only a long name is set, so the option is given as "--name" and has no short form.
    return Option.builder().longOpt(longName).hasArg(hasArg).build();
  }

  public abstract static class OptionHandler<T> {
    private final Option myOption;

    protected OptionHandler(@NotNull Option option) {
      myOption = option;
    }

    public @NotNull Option getOption() {
      return myOption;
    }

    /**
     * Called once for each occurrence of the option, with the values given there.
     */
    public abstract void handle(@NotNull T target, @NotNull List<String> values) throws ParseException;
  }

  /**
   * An option with one value, e.g. "--network host".
   */
  public abstract static class SingleValueHandler<T> extends OptionHandler<T> {
    protected SingleValueHandler(@NotNull Option option) {
      super(option);
    }

    @Override
    public void handle(@NotNull T target, @NotNull List<String> values) throws ParseException {
      if (values.size() != 1 || values.get(0).isBlank()) {
        throw new ParseException("Option --" + getOption().getLongOpt() + " needs one value");
      }
      handleValue(target, values.get(0));
    }

    protected abstract void handleValue(@NotNull T target, @NotNull String value);
  }

  /**
   * A flag, e.g. "--no-cache"; "--no-cache=false" turns it off.
   */
  public abstract static class BooleanOptionHandler<T> extends OptionHandler<T> {
    protected BooleanOptionHandler(@NotNull Option option) {
      super(option);
    }

    @Override
    public void handle(@NotNull T target, @NotNull List<String> values) throws ParseException {
      // A bare flag means true; otherwise only the first value is read and must be "true" or
      // "false" in any letter case, so that "FALSE", for example, turns the flag off.
      if (values.isEmpty()) {
        handleFlag(target, true);
        return;
      }
      String value = values.get(0).toLowerCase(Locale.ROOT);
      if (!value.equals("true") && !value.equals("false")) {
        throw new ParseException("Option --" + getOption().getLongOpt() + " takes true or false, not " + values.get(0));
      }
      handleFlag(target, Boolean.parseBoolean(value));
    }

    protected abstract void handleFlag(@NotNull T target, boolean value);
  }

  /**
   * A repeatable "key=value" option, e.g. "--label a=b"; a bare key is allowed.
   */
  public abstract static class LabelListHandler<T> extends OptionHandler<T> {
    protected LabelListHandler(@NotNull Option option) {
      super(option);
    }

    @Override
    public void handle(@NotNull T target, @NotNull List<String> values) throws ParseException {
      List<String> labels = new ArrayList<>();
      for (String value : values) {
        // Example: "a=b" and "a" pass, while "" and "=b" fail; all values of one occurrence go to
        // handleLabels together.
        if (value.isBlank() || value.startsWith("=")) {
          throw new ParseException("Option --" + getOption().getLongOpt() + " needs a name: '" + value + "'");
        }
        labels.add(value);
      }
      handleLabels(target, labels);
    }

    protected abstract void handleLabels(@NotNull T target, @NotNull List<String> labels);
  }

  /**
   * A size in bytes with an optional unit b, k, m or g, e.g. "512m".
   */
  public abstract static class MemoryOptionHandler<T> extends OptionHandler<T> {
    protected MemoryOptionHandler(@NotNull Option option) {
      super(option);
    }

    @Override
    public void handle(@NotNull T target, @NotNull List<String> values) throws ParseException {
      if (values.size() != 1) throw new ParseException("Option --" + getOption().getLongOpt() + " needs one value");
      handleBytes(target, parseBytes(values.get(0)));
    }

    protected abstract void handleBytes(@NotNull T target, long bytes);

    public static long parseBytes(@NotNull String text) throws ParseException {
      String value = text.trim().toLowerCase(Locale.ROOT);
      if (value.isEmpty()) throw new ParseException("Empty memory size");
      // The last character picks the unit; any other character leaves the factor at 0, meaning the
      // whole text must be digits and counts as bytes.
      long factor = switch (value.charAt(value.length() - 1)) {
        case 'k' -> 1024L;
        case 'm' -> 1024L * 1024;
        case 'g' -> 1024L * 1024 * 1024;
        case 'b' -> 1L;
        default -> 0L;
      };
      String digits = factor == 0 ? value : value.substring(0, value.length() - 1);
      try {
        long number = Long.parseLong(digits);
        // -1 without a unit is returned as is, while "-1m" or any other negative fails. Example:
        // "512m" gives 512 × 1048576 = 536870912 bytes; "12x" and "m" fail in parseLong and become
        // an invalid-size error.
        if (number == -1 && factor == 0) return -1;
        if (number < 0) throw new ParseException("Negative memory size: " + text);
        return number * (factor == 0 ? 1 : factor);
      }
      catch (NumberFormatException e) {
        throw new ParseException("Invalid memory size: " + text);
      }
    }
  }
}
