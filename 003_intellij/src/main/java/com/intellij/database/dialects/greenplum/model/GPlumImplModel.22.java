package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * The factory casts storage to ModelTextStorage, so any other storage type fails with
   * ClassCastException.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META,
                                                                            GPlumModel.class, storage->new GPlumImplModel((ModelTextStorage)storage));

  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {

    /**
     * Packs a boolean at shift 2 (mask 4) and a nullable enum in the two low bits (mask 3, values
     * 0 to 3), both at their default values. The two ranges must not overlap, and the result must
     * fit in a byte.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
      | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = {LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS,
      LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};
    /**
     * Uses the same index order as _PROPERTIES. For example, index 1 pairs DBMS with
     * Dbms.GREENPLUM and index 5 pairs STARTUP_TIME with 0L.
     */
    static final Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false,
      null, 0L, Collections.emptyMap()};
    /**
     * A null value here means the root declares no references.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {

      @Nullable
      private String myComment = null;
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L,
        ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(),
        false, Long.MIN_VALUE};
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {LightDatabase.TABLESPACE_REF};

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {

        @Nullable
        private String myComment = null;

        private long myStateNumber = 0;
        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(),
          0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightExternalTable extends BaseModel.LightBaseRegularElement implements GPlumExternalTable {

          @Nullable
          private String myComment = null;

          private long myStateNumber = 0;
          static final BasicMetaReference<GPlumExternalTable, ?>[] _REFERENCES = null;

          static final class LightExternalTableColumn extends BaseModel.LightBaseRegularElement implements GPlumExternalTableColumn {

            @Nullable
            private String myComment = null;

            @Nullable
            @Override
            public String getComment() {
              return myComment;
            }

            @Override
            public void setComment(@Nullable String Comment) {
              // Every setter calls checkFrozen first, before any field changes. New writes must
              // stay after it.
              checkFrozen();
              // A null comment is passed on to deduplicateNullable and stored as null.
              myComment = deduplicateNullable(Comment);
            }

            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 4);
            }

            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;

            @NotNull
            @Override
            public DataType getDataType() {
              // Read into a local so the null check and the return see the same value.
              DataType myDataType = this.myDataType;
              if (myDataType == null) $$$reportNull$$$0(10);
              return myDataType;
            }

            @Override
            public void setDataType(@NotNull DataType dataType) {
              // The null check runs before checkFrozen, so a null argument fails even on a frozen
              // element.
              if (dataType == null) $$$reportNull$$$0(11);
              checkFrozen();
              myDataType = dataType;
            }

            @Override
            public boolean isNotNull() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
            }

            @Override
            public void setNotNull(boolean notNull) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(notNull), 1, 2);
            }

            /**
             * Zero is the default and is left out of the export.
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

            @Override
            public boolean isInherited() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }

            @Override
            public void setInherited(boolean inherited) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(inherited), 0, 1);
            }

            @Nullable
            private String myDefaultExpression = null;

            @Nullable
            @Override
            public String getDefaultExpression() {
              return myDefaultExpression;
            }

            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              checkFrozen();
              myDefaultExpression = deduplicateNullable(defaultExpression);
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // Flags share _compact0 as (shift, mask) pairs where the mask is 1 << shift: bit 0
              // inherited, 1 not null, 2 outdated, 3 quoted, 4 scripted, 5 surrogate. A new flag
              // needs an unused bit, or it will overwrite one of these.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 5, 32);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 4, 16);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 3, 8);
            }

            /**
             * Long.MIN_VALUE is the unset value, matching _DEFAULTS and the export test.
             */
            private long myTypeId = Long.MIN_VALUE;

            @Override
            public long getTypeId() {
              return myTypeId;
            }

            @Override
            public void setTypeId(long typeId) {
              checkFrozen();
              myTypeId = typeId;
            }

            @Override
            @Nullable
            public PgGPlumBaseDefType getType() {
              // Always null in this class. The column keeps its type only as the number in
              // myTypeId.
              return null;
            }

            /**
             * A column never has child elements.
             */
            public boolean hasChildren() {
              return false;
            }

            /**
             * Writes only values that differ from their defaults, so an untouched column exports
             * nothing. Each test must stay in step with the fallback used in importProperties, or
             * a round trip will change the value.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              if (consumer == null) $$$reportNull$$$0(12);
              short position = this.getPosition();
              // Position is a short. It is written only when non-zero and read back with
              // importShort.
              if (position != 0) consumer.accept("Position", PropertyConverter.export(position));
              String name = getName();
              // Both null and NO_NAME count as no name.
              if (name != null && !eq(name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name));
              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              boolean nameScripted = isNameScripted();
              if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
              boolean nameQuoted = isNameQuoted();
              if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              String comment = getComment();
              if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
              boolean outdated = isOutdated();
              if (outdated) consumer.accept("Outdated", PropertyConverter.export(outdated));
              DataType dataType = getDataType();
              if (dataType != null && !eq(dataType, ModelConsts.NO_DATA_TYPE)) consumer.accept("DataType", PropertyConverter.export(dataType));
              boolean notNull = isNotNull();
              if (notNull) consumer.accept("NotNull", PropertyConverter.export(notNull));
              long stateNumber = getStateNumber();
              if (stateNumber != 0) consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
              boolean inherited = isInherited();
              if (inherited) consumer.accept("Inherited", PropertyConverter.export(inherited));
              String defaultExpression = getDefaultExpression();
              if (defaultExpression != null) consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
              long typeId = getTypeId();
              // Long.MIN_VALUE marks an unset type id, not 0, so a type id of 0 is still written
              // as "TypeId".
              if (typeId != Long.MIN_VALUE) consumer.accept("TypeId", PropertyConverter.export(typeId));
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              if (_properties == null) $$$reportNull$$$0(13);
              // Delegates to the static form that META also uses.
              LightExternalTableColumn.importProperties(this, _properties);
            }

            /**
             * Sets every property and uses the default when its key is absent, so this replaces
             * the whole state rather than merging into it. Keys not listed here are ignored.
             * Parsing is done by PropertyConverter, so a malformed value fails there.
             */
            static void importProperties(@NotNull GPlumExternalTableColumn _obj, @NotNull Map<String, String> _properties) {
              if (_obj == null) $$$reportNull$$$0(14);
              if (_properties == null) $$$reportNull$$$0(15);
              String position = _properties.get("Position");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String comment = _properties.get("Comment");
              String outdated = _properties.get("Outdated");
              String dataType = _properties.get("DataType");
              String notNull = _properties.get("NotNull");
              String stateNumber = _properties.get("StateNumber");
              String inherited = _properties.get("Inherited");
              String defaultExpression = _properties.get("DefaultExpression");
              String typeId = _properties.get("TypeId");
              _obj.setPosition(position != null ? PropertyConverter.importShort(position) : 0);
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
              _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
              _obj.setInherited(inherited != null ? PropertyConverter.importBoolean(inherited) : false);
              _obj.setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
              _obj.setTypeId(typeId != null ? PropertyConverter.importLong(typeId) : Long.MIN_VALUE);
            }

            /**
             * Kept in alphabetical order of property name, and _DEFAULTS follows the same order.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {LightExternalTableColumn.COMMENT, LightExternalTableColumn.DATA_TYPE, LightExternalTableColumn.DEFAULT_EXPRESSION, LightExternalTableColumn.INHERITED, LightExternalTableColumn.NAME, LightExternalTableColumn.NAME_QUOTED, LightExternalTableColumn.NAME_SCRIPTED, LightExternalTableColumn.NAME_SURROGATE, LightExternalTableColumn.NOT_NULL, LightExternalTableColumn.OUTDATED, LightExternalTableColumn.POSITION, LightExternalTableColumn.STATE_NUMBER, LightExternalTableColumn.TYPE_ID};
            /**
             * Runs parallel to _PROPERTIES: entry i is the default of property i, so both arrays
             * must keep the same order and length. The values match the skip tests in
             * exportProperties and the fallbacks in importProperties. (short)0 and 0L keep the
             * boxed types Short and Long.
             */
            static final Object[] _DEFAULTS = {null, ModelConsts.NO_DATA_TYPE, null, false, ModelConsts.NO_NAME, false, false, false, false, false, (short)0, 0L, Long.MIN_VALUE};
            static final long _INTERNAL = 15;
            static final BasicMetaReference<GPlumExternalTableColumn, ?>[] _REFERENCES = {LightExternalTableColumn.TYPE_REF};

            /**
             * The static importProperties is used here so the importer accepts any
             * GPlumExternalTableColumn, not just this class.
             */
            static BasicMetaObject<GPlumExternalTableColumn> META = new BasicMetaObject<>(ObjectKind.COLUMN, GPlumExternalTableColumn.class,
                                                                                              LightExternalTableColumn::new,
                                                                                              LightExternalTableColumn::importProperties,
                                                                                              _PROPERTIES,
                                                                                              _REFERENCES,
                                                                                              _DEFAULTS,
                                                                                              _INTERNAL,
                                                                                              null);

            @Override
            @NotNull
            public BasicMetaObject<GPlumExternalTableColumn> getMetaObject() {
              // META is not final, so it is read once and checked before being returned under the
              // @NotNull contract.
              BasicMetaObject meta = META;
              if (meta == null) $$$reportNull$$$0(16);
              return meta;
            }

            /**
             * Codes 9 and 11 to 15 report a null argument and throw IllegalArgumentException with
             * three format arguments. Every other code reports a null return value and throws
             * IllegalStateException with two. Each call site passes its own code, so a new check
             * needs a new code handled in every switch below.
             */
            private static void $$$reportNull$$$0(int i) {
              String s;
              switch (i) {
                case 9: case 11: case 12: case 13: case 14: case 15:
                  s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                  break;
                default:
                  s = "@NotNull method %s.%s must not return null";
                  break;
              }
              int size;
              switch (i) {
                case 9: case 11: case 12: case 13: case 14: case 15:
                  size = 3;
                  break;
                default:
                  size = 2;
                  break;
              }
              Object[] args = new Object[size];
              switch (i) {
                case 9: args[0] = "name"; break;
                case 11: args[0] = "dataType"; break;
                case 12: args[0] = "consumer"; break;
                case 13: case 15: args[0] = "_properties"; break;
                case 14: args[0] = "_obj"; break;
                // For return-value codes the class name goes first and the method name second. For
                // argument codes the parameter name goes first.
                default: args[0] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$LightRoot$LightDatabase$LightSchema$LightExternalTable$LightExternalTableColumn"; break;
              }
              switch (i) {
                case 1: args[1] = "getFamilyKinds"; break;
                case 2: args[1] = "getFamilies"; break;
                case 3: case 6: args[1] = "identity"; break;
                case 4: args[1] = "getPredecessors"; break;
                case 5: args[1] = "calculateDisplayOrder"; break;
                case 7: args[1] = "getDisplayName"; break;
                case 8: args[1] = "getName"; break;
                case 9: case 11: case 12: case 13: case 14: case 15:
                  args[1] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$LightRoot$LightDatabase$LightSchema$LightExternalTable$LightExternalTableColumn";
                  break;
                case 10: args[1] = "getDataType"; break;
                case 16: args[1] = "getMetaObject"; break;
                default: args[1] = "getKind"; break;
              }
              switch (i) {
                case 9: args[2] = "setName"; break;
                case 11: args[2] = "setDataType"; break;
                case 12: args[2] = "exportProperties"; break;
                case 13: case 14: case 15: args[2] = "importProperties"; break;
                default: break;
              }
              String message = String.format(s, args);
              RuntimeException e;
              switch (i) {
                case 9: case 11: case 12: case 13: case 14: case 15:
                  e = new IllegalArgumentException(message);
                  break;
                default:
                  e = new IllegalStateException(message);
                  break;
              }
              throw e;
            }
          }

          static final class LightTrigger extends LightTriggerBase implements GPlumTrigger {

            /**
             * Uses the shared trigger importer and property tables, so a Greenplum trigger keeps
             * no properties of its own.
             */
            static BasicMetaObject<GPlumTrigger> META = new BasicMetaObject<>(ObjectKind.TRIGGER, GPlumTrigger.class,
                                                                                              LightTrigger::new,
                                                                                              LightTriggerBase::importProperties,
                                                                                              LightTrigger._PROPERTIES,
                                                                                              LightTrigger._REFERENCES,
                                                                                              LightTrigger._DEFAULTS,
                                                                                              14L,
                                                                                              null);

            @Override
            @NotNull
            public BasicMetaObject<GPlumTrigger> getMetaObject() {
              BasicMetaObject meta = META;
              if (meta == null) $$$reportNull$$$0(0);
              return meta;
            }

            private static void $$$reportNull$$$0(int i) {
              String s = String.format("@NotNull method %s.%s must not return null",
                                       "com/intellij/database/dialects/greenplum/model/GPlumImplModel$LightRoot$LightDatabase$LightSchema$LightExternalTable$LightTrigger",
                                       "getMetaObject");
              throw new IllegalStateException(s);
            }
          }

          static final class LightRule extends LightRuleBase implements GPlumRule {

            /**
             * As with triggers, the importer and property tables come from the base rule class.
             */
            static BasicMetaObject<GPlumRule> META = new BasicMetaObject<>(ObjectKind.RULE, GPlumRule.class,
                                                                                              LightRule::new,
                                                                                              LightRuleBase::importProperties,
                                                                                              LightRule._PROPERTIES,
                                                                                              LightRule._REFERENCES,
                                                                                              LightRule._DEFAULTS,
                                                                                              4638L,
                                                                                              null);

            @Override
            @NotNull
            public BasicMetaObject<GPlumRule> getMetaObject() {
              BasicMetaObject meta = META;
              if (meta == null) $$$reportNull$$$0(0);
              return meta;
            }

            private static void $$$reportNull$$$0(int i) {
              String s = String.format("@NotNull method %s.%s must not return null",
                                       "com/intellij/database/dialects/greenplum/model/GPlumImplModel$LightRoot$LightDatabase$LightSchema$LightExternalTable$LightRule",
                                       "getMetaObject");
              throw new IllegalStateException(s);
            }
          }

          /**
           * Lists the child kinds of an external table. Reading each child META here runs that
           * nested class's static initialization first.
           */
          static BasicMetaObject<GPlumExternalTable> META = new BasicMetaObject<>(ObjectKind.FOREIGN_TABLE, GPlumExternalTable.class,
                                                                                              LightExternalTable::new,
                                                                                              LightExternalTable::importProperties,
                                                                                              LightExternalTable._PROPERTIES,
                                                                                              LightExternalTable._REFERENCES,
                                                                                              LightExternalTable._DEFAULTS,
                                                                                              263444L,
                                                                                              new BasicMetaObject[]{LightCheck.META,
                                                                                              LightExternalTableColumn.META,
                                                                                              LightRule.META,
                                                                                              LightTrigger.META});

          @NotNull
          @Override
          public BasicMetaObject<GPlumExternalTable> getMetaObject() {
            BasicMetaObject meta = META;
            if (meta == null) $$$reportNull$$$0(30);
            return meta;
          }
        }
      }
    }
  }
}
