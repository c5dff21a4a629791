/*
 * Holds one share entry, a patch uuid and the e-mail it is shared with; the constructor leaves
 * synced at its default of false.
 */
package com.sylania.temptraq.connect;

public class ShareItem {

    protected String patchUuid;
    protected String email;
    protected boolean synced;

    public ShareItem(String patchUuid, String email) {
        this.patchUuid = patchUuid;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getPatchUuid() {
        return patchUuid;
    }

    public boolean isSynced() {
        return synced;
    }
}
