/*
 * Lists the docker build options a run configuration can carry as Apache Commons CLI Option
 * objects and pairs each one with the handler its abstract factory returns. createAllHandlers
 * builds every option and calls every factory. Boolean options take an optional value, and
 * CommaSeparatedListHandler turns comma-separated values into one list before its consumer sees
 * it.
 */
package com.intellij.docker.agent.cli;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.cli.Option;
import org.jetbrains.annotations.NotNull;

/**
 * The options of "docker build" that a run configuration may carry; a subclass says how each is
 * recorded.
 */
public abstract class DockerBuildCliParserBase<T> extends CliParserBase<T> {

  public static @NotNull Option buildArgsOption() {
    return longOption("build-arg", true);
  }

  /**
   * Builds a new list on each call with sixteen handlers, one per option, in the order the options
   * are listed here; each factory is called once per call.
   */
  protected List<OptionHandler<T>> createAllHandlers() {
    List<OptionHandler<T>> handlers = new ArrayList<>();
    handlers.add(buildArgs(buildArgsOption()));
    handlers.add(cacheFrom(longOption("cache-from", true)));
    // Only cpu-shares, memory and quiet get a short name here (-c, -m, -q); the rest are built by
    // longOption or flag.
    handlers.add(cpuShares(Option.builder("c").longOpt("cpu-shares").hasArg().build()));
    handlers.add(cpusetCpus(longOption("cpuset-cpus", true)));
    handlers.add(forceRm(flag("force-rm")));
    handlers.add(label(longOption("label", true)));
    handlers.add(memory(Option.builder("m").longOpt("memory").hasArg().build()));
    handlers.add(memorySwap(longOption("memory-swap", true)));
    handlers.add(shmSize(longOption("shm-size", true)));
    handlers.add(network(longOption("network", true)));
    handlers.add(noCache(flag("no-cache")));
    handlers.add(pull(flag("pull")));
    handlers.add(quiet(Option.builder("q").longOpt("quiet").hasArg().optionalArg(true).build()));
    handlers.add(rm(flag("rm")));
    handlers.add(target(longOption("target", true)));
    handlers.add(platform(longOption("platform", true)));
    return handlers;
  }

  /**
   * A flag that may also be written "--name=false".
   */
  private static Option flag(String longName) {
    // With hasArg plus optionalArg the option may be given bare or with a value, and the handler
    // decides what that value means.
    return Option.builder().longOpt(longName).hasArg().optionalArg(true).build();
  }

  protected abstract LabelListHandler<T> buildArgs(Option option);

  protected abstract CommaSeparatedListHandler<T> cacheFrom(Option option);

  protected abstract SingleValueHandler<T> cpuShares(Option option);

  protected abstract SingleValueHandler<T> cpusetCpus(Option option);

  protected abstract BooleanOptionHandler<T> forceRm(Option option);

  protected abstract LabelListHandler<T> label(Option option);

  protected abstract MemoryOptionHandler<T> memory(Option option);

  protected abstract MemoryOptionHandler<T> memorySwap(Option option);

  protected abstract MemoryOptionHandler<T> shmSize(Option option);

  protected abstract SingleValueHandler<T> network(Option option);

  protected abstract BooleanOptionHandler<T> noCache(Option option);

  protected abstract BooleanOptionHandler<T> pull(Option option);

  protected abstract BooleanOptionHandler<T> quiet(Option option);

  protected abstract BooleanOptionHandler<T> rm(Option option);

  protected abstract SingleValueHandler<T> target(Option option);

  protected abstract SingleValueHandler<T> platform(Option option);

  /**
   * A value listing several items separated by commas, e.g. "--cache-from a,b"; blank items are
   * dropped.
   */
  public static class CommaSeparatedListHandler<T> extends OptionHandler<T> {
    private final BiConsumer<T, List<String>> myConsumer;

    public CommaSeparatedListHandler(@NotNull Option option, @NotNull BiConsumer<T, List<String>> consumer) {
      super(option);
      myConsumer = consumer;
    }

    /**
     * Splits every value on commas, so the values "a, b" and ",c" give the items "a", " b", "" and
     * "c"; the blank one is dropped and the rest are trimmed, giving [a, b, c]; no values give an
     * empty list, which is still passed on.
     */
    @Override
    public void handle(@NotNull T target, @NotNull List<String> values) {
      List<String> items = new ArrayList<>();
      for (String value : values) {
        for (String item : value.split(",")) {
          if (!item.isBlank()) items.add(item.trim());
        }
      }
      myConsumer.accept(target, items);
    }
  }
}
