package com.intellij.database.dialects.postgres.model;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRoleGrant;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation classes for the Postgres model. Each element keeps its stored values in a
 * delegate and reads and writes them through it.
 */
final class PgImplModel extends BaseModel implements PgModel {

  /**
   * A role is a leaf hanging directly under the root. It owns no families, so every child query
   * returns an empty result.
   */
  static final class Role extends BaseRegularElement<PgRole> implements PgRole {
    @Override
    public @NotNull
    ObjectKind getKind() {
      return ObjectKind.ROLE;
    }

    private Role(@NotNull BaseFamily<Role> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    /**
     * The owner of the role family is always the Root, which is what makes this cast hold.
     * Creating a Role under any other family owner would fail here with a ClassCastException.
     */
    @Override
    public @NotNull
    Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull
    BaseNamingIdentifyingFamily<Role> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Role>)super.getParentFamily();
    }

    @Override
    public @NotNull
    BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgRole)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull
    JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull
    JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.empty();
    }

    @Override
    public @NotNull
    List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    public @NotNull
    List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    public boolean hasChildren() {
      return false;
    }

    @Override
    public @Nullable String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    /**
     * The no-argument identity always includes surrogate elements. Call identity(false) to leave
     * them out.
     */
    @Override
    public @NotNull String identity() {
      return identity(true);
    }

    @Override
    public @NotNull
    Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull
    boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull
    String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull
    String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull
    String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * A null parent yields a null database instead of an exception.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable
    BasicSchema getSchema() {
      PgRoot root = getRoot();
      return root != null ? root.getSchema() : null;
    }

    /**
     * Returns null for every kind, which matches getFamilies being empty.
     */
    @Override
    public @Nullable
    BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return ((PgRole)getDelegate()).getObjectId();
    }

    /**
     * Every setter follows the same pattern. An unchanged value returns before modifying(true), so
     * only a real change marks the element modified. The mark is made before the delegate is
     * written.
     */
    @Override
    public void setObjectId(long objectId) {
      if (((PgRole)getDelegate()).getObjectId() == objectId) return;
      modifying(true);
      ((PgRole)getDelegate()).setObjectId(objectId);
    }

    @Override
    public @NotNull
    String getName() {
      return ((PgRole)getDelegate()).getName();
    }

    /**
     * When the name is unchanged, nothing is marked and handleRename is not called.
     */
    @Override
    public void setName(@NotNull String name) {
      if (((PgRole)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // The old name must be read before the delegate is updated. Otherwise handleRename would
      // receive the new name twice.
      String oldName = getName();
      ((PgRole)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgRole)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((PgRole)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((PgRole)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgRole)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((PgRole)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((PgRole)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((PgRole)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((PgRole)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((PgRole)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable
    String getComment() {
      return ((PgRole)getDelegate()).getComment();
    }

    /**
     * The comment and the stored value may each be null, so they are compared through
     * PgImplModel.eq rather than equals on the stored value.
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (PgImplModel.eq(((PgRole)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((PgRole)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((PgRole)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((PgRole)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((PgRole)getDelegate()).setOutdated(outdated);
    }

    @Override
    public boolean isSuperRole() {
      return ((PgRole)getDelegate()).isSuperRole();
    }

    @Override
    public void setSuperRole(boolean superRole) {
      if (((PgRole)getDelegate()).isSuperRole() == superRole) return;
      modifying(true);
      ((PgRole)getDelegate()).setSuperRole(superRole);
    }

    @Override
    public boolean isCreateDb() {
      return ((PgRole)getDelegate()).isCreateDb();
    }

    @Override
    public void setCreateDb(boolean createDb) {
      if (((PgRole)getDelegate()).isCreateDb() == createDb) return;
      modifying(true);
      ((PgRole)getDelegate()).setCreateDb(createDb);
    }

    @Override
    public long getConnectionLimit() {
      return ((PgRole)getDelegate()).getConnectionLimit();
    }

    /**
     * Connection limits are compared as long values. Any different number, including a negative
     * one, counts as a change.
     */
    @Override
    public void setConnectionLimit(long connectionLimit) {
      if (((PgRole)getDelegate()).getConnectionLimit() == connectionLimit) return;
      modifying(true);
      ((PgRole)getDelegate()).setConnectionLimit(connectionLimit);
    }

    @Override
    public @Nullable String getValidUntil() {
      return ((PgRole)getDelegate()).getValidUntil();
    }

    @Override
    public void setValidUntil(@Nullable String validUntil) {
      if (PgImplModel.eq(((PgRole)getDelegate()).getValidUntil(), validUntil)) return;
      modifying(true);
      ((PgRole)getDelegate()).setValidUntil(validUntil);
    }

    @Override
    public @NotNull
    List<String> getConfig() {
      return ((PgRole)getDelegate()).getConfig();
    }

    /**
     * Only the case where both lists are empty is skipped. A list with the same non-empty contents
     * is still treated as a change and marks the element modified.
     */
    @Override
    public void setConfig(@Nullable List<String> config) {
      if (config.isEmpty() && ((PgRole)getDelegate()).getConfig().isEmpty()) return;
      modifying(true);
      ((PgRole)getDelegate()).setConfig(config);
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the argument array. The delegate receives
     * that view, not a copy.
     */
    @Override
    public void setConfig(String... config) {
      setConfig(Arrays.asList(config));
    }

    @Override
    public boolean isInherit() {
      return ((PgRole)getDelegate()).isInherit();
    }

    @Override
    public void setInherit(boolean inherit) {
      if (((PgRole)getDelegate()).isInherit() == inherit) return;
      modifying(true);
      ((PgRole)getDelegate()).setInherit(inherit);
    }

    @Override
    public boolean isCreateRole() {
      return ((PgRole)getDelegate()).isCreateRole();
    }

    @Override
    public void setCreateRole(boolean createRole) {
      if (((PgRole)getDelegate()).isCreateRole() == createRole) return;
      modifying(true);
      ((PgRole)getDelegate()).setCreateRole(createRole);
    }

    @Override
    public boolean isCanLogin() {
      return ((PgRole)getDelegate()).isCanLogin();
    }

    @Override
    public void setCanLogin(boolean canLogin) {
      if (((PgRole)getDelegate()).isCanLogin() == canLogin) return;
      modifying(true);
      ((PgRole)getDelegate()).setCanLogin(canLogin);
    }

    @Override
    public @NotNull
    List<PgRoleGrant> getRoleGrants() {
      return ((PgRole)getDelegate()).getRoleGrants();
    }

    /**
     * Works like setConfig: the early return applies only when both the new and the current grant
     * lists are empty.
     */
    @Override
    public void setRoleGrants(@Nullable List<PgRoleGrant> roleGrants) {
      if (roleGrants.isEmpty() && ((PgRole)getDelegate()).getRoleGrants().isEmpty()) return;
      modifying(true);
      ((PgRole)getDelegate()).setRoleGrants(roleGrants);
    }

    @Override
    public void setRoleGrants(PgRoleGrant... roleGrants) {
      setRoleGrants(Arrays.asList(roleGrants));
    }

    @Override
    public boolean isReplication() {
      return ((PgRole)getDelegate()).isReplication();
    }

    @Override
    public void setReplication(boolean replication) {
      if (((PgRole)getDelegate()).isReplication() == replication) return;
      modifying(true);
      ((PgRole)getDelegate()).setReplication(replication);
    }

    @Override
    public boolean isBypassRls() {
      return ((PgRole)getDelegate()).isBypassRls();
    }

    @Override
    public void setBypassRls(boolean bypassRls) {
      if (((PgRole)getDelegate()).isBypassRls() == bypassRls) return;
      modifying(true);
      ((PgRole)getDelegate()).setBypassRls(bypassRls);
    }
  }

  /**
   * A database owns six child families: schemas, foreign data wrappers, extensions, languages,
   * event triggers and access methods.
   */
  static final class Database extends BaseRegularElement<PgDatabase> implements PgDatabase, DatabaseMixin {
    private boolean mySubstituted = false;

    private final BaseNamingIdentifyingFamily<Schema> mySchemas;
    private final BaseNamingIdentifyingFamily<ForeignDataWrapper> myForeignDataWrappers;
    private final BaseNamingIdentifyingFamily<Extension> myExtensions;
    private final BaseNamingIdentifyingFamily<Language> myLanguages;
    private final BaseNamingIdentifyingFamily<EventTrigger> myEventTriggers;
    private final BaseNamingIdentifyingFamily<AccessMethod> myAccessMethods;

    @Override
    public @NotNull
    ObjectKind getKind() {
      return ObjectKind.DATABASE;
    }

    private Database(@NotNull BaseFamily<Database> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      // All families must be created before the registration at the end of the constructor.
      // Otherwise a lookup that finds this element by id could see unset family fields.
      mySchemas = new BaseNamingIdentifyingFamily<>(this, ObjectKind.SCHEMA, Schema::new);
      myForeignDataWrappers = new BaseNamingIdentifyingFamily<>(this, ObjectKind.FOREIGN_DATA_WRAPPER, ForeignDataWrapper::new);
      myExtensions = new BaseNamingIdentifyingFamily<>(this, ObjectKind.EXTENSION, Extension::new);
      myLanguages = new BaseNamingIdentifyingFamily<>(this, ObjectKind.LANGUAGE, Language::new);
      // Event triggers are stored under ObjectKind.TRIGGER, not under a kind of their own.
      myEventTriggers = new BaseNamingIdentifyingFamily<>(this, ObjectKind.TRIGGER, EventTrigger::new);
      myAccessMethods = new BaseNamingIdentifyingFamily<>(this, ObjectKind.ACCESS_METHOD, AccessMethod::new);

      // Each Database registers itself under its object id while it is being constructed. It
      // therefore becomes findable by id as soon as it exists.
      getDatabase().registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull
    Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull
    BaseNamingIdentifyingFamily<Database> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Database>)super.getParentFamily();
    }

    @Override
    public @NotNull
    BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgDatabase)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull
    JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren(this, kind);
    }

    /**
     * Children are listed family by family, in the order given by getFamilies. For example, all
     * schemas come before any foreign data wrapper.
     */
    @Override
    public @NotNull
    JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    /**
     * The order here must match getFamilies position by position, for example SCHEMA with
     * mySchemas and TRIGGER with myEventTriggers. Adding a family means updating this list,
     * getFamilies and hasChildren together.
     */
    @Override
    public @NotNull
    List<ObjectKind> getFamilyKinds() {
      return Arrays.asList(
        ObjectKind.SCHEMA,
        ObjectKind.FOREIGN_DATA_WRAPPER,
        ObjectKind.EXTENSION,
        ObjectKind.LANGUAGE,
        ObjectKind.TRIGGER,
        ObjectKind.ACCESS_METHOD
      );
    }

    @Override
    public @NotNull
    List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Arrays.asList(
        mySchemas,
        myForeignDataWrappers,
        myExtensions,
        myLanguages,
        myEventTriggers,
        myAccessMethods
      );
    }

    /**
     * Returns true as soon as any of the six families is non-empty. It checks the same families as
     * getFamilies.
     */
    public boolean hasChildren() {
      return !mySchemas.isEmpty() || !myForeignDataWrappers.isEmpty() || !myExtensions.isEmpty() || !myLanguages.isEmpty() || !myEventTriggers.isEmpty() || !myAccessMethods.isEmpty();
    }

    @Override
    public @Nullable String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    /**
     * The no-argument identity always includes surrogate elements, the same as for Role.
     */
    @Override
    public @NotNull String identity() {
      return identity(true);
    }

    @Override
    public @NotNull
    Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull
    boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull
    String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull
    String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

  }

}
