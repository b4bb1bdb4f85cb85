/*
 * Mutable location row with a name, an address and a selected flag. equals and hashCode use only
 * the name and the address, so toggling the flag never changes equality or the hash.
 */
package com.lannonix.unicorn.bean;

import android.text.TextUtils;

/**
 * 选择位置列表中的一项；名称与地址都相同的两项相等
 */
public class LocateItemBean {

    private String locationName;
    private String locationAddress;
    /**
     * Outside equals and hashCode, so a selected and an unselected item with the same name and
     * address are equal.
     */
    private boolean locationSelected;

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public boolean isLocationSelected() {
        return locationSelected;
    }

    public void setLocationSelected(boolean locationSelected) {
        this.locationSelected = locationSelected;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two nulls as equal, so two items with no name and no address are
        // equal.
        return o instanceof LocateItemBean && TextUtils.equals(locationName, ((LocateItemBean) o).locationName)
                && TextUtils.equals(locationAddress, ((LocateItemBean) o).locationAddress);
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0, e.g. both null gives 0. Equal items therefore get equal hashes,
        // as hash-based collections need.
        return (locationName == null ? 0 : locationName.hashCode()) * 31
                + (locationAddress == null ? 0 : locationAddress.hashCode());
    }
}
