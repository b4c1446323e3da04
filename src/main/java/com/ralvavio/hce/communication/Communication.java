package com.ralvavio.hce.communication;

import android.util.Log;

import com.ralvavio.hce.async_tasks.Validators.ResponseValidator;
import com.ralvavio.hce.communication.objects.AddShippingAddressRequestWs;
import com.ralvavio.hce.communication.objects.CardUrlResponse;
import com.ralvavio.hce.communication.objects.CheckoutRequestWs;
import com.ralvavio.hce.communication.objects.CompleteProfileRequest;
import com.ralvavio.hce.communication.objects.PushNotificationMessage;
import com.ralvavio.hce.communication.objects.RedigitalizeResponseWs;
import com.ralvavio.hce.communication.objects.RegisterPushTokenRequestWs;
import com.ralvavio.hce.communication.objects.RequestAddCard;
import com.ralvavio.hce.communication.objects.RequestAddLoyaltyCard;
import com.ralvavio.hce.communication.objects.RequestAuthenticate;
import com.ralvavio.hce.communication.objects.RequestLimitIncrease;
import com.ralvavio.hce.communication.objects.RequestPutUser;
import com.ralvavio.hce.communication.objects.RequestRegister;
import com.ralvavio.hce.communication.objects.RequestSubmitApplication;
import com.ralvavio.hce.communication.objects.RequestUpdateLoyaltyCard;
import com.ralvavio.hce.communication.objects.RequestUpdateRNSInfo;
import com.ralvavio.hce.communication.objects.ResponseAccountTransactions;
import com.ralvavio.hce.communication.objects.ResponseApplication;
import com.ralvavio.hce.communication.objects.ResponseApplicationStatus;
import com.ralvavio.hce.communication.objects.ResponseCheckAccountStatements;
import com.ralvavio.hce.communication.objects.ResponseExtraInfo;
import com.ralvavio.hce.communication.objects.ResponseGeneralTerms;
import com.ralvavio.hce.communication.objects.ResponseGetAccountStatements;
import com.ralvavio.hce.communication.objects.ResponseGetAccounts;
import com.ralvavio.hce.communication.objects.ResponseGetCustomer;
import com.ralvavio.hce.communication.objects.ResponseGetOffer;
import com.ralvavio.hce.communication.objects.ResponseGiftCards;
import com.ralvavio.hce.communication.objects.ResponseGiftCardsChains;
import com.ralvavio.hce.communication.objects.ResponseIdentify;
import com.ralvavio.hce.communication.objects.ResponseIncreaseLimit;
import com.ralvavio.hce.communication.objects.ResponseInitLogin;
import com.ralvavio.hce.communication.objects.ResponseLoyaltyCardTypes;
import com.ralvavio.hce.communication.objects.ResponseLoyaltyCards;
import com.ralvavio.hce.communication.objects.ResponseOffer;
import com.ralvavio.hce.communication.objects.ResponsePutCustomer;
import com.ralvavio.hce.communication.objects.ResponseRegister;
import com.ralvavio.hce.communication.objects.ResponseRegisterApplication;
import com.ralvavio.hce.communication.objects.ResponseSekki;
import com.ralvavio.hce.communication.objects.ResponseSignApplication;
import com.ralvavio.hce.communication.objects.ResponseSubmitApplication;
import com.ralvavio.hce.communication.objects.ResponseSync;
import com.ralvavio.hce.communication.objects.ResponseVerifyLoginOrRegister;
import com.ralvavio.hce.communication.objects.RetrieveAllGraphicsResponseWs;
import com.ralvavio.hce.communication.objects.RetrieveCheckoutDataResponse;
import com.ralvavio.hce.communication.objects.RetrieveConfigurationPkCertResponseWs;
import com.ralvavio.hce.communication.objects.RetrieveConfigurationResponseWs;
import com.ralvavio.hce.communication.objects.RetrieveLicenseResponse;
import com.ralvavio.hce.communication.objects.RetrieveTransactionHistoryForTokenRequest;
import com.ralvavio.hce.communication.objects.RetrieveTransactionHistoryForTokenResponse;
import com.ralvavio.hce.communication.objects.RetrieveUserResponse;
import com.ralvavio.hce.communication.objects.SignRequest;
import com.ralvavio.hce.communication.objects.UpdateCardRequestWs;
import com.ralvavio.hce.communication.objects.UpdateProfileRequest;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Storage;

/**
 * A REST communication class. This class sends the json requests to the backend.
 */
public class Communication {
    private static final String TAG = Communication.class.getSimpleName();

    /*Urls for gift cards*/
    private static String GET_GIFT_CARDS = "giftcard/" + Manager.getWalletString() + "/";
    /**
     * The gift card paths in this group are computed once, when the class is first initialized,
     * from the value Manager.getWalletString() returns at that moment; unlike the paths built
     * inside the methods, they keep that first value for as long as the class is loaded.
     */
    private static String GET_GIFT_CARDS_CHAINS = "giftcard/" + Manager.getWalletString() + "/chains";
    /**
     * Holds the same string as the list prefix, giftcard/<wallet>/, so the add call differs from
     * the list call only in its request body and trailing argument, not in its path.
     */
    private static String ADD_GIFT_CARD = "giftcard/" + Manager.getWalletString() + "/";
    /**
     * Also equal to the list prefix; deleteGiftCard appends the numeric id, so id 12 gives
     * giftcard/<wallet>/12.
     */
    private static String DELETE_GIFT_CARD = "giftcard/" + Manager.getWalletString() + "/";
    /*Urls for loyalty cards*/
    private static String GET_LOYALTY_CARD = Manager.getWalletString() + "/user/loyaltycards";
    /**
     * Separate field because the types path extends the loyalty card path with /types; it is
     * captured at class initialization like the fields above.
     */
    private static String GET_LOYALTY_CARD_TYPES = Manager.getWalletString() + "/user/loyaltycards/types";

    /**
     * Starts an identify call on the wallet's user identify path. A null or empty ssn leaves the
     * query off, so ssn 123 gives <wallet>/user/bankid/identify?ssn=123 and null gives the bare
     * path. Values are appended verbatim without URL encoding, so callers must pass URL-safe text.
     */
    public static ResponseIdentify identify(String ssn) {
        String url = "/user/bankid/identify";
        url += (ssn != null && !ssn.equals("")) ? "?ssn=" + ssn : "";

        // The cast to ResponseIdentify succeeds only if the helper returns an object of that type;
        // the true flag and the trailing 2 are passed straight through to JsonRequest and
        // sendRequest unchanged.
        ResponseIdentify response = (ResponseIdentify) Connection.sendRequest(new JsonRequest(new ResponseInitLogin(), Manager.getWalletString() + url, true), new ResponseIdentify(), 2);
        Log.i(TAG, "Got this response: " + response.toString());
        return response;
    }

    /**
     * Sends the application body to credit/<wallet>/application/submit/<urlId>. urlId is
     * concatenated as given, so a null urlId produces the literal path segment null rather than an
     * exception.
     */
    public static ResponseSubmitApplication submitApplication(String urlId, RequestSubmitApplication requestSubmitApplication) {
        String url = "credit/" + Manager.getWalletString() + "/application/submit" + "/" + urlId;
        ResponseSubmitApplication responseSubmitApplication = (ResponseSubmitApplication) ResursConnection.sendRequest(new JsonRequest(new ResponseSubmitApplication(), url, requestSubmitApplication), new ResponseSubmitApplication(), 2);
        Log.i(TAG, "Got this response: " + responseSubmitApplication.toString());
        return responseSubmitApplication;
    }

    /**
     * Same shape as submitApplication but on the limit_increase submit path, carrying a
     * RequestLimitIncrease body; the path ends in the given urlId.
     */
    public static ResponseIncreaseLimit increaseLimit(String urlId, RequestLimitIncrease requestLimitIncrease) {
        String url = "credit/" + Manager.getWalletString() + "/application/submit/limit_increase" + "/" + urlId;
        ResponseIncreaseLimit responseIncreaseLimit = (ResponseIncreaseLimit) ResursConnection.sendRequest(new JsonRequest(new ResponseIncreaseLimit(), url, requestLimitIncrease), new ResponseIncreaseLimit(), 2);
        Log.i(TAG, "Got this response: " + responseIncreaseLimit.toString());
        return responseIncreaseLimit;
    }

    /**
     * Sends no body, only the numeric id in the path, so applicationId 42 gives
     * credit/<wallet>/application/verify/limit_increase/42. The response is read as a
     * ResponseIncreaseLimit, the same type the submit call returns.
     */
    public static ResponseIncreaseLimit verifyIncreaseLimit(int applicationId) {
        String url = "credit/" + Manager.getWalletString() + "/application/verify/limit_increase" + "/" + applicationId;
        ResponseIncreaseLimit responseVerifyIncreaseLimit = (ResponseIncreaseLimit) ResursConnection.sendRequest(new JsonRequest(new ResponseIncreaseLimit(), url), new ResponseIncreaseLimit(), 2);
        Log.i(TAG, "Got this response: " + responseVerifyIncreaseLimit.toString());
        return responseVerifyIncreaseLimit;
    }

    /**
     * Body-less offer lookup keyed only by urlId; passes null as the trailing argument, like the
     * other plain reads in this class.
     */
    public static ResponseGetOffer getOffer(String urlId) {
        String url = "credit/" + Manager.getWalletString() + "/application/getOffer" + "/" + urlId;
        ResponseGetOffer responseGetOffer = (ResponseGetOffer) ResursConnection.sendRequest(new JsonRequest(new ResponseGetOffer(), url), new ResponseGetOffer(), null);
        Log.i(TAG, "Got this response: " + responseGetOffer.toString());
        return responseGetOffer;
    }

    /**
     * Path starts with a slash and is prefixed by the wallet string at send time, giving
     * <wallet>/credit/wallet/<mpWalletId>/application/offer/<urlId>?desired_amount=N. The result
     * type is ResponseOffer, not the ResponseGetOffer of the overload above.
     */
    public static ResponseOffer getOffer(int mpWalletId, String urlId, int desiredAmount) {
        String url = "/credit/wallet" + "/" + mpWalletId + "/application/offer" + "/" + urlId;
        // A non-positive amount falls back to 10000: desiredAmount 0 or -5 yields
        // ?desired_amount=10000, while 2500 yields ?desired_amount=2500.
        String desiredAmountParameter=desiredAmount>0 ? "?desired_amount=" + desiredAmount: "?desired_amount=" + 10000;
        ResponseOffer responseOffer = (ResponseOffer) ResursConnection.sendRequest(new JsonRequest(new ResponseOffer(), Manager.getWalletString() + url+desiredAmountParameter), new ResponseOffer(), null);
        Log.i(TAG, "Got this response: " + responseOffer.toString());
        return responseOffer;
    }

    /**
     * Builds credit/<wallet>/application/<urlId> followed by a two-parameter query. desiredAmount
     * uses the same 10000 fallback as getOffer, and isLimitIncrease is written as true or false.
     */
    public static ResponseApplication getApplication(String urlId, int desiredAmount, boolean isLimitIncrease) {
        String url = "credit/" + Manager.getWalletString() + "/application/" + urlId;
        String desiredAmountParameter=desiredAmount>0 ? "?desired_amount=" + desiredAmount: "?desired_amount=" + 10000;
        // Carries no leading ? or &; the send below joins it with & and relies on
        // desiredAmountParameter always opening the query. Example: desiredAmount -1,
        // isLimitIncrease false gives ?desired_amount=10000&is_limit_increase=false.
        String isLimitIncreaseParameter="is_limit_increase=" + isLimitIncrease;
        ResponseApplication responseApplication = (ResponseApplication) ResursConnection.sendRequest(new JsonRequest(new ResponseApplication(), url + desiredAmountParameter+"&"+isLimitIncreaseParameter), new ResponseApplication(), null);
        Log.i(TAG, "Got this response: " + responseApplication.toString());
        return responseApplication;
    }

    /**
     * Registers an application by numeric id with no body, e.g. id 7 gives
     * credit/<wallet>/application/register/7, and passes the trailing 2.
     */
    public static ResponseRegisterApplication registerApplication(int applicationId) {
        String url = "credit/" + Manager.getWalletString() + "/application/register" + "/" + applicationId;
        ResponseRegisterApplication responseRegisterApplication = (ResponseRegisterApplication) ResursConnection.sendRequest(new JsonRequest(new ResponseRegisterApplication(), url), new ResponseRegisterApplication(), 2);
        Log.i(TAG, "Got this response: " + responseRegisterApplication.toString());
        return responseRegisterApplication;
    }

    /**
     * Builds
     * <wallet>/credit/wallet/<mpWalletId>/application/status/<urlId>?application_id=<applicationId>;
     * mpWalletId and applicationId are ints, so they always render as plain digits.
     */
    public static ResponseApplicationStatus getApplicationStatus(int mpWalletId, String urlId, int applicationId) {
        String url = "/credit/wallet" + "/" + mpWalletId + "/application/status" + "/" + urlId;
        String applicationIdParameter="?application_id=" + applicationId;
        ResponseApplicationStatus responseApplicationStatus = (ResponseApplicationStatus) ResursConnection.sendRequest(new JsonRequest(new ResponseApplicationStatus(), Manager.getWalletString() + url+applicationIdParameter), new ResponseApplicationStatus(), null);
        Log.i(TAG, "Got this response: " + responseApplicationStatus.toString());
        return responseApplicationStatus;
    }


    /**
     * Plain body-less read of the general terms for the given urlId, sent with a null trailing
     * argument.
     */
    public static ResponseGeneralTerms getGeneralTerms(String urlId) {
        String url = "credit/" + Manager.getWalletString() + "/application/generalTerms" + "/" + urlId;
        ResponseGeneralTerms responseGeneralTerms = (ResponseGeneralTerms) ResursConnection.sendRequest(new JsonRequest(new ResponseGeneralTerms(), url), new ResponseGeneralTerms(), null);
        Log.i(TAG, "Got this response: " + responseGeneralTerms.toString());
        return responseGeneralTerms;
    }

    /**
     * Builds the sekki query with both an amount and an account number. With isLimitIncrease true,
     * amount 500 and account A1, the query is ?accountNumber=A1&amount=500&is_limit_increase=true;
     * with false, it is ?amount=500&accountNumber=A1&is_limit_increase=false.
     */
    public static ResponseSekki getSekki(String urlId, int amount,String accountNumber, boolean isLimitIncrease) {
        String url = "credit/" + Manager.getWalletString() + "/application/sekki" + "/" + urlId ;
        // Each branch decides which of the two parameters gets the ? prefix; the other gets none,
        // because the & is added when the query string is joined.
        String urlAmountParameter,urlAccountNumberParameter;
        if(isLimitIncrease){
            urlAmountParameter="amount=" + amount;
            urlAccountNumberParameter="?accountNumber="+accountNumber;
        }else{
            urlAmountParameter="?amount=" + amount;
            urlAccountNumberParameter="accountNumber="+accountNumber;
        }

        // the parameter carrying the "?" has to come first
        String queryParameters = isLimitIncrease ? urlAccountNumberParameter + "&" + urlAmountParameter : urlAmountParameter + "&" + urlAccountNumberParameter;
        // Always follows an &, since by this point the query string has already been opened by one
        // of the two parameters.
        String isLimitIncreaseParameter="is_limit_increase="+isLimitIncrease;
        ResponseSekki responseSekki = (ResponseSekki) ResursConnection.sendRequest(new JsonRequest(new ResponseSekki(), url+queryParameters+"&"+isLimitIncreaseParameter), new ResponseSekki(), null);
        Log.i(TAG, "Got this response: " + responseSekki.toString());
        return responseSekki;
    }

    /**
     * Overload without an account number, so amount alone opens the query: amount 300 with
     * isLimitIncrease false gives
     * credit/<wallet>/application/sekki/<urlId>?amount=300&is_limit_increase=false.
     */
    public static ResponseSekki getSekki (String urlId,int amount, boolean isLimitIncrease){
        String url = "credit/" + Manager.getWalletString() + "/application/sekki" + "/" + urlId ;
        String urlAmountParameter="?amount=" + amount;
        String isLimitIncreaseParameter="is_limit_increase="+isLimitIncrease;

        ResponseSekki responseSekki = (ResponseSekki) ResursConnection.sendRequest(new JsonRequest(new ResponseSekki(), url+ urlAmountParameter+"&"+isLimitIncreaseParameter), new ResponseSekki(), null);
        Log.i(TAG, "Got this response: " + responseSekki.toString());
        return responseSekki;

    }

    /**
     * The device flag is fixed to true and opens the query, so applicationId 7 gives
     * credit/<wallet>/application/sign/<urlId>?is_mobile_device=true&application_id=7.
     */
    public static ResponseSignApplication signApplication(String urlId, int applicationId) {
        String url = "credit/" + Manager.getWalletString() + "/application/sign" + "/" + urlId ;
        String deviceParameter="?is_mobile_device="+ true;
        String applicationIdParameter="&application_id="+ applicationId;
        ResponseSignApplication responseSignApplication = (ResponseSignApplication) ResursConnection.sendRequest(new JsonRequest(new ResponseSignApplication(), url+deviceParameter+applicationIdParameter), new ResponseSignApplication(), 2);
        Log.i(TAG, "Got this response: " + responseSignApplication.toString());
        return responseSignApplication;
    }

    /**
     * Fetches card type extra info for the wallet with no parameters; the path uses the cardtype/
     * prefix instead of credit/.
     */
    public static ResponseExtraInfo getExtraInfo() {
        String url = "cardtype/" + Manager.getWalletString() + "/extrainfo";
        ResponseExtraInfo responseExtraInfo = (ResponseExtraInfo) ResursConnection.sendRequest(new JsonRequest(new ResponseExtraInfo(), url), new ResponseExtraInfo(), null);
        Log.i(TAG, "Got this response: " + responseExtraInfo.toString());
        return responseExtraInfo;
    }

    /**
     * Uses the wallet version and country code rather than the wallet string, so the path is
     * transactionHistory/wallet/<version>/customer/<country>. putCustomer below uses the same
     * path.
     */
    public static ResponseGetCustomer getCustomer() {
        String url = "transactionHistory/wallet" + "/" + Manager.getWalletVersion() + "/customer" + "/" + Manager.getCountryCode() ;
        ResponseGetCustomer responseGetCustomer = (ResponseGetCustomer) ResursConnection.sendRequest(new JsonRequest(new ResponseGetCustomer(), url), new ResponseGetCustomer(), null);
        Log.i(TAG, "Got this response: " + responseGetCustomer.toString());
        return responseGetCustomer;
    }

    /**
     * Same path as getCustomer; the difference lies only in the RequestPutUser body and the
     * trailing 1 in place of null.
     */
    public static ResponsePutCustomer putCustomer(RequestPutUser requestPutUser) {
        String url = "transactionHistory/wallet" + "/" + Manager.getWalletVersion() + "/customer" + "/" + Manager.getCountryCode() ;
        ResponsePutCustomer responsePutCustomer = (ResponsePutCustomer) ResursConnection.sendRequest(new JsonRequest(new ResponsePutCustomer(), url, requestPutUser), new ResponsePutCustomer(), 1);
        Log.i(TAG, "Got this response: " + responsePutCustomer.toString());
        return responsePutCustomer;
    }

    /**
     * Extends the customer path with /accounts and sends no body.
     */
    public static ResponseGetAccounts getAccounts() {
        String url = "transactionHistory/wallet" + "/" + Manager.getWalletVersion() + "/customer" + "/" + Manager.getCountryCode() + "/accounts";
        ResponseGetAccounts responseGetAccounts = (ResponseGetAccounts) ResursConnection.sendRequest(new JsonRequest(new ResponseGetAccounts(), url), new ResponseGetAccounts(), null);
        Log.i(TAG, "Got this response: " + responseGetAccounts.toString());
        return responseGetAccounts;
    }

    /**
     * The path here has no customer segment:
     * transactionHistory/wallet/<version>/<country>/account/<n>/statement/<from>/<to>. The month
     * strings are inserted as given, so their format is set entirely by the caller.
     */
    public static ResponseGetAccountStatements getAccountsStatements(String accountNumber, String fromYearMonth, String toYearMonth) {
        String url = "transactionHistory/wallet" + "/" + Manager.getWalletVersion() + "/" + Manager.getCountryCode() + "/account/" + accountNumber + "/statement/" + fromYearMonth + "/" + toYearMonth ;
        ResponseGetAccountStatements responseGetAccountStatements = (ResponseGetAccountStatements) ResursConnection.sendRequest(new JsonRequest(new ResponseGetAccountStatements(), url), new ResponseGetAccountStatements(), null);
        Log.i(TAG, "Got this response: " + responseGetAccountStatements.toString());
        return responseGetAccountStatements;
    }

    /**
     * Unlike getAccountsStatements, this path keeps the customer segment and ends with /check, for
     * example .../customer/<country>/account/<n>/statement/<from>/<to>/check.
     */
    public static ResponseCheckAccountStatements checkAccountStatements(String accountNumber, String fromYearMonth, String toYearMonth) {
        String url = "transactionHistory/wallet" + "/" + Manager.getWalletVersion() + "/customer" + "/" + Manager.getCountryCode() + "/account/" + accountNumber + "/statement/" + fromYearMonth + "/" + toYearMonth + "/check";
        ResponseCheckAccountStatements responseCheckAccountStatements = (ResponseCheckAccountStatements) ResursConnection.sendRequest(new JsonRequest(new ResponseCheckAccountStatements(), url), new ResponseCheckAccountStatements(), null);
        Log.i(TAG, "Got this response: " + responseCheckAccountStatements.toString());
        return responseCheckAccountStatements;
    }

    /**
     * Follows the statement path layout without the customer segment but uses /transactions/
     * between the account number and the month range.
     */
    public static ResponseAccountTransactions getAccountTransactions(String accountNumber, String fromYearMonth, String toYearMonth) {
        String url = "transactionHistory/wallet" + "/" + Manager.getWalletVersion()  + "/"+ Manager.getCountryCode() + "/account/" + accountNumber + "/transactions/" + fromYearMonth + "/" + toYearMonth;
        ResponseAccountTransactions responseAccountTransactions = (ResponseAccountTransactions) ResursConnection.sendRequest(new JsonRequest(new ResponseAccountTransactions(), url), new ResponseAccountTransactions(), null);
        Log.i(TAG, "Got this response: " + responseAccountTransactions.toString());
        return responseAccountTransactions;
    }

    /**
     * Same ssn query rule as identify, but sends a RequestAuthenticate body and reads the reply as
     * ResponseVerifyLoginOrRegister.
     */
    public static ResponseVerifyLoginOrRegister authenticate(String ssn, RequestAuthenticate requestAuthenticate) {
        String url = "/user/bankid/authenticate";
        url += (ssn != null && !ssn.equals("")) ? "?ssn=" + ssn : "";
        ResponseVerifyLoginOrRegister response = (ResponseVerifyLoginOrRegister) Connection.sendRequest(new JsonRequest(new ResponseVerifyLoginOrRegister(), Manager.getWalletString() + url, true, requestAuthenticate), new ResponseVerifyLoginOrRegister(), 2);
        Log.i(TAG, "Got this response: " + response.toString());
        return response;
    }

    /**
     * Identical to identify except that the path ends in /sign; the ssn query is added only when
     * ssn is non-null and non-empty.
     */
    public static ResponseIdentify sign(String ssn) {
        String url = "/user/bankid/sign";
        url += (ssn != null && !ssn.equals("")) ? "?ssn=" + ssn : "";

        ResponseIdentify response = (ResponseIdentify) Connection.sendRequest(new JsonRequest(new ResponseInitLogin(), Manager.getWalletString() + url, true), new ResponseIdentify(), 2);
        Log.i(TAG, "Got this response: " + response.toString());
        return response;
    }

    /**
     * Wraps the hash type and body hash in a SignRequest body; the ssn handling matches identify.
     */
    public static ResponseIdentify signRequest(String ssn, String hashTypeString, String bodyHash) {
        String url = "/user/bankid/signRequest";
        url += (ssn != null && !ssn.equals("")) ? "?ssn=" + ssn : "";

        ResponseIdentify response = (ResponseIdentify) Connection.sendRequest(new JsonRequest(new ResponseInitLogin(), Manager.getWalletString() + url, true, new SignRequest(hashTypeString, bodyHash)), new ResponseIdentify(), 2);
        Log.i(TAG, "Got this response: " + response.toString());
        return response;
    }

    /**
     * The /checkout segment is appended before the optional query, so the ssn parameter stays at
     * the end: .../authenticate/checkout?ssn=S.
     */
    public static ResponseVerifyLoginOrRegister authenticateCheckout(String ssn, RequestAuthenticate requestAuthenticate) {
        String url = "/user/bankid/authenticate";
        url += "/checkout";
        url += (ssn != null && !ssn.equals("")) ? "?ssn=" + ssn : "";
        ResponseVerifyLoginOrRegister response = (ResponseVerifyLoginOrRegister) Connection.sendRequest(new JsonRequest(new ResponseVerifyLoginOrRegister(), Manager.getWalletString() + url, true, requestAuthenticate), new ResponseVerifyLoginOrRegister(), 2);
        Log.i(TAG, "Got this response: " + response.toString());
        return response;
    }


    /**
     * The provider becomes a path segment after /user/redirect/identify, and the phone number and
     * ssn form the query.
     */
    public static ResponseIdentify identifyRedirect(String ssn, String phoneNumber, String provider) {
        String url = "/user/redirect/identify";
        String urlPhoneNr = phoneNumber != null ? "?phoneNr=" + phoneNumber : "";
        // The nested ternary picks & for ssn when phoneNr has already opened the query, and ?
        // otherwise. Phone 555 with ssn 123 gives /p?phoneNr=555&ssn=123; a null phone with ssn
        // 123 gives /p?ssn=123. Only null counts as no phone, so an empty phone string still adds
        // ?phoneNr=.
        url += "/" + provider + urlPhoneNr + ((ssn != null && !ssn.equals("")) ? phoneNumber != null ? "&ssn=" + ssn : "?ssn=" + ssn : "");

        ResponseIdentify response = (ResponseIdentify) Connection.sendRequest(new JsonRequest(new ResponseInitLogin(), Manager.getWalletString() + url, true), new ResponseIdentify(), 2);
        Log.i(TAG, "Got this response: " + response.toString());
        return response;
    }

    /**
     * Redirect counterpart of authenticate: same body and result type, with the ssn query added
     * only when ssn is non-empty.
     */
    public static ResponseVerifyLoginOrRegister authenticateRedirect(String ssn, RequestAuthenticate requestAuthenticate) {
        String url = "/user/redirect/authenticate";
        url += (ssn != null && !ssn.equals("")) ? "?ssn=" + ssn : "";

        ResponseVerifyLoginOrRegister response = (ResponseVerifyLoginOrRegister) Connection.sendRequest(new JsonRequest(new ResponseVerifyLoginOrRegister(), Manager.getWalletString() + url, true, requestAuthenticate), new ResponseVerifyLoginOrRegister(), 2);
        Log.i(TAG, "Got this response: " + response.toString());
        return response;
    }

    /**
     * Builds the query exactly as identifyRedirect does, under the /user/redirect/sign path.
     */
    public static ResponseIdentify signRedirect(String ssn, String phoneNumber, String provider) {
        String url = "/user/redirect/sign";
        String urlPhoneNr = phoneNumber != null ? "?phoneNr=" + phoneNumber : "";
        url += "/" + provider + urlPhoneNr + ((ssn != null && !ssn.equals("")) ? phoneNumber != null ? "&ssn=" + ssn : "?ssn=" + ssn : "");

        ResponseIdentify response = (ResponseIdentify) Connection.sendRequest(new JsonRequest(new ResponseInitLogin(), Manager.getWalletString() + url, true), new ResponseIdentify(), 2);
        Log.i(TAG, "Got this response: " + response.toString());
        return response;
    }

    /**
     * Combines the identifyRedirect query rules with a SignRequest body holding the hash type and
     * body hash.
     */
    public static ResponseIdentify signRequestRedirect(String ssn, String hashTypeString, String bodyHash, String phoneNumber, String provider) {
        String url = "/user/redirect/signRequest";
        String urlPhoneNr = phoneNumber != null ? "?phoneNr=" + phoneNumber : "";
        url += "/" + provider + urlPhoneNr + ((ssn != null && !ssn.equals("")) ? phoneNumber != null ? "&ssn=" + ssn : "?ssn=" + ssn : "");

        ResponseIdentify response = (ResponseIdentify) Connection.sendRequest(new JsonRequest(new ResponseInitLogin(), Manager.getWalletString() + url, true, new SignRequest(hashTypeString, bodyHash)), new ResponseIdentify(), 2);
        Log.i(TAG, "Got this response: " + response.toString());
        return response;
    }

    /**
     * Redirect counterpart of authenticateCheckout; /checkout again precedes the optional ssn
     * query.
     */
    public static ResponseVerifyLoginOrRegister authenticateCheckoutRedirect(String ssn, RequestAuthenticate requestAuthenticate) {
        String url = "/user/redirect/authenticate";
        url += "/checkout";
        url += (ssn != null && !ssn.equals("")) ? "?ssn=" + ssn : "";
        ResponseVerifyLoginOrRegister response = (ResponseVerifyLoginOrRegister) Connection.sendRequest(new JsonRequest(new ResponseVerifyLoginOrRegister(), Manager.getWalletString() + url, true, requestAuthenticate), new ResponseVerifyLoginOrRegister(), 2);
        Log.i(TAG, "Got this response: " + response.toString());
        return response;
    }


    /**
     * Sends the profile body to <wallet>/user/ with the true flag and trailing 1. getUser reads
     * from the same path with no body and a null trailing argument.
     */
    public static JsonResponse completeProfile(CompleteProfileRequest completeProfileRequest, String ssn) {
        Log.i(TAG, "Uploading updated profile");
        JsonResponse response = Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/user/", true, completeProfileRequest), new JsonResponse(), 1);
        Log.i(TAG, "Got this response: " + response.toString());
        return response;
    }

    /**
     * Update the current user object
     */
    public static JsonResponse updateProfile(UpdateProfileRequest updateProfileRequest) {
        // Returns the helper's JsonResponse directly, with no cast to a more specific type.
        JsonResponse response = Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/user/profile", true, updateProfileRequest), new JsonResponse(), 1);
        Log.d(TAG, "Response: " + response.toString());
        return response;
    }


    /**
     * Unlike most methods here, this one does not log the reply; it returns it cast to
     * ResponseRegister.
     */
    public static ResponseRegister register(RequestRegister requestRegister) {
        ResponseRegister registerResponse = (ResponseRegister) Connection.sendRequest(new JsonRequest(new ResponseRegister(), Manager.getWalletString() + "/user/hce/register", true, requestRegister), new ResponseRegister(), 2);
        return registerResponse;
    }

    /**
     * Request for unregistering the current device
     */
    public static JsonResponse unRegister() {
        // Sends no body, passes a ResponseRegister as the expected type and 3 as the trailing
        // argument, and returns the result as a plain JsonResponse so no cast can fail.
        JsonResponse unregisterResponse = Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/user/hce/unregister", true), new ResponseRegister(), 3);
        return unregisterResponse;
    }

    /**
     * Nests the caller's JsonRequest as the body of a new request to /user/hce/pin.
     */
    public static JsonResponse changePin(JsonRequest changePasswordRequest, String orderRef) {
        JsonRequest req = new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/user/hce/pin", true, changePasswordRequest);
        // Must run before sendRequest, because the request object itself is what gets sent;
        // setting the order reference afterwards would not reach this call.
        req.setOrderRef(orderRef);
        JsonResponse changePinResponse = Connection.sendRequest(req, new ResponseRegister(), 2);
        Log.i(TAG, "Got this response: " + changePinResponse.toString());
        return changePinResponse;
    }

    /**
     * Reads the stored checkout reference at call time, once for the log and once for the query.
     * If Storage.getKey returns null, the query becomes authReference=null.
     */
    public static RetrieveCheckoutDataResponse retrieveCheckoutData() {
        Log.i(TAG, "BankID reference: " + Storage.getKey("BANKID_REFERENCE_FOR_CHECKOUT"));
        RetrieveCheckoutDataResponse retrieveCheckoutDataResponse = (RetrieveCheckoutDataResponse) Connection.sendRequest(new JsonRequest(new RetrieveCheckoutDataResponse(), Manager.getWalletString() + "/checkout?authReference=" + Storage.getKey("BANKID_REFERENCE_FOR_CHECKOUT"), true), new RetrieveCheckoutDataResponse(), null);
        Log.i(TAG, "Response : " + retrieveCheckoutDataResponse.toString());
        return retrieveCheckoutDataResponse;
    }

    /**
     * Sends the checkout body without the true flag that the retrieve and cancel calls pass.
     */
    public static JsonResponse checkout(CheckoutRequestWs requestCheckout) {
        JsonResponse jsonResponse = Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/checkout", requestCheckout), new JsonResponse(), 2);
        Log.i(TAG, "Response : " + jsonResponse.toString());
        return jsonResponse;
    }

    /**
     * Adds a shipping address by sending the request body to <wallet>/shippingaddress with the
     * trailing 2.
     */
    public static JsonResponse addDeliveryAddress(AddShippingAddressRequestWs addDeliveryAddress) {
        JsonResponse jsonResponse = Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/shippingaddress", addDeliveryAddress), new JsonResponse(), 2);
        Log.i(TAG, "Response : " + jsonResponse.toString());
        return jsonResponse;
    }

    /**
     * Puts the long id in the path, sends no body and passes 3, for example 15 gives
     * <wallet>/shippingaddress/15.
     */
    public static JsonResponse removeDeliveryAddress(long walletShippingAdress) {
        JsonResponse jsonResponse = Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/shippingaddress/" + walletShippingAdress), new JsonResponse(), 3);
        Log.i(TAG, "Response : " + jsonResponse.toString());
        return jsonResponse;
    }

    /**
     * The path id comes from the nested address inside the request, so a request without a nested
     * address throws before anything is sent.
     */
    public static JsonResponse editDeliveryAddress(AddShippingAddressRequestWs walletShippingAdress) {
        JsonResponse jsonResponse = Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/shippingaddress/" + walletShippingAdress.getWalletShippingAddress().getId(), walletShippingAdress), new JsonResponse(), 1);
        Log.i(TAG, "Response : " + jsonResponse.toString());
        return jsonResponse;
    }

    /**
     * Looks up the device language on every call, so the path <wallet>/richtext/<lang>/<type>
     * follows the current language.
     */
    public static RetrieveLicenseResponse getLicense(String type) {
        String lang = DeviceUtil.getLanguage();
        RetrieveLicenseResponse retrieveLicenseResponse = (RetrieveLicenseResponse) Connection.sendRequest(new JsonRequest(new RetrieveLicenseResponse(), Manager.getWalletString() + "/richtext/" + lang + "/" + type, true), new RetrieveLicenseResponse(), null);
        Log.i(TAG, "Response : " + retrieveLicenseResponse.toString());
        return retrieveLicenseResponse;
    }

    /**
     * Reads the current user from the same path completeProfile writes to, with the true flag and
     * no body.
     */
    public static RetrieveUserResponse getUser() {
        RetrieveUserResponse retrieveUserResponse = (RetrieveUserResponse) Connection.sendRequest(new JsonRequest(new RetrieveUserResponse(), Manager.getWalletString() + "/user/", true), new RetrieveUserResponse(), null);
        Log.i(TAG, "Response : " + retrieveUserResponse.toString());
        return retrieveUserResponse;
    }

    /**
     * Returns a response only when it passes ResponseValidator.isSyncValidate; a rejected response
     * or any exception yields null, so callers cannot tell the two cases apart.
     */
    public static ResponseSync sync() {
        try {
            // The request template is a plain JsonResponse while the cast targets ResponseSync; a
            // failed cast would be caught below and also turn into null.
            ResponseSync syncResponse = (ResponseSync) Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/user/hce/sync", true), new ResponseSync(), null);
            Log.i(TAG, "Response from sync: " + syncResponse.toString());

            if (ResponseValidator.isSyncValidate(syncResponse)) {
                return syncResponse;
            } else {
                return null;
            }
        } catch (Exception ex) {
            // Catches every Exception, including a NullPointerException from logging a null
            // result, and falls through to the final return null.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike most methods, this one inspects the status fields before returning anything typed.
     */
    public static CardUrlResponse getCardUrl() {
        JsonResponse jsonResponse = Connection.sendRequest(new JsonRequest(new CardUrlResponse(), Manager.getWalletString() + "/card/addCard", true), new CardUrlResponse(), null);
        Log.i(TAG, "Response : " + jsonResponse.toString() + " statusCode: " + jsonResponse.getStatusCodeFromServer() + " " + jsonResponse.getStatusCode() + " " + jsonResponse.getStatusMessage());

        CardUrlResponse cardUrl = null;
        // The null check comes first because comparing a null Integer with 200 would throw on
        // unboxing; status 200 returns the received object cast to CardUrlResponse.
        if (jsonResponse.getStatusCode() != null && jsonResponse.getStatusCode() == 200) {
            cardUrl = (CardUrlResponse) jsonResponse;
            Log.i(TAG, "Response : " + cardUrl.toString() + " statusCode: " + cardUrl.getStatusCodeFromServer());
        } else if (jsonResponse.getStatusCodeFromServer() != null && jsonResponse.getStatusCodeFromServer() == 1295) {
            cardUrl = new CardUrlResponse();
            cardUrl.setUrl(null);
            cardUrl.setStatusCode(400);
            cardUrl.setStatusCodeFromServer(jsonResponse.getStatusCodeFromServer());
        }
        // Null when the status is neither 200 nor accompanied by server code 1295, e.g. status 500
        // with server code 100.
        return cardUrl;
    }

    /**
     * Sends no body, only the card id in the path, with the true flag and a trailing 3.
     */
    public static JsonResponse removeCard(String cardId) {
        JsonResponse cardRemoveResponse = Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/card/" + cardId, true), new JsonResponse(), 3);
        Log.i(TAG, "Response : " + cardRemoveResponse.toString());
        return cardRemoveResponse;
    }

    /**
     * Sends the update body to <wallet>/card/<cardId> with the trailing 1 and returns the helper's
     * result without casting it.
     */
    public static JsonResponse updateCard(UpdateCardRequestWs updateCardRequestWs, long cardId) {
        Log.i(TAG, "Request information: " + updateCardRequestWs.toString());
        JsonResponse updateCardResponse = Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/card/" + cardId, updateCardRequestWs), new JsonResponse(), 1);
        Log.i(TAG, "Response: " + updateCardRequestWs.toString());
        return updateCardResponse;
    }

    /**
     * Returns null unless the status code is 200, so callers must treat null as any failure,
     * including a missing status.
     */
    public static RetrieveAllGraphicsResponseWs retrieveAllGraphicsResponseWs() {
        JsonResponse allGraphicsResponse = Connection.sendRequest(new JsonRequest(new RetrieveAllGraphicsResponseWs(), Manager.getWalletString() + "/card/graphics"), new RetrieveAllGraphicsResponseWs(), null);
        RetrieveAllGraphicsResponseWs allGraphicsResponseWs = null;
        if (allGraphicsResponse.getStatusCode() != null && allGraphicsResponse.getStatusCode() == 200) {
            allGraphicsResponseWs = (RetrieveAllGraphicsResponseWs) allGraphicsResponse;
            Log.i(TAG, "Response: " + allGraphicsResponseWs.toString());
        }
        return allGraphicsResponseWs;
    }

    /**
     * The width string is appended verbatim, so "480" gives <wallet>/card/graphics/url?width=480;
     * results are filtered to status 200 like retrieveAllGraphicsResponseWs.
     */
    public static RetrieveAllGraphicsResponseWs retrieveAllGraphicUrlsResponseWs(String width) {
        JsonResponse allGraphicsResponse = Connection.sendRequest(new JsonRequest(new RetrieveAllGraphicsResponseWs(), Manager.getWalletString() + "/card/graphics/url?width=" + width), new RetrieveAllGraphicsResponseWs(), null);
        RetrieveAllGraphicsResponseWs allGraphicsResponseWs = null;
        if (allGraphicsResponse.getStatusCode() != null && allGraphicsResponse.getStatusCode() == 200) {
            allGraphicsResponseWs = (RetrieveAllGraphicsResponseWs) allGraphicsResponse;
            Log.i(TAG, "Response: " + allGraphicsResponseWs.toString());
        }
        return allGraphicsResponseWs;
    }

    /**
     * Plain read of <wallet>/config; the result is cast and logged without any status check.
     */
    public static RetrieveConfigurationResponseWs retrieveConfigurationResponseWs() {
        RetrieveConfigurationResponseWs responseConfig = (RetrieveConfigurationResponseWs) Connection.sendRequest(new JsonRequest(new RetrieveConfigurationResponseWs(), Manager.getWalletString() + "/config"), new RetrieveConfigurationResponseWs(), null);
        Log.i(TAG, "Response: " + responseConfig.toString());
        return responseConfig;
    }

    /**
     * Same as retrieveConfigurationResponseWs but on the /config/pkCertificate path, with its own
     * response type.
     */
    public static RetrieveConfigurationPkCertResponseWs retrieveConfigurationPkCertResponseWs() {
        RetrieveConfigurationPkCertResponseWs responseConfig = (RetrieveConfigurationPkCertResponseWs) Connection.sendRequest(new JsonRequest(new RetrieveConfigurationPkCertResponseWs(), Manager.getWalletString() + "/config/pkCertificate"), new RetrieveConfigurationPkCertResponseWs(), null);
        Log.i(TAG, "Response: " + responseConfig.toString());
        return responseConfig;
    }

    /**
     * Sends the token request body to <wallet>/user/push/token with the trailing 2.
     */
    public static JsonResponse registerPushToken(RegisterPushTokenRequestWs registerPushTokenRequestWs) {
        JsonResponse registerPushTokenResponse = Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/user/push/token", registerPushTokenRequestWs), new JsonResponse(), 2);
        Log.i(TAG, "Response for register token: " + registerPushTokenResponse.toString());
        return registerPushTokenResponse;
    }

    /**
     * The guid becomes the final path segment, so each notification is fetched individually by its
     * identifier.
     */
    public static PushNotificationMessage retrievePushNotificationMessage(String guid) {
        PushNotificationMessage message = (PushNotificationMessage) Connection.sendRequest(new JsonRequest(new PushNotificationMessage(), Manager.getWalletString() + "/user/push/" + guid), new PushNotificationMessage(), null);
        Log.i(TAG, "Response: " + message.toString());
        return message;
    }

    /**
     * The card reference is appended as the last path segment of /user/hce/redigitalizeCard/.
     */
    public static RedigitalizeResponseWs reDigitalize(String cardReference) {
        RedigitalizeResponseWs redigitalizeResponse = (RedigitalizeResponseWs) Connection.sendRequest(new JsonRequest(new RedigitalizeResponseWs(), Manager.getWalletString() + "/user/hce/redigitalizeCard/" + cardReference), new RedigitalizeResponseWs(), null);
        Log.i(TAG, "Got this response: " + redigitalizeResponse.toString());
        return redigitalizeResponse;
    }

    /**
     * Takes the reference from the caller instead of Storage, unlike retrieveCheckoutData on the
     * same path, and returns without logging.
     */
    public static JsonResponse cancelCheckout(String authReference) {
        JsonResponse cancelCheckoutResponse = Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/checkout?authReference=" + authReference, true), new JsonResponse(), 3);
        return cancelCheckoutResponse;
    }

    /**
     * Sends the token history request body with the trailing 2 and returns the cast result without
     * logging it.
     */
    public static RetrieveTransactionHistoryForTokenResponse getTransactionForTokens(RetrieveTransactionHistoryForTokenRequest transactionHistoryForTokenRequest) {
        RetrieveTransactionHistoryForTokenResponse transactionHistoryForTokenResponse =
                (RetrieveTransactionHistoryForTokenResponse) Connection.sendRequest(new JsonRequest(new RetrieveTransactionHistoryForTokenResponse(), Manager.getWalletString() + "/transactionhistory/hce/tokens", transactionHistoryForTokenRequest), new RetrieveTransactionHistoryForTokenResponse(), 2);
        return transactionHistoryForTokenResponse;
    }

    /**
     * Appends the language to the static gift card prefix, so lang sv gives giftcard/<wallet>/sv.
     */
    public static ResponseGiftCards getGiftCards(String lang) {
        String url = GET_GIFT_CARDS + lang;
        ResponseGiftCards responseGiftCards = (ResponseGiftCards) ResursConnection.sendRequest(new JsonRequest(new ResponseGiftCards(), url), new ResponseGiftCards(), null);
        Log.i(TAG, "Got this response: " + responseGiftCards.toString());
        return responseGiftCards;
    }

    /**
     * Uses the chains path exactly as captured at class initialization, with nothing appended.
     */
    public static ResponseGiftCardsChains getGiftCardsChains() {
        String url = GET_GIFT_CARDS_CHAINS;
        ResponseGiftCardsChains responseGiftCardsChains = (ResponseGiftCardsChains) ResursConnection.sendRequest(new JsonRequest(new ResponseGiftCardsChains(), url), new ResponseGiftCardsChains(), null);
        Log.i(TAG, "Got this response: " + responseGiftCardsChains.toString());
        return responseGiftCardsChains;
    }

    /**
     * Same path shape as getGiftCards; it differs only in carrying a RequestAddCard body and the
     * trailing 2.
     */
    public static JsonResponse addGiftCard(String lang, RequestAddCard requestAddCard) {
        String url = ADD_GIFT_CARD + lang;
        JsonResponse responseAddGiftCard = ResursConnection.sendRequest(new JsonRequest(new JsonResponse(), url, requestAddCard), new JsonResponse(), 2);
        Log.i(TAG, "Got this response: " + responseAddGiftCard.toString());
        return responseAddGiftCard;
    }

    /**
     * The int id is appended to the prefix, so 12 gives giftcard/<wallet>/12, with no body and a
     * trailing 3.
     */
    public static JsonResponse deleteGiftCard(int id) {
        String url = DELETE_GIFT_CARD + id;
        JsonResponse responseDeleteGiftCard = ResursConnection.sendRequest(new JsonRequest(new JsonResponse(), url), new JsonResponse(), 3);
        Log.i(TAG, "Got this response: " + responseDeleteGiftCard.toString());
        return responseDeleteGiftCard;
    }

    /**
     * Loyalty calls go through Connection, while gift card calls use the second helper; the path
     * is the captured loyalty card prefix.
     */
    public static ResponseLoyaltyCards getLoyaltyCards() {
        String url = GET_LOYALTY_CARD;
        ResponseLoyaltyCards responseLoyaltyCards = (ResponseLoyaltyCards) Connection.sendRequest(new JsonRequest(new ResponseLoyaltyCards(), url), new ResponseLoyaltyCards(), null);
        Log.i(TAG, "Got this response: " + responseLoyaltyCards.toString());
        return responseLoyaltyCards;
    }

    /**
     * Shares the list path with getLoyaltyCards and differs only in the body and the trailing 2.
     */
    public static JsonResponse addLoyaltyCards(RequestAddLoyaltyCard requestAddLoyaltyCard) {
        String url = GET_LOYALTY_CARD;
        JsonResponse responseLoyaltyCards = Connection.sendRequest(new JsonRequest(new JsonResponse(), url, requestAddLoyaltyCard), new JsonResponse(), 2);
        Log.i(TAG, "Got this response: " + responseLoyaltyCards.toString());
        return responseLoyaltyCards;
    }

    /**
     * Adds a slash and the id, so 4 gives <wallet>/user/loyaltycards/4, and passes 3 with no body.
     */
    public static JsonResponse deleteLoyaltyCards(int id) {
        String url = GET_LOYALTY_CARD + "/" + id;
        JsonResponse responseLoyaltyCards = Connection.sendRequest(new JsonRequest(new JsonResponse(), url), new JsonResponse(), 3);
        Log.i(TAG, "Got this response: " + responseLoyaltyCards.toString());
        return responseLoyaltyCards;
    }

    /**
     * Same path as deleteLoyaltyCards, but with a RequestUpdateLoyaltyCard body and a trailing 1.
     */
    public static JsonResponse updateLoyaltyCards(int id, RequestUpdateLoyaltyCard requestUpdateLoyaltyCard) {
        String url = GET_LOYALTY_CARD + "/" + id;
        JsonResponse responseLoyaltyCards = Connection.sendRequest(new JsonRequest(new JsonResponse(), url, requestUpdateLoyaltyCard), new JsonResponse(), 1);
        Log.i(TAG, "Got this response: " + responseLoyaltyCards.toString());
        return responseLoyaltyCards;
    }

    /**
     * Reads the card types from the separately captured types path.
     */
    public static ResponseLoyaltyCardTypes getTypesLoyaltyCards() {
        String url = GET_LOYALTY_CARD_TYPES;
        ResponseLoyaltyCardTypes responseLoyaltyCards = (ResponseLoyaltyCardTypes) Connection.sendRequest(new JsonRequest(new ResponseLoyaltyCardTypes(), url), new ResponseLoyaltyCardTypes(), null);
        Log.i(TAG, "Got this response: " + responseLoyaltyCards.toString());
        return responseLoyaltyCards;
    }

    /**
     * Returns the helper's result directly without logging it, sending the body with the true flag
     * and a trailing 1.
     */
    public static JsonResponse updateRNSInfo(RequestUpdateRNSInfo requestUpdateRNSInfo){
        return Connection.sendRequest(new JsonRequest(new JsonResponse(), Manager.getWalletString() + "/user/hce/updateRnsInfo", true, requestUpdateRNSInfo), new JsonResponse(), 1);
    }

}
