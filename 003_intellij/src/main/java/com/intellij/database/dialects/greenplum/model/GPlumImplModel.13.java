package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.greenplum.model.properties.GPlumPartitionTree;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model whose element classes live nested under the root, database and schema, following the
 * containment path of their kinds.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * Root element of this model. Its flags share one byte, described at the field.
   */
  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    private int myHashCode;

    // packed flags: a boolean in bit 2 and a nullable enum in bits 0..1
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * Database element. The object and tablespace ids start at Long.MIN_VALUE, and name, comment
     * and owner start as NO_NAME, null and null.
     */
    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;

      /**
       * Long.MIN_VALUE is the value before any setObjectId call, which keeps an id of 0 distinct
       * from one that was never set.
       */
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      @Nullable
      private String myOwner = null;

      private long myTablespaceId = Long.MIN_VALUE;

      /**
       * Schema element. Its state number starts at 0 rather than Long.MIN_VALUE.
       */
      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;

        private long myObjectId = Long.MIN_VALUE;

        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);

        @Nullable
        private String myComment = null;

        private long myStateNumber = 0;

        @Nullable
        private String myOwner = null;

        /**
         * This type only carries the null-contract reporter shown here.
         */
        static final class LightDefType extends LightBaseRegularElement implements GPlumDefType {

          // builds and throws the error for a violated @NotNull contract; the index selects the member
          private static void $$$reportNull$$$0(int index) {
            // Throws the error for a violated @NotNull contract. Indexes 11, 13, 15, 16, 17 and 18
            // mean a null argument and give an IllegalArgumentException; every other index means a
            // null return value and gives an IllegalStateException. The same six indexes appear in
            // all six switches below, so a new parameter index has to be added to each of them or
            // the message and the exception type will disagree.
            String template;
            switch (index) {
              case 11:
              case 13:
              case 15:
              case 16:
              case 17:
              case 18:
                template = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                break;
              default:
                template = "@NotNull method %s.%s must not return null";
                break;
            }
            // Parameter messages need three format arguments (parameter name, owner, method) and
            // return messages need two (owner, method), so the array length follows the template
            // chosen above.
            int argCount;
            switch (index) {
              case 11:
              case 13:
              case 15:
              case 16:
              case 17:
              case 18:
                argCount = 3;
                break;
              default:
                argCount = 2;
                break;
            }
            Object[] args = new Object[argCount];
            switch (index) {
              case 11:
                args[0] = "name";
                break;
              case 13:
                args[0] = "subKind";
                break;
              case 15:
                args[0] = "consumer";
                break;
              case 16:
              case 18:
                args[0] = "_properties";
                break;
              case 17:
                args[0] = "_obj";
                break;
              default:
                args[0] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$LightRoot$LightDatabase$LightSchema$LightDefType";
                break;
            }
            // For parameter indexes args[1] holds the owner class and the method name goes in
            // args[2]; for return indexes args[1] is already the method name. The class path is in
            // slash form, so messages show it that way.
            switch (index) {
              case 1:
                args[1] = "getFamilyKinds";
                break;
              case 2:
                args[1] = "getFamilies";
                break;
              case 3:
                args[1] = "getAttributes";
                break;
              case 4:
                args[1] = "getChecks";
                break;
              case 5:
              case 8:
                args[1] = "identity";
                break;
              case 6:
                args[1] = "getPredecessors";
                break;
              case 7:
                args[1] = "calculateDisplayOrder";
                break;
              case 9:
                args[1] = "getDisplayName";
                break;
              case 10:
                args[1] = "getName";
                break;
              case 11:
              case 13:
              case 15:
              case 16:
              case 17:
              case 18:
                args[1] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$LightRoot$LightDatabase$LightSchema$LightDefType";
                break;
              case 12:
                args[1] = "getSubKind";
                break;
              case 14:
                args[1] = "getLabels";
                break;
              case 19:
                args[1] = "getMetaObject";
                break;
              default:
                args[1] = "getKind";
                break;
            }
            switch (index) {
              case 11:
                args[2] = "setName";
                break;
              case 13:
                args[2] = "setSubKind";
                break;
              case 15:
                args[2] = "exportProperties";
                break;
              case 16:
              case 17:
              case 18:
                args[2] = "importProperties";
                break;
              default:
                break;
            }
            // Index 11 gives "Argument for @NotNull parameter 'name' of
            // com/.../LightDefType.setName must not be null". Index 1 gives "@NotNull method
            // com/.../LightDefType.getFamilyKinds must not return null".
            String message = String.format(template, args);
            RuntimeException exception;
            switch (index) {
              case 11:
              case 13:
              case 15:
              case 16:
              case 17:
              case 18:
                exception = new IllegalArgumentException(message);
                break;
              default:
                exception = new IllegalStateException(message);
                break;
            }
            throw exception;
          }
        }

        /**
         * Table element that has no parent, schema, database, tablespace or child families. The
         * getters for those always return null, NullFamily.INSTANCE or an empty list.
         */
        static final class LightLocalTable extends LightBaseRegularElement implements GPlumLocalTable {
          private int myHashCode;

          @NotNull
          @Override
          public ObjectKind getKind() {
            // The null guard enforces the @NotNull contract of getKind. The reporter index picks
            // the method name used in the message.
            ObjectKind kind = ObjectKind.TABLE;
            if (kind == null) {
              $$$reportNull$$$0(0);
            }
            return kind;
          }

          @Nullable
          @Override
          public Schema getParent() {
            // Always null, so code that walks up from this table must handle a missing parent,
            // schema and database.
            return null;
          }

          @Nullable
          @Override
          public ModNamingIdentifyingFamily<GPlumLocalTable> getParentFamily() {
            return null;
          }

          @Override
          public BasicDatabase getDatabase() {
            return null;
          }

          @Override
          public GPlumSchema getSchema() {
            return null;
          }

          @NotNull
          @Override
          public List<ObjectKind> getFamilyKinds() {
            // Lists eight kinds in a fixed order even though getFamilies is empty. A new
            // fixed-size list is built on each call, so callers cannot add to or remove from it.
            List<ObjectKind> list = Arrays
              .asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.CHECK, ObjectKind.RULE, ObjectKind.TRIGGER,
                      ObjectKind.PARTITION);
            if (list == null) {
              $$$reportNull$$$0(1);
            }
            return list;
          }

          @NotNull
          @Override
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            // Always empty, which matches hasChildren returning false.
            List<? extends ModFamily<? extends BasicModElement>> list = Collections.emptyList();
            if (list == null) {
              $$$reportNull$$$0(2);
            }
            return list;
          }

          protected void setStoredHashCode(int hashCode) {
            this.myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return this.myHashCode;
          }

          @Override
          public long getObjectId() {
            return this.myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            checkFrozen();
            this.myObjectId = objectId;
          }

          private long myObjectId = Long.MIN_VALUE;

          @Override
          @NotNull
          public ModPositioningNamingFamily<GPlumLocalTableColumn> getColumns() {
            // Every family getter returns the shared NullFamily.INSTANCE, never a per-table
            // family.
            ModPositioningNamingFamily<GPlumLocalTableColumn> family = NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(3);
            }
            return family;
          }

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<GPlumIndex> getIndices() {
            ModNamingIdentifyingFamily<GPlumIndex> family = NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(4);
            }
            return family;
          }

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<GPlumKey> getKeys() {
            ModNamingIdentifyingFamily<GPlumKey> family = NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(5);
            }
            return family;
          }

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<GPlumForeignKey> getForeignKeys() {
            ModNamingIdentifyingFamily<GPlumForeignKey> family = NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(6);
            }
            return family;
          }

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<GPlumCheck> getChecks() {
            ModNamingIdentifyingFamily<GPlumCheck> family = NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(7);
            }
            return family;
          }

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<GPlumRule> getRules() {
            ModNamingIdentifyingFamily<GPlumRule> family = NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(8);
            }
            return family;
          }

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<GPlumTrigger> getTriggers() {
            ModNamingIdentifyingFamily<GPlumTrigger> family = NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(9);
            }
            return family;
          }

          @Override
          @Nullable
          public String getRealName() {
            return GPlumGeneratedModelUtil.getRealName(this);
          }

          @Nullable
          @Override
          public String getNaturalName() {
            return GPlumGeneratedModelUtil.getNaturalName(this);
          }

          @NotNull
          @Override
          public String identity() {
            // Equivalent to identity(true), so surrogate names are included.
            String identity = identity(true);
            if (identity == null) {
              $$$reportNull$$$0(11);
            }
            return identity;
          }

          @NotNull
          @Override
          public Iterable<? extends BasicElement> getPredecessors() {
            Iterable<? extends BasicElement> iterable = GPlumGeneratedModelUtil.getPredecessors((GPlumLocalTable)this);
            if (iterable == null) {
              $$$reportNull$$$0(12);
            }
            return iterable;
          }

          @NotNull
          @Override
          public boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            String order = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
            if (order == null) {
              $$$reportNull$$$0(13);
            }
            return order;
          }

          @NotNull
          @Override
          public String identity(boolean includingSurrogate) {
            // Delegates to GPlumGeneratedModelUtil; a null result is reported as a broken @NotNull
            // return.
            String identity = GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            if (identity == null) {
              $$$reportNull$$$0(14);
            }
            return identity;
          }

          @NotNull
          public String getDisplayName() {
            String displayName = GPlumGeneratedModelUtil.getDisplayName(this);
            if (displayName == null) {
              $$$reportNull$$$0(15);
            }
            return displayName;
          }

          @Override
          @NotNull
          public String getName() {
            // myName is initialised to the deduplicated NO_NAME, so this getter returns a name
            // even before setName is called.
            String name = this.myName;
            if (name == null) {
              $$$reportNull$$$0(16);
            }
            return name;
          }

          @Override
          public void setName(@NotNull String name) {
            // The null check comes first, so a null name fails with IllegalArgumentException even
            // on a frozen element.
            if (name == null) {
              $$$reportNull$$$0(17);
            }
            // checkFrozen runs before the write, so if it throws, the field keeps its previous
            // value. Every setter in this class follows that order.
            checkFrozen();
            // The stored name is the instance returned by deduplicate, which is not necessarily
            // the string passed in. Compare names with equals.
            this.myName = deduplicate(name);
          }

          @NotNull
          private String myName = deduplicate(ModelConsts.NO_NAME);

          @Override
          public boolean isNameSurrogate() {
            // The shift and mask of each getter must match its setter and the field initializer.
            // Here that is shift 8 and mask 256, since 1 << 8 = 256. Reusing a bit would link two
            // flags together.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // Bit 8 (mask 256) does not fit in a byte, which is why this class packs its flags
            // into a short while the root uses a byte. The masks stop at 256, so casting the
            // result back to short keeps every flag bit.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 8, 256);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 7, 128);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 6, 64);
          }

          @Override
          @Nullable
          public String getComment() {
            return this.myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            this.myComment = deduplicateNullable(comment);
          }

          @Nullable
          private String myComment = null;

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 5, 32);
          }

          @Override
          public boolean isWithOids() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setWithOids(boolean withOids) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(withOids), 4, 16);
          }

          @Override
          public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
          }

          @Override
          @Nullable
          public GPlumTablespace getTablespace() {
            return null;
          }

          @Override
          public long getTablespaceId() {
            return this.myTablespaceId;
          }

          @Override
          public void setTablespaceId(long tablespaceId) {
            checkFrozen();
            this.myTablespaceId = tablespaceId;
          }

          private long myTablespaceId = Long.MIN_VALUE;

          @Override
          @NotNull
          public List<String> getOptions() {
            // The field starts as an immutable empty list, so before any setter runs this returns
            // an empty list, not null.
            List<String> list = this.myOptions;
            if (list == null) {
              $$$reportNull$$$0(18);
            }
            return list;
          }

          @Override
          public void setOptions(@Nullable List<String> options) {
            checkFrozen();
            // The stored list is whatever immutable returns, so the caller's list is not kept as
            // the field. getOptions checks the result against null because this setter accepts
            // null.
            this.myOptions = immutable(options);
          }

          @Override
          public void setOptions(String... options) {
            // A null array makes Arrays.asList throw NullPointerException before checkFrozen runs.
            // To clear the options, call the List overload with null.
            setOptions(Arrays.asList(options));
          }

          @NotNull
          private List<String> myOptions = immutable(Collections.emptyList());

          @Override
          @NotNull
          public List<Long> getAncestorIds() {
            List<Long> list = this.myAncestorIds;
            if (list == null) {
              $$$reportNull$$$0(19);
            }
            return list;
          }

          @Override
          public void setAncestorIds(@Nullable List<Long> ancestors) {
            checkFrozen();
            this.myAncestorIds = immutable(ancestors);
          }

          @Override
          public void setAncestorIds(Long... ancestors) {
            setAncestorIds(Arrays.asList(ancestors));
          }

          @NotNull
          private List<Long> myAncestorIds = immutable(Collections.emptyList());

          @Override
          @NotNull
          public Set<Long> getSuccessorIds() {
            Set<Long> set = this.mySuccessorIds;
            if (set == null) {
              $$$reportNull$$$0(20);
            }
            return set;
          }

          @Override
          public void setSuccessorIds(@Nullable Set<Long> successors) {
            checkFrozen();
            this.mySuccessorIds = immutable(successors);
          }

          /**
           * The default is an empty set, not null. A null passed to setSuccessorIds is stored
           * through immutable.
           */
          @NotNull
          private Set<Long> mySuccessorIds = immutable(Collections.emptySet());

          @Override
          public boolean isTemporary() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setTemporary(boolean temporary) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(temporary), 3, 8);
          }

          @Override
          @Nullable
          public String getOwner() {
            return this.myOwner;
          }

          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            this.myOwner = deduplicateNullable(owner);
          }

          @Nullable
          private String myOwner = null;

          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 2, 4);
          }

          @Override
          public boolean isSystem() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
          }

          @Override
          public void setSystem(boolean system) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(system), 1, 2);
          }

          @Override
          public long getStateNumber() {
            return this.myStateNumber;
          }

          @Override
          public void setStateNumber(long stateNumber) {
            checkFrozen();
            this.myStateNumber = stateNumber;
          }

          /**
           * 0 is the starting state number, matching the schema default.
           */
          private long myStateNumber = 0;

          @Override
          @NotNull
          public List<Integer> getDistributionKeys() {
            List<Integer> list = this.myDistributionKeys;
            if (list == null) {
              $$$reportNull$$$0(21);
            }
            return list;
          }

          @Override
          public void setDistributionKeys(@Nullable List<Integer> keys) {
            checkFrozen();
            // Same rule as setOptions: the value is stored through immutable, and
            // getDistributionKeys guards its @NotNull result.
            this.myDistributionKeys = immutable(keys);
          }

          @Override
          public void setDistributionKeys(Integer... keys) {
            // A null array fails inside Arrays.asList. Use the List overload to pass null.
            setDistributionKeys(Arrays.asList(keys));
          }

          @NotNull
          private List<Integer> myDistributionKeys = immutable(Collections.emptyList());

          @Override
          public boolean isDistributedRandomly() {
            // Bit 0 (mask 1) holds distributedRandomly, the lowest of the nine packed flags.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }

          @Override
          public void setDistributedRandomly(boolean distributedRandomly) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(distributedRandomly), 0, 1);
          }

          @Nullable
          @Override
          public GPlumPartitionTree getPartitionsTree() {
            // Stored as given, with no immutable wrapper, so the tree object is shared with the
            // caller.
            return this.myPartitionsTree;
          }

          @Override
          public void setPartitionsTree(@Nullable GPlumPartitionTree partitionTree) {
            checkFrozen();
            this.myPartitionsTree = partitionTree;
          }

          @Nullable
          private GPlumPartitionTree myPartitionsTree = null;

          @NotNull
          @Override
          public ModNamingIdentifyingFamily<GPlumPartition> getPartitions() {
            ModNamingIdentifyingFamily<GPlumPartition> family = NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(10);
            }
            return family;
          }

          /**
           * Always false, which agrees with the empty getFamilies and the NullFamily getters.
           */
          public boolean hasChildren() {
            return false;
          }

          // boolean flags packed into bits 0..8: distributedRandomly, system, faceless, temporary,
          // withOids, outdated, nameQuoted, nameScripted, nameSurrogate
          private short _compact0 = (short)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
        }
      }
    }
  }
}
