/*
 * Records one share of a patch as a Kinvey JSON record, pairing an ownerEmail with a withEmail and
 * the patch's ID and UUID, all held as strings. It has only getter and setter pairs. _acl, _id and
 * _kmd carry Kinvey's access list, entity id and metadata, and the other keys are stored under the
 * field names.
 */
package com.sylania.temptraq.connect.models;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import com.kinvey.java.model.KinveyMetaData;

public class PatchShare extends GenericJson {

    @Key("_acl")
    private KinveyMetaData.AccessControlList acl;
    public KinveyMetaData.AccessControlList getAcl() {
        return acl;
    }
    public void setAcl(KinveyMetaData.AccessControlList acl) {
        this.acl=acl;
    }

    @Key("_id")
    private String id;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id=id;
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
    private String ownerEmail;
    public String getOwnerEmail() {
        return ownerEmail;
    }
    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail=ownerEmail;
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


    @Key
    private String withEmail;
    public String getWithEmail() {
        return withEmail;
    }
    public void setWithEmail(String withEmail) {
        this.withEmail=withEmail;
    }
}
