package com.intellij.database.dialects.postgres.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  /**
   * Kind of database object: check
   */
  static final class DefTypeCheck extends BaseModel.BaseRegularElement<PgDefTypeCheck> implements PgDefTypeCheck {

    /**
     * Kinds of this database objects
     */
    @Override
    @NotNull
    public ObjectKind getKind() {
      // The null check on a constant can never fire. It keeps the non-null contract guard uniform
      // with the other getters.
      final ObjectKind result = ObjectKind.CHECK;
      if (result == null) {
        $$$reportNull$$$0(0);
      }
      return result;
    }

    
    private DefTypeCheck(@NotNull final BaseModel.BaseFamily<DefTypeCheck> parentFamily, @Nullable final BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    /**
     * Parent family (including some additional methods) for typed access: check of type
     * <p></p>
     */
    @Override
    @NotNull
    public BaseModel.BaseNamingIdentifyingFamily<DefTypeCheck> getParentFamily() {
      final BaseModel.BaseNamingIdentifyingFamily<DefTypeCheck> parentFamily = (BaseModel.BaseNamingIdentifyingFamily<DefTypeCheck>)super.getParentFamily();
      if (parentFamily == null) {
        $$$reportNull$$$0(3);
      }
      return parentFamily;
    }
  
    /**
     * Type this database object
     * <p></p>
     */
    @Override
    @NotNull
    public DefType getParent() {
      // The owner of the parent family is a type, and the cast relies on checks only ever being
      // created inside a type's family.
      final DefType result = (DefType)getParentFamily().owner;
      if (result == null) {
        $$$reportNull$$$0(2);
      }
      return result;
    }

    /**
    * {@inheritDoc}
    */
    @NotNull
    @Override
    public BasicElement getDasParent() {
      final BasicElement result = getParent();
      if (result == null) {
        $$$reportNull$$$0(4);
      }
      return result;
    }


    /**
    * {@inheritDoc}
    */
    @Override
    public void exportProperties(@NotNull final NameValueConsumer<String> consumer) {
      if (consumer == null) {
        $$$reportNull$$$0(5);
      }
      ((PgDefTypeCheck)getDelegate()).exportProperties(consumer);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void importProperties(@NotNull final Map<String, String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(6);
      }
      // Properties are read back through the meta object's deserializer, not written straight into
      // the delegate, whereas export reads them from the delegate.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable final ObjectKind kind) {
      final JBIterable<? extends BasicModElement> result = PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
      if (result == null) {
        $$$reportNull$$$0(7);
      }
      return result;
    }


    /**
    * {@inheritDoc}
    */
    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // A type check has no child families, so its children are always empty. This stays in line
      // with getFamilyKinds, getFamilies and hasChildren.
      final JBIterable<? extends BasicModElement> result = JBIterable.empty();
      if (result == null) {
        $$$reportNull$$$0(8);
      }
      return result;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      final List<ObjectKind> result = Collections.emptyList();
      if (result == null) {
        $$$reportNull$$$0(9);
      }
      return result;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      final List<ModFamily<? extends BasicModElement>> result = Collections.emptyList();
      if (result == null) {
        $$$reportNull$$$0(10);
      }
      return result;
    }

    /**
    * {@inheritDoc}
    */
    public boolean hasChildren() {
      return false;
    }

    /**
    * {@inheritDoc}
    */
    @Nullable
    @Override
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    /**
    * {@inheritDoc}
    */
    @Nullable
    @Override
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    /**
    * {@inheritDoc}
    */
    @NotNull
    @Override
    public String identity() {
      // The no-argument identity always includes the surrogate part, so it equals identity(true).
      final String result = identity(true);
      if (result == null) {
        $$$reportNull$$$0(11);
      }
      return result;
    }
    /**
    * {@inheritDoc}
    */
    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      final Iterable<? extends BasicElement> result = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
      if (result == null) {
        $$$reportNull$$$0(12);
      }
      return result;
    }
    /**
    * {@inheritDoc}
    */
    @Override
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }
  
    /**
    * {@inheritDoc}
    */
    @NotNull
    public String calculateDisplayOrder() {
      final String result = PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
      if (result == null) {
        $$$reportNull$$$0(13);
      }
      return result;
    }
  
    /**
    * {@inheritDoc}
    */
    @NotNull
    public String identity(final boolean includingSurrogate) {
      final String result = PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
      if (result == null) {
        $$$reportNull$$$0(14);
      }
      return result;
    }
  
    /**
    * {@inheritDoc}
    */
    @NotNull
    public String getDisplayName() {
      final String result = PgGeneratedModelUtil.getDisplayName(this);
      if (result == null) {
        $$$reportNull$$$0(15);
      }
      return result;
    }
  
    /**
    * {@inheritDoc}
    */
    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }
    /**
    * {@inheritDoc}
    */
    @Nullable
    @Override
    public BasicDatabase getDatabase() {
      // Returns null when there is no parent, although getParent is declared non-null.
      final BasicElement parent = getParent();
      return parent == null ? null : parent.getDatabase();
    }
    
    /**
    * {@inheritDoc}
    */
    @Nullable
    @Override
    public PgSchema getSchema() {
      // The schema is taken from the owning type. With no type it is null rather than an error.
      final PgDefType ref = getDefType();
      return ref == null ? null : ref.getSchema();
    }
  
    /**
    * {@inheritDoc}
    */
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public BaseModel.BaseFamily<?> familyOf(@NotNull final ObjectKind kind) {
      if (kind == null) {
        $$$reportNull$$$0(16);
      }
      // Returns null for every kind because a check owns no families. A null kind is still
      // rejected first as an argument error.
      return null;
    }
    /**
    * {@inheritDoc}
    */
    @Override
    public long getObjectId() {
      return ((PgDefTypeCheck)getDelegate()).getObjectId();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void setObjectId(final long objectId) {
      // An unchanged id returns before modifying(true), so the model is not marked as changed and
      // the id map is not touched.
      if (((PgDefTypeCheck)getDelegate()).getObjectId() == objectId) {
        return;
      }

      // modifying(true) always runs before the delegate is written, so the change is announced
      // while the old state is still readable.
      modifying(true);

      final Database database = (Database)getDatabase();
      // The element is filed under its id in the database, so the old id must be unregistered
      // while the delegate still holds it; getObjectId reads the delegate, so after the next line
      // it already returns the new id.
      database.unregisterIdentifiedElement(getObjectId());
      ((PgDefTypeCheck)getDelegate()).setObjectId(objectId);
      // Re-registers under the new id only after the delegate changed. Swapping this with the
      // unregister step would drop the new entry and leave the stale one behind.
      database.registerIdentifiedElement(getObjectId(), this);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    @NotNull
    public String getName() {
      final String result = ((PgDefTypeCheck)getDelegate()).getName();
      if (result == null) {
        $$$reportNull$$$0(17);
      }
      return result;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void setName(@NotNull final String name) {
      if (name == null) {
        $$$reportNull$$$0(18);
      }
      // The name is compared with equals on the delegate value, so an identical name is a no-op
      // and skips modifying(true) and handleRename.
      if (((PgDefTypeCheck)getDelegate()).getName().equals(name)) {
        return;
      }

      modifying(true);
      // The old name is read before the delegate changes, because handleRename needs the previous
      // value to update anything keyed by it.
      final String oldName = getName();

      ((PgDefTypeCheck)getDelegate()).setName(name);
            PgGeneratedModelUtil.handleRename(this, oldName);
          }          

    /**
    * {@inheritDoc}
    */
    @Override
    public boolean isNameSurrogate() {
      return ((PgDefTypeCheck)getDelegate()).isNameSurrogate();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void setNameSurrogate(final boolean nameSurrogate) {
      // Same pattern as the other setters: an unchanged flag returns early without marking the
      // model modified.
      if (((PgDefTypeCheck)getDelegate()).isNameSurrogate() == nameSurrogate) {
        return;
      }

      modifying(true);

      ((PgDefTypeCheck)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public boolean isNameScripted() {
      return ((PgDefTypeCheck)getDelegate()).isNameScripted();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void setNameScripted(final boolean nameScripted) {
      if (((PgDefTypeCheck)getDelegate()).isNameScripted() == nameScripted) {
        return;
      }

      modifying(true);

      ((PgDefTypeCheck)getDelegate()).setNameScripted(nameScripted);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public boolean isNameQuoted() {
      return ((PgDefTypeCheck)getDelegate()).isNameQuoted();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void setNameQuoted(final boolean nameQuoted) {
      if (((PgDefTypeCheck)getDelegate()).isNameQuoted() == nameQuoted) {
        return;
      }

      modifying(true);

      ((PgDefTypeCheck)getDelegate()).setNameQuoted(nameQuoted);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    @Nullable
    public String getComment() {
      return ((PgDefTypeCheck)getDelegate()).getComment();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void setComment(@Nullable final String comment) {
      // eq is used instead of equals because both the stored and the new comment may be null.
      if (eq(((PgDefTypeCheck)getDelegate()).getComment(), comment)) {
        return;
      }

      modifying(true);

      ((PgDefTypeCheck)getDelegate()).setComment(comment);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public boolean isOutdated() {
      return ((PgDefTypeCheck)getDelegate()).isOutdated();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void setOutdated(final boolean outdated) {
      if (((PgDefTypeCheck)getDelegate()).isOutdated() == outdated) {
        return;
      }

      modifying(true);

      ((PgDefTypeCheck)getDelegate()).setOutdated(outdated);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public long getStateNumber() {
      return ((PgDefTypeCheck)getDelegate()).getStateNumber();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void setStateNumber(final long stateNumber) {
      if (((PgDefTypeCheck)getDelegate()).getStateNumber() == stateNumber) {
        return;
      }

      modifying(true);

      ((PgDefTypeCheck)getDelegate()).setStateNumber(stateNumber);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    @Nullable
    public String getPredicate() {
      return ((PgDefTypeCheck)getDelegate()).getPredicate();
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void setPredicate(@Nullable final String predicate) {
      // Same null-tolerant comparison as for the comment: a null predicate equal to a null one is
      // a no-op.
      if (eq(((PgDefTypeCheck)getDelegate()).getPredicate(), predicate)) {
        return;
      }

      modifying(true);

      ((PgDefTypeCheck)getDelegate()).setPredicate(predicate);
    }

    /**
     * Reports a violated @NotNull contract: arguments by IllegalArgumentException, results by IllegalStateException
     */
    private static void $$$reportNull$$$0(int i) {
      // Maps each code to the violated contract. Codes 1, 5, 6, 16 and 18 are null arguments of
      // the constructor, exportProperties, importProperties, familyOf and setName. Every other
      // code is a null result.
      String s;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
          s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
          break;
        default:
          s = "@NotNull method %s.%s must not return null";
          break;
      }
      int size;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
          // Argument messages take three format values: parameter name, class and method. Result
          // messages take two: class and method.
          size = 3;
          break;
        default:
          size = 2;
          break;
      }
      Object[] args = new Object[size];
      switch (i) {
        case 1:
          args[0] = "parentFamily";
          break;
        case 5:
          args[0] = "consumer";
          break;
        case 6:
          args[0] = "_properties";
          break;
        case 16:
          args[0] = "kind";
          break;
        case 18:
          args[0] = "name";
          break;
        default:
          args[0] = "com/intellij/database/dialects/postgres/model/PgImplModel$DefTypeCheck";
          break;
      }
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
          args[1] = "com/intellij/database/dialects/postgres/model/PgImplModel$DefTypeCheck";
          break;
        case 2:
          args[1] = "getParent";
          break;
        case 3:
          args[1] = "getParentFamily";
          break;
        case 4:
          args[1] = "getDasParent";
          break;
        case 7:
          args[1] = "getDasChildren";
          break;
        case 8:
          args[1] = "getChildren";
          break;
        case 9:
          args[1] = "getFamilyKinds";
          break;
        case 10:
          args[1] = "getFamilies";
          break;
        case 11:
        case 14:
          args[1] = "identity";
          break;
        case 12:
          args[1] = "getPredecessors";
          break;
        case 13:
          args[1] = "calculateDisplayOrder";
          break;
        case 15:
          args[1] = "getDisplayName";
          break;
        case 17:
          args[1] = "getName";
          break;
        default:
          // Code 0, from getKind, falls through to this default method name.
          args[1] = "getKind";
          break;
      }
      switch (i) {
        case 1:
          args[2] = "<init>";
          break;
        case 5:
          args[2] = "exportProperties";
          break;
        case 6:
          args[2] = "importProperties";
          break;
        case 16:
          args[2] = "familyOf";
          break;
        case 18:
          args[2] = "setName";
          break;
        default:
          break;
      }
      String message = String.format(s, args);
      RuntimeException e;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
          // A null argument fails as IllegalArgumentException. A null result fails as
          // IllegalStateException, since it breaks this class's own promise. For example, code 18
          // gives "Argument for @NotNull parameter 'name' of ...$DefTypeCheck.setName must not be
          // null".
          e = new IllegalArgumentException(message);
          break;
        default:
          e = new IllegalStateException(message);
          break;
      }
      throw e;
    }

  }

  /**
   * Kind of database object: table (local)
   */
  static final class LocalTable extends BaseModel.BaseRegularElement<PgLocalTable> implements PgLocalTable {
  
    /**
     * Columns are the only positioning family, so their order is kept by position. Every other
     * child family is keyed by name and identity.
     */
    private final BaseModel.BasePositioningNamingFamily<LocalTableColumn>myColumns = new BaseModel.BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, LocalTableColumn::new);
    private final BaseModel.BaseNamingIdentifyingFamily<Index>myIndices = new BaseModel.BaseNamingIdentifyingFamily<>(this, ObjectKind.INDEX, Index::new);
    private final BaseModel.BaseNamingIdentifyingFamily<Key>myKeys = new BaseModel.BaseNamingIdentifyingFamily<>(this, ObjectKind.KEY, Key::new);
    private final BaseModel.BaseNamingIdentifyingFamily<ForeignKey>myForeignKeys = new BaseModel.BaseNamingIdentifyingFamily<>(this, ObjectKind.FOREIGN_KEY, ForeignKey::new);
    private final BaseModel.BaseNamingIdentifyingFamily<Check>myChecks = new BaseModel.BaseNamingIdentifyingFamily<>(this, ObjectKind.CHECK, Check::new);
    private final BaseModel.BaseNamingIdentifyingFamily<Rule>myRules = new BaseModel.BaseNamingIdentifyingFamily<>(this, ObjectKind.RULE, Rule::new);
    private final BaseModel.BaseNamingIdentifyingFamily<Trigger>myTriggers = new BaseModel.BaseNamingIdentifyingFamily<>(this, ObjectKind.TRIGGER, Trigger::new);
  
    /**
     * Kinds of this database objects
     */
    @Override
    @NotNull
    public ObjectKind getKind() {
      final ObjectKind result = ObjectKind.TABLE;
      if (result == null) {
        $$$reportNull$$$0(0);
      }
      return result;
    }

    
    private LocalTable(@NotNull final BaseModel.BaseFamily<LocalTable> parentFamily, @Nullable final BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    /**
     * Parent family (including some additional methods) for typed access: table of schema
     * <p></p>
     */
    @Override
    @NotNull
    public BaseModel.BaseNamingIdentifyingFamily<LocalTable> getParentFamily() {
      final BaseModel.BaseNamingIdentifyingFamily<LocalTable> parentFamily = (BaseModel.BaseNamingIdentifyingFamily<LocalTable>)super.getParentFamily();
      if (parentFamily == null) {
        $$$reportNull$$$0(3);
      }
      return parentFamily;
    }
  
    /**
     * Schema this database object
     * <p></p>
     */
    @Override
    @NotNull
    public Schema getParent() {
      // The owner of a local table's parent family is always taken to be a schema, and the cast
      // relies on that.
      final Schema result = (Schema)getParentFamily().owner;
      if (result == null) {
        $$$reportNull$$$0(2);
      }
      return result;
    }

    /**
    * {@inheritDoc}
    */
    @NotNull
    @Override
    public BasicElement getDasParent() {
      final BasicElement result = getParent();
      if (result == null) {
        $$$reportNull$$$0(4);
      }
      return result;
    }


    /**
    * {@inheritDoc}
    */
    @Override
    public void exportProperties(@NotNull final NameValueConsumer<String> consumer) {
      if (consumer == null) {
        $$$reportNull$$$0(5);
      }
      ((PgLocalTable)getDelegate()).exportProperties(consumer);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public void importProperties(@NotNull final Map<String, String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(6);
      }
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable final ObjectKind kind) {
      final JBIterable<? extends BasicModElement> result = PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
      if (result == null) {
        $$$reportNull$$$0(7);
      }
      return result;
    }


    /**
    * {@inheritDoc}
    */
    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // Flattens the families in getFamilies order into one lazy sequence. An empty family adds
      // nothing.
      final JBIterable<? extends BasicModElement> result = JBIterable.from(getFamilies()).flatten(Functions.id());
      if (result == null) {
        $$$reportNull$$$0(8);
      }
      return result;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      // The kinds are listed in the same order as the families in getFamilies: column, index, key,
      // foreign key, check, rule, trigger. A kind added to one list must be added at the same
      // position in the other.
      final List<ObjectKind> result = Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.CHECK, ObjectKind.RULE, ObjectKind.TRIGGER);
      if (result == null) {
        $$$reportNull$$$0(9);
      }
      return result;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      // This order fixes the order of getChildren: all columns first, then indices, keys, foreign
      // keys, checks, rules and triggers.
      final List<? extends ModFamily<? extends BasicModElement>> result = Arrays.asList(myColumns, myIndices, myKeys, myForeignKeys, myChecks, myRules, myTriggers);
      if (result == null) {
        $$$reportNull$$$0(10);
      }
      return result;
    }

    /**
    * {@inheritDoc}
    */
    public boolean hasChildren() {
      // True as soon as any one family holds an element. It agrees with getChildren being
      // non-empty.
      return !myColumns.isEmpty() || !myIndices.isEmpty() || !myKeys.isEmpty() || !myForeignKeys.isEmpty() || !myChecks.isEmpty() || !myRules.isEmpty() || !myTriggers.isEmpty();
    }

    /**
    * {@inheritDoc}
    */
    @Nullable
    @Override
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    /**
    * {@inheritDoc}
    */
    @Nullable
    @Override
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    /**
    * {@inheritDoc}
    */
    @NotNull
    @Override
    public String identity() {
      final String result = identity(true);
      if (result == null) {
        $$$reportNull$$$0(11);
      }
      return result;
    }
    /**
    * {@inheritDoc}
    */
    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      // The cast picks the PgTable overload of getPredecessors, not the BasicElement one that the
      // check kind uses.
      final Iterable<? extends BasicElement> result = PgGeneratedModelUtil.getPredecessors((PgTable)this);
      if (result == null) {
        $$$reportNull$$$0(12);
      }
      return result;
    }
    /**
    * {@inheritDoc}
    */
    @Override
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }
  
    /**
    * {@inheritDoc}
    */
    @NotNull
    public String calculateDisplayOrder() {
      final String result = PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
      if (result == null) {
        $$$reportNull$$$0(13);
      }
      return result;
    }
  
    /**
    * {@inheritDoc}
    */
    @Override
    @NotNull
    public String identity(final boolean includingSurrogate) {
      final String result = PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
      if (result == null) {
        $$$reportNull$$$0(14);
      }
      return result;
    }
  
    /**
    * {@inheritDoc}
    */
    @NotNull
    public String getDisplayName() {
      final String result = PgGeneratedModelUtil.getDisplayName(this);
      if (result == null) {
        $$$reportNull$$$0(15);
      }
      return result;
    }
  
    /**
    * {@inheritDoc}
    */
    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }
    /**
    * {@inheritDoc}
    */
    @Nullable
    @Override
    public BasicDatabase getDatabase() {
      final BasicElement parent = getParent();
      return parent == null ? null : parent.getDatabase();
    }
    

      /**
       * Family of db objects: columns of table (local)
       */
      @Override
      @NotNull
      public ModPositioningNamingFamily<? extends PgLocalTableColumn> getColumns() {
        final ModPositioningNamingFamily<? extends PgLocalTableColumn> result = myColumns;
        if (result == null) {
          $$$reportNull$$$0(16);
        }
        return result;
      }
  
      /**
       * Family of db objects: indices of table
       */
      @Override
      @NotNull
      public ModNamingIdentifyingFamily<? extends PgIndex> getIndices() {
        final ModNamingIdentifyingFamily<? extends PgIndex> result = myIndices;
        if (result == null) {
          $$$reportNull$$$0(17);
        }
        return result;
      }
  
      /**
       * Family of db objects: keys of table
       */
      @Override
      @NotNull
      public ModNamingIdentifyingFamily<? extends PgKey> getKeys() {
        final ModNamingIdentifyingFamily<? extends PgKey> result = myKeys;
        if (result == null) {
          $$$reportNull$$$0(18);
        }
        return result;
      }
  
      /**
       * Family of db objects: foreign keys of table
       */
      @Override
      @NotNull
      public ModNamingIdentifyingFamily<? extends PgForeignKey> getForeignKeys() {
        final ModNamingIdentifyingFamily<? extends PgForeignKey> result = myForeignKeys;
        if (result == null) {
          $$$reportNull$$$0(19);
        }
        return result;
      }
  
      /**
       * Family of db objects: checks of table
       */
      @Override
      @NotNull
      public ModNamingIdentifyingFamily<? extends PgCheck> getChecks() {
        final ModNamingIdentifyingFamily<? extends PgCheck> result = myChecks;
        if (result == null) {
          $$$reportNull$$$0(20);
        }
        return result;
      }
  
      /**
       * Family of db objects: rules of table
       */
      @Override
      @NotNull
      public ModNamingIdentifyingFamily<? extends PgRule> getRules() {
        final ModNamingIdentifyingFamily<? extends PgRule> result = myRules;
        if (result == null) {
          $$$reportNull$$$0(21);
        }
        return result;
      }
  
      /**
       * Family of db objects: triggers of table
       */
      @Override
      @NotNull
      public ModNamingIdentifyingFamily<? extends PgTrigger> getTriggers() {
        final ModNamingIdentifyingFamily<? extends PgTrigger> result = myTriggers;
        if (result == null) {
          $$$reportNull$$$0(22);
        }
        return result;
      }

  }
}
