package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDatabase;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRelation;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.properties.Grants;

import gnu.trove.TLongObjectHashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model for the Postgres dialect, built from META through the PgImplModel constructor.
 */
final class PgImplModel extends BaseModel implements PgModel {
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, PgImplModel::new);

  /**
   * Database element whose properties live in a delegate. Every setter returns early on an
   * unchanged value and calls modifying before it writes, so a no-op write never marks the model
   * modified.
   */
  static final class Database extends BaseRegularElement<PgDatabase> implements PgDatabase, DatabaseMixin {
    private boolean mySubstituted = false;
    private final BaseNamingIdentifyingFamily<Schema> mySchemas;
    private final BaseNamingIdentifyingFamily<ForeignDataWrapper> myForeignDataWrappers;
    private final BaseNamingIdentifyingFamily<Extension> myExtensions;
    private final BaseNamingIdentifyingFamily<Language> myLanguages;
    private final BaseNamingIdentifyingFamily<EventTrigger> myEventTriggers;
    private final BaseNamingIdentifyingFamily<AccessMethod> myAccessMethods;
    public @NotNull String getDisplayName() { return PgGeneratedModelUtil.getDisplayName(this); }
    @Override
    public boolean isAutoCreated() { return PgGeneratedModelUtil.getAutoCreated(this); }

    @Override
    public @Nullable BasicSchema getSchema() { return null; }
    @Override
    public @NotNull Database getDatabase() { return this; }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgSchema> getSchemas() { return mySchemas; }
    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgForeignDataWrapper> getForeignDataWrappers() { return myForeignDataWrappers; }
    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgExtension> getExtensions() { return myExtensions; }
    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgLanguage> getLanguages() { return myLanguages; }
    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgEventTrigger> getEventTriggers() { return myEventTriggers; }
    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgAccessMethod> getAccessMethods() { return myAccessMethods; }

    /**
     * Maps each child kind to the family that holds it. Returns null for kinds this database does
     * not hold directly.
     */
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) { return mySchemas; }
      if (kind == ObjectKind.FOREIGN_DATA_WRAPPER) { return myForeignDataWrappers; }
      if (kind == ObjectKind.EXTENSION) { return myExtensions; }
      if (kind == ObjectKind.LANGUAGE) { return myLanguages; }
      if (kind == ObjectKind.TRIGGER) { return myEventTriggers; }
      if (kind == ObjectKind.ACCESS_METHOD) { return myAccessMethods; }
      return null;
    }

    @Override
    public long getObjectId() { return getDelegate().getObjectId(); }

    @Override
    public void setObjectId(long objectId) {
      // Returning here also skips the unregister/register pair, so an unchanged id keeps its
      // registry entry.
      if (getDelegate().getObjectId() == objectId) { return; }
      modifying(true);
      Database database = getDatabase();
      // Order matters: drop the entry under the old id, write the new id, then register under it.
      // The registry stays keyed by the current id, and a lookup by the old id returns null.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() { return getDelegate().getName(); }

    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) { return; }
      modifying(true);
      // Read before the delegate changes so handleRename receives the previous name.
      String oldName = getName();
      getDelegate().setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() { return getDelegate().isNameSurrogate(); }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() == nameSurrogate) { return; }
      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() { return getDelegate().isNameScripted(); }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) { return; }
      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() { return getDelegate().isNameQuoted(); }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) { return; }
      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() { return getDelegate().getComment(); }

    @Override
    public void setComment(@Nullable String comment) {
      // eq is used because either comment may be null.
      if (eq(getDelegate().getComment(), comment)) { return; }
      modifying(true);
      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() { return getDelegate().isOutdated(); }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) { return; }
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    public boolean isSubstituted() { return mySubstituted; }

    public void setSubstituted(boolean substituted) {
      if(mySubstituted == substituted) { return; }
      // Passes false to modifying, unlike the delegate-backed setters. The flag is held in this
      // element, not in the delegate.
      modifying(false);
      mySubstituted = substituted;
      PgGeneratedModelUtil.setSubstituted((PgGPlumBaseDatabase)this);
    }

    @Override
    public @NotNull Grants<PgObjectGrant> getGrants() { return getDelegate().getGrants(); }

    @Override
    public void setGrants(@NotNull Grants<PgObjectGrant> grants) {
      if (getDelegate().getGrants().equals(grants)) { return; }
      modifying(true);
      getDelegate().setGrants(grants);
    }

    @Override
    public @Nullable String getOwner() { return getDelegate().getOwner(); }

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(getDelegate().getOwner(), owner)) { return; }
      modifying(true);
      getDelegate().setOwner(owner);
    }

    @Override
    public boolean isFaceless() { return getDelegate().isFaceless(); }

    @Override
    public void setFaceless(boolean faceless) {
      if (getDelegate().isFaceless() == faceless) { return; }
      modifying(true);
      getDelegate().setFaceless(faceless);
    }

    @Override
    public long getIntrospectionStateNumber() { return getDelegate().getIntrospectionStateNumber(); }

    @Override
    public void setIntrospectionStateNumber(long introspectionStateNumber) {
      if (getDelegate().getIntrospectionStateNumber() == introspectionStateNumber) { return; }
      modifying(true);
      getDelegate().setIntrospectionStateNumber(introspectionStateNumber);
    }

    @Override
    public boolean isCurrent() { return getDelegate().isCurrent(); }

    @Override
    public void setCurrent(boolean current) {
      if (getDelegate().isCurrent() == current) { return; }
      modifying(true);
      getDelegate().setCurrent(current);
    }

    @Override
    public @NotNull Set<PgRelation> getRelations() { return getDelegate().getRelations(); }

    @Override
    public void setRelations(@Nullable Set<PgRelation> relations) {
      // Only the case where both sets are empty is skipped. Any non-empty set marks the element
      // modified without comparing contents.
      if (relations.isEmpty() && getDelegate().getRelations().isEmpty()) { return; }
      modifying(true);
      getDelegate().setRelations(relations);
    }

    @Override
    public long getTablespaceId() { return getDelegate().getTablespaceId(); }

    @Override
    public void setTablespaceId(long tablespaceId) {
      if (getDelegate().getTablespaceId() == tablespaceId) { return; }
      modifying(true);
      getDelegate().setTablespaceId(tablespaceId);
    }

    @Override
    public @Nullable PgTablespace getTablespace() {
      // Resolves the tablespace id against the root's tablespaces. Returns null when no tablespace
      // has that id.
      PgTablespace res = PgGeneratedModelUtil.findInRoot(this, getTablespaceId(), LightRoot.LightTablespace.META, PgTablespace.class);
      if (res != null) { return res; }
      return null;
    }

    // Long.MIN_VALUE stands for an unset object id and is never registered
    public void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.put(objectId, identifiedElement);
      }
    }

    /**
     * Identified elements of this database keyed by object id. At most one element is kept per id,
     * and a later registration replaces an earlier one.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<>();

    public void unregisterIdentifiedElement(long objectId) {
      // Matches registerIdentifiedElement, which never stores Long.MIN_VALUE.
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.remove(objectId);
      }
    }

    @Override
    public @Nullable BasicIdentifiedElement findIdentifiedElement(long objectId) {
      // Returns null for ids never registered, which includes Long.MIN_VALUE.
      return myIdentifiedElements.get(objectId);
    }
  }

}
