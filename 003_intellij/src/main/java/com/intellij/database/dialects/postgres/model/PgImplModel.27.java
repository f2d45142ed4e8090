package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresbase.model.properties.PgVolatilityKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.ModFamily;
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
   * The factory casts its argument, so storage that is not a ModelTextStorage fails with
   * ClassCastException.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel(
    Dbms.POSTGRES, LightRoot.META, PgModel.class, storage -> new PgImplModel((ModelTextStorage)storage));

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {

    private int myHashCode;

    // boolean and enum properties packed into bit fields
    private byte _compact0 = (byte)(
      PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
      PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * The seven entries line up one to one with _DEFAULTS below: DATE_STYLE is null, DBMS is
     * POSTGRES, GRANTS has no grants, OUTDATED is false, SERVER_VERSION is null, STARTUP_TIME is
     * 0L and TIME_ZONES is an empty map. Reordering one array without the other pairs properties
     * with the wrong defaults.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION,
      LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES
    };

    static final Object[] _DEFAULTS = {
      null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()
    };

    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {

      private int myHashCode;

      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      @Nullable
      private String myOwner = null;

      /**
       * Long.MIN_VALUE and ModelConsts.NO_NAME here agree with the initial values of myObjectId
       * and myName above. If a field initializer changes, the matching default should change with
       * it.
       */
      static final Object[] _DEFAULTS = {
        null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false,
        false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE
      };

      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {LightDatabase.TABLESPACE_REF};

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {

        private int myHashCode;

        private long myObjectId = Long.MIN_VALUE;

        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

        @Nullable
        private String myComment = null;

        private long myStateNumber = 0L;

        @Nullable
        private String myOwner = null;

        /**
         * As for the database, the Long.MIN_VALUE, NO_NAME and 0L entries here mirror the field
         * initializers of this class.
         */
        static final Object[] _DEFAULTS = {
          null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME,
          false, false, false, Long.MIN_VALUE, false, null, 0L, false
        };

        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightMatView extends BaseModel.LightBaseRegularElement implements PgMatView {

          static final Object[] _DEFAULTS = {
            null, Collections.emptyList(), false, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE,
            Collections.emptyList(), false, null, 0, 0L, false, Long.MIN_VALUE
          };

          static final BasicMetaReference<PgMatView, ?>[] _REFERENCES = {LightMatView.TABLESPACE_REF};

          static final class LightRule extends LightRuleBase implements PgRule {

            /**
             * The null children array means a rule holds no nested objects.
             */
            static BasicMetaObject<PgRule> META = new BasicMetaObject(
              ObjectKind.RULE, PgRule.class, LightRule::new, LightRuleBase::importProperties,
              LightRule._PROPERTIES, LightRule._REFERENCES, LightRule._DEFAULTS, 4638L, (BasicMetaObject[])null);

            @NotNull
            @Override
            public BasicMetaObject<PgRule> getMetaObject() {
              // Each kind returns its own static META, which carries its ObjectKind and
              // constructor.
              return META;
            }
          }

          static final class LightTrigger extends LightTriggerBase implements PgTrigger {

            static BasicMetaObject<PgTrigger> META = new BasicMetaObject(
              ObjectKind.TRIGGER, PgTrigger.class, LightTrigger::new, LightTriggerBase::importProperties,
              LightTrigger._PROPERTIES, LightTrigger._REFERENCES, LightTrigger._DEFAULTS, 28L, (BasicMetaObject[])null);

            @NotNull
            @Override
            public BasicMetaObject<PgTrigger> getMetaObject() {
              return META;
            }
          }

          /**
           * These are the child kinds a materialized view can hold: its columns, indexes, rules
           * and triggers.
           */
          static BasicMetaObject<PgMatView> META = new BasicMetaObject(
            ObjectKind.MAT_VIEW, PgMatView.class, LightMatView::new, LightMatView::importProperties,
            LightMatView._PROPERTIES, LightMatView._REFERENCES, LightMatView._DEFAULTS, 28846L,
            new BasicMetaObject[]{LightMatViewColumn.META, LightIndex.META, LightRule.META, LightTrigger.META});

          @NotNull
          @Override
          public BasicMetaObject<PgMatView> getMetaObject() {
            return META;
          }
        }

        static final class LightRoutine extends BaseModel.LightBaseRegularElement implements PgRoutine {

          private int myHashCode;

          @NotNull
          @Override
          public ObjectKind getKind() {
            return ObjectKind.ROUTINE;
          }

          @Nullable
          @Override
          public Schema getParent() {
            return null;
          }

          @Nullable
          @Override
          public ModNamingIdentifyingFamily<PgRoutine> getParentFamily() {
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

          @NotNull
          @Override
          public List<ObjectKind> getFamilyKinds() {
            return Collections.singletonList(ObjectKind.ARGUMENT);
          }

          @NotNull
          @Override
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @NotNull
          @Override
          public ModPositioningNamingFamily<PgRoutineArgument> getArguments() {
            return (ModPositioningNamingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Nullable
          @Override
          public String getRealName() {
            // The real and natural names are derived by the helper from this element's own
            // properties on each call and are never cached.
            return PgGeneratedModelUtil.getRealName(this);
          }

          @Nullable
          @Override
          public String getNaturalName() {
            return PgGeneratedModelUtil.getNaturalName(this);
          }

          @NotNull
          @Override
          public String identity() {
            // The no-argument form always includes the surrogate part.
            return identity(true);
          }

          @NotNull
          @Override
          public Iterable<? extends BasicElement> getPredecessors() {
            return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @NotNull
          @Override
          public boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            // The display order comes from the routine viewed as an overload, so overloads that
            // share a name can still be ordered apart.
            return PgGeneratedModelUtil.calculateDisplayOrder((BasicOverloadable)this);
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            return PgGeneratedModelUtil.identity((BasicOverloadable)this, includingSurrogate);
          }

          @NotNull
          public String getDisplayName() {
            return PgGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isDeterministic() {
            return PgGeneratedModelUtil.isDeterministic(this);
          }

          @Override
          public void setDeterministic(boolean deterministic) {
            // Determinism is not one of the packed bits here. Reads and writes both go through the
            // helper, so they stay consistent with each other.
            PgGeneratedModelUtil.setDeterministic(this, deterministic);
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
          public boolean isAutoCreated() {
            // Unlike the packed flags, auto-creation is not stored on this element and is computed
            // by the helper on each call.
            return PgGeneratedModelUtil.getAutoCreated(this);
          }

          // boolean and enum properties packed into bit fields
          private int _compact0 =
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 16, 65536) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 15, 32768) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 14, 16384) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 13, 8192) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 12, 4096) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 11, 2048) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 10, 1024) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 9, 512) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64) |
            PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgVolatilityKind.VOLATILE), 4, 48) |
            PropertyConverter.prepareCompact(PropertyConverter.compactEnum(DasRoutine.Kind.NONE), 2, 12) |
            PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgRoutineConcurrencyKind.UNSAFE), 0, 3);

          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            // Every setter calls checkFrozen before writing, so a rejected change leaves the field
            // untouched.
            checkFrozen();
            myObjectId = objectId;
          }

          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

          @NotNull
          @Override
          public String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            // The initial value also goes through deduplicate, so every name ever stored here has
            // passed through it.
            myName = PgImplModel.deduplicate(name);
          }

          @Override
          public boolean isNameSurrogate() {
            // Bit layout of _compact0: one flag bit each at 6 through 16, and two-bit slots for
            // the enums at bits 4-5 (mask 48), 2-3 (mask 12) and 0-1 (mask 3). The getter, the
            // setter and the field initializer must all use the same shift and mask, here 16 and
            // 65536 (1 << 16).
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 16, 65536));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // This shift and mask must match isNameSurrogate, or a value written here would be
            // read back from a different bit.
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 16, 65536);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 15, 32768));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 15, 32768);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 14, 16384));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 14, 16384);
          }

          @Nullable
          private String myComment = null;

          @Nullable
          @Override
          public String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            // Comments may be null, so the nullable form of deduplication is used, as it is for
            // owner.
            myComment = PgImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 13, 8192));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 13, 8192);
          }

          @Nullable
          private String myOwner = null;

          @Nullable
          @Override
          public String getOwner() {
            return myOwner;
          }

          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            myOwner = PgImplModel.deduplicateNullable(owner);
          }

          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 12, 4096));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 12, 4096);
          }

          private int mySourceTextLength = 0;

          @Override
          public int getSourceTextLength() {
            return mySourceTextLength;
          }

          @Override
          public void setSourceTextLength(int sourceTextLength) {
            checkFrozen();
            // The length is stored exactly as given, with no check of its range.
            mySourceTextLength = sourceTextLength;
          }

          @NotNull
          private List<SourceError> myErrors = PgImplModel.immutable(Collections.emptyList());

          @NotNull
          @Override
          public List<SourceError> getErrors() {
            return myErrors;
          }

          @Override
          public void setErrors(@Nullable List<SourceError> errors) {
            checkFrozen();
            // The initial empty list also goes through immutable, so stored lists are always
            // wrapped the same way.
            myErrors = PgImplModel.immutable(errors);
          }

          public void setErrors(SourceError... errors) {
            // This forwards to the list setter, so the frozen check and the immutable wrapping
            // apply here too. A call with no arguments stores an empty list.
            setErrors(Arrays.asList(errors));
          }

          @Override
          public boolean isInvalid() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 11, 2048));
          }

          @Override
          public void setInvalid(boolean invalid) {
            checkFrozen();
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(invalid), 11, 2048);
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
          @Override
          public PgVolatilityKind getVolatilityKind() {
            // Volatility occupies bits 4 and 5 (48 = 0b110000), so its compact code has to fit in
            // 0..3. The field starts with VOLATILE packed there, so that is what comes back until
            // those bits are rewritten.
            return (PgVolatilityKind)PropertyConverter.extractEnum(
              PropertyConverter.extractCompact(_compact0, 4, 48), PgVolatilityKind.class);
          }
        }
      }
    }
  }
}
