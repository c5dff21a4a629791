/*
 * Describes a patch's settings and sharing as a JSON record for Kinvey, with getter and setter
 * pairs and no logic of its own. Each @Key without a name is stored under the field's own name,
 * while _acl, _id and _kmd carry Kinvey's access list, entity id and metadata. Keys not declared
 * here stay in the GenericJson map.
 */
package com.sylania.temptraq.connect.models;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import com.kinvey.java.model.KinveyMetaData;

public class PatchMetaData extends GenericJson {


    @Key("_acl")
    private KinveyMetaData.AccessControlList acl;
    public KinveyMetaData.AccessControlList getAcl() {
        return acl;
    }
    public void setAcl(KinveyMetaData.AccessControlList acl) {
        this.acl = acl;
    }

    @Key
    private Double alertTempInC;
    public Double getAlertTempInC() {
        return alertTempInC;
    }
    public void setAlertTempInC(Double alertTemp) {
        alertTempInC = alertTemp;
    }

    @Key("_id")
    private String id;
    public String getId() {
        return id;
    }
    public void setId(String i) {
        id = i;
    }

    @Key("_kmd")
    private KinveyMetaData meta;
    public KinveyMetaData getMeta() {
        return meta;
    }
    public void setMeta(KinveyMetaData m) {
        meta = m;
    }

    @Key
    private String name;
    public String getName() {
        return name;
    }
    public void setName(String n) {
        name = n;
    }

    @Key
    private Integer configuration;
    public Integer getConfiguration() {
        return configuration;
    }
    public void setConfiguration(Integer c) {
        configuration = c;
    }

    /**
     * patchID is an Integer here, while PatchHistory and PatchShare hold it as a String.
     */
    @Key
    private Integer patchID;
    public Integer getPatchID() {
        return patchID;
    }
    public void setPatchID(Integer i) {
        patchID = i;
    }

    @Key
    private Integer EMCustomerNumber;
    public Integer getEMCustomerNumber() {
        return EMCustomerNumber;
    }
    public void setEMCustomerNumber(Integer i) {
        EMCustomerNumber = i;
    }

    @Key
    private String sharedBy;
    public String getSharedBy() {
        return sharedBy;
    }
    public void setSharedBy(String s) {
        sharedBy = s;
    }

    /**
     * Typed as Object, so whatever JSON value arrives is kept as parsed, and callers must check
     * its runtime type before use. sharedWith below works the same way.
     */
    @Key
    private Object watchedBy;
    public Object getWatchedBy() {
        return watchedBy;
    }
    public void setWatchedBy(Object s) {
        watchedBy = s;
    }

    @Key
    private Object sharedWith;
    public Object getSharedWith() {
        return sharedWith;
    }
    public void setSharedWith(Object s) {
        sharedWith = s;
    }

    @Key
    private Long startTime;
    public Long getStartTime() {
        return startTime;
    }
    public void setStartTime(Long l) {
        startTime = l;
    }


    /**
     * A no-argument constructor lets the JSON parser create instances before it fills the keyed
     * fields.
     */
    public PatchMetaData(){
        super();
    }


}
