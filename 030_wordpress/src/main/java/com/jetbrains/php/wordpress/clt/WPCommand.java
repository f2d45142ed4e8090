/*
 * Parses a WP-CLI command tree from JSON and flattens it into `FrameworkCommand` entries.
 * `parseCommand` builds nodes top-down and passes each new node as the parent of its children, so
 * `getFullName` can join names from root to leaf. `transform` recurses down to the nodes without
 * subcommands, and each of those becomes exactly one `FrameworkCommand`. That command's parameters
 * come from tokens in the synopsis, and its help is HTML built from the synopsis and both
 * descriptions. `transform` needs the subcommand list to be set; `parseCommand` always sets it,
 * using an empty list for leaves.
 */
package com.jetbrains.php.wordpress.clt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkCommand.Parameter;
import com.jetbrains.php.framework.data.FrameworkDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WPCommand {
  @NonNls
  public static final String NAME_ELEMENT = "name";
  @NonNls
  public static final String DESCRIPTION_ELEMENT = "description";
  @NonNls
  public static final String LONG_DESCRIPTION_ELEMENT = "longdesc";
  @NonNls
  protected static final String SYNOPSIS_ELEMENT = "synopsis";
  @NonNls
  public static final String SUBCOMMANDS_ELEMENT = "subcommands";

  private final String name;
  private final String description;
  private final String longdesc;
  private final String synopsis;
  /**
   * Not final because the list is set after construction: children must be created with this node
   * as their parent before the list can exist.
   */
  private List<WPCommand> subcommands;
  /**
   * Null for a root command, which is where `getFullName` stops climbing.
   */
  @Nullable
  private final WPCommand parent;

  private WPCommand(String name, String description, String longDescription, String synopsis, @Nullable WPCommand parent) {
    this.name = name;
    this.description = description;
    this.longdesc = longDescription;
    this.synopsis = synopsis;
    this.parent = parent;
  }

  public void setSubcommands(List<WPCommand> subcommands) {
    this.subcommands = subcommands;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  static WPCommand parseCommand(JsonElement commandElement, @Nullable WPCommand parent) throws JsonSyntaxException {
    if (!commandElement.isJsonObject()) {
      throw new JsonSyntaxException("Command is not an object: " + commandElement);
    }
    JsonObject command = commandElement.getAsJsonObject();
    String name = WPCliUtils.getPrimitiveString(command, NAME_ELEMENT, true);
    String description = WPCliUtils.getPrimitiveString(command, DESCRIPTION_ELEMENT, false);
    String longdesc = WPCliUtils.getPrimitiveString(command, LONG_DESCRIPTION_ELEMENT, false);
    JsonElement subcommandsObject = command.get(SUBCOMMANDS_ELEMENT);
    // Synopsis gets the same true flag as the name only for nodes without subcommands, which are
    // the nodes whose synopsis `transformLeafCommand` later reads.
    String synopsis = WPCliUtils.getPrimitiveString(command, SYNOPSIS_ELEMENT, subcommandsObject == null);


    // The node is created before its children are parsed so that each child can hold it as its
    // parent.
    WPCommand result = new WPCommand(name, description, longdesc, synopsis, parent);
    List<WPCommand> subCommands;
    if (subcommandsObject != null) {
      // A present `subcommands` value that is not an array is rejected rather than treated as a
      // leaf.
      if (!subcommandsObject.isJsonArray()) {
        throw new JsonSyntaxException("subcommands is not an array in: " + commandElement);
      }
      subCommands = new ArrayList<>();
      JsonArray leafCommandsArray = subcommandsObject.getAsJsonArray();
      for (JsonElement element : leafCommandsArray) {
        WPCommand subCommand = parseCommand(element, result);
        subCommands.add(subCommand);
      }
    }
    else {
      // An empty list is what `transform` uses to recognise a leaf.
      subCommands = Collections.emptyList();
    }
    result.setSubcommands(subCommands);
    return result;
  }

  @NotNull
  public List<FrameworkCommand> transform(FrameworkDescription framework) {
    // Intermediate nodes produce nothing themselves. For example, "post" with subcommands "create"
    // and "delete" yields two commands, "post create" and "post delete".
    if (subcommands.isEmpty()) {

      return transformLeafCommand(framework);
    }
    else {
      List<FrameworkCommand> result = new ArrayList<>(subcommands.size());
      for (WPCommand subcommand : subcommands) {
        result.addAll(subcommand.transform(framework));
      }
      return result;
    }
  }

  private String getFullName() {
    if (parent == null) {
      return name;
    }
    else {
      // Recurses up the parent chain, so root "core" with child "download" gives "core download".
      return parent.getFullName() + " " + name;
    }
  }

  @NotNull
  protected List<FrameworkCommand> transformLeafCommand(FrameworkDescription frameworkDescription) {
    String commandName = getFullName();
    //a trailing ellipsis in the synopsis means an unbounded number of parameters
    boolean infiniteParams = false;
    String patchedSynopsis = synopsis;
    if (patchedSynopsis.endsWith("...")) {
      patchedSynopsis = patchedSynopsis.substring(0, patchedSynopsis.length() - "...".length());
      infiniteParams = true;
    }
    patchedSynopsis = patchedSynopsis.trim();
    List<Parameter> parameters = parseLeafParameters(patchedSynopsis);

    // A leaf always yields a single-element list, which `transform` merges into its parent's
    // result.
    return Collections
      .singletonList(new FrameworkCommand(commandName,
                                          parameters,
                                          infiniteParams,
                                          createLeafHelp(), Collections.emptyList(), frameworkDescription));
  }

  private String createLeafHelp() {
    @NonNls StringBuilder help = new StringBuilder();
    // The help is the bold full name and the synopsis, then the short description, then the long
    // one, each passed through `htmlizeText`.
    help.append("<strong>").append(getFullName()).append("</strong>").append(" ")
      .append(WPCliUtils.htmlizeText(synopsis)).append("<br/><br/>");
    help.append(WPCliUtils.htmlizeText(description)).append("<br/>");
    help.append(WPCliUtils.htmlizeText(longdesc)).append("<br/>");
    return help.toString();
  }

  @NotNull
  private static List<Parameter> parseLeafParameters(String synopsis) {
    List<String> parts = StringUtil.split(synopsis, " ");
    List<Parameter> params = new ArrayList<>(parts.size());
    List<Parameter> optionalParams = new ArrayList<>(parts.size());
    for (String s : parts) {
      // Empty tokens, such as those left by repeated spaces, are skipped.
      if (s.isEmpty()) continue;
      boolean optional = false;
      // Brackets mark a token optional and angle brackets are then stripped. For example,
      // "[<name>]" becomes optional "name", "<id>" becomes required "id", and "[--force]" is
      // dropped by the `--` check below.
      if (s.startsWith("[") && s.endsWith("]")) {
        optional = true;
        s = s.substring(1, s.length() - 1);
      }
      if (s.startsWith("<") && s.endsWith(">")) {
        s = s.substring(1, s.length() - 1);
      }
      if (s.startsWith("--")) {
        continue;
      }
      // Optional tokens get the text "null" as a default and required ones get no default;
      // `hasDefaultValue` then decides which list each parameter goes to.
      Parameter parameter = new Parameter(s, optional ? "null" : null);
      if (parameter.hasDefaultValue()) {
        optionalParams.add(parameter);
      }
      else {
        params.add(parameter);
      }
    }
    // Required parameters come first and optional ones after, each group keeping synopsis order.
    // For example, "[<a>] <b>" yields b, a.
    params.addAll(optionalParams);
    return params;
  }
}
