/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): the MPP Lite module of a card profile (remote payment data is null without remote payment support).
 */
package com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile;

public class MppLiteModule {

    private final CardRiskManagementData cardRiskManagementData;
    private final ContactlessPaymentData contactlessPaymentData;
    private final RemotePaymentData remotePaymentData;

    public MppLiteModule(CardRiskManagementData cardRiskManagementData, ContactlessPaymentData contactlessPaymentData, RemotePaymentData remotePaymentData) {
        this.cardRiskManagementData = cardRiskManagementData;
        this.contactlessPaymentData = contactlessPaymentData;
        this.remotePaymentData = remotePaymentData;
    }

    public CardRiskManagementData getCardRiskManagementData() {
        return cardRiskManagementData;
    }

    public ContactlessPaymentData getContactlessPaymentData() {
        return contactlessPaymentData;
    }

    public RemotePaymentData getRemotePaymentData() {
        return remotePaymentData;
    }
}
