/*
 * Builds a fixed in-memory list of 56 VooSingleNFCDate entries when an instance is created and
 * hands it out by reference. Every entry is made from six string literals. The first and third
 * arguments are always "1". The second runs from "1" to "56" in order. The fourth and fifth are
 * decimal strings, and the sixth is a small whole number from "0" to "17". Nothing is read from
 * storage or the network.
 */
package app.ble;

import com.caldelio.Smarthelper.playball.bluetooth.VooSingleNFCDate;

import java.util.ArrayList;
import java.util.List;

public class NfcPointList {
    /**
     * Public and mutable, so callers reach the same list through the field or through getPoints,
     * and a change made through either is seen by both.
     */
    public List<VooSingleNFCDate> mVooSingleNFCDates = new ArrayList<>();

    /**
     * Each new instance fills its own list, so two instances hold separate lists of 56
     * equal-valued entries that never affect each other.
     */
    public NfcPointList() {
        fillPoints();
    }

    /**
     * Returns the live list, not a copy, so every caller holding this instance shares any
     * additions, removals or reordering.
     */
    public List<VooSingleNFCDate> getPoints() {
        return mVooSingleNFCDates;
    }

    /**
     * Final so a subclass cannot override what the constructor calls. Calling it again on the same
     * instance appends a second run of all 56 entries, because nothing clears the list first.
     */
    public final void fillPoints() {
        // Entries are added in order of the second argument, so list index i holds the entry whose
        // second argument is i + 1; this first one sits at index 0.
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "1", "1", "39.500711", "116.428589", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "2", "1", "40.186035", "116.429561", "2"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "3", "1", "40.186623", "116.431114", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "4", "1", "40.186882", "116.43174", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "5", "1", "40.186268", "116.433663", "1"));
        // The sixth arguments are mostly 0 to 5. Only four entries exceed that: 13 here and in
        // entries 38 and 42, and 17 in entry 39.
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "6", "1", "40.186405", "116.434685", "13"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "7", "1", "40.186714", "116.435165", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "8", "1", "40.186737", "116.43589", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "9", "1", "40.184961", "116.434701", "1"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "10", "1", "40.18322", "116.434753", "1"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "11", "1", "40.182758", "116.434486", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "12", "1", "40.182999", "116.433647", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "13", "1", "40.185096", "116.43347", "1"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "14", "1", "40.185951", "116.432457", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "15", "1", "40.186031", "116.431847", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "16", "1", "40.184573", "116.432368", "1"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "17", "1", "40.18322", "116.431763", "4"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "18", "1", "40.181789", "116.431526", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "19", "1", "40.180246", "116.43108", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "20", "1", "40.180668", "116.430412", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "21", "1", "40.182906", "116.430922", "5"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "22", "1", "40.184933", "116.431381", "5"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "23", "1", "40.186157", "116.431412", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "24", "1", "40.184179", "116.429194", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "25", "1", "40.184582", "116.427528", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "26", "1", "40.18387", "116.427251", "2"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "27", "1", "40.183254", "116.426926", "2"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "28", "1", "40.183178", "116.426796", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "29", "1", "40.181644", "116.42733", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "30", "1", "40.179643", "116.426907", "2"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "31", "1", "40.17704", "116.426979", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "32", "1", "40.1763", "116.427124", "0"));
        // The fifth-argument values across the list range from 116.423271 in entry 44 up to
        // 116.43589 in entry 8.
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "33", "1", "40.176826", "116.423802", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "34", "1", "40.177544", "116.424347", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "35", "1", "40.178157", "116.425089", "2"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "36", "1", "40.178604", "116.425316", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "37", "1", "40.178238", "116.426071", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "38", "1", "40.179618", "116.426275", "13"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "39", "1", "40.180828", "116.426476", "17"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "40", "1", "40.181698", "116.426544", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "41", "1", "40.181564", "116.425713", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "42", "1", "40.180026", "116.425164", "13"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "43", "1", "40.178345", "116.423843", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "44", "1", "40.178608", "116.423271", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "45", "1", "40.180658", "116.424178", "1"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "46", "1", "40.183073", "116.424415", "2"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "47", "1", "40.182944", "116.424213", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "48", "1", "40.183491", "116.424667", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "49", "1", "40.184689", "116.42527", "1"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "50", "1", "40.185726", "116.425385", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "51", "1", "40.186363", "116.424759", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "52", "1", "40.186314", "116.425737", "1"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "53", "1", "40.186234", "116.426407", "3"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "54", "1", "40.186253", "116.42749", "0"));
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "55", "1", "40.184679", "116.42658", "1"));
        // The last of the 56 entries; all six arguments are string literals, so any numeric use of
        // them means parsing the strings.
        mVooSingleNFCDates.add(new VooSingleNFCDate("1", "56", "1", "40.183662", "116.426102", "3"));
    }
}
