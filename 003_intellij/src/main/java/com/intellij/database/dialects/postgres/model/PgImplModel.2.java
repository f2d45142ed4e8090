package com.intellij.database.dialects.postgres.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * Shared base for light PostgreSQL index elements. It holds the property import, the property
   * metadata table, its defaults and the reference list.
   */
  @SuppressWarnings("SpellCheckingInspection")
  abstract static class LightIndexBase extends BaseModel.LightBaseRegularElement implements PgIndex {

    // Reads index properties from the map; a missing key sets the property's default value.
    static void importProperties(@NotNull PgIndex _obj, @NotNull Map<String, String> _properties) {
      final String objectId = _properties.get("ObjectId");
      final String name = _properties.get("Name");
      final String nameSurrogate = _properties.get("NameSurrogate");
      final String nameScripted = _properties.get("NameScripted");
      final String nameQuoted = _properties.get("NameQuoted");
      final String comment = _properties.get("Comment");
      final String outdated = _properties.get("Outdated");
      final String stateNumber = _properties.get("StateNumber");
      final String colNames = _properties.get("ColNames");
      final String includedColNames = _properties.get("IncludedColNames");
      final String reverseColNames = _properties.get("ReverseColNames");
      final String condition = _properties.get("Condition");
      final String unique = _properties.get("Unique");
      final String primary = _properties.get("Primary");
      final String functionBased = _properties.get("FunctionBased");
      final String accessMethodId = _properties.get("AccessMethodId");
      final String tablespaceId = _properties.get("TablespaceId");
      final String collationIds = _properties.get("CollationIds");
      final String collationNames = _properties.get("CollationNames");
      final String classIds = _properties.get("ClassIds");
      final String classNames = _properties.get("ClassNames");
      // Each fallback must equal that property's entry in _DEFAULTS, so a missing key leaves the
      // object in its default state. Id properties fall back to Long.MIN_VALUE rather than 0.
      _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
      _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
      _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
      _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
      _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
      // Comment and condition (line 55) are the only properties that stay null when absent,
      // matching their null defaults.
      _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
      _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
      // This is the only numeric property whose default is 0L rather than Long.MIN_VALUE.
      _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
      _obj.setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
      _obj.setIncludedColNames(includedColNames != null
                               ? PropertyConverter.importListOfString(includedColNames)
                               : Collections.emptyList());
      // This is read as a set, unlike the other column-name lists, so duplicate names collapse and
      // order is not kept. Its default is an empty set, not an empty list.
      _obj.setReverseColNames(reverseColNames != null
                              ? PropertyConverter.importSetOfString(reverseColNames)
                              : Collections.emptySet());
      _obj.setCondition(condition != null ? PropertyConverter.importString(condition) : null);
      _obj.setUnique(unique != null ? PropertyConverter.importBoolean(unique) : false);
      _obj.setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
      _obj.setFunctionBased(functionBased != null ? PropertyConverter.importBoolean(functionBased) : false);
      _obj.setAccessMethodId(accessMethodId != null ? PropertyConverter.importLong(accessMethodId) : Long.MIN_VALUE);
      _obj.setTablespaceId(tablespaceId != null ? PropertyConverter.importLong(tablespaceId) : Long.MIN_VALUE);
      _obj.setCollationIds(collationIds != null ? PropertyConverter.importListOfLong(collationIds) : Collections.emptyList());
      _obj.setCollationNames(collationNames != null
                             ? PropertyConverter.importListOfString(collationNames)
                             : Collections.emptyList());
      _obj.setClassIds(classIds != null ? PropertyConverter.importListOfLong(classIds) : Collections.emptyList());
      _obj.setClassNames(classNames != null ? PropertyConverter.importListOfString(classNames) : Collections.emptyList());
    }

    /**
     * Sorted alphabetically by constant name. _DEFAULTS relies on this exact order, so reordering
     * here shifts every default onto the wrong property.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]
      {
        ACCESS_METHOD_ID,
        CLASS_IDS,
        CLASS_NAMES,
        COL_NAMES,
        COLLATION_IDS,
        COLLATION_NAMES,
        COMMENT,
        CONDITION,
        FUNCTION_BASED,
        INCLUDED_COL_NAMES,
        NAME,
        NAME_QUOTED,
        NAME_SCRIPTED,
        NAME_SURROGATE,
        OBJECT_ID,
        OUTDATED,
        PRIMARY,
        REVERSE_COL_NAMES,
        STATE_NUMBER,
        TABLESPACE_ID,
        UNIQUE
      };
    /**
     * Entry i is the default for _PROPERTIES[i], so both arrays keep the same alphabetical order.
     * When adding a property, insert it at the same index in both, and use the same fallback in
     * importProperties.
     */
    static final Object[] _DEFAULTS = {
      Long.MIN_VALUE, // ACCESS_METHOD_ID
      Collections.emptyList(), // CLASS_IDS
      Collections.emptyList(), // CLASS_NAMES
      Collections.emptyList(), // COL_NAMES
      Collections.emptyList(), // COLLATION_IDS
      Collections.emptyList(), // COLLATION_NAMES
      null, // COMMENT
      null, // CONDITION
      false, // FUNCTION_BASED
      Collections.emptyList(), // INCLUDED_COL_NAMES
      ModelConsts.NO_NAME, // NAME
      false, // NAME_QUOTED
      false, // NAME_SCRIPTED
      false, // NAME_SURROGATE
      Long.MIN_VALUE, // OBJECT_ID
      false, // OUTDATED
      false, // PRIMARY
      Collections.emptySet(), // REVERSE_COL_NAMES
      0L, // STATE_NUMBER
      Long.MIN_VALUE, // TABLESPACE_ID
      false, // UNIQUE
    };
    static final long _INTERNAL = 594020L;
    /**
     * Only these two references are declared for an index.
     */
    static final BasicMetaReference<PgIndex, ?>[] _REFERENCES = new BasicMetaReference[]
      {
        ACCESS_METHOD_REF,
        TABLESPACE_REF
      };

  }
}
