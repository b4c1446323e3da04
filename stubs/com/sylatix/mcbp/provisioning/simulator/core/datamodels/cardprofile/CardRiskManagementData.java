/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the card risk management data of the MPP Lite module.
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile;

public class CardRiskManagementData {

    private final String additionalCheckTable;
    private final String crmCountryCode;

    public CardRiskManagementData(String additionalCheckTable, String crmCountryCode) {
        this.additionalCheckTable = additionalCheckTable;
        this.crmCountryCode = crmCountryCode;
    }

    public String getAdditionalCheckTable() {
        return additionalCheckTable;
    }

    public String getCrmCountryCode() {
        return crmCountryCode;
    }
}
