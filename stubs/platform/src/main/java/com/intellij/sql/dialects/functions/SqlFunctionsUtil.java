// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects.functions;

import com.intellij.sql.dialects.SqlLanguageDialectEx;
import org.jetbrains.annotations.NotNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a dialect's built-in functions from the resource {@code /sql/functions/<dialect id>.txt} that ships with the
 * dialect: one definition a line, {@code NAME(type, type...): type} (a trailing {@code ...} repeats the last
 * parameter), overloads on lines of their own, {@code #} starts a comment. Type names are those of the dialect's
 * function types ({@link SqlLanguageDialectEx#createFunctionTypes()}).
 */
public final class SqlFunctionsUtil {
  private static final Pattern DEFINITION = Pattern.compile("([\\w$@#.]+)\\s*\\(([^)]*)\\)\\s*:\\s*(\\w+)");

  private SqlFunctionsUtil() {
  }

  public static @NotNull SqlLanguageDialectEx.BuiltinFunctions loadFunctionDefinition(@NotNull SqlLanguageDialectEx dialect) {
    Map<String, SqlFunctionDefinition.Type> types = dialect.createFunctionTypes();
    SqlLanguageDialectEx.BuiltinFunctions functions = new SqlLanguageDialectEx.BuiltinFunctions();
    String resource = "/sql/functions/" + dialect.getID() + ".txt";
    for (String line : readLines(dialect.getClass(), resource)) {
      Matcher matcher = DEFINITION.matcher(line);
      if (!matcher.matches()) throw new IllegalStateException(resource + ": not a function definition: " + line);
      List<SqlFunctionDefinition.Type> parameters = new ArrayList<>();
      boolean varArgs = false;
      for (String parameter : matcher.group(2).split(",")) {
        String name = parameter.trim();
        if (name.isEmpty()) continue;
        if (name.endsWith("...")) {
          varArgs = true;
          name = name.substring(0, name.length() - 3).trim();
        }
        parameters.add(type(types, name, resource));
      }
      functions.add(new SqlFunctionDefinition(matcher.group(1), parameters, varArgs, type(types, matcher.group(3), resource)));
    }
    return functions;
  }

  private static SqlFunctionDefinition.Type type(Map<String, SqlFunctionDefinition.Type> types, String name, String resource) {
    SqlFunctionDefinition.Type type = types.get(name.toLowerCase(Locale.ROOT));
    if (type == null) throw new IllegalStateException(resource + ": unknown type " + name);
    return type;
  }

  /** The lines of a resource that ships with the class, without comments and blank lines; none if it is missing. */
  public static @NotNull List<String> readLines(@NotNull Class<?> owner, @NotNull String resource) {
    List<String> lines = new ArrayList<>();
    try (InputStream stream = owner.getResourceAsStream(resource)) {
      if (stream == null) return lines;
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        int comment = line.indexOf('#');
        String text = (comment < 0 ? line : line.substring(0, comment)).trim();
        if (!text.isEmpty()) lines.add(text);
      }
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot read " + resource, e);
    }
    return lines;
  }
}
