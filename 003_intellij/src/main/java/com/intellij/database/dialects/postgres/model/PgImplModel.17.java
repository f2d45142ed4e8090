package com.intellij.database.dialects.postgres.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    private int myHashCode;

    /**
     * This byte holds a boolean at bit 2 (mask 0x4) and a nullable enum in bits 0 and 1 (mask
     * 0x3). The enum's compact form, null included, must fit in 0 to 3. Bits 3 to 7 are unused.
     */
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 0x4)
                                     | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 0x3));

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
      private int myHashCode;
      private long myObjectId = Long.MIN_VALUE;
      private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);
      private @Nullable String myComment = null;

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;
        private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);
        private @Nullable String myComment = null;
        private long myStateNumber = 0;

        static final class LightLocalTable extends BaseModel.LightBaseRegularElement implements PgLocalTable {
          private int myHashCode;
          private long myObjectId = Long.MIN_VALUE;
          private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);
          private @Nullable String myComment = null;
          private long myStateNumber = 0;

          static final class LightKey extends BaseModel.LightBaseRegularElement implements PgKey {

            /**
             * Always throws. Indices 9 and 13 to 16 describe a null parameter: the message takes
             * three arguments (parameter, class and method) and an IllegalArgumentException is
             * thrown. Every other index describes a method that returned null: two arguments
             * (class and method) and an IllegalStateException. A new index has to be added to
             * every switch below consistently, or the format string and argument count disagree.
             */
            private static void $$$reportNull$$$0(int i) {
              String s;
              switch (i) {
                case 9:
                case 13:
                case 14:
                case 15:
                case 16:
                  s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                  break;
                default:
                  s = "@NotNull method %s.%s must not return null";
                  break;
              }
              int size;
              switch (i) {
                case 9:
                case 13:
                case 14:
                case 15:
                case 16:
                  size = 3;
                  break;
                default:
                  size = 2;
                  break;
              }
              Object[] args = new Object[size];
              switch (i) {
                case 9:
                  args[0] = "name";
                  break;
                case 13:
                  args[0] = "consumer";
                  break;
                case 14:
                case 16:
                  args[0] = "_properties";
                  break;
                case 15:
                  args[0] = "_obj";
                  break;
                default:
                  args[0] = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema$LightLocalTable$LightKey";
                  break;
              }
              switch (i) {
                case 1:
                  args[1] = "getFamilyKinds";
                  break;
                case 2:
                  args[1] = "getFamilies";
                  break;
                case 3:
                case 6:
                  args[1] = "identity";
                  break;
                case 4:
                  args[1] = "getPredecessors";
                  break;
                case 5:
                  args[1] = "calculateDisplayOrder";
                  break;
                case 7:
                  args[1] = "getDisplayName";
                  break;
                case 8:
                  args[1] = "getName";
                  break;
                case 9:
                case 13:
                case 14:
                case 15:
                case 16:
                  args[1] = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema$LightLocalTable$LightKey";
                  break;
                case 10:
                  args[1] = "getColNames";
                  break;
                case 11:
                  args[1] = "getExclusionOperatorIds";
                  break;
                case 12:
                  args[1] = "getExclusionOperatorNames";
                  break;
                case 17:
                  args[1] = "getMetaObject";
                  break;
                default:
                  args[1] = "getKind";
                  break;
              }
              switch (i) {
                case 9:
                  args[2] = "setName";
                  break;
                case 13:
                  args[2] = "exportProperties";
                  break;
                case 14:
                case 15:
                case 16:
                  args[2] = "importProperties";
                  break;
                default:
                  break;
              }
              String message = String.format(s, args);
              RuntimeException e;
              switch (i) {
                case 9:
                case 13:
                case 14:
                case 15:
                case 16:
                  e = new IllegalArgumentException(message);
                  break;
                default:
                  e = new IllegalStateException(message);
                  break;
              }
              throw e;
            }
          }
          static final class LightForeignKey extends BaseModel.LightBaseRegularElement implements PgForeignKey {
            private int myHashCode;

            @Override
            public @NotNull ObjectKind getKind() {
              // The kind is always FOREIGN_KEY for this class.
              ObjectKind kind = ObjectKind.FOREIGN_KEY;
              if (kind == null) $$$reportNull$$$0(0);
              return kind;
            }

            /**
             * This foreign key holds no parent, database or schema reference. These accessors
             * always return null, so callers cannot navigate upward from it and must handle null.
             */
            @Override
            public @Nullable LocalTable getParent() {
              return null;
            }

            @Override
            public @Nullable ModNamingIdentifyingFamily<PgForeignKey> getParentFamily() {
              return null;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public PgSchema getSchema() {
              return null;
            }

            /**
             * It has no child families: both the kinds and families lists are always empty,
             * consistent with hasChildren returning false.
             */
            @Override
            public @NotNull java.util.List<ObjectKind> getFamilyKinds() {
              List<ObjectKind> list = Collections.emptyList();
              if (list == null) $$$reportNull$$$0(1);
              return list;
            }

            @Override
            public @NotNull java.util.List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              List<? extends ModFamily<? extends BasicModElement>> list = Collections.emptyList();
              if (list == null) $$$reportNull$$$0(2);
              return list;
            }

            /**
             * This is a stored hash code. It stays zero until set, and this class never computes
             * it itself.
             */
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }

            @Override
            public @Nullable String getRealName() {
              return PgGeneratedModelUtil.getRealName(this);
            }

            @Override
            public @Nullable String getNaturalName() {
              return PgGeneratedModelUtil.getNaturalName(this);
            }

            @Override
            public @NotNull String identity() {
              // The no-argument identity always includes surrogate parts.
              String id = identity(true);
              if (id == null) {
                $$$reportNull$$$0(3);
              }
              return id;
            }

            @Override
            public @NotNull Iterable<? extends BasicElement> getPredecessors() {
              Iterable<? extends BasicElement> ret = PgGeneratedModelUtil.getPredecessors((BasicForeignKey)this);
              if (ret == null) {
                $$$reportNull$$$0(4);
              }
              return ret;
            }

            @Override
            public @NotNull boolean isElementSurrogate() {
              return PgGeneratedModelUtil.isElementSurrogate(this);
            }

            public @NotNull String calculateDisplayOrder() {
              String ret = PgGeneratedModelUtil.calculateDisplayOrder((BasicColumniation)this);
              if (ret == null) {
                $$$reportNull$$$0(5);
              }
              return ret;
            }

            public @NotNull String identity(boolean includeSurrogate) {
              String ret = PgGeneratedModelUtil.identity((BasicElement)this, includeSurrogate);
              if (ret == null) {
                $$$reportNull$$$0(6);
              }
              return ret;
            }

            public @NotNull String getDisplayName() {
              String ret = PgGeneratedModelUtil.getDisplayName(this);
              if (ret == null) {
                $$$reportNull$$$0(7);
              }
              return ret;
            }

            @Override
            public boolean isDisabled() {
              return PgGeneratedModelUtil.isDisabled(this);
            }

            @Override
            public void setDisabled(boolean disabled) {
              PgGeneratedModelUtil.setDisabled(this, disabled);
            }

            @Override
            public boolean isAutoCreated() {
              return PgGeneratedModelUtil.getAutoCreated(this);
            }

            /**
             * Twelve low bits of this short hold eight properties. Bit 11 is name surrogate, 10
             * name scripted, 9 name quoted, 8 outdated, 7 deferrable and 6 initially deferred.
             * Bits 3 to 5 hold the on-delete rule and bits 0 to 2 the on-update rule. Each mask is
             * the field's width moved to its position; for example 0x38 is 0x7 shifted left by 3.
             * A position and its mask must therefore change together, and no two masks may
             * overlap. The top four bits of the short are unused. All flags start false and both
             * rules start at no_action, which are exactly the values exportProperties leaves out.
             */
            private short _compact0 = (short)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 11, 0x800)
                                              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 10, 0x400)
                                              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 9, 0x200)
                                              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 0x100)
                                              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 0x80)
                                              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 0x40)
                                              | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(CascadeRule.no_action), 3, 0x38)
                                              | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(CascadeRule.no_action), 0, 0x7));


            /**
             * Long.MIN_VALUE marks an unset object id, and exportProperties leaves it out.
             */
            private long myObjectId = Long.MIN_VALUE;

            @Override
            public long getObjectId() {
              return myObjectId;
            }

            @Override
            public void setObjectId(long objectId) {
              // Every setter calls checkFrozen before writing, so the check runs ahead of any
              // change to the element. New setters should keep the check before the assignment.
              checkFrozen();
              myObjectId = objectId;
            }
            private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);

            @Override
            public @NotNull String getName() {
              String __name = myName;
              if (__name == null) $$$reportNull$$$0(8);
              return __name;
            }

            @Override
            public void setName(@NotNull String name) {
              // The null check runs before checkFrozen, so a null name is reported as a bad
              // argument even on a frozen element.
              if (name == null) $$$reportNull$$$0(9);
              checkFrozen();

              // Every string field is stored through deduplicate or deduplicateNullable, the
              // initial NO_NAME included. New string properties should be stored the same way.
              myName = deduplicate(name);
            }

            @Override
            public boolean isNameSurrogate() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 11, 0x800));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 11, 0x800);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 10, 0x400));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 10, 0x400);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 9, 0x200));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 9, 0x200);
            }
            private @Nullable String myComment = null;

            @Override
            public @Nullable String getComment() {
              return myComment;
            }

            @Override
            public void setComment(@Nullable String comment) {
              checkFrozen();

              myComment = deduplicateNullable(comment);
            }

            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 0x100));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 8, 0x100);
            }


            /**
             * Starts at zero, and exportProperties writes it only when it is nonzero.
             */
            private long myStateNumber = 0;

            @Override
            public long getStateNumber() {
              return myStateNumber;
            }

            @Override
            public void setStateNumber(long stateNumber) {
              checkFrozen();
              myStateNumber = stateNumber;
            }
            private @NotNull java.util.List<String> myColNames = immutable(Collections.emptyList());

            @Override
            public @NotNull java.util.List<String> getColNames() {
              java.util.List<String> __colNames = myColNames;
              if (__colNames == null) $$$reportNull$$$0(10);
              return __colNames;
            }

            @Override
            public void setColNames(@Nullable java.util.List<String> colNames) {
              checkFrozen();

              // List properties are always stored through immutable, and so are their empty
              // defaults. exportProperties treats an empty list as unset.
              myColNames = immutable(colNames);
            }

            /**
             * This is the varargs form. Calling it with no arguments stores an empty list, which
             * export then omits.
             */
            public void setColNames(String... colNames) {
              setColNames(Arrays.asList(colNames));
            }

            @Override
            public boolean isDeferrable() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 0x80));
            }

            @Override
            public void setDeferrable(boolean deferrable) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(deferrable), 7, 0x80);
            }

            @Override
            public boolean isInitiallyDeferred() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 0x40));
            }

            @Override
            public void setInitiallyDeferred(boolean initiallyDeferred) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(initiallyDeferred), 6, 0x40);
            }


            /**
             * This uses the same sentinel as the object id: Long.MIN_VALUE means no referenced
             * table id, and it is not exported.
             */
            private long myRefTableId = Long.MIN_VALUE;

            @Override
            public long getRefTableId() {
              return myRefTableId;
            }

            @Override
            public void setRefTableId(long refTableId) {
              checkFrozen();
              myRefTableId = refTableId;
            }
            private @NotNull java.util.List<Short> myRefColPositions = immutable(Collections.emptyList());

            @Override
            public @NotNull java.util.List<Short> getRefColPositions() {
              java.util.List<Short> __refColPositions = myRefColPositions;
              if (__refColPositions == null) $$$reportNull$$$0(11);
              return __refColPositions;
            }

            @Override
            public void setRefColPositions(@Nullable java.util.List<Short> refColPositions) {
              checkFrozen();

              myRefColPositions = immutable(refColPositions);
            }

            @Override
            public void setRefColPositions(Short... refColPositions) {
              setRefColPositions(Arrays.asList(refColPositions));
            }
            private @Nullable String myRefSchemaName = null;

            @Override
            public @Nullable String getRefSchemaName() {
              return myRefSchemaName;
            }

            @Override
            public void setRefSchemaName(@Nullable String refSchemaName) {
              checkFrozen();

              myRefSchemaName = deduplicateNullable(refSchemaName);
            }
            private @Nullable String myRefTableName = null;

            @Override
            public @Nullable String getRefTableName() {
              return myRefTableName;
            }

            @Override
            public void setRefTableName(@Nullable String refTableName) {
              checkFrozen();

              myRefTableName = deduplicateNullable(refTableName);
            }
            private @Nullable String myRefKeyName = null;

            @Override
            public @Nullable String getRefKeyName() {
              return myRefKeyName;
            }

            @Override
            public void setRefKeyName(@Nullable String refKeyName) {
              checkFrozen();

              myRefKeyName = deduplicateNullable(refKeyName);
            }
            private @NotNull java.util.List<String> myRefColNames = immutable(Collections.emptyList());

            @Override
            public @NotNull java.util.List<String> getRefColNames() {
              java.util.List<String> __refColNames = myRefColNames;
              if (__refColNames == null) $$$reportNull$$$0(12);
              return __refColNames;
            }

            @Override
            public void setRefColNames(@Nullable java.util.List<String> refColNames) {
              checkFrozen();

              myRefColNames = immutable(refColNames);
            }

            public void setRefColNames(String... refColNames) {
              setRefColNames(Arrays.asList(refColNames));
            }


            /**
             * Read from bits 3 to 5 of _compact0. An element whose rule was never set returns
             * no_action.
             */
            @Override
            public @NotNull CascadeRule getOnDelete() {
              CascadeRule on = PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 3, 0x38), CascadeRule.class);
              if (on == null) $$$reportNull$$$0(13);
              return on;
            }

            @Override
            public void setOnDelete(@NotNull CascadeRule onDelete) {
              if (onDelete == null) $$$reportNull$$$0(14);
              checkFrozen();
              // The on-delete field is three bits wide, so the rule's compact value must lie in 0
              // to 7 to fit mask 0x38.
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(onDelete), 3, 0x38);
            }

            @Override
            public @NotNull CascadeRule getOnUpdate() {
              // Read from bits 0 to 2 of _compact0. An element whose rule was never set returns
              // no_action.
              CascadeRule on = PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 0x7), CascadeRule.class);
              if (on == null) $$$reportNull$$$0(15);
              return on;
            }

            @Override
            public void setOnUpdate(@NotNull CascadeRule onUpdate) {
              if (onUpdate == null) $$$reportNull$$$0(16);
              checkFrozen();
              // The on-update field is the lowest three bits, so the rule's compact value must lie
              // in 0 to 7 to fit mask 0x7.
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(onUpdate), 0, 0x7);
            }


            public boolean hasChildren() {
              return false;
            }

            /**
             * Only values that differ from the field initialisers are written. That means an
             * object id other than Long.MIN_VALUE, a name other than NO_NAME, true flags, a
             * nonzero state number, non-empty lists, non-null strings and cascade rules other than
             * no_action. A key missing from the output therefore stands for the default. If an
             * initialiser changes, the matching skip test here must change with it. Otherwise a
             * value equal to the old default is not written, and on import the field keeps the new
             * default instead.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              if (consumer == null) $$$reportNull$$$0(17);
              long __objectId = getObjectId();
              if (__objectId != Long.MIN_VALUE)
                consumer.accept("ObjectId", PropertyConverter.export(__objectId));
              String __name = getName();
              // NO_NAME is the initial value, so it is not written, just like a missing name.
              if (__name != null && !eq(__name, ModelConsts.NO_NAME))
                consumer.accept("Name", PropertyConverter.export(__name));
              boolean __nameSurrogate = isNameSurrogate();
              if (__nameSurrogate)
                consumer.accept("NameSurrogate", PropertyConverter.export(__nameSurrogate));
              boolean __nameScripted = isNameScripted();
              if (__nameScripted)
                consumer.accept("NameScripted", PropertyConverter.export(__nameScripted));
              boolean __nameQuoted = isNameQuoted();
              if (__nameQuoted)
                consumer.accept("NameQuoted", PropertyConverter.export(__nameQuoted));
              String __comment = getComment();
              if (__comment != null)
                consumer.accept("Comment", PropertyConverter.export(__comment));
              boolean __outdated = isOutdated();
              if (__outdated)
                consumer.accept("Outdated", PropertyConverter.export(__outdated));
              long __stateNumber = getStateNumber();
              if (__stateNumber != 0)
                consumer.accept("StateNumber", PropertyConverter.export(__stateNumber));
              java.util.List<String> __colNames = getColNames();
              if (!__colNames.isEmpty())
                consumer.accept("ColNames", PropertyConverter.exportListOfString(__colNames));
              boolean __deferrable = isDeferrable();
              if (__deferrable)
                consumer.accept("Deferrable", PropertyConverter.export(__deferrable));
              boolean __initiallyDeferred = isInitiallyDeferred();
              if (__initiallyDeferred)
                consumer.accept("InitiallyDeferred", PropertyConverter.export(__initiallyDeferred));
              long __refTableId = getRefTableId();
              // Only a referenced table id that has actually been set is written.
              if (__refTableId != Long.MIN_VALUE)
                consumer.accept("RefTableId", PropertyConverter.export(__refTableId));
              java.util.List<Short> __refColPositions = getRefColPositions();
              if (!__refColPositions.isEmpty())
                consumer.accept("RefColPositions", PropertyConverter.exportListOfShort(__refColPositions));
              String __refSchemaName = getRefSchemaName();
              if (__refSchemaName != null)
                consumer.accept("RefSchemaName", PropertyConverter.export(__refSchemaName));
              String __refTableName = getRefTableName();
              if (__refTableName != null)
                consumer.accept("RefTableName", PropertyConverter.export(__refTableName));
              String __refKeyName = getRefKeyName();
              if (__refKeyName != null)
                consumer.accept("RefKeyName", PropertyConverter.export(__refKeyName));
              java.util.List<String> __refColNames = getRefColNames();
              if (!__refColNames.isEmpty())
                consumer.accept("RefColNames", PropertyConverter.exportListOfString(__refColNames));
              CascadeRule __onDelete = getOnDelete();
              // no_action is the initial rule, so it is not written. The same holds for the update
              // rule below.
              if (__onDelete != null && !eq(__onDelete, CascadeRule.no_action))
                consumer.accept("OnDelete", PropertyConverter.export(__onDelete));
              CascadeRule __onUpdate = getOnUpdate();
              if (__onUpdate != null && !eq(__onUpdate, CascadeRule.no_action))
                consumer.accept("OnUpdate", PropertyConverter.export(__onUpdate));
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              if (_properties == null) $$$reportNull$$$0(18);
              // The static PgImplModel.importProperties fills the fields from the map. Keys that
              // are absent leave the initial defaults in place, mirroring what export leaves out.
              PgImplModel.importProperties(this, _properties);
            }

          }
        }
      }
    }
  }
}
