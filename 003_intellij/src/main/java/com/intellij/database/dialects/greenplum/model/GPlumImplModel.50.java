package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgDateInputStyle;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresbase.model.properties.PgTimeZone;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * Metadata for the Greenplum model: its root meta is LightRoot.META, and new models are built
   * through the GPlumImplModel constructor.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, GPlumImplModel::new);

  /**
   * Root of a Greenplum model. It holds three families (databases, roles and tablespaces) and
   * passes its server-level properties through to the delegate.
   */
  static final class Root extends BaseRoot<GPlumRoot> implements GPlumRoot {
    /**
     * Each family is owned by this root, is bound to one ObjectKind and creates its elements
     * through the given constructor.
     */
    private final BaseNamingIdentifyingFamily<Database> myDatabases =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.DATABASE, Database::new);
    private final BaseNamingIdentifyingFamily<Role> myRoles =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.ROLE, Role::new);
    private final BaseNamingIdentifyingFamily<Tablespace> myTablespaces =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.TABLESPACE, Tablespace::new);

    @NotNull
    @Override
    public ObjectKind getKind() {
      // A root always reports ObjectKind.ROOT.
      ObjectKind kind = ObjectKind.ROOT;
      if (kind == null) {
        $$$reportNull$$$0(0);
      }
      return kind;
    }

    private Root(@NotNull GPlumImplModel model) {
      super(model);
    }

    @Nullable
    @Override
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      if (consumer == null) {
        $$$reportNull$$$0(2);
      }
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(3);
      }
      BasicMetaObject meta = getMetaObject();
      // Properties are read by the deserializer of LightRoot.META, the same meta object that
      // getMetaObject returns.
      meta.dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      JBIterable<? extends BasicModElement> children = GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
      if (children == null) {
        $$$reportNull$$$0(4);
      }
      return children;
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getChildren() {
      // Children come family by family in the order of getFamilies: all databases, then roles,
      // then tablespaces.
      JBIterable<? extends BasicModElement> iterable = JBIterable.from(getFamilies()).flatten(Functions.id());
      if (iterable == null) {
        $$$reportNull$$$0(5);
      }
      return iterable;
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      // Keep this order the same as getFamilies, so the kind at each index matches the family at
      // that index.
      List<ObjectKind> objectKinds = Arrays.asList(ObjectKind.DATABASE, ObjectKind.ROLE, ObjectKind.TABLESPACE);
      if (objectKinds == null) {
        $$$reportNull$$$0(6);
      }
      return objectKinds;
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List<BaseNamingIdentifyingFamily<?>> families = Arrays.asList(this.myDatabases, this.myRoles, this.myTablespaces);
      if (families == null) {
        $$$reportNull$$$0(7);
      }
      return families;
    }

    public boolean hasChildren() {
      // True as soon as any one family is non-empty.
      return !this.myDatabases.isEmpty() || !this.myRoles.isEmpty() || !this.myTablespaces.isEmpty();
    }

    @Override
    @Nullable
    public String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Nullable
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      // The plain identity includes the surrogate part.
      String identity = identity(true);
      if (identity == null) {
        $$$reportNull$$$0(8);
      }
      return identity;
    }

    @Override
    @NotNull
    public Iterable<? extends BasicElement> getPredecessors() {
      JBIterable<? extends BasicElement> predecessors = GPlumGeneratedModelUtil.getPredecessors(this);
      if (predecessors == null) {
        $$$reportNull$$$0(9);
      }
      return predecessors;
    }

    @Override
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      String displayOrder = GPlumGeneratedModelUtil.calculateDisplayOrder(this);
      if (displayOrder == null) {
        $$$reportNull$$$0(10);
      }
      return displayOrder;
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      String identity = GPlumGeneratedModelUtil.identity((BasicRoot)this, includingSurrogate);
      if (identity == null) {
        $$$reportNull$$$0(11);
      }
      return identity;
    }

    @NotNull
    public String getDisplayName() {
      String displayName = GPlumGeneratedModelUtil.getDisplayName(this);
      if (displayName == null) {
        $$$reportNull$$$0(12);
      }
      return displayName;
    }

    @NotNull
    @Override
    public Casing getDefaultCasing() {
      // Always plain lower casing, whatever value was passed to setDefaultCasing.
      Casing casing = BasicNamespace.PLAIN_LOWER_CASING;
      if (casing == null) {
        $$$reportNull$$$0(13);
      }
      return casing;
    }

    @Override
    public void setDefaultCasing(@NotNull Casing defaultCasing) {
      if (defaultCasing == null) {
        $$$reportNull$$$0(14);
      }
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      // Null when the root has no parent. Otherwise the parent decides.
      return parent != null ? parent.getDatabase() : null;
    }

    @NotNull
    @Override
    public BasicMetaObject getMetaObject() {
      BasicMetaObject meta = LightRoot.META;
      if (meta == null) {
        $$$reportNull$$$0(15);
      }
      return meta;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends GPlumDatabase> getDatabases() {
      BaseNamingIdentifyingFamily<Database> myDatabases = this.myDatabases;
      if (myDatabases == null) {
        $$$reportNull$$$0(16);
      }
      return myDatabases;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends GPlumRole> getRoles() {
      BaseNamingIdentifyingFamily<Role> myRoles = this.myRoles;
      if (myRoles == null) {
        $$$reportNull$$$0(17);
      }
      return myRoles;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends GPlumTablespace> getTablespaces() {
      BaseNamingIdentifyingFamily<Tablespace> myTablespaces = this.myTablespaces;
      if (myTablespaces == null) {
        $$$reportNull$$$0(18);
      }
      return myTablespaces;
    }

    @Override
    @Nullable
    public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == null) {
        $$$reportNull$$$0(19);
      }
      // Only these three kinds have a family on the root. Any other kind yields null, so callers
      // must handle a missing family.
      if (kind == ObjectKind.DATABASE) return this.myDatabases;
      if (kind == ObjectKind.ROLE) return this.myRoles;
      if (kind == ObjectKind.TABLESPACE) return this.myTablespaces;
      return null;
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      // Each setter returns early when the value is unchanged, so modifying(true) runs only on a
      // real change. It runs before the delegate is updated.
      boolean oldOutdated = getDelegate().isOutdated();
      if (oldOutdated == outdated) {
        return;
      }
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Nullable
    @Override
    public Version getServerVersion() {
      return getDelegate().getServerVersion();
    }

    @Override
    public void setServerVersion(@Nullable Version serverVersion) {
      Version oldServerVersion = getDelegate().getServerVersion();
      // eq is used because both the old and the new version may be null.
      if (GPlumImplModel.eq(oldServerVersion, serverVersion)) {
        return;
      }
      modifying(true);
      getDelegate().setServerVersion(serverVersion);
    }

    @NotNull
    @Override
    public Grants<PgObjectGrant> getGrants() {
      Grants<PgObjectGrant> grants = getDelegate().getGrants();
      if (grants == null) {
        $$$reportNull$$$0(20);
      }
      return grants;
    }

    @Override
    public void setGrants(@NotNull Grants<PgObjectGrant> grants) {
      if (grants == null) {
        $$$reportNull$$$0(21);
      }
      Grants<PgObjectGrant> oldGrants = getDelegate().getGrants();
      // The stored grants are assumed non-null here, since equals is called on them.
      if (oldGrants.equals(grants)) {
        return;
      }
      modifying(true);
      getDelegate().setGrants(grants);
    }

    @Override
    @Nullable
    public PgDateInputStyle getDateStyle() {
      return getDelegate().getDateStyle();
    }

    @Override
    public void setDateStyle(@Nullable PgDateInputStyle dateStyle) {
      PgDateInputStyle oldDateStyle = getDelegate().getDateStyle();
      if (GPlumImplModel.eq(oldDateStyle, dateStyle)) {
        return;
      }
      modifying(true);
      getDelegate().setDateStyle(dateStyle);
    }

    @NotNull
    @Override
    public Map<String, PgTimeZone> getTimeZones() {
      Map<String, PgTimeZone> timeZones = getDelegate().getTimeZones();
      if (timeZones == null) {
        $$$reportNull$$$0(22);
      }
      return timeZones;
    }

    @Override
    public void setTimeZones(@Nullable Map<String, PgTimeZone> timeZones) {
      // Only "empty to empty" counts as no change. A non-empty map always marks the root modified,
      // even when it equals the stored one.
      if (timeZones.isEmpty() && getDelegate().getTimeZones().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setTimeZones(timeZones);
    }

    @Override
    public long getStartupTime() {
      return getDelegate().getStartupTime();
    }

    @Override
    public void setStartupTime(long startupTime) {
      long oldStartupTime = getDelegate().getStartupTime();
      if (oldStartupTime == startupTime) {
        return;
      }
      modifying(true);
      getDelegate().setStartupTime(startupTime);
    }

    @NotNull
    @Override
    public Dbms getDbms() {
      Dbms dbms = getDelegate().getDbms();
      if (dbms == null) {
        $$$reportNull$$$0(23);
      }
      return dbms;
    }

    @Override
    public void setDbms(@NotNull Dbms dbms) {
      if (dbms == null) {
        $$$reportNull$$$0(24);
      }
      Dbms oldDbms = getDelegate().getDbms();
      // The stored Dbms is assumed non-null here, since equals is called on it.
      if (oldDbms.equals(dbms)) {
        return;
      }
      modifying(true);
      getDelegate().setDbms(dbms);
    }

    // Builds and throws the error for a violated @NotNull parameter or return value.
    private static void $$$reportNull$$$0(int i) {
      // Each code must appear consistently in every switch below. Codes 1, 2, 3, 14, 19, 21 and 24
      // are parameter checks. All other codes, including 0, are return-value checks.
      String format;
      switch (i) {
        case 1:
        case 2:
        case 3:
        case 14:
        case 19:
        case 21:
        case 24:
          // A parameter message needs three arguments: parameter name, class and method.
          format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
          break;
        default:
          format = "@NotNull method %s.%s must not return null";
          break;
      }
      int argCount;
      switch (i) {
        case 1:
        case 2:
        case 3:
        case 14:
        case 19:
        case 21:
        case 24:
          // Parameter checks take three arguments. Return checks take two: class and method.
          argCount = 3;
          break;
        default:
          argCount = 2;
          break;
      }
      Object[] args = new Object[argCount];
      switch (i) {
        case 1:
          args[0] = "model";
          break;
        case 2:
          args[0] = "consumer";
          break;
        case 3:
          args[0] = "_properties";
          break;
        case 14:
          args[0] = "defaultCasing";
          break;
        case 19:
          args[0] = "kind";
          break;
        case 21:
          args[0] = "grants";
          break;
        case 24:
          args[0] = "dbms";
          break;
        default:
          // For return checks the class comes first, because the format has no parameter slot.
          args[0] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$Root";
          break;
      }
      switch (i) {
        case 1:
        case 2:
        case 3:
        case 14:
        case 19:
        case 21:
        case 24:
          args[1] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$Root";
          break;
        case 4:
          args[1] = "getDasChildren";
          break;
        case 5:
          args[1] = "getChildren";
          break;
        case 6:
          args[1] = "getFamilyKinds";
          break;
        case 7:
          args[1] = "getFamilies";
          break;
        case 8:
        case 11:
          args[1] = "identity";
          break;
        case 9:
          args[1] = "getPredecessors";
          break;
        case 10:
          args[1] = "calculateDisplayOrder";
          break;
        case 12:
          args[1] = "getDisplayName";
          break;
        case 13:
          args[1] = "getDefaultCasing";
          break;
        case 15:
          args[1] = "getMetaObject";
          break;
        case 16:
          args[1] = "getDatabases";
          break;
        case 17:
          args[1] = "getRoles";
          break;
        case 18:
          args[1] = "getTablespaces";
          break;
        case 20:
          args[1] = "getGrants";
          break;
        case 22:
          args[1] = "getTimeZones";
          break;
        case 23:
          args[1] = "getDbms";
          break;
        default:
          // Code 0, from getKind, is served by the default branch.
          args[1] = "getKind";
          break;
      }
      switch (i) {
        case 1:
          args[2] = "<init>";
          break;
        case 2:
          args[2] = "exportProperties";
          break;
        case 3:
          args[2] = "importProperties";
          break;
        case 14:
          args[2] = "setDefaultCasing";
          break;
        case 19:
          args[2] = "familyOf";
          break;
        case 21:
          args[2] = "setGrants";
          break;
        case 24:
          args[2] = "setDbms";
          break;
        default:
          break;
      }
      // Example: code 21 gives "Argument for @NotNull parameter 'grants' of
      // com/intellij/database/dialects/greenplum/model/GPlumImplModel$Root.setGrants must not be
      // null". Code 13 gives "@NotNull method
      // com/intellij/database/dialects/greenplum/model/GPlumImplModel$Root.getDefaultCasing must
      // not return null".
      String message = String.format(format, args);
      RuntimeException exception;
      // A null argument is reported as IllegalArgumentException. A null return value is reported
      // as IllegalStateException.
      switch (i) {
        case 1:
        case 2:
        case 3:
        case 14:
        case 19:
        case 21:
        case 24:
          exception = new IllegalArgumentException(message);
          break;
        default:
          exception = new IllegalStateException(message);
          break;
      }
      throw exception;
    }
  }
}
