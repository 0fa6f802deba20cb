/*
 * Plain mutable holder for audio codec settings, with public fields and no behaviour.
 */
package com.solvono;

public class AudioCodecInst {
    public String  plname;
    public int plfreq;
    public int pacsize;
    public int channels;
    public int rate;
    public int pltype; 
}
