/*
 * Abstract layer over ReportFrame, extended by the timed and sensor frames.
 */
package com.sylania.temptraq.frames.report;

public abstract class BaseReportFrame extends ReportFrame {

    protected BaseReportFrame(byte[] data, int rssi) {
        super(data, rssi);
    }
}
