package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * This is the light root of the Greenplum model. The element types are nested inside it in
   * containment order: database, schema, local table, foreign key.
   */
  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {
    private int myHashCode;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;
      /**
       * The database uses the same defaults as the foreign key: Long.MIN_VALUE for no id and
       * NO_NAME for no name.
       */
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;
        /**
         * Schema ids use the same Long.MIN_VALUE sentinel.
         */
        private long myObjectId = Long.MIN_VALUE;

        @NotNull
        private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

        @Nullable
        private String myComment = null;

        /**
         * A state number of zero is the default, and the foreign key's export leaves that value
         * out.
         */
        private long myStateNumber = 0L;

        static final class LightLocalTable extends BaseModel.LightBaseRegularElement implements GPlumLocalTable {
          private int myHashCode;
          /**
           * Local table ids use the same Long.MIN_VALUE sentinel as the other elements.
           */
          private long myObjectId = Long.MIN_VALUE;

          @NotNull
          private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

          @Nullable
          private String myComment = null;

          private long myStateNumber = 0L;

          /**
           * Foreign key of a local table. Its properties live in plain fields and in one packed
           * short: six flag bits plus two three-bit cascade rules.
           */
          static final class LightForeignKey extends BaseModel.LightBaseRegularElement implements GPlumForeignKey {
            private int myHashCode;

            @Override
            @NotNull
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              // A foreign key has no child families, which matches hasChildren returning false.
              List<? extends ModFamily<? extends BasicModElement>> tmp;
              tmp = Collections.emptyList();
              if (tmp == null) $$$reportNull$$$0(2);
              return tmp;
            }

            /**
             * The hash code is stored as given by the caller; this class never computes it from
             * its own fields.
             */
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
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
            @NotNull
            public String identity() {
              // The no-argument identity includes the surrogate part. Call identity(false) to
              // leave it out.
              String tmp = identity(true);
              if (tmp == null) $$$reportNull$$$0(3);
              return tmp;
            }

            @Override
            @NotNull
            public Iterable<? extends BasicElement> getPredecessors() {
              Iterable<? extends BasicElement> tmp = GPlumGeneratedModelUtil.getPredecessors((BasicForeignKey)this);
              if (tmp == null) $$$reportNull$$$0(4);
              return tmp;
            }

            @Override
            @NotNull
            public boolean isElementSurrogate() {
              return GPlumGeneratedModelUtil.isElementSurrogate(this);
            }


            @NotNull
            public String calculateDisplayOrder() {
              String tmp = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicColumniation)this);
              if (tmp == null) $$$reportNull$$$0(5);
              return tmp;
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              String tmp = GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
              if (tmp == null) $$$reportNull$$$0(6);
              return tmp;
            }

            @NotNull
            public String getDisplayName() {
              String tmp = GPlumGeneratedModelUtil.getDisplayName(this);
              if (tmp == null) $$$reportNull$$$0(7);
              return tmp;
            }

            @Override
            public boolean isDisabled() {
              return GPlumGeneratedModelUtil.isDisabled(this);
            }

            @Override
            public void setDisabled(boolean disabled) {
              GPlumGeneratedModelUtil.setDisabled(this, disabled);
            }

            @Override
            public boolean isAutoCreated() {
              return GPlumGeneratedModelUtil.getAutoCreated(this);
            }

            // Packed flags: name surrogate/scripted/quoted, outdated, deferrable, initially deferred,
            // and the on-delete / on-update cascade rules.
            private short _compact0 =
              (short)((PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 11, 0x0800)) |
                      (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 10, 0x0400)) |
                      (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 9, 0x0200)) |
                      (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 0x0100)) |
                      (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 0x0080)) |
                      (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 0x0040)) |
                      (PropertyConverter.prepareCompact(PropertyConverter.compactEnum(CascadeRule.no_action), 3, 0x0038)) |
                      (PropertyConverter.prepareCompact(PropertyConverter.compactEnum(CascadeRule.no_action), 0, 0x0007)));
            /**
             * Long.MIN_VALUE marks an object id that is not set. Export skips it and import
             * restores it when the key is missing, so a real id equal to Long.MIN_VALUE would not
             * survive a round trip.
             */
            private long myObjectId = Long.MIN_VALUE;
            @Override
            public long getObjectId() {
              return myObjectId;
            }
            @Override
            public void setObjectId(long objectId) {
              // Each setter runs checkFrozen before it assigns the field, so a failed check leaves
              // the stored value unchanged.
              checkFrozen();
              myObjectId = objectId;
            }

            @NotNull
            private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);
            @Override
            @NotNull
            public String getName() {
              String tmp = myName;
              if (tmp == null) $$$reportNull$$$0(8);
              return tmp;
            }
            @Override
            public void setName(@NotNull String name) {
              // The null report runs before checkFrozen, so a null name is reported even on a
              // frozen element. The name is deduplicated through the model before it is stored.
              if (name == null) $$$reportNull$$$0(9);
              checkFrozen();
              myName = GPlumImplModel.deduplicate(name);
            }
            @Override
            public boolean isNameSurrogate() {
              // The name-surrogate flag is bit 11 (0x0800), the highest bit used in the short. The
              // other flags go down one bit each to initially deferred at bit 6 (0x0040), which
              // leaves bits 0 to 5 for the two cascade rules.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 11, 0x0800));
            }
            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // applyCompact rewrites only the bits under the given mask. Setting this flag leaves
              // the other packed flags and both cascade rules unchanged.
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 11, 0x0800);
            }
            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 10, 0x0400));
            }
            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 10, 0x0400);
            }
            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 9, 0x0200));
            }
            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 9, 0x0200);
            }

            @Nullable
            private String myComment = null;
            @Override
            @Nullable
            public String getComment() {
              return myComment;
            }
            @Override
            public void setComment(@Nullable String comment) {
              checkFrozen();
              myComment = GPlumImplModel.deduplicateNullable(comment);
            }
            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 0x0100));
            }
            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 8, 0x0100);
            }

            private long myStateNumber = 0L;
            @Override
            public long getStateNumber() {
              return myStateNumber;
            }
            @Override
            public void setStateNumber(long stateNumber) {
              checkFrozen();
              myStateNumber = stateNumber;
            }

            @NotNull
            private List<String> myColNames = GPlumImplModel.immutable(Collections.emptyList());
            @Override
            @NotNull
            public List<String> getColNames() {
              List<String> tmp = myColNames;
              if (tmp == null) $$$reportNull$$$0(10);
              return tmp;
            }
            @Override
            public void setColNames(@Nullable List<String> colNames) {
              checkFrozen();
              myColNames = GPlumImplModel.immutable(colNames);
            }
            /**
             * Arrays.asList wraps the array, and the result goes through the List overload. Both
             * paths therefore pass the frozen check and store the list through immutable.
             */
            public void setColNames(String... colNames) {
              setColNames(Arrays.asList(colNames));
            }
            @Override
            public boolean isDeferrable() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 0x0080));
            }
            @Override
            public void setDeferrable(boolean deferrable) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(deferrable), 7, 0x0080);
            }
            @Override
            public boolean isInitiallyDeferred() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 0x0040));
            }
            @Override
            public void setInitiallyDeferred(boolean initiallyDeferred) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(initiallyDeferred), 6, 0x0040);
            }
            /**
             * This uses the same sentinel as the object id: Long.MIN_VALUE means no referenced
             * table id, and that value is never exported.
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

            @NotNull
            private List<Short> myRefColPositions = GPlumImplModel.immutable(Collections.emptyList());
            @Override
            @NotNull
            public List<Short> getRefColPositions() {
              List<Short> tmp = myRefColPositions;
              if (tmp == null) $$$reportNull$$$0(11);
              return tmp;
            }
            @Override
            public void setRefColPositions(@Nullable List<Short> refColPositions) {
              checkFrozen();
              myRefColPositions = GPlumImplModel.immutable(refColPositions);
            }
            @Override
            public void setRefColPositions(Short... refColPositions) {
              // The varargs form goes through the List overload, so it gets the same frozen check
              // and the same immutable wrapping.
              setRefColPositions(Arrays.asList(refColPositions));
            }

            @Nullable
            private String myRefSchemaName = null;
            @Override
            @Nullable
            public String getRefSchemaName() {
              return myRefSchemaName;
            }
            @Override
            public void setRefSchemaName(@Nullable String refSchemaName) {
              checkFrozen();
              myRefSchemaName = GPlumImplModel.deduplicateNullable(refSchemaName);
            }

            @Nullable
            private String myRefTableName = null;
            @Override
            @Nullable
            public String getRefTableName() {
              return myRefTableName;
            }
            @Override
            public void setRefTableName(@Nullable String refTableName) {
              checkFrozen();
              myRefTableName = GPlumImplModel.deduplicateNullable(refTableName);
            }

            @Nullable
            private String myRefKeyName = null;
            @Override
            @Nullable
            public String getRefKeyName() {
              return myRefKeyName;
            }
            @Override
            public void setRefKeyName(@Nullable String refKeyName) {
              checkFrozen();
              myRefKeyName = GPlumImplModel.deduplicateNullable(refKeyName);
            }

            @NotNull
            private List<String> myRefColNames = GPlumImplModel.immutable(Collections.emptyList());
            @Override
            @NotNull
            public List<String> getRefColNames() {
              List<String> tmp = myRefColNames;
              if (tmp == null) $$$reportNull$$$0(12);
              return tmp;
            }
            @Override
            public void setRefColNames(@Nullable List<String> refColNames) {
              checkFrozen();
              myRefColNames = GPlumImplModel.immutable(refColNames);
            }
            public void setRefColNames(String... refColNames) {
              setRefColNames(Arrays.asList(refColNames));
            }

            @Override
            @NotNull
            public CascadeRule getOnDelete() {
              // On-delete takes bits 3 to 5 (mask 0x0038), so the encoded rule has three bits. For
              // example, an encoded value of 2 is stored as 2 << 3 = 0x0010, and the on-update
              // bits 0 to 2 are left as they were.
              CascadeRule tmp = (CascadeRule)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 3, 0x0038), CascadeRule.class);
              if (tmp == null) $$$reportNull$$$0(13);
              return tmp;
            }
            @Override
            public void setOnDelete(@NotNull CascadeRule onDelete) {
              if (onDelete == null) $$$reportNull$$$0(14);
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(onDelete), 3, 0x0038);
            }

            @Override
            @NotNull
            public CascadeRule getOnUpdate() {
              // On-update takes the lowest three bits (mask 0x0007), just below the on-delete
              // field. An encoded rule needing more than three bits would run into the on-delete
              // bits.
              CascadeRule tmp = (CascadeRule)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 0x0007), CascadeRule.class);
              if (tmp == null) $$$reportNull$$$0(15);
              return tmp;
            }
            @Override
            public void setOnUpdate(@NotNull CascadeRule onUpdate) {
              if (onUpdate == null) $$$reportNull$$$0(16);
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(onUpdate), 0, 0x0007);
            }

            public boolean hasChildren() {
              return false;
            }

            /**
             * Only non-default values are emitted. Long.MIN_VALUE ids, NO_NAME, false flags, null
             * strings, empty lists, a zero state number and no_action rules are all skipped, and
             * importProperties puts those defaults back.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              if (consumer == null) $$$reportNull$$$0(17);
              long objectId = getObjectId();
              // The sentinel check keeps an unset id out of the output; import then restores
              // Long.MIN_VALUE from the missing key.
              if (objectId != Long.MIN_VALUE) {
                consumer.accept("ObjectId", PropertyConverter.export(objectId));
              }

              String name = getName();
              if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) {
                consumer.accept("Name", PropertyConverter.export(name));
              }

              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) {
                consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              }

              boolean nameScripted = isNameScripted();
              if (nameScripted) {
                consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
              }

              boolean nameQuoted = isNameQuoted();
              if (nameQuoted) {
                consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              }

              String comment = getComment();
              if (comment != null) {
                consumer.accept("Comment", PropertyConverter.export(comment));
              }

              boolean outdated = isOutdated();
              if (outdated) {
                consumer.accept("Outdated", PropertyConverter.export(outdated));
              }

              long stateNumber = getStateNumber();
              // Zero is the default state number and is not written.
              if (stateNumber != 0L) {
                consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
              }

              List<String> colNames = getColNames();
              // An empty list is skipped. Import turns the missing key back into an empty list, so
              // empty and absent look the same after a round trip.
              if (!colNames.isEmpty()) {
                consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
              }

              boolean deferrable = isDeferrable();
              if (deferrable) {
                consumer.accept("Deferrable", PropertyConverter.export(deferrable));
              }

              boolean initiallyDeferred = isInitiallyDeferred();
              if (initiallyDeferred) {
                consumer.accept("InitiallyDeferred", PropertyConverter.export(initiallyDeferred));
              }

              long refTableId = getRefTableId();
              if (refTableId != Long.MIN_VALUE) {
                consumer.accept("RefTableId", PropertyConverter.export(refTableId));
              }

              List<Short> refColPositions = getRefColPositions();
              if (!refColPositions.isEmpty()) {
                consumer.accept("RefColPositions", PropertyConverter.exportListOfShort(refColPositions));
              }

              String refSchemaName = getRefSchemaName();
              if (refSchemaName != null) {
                consumer.accept("RefSchemaName", PropertyConverter.export(refSchemaName));
              }

              String refTableName = getRefTableName();
              if (refTableName != null) {
                consumer.accept("RefTableName", PropertyConverter.export(refTableName));
              }

              String refKeyName = getRefKeyName();
              if (refKeyName != null) {
                consumer.accept("RefKeyName", PropertyConverter.export(refKeyName));
              }

              List<String> refColNames = getRefColNames();
              if (!refColNames.isEmpty()) {
                consumer.accept("RefColNames", PropertyConverter.exportListOfString(refColNames));
              }

              CascadeRule onDelete = getOnDelete();
              // A no_action rule is not exported, so only a rule that differs from the default
              // shows up in the output.
              if (onDelete != null && !GPlumImplModel.eq(onDelete, CascadeRule.no_action)) {
                consumer.accept("OnDelete", PropertyConverter.export(onDelete));
              }

              CascadeRule onUpdate = getOnUpdate();
              if (onUpdate != null && !GPlumImplModel.eq(onUpdate, CascadeRule.no_action)) {
                consumer.accept("OnUpdate", PropertyConverter.export(onUpdate));
              }

            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              if (_properties == null) $$$reportNull$$$0(18);
              importProperties(this, _properties);
            }

            /**
             * This method is static so it can fill any GPlumForeignKey, not only this light class.
             * Both arguments must be non-null.
             */
            static void importProperties(@NotNull GPlumForeignKey _obj, @NotNull Map<String, String> _properties) {
              if (_obj == null) $$$reportNull$$$0(19);
              if (_properties == null) $$$reportNull$$$0(20);
              // All values are read first and applied afterwards in a fixed order. Every setter
              // checks frozen state, so on a frozen target the first setter, for ObjectId, is
              // where the check fails.
              String objectId = _properties.get("ObjectId");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String comment = _properties.get("Comment");
              String outdated = _properties.get("Outdated");
              String stateNumber = _properties.get("StateNumber");
              String colNames = _properties.get("ColNames");
              String deferrable = _properties.get("Deferrable");
              String initiallyDeferred = _properties.get("InitiallyDeferred");
              String refTableId = _properties.get("RefTableId");
              String refColPositions = _properties.get("RefColPositions");
              String refSchemaName = _properties.get("RefSchemaName");
              String refTableName = _properties.get("RefTableName");
              String refKeyName = _properties.get("RefKeyName");
              String refColNames = _properties.get("RefColNames");
              String onDelete = _properties.get("OnDelete");
              String onUpdate = _properties.get("OnUpdate");

              // Every property is set even when its key is absent. The fallback is the same
              // default that exportProperties leaves out, so a round trip restores omitted values
              // instead of keeping stale ones. If a default changes here, it must change in the
              // export as well.
              _obj.setObjectId((objectId != null) ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);

              // A missing name becomes NO_NAME, the value export treats as "no name" and does not
              // write.
              _obj.setName((name != null) ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);

              _obj.setNameSurrogate((nameSurrogate != null) ? PropertyConverter.importBoolean(nameSurrogate) : false);

              _obj.setNameScripted((nameScripted != null) ? PropertyConverter.importBoolean(nameScripted) : false);

              _obj.setNameQuoted((nameQuoted != null) ? PropertyConverter.importBoolean(nameQuoted) : false);

              _obj.setComment((comment != null) ? PropertyConverter.importString(comment) : null);

              _obj.setOutdated((outdated != null) ? PropertyConverter.importBoolean(outdated) : false);

              _obj.setStateNumber((stateNumber != null) ? PropertyConverter.importLong(stateNumber) : 0L);

              // A missing list becomes an empty list, matching export, which writes a list only
              // when it is non-empty.
              _obj.setColNames((colNames != null) ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());

              _obj.setDeferrable((deferrable != null) ? PropertyConverter.importBoolean(deferrable) : false);

              _obj.setInitiallyDeferred((initiallyDeferred != null) ? PropertyConverter.importBoolean(initiallyDeferred) : false);

              _obj.setRefTableId((refTableId != null) ? PropertyConverter.importLong(refTableId) : Long.MIN_VALUE);

              // A missing key becomes an empty list of positions, matching export, which skips an
              // empty list.
              _obj.setRefColPositions((refColPositions != null) ? PropertyConverter.importListOfShort(refColPositions) : Collections.emptyList());

              _obj.setRefSchemaName((refSchemaName != null) ? PropertyConverter.importString(refSchemaName) : null);

              _obj.setRefTableName((refTableName != null) ? PropertyConverter.importString(refTableName) : null);

              _obj.setRefKeyName((refKeyName != null) ? PropertyConverter.importString(refKeyName) : null);

              _obj.setRefColNames((refColNames != null) ? PropertyConverter.importListOfString(refColNames) : Collections.emptyList());

              // A missing rule falls back to no_action, the same value that export omits. An
              // absent key and an explicit no_action therefore import the same way.
              _obj.setOnDelete((onDelete != null) ? PropertyConverter.importCascadeRule(onDelete) : CascadeRule.no_action);

              _obj.setOnUpdate((onUpdate != null) ? PropertyConverter.importCascadeRule(onUpdate) : CascadeRule.no_action);

            }
          }

        }

      }

    }

    /**
     * The root packs a flag at bit 2 (0x04) and a nullable enum in bits 0 to 1 (0x03). The enum
     * starts as null, so its two bits have to encode the absent state too.
     */
    private byte _compact0 =
      (byte)((PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 0x04)) |
             (PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 0x03)));

  }

}
