/*
 * Holds a patient's summary for Kinvey storage, with a nested PatchSummary for the patient's
 * patch. It can be filled by the JSON parser through the no-argument constructor, or built from a
 * raw key-value map, which copies only the plain fields. getIntID derives an integer from the
 * string id.
 */
package com.sylania.temptraq.connect.models;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import com.kinvey.java.model.KinveyMetaData;

import java.io.Serializable;
import java.util.HashMap;

public class PatientSummary extends GenericJson implements Serializable{
    @Key("_acl")
    private KinveyMetaData.AccessControlList acl;
    public KinveyMetaData.AccessControlList getAcl() {
        return acl;
    }
    public void setAcl(KinveyMetaData.AccessControlList acl) {
        this.acl=acl;
    }

    @Key
    private Double alertTemp;
    public Double getAlertTemp() {
        return alertTemp;
    }
    public void setAlertTemp(Double t) {
        alertTemp = t;
    }

    @Key
    private String hospitalCode;
    public String getHospitalCode() {
        return hospitalCode;
    }
    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode=hospitalCode;
    }

    @Key("_id")
    private String id;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id=id;
    }
    /**
     * Uses String.hashCode, which is stable for a given id but not unique, so two ids can share a
     * value. A null id throws NullPointerException.
     */
    public Integer getIntID(){
        return getId().hashCode();
    }

    @Key("_kmd")
    private KinveyMetaData meta;
    public KinveyMetaData getMeta() {
        return meta;
    }
    public void setMeta(KinveyMetaData metadata) {
        meta=metadata;
    }

    @Key
    private String patientCode;
    public String getPatientCode() {
        return patientCode;
    }
    public void setPatientCode(String patientCode) {
        this.patientCode=patientCode;
    }

    @Key
    private String patientName;
    public String getPatientName() {
        return patientName;
    }
    public void setPatientName(String patientName) {
        this.patientName=patientName;
    }

    /**
     * Parsed as a nested JSON object using PatchSummary's own keys.
     */
    @Key
    private PatchSummary patchSummary;
    public PatchSummary getPatchSummary() {
        return patchSummary;
    }
    public void setPatchSummary(PatchSummary patchSummary) {
        this.patchSummary=patchSummary;
    }

    /**
     * Stored as a primitive long, so it is 0 until set and the getter boxes it. Passing null to
     * setStartTime throws NullPointerException on unboxing.
     */
    @Key
    private long startTime;
    public Long getStartTime() {
        return startTime;
    }
    public void setStartTime(Long startTime) {
        this.startTime=startTime;
    }


    /**
     * Builds the object from a raw map. Each cast throws ClassCastException if the value has
     * another type, for example an Integer startTime or alertTemp; a missing or null startTime is
     * left unset. patchSummary is not read from the map.
     */
    public PatientSummary(HashMap<String, Object> x){
        super();
        setId((String)x.get("_id"));
        setHospitalCode((String)x.get("hospitalCode"));
        setPatientCode((String)x.get("patientCode"));
        setPatientName((String)x.get("patientName"));
        setAlertTemp((Double)x.get("alertTemp"));
        // The null check keeps a null from being unboxed into the primitive field, which would
        // throw.
        if (x.get("startTime") != null) setStartTime((Long)x.get("startTime"));
    }
    public PatientSummary(){
        super();
    }


}
