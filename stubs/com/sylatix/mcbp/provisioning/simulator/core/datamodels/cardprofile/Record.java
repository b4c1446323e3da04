/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): one record of a card short file (SFI, record number, value in hex).
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile;

public class Record {

    private final Byte sfi;
    private final Byte recordNumber;
    private final String recordValue;

    public Record(Byte sfi, Byte recordNumber, String recordValue) {
        this.sfi = sfi;
        this.recordNumber = recordNumber;
        this.recordValue = recordValue;
    }

    public Byte getSfi() {
        return sfi;
    }

    public Byte getRecordNumber() {
        return recordNumber;
    }

    public String getRecordValue() {
        return recordValue;
    }
}
