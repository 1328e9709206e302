/*
 * Version 2 license response that adds an intentIntegration flag. Its toString prints only that
 * flag and none of the inherited fields.
 */
package com.zalrorel.sc.fta;

public class JsonLicenseV2Response extends JsonLicenseResponse
{

	private static final long serialVersionUID = 1L;
	
	private Boolean intentIntegration;

	public Boolean getIntentIntegration()
	{
		return intentIntegration;
	}

	public void setIntentIntegration(Boolean intentIntegration)
	{
		this.intentIntegration = intentIntegration;
	}

	@Override
	public String toString(){
		return "JsonLicenseV2Response{"+
				"intentIntegration="+intentIntegration+
			'}';
	}


}
