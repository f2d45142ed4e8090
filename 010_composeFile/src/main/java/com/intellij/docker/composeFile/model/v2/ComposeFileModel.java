package com.intellij.docker.composeFile.model.v2;

import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.meta.model.Field;
import org.jetbrains.yaml.meta.model.YamlMetaType;
import org.jetbrains.yaml.psi.YAMLKeyValue;

/**
 * The schema of compose files, as far as the gutter markers read it: the top-level services, each
 * service, and a service's command.
 */
public final class ComposeFileModel {
  /**
   * The type of the whole file.
   */
  public static final YamlMetaType ROOT = new YamlMetaType("Compose file") {
    @Override
    public @Nullable Field findFeatureByName(@NotNull String name) {
      // Only "services" is typed at the top level; other keys get no field.
      return "services".equals(name) ? new Field(name, Markers.SERVICES) : null;
    }
  };

  private ComposeFileModel() {
  }

  /**
   * The types that carry a gutter marker.
   */
  public static final class Markers {
    private static final TopLevelServicesGroup SERVICES = new TopLevelServicesGroup();
    private static final SingleComposeService SERVICE = new SingleComposeService();
    private static final RemoteCommand COMMAND = new RemoteCommand();

    private Markers() {
    }

    /**
     * The "services" mapping: every key in it names a service.
     */
    public static final class TopLevelServicesGroup extends YamlMetaType {
      private TopLevelServicesGroup() {
        super("Services");
      }

      @Override
      public @NotNull Field findFeatureByName(@NotNull String name) {
        // Every key under services names a service, so every name gets a field.
        return new Field(name, SERVICE);
      }
    }

    /**
     * One service.
     */
    public static final class SingleComposeService extends YamlMetaType {
      private SingleComposeService() {
        super("Service");
      }

      @Override
      public @Nullable Field findFeatureByName(@NotNull String name) {
        return "command".equals(name) ? new Field(name, COMMAND) : null;
      }
    }

    /**
     * The command a service's container runs: a string, or a list of words ["java", "-jar", "app.jar"].
     */
    public static final class RemoteCommand extends YamlMetaType {
      private RemoteCommand() {
        super("Command");
      }

      /**
       * The service that the command key is in.
       */
      public @Nullable String getServiceName(@NotNull YAMLKeyValue command) {
        // Strict, so the command key itself is skipped: in "services: web: command:" this finds
        // "web".
        final YAMLKeyValue service = PsiTreeUtil.getParentOfType(command, YAMLKeyValue.class, true);
        return service == null ? null : service.getKeyText();
      }

      /**
       * The command as one line, the words of a list joined by spaces; null when it is empty.
       */
      public @Nullable String buildCommandLine(@NotNull YAMLKeyValue command) {
        final String value = command.getValueText();
        final List<String> words = new ArrayList<>();
        // Flow list: ["java", "-jar", "app.jar"] gives "java -jar app.jar".
        if (value.startsWith("[") && value.endsWith("]")) {
          for (String word : value.substring(1, value.length() - 1).split(",")) {
            words.add(unquote(word.trim()));
          }
        }
        else if (value.startsWith("- ")) {
          for (String item : value.split("\n")) {
            words.add(unquote(item.trim().replaceFirst("^-", "").trim()));
          }
        }
        else {
          // A plain string stays one word, with only its outer quotes removed.
          words.add(unquote(value));
        }
        final String line = String.join(" ", words).trim();
        // "[]" or a blank value gives null.
        return line.isEmpty() ? null : line;
      }

      private static @NotNull String unquote(@NotNull String text) {
        // Only the same quote on both ends counts, and a lone quote character stays as it is.
        final boolean quoted = text.length() >= 2 && (text.startsWith("\"") && text.endsWith("\"") || text.startsWith("'") && text.endsWith("'"));
        return quoted ? text.substring(1, text.length() - 1) : text;
      }
    }
  }
}
