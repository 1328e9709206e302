/*
 * Serializable request that holds the reference number and device name used to activate a device;
 * SmartcardApplication.activate hands it to the activation handler. The no-argument constructor
 * leaves both fields null until the setters run.
 */
package com.zalrorel.sc.fta;

import java.io.Serializable;

public class JsonActivationRequest implements Serializable 
{
	private static final long serialVersionUID = 7178585167264285460L;
	private String refNo;
    private String deviceName;

    public JsonActivationRequest(){}

    public JsonActivationRequest(String refNo, String deviceName) {
        this.refNo = refNo;
        this.deviceName = deviceName;
    }

    public String getRefNo()
    {
        return refNo;
    }

    public void setRefNo(String refNo)
    {
        this.refNo = refNo;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }
}
