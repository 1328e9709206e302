/*
 * License data from the server: a batch reference, an expiry date, four module flags, and a salt
 * and hash pair. The flags are Boolean objects, so a flag that was never set stays null rather
 * than false, and any caller that unboxes one must allow for that.
 * SmartcardApplication.applyLicense reads the CSV, email and purge flags from the V2 subclass, but
 * it does not use the sync flag kept here.
 */
package com.zalrorel.sc.fta;

import java.util.Date;

public class JsonLicenseResponse extends JsonResponse 
{
	private static final long serialVersionUID = 5107129546495019788L;
	
	private String batchRefNo;
	private Date expiryDate;
	private Boolean purgeModule, emailModule, csvModule, syncModule;
	private String salt,hash;		

	@Override
	public String toString(){
		return "JsonLicenseResponse{"+
				"batchRefNo='"+batchRefNo+'\''+
				", expiryDate="+expiryDate+
				", purgeModule="+purgeModule+
				", emailModule="+emailModule+
				", csvModule="+csvModule+
				", syncModule="+syncModule+
				", salt='"+salt+'\''+
				", hash='"+hash+'\''+
		'}';
	}

	public String getBatchRefNo() {
		return batchRefNo;
	}

	public void setBatchRefNo(String batchRefNo) {
		this.batchRefNo = batchRefNo;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public Boolean getPurgeModule() {
		return purgeModule;
	}

	public void setPurgeModule(Boolean purgeModule) {
		this.purgeModule = purgeModule;
	}

	public Boolean getEmailModule() {
		return emailModule;
	}

	public void setEmailModule(Boolean emailModule) {
		this.emailModule = emailModule;
	}

	public Boolean getCsvModule() {
		return csvModule;
	}

	public void setCsvModule(Boolean csvModule) {
		this.csvModule = csvModule;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public Boolean getSyncModule() {
		return syncModule;
	}

	public void setSyncModule(Boolean syncModule) {
		this.syncModule = syncModule;
	}
}
