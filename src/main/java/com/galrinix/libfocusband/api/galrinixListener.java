/*
 * Defines the callback contract through which the library reports data: one method receives an
 * integer message index plus a list of values. The constants give the message indexes and the
 * state codes carried in those values. State codes reuse small numbers across groups, so a
 * receiver must check the message index first to know which group a value belongs to.
 */
package com.galrinix.libfocusband.api;

import java.util.List;

public interface galrinixListener {

    /**
     * Tags whether a sample came from the device or from the replay simulator.
     */
    enum sampleSource {
        sampleFromGalriNix,
        sampleFromSimulator
    }

    static final int HIDEPAIRALERT              = 0;
    static final int SHOWPAIRALERT              = 1;

    /* Messages received by Output */
    static final int BLUETOOTHUPDATE            = 1000;
    static final int FOCUSBANDCONNECT           = 1500;
    static final int LOADEDPROFILE              = 2100;
    static final int FOCUSBANDSCORES            = 3000;
    static final int SIGNALLEVEL                = 8100;
    static final int SENSOROFF                  = 8200;
    static final int SENSORCONNECTIVITY         = 8300;
    static final int MASTERGAIN                 = 8400;
    static final int BATTERYLEVEL               = 8000;
    static final int BATTERYALERT               = 8010;
    static final int RSSILEVEL                  = 8800;
    static final int FREQUENCYBANDLEVEL         = 7400;
    static final int FREQUENCYBANDSTATE         = 7300;
    static final int MEANFREQUENCY              = 8500;
    static final int NINEBANDBFVFREQUENCY       = 8550;
    static final int PEAKFREQUENCY              = 8600;
    static final int AVATARRESULT               = 7000;
    static final int LIBRARYVERSION             = 9000;
    static final int FIRMWAREVERSION            = 9100;
    static final int FOCUSBANDUPDATE            = 9200;
    static final int FOCUSBANDGAIN              = 9300;
    static final int SERIALNUMBER               = 9400;
    static final int FOCUSBANDERROR             = 9500;
    static final int DISCOVEREDDEVICES          = 9800;
    static final int PAIRALERT                  = 9950;
    /**
     * Unlike the four-digit indexes around them, these three are small powers of two (2, 4, 16).
     */
    static final int SAMPLE_FREQUENCYBANDSTATE  = 2;
    static final int SAMPLE_FREQUENCYBANDLEVEL  = 4;
    static final int SAMPLE_SERIALFREQENCYBANDS = 16;
    static final int FREQUENCYBANDNAMES         = 7425;
    static final int FREQUENCYBANDMOVINGAVERAGES= 7450;

    /*Bluetooth Connection States */
    static final int FOCUSBANDCONNECTED         = 1;
    /**
     * Connection and Bluetooth codes overlap: 0 means both disconnected and not enabled, so only
     * the message index gives the meaning.
     */
    static final int FOCUSBANDDISCONNECTED      = 0;
    static final int BLUETOOTHSTATENOTENABLED   = 0;
    static final int BLUETOOTHSTATEENABLED      = 1;
    static final int BLUETOOTHSTATENOTAUTHERISED= 2;
    static final int BLUETOOTHSTATENOTSUPPORTED = 3;
    static final int BLUETOOTHSTATEUNKNOWN      = 4;

    /* Battery States */
    static final int BATTERYDISCHARGING         = 0;
    static final int BATTERYCHARGING            = 1;
    static final int BATTERYDISCHARGED          = 2;
    static final int BATTERYUNKNOWN             = 3;
    /**
     * BATTERYLOW and BATTERYSHUTDOWNPENDING repeat the values of BATTERYDISCHARGED and
     * BATTERYUNKNOWN (2 and 3), so a single switch cannot have case labels for both members of
     * either pair.
     */
    static final int BATTERYLOW                 = 2;
    static final int BATTERYSHUTDOWNPENDING     = 3;
    static final int BATTERYSHUTDOWNIMMEDIATE   = 4;

    /**
     * values is a raw List, so element types depend on the message; the simulator's BATTERYLEVEL
     * message, for example, carries an Integer followed by two Floats.
     */
    void didReceiveGalriNixData( int messageIndex,  List values);
}
