package com.galrinix.libfocusband;

/**
 * Values match the codes and masks used in galrinix.
 */
public class galrinixConstants {

    //Sampling options
    public final static int SAMPLE_RAW_EEG = 8;

    //Response codes
    public final static int PROFILENAMES = 2000;
    public final static int EEGREGISTER = 9600;
    public final static int RAWEEG = 7200;
    public final static int CONNECTIONPROPERTIES = 1100;
    public final static int SIGNALGAIN = 8900;

}
