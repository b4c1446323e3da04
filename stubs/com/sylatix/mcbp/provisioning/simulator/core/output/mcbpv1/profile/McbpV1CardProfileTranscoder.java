/*
 * Stand-in for the payment SDK's profile simulator (not served by any registry): writes a built
 * card profile as MCBP v1 JSON (McbpV1DigitizedCardProfile, serialized with flexjson).
 */
package com.sylatix.mcbp.provisioning.simulator.core.output.mcbpv1.profile;

import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.BusinessLogicModule;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.ContactlessPaymentData;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.DigitizedCardProfile;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.MppLiteModule;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.Record;
import com.sylatix.mcbp.provisioning.simulator.core.datamodels.cardprofile.RemotePaymentData;
import com.sylatix.mcbp.provisioning.simulator.core.output.CardProfileTranscoder;

import flexjson.JSONSerializer;

public class McbpV1CardProfileTranscoder implements CardProfileTranscoder {

    @Override
    public String toJson(DigitizedCardProfile cardProfile) {
        McbpV1DigitizedCardProfile out = new McbpV1DigitizedCardProfile();
        out.clSupported = cardProfile.isContactlessSupported();
        out.rpSupported = cardProfile.isRemotePaymentSupported();
        out.digitizedCardId = cardProfile.getDigitizedCardId();

        BusinessLogicModule bl = cardProfile.getBusinessLogicModule();
        out.digitizedCardProfileBusinessLogic = new McbpV1DigitizedCardProfileBusinessLogic();
        out.digitizedCardProfileBusinessLogic.securityWord = bl.getSecurityWord();
        out.digitizedCardProfileBusinessLogic.cvmResetTimeout = bl.getCvmResetTimeout();
        out.digitizedCardProfileBusinessLogic.dualTapResetTimeout = bl.getDualTapResetTimeout();
        out.digitizedCardProfileBusinessLogic.applicationLifeCycleData = bl.getApplicationLifeCycleData();
        out.digitizedCardProfileBusinessLogic.cardLayoutDescription = bl.getCardLayoutDescription();
        out.digitizedCardProfileBusinessLogic.cardholderValidators = bl.getCardholderValidators().getCardholderValidators();

        MppLiteModule mpp = cardProfile.getMppLiteModule();
        out.digitizedCardProfileMpp = new McbpV1DigitizedCardProfileMpp();
        out.digitizedCardProfileMpp.cardRiskManagementData = new McbpV1CardRiskManagementData();
        out.digitizedCardProfileMpp.cardRiskManagementData.additionalCheckTable = mpp.getCardRiskManagementData().getAdditionalCheckTable();
        out.digitizedCardProfileMpp.cardRiskManagementData.crmCountryCode = mpp.getCardRiskManagementData().getCrmCountryCode();

        ContactlessPaymentData cl = mpp.getContactlessPaymentData();
        McbpV1ContactlessPaymentData v1Cl = new McbpV1ContactlessPaymentData();
        v1Cl.aid = cl.getAid();
        v1Cl.ppseFci = cl.getPpseFci();
        v1Cl.paymentFci = cl.getPaymentFci();
        v1Cl.gpoResponse = cl.getGpoResponse();
        v1Cl.cdol1RelatedDataLength = cl.getCdol1RelatedDataLength();
        v1Cl.ciacDecline = cl.getCiacDecline();
        v1Cl.ciacDeclineOnPpms = cl.getCiacDeclineOnPpms();
        v1Cl.cvrMaskAnd = cl.getCvrMaskAnd();
        v1Cl.issuerApplicationData = cl.getIssuerApplicationData();
        v1Cl.pinIvCvc3Track2 = cl.getPinIvCvc3Track2();
        v1Cl.records = new McbpV1Record[cl.getRecords().length];
        for (int i = 0; i < v1Cl.records.length; i++) {
            Record record = cl.getRecords()[i];
            v1Cl.records[i] = new McbpV1Record();
            v1Cl.records[i].sfi = String.format("%02X", record.getSfi());
            v1Cl.records[i].recordNumber = String.format("%02X", record.getRecordNumber());
            v1Cl.records[i].recordValue = record.getRecordValue();
        }
        out.digitizedCardProfileMpp.contactlessPaymentData = v1Cl;

        RemotePaymentData rp = mpp.getRemotePaymentData();
        if (rp != null) {
            McbpV1RemotePaymentData v1Rp = new McbpV1RemotePaymentData();
            v1Rp.pan = rp.getPan();
            v1Rp.panSequenceNumber = rp.getPanSequenceNumber();
            v1Rp.applicationExpiryDate = rp.getApplicationExpiryDate();
            v1Rp.aip = rp.getAip();
            v1Rp.ciacDecline = rp.getCiacDecline();
            v1Rp.cvrMaskAnd = rp.getCvrMaskAnd();
            v1Rp.issuerApplicationData = rp.getIssuerApplicationData();
            v1Rp.track2EquivalentData = rp.getTrack2EquivalentData();
            out.digitizedCardProfileMpp.remotePaymentData = v1Rp;
        }

        JSONSerializer serializer = new JSONSerializer();
        serializer.exclude("*.class");
        return serializer.deepSerialize(out);
    }
}
