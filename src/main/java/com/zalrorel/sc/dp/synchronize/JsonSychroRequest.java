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
	private final LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();

	public JsonSychroRequest(ReaderConfig r) {
		fields.put(SmartCardDbHelper.COLUMN_ID, r.getExpiryTime());
		fields.put(SmartCardDbHelper.COLUMN_CREATED_DATE, r.getCreatedDate());
		fields.put(SmartCardDbHelper.COLUMN_MODIFIED_DATE, r.getModifiedDate());
		fields.put(SmartCardDbHelper.COLUMN_NAME, r.getLicenseKey());
		fields.put(SmartCardDbHelper.COLUMN_NRIC, r.getHashValue());
		fields.put(SmartCardDbHelper.COLUMN_OLD_IC, r.getSaltValue());
		fields.put(SmartCardDbHelper.COLUMN_DATE_OF_BIRTH, r.getBatchRefNo());
		fields.put(SmartCardDbHelper.COLUMN_PLACE_OF_BIRTH, r.getDeviceName());
		fields.put(SmartCardDbHelper.COLUMN_GENDER, r.getLicenseType());
		fields.put(SmartCardDbHelper.COLUMN_ADDRESS1, r.getModuleFlags());
		fields.put(SmartCardDbHelper.COLUMN_ADDRESS2, r.getSeatCount());
		fields.put(SmartCardDbHelper.COLUMN_ADDRESS3, r.getCustomerName());
		fields.put(SmartCardDbHelper.COLUMN_POSTCODE, r.getContactEmail());
		fields.put(SmartCardDbHelper.COLUMN_CITY, r.getSupportPhone());
		fields.put(SmartCardDbHelper.COLUMN_STATE, r.getVersion());
		fields.put(SmartCardDbHelper.COLUMN_RACE, r.getRegion());
		fields.put(SmartCardDbHelper.COLUMN_RELIGION, r.getClientId());
		fields.put(SmartCardDbHelper.COLUMN_CITIZENSHIP, r.getServerUrl());
		fields.put(SmartCardDbHelper.COLUMN_DATE_OF_ISSUE, r.getApiKey());
		fields.put(SmartCardDbHelper.COLUMN_EAST_MALAYSIA_ORIGIN, r.getOrganization());
		fields.put(SmartCardDbHelper.COLUMN_HAND_CODE, r.getDepartment());
		fields.put(SmartCardDbHelper.COLUMN_NOTE, r.getDescription());
		fields.put(SmartCardDbHelper.COLUMN_LOCATION, r.getOwner());
	}

	@JsonAnyGetter
	public Map<String, Object> getFields() {
		return fields;
	}
}
