package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgCheckOption;
import com.intellij.database.dialects.postgres.model.properties.PgPropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {

    /**
     * Two slots share this byte. A boolean sits in bit 2 (mask 4) and a nullable enum in bits 0
     * and 1 (mask 3). Both start empty.
     */
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(
      PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(
      PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * This array is parallel to _DEFAULTS, in the same alphabetical order. For example, DBMS at
     * index 1 pairs with Dbms.POSTGRES.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{
      PgRoot.DATE_STYLE, PgRoot.DBMS, PgRoot.GRANTS, PgRoot.OUTDATED, PgRoot.SERVER_VERSION, PgRoot.STARTUP_TIME, PgRoot.TIME_ZONES};
    static final Object[] _DEFAULTS = new Object[]{null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};

    /**
     * A null array means the root declares no references. The database below declares
     * TABLESPACE_REF.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      @Nullable
      private String myOwner = null;

      static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{PgDatabase.TABLESPACE_REF};

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {
        private long myObjectId = Long.MIN_VALUE;

        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

        @Nullable
        private String myComment = null;

        private long myStateNumber = 0L;

        @Nullable
        private String myOwner = null;

        static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};

        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightView extends BaseModel.LightBaseRegularElement implements PgView {

          /**
           * Bit layout of this short: the seven booleans sit alone in bits 8 down to 2 (each mask
           * is 1 shifted by its slot, e.g. 256 = 1 << 8), and the check option fills bits 0 and 1
           * (mask 3). The top mask, 256, needs a ninth bit, so this cannot be a byte like the
           * root's field. Any new flag needs a free bit and a matching shift/mask pair in its
           * getter, setter and this initializer.
           */
          private short _compact0 = (short) (PropertyConverter.prepareCompact(
            PropertyConverter.compactBoolean(false), 8, 256) | PropertyConverter.prepareCompact(
            PropertyConverter.compactBoolean(false), 7, 128) | PropertyConverter.prepareCompact(
            PropertyConverter.compactBoolean(false), 6, 64) | PropertyConverter.prepareCompact(
            PropertyConverter.compactBoolean(false), 5, 32) | PropertyConverter.prepareCompact(
            PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(
            PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(
            PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(
            PropertyConverter.compactEnum(PgCheckOption.NONE), 0, 3));

          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return myObjectId;
          }

          /**
           * Each setter calls checkFrozen before it writes, and importProperties relies on these
           * setters.
           */
          @Override
          public void setObjectId(long objectId) {
            checkFrozen();
            myObjectId = objectId;
          }

          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

          @Override
          public @NotNull String getName() {
            return myName;
          }

          /**
           * Every stored name passes through PgImplModel.deduplicate, the same as the initial
           * NO_NAME, and so do comment and owner through deduplicateNullable.
           */
          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            myName = PgImplModel.deduplicate(name);
          }

          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 8, 256);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 7, 128);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 6, 64);
          }

          @Nullable
          private String myComment = null;

          @Override
          public @Nullable String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            myComment = PgImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 5, 32);
          }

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
          public @NotNull List<SourceError> getErrors() {
            return myErrors;
          }

          /**
           * The parameter may be null, but getErrors is declared non-null, so the result of
           * PgImplModel.immutable is what getErrors returns.
           */
          @Override
          public void setErrors(@Nullable List<SourceError> errors) {
            checkFrozen();
            myErrors = PgImplModel.immutable(errors);
          }

          /**
           * The varargs convenience wraps the array with Arrays.asList and goes through the list
           * setter, which calls checkFrozen and PgImplModel.immutable.
           */
          public void setErrors(SourceError... errors) {
            setErrors(Arrays.asList(errors));
          }

          @Override
          public boolean isInvalid() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setInvalid(boolean invalid) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(invalid), 4, 16);
          }

          @Nullable
          private String myOwner = null;

          @Override
          public @Nullable String getOwner() {
            return myOwner;
          }

          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            myOwner = PgImplModel.deduplicateNullable(owner);
          }

          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 3, 8);
          }

          @Override
          public boolean isSystem() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setSystem(boolean system) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(system), 2, 4);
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

          /**
           * The enum slot is only two bits wide (mask 3), so at most four distinct codes fit. Keep
           * the shift and mask the same in the getter, the setter and the initializer, or the
           * value lands on the wrong bits.
           */
          @Override
          public @NotNull PgCheckOption getCheckOption() {
            return (PgCheckOption) PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 3), PgCheckOption.class);
          }

          @Override
          public void setCheckOption(@NotNull PgCheckOption checkOption) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(checkOption), 0, 3);
          }

          /**
           * Each property is written only when it differs from its default, so a view that still
           * holds its defaults exports nothing. importProperties fills every missing key with that
           * same default, which lets a round trip restore the object exactly.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> _consumer) {
            // Skipped when equal to Long.MIN_VALUE, which is the unset marker that the import side
            // restores.
            long objectId = getObjectId();
            if (objectId != Long.MIN_VALUE) {
              _consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            if (name != null && !PgImplModel.eq(name, ModelConsts.NO_NAME)) {
              _consumer.accept("Name", PropertyConverter.export(name));
            }
            boolean nameSurrogate = isNameSurrogate();
            if (nameSurrogate) {
              _consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
            }
            boolean nameScripted = isNameScripted();
            if (nameScripted) {
              _consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
            }
            boolean nameQuoted = isNameQuoted();
            if (nameQuoted) {
              _consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
            }
            String comment = getComment();
            if (comment != null) {
              _consumer.accept("Comment", PropertyConverter.export(comment));
            }
            boolean outdated = isOutdated();
            if (outdated) {
              _consumer.accept("Outdated", PropertyConverter.export(outdated));
            }
            int sourceTextLength = getSourceTextLength();
            // A zero length is treated as the default and omitted. On import a missing key becomes
            // 0.
            if (sourceTextLength != 0) {
              _consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
            }
            // An empty list is not exported. On import a missing key becomes an empty list again.
            List<SourceError> errors = getErrors();
            if (!errors.isEmpty()) {
              _consumer.accept("Errors", PropertyConverter.exportListOfSourceError(errors));
            }
            boolean invalid = isInvalid();
            if (invalid) {
              _consumer.accept("Invalid", PropertyConverter.export(invalid));
            }
            String owner = getOwner();
            if (owner != null) {
              _consumer.accept("Owner", PropertyConverter.export(owner));
            }
            boolean faceless = isFaceless();
            if (faceless) {
              _consumer.accept("Faceless", PropertyConverter.export(faceless));
            }
            boolean system = isSystem();
            if (system) {
              _consumer.accept("System", PropertyConverter.export(system));
            }
            long stateNumber = getStateNumber();
            if (stateNumber != 0L) {
              _consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
            // NONE is the default and is left out. importProperties supplies it again when the key
            // is absent.
            PgCheckOption checkOption = getCheckOption();
            if (checkOption != null && !PgImplModel.eq(checkOption, PgCheckOption.NONE)) {
              _consumer.accept("CheckOption", PropertyConverter.export(checkOption));
            }
          }

          /**
           * A view is a leaf in this model. It never reports children.
           */
          public boolean hasChildren() {
            return false;
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            importProperties(this, _properties);
          }

          /**
           * Reads every key first, then calls every setter. A key missing from the map resets that
           * property to its default instead of keeping the current value, so this replaces all
           * fields rather than merging. It takes the PgView interface, so any PgView can be filled
           * this way.
           */
          static void importProperties(@NotNull PgView _obj, @NotNull Map<String, String> _properties) {
            String objectId = _properties.get("ObjectId");
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String sourceTextLength = _properties.get("SourceTextLength");
            String errors = _properties.get("Errors");
            String invalid = _properties.get("Invalid");
            String owner = _properties.get("Owner");
            String faceless = _properties.get("Faceless");
            String system = _properties.get("System");
            String stateNumber = _properties.get("StateNumber");
            String checkOption = _properties.get("CheckOption");
            // Long.MIN_VALUE serves as the "no object id" value here, so an exported id equal to
            // it would not survive the round trip.
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
            _obj.setErrors(errors != null ? PropertyConverter.importListOfSourceError(errors) : Collections.emptyList());
            _obj.setInvalid(invalid != null ? PropertyConverter.importBoolean(invalid) : false);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            _obj.setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
            _obj.setCheckOption(checkOption != null ? PgPropertyConverter.importPgCheckOption(checkOption) : PgCheckOption.NONE);
          }

          /**
           * This array runs parallel to _DEFAULTS below, with entry i of one matching entry i of
           * the other. Both follow alphabetical property order. Reordering or inserting in one
           * array without the other pairs properties with the wrong defaults.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{PgView.CHECK_OPTION, PgView.COMMENT, PgView.ERRORS, PgView.FACELESS, PgView.INVALID, PgView.NAME, PgView.NAME_QUOTED, PgView.NAME_SCRIPTED, PgView.NAME_SURROGATE, PgView.OBJECT_ID, PgView.OUTDATED, PgView.OWNER, PgView.SOURCE_TEXT_LENGTH, PgView.STATE_NUMBER, PgView.SYSTEM};
          /**
           * These defaults must agree with the field initializers, with the skip conditions in
           * exportProperties and with the fallbacks in importProperties. For example, OBJECT_ID
           * maps to Long.MIN_VALUE, and CHECK_OPTION maps to NONE.
           */
          static final Object[] _DEFAULTS = new Object[]{PgCheckOption.NONE, null, Collections.emptyList(), false, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0, 0L, false};
          static final long _INTERNAL = 7223L;
          /**
           * Views declare no references.
           */
          static final BasicMetaReference<PgView, ?>[] _REFERENCES = null;
        }

      }

    }

  }

}
