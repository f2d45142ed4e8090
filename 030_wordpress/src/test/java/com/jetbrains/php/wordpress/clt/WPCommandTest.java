/*
 * Checks that WPCommand reads a WP-CLI command dump as JSON and that transform flattens the tree
 * into one FrameworkCommand per leaf, with parameters, help and framework. It also checks that
 * malformed dumps raise JsonSyntaxException.
 */
package com.jetbrains.php.wordpress.clt;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.jetbrains.php.framework.data.FrameworkCommand;
import com.jetbrains.php.framework.data.FrameworkDescription;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class WPCommandTest {
  /**
   * The list synopsis mixes an optional positional, a required one, an option with a value and a
   * bare flag, and delete ends in a repeated <id>. The doubled backslash leaves \n in the JSON,
   * which decodes to a newline in longdesc.
   */
  private static final String DUMP = """
    {"name": "wp", "subcommands": [
      {"name": "post", "description": "Manages posts.", "subcommands": [
        {"name": "list", "description": "Lists posts.", "longdesc": "Shows <b>all</b>\\nposts.",
         "synopsis": "[<format>] <type> [--fields=<fields>] --porcelain"},
        {"name": "delete", "description": "Deletes posts.", "synopsis": "[--force] <id>..."}]},
      {"name": "cron", "subcommands": [{"name": "test", "synopsis": ""}]}]}""";

  @Test
  void commandTreeIsFlattenedIntoLeafCommands() {
    FrameworkDescription framework = new FrameworkDescription("WP-CLI");
    List<FrameworkCommand> commands = WPCommand.parseCommand(JsonParser.parseString(DUMP), null).transform(framework);

    // Names are the path of names joined by spaces, in document order; the groups post and cron
    // are not commands themselves.
    assertEquals(List.of("wp post list", "wp post delete", "wp cron test"), commands.stream().map(FrameworkCommand::getName).toList());
    FrameworkCommand list = commands.get(0);
    // Options are dropped and the optional parameter goes last.
    assertEquals(List.of("type", "format"), list.getParams().stream().map(FrameworkCommand.Parameter::getName).toList());
    assertFalse(list.getParams().get(0).hasDefaultValue());
    assertTrue(list.getParams().get(1).hasDefaultValue());
    assertFalse(list.isInfiniteParams());
    // The help is the bold full name, the HTML-escaped synopsis and a blank line, then the
    // description and the longdesc with tags escaped and its newline turned into <br/>, each
    // followed by <br/>.
    assertEquals("<strong>wp post list</strong> [&lt;format&gt;] &lt;type&gt; [--fields=&lt;fields&gt;] --porcelain<br/><br/>" +
                 "Lists posts.<br/>Shows &lt;b&gt;all&lt;/b&gt;<br/>posts.<br/>", list.getHelp());
    assertSame(framework, list.getFramework());

    FrameworkCommand delete = commands.get(1);
    assertEquals(List.of("id"), delete.getParams().stream().map(FrameworkCommand.Parameter::getName).toList());
    // The "..." after <id> makes the parameter list unbounded.
    assertTrue(delete.isInfiniteParams());
    // An empty synopsis gives no parameters.
    assertTrue(commands.get(2).getParams().isEmpty());
  }

  @Test
  void malformedCommandsAreRejected() {
    // A leaf needs a synopsis, a command must be an object and subcommands an array.
    assertThrows(JsonSyntaxException.class, () -> WPCommand.parseCommand(JsonParser.parseString("{\"name\": \"x\"}"), null));
    assertThrows(JsonSyntaxException.class, () -> WPCommand.parseCommand(JsonParser.parseString("[]"), null));
    assertThrows(JsonSyntaxException.class,
                 () -> WPCommand.parseCommand(JsonParser.parseString("{\"name\": \"x\", \"subcommands\": {}}"), null));
  }
}
