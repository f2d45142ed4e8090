// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasDataSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A data source the user set up: its engine, URL, driver and the VM options of the driver's process. */
public class LocalDataSource implements DasDataSource {
  private final String myName;
  private final Dbms myDbms;
  private final String myUrl;
  private @Nullable DatabaseDriver myDriver;
  private String myVmOptions = "";
  private @Nullable String myUsername;
  private final String myUniqueId = java.util.UUID.randomUUID().toString();

  public LocalDataSource(@NotNull String name, @NotNull Dbms dbms, @NotNull String url) {
    myName = name;
    myDbms = dbms;
    myUrl = url;
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  public @NotNull String getUrl() {
    return myUrl;
  }

  public @Nullable DatabaseDriver getDatabaseDriver() {
    return myDriver;
  }

  public void setDatabaseDriver(@Nullable DatabaseDriver driver) {
    myDriver = driver;
  }

  public @NotNull String getVmOptions() {
    return myVmOptions;
  }

  public void setVmOptions(@NotNull String vmOptions) {
    myVmOptions = vmOptions;
  }

  /** The user the data source connects as. */
  public @Nullable String getUsername() {
    return myUsername;
  }

  public void setUsername(@Nullable String username) {
    myUsername = username;
  }

  /** The id that run configurations and settings refer to the data source by. */
  public @NotNull String getUniqueId() {
    return myUniqueId;
  }

  @Override
  public String toString() {
    return myName;
  }
}
