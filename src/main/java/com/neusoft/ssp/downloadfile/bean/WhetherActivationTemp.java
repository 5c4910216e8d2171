/*
 * Holds the activation fields as private members with setters only, for Gson to serialize from the
 * fields directly. A field never set stays null and is left out of the JSON, since Gson skips
 * nulls by default.
 */
package com.neusoft.ssp.downloadfile.bean;

/**
 * The car's activation data, sent as JSON to the licence server by DownLoadApi.WhetherActivation.
 */
public class WhetherActivationTemp {
    private String activationCode;
    private String IMEI;
    private String host;
    private String testCode;
    /**
     * Field names become the JSON keys, so renaming one, even the case of a letter as in
     * vehicletypeName, changes what the server receives.
     */
    private String vehicletypeName;
    private String vehiclefactoryName;

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setTestCode(String testCode) {
        this.testCode = testCode;
    }

    public void setVehicletypeName(String vehicletypeName) {
        this.vehicletypeName = vehicletypeName;
    }

    public void setVehiclefactoryName(String vehiclefactoryName) {
        this.vehiclefactoryName = vehiclefactoryName;
    }
}
