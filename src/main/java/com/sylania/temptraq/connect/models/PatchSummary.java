/*
 * Summarizes one patch for Kinvey storage, covering its identity, owner, patient and hospital
 * codes, status, alert and current readings, and the last frame and update time. It has no logic
 * beyond field access. Fields are declared first, and their getter and setter pairs follow in the
 * same order. It is also nested inside PatientSummary, so its keys appear there as a sub-object.
 */
package com.sylania.temptraq.connect.models;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import com.kinvey.java.model.KinveyMetaData;

public class PatchSummary extends GenericJson {
    // object that stores the patch and rolling data

    @Key("_acl")
    private KinveyMetaData.AccessControlList acl;
    /**
     * alertTemp and currentTemp are Integers here, while PatchMetaData and PatientSummary hold
     * alert values as Doubles.
     */
    @Key
    private Integer alertTemp;
    @Key
    private Integer configuration;

    @Key
    private Integer currentTemp;

    @Key
    private String hospitalCode;
    @Key("_id")
    private String id;

    @Key
    private Integer lastFrameID;
    /**
     * Primitive long, so an absent key reads as 0 rather than null, unlike the boxed fields.
     * startTime below behaves the same way.
     */
    @Key
    private long lastUpdateTime;
    /**
     * The blank line after this annotation does not detach it, so it still binds the meta field to
     * _kmd.
     */
    @Key("_kmd")

    private KinveyMetaData meta;
    @Key
    private Integer modelNum;
    @Key
    private String name;
    @Key
    private String ownerUserEmail;
    @Key
    private String ownerUserID;
    /**
     * patchID is a String here, as in PatchHistory and PatchShare.
     */
    @Key
    private String patchID;
    @Key
    private String patchUUID;
    @Key
    private String patientCode;
    @Key
    private long startTime;
    @Key
    private String status;

    /**
     * The JSON parser needs this no-argument constructor to create instances, including the one
     * nested in PatientSummary.
     */
    public PatchSummary(){
        super();
    }

    public KinveyMetaData.AccessControlList getAcl() {
        return acl;
    }

    public void setAcl(KinveyMetaData.AccessControlList acl) {
        this.acl = acl;
    }

    public Integer getAlertTemp() {
        return alertTemp;
    }

    public void setAlertTemp(Integer alertTemp) {
        this.alertTemp = alertTemp;
    }

    public Integer getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Integer configuration) {
        this.configuration = configuration;
    }

    public Integer getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(Integer currentTemp) {
        this.currentTemp = currentTemp;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getLastFrameID() {
        return lastFrameID;
    }

    public void setLastFrameID(Integer lastFrameID) {
        this.lastFrameID = lastFrameID;
    }

    /**
     * Returns 0 when the value was never set or parsed.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public KinveyMetaData getMeta() {
        return meta;
    }

    public void setMeta(KinveyMetaData meta) {
        this.meta = meta;
    }

    public Integer getModelNum() {
        return modelNum;
    }

    public void setModelNum(Integer modelNum) {
        this.modelNum = modelNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerUserEmail() {
        return ownerUserEmail;
    }

    public void setOwnerUserEmail(String ownerUserEmail) {
        this.ownerUserEmail = ownerUserEmail;
    }

    public String getOwnerUserID() {
        return ownerUserID;
    }

    public void setOwnerUserID(String ownerUserID) {
        this.ownerUserID = ownerUserID;
    }

    public String getPatchID() {
        return patchID;
    }

    public void setPatchID(String patchID) {
        this.patchID = patchID;
    }

    public String getPatchUUID() {
        return patchUUID;
    }

    public void setPatchUUID(String patchUUID) {
        this.patchUUID = patchUUID;
    }

    public String getPatientCode() {
        return patientCode;
    }

    public void setPatientCode(String patientCode) {
        this.patientCode = patientCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
