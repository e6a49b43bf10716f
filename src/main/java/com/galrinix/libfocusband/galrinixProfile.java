/*
 * Builds fixed frequency-band profiles in memory and reports them to one listener. A single shared
 * instance from getInstance holds the current profile: a table of profile-wide settings, a list of
 * per-band tables, and a list of band names kept in band order. loadProfile picks one of four
 * hard-coded band sets by exact name match, rebuilds those collections, then reports first the
 * band names and then the profile name to the listener. setListener has to run before loadProfile,
 * because both reports go straight to that listener. isProfileLoaded is raised only after both
 * reports return.
 */
package com.galrinix.libfocusband;

import android.content.Context;

import com.galrinix.libfocusband.api.galrinixListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds one profile at a time in fields that are public or package-visible, so any reader gets the
 * very objects loadProfile last built or refilled, not copies.
 */
public class galrinixProfile {

    private static final String TAG = galrinixProfile.class.getSimpleName();

    /**
     * Profile-wide settings: name, response, GalrinixGain, and the frequency and mean-frequency
     * limits. Every branch stores the same numbers; only "name" differs. Null until the first
     * load.
     */
    Hashtable<String, Object> galrinixLoadedProfile;
    /**
     * One Hashtable per band, in ascending "index" order. Each table has ten keys: name,
     * processMethod, processKind, index, frequencyMin, frequencyMax, thresholdMin, thresholdMax,
     * sensitivity and profileName. The numbers are boxed Integers and the rest are Strings, so
     * readers must cast. In every branch a band's "index" equals its position in this list, so
     * get(i) returns the band whose index is i. Null until the first load.
     */
    public List<Hashtable> frequencyBands;

    /**
     * Band names in the same order as frequencyBands, so position i here names band i there. It is
     * created once with the instance and never reassigned, and this same list object is what the
     * listener receives in the FREQUENCYBANDNAMES report.
     */
    public List<String> frequencyBandNames = new ArrayList<>();

    /**
     * The one shared instance, created lazily by getInstance on its first call.
     */
    private static galrinixProfile objParse;

    /**
     * Set to true at the end of a load that got through both listener reports. Nothing in this
     * class sets it back to false, so after one complete load it stays true through later loads,
     * including ones that throw part way.
     */
    public boolean isProfileLoaded = false;

    /**
     * The sole receiver of load reports; a second setListener call replaces the first listener
     * rather than adding to it.
     */
    private galrinixListener mfocusbandListener;

    /**
     * Returns the shared instance, creating it on the first call. Only that first call's context
     * reaches the constructor. For example, getInstance(a) followed by getInstance(b) returns the
     * same object both times, the one built on the call with a.
     */
    public static galrinixProfile getInstance(Context context) {
        if (objParse == null) {
            objParse = new galrinixProfile(context);
        }
        return objParse;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private galrinixProfile(Context context) {

    }

    /**
     * Stores the listener that loadProfile reports to. It must be set before loadProfile runs:
     * with no listener, or after passing null, loadProfile throws NullPointerException at its
     * first report. By then the profile collections have already been rebuilt, and isProfileLoaded
     * is left unchanged.
     */
    public void setListener(galrinixListener listener) {
        mfocusbandListener = listener;
    }

    /**
     * Rebuilds the current profile from a fixed table chosen by exact, case-sensitive match on
     * profileName. "EEG" gives 23 bands, "Fish" gives 7 and "FULL" gives 44. Any other string,
     * "eeg" included, gives the 16-band default set but is still stored as the profile's name and
     * in each band's profileName. After the branch, the names are copied into frequencyBandNames
     * and the listener receives FREQUENCYBANDNAMES, then LOADEDPROFILE. Only after that is
     * isProfileLoaded set.
     */
    public void loadProfile(String profileName) {
        // Each load replaces galrinixLoadedProfile and frequencyBands with new objects. Code that
        // kept a reference to the old list keeps seeing the old bands. frequencyBandNames works
        // the other way: it is the same list, cleared and refilled, so holders of it see the new
        // names.
        galrinixLoadedProfile = new Hashtable<>();
        // Each branch assigns a fresh table before its first put.
        Hashtable<String, Object> aBand;
        frequencyBands = new ArrayList<>();

        // A null profileName throws a NullPointerException here, before any listener call. By this
        // point galrinixLoadedProfile and frequencyBands have already been replaced with empty
        // collections.
        if (profileName.equals("EEG")) {
            // This branch has two groups. Indexes 0 to 15 are "level" bands and indexes 16 to 22
            // are "state" bands, all with frequencies inside the stored 1 to 44 limits.
            galrinixLoadedProfile.put("name", profileName);
            galrinixLoadedProfile.put("response", 1);
            galrinixLoadedProfile.put("GalrinixGain", 5);
            galrinixLoadedProfile.put("frequencyMax", 44);
            galrinixLoadedProfile.put("frequencyMin", 1);
            galrinixLoadedProfile.put("meanFrequencyMin", 1);
            galrinixLoadedProfile.put("meanFrequencyMax", 44);

            // Delta is the only band in any branch with processMethod "min"; every other band uses
            // "avg". Its thresholds, 51 to 240, also appear on Left Brain at index 16 of this
            // branch.
            aBand = new Hashtable<>();
            aBand.put("name", "Delta");
            aBand.put("processMethod", "min");
            aBand.put("processKind", "level");
            aBand.put("index", 0);
            aBand.put("frequencyMin", 2);
            aBand.put("frequencyMax", 4);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Delta, Theta, Low Alpha and High Alpha carry the threshold ranges 51–240, 40–50,
            // 21–39 and 5–20. These meet without gap or overlap and together cover 5 to 240.
            // Frequencies chain differently: each level band starts where the previous one ends,
            // for example Delta 2–4 then Theta 4–8, so an edge such as 4 appears in two bands'
            // limits.
            aBand = new Hashtable<>();
            aBand.put("name", "Theta");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 1);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 8);
            aBand.put("thresholdMin", 40);
            aBand.put("thresholdMax", 50);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Low Alpha 8–10 and High Alpha 10–12 split the 8–12 span that Alpha_Full covers at
            // index 14. Their thresholds, 21–39 and 5–20, are the lower two of the four contiguous
            // ranges that start at Delta.
            aBand = new Hashtable<>();
            aBand.put("name", "Low Alpha");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 2);
            aBand.put("frequencyMin", 8);
            aBand.put("frequencyMax", 10);
            aBand.put("thresholdMin", 21);
            aBand.put("thresholdMax", 39);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "High Alpha");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 3);
            aBand.put("frequencyMin", 10);
            aBand.put("frequencyMax", 12);
            aBand.put("thresholdMin", 5);
            aBand.put("thresholdMax", 20);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // SMR, Low Beta and Beta split the thresholds into 100–240, 50–99 and 5–49, which
            // again run contiguously from 5 to 240. Their frequencies continue the chain as 12–15,
            // 15–18 and 18–32.
            aBand = new Hashtable<>();
            aBand.put("name", "SMR");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 4);
            aBand.put("frequencyMin", 12);
            aBand.put("frequencyMax", 15);
            aBand.put("thresholdMin", 100);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Low Beta sits between SMR and Beta in both frequency (15–18) and threshold (50–99).
            // Changing one of the three threshold ranges without the other two opens a gap or an
            // overlap in their 5–240 cover.
            aBand = new Hashtable<>();
            aBand.put("name", "Low Beta");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 5);
            aBand.put("frequencyMin", 15);
            aBand.put("frequencyMax", 18);
            aBand.put("thresholdMin", 50);
            aBand.put("thresholdMax", 99);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Beta");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 6);
            aBand.put("frequencyMin", 18);
            aBand.put("frequencyMax", 32);
            aBand.put("thresholdMin", 5);
            aBand.put("thresholdMax", 49);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // High Beta's frequencies, 32–38, pick up where Beta ends and hand 38 on to Gamma. Its
            // thresholds, 5–30, lie inside Beta's 5–49 rather than continuing past them.
            aBand = new Hashtable<>();
            aBand.put("name", "High Beta");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 7);
            aBand.put("frequencyMin", 32);
            aBand.put("frequencyMax", 38);
            aBand.put("thresholdMin", 5);
            aBand.put("thresholdMax", 30);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Gamma ends the level chain at 42, two below the stored frequencyMax of 44. Only the
            // state bands from index 16 on reach 44.
            aBand = new Hashtable<>();
            aBand.put("name", "Gamma");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 8);
            aBand.put("frequencyMin", 38);
            aBand.put("frequencyMax", 42);
            aBand.put("thresholdMin", 150);
            aBand.put("thresholdMax", 190);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Indexes 9 to 13 are single-frequency bands. "One" has frequencyMin and frequencyMax
            // both 1, and so on up to "Five" at 5. Each uses thresholds 150–190, the same pair as
            // Gamma.
            aBand = new Hashtable<>();
            aBand.put("name", "One");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 9);
            aBand.put("frequencyMin", 1);
            aBand.put("frequencyMax", 1);
            aBand.put("thresholdMin", 150);
            aBand.put("thresholdMax", 190);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // "Two" covers only 2, which lies inside Delta's 2–4. Three, Four and Five likewise
            // fall inside Delta or Theta, while "One" at 1 lies below every earlier band in this
            // branch, since Delta starts at 2.
            aBand = new Hashtable<>();
            aBand.put("name", "Two");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 10);
            aBand.put("frequencyMin", 2);
            aBand.put("frequencyMax", 2);
            aBand.put("thresholdMin", 150);
            aBand.put("thresholdMax", 190);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Three");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 11);
            aBand.put("frequencyMin", 3);
            aBand.put("frequencyMax", 3);
            aBand.put("thresholdMin", 150);
            aBand.put("thresholdMax", 190);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Four");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 12);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 4);
            aBand.put("thresholdMin", 150);
            aBand.put("thresholdMax", 190);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Five");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 13);
            aBand.put("frequencyMin", 5);
            aBand.put("frequencyMax", 5);
            aBand.put("thresholdMin", 150);
            aBand.put("thresholdMax", 190);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Alpha_Full spans 8–12, the union of Low Alpha 8–10 and High Alpha 10–12, so its
            // frequencies overlap two bands already in the list.
            aBand = new Hashtable<>();
            aBand.put("name", "Alpha_Full");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 14);
            aBand.put("frequencyMin", 8);
            aBand.put("frequencyMax", 12);
            aBand.put("thresholdMin", 150);
            aBand.put("thresholdMax", 190);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Beta_Full spans 15–38, covering Low Beta 15–18, Beta 18–32 and High Beta 32–38
            // together. Like Alpha_Full, it keeps the thresholds 150–190.
            aBand = new Hashtable<>();
            aBand.put("name", "Beta_Full");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 15);
            aBand.put("frequencyMin", 15);
            aBand.put("frequencyMax", 38);
            aBand.put("thresholdMin", 150);
            aBand.put("thresholdMax", 190);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // From here the kind changes to "state". These seven bands, Left Brain through Deep
            // Alpha, hold the same values as the whole Fish profile, with indexes 16 to 22 instead
            // of 0 to 6.
            aBand = new Hashtable<>();
            aBand.put("name", "Left Brain");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 16);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Light Mushin and the other two Mushin-named bands share Left Brain's 4–44
            // frequencies. The four bands differ only in name, index and threshold range.
            aBand = new Hashtable<>();
            aBand.put("name", "Light Mushin");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 17);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 40);
            aBand.put("thresholdMax", 50);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Medium Mushin");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 18);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 21);
            aBand.put("thresholdMax", 39);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Deep Mushin takes the lowest threshold range, 5–20. From Left Brain down to here,
            // the four ranges run 51–240, 40–50, 21–39 and 5–20, highest first, matching Delta
            // through High Alpha above.
            aBand = new Hashtable<>();
            aBand.put("name", "Deep Mushin");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 19);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 5);
            aBand.put("thresholdMax", 20);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Here processKind is put before processMethod. A Hashtable keeps no insertion order,
            // so the order of the puts has no effect on the stored band.
            aBand = new Hashtable<>();
            aBand.put("name", "Light Alpha");
            aBand.put("processKind", "state");
            aBand.put("processMethod", "avg");
            aBand.put("index", 20);
            aBand.put("frequencyMin", 8);
            aBand.put("frequencyMax", 14);
            aBand.put("thresholdMin", 50);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Light, Medium and Deep Alpha all cover 8–14. They split the thresholds into 50–240,
            // 31–49 and 5–30, contiguous from 5 to 240 like the Mushin set but with different cut
            // points.
            aBand = new Hashtable<>();
            aBand.put("name", "Medium Alpha");
            aBand.put("processKind", "state");
            aBand.put("processMethod", "avg");
            aBand.put("index", 21);
            aBand.put("frequencyMin", 8);
            aBand.put("frequencyMax", 14);
            aBand.put("thresholdMin", 31);
            aBand.put("thresholdMax", 49);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Deep Alpha closes the list at index 22, so this branch yields 23 names, from "Delta"
            // at position 0 to "Deep Alpha" at position 22.
            aBand = new Hashtable<>();
            aBand.put("name", "Deep Alpha");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 22);
            aBand.put("frequencyMin", 8);
            aBand.put("frequencyMax", 14);
            aBand.put("thresholdMin", 5);
            aBand.put("thresholdMax", 30);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);
        }
        else if (profileName.equals("Fish")) {
            // The Fish branch holds only "state" bands, indexes 0 to 6, all with processMethod
            // "avg".
            galrinixLoadedProfile.put("name", profileName);
            galrinixLoadedProfile.put("response", 1);
            galrinixLoadedProfile.put("GalrinixGain", 5);
            galrinixLoadedProfile.put("frequencyMax", 44);
            galrinixLoadedProfile.put("frequencyMin", 1);
            galrinixLoadedProfile.put("meanFrequencyMin", 1);
            galrinixLoadedProfile.put("meanFrequencyMax", 44);

            // Each band here equals the EEG band of the same name at this index plus 16. For
            // example, Deep Alpha is index 6 here and 22 under "EEG", with 8–14 and 5–30 in both.
            // The first four bands also match the default branch's first four.
            aBand = new Hashtable<>();
            aBand.put("name", "Left Brain");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 0);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Same values as EEG Light Mushin at index 17, now at index 1. The swapped put order
            // of processKind and processMethod again changes nothing in the table.
            aBand = new Hashtable<>();
            aBand.put("name", "Light Mushin");
            aBand.put("processKind", "state");
            aBand.put("processMethod", "avg");
            aBand.put("index", 1);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 40);
            aBand.put("thresholdMax", 50);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Medium Mushin");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 2);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 21);
            aBand.put("thresholdMax", 39);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Deep Mushin");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 3);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 5);
            aBand.put("thresholdMax", 20);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Light Alpha");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 4);
            aBand.put("frequencyMin", 8);
            aBand.put("frequencyMax", 14);
            aBand.put("thresholdMin", 50);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Medium Alpha");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 5);
            aBand.put("frequencyMin", 8);
            aBand.put("frequencyMax", 14);
            aBand.put("thresholdMin", 31);
            aBand.put("thresholdMax", 49);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Deep Alpha");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 6);
            aBand.put("frequencyMin", 8);
            aBand.put("frequencyMax", 14);
            aBand.put("thresholdMin", 5);
            aBand.put("thresholdMax", 30);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);
        }
        else if (profileName.equals("FULL")) {
            // FULL gives each whole frequency from 1 to 44 its own band, so frequencyBands ends up
            // with 44 entries. Every one is "level" and "avg", with thresholds 51–240.
            galrinixLoadedProfile.put("name", profileName);
            galrinixLoadedProfile.put("response", 1);
            galrinixLoadedProfile.put("GalrinixGain", 5);
            galrinixLoadedProfile.put("frequencyMax", 44);
            galrinixLoadedProfile.put("frequencyMin", 1);
            galrinixLoadedProfile.put("meanFrequencyMin", 1);
            galrinixLoadedProfile.put("meanFrequencyMax", 44);

            // Every band in this branch follows one rule: the band at index i has the name
            // String.valueOf(i + 1), and both frequencyMin and frequencyMax equal i + 1. The names
            // are digit strings, not Integers, so the String cast in the name-copy loop still
            // succeeds.
            aBand = new Hashtable<>();
            aBand.put("name", "1");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 0);
            aBand.put("frequencyMin", 1);
            aBand.put("frequencyMax", 1);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "2");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 1);
            aBand.put("frequencyMin", 2);
            aBand.put("frequencyMax", 2);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "3");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 2);
            aBand.put("frequencyMin", 3);
            aBand.put("frequencyMax", 3);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "4");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 3);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 4);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "5");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 4);
            aBand.put("frequencyMin", 5);
            aBand.put("frequencyMax", 5);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "6");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 5);
            aBand.put("frequencyMin", 6);
            aBand.put("frequencyMax", 6);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "7");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 6);
            aBand.put("frequencyMin", 7);
            aBand.put("frequencyMax", 7);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "8");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 7);
            aBand.put("frequencyMin", 8);
            aBand.put("frequencyMax", 8);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "9");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 8);
            aBand.put("frequencyMin", 9);
            aBand.put("frequencyMax", 9);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // A worked case of that rule: index 9 is named "10" and covers 10 to 10, so throughout
            // this branch a band's name exceeds its index by one.
            aBand = new Hashtable<>();
            aBand.put("name", "10");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 9);
            aBand.put("frequencyMin", 10);
            aBand.put("frequencyMax", 10);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "11");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 10);
            aBand.put("frequencyMin", 11);
            aBand.put("frequencyMax", 11);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "12");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 11);
            aBand.put("frequencyMin", 12);
            aBand.put("frequencyMax", 12);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "13");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 12);
            aBand.put("frequencyMin", 13);
            aBand.put("frequencyMax", 13);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "14");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 13);
            aBand.put("frequencyMin", 14);
            aBand.put("frequencyMax", 14);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "15");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 14);
            aBand.put("frequencyMin", 15);
            aBand.put("frequencyMax", 15);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "16");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 15);
            aBand.put("frequencyMin", 16);
            aBand.put("frequencyMax", 16);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "17");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 16);
            aBand.put("frequencyMin", 17);
            aBand.put("frequencyMax", 17);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "18");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 17);
            aBand.put("frequencyMin", 18);
            aBand.put("frequencyMax", 18);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "19");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 18);
            aBand.put("frequencyMin", 19);
            aBand.put("frequencyMax", 19);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "20");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 19);
            aBand.put("frequencyMin", 20);
            aBand.put("frequencyMax", 20);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "21");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 20);
            aBand.put("frequencyMin", 21);
            aBand.put("frequencyMax", 21);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "22");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 21);
            aBand.put("frequencyMin", 22);
            aBand.put("frequencyMax", 22);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "23");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 22);
            aBand.put("frequencyMin", 23);
            aBand.put("frequencyMax", 23);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "24");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 23);
            aBand.put("frequencyMin", 24);
            aBand.put("frequencyMax", 24);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "25");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 24);
            aBand.put("frequencyMin", 25);
            aBand.put("frequencyMax", 25);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "26");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 25);
            aBand.put("frequencyMin", 26);
            aBand.put("frequencyMax", 26);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "27");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 26);
            aBand.put("frequencyMin", 27);
            aBand.put("frequencyMax", 27);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "28");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 27);
            aBand.put("frequencyMin", 28);
            aBand.put("frequencyMax", 28);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "29");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 28);
            aBand.put("frequencyMin", 29);
            aBand.put("frequencyMax", 29);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "30");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 29);
            aBand.put("frequencyMin", 30);
            aBand.put("frequencyMax", 30);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "31");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 30);
            aBand.put("frequencyMin", 31);
            aBand.put("frequencyMax", 31);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "32");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 31);
            aBand.put("frequencyMin", 32);
            aBand.put("frequencyMax", 32);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "33");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 32);
            aBand.put("frequencyMin", 33);
            aBand.put("frequencyMax", 33);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "34");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 33);
            aBand.put("frequencyMin", 34);
            aBand.put("frequencyMax", 34);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "35");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 34);
            aBand.put("frequencyMin", 35);
            aBand.put("frequencyMax", 35);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "36");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 35);
            aBand.put("frequencyMin", 36);
            aBand.put("frequencyMax", 36);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "37");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 36);
            aBand.put("frequencyMin", 37);
            aBand.put("frequencyMax", 37);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "38");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 37);
            aBand.put("frequencyMin", 38);
            aBand.put("frequencyMax", 38);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "39");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 38);
            aBand.put("frequencyMin", 39);
            aBand.put("frequencyMax", 39);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "40");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 39);
            aBand.put("frequencyMin", 40);
            aBand.put("frequencyMax", 40);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "41");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 40);
            aBand.put("frequencyMin", 41);
            aBand.put("frequencyMax", 41);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "42");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 41);
            aBand.put("frequencyMin", 42);
            aBand.put("frequencyMax", 42);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "43");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 42);
            aBand.put("frequencyMin", 43);
            aBand.put("frequencyMax", 43);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // The last band, index 43 named "44", reaches the stored frequencyMax of 44, and the
            // first band starts at the stored frequencyMin of 1. No whole frequency from 1 to 44
            // is left out.
            aBand = new Hashtable<>();
            aBand.put("name", "44");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 43);
            aBand.put("frequencyMin", 44);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);
        }
        else {
            // Reached for every name other than the three above, including differently cased ones.
            // The stored "name" is the caller's string, so the LOADEDPROFILE report echoes that
            // string even though the bands are this default set. Indexes 0 to 10 are "state" bands
            // and 11 to 15 are "level" bands.
            galrinixLoadedProfile.put("name", profileName);
            galrinixLoadedProfile.put("response", 1);
            galrinixLoadedProfile.put("GalrinixGain", 5);
            galrinixLoadedProfile.put("frequencyMax", 44);
            galrinixLoadedProfile.put("frequencyMin", 1);
            galrinixLoadedProfile.put("meanFrequencyMin", 1);
            galrinixLoadedProfile.put("meanFrequencyMax", 44);

            // The first four bands repeat the Mushin set from Fish and EEG: thresholds 51–240,
            // 40–50, 21–39 and 5–20, all over 4–44.
            aBand = new Hashtable<>();
            aBand.put("name", "Left Brain");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 0);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 51);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Matches the Fish band at index 1 key for key, apart from profileName, which carries
            // whatever name the caller passed.
            aBand = new Hashtable<>();
            aBand.put("name", "Light Mushin");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 1);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 40);
            aBand.put("thresholdMax", 50);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Medium Mushin");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 2);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 21);
            aBand.put("thresholdMax", 39);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Deep Mushin");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 3);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 5);
            aBand.put("thresholdMax", 20);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Wide, Medium and Narrow Focus share the frequencies 4–9. They split thresholds into
            // 100–240, 50–99 and 5–49, the same three ranges as SMR, Low Beta and Beta under
            // "EEG".
            aBand = new Hashtable<>();
            aBand.put("name", "Wide Focus");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 4);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 9);
            aBand.put("thresholdMin", 100);
            aBand.put("thresholdMax", 240);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Medium Focus at 50–99 sits between Wide at 100–240 and Narrow at 5–49, so the three
            // cover 5 to 240 with no gap.
            aBand = new Hashtable<>();
            aBand.put("name", "Medium Focus");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 5);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 9);
            aBand.put("thresholdMin", 50);
            aBand.put("thresholdMax", 99);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Narrow Focus");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 6);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 9);
            aBand.put("thresholdMin", 5);
            aBand.put("thresholdMax", 49);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Quiet Eye has the same frequency and threshold values as Deep Alpha in the other
            // state sets, 8–14 and 5–30, under a different name. Blink below also uses 8–14.
            aBand = new Hashtable<>();
            aBand.put("name", "Quiet Eye");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 7);
            aBand.put("frequencyMin", 8);
            aBand.put("frequencyMax", 14);
            aBand.put("thresholdMin", 5);
            aBand.put("thresholdMax", 30);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Face Tension, Anxiety and Blink each have their own threshold pair: 150–190, 100–150
            // and 65–100. Their frequency ranges overlap one another and the Focus bands.
            aBand = new Hashtable<>();
            aBand.put("name", "Face Tension");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 8);
            aBand.put("frequencyMin", 14);
            aBand.put("frequencyMax", 25);
            aBand.put("thresholdMin", 150);
            aBand.put("thresholdMax", 190);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Anxiety's 9–18 shares 9 with the Focus bands' 4–9 and covers 9–14 of Quiet Eye and
            // Blink. Its upper threshold, 150, meets Face Tension's lower one.
            aBand = new Hashtable<>();
            aBand.put("name", "Anxiety");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 9);
            aBand.put("frequencyMin", 9);
            aBand.put("frequencyMax", 18);
            aBand.put("thresholdMin", 100);
            aBand.put("thresholdMax", 150);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Blink is the last "state" band, at index 10. Its 65–100 threshold range shares 100
            // with Anxiety's lower limit.
            aBand = new Hashtable<>();
            aBand.put("name", "Blink");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "state");
            aBand.put("index", 10);
            aBand.put("frequencyMin", 8);
            aBand.put("frequencyMax", 14);
            aBand.put("thresholdMin", 65);
            aBand.put("thresholdMax", 100);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // The default level bands split 1 to 44 into Delta 1–3, Theta 4–7, Alpha 8–15, Beta
            // 16–31 and Gamma 32–44. Unlike the EEG chain, each starts one above the previous end,
            // so no whole frequency falls in two of them. All five use thresholds 40–60.
            aBand = new Hashtable<>();
            aBand.put("name", "Delta");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 11);
            aBand.put("frequencyMin", 1);
            aBand.put("frequencyMax", 3);
            aBand.put("thresholdMin", 40);
            aBand.put("thresholdMax", 60);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Theta");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 12);
            aBand.put("frequencyMin", 4);
            aBand.put("frequencyMax", 7);
            aBand.put("thresholdMin", 40);
            aBand.put("thresholdMax", 60);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Alpha spans 8 whole frequencies (8 to 15). Beta's 16–31 spans 16 and Gamma's 32–44
            // spans 13, so with Delta's 3 and Theta's 4 the five sum to exactly 44.
            aBand = new Hashtable<>();
            aBand.put("name", "Alpha");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 13);
            aBand.put("frequencyMin", 8);
            aBand.put("frequencyMax", 15);
            aBand.put("thresholdMin", 40);
            aBand.put("thresholdMax", 60);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            aBand = new Hashtable<>();
            aBand.put("name", "Beta");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 14);
            aBand.put("frequencyMin", 16);
            aBand.put("frequencyMax", 31);
            aBand.put("thresholdMin", 40);
            aBand.put("thresholdMax", 60);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);

            // Gamma here runs to 44, the stored frequencyMax, closing the 1 to 44 cover that Delta
            // opens at 1.
            aBand = new Hashtable<>();
            aBand.put("name", "Gamma");
            aBand.put("processMethod", "avg");
            aBand.put("processKind", "level");
            aBand.put("index", 15);
            aBand.put("frequencyMin", 32);
            aBand.put("frequencyMax", 44);
            aBand.put("thresholdMin", 40);
            aBand.put("thresholdMax", 60);
            aBand.put("sensitivity", 240);
            aBand.put("profileName", profileName);
            frequencyBands.add(aBand);
        }

        // Without this clear, names would pile up across loads. Loading "Fish" and then "FULL"
        // would leave 7 + 44 = 51 names, and position i would no longer name band i.
        frequencyBandNames.clear();
        // Copies names in list order, so position i of frequencyBandNames names band i. The String
        // cast holds because every branch stores names as String literals.
        for (Hashtable aBandHash : frequencyBands) {
            frequencyBandNames.add((String) aBandHash.get("name"));
        }

        // The first report passes the name list itself, not a copy. If no listener is set, this
        // call throws NullPointerException: the new profile stays in place, the second report is
        // never sent, and isProfileLoaded keeps its earlier value.
        mfocusbandListener.didReceiveGalriNixData(galrinixListener.FREQUENCYBANDNAMES, frequencyBandNames);

        // A raw list holding exactly one element, the profile name. For an unmatched name, that is
        // the caller's own string.
        List args = new ArrayList<>();
        args.add(galrinixLoadedProfile.get("name"));

        // Sent after the band names of the same load, so when a listener sees LOADEDPROFILE it has
        // already been given this load's names.
        mfocusbandListener.didReceiveGalriNixData(galrinixListener.LOADEDPROFILE, args);

        // Set last, so it becomes true only once both reports have returned without throwing. It
        // does not say which profile is loaded; galrinixLoadedProfile and frequencyBands hold
        // that.
        isProfileLoaded = true;
    }

}
