package com.intellij.database.dialects.greenplum.model;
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

final class GPlumImplModel extends BaseModel implements GPlumModel {

  static final class Database extends BaseRegularElement<GPlumDatabase> implements GPlumDatabase, DatabaseMixin {
    private boolean mySubstituted = false;

    private final @NotNull BaseNamingIdentifyingFamily<Schema> mySchemas;
    private final @NotNull BaseNamingIdentifyingFamily<Extension> myExtensions;
    private final @NotNull BaseNamingIdentifyingFamily<AccessMethod> myAccessMethods;
    private final @NotNull BaseNamingIdentifyingFamily<ForeignDataWrapper> myForeignDataWrappers;
    private final @NotNull BaseNamingIdentifyingFamily<Language> myLanguages;
    private Database(@NotNull BaseFamily<Database> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      // Every child family is owned by this database and builds its elements through the matching
      // constructor reference.
      mySchemas = new BaseNamingIdentifyingFamily<Schema>(Database.this, ObjectKind.SCHEMA, Schema::new);
      myExtensions = new BaseNamingIdentifyingFamily<Extension>(Database.this, ObjectKind.EXTENSION, Extension::new);
      myAccessMethods = new BaseNamingIdentifyingFamily<AccessMethod>(Database.this, ObjectKind.ACCESS_METHOD, AccessMethod::new);
      myForeignDataWrappers = new BaseNamingIdentifyingFamily<ForeignDataWrapper>(Database.this, ObjectKind.FOREIGN_DATA_WRAPPER,
                                                                                  ForeignDataWrapper::new);
      myLanguages = new BaseNamingIdentifyingFamily<Language>(Database.this, ObjectKind.LANGUAGE, Language::new);
      
      // getDatabase() returns this, so the database registers itself, under its own object id, in
      // its own registry. This is the constructor's last step, so every family field is already
      // assigned when the element is registered.
      getDatabase().registerIdentifiedElement(getObjectId(), Database.this);
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.DATABASE;
    }

    @Override
    public @NotNull Root getParent() {
      // The parent family's owner is cast to Root, so a database may only be created in a family
      // owned by the root.
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Database> getParentFamily() {
      // The constructor accepts any BaseFamily, but this cast requires the family to be a
      // BaseNamingIdentifyingFamily.
      return (BaseNamingIdentifyingFamily<Database>)super.getParentFamily();
    }


    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }
    
    /**
     * The delegate is cast to GPlumDatabase, so this needs a delegate of that type.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumDatabase)getDelegate()).exportProperties(consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Properties are applied through the meta object's deserializer, not through the setters one
      // by one.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }
    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren(Database.this, kind);
    }

    
    
    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      // Children come out family by family in getFamilies order: schemas first, then extensions,
      // access methods, foreign data wrappers and languages.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Arrays.asList(ObjectKind.SCHEMA, ObjectKind.EXTENSION, ObjectKind.ACCESS_METHOD, ObjectKind.FOREIGN_DATA_WRAPPER, ObjectKind.LANGUAGE);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      // Keep this list in the same order and length as getFamilyKinds and in step with
      // hasChildren. All three list the same five families.
      return Arrays.asList(mySchemas, myExtensions, myAccessMethods, myForeignDataWrappers, myLanguages);
    }
    
    public boolean hasChildren() {
      // Reports false only when all five families are empty. A new family must be added here as
      // well as to getFamilies.
      return !mySchemas.isEmpty() || !myExtensions.isEmpty() || !myAccessMethods.isEmpty() || !myForeignDataWrappers.isEmpty() || !myLanguages.isEmpty();
    }
    
    @Override
    @Nullable
    public String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }
    
    @Override
    @Nullable
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    

    @Override
    public @NotNull String identity() {
      // The no-argument identity includes surrogate parts.
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }
    
    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }
    
    public @NotNull String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }
    
    
    public @NotNull String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }
    
    public @NotNull String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }
    
    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }
    
    
    
    @Override
    public @Nullable BasicSchema getSchema() {
      // A database sits above schemas, so it has no schema of its own.
      return null;
    }

    @Override
    public @NotNull Database getDatabase() {
      // A database is its own database. The constructor relies on this to register itself.
      Database database = this;
      return database;
    }
  }
/**
 * A role is a leaf under the root. It has no child families, and every stored property lives in
 * the GPlumRole delegate.
 */
static final class Role extends BaseRegularElement<GPlumRole> implements GPlumRole {

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ROLE;
    }

    /**
     * Unlike Database, the constructor does not register the role by object id.
     */
    private Role(@NotNull BaseFamily<Role> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull Root getParent() {
      // Like Database, this cast requires the parent family to be owned by the root.
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Role> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Role>)super.getParentFamily();
    }


    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }
    
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumRole)getDelegate()).exportProperties(consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }
    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    
    
    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      // Roles have no children, so this, getFamilyKinds, getFamilies and hasChildren all report
      // empty.
      return JBIterable.empty();
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }
    
    public boolean hasChildren() {
      return false;
    }
    
    @Override
    @Nullable
    public String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }
    
    @Override
    @Nullable
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    

    @Override
    public @NotNull String identity() {
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }
    
    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }
    
    public @NotNull String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }
    
    
    public @NotNull String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }
    
    public @NotNull String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }
    
    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }
    
    
    
    @Override
    public BasicDatabase getDatabase() {
      // The database is resolved through the root parent, and the result is null when there is no
      // parent.
      return getParent() != null ? getParent().getDatabase() : null;
    }

    @Override
    public @Nullable BasicSchema getSchema() {
      // The schema comes from the root, and the result is null when there is no root.
      GPlumRoot root = getRoot();
      return root != null ? root.getSchema() : null;
    }
    
    
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // No object kind has a family under a role.
      return null;
    }

    @Override
    public long getObjectId() {
      // These accessors cast the delegate, so they require it to be a GPlumRole.
      return ( (GPlumRole)getDelegate() ).getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // setters mark the model modified only when the value actually changes
      if (( (GPlumRole)getDelegate() ).getObjectId() == objectId) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setObjectId(objectId);
    }

    @Override
    public @NotNull String getName() {
      return ( (GPlumRole)getDelegate() ).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // The delegate's name is compared with equals, so it must be non-null here, which matches
      // getName being @NotNull.
      if (( (GPlumRole)getDelegate() ).getName().equals(name)) return;
      modifying(true);
      // The old name is read before the delegate is updated, so handleRename receives the previous
      // name. Calling it after setName would pass the new name twice.
      String oldName = getName();
      ( (GPlumRole)getDelegate() ).setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ( (GPlumRole)getDelegate() ).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (( (GPlumRole)getDelegate() ).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ( (GPlumRole)getDelegate() ).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (( (GPlumRole)getDelegate() ).isNameScripted() == nameScripted) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ( (GPlumRole)getDelegate() ).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (( (GPlumRole)getDelegate() ).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ( (GPlumRole)getDelegate() ).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Comments are nullable, so eq is used instead of equals. A null to null call is a no-op and
      // does not mark the model modified.
      if (GPlumImplModel.eq(( (GPlumRole)getDelegate() ).getComment(), comment)) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ( (GPlumRole)getDelegate() ).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (( (GPlumRole)getDelegate() ).isOutdated() == outdated) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setOutdated(outdated);
    }

    @Override
    public boolean isSuperRole() {
      return ( (GPlumRole)getDelegate() ).isSuperRole();
    }

    @Override
    public void setSuperRole(boolean superRole) {
      if (( (GPlumRole)getDelegate() ).isSuperRole() == superRole) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setSuperRole(superRole);
    }

    @Override
    public boolean isCreateDb() {
      return ( (GPlumRole)getDelegate() ).isCreateDb();
    }

    @Override
    public void setCreateDb(boolean createDb) {
      if (( (GPlumRole)getDelegate() ).isCreateDb() == createDb) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setCreateDb(createDb);
    }

    @Override
    public long getConnectionLimit() {
      return ( (GPlumRole)getDelegate() ).getConnectionLimit();
    }

    @Override
    public void setConnectionLimit(long connectionLimit) {
      if (( (GPlumRole)getDelegate() ).getConnectionLimit() == connectionLimit) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setConnectionLimit(connectionLimit);
    }

    @Override
    public @Nullable String getValidUntil() {
      return ( (GPlumRole)getDelegate() ).getValidUntil();
    }

    @Override
    public void setValidUntil(@Nullable String validUntil) {
      // The value is nullable like the comment, so it is compared through eq for the same no-op
      // rule.
      if (GPlumImplModel.eq(( (GPlumRole)getDelegate() ).getValidUntil(), validUntil)) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setValidUntil(validUntil);
    }

    @Override
    public @NotNull List<String> getConfig() {
      return ( (GPlumRole)getDelegate() ).getConfig();
    }

    @Override
    public void setConfig(@Nullable List<String> config) {
      // Only the case where both lists are empty returns early. Any other call marks the model
      // modified, even when the new list equals the stored one.
      if (config.isEmpty() && ( (GPlumRole)getDelegate() ).getConfig().isEmpty()) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setConfig(config);
    }

    @Override
    public void setConfig(String... config) {
      // The array is wrapped with Arrays.asList, a fixed-size list backed by the varargs array,
      // and then follows the list overload's rules.
      setConfig(Arrays.asList(config));
    }

    @Override
    public boolean isInherit() {
      return ( (GPlumRole)getDelegate() ).isInherit();
    }

    @Override
    public void setInherit(boolean inherit) {
      if (( (GPlumRole)getDelegate() ).isInherit() == inherit) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setInherit(inherit);
    }

    @Override
    public boolean isCreateRole() {
      return ( (GPlumRole)getDelegate() ).isCreateRole();
    }

    @Override
    public void setCreateRole(boolean createRole) {
      if (( (GPlumRole)getDelegate() ).isCreateRole() == createRole) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setCreateRole(createRole);
    }

    @Override
    public boolean isCanLogin() {
      return ( (GPlumRole)getDelegate() ).isCanLogin();
    }

    @Override
    public void setCanLogin(boolean canLogin) {
      if (( (GPlumRole)getDelegate() ).isCanLogin() == canLogin) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setCanLogin(canLogin);
    }

    @Override
    public @NotNull List<PgRoleGrant> getRoleGrants() {
      return ( (GPlumRole)getDelegate() ).getRoleGrants();
    }

    @Override
    public void setRoleGrants(@Nullable List<PgRoleGrant> roleGrants) {
      // Same rule as setConfig: only an empty list replacing an empty list is skipped. Any other
      // call marks the model modified without comparing elements.
      if (roleGrants.isEmpty() && ( (GPlumRole)getDelegate() ).getRoleGrants().isEmpty()) return;
      modifying(true);
      ( (GPlumRole)getDelegate() ).setRoleGrants(roleGrants);
    }

    @Override
    public void setRoleGrants(PgRoleGrant... roleGrants) {
      // This wraps the array the same way and follows the list overload's empty-list rule.
      setRoleGrants(Arrays.asList(roleGrants));
    }
  }
}
