/*
 * Stores the notes attached to a patch as a Kinvey JSON record and converts them to and from the
 * app's Reading objects. The notes live in noteValues as NoteValue entries, whose JSON keys are
 * noteType, noteText and noteTime. setNotes builds that list from Readings, and getNotes rebuilds
 * Readings from it, copying text, type and time one for one. Other members get and set single
 * fields.
 */
package com.sylania.temptraq.connect.models;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import com.sylania.temptraq.core.Reading;
import com.kinvey.java.model.KinveyMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// the class that stores the notes associated with a particular patch

public class PatchNotes extends GenericJson {

   @Key("_acl")
   private KinveyMetaData.AccessControlList acl;
   public KinveyMetaData.AccessControlList getAcl() {
       return acl;
   }
   public void setAcl(KinveyMetaData.AccessControlList acl) {
       this.acl = acl;
   }

   /**
    * The field is named Id but is stored under the _id key.
    */
   @Key("_id")
   private String Id;
   public String getId() {
       return Id;
   }
   public void setId(String Id) {
       this.Id=Id;
   }

   @Key
   private Long lastUpdated;
   public Long getLastUpdated() {
       return lastUpdated;
   }
   public void setLastUpdated(Long updated) {
      lastUpdated=updated;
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
   private ArrayList<NoteValue> noteValues;
   public ArrayList<NoteValue> getNoteValues() {
       return noteValues;
   }
   public void setNoteValues(ArrayList<NoteValue> notes) {
       noteValues=notes;
   }

    /**
     * Nested and static, so it can be created without a PatchNotes instance, as setNotes does for
     * each Reading.
     */
    public static class NoteValue {
        @Key("noteType")
        private Integer type;
        public Integer getType() {
            return type;
        }
        public void setType(Integer type) {
            this.type=type;
        }


        @Key("noteText")
        private String text;
        public String getText() {
            return text;
        }
        public void setText(String text) {
            this.text=text;
        }

        @Key("noteTime")
        private Long time;
        public Long getTime() {
            return time;
        }
        public void setTime(Long time) {
            this.time=time;
        }
    }

    /**
     * The JSON key is patchId, which differs in case from the patchID key used by the other patch
     * records.
     */
    @Key
    private Integer patchId;
    public Integer getPatchId() {
        return patchId;
    }
    public void setPatchId(Integer patchId) {
        this.patchId=patchId;
    }


    @Key
    private String patchUUID;
    public String getPatchUUID() {
        return patchUUID;
    }
    public void setPatchUUID(String patchUUID) {
        this.patchUUID=patchUUID;
    }

    /**
     * Maps each note to a Reading's text, type and timestamp. Throws
     * NullPointerException if noteValues was never set.
     */
    public List<Reading> getNotes(){
        ArrayList<Reading> values = new ArrayList<Reading>();
        for(NoteValue n:getNoteValues()){
            Reading r = new Reading();
            r.setText(n.getText());
            r.setType(n.getType());
            r.setTimestamp(n.getTime());
            values.add(r);
        }
        return values;
    }
    public void setNotes(Collection<Reading> values){
        ArrayList<NoteValue> result = new ArrayList<NoteValue>();
        // A null collection returns early and leaves noteValues unchanged, while an empty one
        // replaces it with an empty list.
        if(values==null){
            return;
        }
        for(Reading r:values){
            NoteValue n = new NoteValue();
            n.setText(r.getText());
            n.setType(r.getType());
            n.setTime(r.getTimestamp());
            result.add(n);
        }
        // Replaces the whole list, so earlier notes are dropped unless they were also in values.
        setNoteValues(result);
    }
}
