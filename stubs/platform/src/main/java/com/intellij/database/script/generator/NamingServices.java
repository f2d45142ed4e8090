// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script.generator;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.Casing;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Pattern;

public final class NamingServices {
  public static final DbmsExtension<NamingService.Provider> PROVIDERS = new DbmsExtension<>("com.intellij.database.namingService");

  private NamingServices() {
  }

  /** The naming service registered for the engine; one without gets the host's plain one (double quotes, mixed case). */
  public static @NotNull NamingService getNamingService(@NotNull Dbms dbms) {
    NamingService.Provider provider = PROVIDERS.forDbms(dbms);
    return provider != null ? provider.getNamingService(null, null) : Plain.INSTANCE;
  }

  /** The host's naming service for engines without their own: a name of letters, digits and {@code _} stands plain. */
  private static final class Plain implements NamingService {
    static final Plain INSTANCE = new Plain();
    private static final Pattern PLAIN = Pattern.compile("[\\p{IsAlphabetic}_][\\p{IsAlphabetic}\\d_]*");

    @Override
    public @NotNull Casing getDefaultCasing() {
      return CasingProvider.MIXED_CASING;
    }

    @Override
    public @NotNull String catToScript(@NotNull String catName, @Nullable ObjectKind kind) {
      return isPlain(catName) ? catName : enquote(catName, kind);
    }

    @Override
    public @NotNull String catToScript(@NotNull String catName, @Nullable ObjectKind kind, @Nullable String openingQuotes) {
      return catToScript(catName, kind);
    }

    @Override
    public @NotNull String catToScript(@NotNull String catName, @Nullable ObjectKind kind, boolean plain) {
      return catToScript(catName, kind);
    }

    @Override
    public @NotNull String catToScript(@NotNull String catName, @Nullable ObjectKind kind, boolean plain, @Nullable String openingQuotes) {
      return catToScript(catName, kind);
    }

    @Override
    public boolean isQuoted(@NotNull String scrName) {
      return scrName.length() > 1 && scrName.startsWith("\"") && scrName.endsWith("\"");
    }

    @Override
    public @NotNull String unquoteIdentifier(@NotNull String scrName) {
      return isQuoted(scrName) ? scrName.substring(1, scrName.length() - 1).replace("\"\"", "\"") : scrName;
    }

    @Override
    public @NotNull String enquote(@NotNull String scrName, @Nullable ObjectKind kind) {
      return "\"" + scrName.replace("\"", "\"\"") + "\"";
    }

    @Override
    public @NotNull String enquote(@NotNull String scrName, @Nullable ObjectKind kind, @Nullable String openingQuotes) {
      return enquote(scrName, kind);
    }

    @Override
    public boolean isPlain(@NotNull String name) {
      return PLAIN.matcher(name).matches();
    }
  }
}
