/*
 * Holds one record of an int id, a role string and a content string, with matching getters and
 * setters and no checks.
 */
package com.ixdaria.android.diapers.entity;

public class ErnieBotData {
    private int ebdId;
    private String ebdRole;
    private String ebdContent;

    public ErnieBotData() {
    }

    /**
     * Maps id, role and content onto ebdId, ebdRole and ebdContent in that order.
     */
    public ErnieBotData(int id, String role, String content) {
        this.ebdId = id;
        this.ebdRole = role;
        this.ebdContent = content;
    }

    public int getEbdId() {
        return ebdId;
    }

    public void setEbdId(int ebdId) {
        this.ebdId = ebdId;
    }

    public String getEbdRole() {
        return ebdRole;
    }

    public void setEbdRole(String ebdRole) {
        this.ebdRole = ebdRole;
    }

    public String getEbdContent() {
        return ebdContent;
    }

    public void setEbdContent(String ebdContent) {
        this.ebdContent = ebdContent;
    }
}
