/*
 * Holds a fixed table of packages that can launch Jest, each with the arguments placed before
 * Jest's own options, and looks entries up by exact package name.
 */
package com.intellij.javascript.jest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** The packages a Jest run configuration can run Jest with. */
public final class JestPackageProvider {
  /**
   * The react-scripts family and Angular CLI need a test subcommand and the Vue service needs
   * test:unit, while jest and jest-cli take none.
   */
  private static final List<JestPkgInfo> PACKAGES = List.of(
    new JestPkgInfo("jest", List.of()),
    new JestPkgInfo("jest-cli", List.of()),
    new JestPkgInfo("react-scripts", List.of("test")),
    new JestPkgInfo("react-app-rewired", List.of("test")),
    new JestPkgInfo("@craco/craco", List.of("test")),
    new JestPkgInfo("@angular/cli", List.of("test")),
    new JestPkgInfo("@vue/cli-service", List.of("test:unit"))
  );

  private JestPackageProvider() {
  }

  /**
   * A linear scan over seven entries; a name that differs in any character, case included, gives
   * null.
   */
  public static @Nullable JestPkgInfo findJestPackageInfo(@NotNull String packageName) {
    for (JestPkgInfo info : PACKAGES) {
      if (info.getPackageName().equals(packageName)) return info;
    }
    return null;
  }
}
