package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static com.intellij.database.model.ModelConsts.NO_NAME;
import static java.lang.Boolean.FALSE;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  abstract static class LightIndexBase extends LightBaseRegularElement implements GPlumIndex {
    /**
     * Listed alphabetically by constant name. Adding a property here means adding its default at
     * the same index in _DEFAULTS.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      ACCESS_METHOD_ID, CLASS_IDS, CLASS_NAMES, COL_NAMES, COLLATION_IDS, COLLATION_NAMES, COMMENT, CONDITION, FUNCTION_BASED,
      INCLUDED_COL_NAMES, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OUTDATED, PRIMARY, REVERSE_COL_NAMES, STATE_NUMBER,
      TABLESPACE_ID, UNIQUE
    };
    /**
     * Parallel to _PROPERTIES: entry i is the default of property i, so both arrays must keep the
     * same length (21) and order. For example, index 0 pairs ACCESS_METHOD_ID with Long.MIN_VALUE
     * and index 18 pairs STATE_NUMBER with 0L.
     */
    static final Object[] _DEFAULTS = {
      Long.MIN_VALUE, emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
      null, null, FALSE, emptyList(), NO_NAME, FALSE, FALSE, FALSE,
      Long.MIN_VALUE, FALSE, FALSE, emptySet(), 0L, Long.MIN_VALUE, FALSE
    };
    static final BasicMetaReference<GPlumIndex, ?>[] _REFERENCES = {ACCESS_METHOD_REF, TABLESPACE_REF};
    static final long _INTERNAL = 594020L;

    /**
     * Sets every property of the index from string values keyed by property name. A missing key
     * resets that property to the same default as in _DEFAULTS instead of keeping its current
     * value. Keys must match exactly, so a misspelled key quietly yields the default.
     */
    static void importProperties(@NotNull GPlumIndex _obj, @NotNull Map<String, String> _properties) {
      final String ObjectId_ = _properties.get("ObjectId");
      final String Name_ = _properties.get("Name");
      final String NameSurrogate_ = _properties.get("NameSurrogate");
      final String NameScripted_ = _properties.get("NameScripted");
      final String NameQuoted_ = _properties.get("NameQuoted");
      final String Comment_ = _properties.get("Comment");
      final String Outdated_ = _properties.get("Outdated");
      final String StateNumber_ = _properties.get("StateNumber");
      final String ColNames_ = _properties.get("ColNames");
      final String IncludedColNames_ = _properties.get("IncludedColNames");
      final String ReverseColNames_ = _properties.get("ReverseColNames");
      final String Condition_ = _properties.get("Condition");
      final String Unique_ = _properties.get("Unique");
      final String Primary_ = _properties.get("Primary");
      final String FunctionBased_ = _properties.get("FunctionBased");
      final String AccessMethodId_ = _properties.get("AccessMethodId");
      final String TablespaceId_ = _properties.get("TablespaceId");
      final String CollationIds_ = _properties.get("CollationIds");
      final String CollationNames_ = _properties.get("CollationNames");
      final String ClassIds_ = _properties.get("ClassIds");
      final String ClassNames_ = _properties.get("ClassNames");

      // Only a missing key falls back to the default; a present but empty string is still handed
      // to the converter.
      _obj.setObjectId(ObjectId_ != null ? PropertyConverter.importLong(ObjectId_) : Long.MIN_VALUE);
      _obj.setName(Name_ != null ? PropertyConverter.importString(Name_) : NO_NAME);
      _obj.setNameSurrogate(NameSurrogate_ != null ? PropertyConverter.importBoolean(NameSurrogate_) : FALSE);
      _obj.setNameScripted(NameScripted_ != null ? PropertyConverter.importBoolean(NameScripted_) : FALSE);
      _obj.setNameQuoted(NameQuoted_ != null ? PropertyConverter.importBoolean(NameQuoted_) : FALSE);
      _obj.setComment(Comment_ != null ? PropertyConverter.importString(Comment_) : null);
      _obj.setOutdated(Outdated_ != null ? PropertyConverter.importBoolean(Outdated_) : FALSE);
      _obj.setStateNumber(StateNumber_ != null ? PropertyConverter.importLong(StateNumber_) : 0L);
      _obj.setColNames(ColNames_ != null ? PropertyConverter.importListOfString(ColNames_) : emptyList());
      _obj.setIncludedColNames(IncludedColNames_ != null ? PropertyConverter.importListOfString(IncludedColNames_) : emptyList());
      // Reverse column names go into a set, unlike the column name lists, so repeats collapse and
      // order is not kept.
      _obj.setReverseColNames(ReverseColNames_ != null ? PropertyConverter.importSetOfString(ReverseColNames_) : emptySet());
      _obj.setCondition(Condition_ != null ? PropertyConverter.importString(Condition_) : null);
      _obj.setUnique(Unique_ != null ? PropertyConverter.importBoolean(Unique_) : FALSE);
      _obj.setPrimary(Primary_ != null ? PropertyConverter.importBoolean(Primary_) : FALSE);
      _obj.setFunctionBased(FunctionBased_ != null ? PropertyConverter.importBoolean(FunctionBased_) : FALSE);
      _obj.setAccessMethodId(AccessMethodId_ != null ? PropertyConverter.importLong(AccessMethodId_) : Long.MIN_VALUE);
      _obj.setTablespaceId(TablespaceId_ != null ? PropertyConverter.importLong(TablespaceId_) : Long.MIN_VALUE);
      _obj.setCollationIds(CollationIds_ != null ? PropertyConverter.importListOfLong(CollationIds_) : emptyList());
      _obj.setCollationNames(CollationNames_ != null ? PropertyConverter.importListOfString(CollationNames_) : emptyList());
      _obj.setClassIds(ClassIds_ != null ? PropertyConverter.importListOfLong(ClassIds_) : emptyList());
      _obj.setClassNames(ClassNames_ != null ? PropertyConverter.importListOfString(ClassNames_) : emptyList());
    }
  }
}
