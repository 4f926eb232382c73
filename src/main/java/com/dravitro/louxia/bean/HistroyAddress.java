/*
 * Keeps the user's past locations in a form that plain Java serialization can store. Each location
 * is split across four ArrayLists, which are serializable, and callers must add or remove at the
 * same index in all four to keep the lists aligned.
 */
package com.dravitro.louxia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The addresses the user has been at, kept serialized in the preferences. Four parallel lists: the
 * entry at one index of each belongs to the same address, index 0 is the current location. The
 * lists are live: callers change them in place.
 */
public class HistroyAddress implements Serializable {

    /**
     * Changing this value makes stored history fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private List<String> addresss = new ArrayList<String>();

    private List<String> latitudes = new ArrayList<String>();

    private List<String> longitudes = new ArrayList<String>();

    /**
     * Every getter returns the live list, so a caller that grows one list and not the others
     * breaks the index pairing for every later entry.
     */
    private List<String> cityCodes = new ArrayList<String>();

    public List<String> getAddresss() {
        return addresss;
    }

    public List<String> getLatitudes() {
        return latitudes;
    }

    public List<String> getLongitudes() {
        return longitudes;
    }

    public List<String> getCityCodes() {
        return cityCodes;
    }

}
