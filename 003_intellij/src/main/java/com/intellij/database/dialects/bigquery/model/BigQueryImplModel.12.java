package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model for BigQuery: one Root owns a naming family of databases, and each Database owns a naming
 * family of schemas.
 */
final class BigQueryImplModel extends BaseModel implements BigQueryModel {
  /**
   * Registers this model under Dbms.BIGQUERY; the factory casts its storage argument to
   * ModelTextStorage, so it must be given that type.
   */
  public static final BasicMetaModel<BigQueryModel> META = new BasicMetaModel<>(Dbms.BIGQUERY, LightRoot.META, BigQueryModel.class, s -> new BigQueryImplModel((ModelTextStorage)s));

  static final class Root extends BaseRoot<BigQueryRoot> implements BigQueryRoot {
    private final BaseNamingFamily<Database> myDatabases = new BaseNamingFamily<>(this, ObjectKind.DATABASE, Database::new);

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ROOT;
    }

    private Root(@NotNull BigQueryImplModel model) {
      super(model);
    }

    @Override
    public @Nullable BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind _kind) {
      // The cast picks the BasicModElement overload of the helper.
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement)this, _kind);
    }

    /**
     * Flattens all families into one sequence; with a single family this yields just the
     * databases.
     */
    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.DATABASE);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myDatabases);
    }

    public boolean hasChildren() {
      return !myDatabases.isEmpty();
    }

    @Override
    public @Nullable String getRealName() {
      return BigQueryGeneratedModelUtil.getRealName(this);
    }

    public @Nullable String getNaturalName() {
      return BigQueryGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      // The plain identity always includes surrogate parts.
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return BigQueryGeneratedModelUtil.getPredecessors(this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder(this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicRoot)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public @NotNull Casing getDefaultCasing() {
      return BasicNamespace.EXACT_CASING;
    }

    /**
     * Casing is fixed at exact casing by getDefaultCasing, so any value passed here is ignored.
     */
    @Override
    public void setDefaultCasing(@NotNull Casing value) {
    }

    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      // The root's parent may be null, and then there is no database to report.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      return LightRoot.META;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BigQueryDatabase> getDatabases() {
      return myDatabases;
    }

    /**
     * Only DATABASE has a family here; every other kind yields null.
     */
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.DATABASE) return myDatabases;
      return null;
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean value) {
      // Each setter returns early when the value is unchanged, so modifying(true) runs only for a
      // real change and before the delegate is written.
      if (getDelegate().isOutdated() == value) return;
      this.modifying(true);
      getDelegate().setOutdated(value);
    }

    @Override
    public @Nullable Version getServerVersion() {
      return getDelegate().getServerVersion();
    }

    @Override
    public void setServerVersion(@Nullable Version serverVersion) {
      // Compares through eq because both the stored and the new server version may be null.
      if (eq(getDelegate().getServerVersion(), serverVersion)) return;
      this.modifying(true);
      getDelegate().setServerVersion(serverVersion);
    }

    @Override
    public @NotNull Dbms getDbms() {
      return getDelegate().getDbms();
    }

    @Override
    public void setDbms(@NotNull Dbms dbms) {
      if (getDelegate().getDbms().equals(dbms)) return;
      this.modifying(true);
      getDelegate().setDbms(dbms);
    }
  }

  /**
   * A database is the top regular element under Root; it has no schema of its own and reports
   * itself as its database.
   */
  static final class Database extends BaseRegularElement<BigQueryDatabase> implements BigQueryDatabase {
    private boolean mySubstituted = false;
    private final BaseNamingFamily<Schema> mySchemas = new BaseNamingFamily<>(this, ObjectKind.SCHEMA, Schema::new);

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.DATABASE;
    }

    /**
     * Instances come only from the Root's database family factory, which is why getParent can rely
     * on the family owner being a Root.
     */
    private Database(@NotNull BaseFamily<Database> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull Root getParent() {
      // The cast holds because the owning family is always the one created by Root.
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Database> getParentFamily() {
      return (BaseNamingFamily<Database>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind _kind) {
      return BigQueryGeneratedModelUtil.getDasChildren(this, _kind);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.SCHEMA);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(mySchemas);
    }

    public boolean hasChildren() {
      return !mySchemas.isEmpty();
    }

    @Override
    public @Nullable String getRealName() {
      return BigQueryGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return BigQueryGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public @Nullable String getComment() {
      return BigQueryGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String comment) {
      BigQueryGeneratedModelUtil.setComment(this, comment);
    }

    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * A database sits above schemas, so it never belongs to one.
     */
    @Override
    public @Nullable BasicSchema getSchema() {
      return null;
    }

    @Override
    public @NotNull Database getDatabase() {
      return this;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BigQuerySchema> getSchemas() {
      return mySchemas;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Only SCHEMA has a family here; every other kind yields null.
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      return null;
    }

    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // Unchanged names return before modifying is signalled or rename handling runs.
      if (getDelegate().getName().equals(name)) return;
      this.modifying(true);
      // The old name is read before the delegate changes, because handleRename needs the previous
      // value.
      String oldName = getName();
      getDelegate().setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean value) {
      if (getDelegate().isNameSurrogate() == value) return;
      this.modifying(true);
      getDelegate().setNameSurrogate(value);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean value) {
      if (getDelegate().isNameScripted() == value) return;
      this.modifying(true);
      getDelegate().setNameScripted(value);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean value) {
      if (getDelegate().isNameQuoted() == value) return;
      this.modifying(true);
      getDelegate().setNameQuoted(value);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean value) {
      if (getDelegate().isOutdated() == value) return;
      this.modifying(true);
      getDelegate().setOutdated(value);
    }

    public boolean isSubstituted() {
      return mySubstituted;
    }

    /**
     * Unlike the other setters, this state lives on the element rather than in the delegate, and
     * it calls modifying(false) instead of modifying(true).
     */
    public void setSubstituted(boolean value) {
      if (mySubstituted == value) return;
      this.modifying(false);
      mySubstituted = value;
      // Runs only after the field is updated, so the helper sees the new value.
      BigQueryGeneratedModelUtil.setSubstituted(this);
    }

    @Override
    public boolean isCurrent() {
      return getDelegate().isCurrent();
    }

    @Override
    public void setCurrent(boolean value) {
      if (getDelegate().isCurrent() == value) return;
      this.modifying(true);
      getDelegate().setCurrent(value);
    }
  }
}
