// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource;

import com.intellij.database.dialects.DatabaseErrorHandler;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.database.view.ui.DatabaseDriverConfigurable;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.util.Consumer;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Fixes that open the settings page of a data source or driver and act on it. */
public final class DataSourceUiUtil {
  private DataSourceUiUtil() {
  }

  public static @NotNull DatabaseErrorHandler.Fix settingsFix(@Nls @NotNull String name, @NotNull LocalDataSource dataSource,
                                                              @NotNull Consumer<? super DataSourceConfigurable> consumer) {
    return fix(name, editor -> consumer.consume(new DataSourceConfigurable(ProjectUtil.guessCurrentProject(null), dataSource)));
  }

  public static @NotNull DatabaseErrorHandler.Fix settingsFix(@Nls @NotNull String name, @NotNull DatabaseDriver driver,
                                                              @NotNull Consumer<? super DatabaseDriverConfigurable> consumer) {
    return settingsFix(name, driver, true, c -> consumer.consume((DatabaseDriverConfigurable)c));
  }

  /** {@code navigate}: open the page where the user sees it (the stand-in has no pages to show). */
  public static @NotNull DatabaseErrorHandler.Fix settingsFix(@Nls @NotNull String name, @NotNull DatabaseDriver driver, boolean navigate,
                                                              @NotNull Consumer<? super AbstractDatabaseConfigurable<?>> consumer) {
    return fix(name, editor -> consumer.consume(new DatabaseDriverConfigurable(ProjectUtil.guessCurrentProject(null), driver, editor)));
  }

  /** Changes the driver the page edits. */
  public static void modify(@NotNull Consumer<? super DatabaseDriver> change, @NotNull DatabaseDriverConfigurable configurable) {
    change.consume(configurable.getTempDriver());
  }

  /** Changes the data source the page edits. */
  public static void modify(@NotNull DataSourceConfigurable configurable, @NotNull Consumer<? super DasDataSource> change) {
    change.consume(configurable.getTempDataSource());
  }

  private static DatabaseErrorHandler.Fix fix(String name, Consumer<@Nullable DatabaseConfigEditor> apply) {
    return new DatabaseErrorHandler.Fix() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public void apply(@Nullable DatabaseConfigEditor editor) {
        apply.consume(editor);
      }
    };
  }
}
