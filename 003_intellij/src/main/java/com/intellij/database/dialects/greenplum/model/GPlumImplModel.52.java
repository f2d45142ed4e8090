package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDatabase;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRelation;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.properties.Grants;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import gnu.trove.TLongObjectHashMap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * Binds this model class to Greenplum, with GPlumImplModel::new as the factory for new models.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, GPlumImplModel::new);

  static final class Database extends BaseRegularElement<GPlumDatabase> implements GPlumDatabase, DatabaseMixin {
    private boolean mySubstituted = false;

    private final BaseNamingIdentifyingFamily<Schema> mySchemas;
    private final BaseNamingIdentifyingFamily<Extension> myExtensions;
    private final BaseNamingIdentifyingFamily<AccessMethod> myAccessMethods;
    private final BaseNamingIdentifyingFamily<ForeignDataWrapper> myForeignDataWrappers;
    private final BaseNamingIdentifyingFamily<Language> myLanguages;

    @Override
    @NotNull
    public ModNamingIdentifyingFamily<? extends GPlumSchema> getSchemas() {
      return mySchemas;
    }

    @Override
    @NotNull
    public ModNamingIdentifyingFamily<? extends GPlumExtension> getExtensions() {
      return myExtensions;
    }

    @Override
    @NotNull
    public ModNamingIdentifyingFamily<? extends GPlumAccessMethod> getAccessMethods() {
      return myAccessMethods;
    }

    @Override
    @NotNull
    public ModNamingIdentifyingFamily<? extends GPlumForeignDataWrapper> getForeignDataWrappers() {
      return myForeignDataWrappers;
    }

    @Override
    @NotNull
    public ModNamingIdentifyingFamily<? extends GPlumLanguage> getLanguages() {
      return myLanguages;
    }

    @Override
    @Nullable
    public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Only these five kinds have a family on a database. Any other kind yields null.
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      if (kind == ObjectKind.EXTENSION) return myExtensions;
      if (kind == ObjectKind.ACCESS_METHOD) return myAccessMethods;
      if (kind == ObjectKind.FOREIGN_DATA_WRAPPER) return myForeignDataWrappers;
      if (kind == ObjectKind.LANGUAGE) return myLanguages;

      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns early, so the index is not touched and modifying is not called.
      if (getDelegate().getObjectId() == objectId) {
        return;
      }
      // The setters call modifying only when the value actually differs from the delegate's.
      modifying(true);

      final Database database = getDatabase();
      // Unregister under the old id before the delegate changes, because getObjectId reads through
      // the delegate. Afterwards the same call yields the new id, so swapping these steps would
      // leave the element indexed under a stale key.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) return;
      modifying(true);

      // Capture the name before the delegate is updated. getName reads through the delegate, so
      // after setName it would already return the new name, and handleRename needs the previous
      // one.
      final String oldName = getName();
      getDelegate().setName(name);

      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() == nameSurrogate) {
        return;
      }
      modifying(true);

      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) {
        return;
      }
      modifying(true);

      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) {
        return;
      }
      modifying(true);

      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    @Nullable
    public String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Both the stored and the new comment may be null, so they are compared with eq rather than
      // equals.
      if (eq(getDelegate().getComment(), comment)) {
        return;
      }
      modifying(true);

      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) {
        return;
      }
      modifying(true);

      getDelegate().setOutdated(outdated);
    }

    public boolean isSubstituted() {
      return mySubstituted;
    }

    public void setSubstituted(boolean substituted) {
      if (mySubstituted == substituted) {
        return;
      }
      // Unlike the delegate-backed setters, this flag lives only on this element and is reported
      // with modifying(false).
      modifying(false);

      mySubstituted = substituted;
      // Runs after the field is updated, so setSubstituted sees the new value.
      GPlumGeneratedModelUtil.setSubstituted((PgGPlumBaseDatabase) this);
    }

    @NotNull
    @Override
    public Grants<PgObjectGrant> getGrants() {
      return getDelegate().getGrants();
    }

    @Override
    public void setGrants(@NotNull Grants<PgObjectGrant> grants) {
      if (getDelegate().getGrants().equals(grants)) {
        return;
      }
      modifying(true);

      getDelegate().setGrants(grants);
    }

    @Override
    @Nullable
    public String getOwner() {
      return getDelegate().getOwner();
    }

    @Override
    public void setOwner(@Nullable String owner) {
      // The owner may be null on either side, so eq is used here as in setComment.
      if (eq(getDelegate().getOwner(), owner)) {
        return;
      }
      modifying(true);

      getDelegate().setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return getDelegate().isFaceless();
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (getDelegate().isFaceless() == faceless) {
        return;
      }
      modifying(true);

      getDelegate().setFaceless(faceless);
    }

    @Override
    public long getIntrospectionStateNumber() {
      return getDelegate().getIntrospectionStateNumber();
    }

    @Override
    public void setIntrospectionStateNumber(long introspectionStateNumber) {
      if (getDelegate().getIntrospectionStateNumber() == introspectionStateNumber) {
        return;
      }
      modifying(true);

      getDelegate().setIntrospectionStateNumber(introspectionStateNumber);
    }

    @Override
    public boolean isCurrent() {
      return getDelegate().isCurrent();
    }

    @Override
    public void setCurrent(boolean current) {
      if (getDelegate().isCurrent() == current) {
        return;
      }
      modifying(true);

      getDelegate().setCurrent(current);
    }

    @NotNull
    @Override
    public Set<PgRelation> getRelations() {
      return getDelegate().getRelations();
    }

    @Override
    public void setRelations(@Nullable Set<PgRelation> relations) {
      // skip update if both empty
      //noinspection ConstantConditions
      if (relations.isEmpty() && getDelegate().getRelations().isEmpty()) {
        return;
      }

      modifying(true);
      getDelegate().setRelations(relations);
    }

    @Override
    public long getTablespaceId() {
      return getDelegate().getTablespaceId();
    }

    @Override
    public void setTablespaceId(long tablespaceId) {
      if (getDelegate().getTablespaceId() == tablespaceId) {
        return;
      }
      modifying(true);

      getDelegate().setTablespaceId(tablespaceId);
    }

    @Override
    @Nullable
    public GPlumTablespace getTablespace() {
      // Resolves the tablespace by id in the root's tablespaces. Null when no tablespace with that
      // id exists.
      final GPlumTablespace res = GPlumGeneratedModelUtil.findInRoot(this, getTablespaceId(), LightRoot.LightTablespace.META, GPlumTablespace.class);
      if (res != null) return res;

      return null;
    }

    public void registerIdentifiedElement(long objectId, @NotNull BasicIdentifiedElement identifiedElement) {
      // Long.MIN_VALUE marks an element without an object id. Such elements are never put into the
      // index, so findIdentifiedElement cannot return them.
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.put(objectId, identifiedElement);
      }
    }

    /**
     * Maps object ids to the identified elements of this database. It is filled by
     * registerIdentifiedElement and kept current by setObjectId.
     */
    private final TLongObjectHashMap<BasicIdentifiedElement> myIdentifiedElements = new TLongObjectHashMap<>();

    public void unregisterIdentifiedElement(long objectId) {
      // Long.MIN_VALUE is never a key in the index (see registerIdentifiedElement), so there is
      // nothing to remove for it.
      if (objectId != Long.MIN_VALUE) {
        myIdentifiedElements.remove(objectId);
      }
    }

    @Nullable
    @Override
    public BasicIdentifiedElement findIdentifiedElement(long objectId) {
      // Returns null for any id with no registered element, including Long.MIN_VALUE.
      return myIdentifiedElements.get(objectId);
    }

  }

  static final class Schema extends BaseRegularElement<GPlumSchema> implements GPlumSchema {
    private boolean mySubstituted = false;

    private final BaseNamingIdentifyingFamily<Sequence> mySequences = new BaseNamingIdentifyingFamily<>(this, ObjectKind.SEQUENCE, Sequence::new);
    private final BaseNamingIdentifyingFamily<DefType> myDefTypes = new BaseNamingIdentifyingFamily<>(this, ObjectKind.OBJECT_TYPE, DefType::new);
    private final BaseNamingIdentifyingFamily<LocalTable> myTables = new BaseNamingIdentifyingFamily<>(this, ObjectKind.TABLE, LocalTable::new);
    /**
     * External tables are filed under FOREIGN_TABLE, while ForeignTable below uses VIRTUAL_TABLE.
     * Lookups by kind must follow this mapping.
     */
    private final BaseNamingIdentifyingFamily<ExternalTable> myExternalTables = new BaseNamingIdentifyingFamily<>(this, ObjectKind.FOREIGN_TABLE, ExternalTable::new);
    private final BaseNamingIdentifyingFamily<ForeignTable> myForeignTables = new BaseNamingIdentifyingFamily<>(this, ObjectKind.VIRTUAL_TABLE, ForeignTable::new);
    private final BaseNamingIdentifyingFamily<View> myViews = new BaseNamingIdentifyingFamily<>(this, ObjectKind.VIEW, View::new);
    private final BaseNamingIdentifyingFamily<MatView> myMatViews = new BaseNamingIdentifyingFamily<>(this, ObjectKind.MAT_VIEW, MatView::new);
    private final BaseNamingIdentifyingFamily<Routine> myRoutines = new BaseNamingIdentifyingFamily<>(this, ObjectKind.ROUTINE, Routine::new);
    private final BaseNamingIdentifyingFamily<Aggregate> myAggregates = new BaseNamingIdentifyingFamily<>(this, ObjectKind.AGGREGATE, Aggregate::new);
    private final BaseNamingIdentifyingFamily<Operator> myOperators = new BaseNamingIdentifyingFamily<>(this, ObjectKind.OPERATOR, Operator::new);
    private final BaseNamingIdentifyingFamily<Collation> myCollations = new BaseNamingIdentifyingFamily<>(this, ObjectKind.COLLATION, Collation::new);
    private final BaseNamingIdentifyingFamily<OperatorFamily> myOperatorFamilies = new BaseNamingIdentifyingFamily<>(this, ObjectKind.OPERATOR_FAMILY, OperatorFamily::new);
    private final BaseNamingIdentifyingFamily<OperatorClass> myOperatorClasses = new BaseNamingIdentifyingFamily<>(this, ObjectKind.OPERATOR_CLASS, OperatorClass::new);

    @Override
    @NotNull
    public ObjectKind getKind() {
      return ObjectKind.SCHEMA;
    }

    private Schema(@NotNull BaseFamily<Schema> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database) getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public Database getParent() {
      // A schema's parent family is always owned by a Database, which makes this cast hold.
      return (Database) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Schema>)super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Import goes through the meta object's deserializer, while export is delegated to the data
      // object.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren(this, kind);
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      // Keep these kinds in the same order as the families returned by getFamilies. Position i
      // here names the kind of family i there.
      return Arrays.asList(ObjectKind.SEQUENCE, ObjectKind.OBJECT_TYPE, ObjectKind.TABLE, ObjectKind.FOREIGN_TABLE,
                           ObjectKind.VIRTUAL_TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW, ObjectKind.ROUTINE,
                           ObjectKind.AGGREGATE, ObjectKind.OPERATOR, ObjectKind.COLLATION, ObjectKind.OPERATOR_FAMILY,
                           ObjectKind.OPERATOR_CLASS);
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      // This order fixes the order of getChildren, which flattens these families one after
      // another.
      return Arrays.asList(mySequences, myDefTypes, myTables, myExternalTables, myForeignTables,
                           myViews, myMatViews, myRoutines, myAggregates, myOperators, myCollations,
                           myOperatorFamilies, myOperatorClasses);
    }
  }
}
