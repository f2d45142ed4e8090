package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generated model for the Greenplum dialect: each element exposes parallel static tables of meta
 * properties, defaults and references.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {

  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {

    /**
     * Several small properties share this one byte; the initial value is the packed form of a
     * false boolean and a null enum.
     */
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
      | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * Kept in the same order as _DEFAULTS: DATE_STYLE gets null, DBMS gets GREENPLUM, and so on
     * through TIME_ZONES, which gets an empty map.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{
      LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION,
      LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES
    };
    static final Object[] _DEFAULTS = new Object[]{
      null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()
    };
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {

      static final Object[] _DEFAULTS = new Object[]{
        null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false,
        Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE
      };
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {
        LightDatabase.TABLESPACE_REF
      };

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {

        private long myStateNumber = 0L;
        static final Object[] _DEFAULTS = new Object[]{
          null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false,
          false, false, Long.MIN_VALUE, false, null, 0L, false
        };
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightMatView extends BaseModel.LightBaseRegularElement implements GPlumMatView {

          /**
           * Position i here pairs with _DEFAULTS[i], so both arrays must be reordered together.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{
            LightMatView.COMMENT, LightMatView.ERRORS, LightMatView.FACELESS, LightMatView.INVALID, LightMatView.NAME,
            LightMatView.NAME_QUOTED, LightMatView.NAME_SCRIPTED, LightMatView.NAME_SURROGATE, LightMatView.OBJECT_ID,
            LightMatView.OPTIONS, LightMatView.OUTDATED, LightMatView.OWNER, LightMatView.SOURCE_TEXT_LENGTH,
            LightMatView.STATE_NUMBER, LightMatView.SYSTEM, LightMatView.TABLESPACE_ID
          };
          static final long _INTERNAL = 28846L;
          /**
           * Long.MIN_VALUE marks an unset ObjectId or TablespaceId, and NO_NAME marks an unset
           * name.
           */
          static final Object[] _DEFAULTS = new Object[]{
            null, Collections.emptyList(), false, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(),
            false, null, 0, 0L, false, Long.MIN_VALUE
          };
          static final BasicMetaReference<GPlumMatView, ?>[] _REFERENCES = {LightMatView.TABLESPACE_REF};

          @Override
          public boolean isSystem() {
            // Must read the same slot (0, 1) that setSystem writes, or flags sharing the byte
            // would be mixed up.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }

          @Override
          public void setSystem(boolean system) {
            // The frozen check runs before the byte is touched, so no bits change on a frozen
            // element.
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(system), 0, 1);
          }

          private long myStateNumber = 0L;

          @Override
          public long getStateNumber() {
            return myStateNumber;
          }

          @Override
          public void setStateNumber(long stateNumber) {
            // Checked before assignment, as in setSystem.
            checkFrozen();
            myStateNumber = stateNumber;
          }

          @Override
          @Nullable
          public GPlumTablespace getTablespace() {
            return null;
          }

          public boolean hasChildren() {
            return false;
          }

          /**
           * A property is emitted only when it differs from the default that importProperties
           * falls back to, so export followed by import restores the same state.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            if (consumer == null) $$$reportNull$$$0(19);
            long _id = getObjectId();
            if (_id != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(_id));
            String _name = getName();
            // Both null and NO_NAME are left out; after a round trip a null name comes back as
            // NO_NAME.
            if (_name != null && !GPlumImplModel.eq(_name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(_name));
            boolean _nameSurrogate = isNameSurrogate();
            if (_nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(_nameSurrogate));
            boolean _nameScripted = isNameScripted();
            if (_nameScripted) consumer.accept("NameScripted", PropertyConverter.export(_nameScripted));
            boolean _nameQuoted = isNameQuoted();
            if (_nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(_nameQuoted));
            String _comment = getComment();
            if (_comment != null) consumer.accept("Comment", PropertyConverter.export(_comment));
            boolean _outdated = isOutdated();
            if (_outdated) consumer.accept("Outdated", PropertyConverter.export(_outdated));
            int _sourceTextLength = getSourceTextLength();
            if (_sourceTextLength != 0) consumer.accept("SourceTextLength", PropertyConverter.export(_sourceTextLength));
            java.util.List<SourceError> _errors = getErrors();
            // An empty error list is left out because import turns a missing key into an empty
            // list.
            if (!_errors.isEmpty()) consumer.accept("Errors", PropertyConverter.exportListOfSourceError(_errors));
            boolean _invalid = isInvalid();
            if (_invalid) consumer.accept("Invalid", PropertyConverter.export(_invalid));
            java.util.List<String> _options = getOptions();
            if (!_options.isEmpty()) consumer.accept("Options", PropertyConverter.exportListOfString(_options));
            long _tablespaceId = getTablespaceId();
            if (_tablespaceId != Long.MIN_VALUE) consumer.accept("TablespaceId", PropertyConverter.export(_tablespaceId));
            String _owner = getOwner();
            if (_owner != null) consumer.accept("Owner", PropertyConverter.export(_owner));
            boolean _faceless = isFaceless();
            if (_faceless) consumer.accept("Faceless", PropertyConverter.export(_faceless));
            boolean _system = isSystem();
            if (_system) consumer.accept("System", PropertyConverter.export(_system));
            long _stateNumber = getStateNumber();
            // StateNumber 0 is the default and is not written.
            if (_stateNumber != 0L) consumer.accept("StateNumber", PropertyConverter.export(_stateNumber));
          }

          /**
           * Delegates to the static form so the same parsing applies to any GPlumMatView.
           */
          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            if (_properties == null) $$$reportNull$$$0(20);
            importProperties(this, _properties);
          }

          /**
           * Every setter is called: a key missing from the map resets that property to its default
           * instead of keeping the current value. An empty map therefore resets the element
           * completely.
           */
          static void importProperties(@NotNull GPlumMatView _obj, @NotNull Map<String, String> _properties) {
            if (_obj == null) $$$reportNull$$$0(21);
            if (_properties == null) $$$reportNull$$$0(22);
            // All keys are read before any setter runs.
            String _id = _properties.get("ObjectId");
            String _name = _properties.get("Name");
            String _nameSurrogate = _properties.get("NameSurrogate");
            String _nameScripted = _properties.get("NameScripted");
            String _nameQuoted = _properties.get("NameQuoted");
            String _comment = _properties.get("Comment");
            String _outdated = _properties.get("Outdated");
            String _sourceTextLength = _properties.get("SourceTextLength");
            String _errors = _properties.get("Errors");
            String _invalid = _properties.get("Invalid");
            String _options = _properties.get("Options");
            String _tablespaceId = _properties.get("TablespaceId");
            String _owner = _properties.get("Owner");
            String _faceless = _properties.get("Faceless");
            String _system = _properties.get("System");
            String _stateNumber = _properties.get("StateNumber");
            // Each property falls back to its _DEFAULTS value, for example ObjectId to
            // Long.MIN_VALUE and Options to an empty list.
            _obj.setObjectId(_id != null ? PropertyConverter.importLong(_id) : Long.MIN_VALUE);
            _obj.setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
            _obj.setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
            _obj.setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
            _obj.setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
            _obj.setOutdated(_outdated != null ? PropertyConverter.importBoolean(_outdated) : false);
            _obj.setSourceTextLength(_sourceTextLength != null ? PropertyConverter.importInt(_sourceTextLength) : 0);
            _obj.setErrors(_errors != null ? PropertyConverter.importListOfSourceError(_errors) : Collections.emptyList());
            _obj.setInvalid(_invalid != null ? PropertyConverter.importBoolean(_invalid) : false);
            _obj.setOptions(_options != null ? PropertyConverter.importListOfString(_options) : Collections.emptyList());
            _obj.setTablespaceId(_tablespaceId != null ? PropertyConverter.importLong(_tablespaceId) : Long.MIN_VALUE);
            _obj.setOwner(_owner != null ? PropertyConverter.importString(_owner) : null);
            _obj.setFaceless(_faceless != null ? PropertyConverter.importBoolean(_faceless) : false);
            _obj.setSystem(_system != null ? PropertyConverter.importBoolean(_system) : false);
            _obj.setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
          }
        }
      }
    }
  }
}
