/*
 * Plain holder of RTCP loss, jitter, round-trip and byte and packet counters, with public fields.
 */
package com.solvono;

public class RTCPStatistics {

    public short fractionlost;
    public int cumulativelost;
    public int extendedmax;
    public int jitter;
    public long rttms;
    
    public int bytesSent;
    public int packetsSent;
    public int bytesReceived;
    public int packetsReceived;

    public long capture_start_ntp_time_ms_;
}
