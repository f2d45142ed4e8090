package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgCheckOption;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The model factory casts the storage it receives to ModelTextStorage, so it only accepts text
   * storage.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel(Dbms.POSTGRES, LightRoot.META, PgModel.class,
    storage -> new PgImplModel((ModelTextStorage)storage));

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    private int myHashCode;

    // packed flags: a boolean at bit 2, a nullable enum in bits 0..1
    private byte _compact0 = (byte)(
        PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
      | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * These seven properties line up by position with the seven defaults in _DEFAULTS. Adding,
     * removing or reordering one means doing the same in the other.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      LightRoot.DATE_STYLE,
      LightRoot.DBMS,
      LightRoot.GRANTS,
      LightRoot.OUTDATED,
      LightRoot.SERVER_VERSION,
      LightRoot.STARTUP_TIME,
      LightRoot.TIME_ZONES
    };
    /**
     * The entry at each index is the default for the property at the same index of _PROPERTIES.
     * For example, index 1 (DBMS) defaults to POSTGRES, and index 5 (STARTUP_TIME) defaults to 0L.
     */
    static final Object[] _DEFAULTS = {
      null,
      Dbms.POSTGRES,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap()
    };
    /**
     * The root declares no references.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
      private int myHashCode;
      /**
       * Long.MIN_VALUE is also the default listed for object ids in _DEFAULTS, so a new element
       * starts out at its declared default.
       */
      private long myObjectId = Long.MIN_VALUE;
      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
      @Nullable
      private String myComment = null;
      @Nullable
      private String myOwner = null;
      private long myTablespaceId = Long.MIN_VALUE;

      static final Object[] _DEFAULTS = {
        null,
        false,
        false,
        PgObjectGrantController.INSTANCE.getNoGrants(),
        0L,
        ModelConsts.NO_NAME,
        false,
        false,
        false,
        Long.MIN_VALUE,
        false,
        null,
        Collections.emptySet(),
        false,
        Long.MIN_VALUE
      };
      /**
       * The database has one reference, its tablespace. The matching id field is myTablespaceId,
       * which also starts at Long.MIN_VALUE.
       */
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {
        LightDatabase.TABLESPACE_REF
      };

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;
        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
        @Nullable
        private String myComment = null;
        @Nullable
        private String myOwner = null;

        static final Object[] _DEFAULTS = {
          null,
          false,
          false,
          PgObjectGrantController.INSTANCE.getNoGrants(),
          0L,
          null,
          0,
          ModelConsts.NO_NAME,
          false,
          false,
          false,
          Long.MIN_VALUE,
          false,
          null,
          0L,
          false
        };
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightView extends BaseModel.LightBaseRegularElement implements PgView {
          static final Object[] _DEFAULTS = {
            PgCheckOption.NONE,
            null,
            Collections.emptyList(),
            false,
            false,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            Long.MIN_VALUE,
            false,
            null,
            0,
            0L,
            false
          };
          static final BasicMetaReference<PgView, ?>[] _REFERENCES = null;

          static final class LightTrigger extends LightTriggerBase implements PgTrigger {
            /**
             * Trigger metadata registers LightTrigger::new as its factory and reuses
             * LightTriggerBase::importProperties instead of defining its own.
             */
            static BasicMetaObject<PgTrigger> META = new BasicMetaObject(
              ObjectKind.TRIGGER,
              PgTrigger.class,
              LightTrigger::new,
              LightTriggerBase::importProperties,
              (BasicMetaProperty[])LightTrigger._PROPERTIES,
              (BasicMetaReference[])LightTrigger._REFERENCES,
              LightTrigger._DEFAULTS,
              28L,
              (BasicMetaObject[])null
            );

            @Override
            @NotNull
            public BasicMetaObject<PgTrigger> getMetaObject() {
              return META;
            }
          }

          /**
           * The child metas listed last are the kinds a view can own: columns, rules and triggers.
           * LightTrigger.META is read while this initializer runs, which forces LightTrigger to
           * initialize first.
           */
          static BasicMetaObject<PgView> META = new BasicMetaObject(
            ObjectKind.VIEW,
            PgView.class,
            LightView::new,
            LightView::importProperties,
            (BasicMetaProperty[])LightView._PROPERTIES,
            (BasicMetaReference[])LightView._REFERENCES,
            LightView._DEFAULTS,
            7223L,
            new BasicMetaObject[]{LightViewColumn.META, LightRule.META, LightTrigger.META}
          );

          @Override
          @NotNull
          public BasicMetaObject<PgView> getMetaObject() {
            return META;
          }
        }

        /**
         * This element exposes no children. Every family getter returns the shared NullFamily, and
         * getFamilies is empty, even though getFamilyKinds lists four kinds.
         */
        static final class LightMatView extends BaseModel.LightBaseRegularElement implements PgMatView {
          private int myHashCode;

          @Override
          @NotNull
          public ObjectKind getKind() {
            return ObjectKind.MAT_VIEW;
          }

          /**
           * Parent, parent family, database and schema are all null here. Callers walking up from
           * this element stop at once.
           */
          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingIdentifyingFamily<PgMatView> getParentFamily() {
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

          @Override
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            return Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.RULE, ObjectKind.TRIGGER);
          }

          @Override
          @NotNull
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          /**
           * Unlike the property setters, this does not call checkFrozen, so the stored hash can
           * change even after the element is frozen.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @Override
          @NotNull
          public ModNamingFamily<BasicModKey> getKeys() {
            // The NullFamily singleton serves every family type through a raw cast. Its element
            // type is never checked, so all of these getters can share one instance.
            return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModNamingFamily<BasicModForeignKey> getForeignKeys() {
            return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModNamingFamily<BasicModCheck> getChecks() {
            return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModPositioningNamingFamily<PgMatViewColumn> getColumns() {
            return (ModPositioningNamingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<PgIndex> getIndices() {
            return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<PgRule> getRules() {
            return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<PgTrigger> getTriggers() {
            return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          @Nullable
          public String getRealName() {
            return PgGeneratedModelUtil.getRealName(this);
          }

          @Override
          @Nullable
          public String getNaturalName() {
            return PgGeneratedModelUtil.getNaturalName(this);
          }

          @Override
          @NotNull
          public String identity() {
            // The no-argument form always includes the surrogate part of the identity.
            return identity(true);
          }

          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
          }

          @NotNull
          public String getDisplayName() {
            return PgGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isObfuscated() {
            return PgGeneratedModelUtil.isObfuscated(this);
          }

          @Override
          public void setObfuscated(boolean obfuscated) {
            PgGeneratedModelUtil.setObfuscated(this, obfuscated);
          }

          @Override
          public boolean isWithDebugInfo() {
            return PgGeneratedModelUtil.isWithDebugInfo(this);
          }

          @Override
          public void setWithDebugInfo(boolean withDebugInfo) {
            PgGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
          }

          @Override
          public boolean isTemporary() {
            return PgGeneratedModelUtil.isTemporary(this);
          }

          @Override
          public void setTemporary(boolean temporary) {
            PgGeneratedModelUtil.setTemporary(this, temporary);
          }

          @Override
          public boolean isAutoCreated() {
            // Faceless has only a getter in this class. Autocreation is worked out by
            // PgGeneratedModelUtil rather than stored in _compact0.
            return PgGeneratedModelUtil.getAutoCreated(this);
          }

          // packed boolean flags, one per bit 0..6
          private byte _compact0 = (byte)(
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
          /**
           * Long.MIN_VALUE marks an id that has not been set. Real ids must therefore differ from
           * it.
           */
          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            // Every setter in this class calls checkFrozen before it writes a field. New setters
            // should keep that order.
            checkFrozen();
            myObjectId = objectId;
          }

          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

          @Override
          @NotNull
          public String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            // Names are passed through deduplicate on every write, so equal names can share
            // storage.
            myName = PgImplModel.deduplicate(name);
          }

          /**
           * Bit 6 of _compact0 holds this flag. The mask must equal 1 << index (here 1 << 6 = 64),
           * and the getter and setter must use the same pair, or they read and write different
           * bits.
           */
          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // applyCompact writes only this flag's bit. The result is narrowed back to byte, so
            // _compact0 has room for bits 0..7 only; a new flag beyond bit 7 needs another field.
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 64);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 32);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 16);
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
            // Comments may be null. A null comment goes through deduplicateNullable unchanged in
            // meaning.
            myComment = PgImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 8);
          }

          /**
           * 0 is the starting length before any source text is recorded.
           */
          private int mySourceTextLength = 0;

          @Override
          public int getSourceTextLength() {
            return mySourceTextLength;
          }

          @Override
          public void setSourceTextLength(int sourceTextLength) {
            checkFrozen();
            mySourceTextLength = sourceTextLength;
          }

          @NotNull
          private List<SourceError> myErrors = PgImplModel.immutable(Collections.emptyList());

          @Override
          @NotNull
          public List<SourceError> getErrors() {
            return myErrors;
          }

          @Override
          public void setErrors(@Nullable List<SourceError> errors) {
            checkFrozen();
            myErrors = PgImplModel.immutable(errors);
          }

          /**
           * This varargs form routes through the list setter, so checkFrozen and the immutable
           * wrapping still apply.
           */
          public void setErrors(SourceError... errors) {
            setErrors(Arrays.asList(errors));
          }

          @Override
          public boolean isInvalid() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setInvalid(boolean invalid) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(invalid), 2, 4);
          }

          /**
           * The options list starts empty and is replaced as a whole on each set. It is never
           * edited in place.
           */
          @NotNull
          private List<String> myOptions = PgImplModel.immutable(Collections.emptyList());

          @Override
          @NotNull
          public List<String> getOptions() {
            return myOptions;
          }

          @Override
          public void setOptions(@Nullable List<String> options) {
            checkFrozen();
            myOptions = PgImplModel.immutable(options);
          }

          /**
           * This varargs form delegates to the list setter, for the same reasons as setErrors.
           */
          @Override
          public void setOptions(String... options) {
            setOptions(Arrays.asList(options));
          }

          /**
           * Long.MIN_VALUE means no tablespace id has been set, the same sentinel used for
           * myObjectId.
           */
          private long myTablespaceId = Long.MIN_VALUE;

          @Override
          public long getTablespaceId() {
            return myTablespaceId;
          }

          @Override
          public void setTablespaceId(long tablespaceId) {
            checkFrozen();
            myTablespaceId = tablespaceId;
          }

          @Nullable
          private String myOwner = null;

          @Override
          @Nullable
          public String getOwner() {
            return myOwner;
          }

          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            // The owner is nullable and deduplicated the same way as the comment.
            myOwner = PgImplModel.deduplicateNullable(owner);
          }

          /**
           * Bit 1 (mask 2) of _compact0. Bits 2 to 6 belong to invalid, outdated, nameQuoted,
           * nameScripted and nameSurrogate, so a new flag must not reuse any of them.
           */
          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
          }
        }
      }
    }
  }
}
