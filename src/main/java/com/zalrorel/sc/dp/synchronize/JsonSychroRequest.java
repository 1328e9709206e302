/*
 * Flattens one stored card record into an ordered map from column name to value, which Jackson
 * writes as one flat JSON object for the sync server. The map is filled once in the constructor
 * from the record's getters and read back through the any-getter.
 */
package com.zalrorel.sc.dp.synchronize;

import org.codehaus.jackson.annotate.JsonAnyGetter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ReaderConfig;
import unnamed.SmartCardDbHelper;

/**
 * One record as the sync server takes it: its fields under their column names.
 */
public class JsonSychroRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A LinkedHashMap keeps insertion order, so the JSON keys come out in the order the
	 * constructor puts them, id first and location last.
	 */
	private final LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();

	public JsonSychroRequest(ReaderConfig r) {
		// A null getter result is still stored, since the map accepts null values, so each column
		// key is present whatever the record holds.
		fields.put(SmartCardDbHelper.COLUMN_ID, r.getId());
		fields.put(SmartCardDbHelper.COLUMN_CREATED_DATE, r.getCreatedDate());
		fields.put(SmartCardDbHelper.COLUMN_MODIFIED_DATE, r.getModifiedDate());
		fields.put(SmartCardDbHelper.COLUMN_NAME, r.getName());
		fields.put(SmartCardDbHelper.COLUMN_NRIC, r.getNric());
		fields.put(SmartCardDbHelper.COLUMN_OLD_IC, r.getOldIc());
		fields.put(SmartCardDbHelper.COLUMN_DATE_OF_BIRTH, r.getDateOfBirth());
		fields.put(SmartCardDbHelper.COLUMN_PLACE_OF_BIRTH, r.getPlaceOfBirth());
		fields.put(SmartCardDbHelper.COLUMN_GENDER, r.getGender());
		fields.put(SmartCardDbHelper.COLUMN_ADDRESS1, r.getAddress1());
		fields.put(SmartCardDbHelper.COLUMN_ADDRESS2, r.getAddress2());
		fields.put(SmartCardDbHelper.COLUMN_ADDRESS3, r.getAddress3());
		fields.put(SmartCardDbHelper.COLUMN_POSTCODE, r.getPostcode());
		fields.put(SmartCardDbHelper.COLUMN_CITY, r.getCity());
		fields.put(SmartCardDbHelper.COLUMN_STATE, r.getState());
		fields.put(SmartCardDbHelper.COLUMN_RACE, r.getRace());
		fields.put(SmartCardDbHelper.COLUMN_RELIGION, r.getReligion());
		fields.put(SmartCardDbHelper.COLUMN_CITIZENSHIP, r.getCitizenship());
		fields.put(SmartCardDbHelper.COLUMN_DATE_OF_ISSUE, r.getDateOfIssue());
		fields.put(SmartCardDbHelper.COLUMN_EAST_MALAYSIA_ORIGIN, r.getEastMalaysiaOrigin());
		fields.put(SmartCardDbHelper.COLUMN_HAND_CODE, r.getHandCode());
		fields.put(SmartCardDbHelper.COLUMN_NOTE, r.getNote());
		fields.put(SmartCardDbHelper.COLUMN_LOCATION, r.getLocation());
	}

	/**
	 * The any-getter makes Jackson write each entry as its own top-level property instead of
	 * nesting them under a fields property; the live map is returned, so a caller's change shows
	 * in what is written next.
	 */
	@JsonAnyGetter
	public Map<String, Object> getFields() {
		return fields;
	}
}
