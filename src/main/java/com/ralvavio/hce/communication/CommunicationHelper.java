/*
 * Turns numeric status codes from the server into user-facing message strings, and tests whether a
 * parsed response carries a given status code. getMessageFromStatusCode is a pure switch that
 * fetches resource text through Manager.getText. checkIfStatusCode reads the body-level code that
 * Connection.sendRequest stores in statusCodeFromServer, not the HTTP code, and compares it with a
 * StatusCode constant. No state is shared between calls.
 */
package com.ralvavio.hce.communication;

import android.util.Log;

import com.ralvavio.hce.R;
import com.ralvavio.hce.util.Manager;

public class CommunicationHelper {


    /**
     * Named server status codes that callers test for with checkIfStatusCode; each constant
     * carries the number the server sends in the response body. Only 1117 also has its own case in
     * getMessageFromStatusCode, so 1302 and 1303 fall to the default internal-error text with the
     * code appended.
     */
    public enum StatusCode {
        DEVICE_LOCKED(1117), UPGRADE_REQUIRED_DEVICE_LOCKED(1302), UPGRADE_REQUIRED_DEVICE_WARN(1303);

        /**
         * Fixed per constant at declaration and compared against
         * JsonResponse.getStatusCodeFromServer.
         */
        private int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return this.statusCode;
        }

    }


    /**
     * Picks the message by exact match on the code. Several codes share one message through
     * grouped cases: 114, 1014 and 1096 all give the incorrect password or username text, and 108
     * and 1152 both give the BankID cancelled text. Codes 0 and 100 return the bare internal-error
     * text. Any unlisted code reaches the default branch, which is the only one that puts the
     * number into the message.
     */
    public static String getMessageFromStatusCode(int code) {
        switch (code) {
            case 0:
                return Manager.getText(R.string.error_message_internal_error);
            case 100:
                return Manager.getText(R.string.error_message_internal_error);
            case 108:
                return Manager.getText(R.string.error_message_bankid_cancelled);
            case 114:
            case 1014:
            case 1096:
                return Manager.getText(R.string.error_message_incorrect_password_or_username);
            case 115:
                return Manager.getText(R.string.error_message_client_cancelled);
            case 118:
                return Manager.getText(R.string.error_message_user_has_missing_personal_information);
            case 119:
            case 1043:
            case 1045:
                return Manager.getText(R.string.error_message_user_has_wrong_license_version);
            case 120:
                return Manager.getText(R.string.error_message_user_has_no_pincode);
            case 121:
            case 1010:
                return Manager.getText(R.string.error_message_method_not_supported_for_application_version);
            case 122:
                return Manager.getText(R.string.error_message_transaction_does_not_belong_to_user);
            case 123:
                return Manager.getText(R.string.error_message_transaction_was_cancelled);
            case 126:
                return Manager.getText(R.string.error_message_denied_by_bank);
            case 132:
                return Manager.getText(R.string.error_message_insufficient_funds);
            case 154:
                return Manager.getText(R.string.error_message_incorrect_current_pin);
            case 155:
                return Manager.getText(R.string.error_message_user_needs_mbid);
            case 178:
                return Manager.getText(R.string.error_message_provisioning_customer_not_found);
            case 179:
                return Manager.getText(R.string.error_message_account_email_already_exist);
            case 180:
                return Manager.getText(R.string.error_message_provisioning_failed_using_old_data);
            case 1000:
                return Manager.getText(R.string.error_message_bad_credentials);
            case 1003:
                return Manager.getText(R.string.error_message_bad_card);
            case 1004:
                return Manager.getText(R.string.error_message_bad_carduser);
            case 1006:
                return Manager.getText(R.string.error_message_bad_user);
            case 1007:
            case 1025:
                return Manager.getText(R.string.error_message_bad_amount);
            case 1008:
                return Manager.getText(R.string.error_message_bad_currency);
            case 1026:
                return Manager.getText(R.string.error_message_bad_firstname);
            case 1027:
                return Manager.getText(R.string.error_message_bad_lastname);
            case 1028:
                return Manager.getText(R.string.error_message_bad_address);
            case 1029:
                return Manager.getText(R.string.error_message_bad_city);
            case 1030:
                return Manager.getText(R.string.error_message_bad_zip);
            case 1031:
                return Manager.getText(R.string.error_message_no_cards);
            case 1033:
                return Manager.getText(R.string.error_message_no_pin);
            case 1036:
                return Manager.getText(R.string.error_message_bad_device);
            case 1037:
                return Manager.getText(R.string.error_message_card_not_enrolled);
            case 1041:
                return Manager.getText(R.string.error_message_bad_languageid);
            case 1042:
                return Manager.getText(R.string.error_message_bad_merchantname);
            case 1044:
                return Manager.getText(R.string.error_message_username_already_exists);
            case 1079:
                return Manager.getText(R.string.error_message_bad_country);
            case 1080:
                return Manager.getText(R.string.error_message_bad_delivery_information);
            case 1095:
                return Manager.getText(R.string.error_message_user_inactive);
            case 1104:
                return Manager.getText(R.string.error_message_bad_email);
            case 1105:
                return Manager.getText(R.string.error_message_bad_phonenr);
            case 1117:
                return Manager.getText(R.string.error_message_device_locked);
            case 1128:
                return Manager.getText(R.string.error_message_bad_sin);
            case 1129:
            case 1296:
                return Manager.getText(R.string.error_message_no_push_token_registered);
            case 1150:
                return Manager.getText(R.string.error_message_bankid_time_blocked);
            case 1151:
                return Manager.getText(R.string.error_message_bankid_already_in_progress);
            case 1152:
                return Manager.getText(R.string.error_message_bankid_cancelled);
            case 1153:
                return Manager.getText(R.string.error_message_bankid_unknown_user);
            case 1205:
                return Manager.getText(R.string.error_message_bad_name);
            case 1213:
                return Manager.getText(R.string.error_message_bad_street);
            case 1283:
                return Manager.getText(R.string.error_message_bad_privacy_policy);
            case 1284:
                return Manager.getText(R.string.error_message_bad_cookie_policy);
            case 1285:
                return Manager.getText(R.string.error_message_bad_policies);
            case 1287:
                return Manager.getText(R.string.error_message_bankid_user_cancelled);
            case 1294:
                return Manager.getText(R.string.error_message_user_not_in_whitelist);
            case 1295:
                return Manager.getText(R.string.error_message_preferred_address_missing);
            case 1297:
                return Manager.getText(R.string.error_message_required_customer_info_missing);
            case 1298:
                return Manager.getText(R.string.error_message_expired_card);
            case 1299:
                return Manager.getText(R.string.error_message_data_is_provisioned_cant_update);
            default:
                // Joins the internal-error text, a single space, the error_code text and the
                // number, with nothing between the last two. For code 9999 the result is the
                // internal-error string, " ", the error_code string and "9999", in that order.
                return Manager.getText(R.string.error_message_internal_error) + " " + Manager.getText(R.string.error_code) + String.valueOf(code);
        }
    }


    /**
     * Returns true only when the response is non-null, its body-level status code is set, and that
     * code equals the constant's value. For a response whose body carried 1117, checking
     * DEVICE_LOCKED gives true; a null response, an unset code or any other code gives false. The
     * HTTP status held in getStatusCode plays no part.
     */
    public static boolean checkIfStatusCode(JsonResponse response, StatusCode statusCodeToCheck) {
        // The two null checks come first so the Integer is never unboxed while null; the != then
        // compares the unboxed value with the int.
        if (response == null || response.getStatusCodeFromServer() == null || response.getStatusCodeFromServer() != statusCodeToCheck.getStatusCode()) {
            Log.i("ContentValues", "Response code or statusCodeFromServer is null");
            return false;

        }
        Log.i("ContentValues", "Check response code : " + String.valueOf(response.getStatusCodeFromServer()) + " == " + String.valueOf(statusCodeToCheck.getStatusCode()));
        Log.i("ContentValues", "Code is same, returning true");
        return true;
    }
}
