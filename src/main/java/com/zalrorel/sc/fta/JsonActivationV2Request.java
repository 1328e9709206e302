/*
 * Activation request that also carries a GCM registration id, which stays null until setGcmRegId
 * is called.
 */
package com.zalrorel.sc.fta;

public class JsonActivationV2Request extends JsonActivationRequest
{

	private static final long serialVersionUID = 1L;
	
	private String gcmRegId;

	public String getGcmRegId()
	{
		return gcmRegId;
	}

	public void setGcmRegId(String gcmRegId)
	{
		this.gcmRegId = gcmRegId;
	}
	
}
