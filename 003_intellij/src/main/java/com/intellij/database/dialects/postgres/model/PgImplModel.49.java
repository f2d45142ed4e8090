package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgDateInputStyle;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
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
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, PgImplModel::new);

  static final class LightRoot extends LightBaseRoot implements PgRoot {
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[] {
      LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES
    };

    /**
     * Defaults are matched to _PROPERTIES by index, so both arrays must keep the same order and
     * length. For example, slot 1 pairs DBMS with Dbms.POSTGRES and slot 5 pairs STARTUP_TIME with
     * 0L.
     */
    static final Object[] _DEFAULTS = new Object[] {
      null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()
    };

    /**
     * A root has no references, so this stays null rather than an empty array.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    /**
     * A root has three child kinds, databases, roles and tablespaces, matching the families held
     * by Root.
     */
    static BasicMetaObject<PgRoot> META = new BasicMetaObject<>
      (ObjectKind.ROOT, PgRoot.class, LightRoot::new, LightRoot::importProperties,
       _PROPERTIES, _REFERENCES, _DEFAULTS, 125L, LightDatabase.META, LightRole.META, LightTablespace.META
    );

    @Override
    public @NotNull BasicMetaObject<PgRoot> getMetaObject() {
      return META;
    }
  }

  static final class Root extends BaseRoot<PgRoot> implements PgRoot {
    private final BaseNamingIdentifyingFamily<Database>   myDatabases   = new BaseNamingIdentifyingFamily<>(this, ObjectKind.DATABASE, Database::new);
    private final BaseNamingIdentifyingFamily<Role>       myRoles       = new BaseNamingIdentifyingFamily<>(this, ObjectKind.ROLE, Role::new);
    private final BaseNamingIdentifyingFamily<Tablespace> myTablespaces = new BaseNamingIdentifyingFamily<>(this, ObjectKind.TABLESPACE, Tablespace::new);

    private Root(@NotNull PgImplModel model) {
      super(model);
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ROOT;
    }

    @Override
    @Nullable
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Properties are read through the meta-object's deserializer, which relies on _PROPERTIES
      // and _DEFAULTS.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      // Children are yielded family by family in getFamilies() order: databases first, then roles,
      // then tablespaces.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      // This list must match the order of getFamilies() and the branches of familyOf(), which all
      // use databases, roles, tablespaces.
      return Arrays.asList(ObjectKind.DATABASE, ObjectKind.ROLE, ObjectKind.TABLESPACE);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Arrays.asList(myDatabases, myRoles, myTablespaces);
    }

    /**
     * Returns true as soon as any one of the three families holds an element.
     */
    public boolean hasChildren() {
      return !myDatabases.isEmpty() || !myRoles.isEmpty() || !myTablespaces.isEmpty();
    }

    @Override
    public @Nullable String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    public @Nullable String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      // The plain identity always includes the surrogate part.
      final String identity = identity(true);
      return identity;
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors(this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() { return PgGeneratedModelUtil.calculateDisplayOrder(this); }

    public @NotNull String identity(boolean includingSurrogate) { return PgGeneratedModelUtil.identity((BasicRoot)this, includingSurrogate); }

    public @NotNull String getDisplayName() { return PgGeneratedModelUtil.getDisplayName(this); }

    @Override
    public @NotNull Casing getDefaultCasing() { return BasicNamespace.PLAIN_LOWER_CASING; }

    @Override
    public void setDefaultCasing(@NotNull Casing defaultCasing) {
      // the casing is fixed to plain lower case, so the value is ignored
    }

    @Override
    public boolean isAutoCreated() { return PgGeneratedModelUtil.getAutoCreated(this); }

    /**
     * A root takes its database from its parent, so this is null when there is no parent.
     */
    @Override
    public @Nullable BasicDatabase getDatabase() { BasicElement p = getParent(); return p != null ? p.getDatabase() : null; }

    /**
     * Reuses the light root's metadata, so property order and defaults match LightRoot exactly.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() { return LightRoot.META; }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgDatabase> getDatabases() { return myDatabases; }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgRole> getRoles() { return myRoles; }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgTablespace> getTablespaces() { return myTablespaces; }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.DATABASE) return myDatabases;
      if (kind == ObjectKind.ROLE) return myRoles;
      if (kind == ObjectKind.TABLESPACE) return myTablespaces;
      return null;
    }

    @Override
    public boolean isOutdated() { return getDelegate().isOutdated(); }

    /**
     * Every setter follows the same order: return early when the value is unchanged, call
     * modifying(true), then write to the delegate. This way no-op assignments never mark the model
     * as modified.
     */
    @Override
    public void setOutdated(boolean outdated) { if (getDelegate().isOutdated() == outdated) return; modifying(true); getDelegate().setOutdated(outdated); }

    @Override
    public @Nullable Version getServerVersion() { return getDelegate().getServerVersion(); }

    @Override
    public void setServerVersion(@Nullable Version serverVersion) { if (eq(getDelegate().getServerVersion(), serverVersion)) return; modifying(true); getDelegate().setServerVersion(serverVersion); }

    @Override
    public @NotNull Grants<PgObjectGrant> getGrants() { return getDelegate().getGrants(); }

    @Override
    public void setGrants(@NotNull Grants<PgObjectGrant> grants) { if (getDelegate().getGrants().equals(grants)) return; modifying(true); getDelegate().setGrants(grants); }

    @Override
    public @Nullable PgDateInputStyle getDateStyle() { return getDelegate().getDateStyle(); }

    @Override
    public void setDateStyle(@Nullable PgDateInputStyle dateStyle) { if (eq(getDelegate().getDateStyle(), dateStyle)) return; modifying(true); getDelegate().setDateStyle(dateStyle); }

    @Override
    public @NotNull Map<String, PgTimeZone> getTimeZones() { return getDelegate().getTimeZones(); }

    /**
     * Only the case where both maps are empty is skipped. Any non-empty argument marks the element
     * as modified, even when it equals the current map.
     */
    @Override
    public void setTimeZones(@Nullable Map<String, PgTimeZone> timeZones) { if (timeZones.isEmpty() && getDelegate().getTimeZones().isEmpty()) return; modifying(true); getDelegate().setTimeZones(timeZones); }

    @Override
    public long getStartupTime() { return getDelegate().getStartupTime(); }

    @Override
    public void setStartupTime(long startupTime) { if (getDelegate().getStartupTime() == startupTime) return; modifying(true); getDelegate().setStartupTime(startupTime); }

    @Override
    public @NotNull Dbms getDbms() { return getDelegate().getDbms(); }

    @Override
    public void setDbms(@NotNull Dbms dbms) { if (getDelegate().getDbms().equals(dbms)) return; modifying(true); getDelegate().setDbms(dbms); }
  }
}
