/*
 * Holds one patch's temperature history as a JSON record for Kinvey storage. Fields are mapped by
 * the Google HTTP client's @Key annotations, and the underscore keys carry Kinvey's id, access
 * list and metadata. setMeasurements holds the main logic: it samples a list of TempReadings into
 * a fixed grid of integer slots and stores that grid as history, replacing any earlier list. The
 * other members get and set single fields.
 */
package com.sylania.temptraq.connect.models;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import com.sylania.temptraq.core.TempReading;
import com.kinvey.java.model.KinveyMetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatchHistory extends GenericJson {
// a patch history object, stored by frames received in a fixed array of 720 slots

    @Key("_acl")
    private KinveyMetaData.AccessControlList acl;
    public KinveyMetaData.AccessControlList getAcl() {
        return acl;
    }
    public void setAcl(KinveyMetaData.AccessControlList acl) {
        this.acl=acl;
    }


    @Key
    private Integer configuration;
    public Integer getConfiguration() {
        return configuration;
    }
    public void setConfiguration(Integer configuration) {
        this.configuration=configuration;
    }

    @Key
    private Integer EMCustomerNumber;
    public Integer getEMCustomerNumber() {
        return EMCustomerNumber;
    }
    public void setEMCustomerNumber(Integer EMCustomerNumber) {
        this.EMCustomerNumber=EMCustomerNumber;
    }


    @Key
    private ArrayList<Integer> history;
    /**
     * Returns the stored list itself, not a copy, so edits made through it change this record.
     */
    public List<Integer> getHistory() {
        return history;
    }
    public void setHistory(ArrayList<Integer> history) {
        this.history=history;
    }

    @Key("_id")
    private String id;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id=id;
    }

    @Key
    private Long lastUpdated;
    public Long getLastUpdated() {
        return lastUpdated;
    }
    public void setLastUpdated(Long updated) {
        lastUpdated=updated;
    }

    public List<TempReading> getMeasurements(){
        ArrayList<TempReading> values = new ArrayList<TempReading>();
        return values;
    }
    /**
     * Slot k holds the reading at minute offset k*2*frameTimeMins. For example, with frameTimeMins
     * 5, offset 30 fills slot 3 and offset 35 is dropped. A frameTimeMins of 0 throws
     * ArithmeticException, and an offset whose slot falls outside 0..719 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setMeasurements(int frameTimeMins, List<TempReading> values){
        Integer[] slots = new Integer[24*30];
        int j;
        // Slots with no matching reading stay 0 in the stored history.
        for(j=0;j<slots.length;j++){
            slots[j] = 0;
        }
        // only readings that fall on a slot boundary are stored, as hundredths
        for(TempReading entry:values){
            int index = entry.getMinuteOffset();
            if(index%(frameTimeMins*2)==0){
                // The int cast truncates toward zero, so 37.256 becomes 3725. A later reading for
                // the same slot overwrites an earlier one.
                slots[index/(frameTimeMins*2)] = (int)(entry.getRawTemperature()*100);
            }
        }
        ArrayList<Integer> result = new ArrayList<Integer>();
        result.addAll(Arrays.asList(slots));
        setHistory(result);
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
    private String patchID;
    public String getPatchID() {
        return patchID;
    }
    public void setPatchID(String patchID) {
        this.patchID=patchID;
    }

    @Key
    private String patchUUID;
    public String getPatchUUID() {
        return patchUUID;
    }
    public void setPatchUUID(String patchUUID) {
        this.patchUUID=patchUUID;
    }



}
