/*
 * Checks a user-typed string of `docker build` options by parsing it into a
 * `NormalizedCommandLine`. It plugs printer handlers from `NormalizedCommandLine` into the shared
 * `docker build` parser. Each override below picks the handler for one option: single values,
 * booleans, memory sizes, label-style lists or a comma-separated list. `tryValidateCliOptions`
 * splits the line, runs the base parser against a fresh command-line object and returns it. Parse
 * failures surface as `ParseException`.
 */
package com.intellij.docker.cli;

import com.intellij.docker.agent.cli.CliParserBase;
import com.intellij.docker.agent.cli.DockerBuildCliParserBase;
import com.intellij.util.execution.ParametersListUtil;

import java.util.List;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;
import org.jetbrains.annotations.NotNull;

public class DockerBuildCliValidator extends DockerBuildCliParserBase<NormalizedCommandLine>
  implements NormalizedCommandLine.CliValidator {

  @Override
  public List<CliParserBase.OptionHandler<NormalizedCommandLine>> getHandlers() {
    // Hands the whole handler set back through the base class's `createAllHandlers`.
    return createAllHandlers();
  }

  @Override
  public @NotNull NormalizedCommandLine tryValidateCliOptions(@NotNull String optionsLine) throws ParseException {
    NormalizedCommandLine cmd = new NormalizedCommandLine();
    // `parseToArray` splits on spaces but respects quotes, so `--label "a b"` keeps `a b` as one
    // value. A new object per call keeps separate validations from sharing state.
    doParse(cmd, ParametersListUtil.parseToArray(optionsLine));
    return cmd;
  }

  @Override
  protected CliParserBase.LabelListHandler<NormalizedCommandLine> buildArgs(Option option) {
    // Build args reuse the same list printer as labels, since both take repeated name or
    // name=value entries.
    return new NormalizedCommandLine.LabelListPrinter(option);
  }

  @Override
  protected DockerBuildCliParserBase.CommaSeparatedListHandler<NormalizedCommandLine> cacheFrom(Option option) {
    // Unlike the other options, no printer class is used here. The lambda registers every value of
    // the list under this one option in a single `registerMany` call.
    return new DockerBuildCliParserBase.CommaSeparatedListHandler<>(option, (cmd, strings) -> cmd.registerMany(option, strings));
  }

  @Override
  protected CliParserBase.SingleValueHandler<NormalizedCommandLine> cpuShares(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected CliParserBase.SingleValueHandler<NormalizedCommandLine> cpusetCpus(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected CliParserBase.BooleanOptionHandler<NormalizedCommandLine> forceRm(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected CliParserBase.LabelListHandler<NormalizedCommandLine> label(Option option) {
    return new NormalizedCommandLine.LabelListPrinter(option);
  }

  @Override
  protected CliParserBase.MemoryOptionHandler<NormalizedCommandLine> memory(Option option) {
    // Memory, memory-swap and shm-size all share `MemoryOptionPrinter`.
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected CliParserBase.MemoryOptionHandler<NormalizedCommandLine> memorySwap(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected CliParserBase.MemoryOptionHandler<NormalizedCommandLine> shmSize(Option option) {
    return new NormalizedCommandLine.MemoryOptionPrinter(option);
  }

  @Override
  protected CliParserBase.SingleValueHandler<NormalizedCommandLine> network(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected CliParserBase.BooleanOptionHandler<NormalizedCommandLine> noCache(Option option) {
    // No-cache, pull, quiet, rm and force-rm are flags printed through `BooleanValuePrinter`.
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected CliParserBase.BooleanOptionHandler<NormalizedCommandLine> pull(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected CliParserBase.BooleanOptionHandler<NormalizedCommandLine> quiet(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected CliParserBase.BooleanOptionHandler<NormalizedCommandLine> rm(Option option) {
    return new NormalizedCommandLine.BooleanValuePrinter(option);
  }

  @Override
  protected CliParserBase.SingleValueHandler<NormalizedCommandLine> target(Option option) {
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }

  @Override
  protected CliParserBase.SingleValueHandler<NormalizedCommandLine> platform(Option option) {
    // Platform, target, network and the two CPU options each take one value via
    // `SingleValuePrinter`.
    return new NormalizedCommandLine.SingleValuePrinter(option);
  }
}
