package com.ralvavio.hce.communication;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralvavio.hce.BuildConfig;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.security.SecurityGenerator;
import com.ralvavio.hce.communication.security.TLSSocketFactory;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

/**
 * Builds, signs and sends one HTTPS JSON request, then parses the reply into the caller's response
 * type.
 */
public class Connection {


    private static final String TAG = Connection.class.getSimpleName();


    /**
     * A null typeOfRequest means GET. The reply is parsed into the runtime class of response, so
     * pass an instance of the expected type. On IOException, whatever response holds at that point
     * is returned without checkForSuccess.
     */
    public static JsonResponse sendRequest(JsonRequest request, JsonResponse response, Integer typeOfRequest) {
        String dataToMac = "";
        int versionNumber = 2;


        final String PARTNER_URL_APPENDIX = Manager.getText(R.string.PARTNER_ENDPOINT);

        // With the version fixed at 2, this gives PARTNER_ENDPOINT + "/wallet/rest/mobile/v2/".
        String endpoint = PARTNER_URL_APPENDIX + "/wallet/rest/mobile/v" + String.valueOf(versionNumber) + "/";
        HttpsURLConnection conn = null;
        try {
            URL url = null;
            try {

                // The server base is picked from the build flavor once and kept in
                // Manager.JSON_SERVER. A flavor other than PROD, QA or DEV leaves it null.
                if (Manager.JSON_SERVER == null) {

                    if (BuildConfig.BUILD_FLAVOR.equals("PROD")) {
                        Manager.JSON_SERVER = Manager.getText(R.string.RALVAVIO_SERVER_URL_PROD);

                    } else if (BuildConfig.BUILD_FLAVOR.equals("QA")) {
                        Manager.JSON_SERVER = Manager.getText(R.string.RALVAVIO_SERVER_URL_QA);


                    } else if (BuildConfig.BUILD_FLAVOR.equals("DEV")) {
                        Manager.JSON_SERVER = Manager.getText(R.string.RALVAVIO_SERVER_URL_DEV);
                    }
                }
                if (request.getSpecialRequestUrl() == null) {
                    url = new URL(Manager.JSON_SERVER + endpoint);
                    // Only the path enters the MAC, not the server host, so the signed text is the
                    // same whichever server is used.
                    dataToMac = endpoint;

                } else {
                    url = new URL(Manager.JSON_SERVER + endpoint + request.getSpecialRequestUrl());
                    dataToMac = endpoint + request.getSpecialRequestUrl();
                    Log.d(TAG, "This is the whole url: " + url);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "This is whole url: " + url);
            if (url != null) {
                conn = (HttpsURLConnection) url.openConnection();
            }

            // Stays empty for GET and DELETE, so their MAC text has no body part.
            String send = "";

            if (conn != null) {
                try {
                    conn.setSSLSocketFactory(new TLSSocketFactory());
                } catch (KeyManagementException | NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                conn.setRequestProperty("Content-Type", "application/json");

                // 2 = POST, 1 = PUT, 3 = DELETE, anything else = GET
                if (typeOfRequest != null
                        && (typeOfRequest == 2 || typeOfRequest == 1)) {
                    if (typeOfRequest == 2) {
                        conn.setRequestMethod("POST");
                    } else {
                        conn.setRequestMethod("PUT");
                    }

                    conn.setDoOutput(true);

                    if (request.getjSONObject() != null) {
                        send = new Gson().toJson(request.getjSONObject());
                    }

                    Log.i(TAG, "Sending: " + send);
                } else {
                    if (typeOfRequest != null && typeOfRequest == 3) {
                        conn.setRequestMethod("DELETE");
                    } else {
                        conn.setRequestMethod("GET");
                    }
                }

                // Headers must be set before getOutputStream or getResponseCode. Both open the
                // connection, and header changes after that are rejected.
                conn = addHeader(request, conn, send, dataToMac);

                Log.i(TAG, "Request sent " + request.toString());
                OutputStream os;
                if (typeOfRequest != null
                        && (typeOfRequest == 2 || typeOfRequest == 1)) {
                    os = conn.getOutputStream();
                    os.write(send.getBytes());
                    os.flush();
                    os.close();
                }

                long result = conn.getResponseCode();
                Log.i(TAG, "Request sent with response code " + result + "   for request " + request.toString());
                InputStreamReader inputStreamreader;
                // For codes of 400 and above, getInputStream throws, so the body is read from the
                // error stream instead.
                if (result < 400) {
                    inputStreamreader = new InputStreamReader(conn.getInputStream());
                } else {
                    InputStream errorStream = conn.getErrorStream();
                    inputStreamreader = new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
                }
                BufferedReader br = new BufferedReader(inputStreamreader);
                StringBuilder textBuilder = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    textBuilder.append(line + "\n");
                }
                br.close();
                String responseBody = textBuilder.toString();

                Log.i(TAG, "Response from server: " + responseBody + "");

                JsonResponse passedResponse = response;
                try {
                    // Gson returns null for an empty body, which is handled below. On a syntax
                    // error, response keeps the object passed in.
                    response = new Gson().fromJson(responseBody, response.getClass());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                // Callers cast the result to the class they passed, so an empty body keeps it too.
                if (response == null) {
                    response = passedResponse;
                }

                // Keep the status code parsed from the body before overwriting it with the HTTP code
                response.setStatusCodeFromServer(response.getStatusCode() != null ? response.getStatusCode() : 0);
                response.setStatusCode((int) result);

                Log.i(TAG, "Status code:  " + response.getStatusCode() + " status code from server: " + response.getStatusCodeFromServer());
            }

            response.checkForSuccess();

            Log.i(TAG, response.toString() + " Code : [" + response.getStatusCode() + "] Message ["
                    + response.getStatusMessage() + "]");

            try {
                Map<String, List<String>> map = conn.getHeaderFields();
                if (map != null) {
                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {

                        Log.i(TAG, "Headers Key [" + entry.getKey() + "] ,Value [" + entry.getValue() + "]");
                    }
                }
            } catch (NullPointerException e) {
                Log.i(TAG, "Something went wrong, no headers in the response");
            }
            return response;

        } catch (IOException e) {
            Log.e(TAG, "Error sending request", e);
            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;

    }

    private static HttpsURLConnection addHeader(JsonRequest request, HttpsURLConnection connectionRequest, String sendText, String dataToMac) {
        String appInfo;


        // The same time value goes into X-TIMESTAMP, so the receiver can rebuild the signed text.
        long time = System.currentTimeMillis();

        appInfo = Manager.getAppInfo().getJsonObject().toString();
        // The parts are joined with no separators: timestamp, app info JSON, body, endpoint path.
        // For example "123" + "{...}" + "" + ".../v2/".
        String text = time + appInfo + sendText + dataToMac;
        Log.i(TAG, "Data to mac: " + text);
        String signature = getSignature(text, PurchaseUtil.getPin());

        // The signature is computed for every request but sent only when the request asks for it.
        if (request.isSendAuthenticationHeader()) {
            connectionRequest.setRequestProperty("authorization", "PAAPPA " + signature);
        }
        if (request.getOrderRef() != null) {
            Log.i(TAG, "Adding order ref to request : " + request.getOrderRef());
            connectionRequest.setRequestProperty("X-ORDER-REF", request.getOrderRef());
        }

        connectionRequest.setRequestProperty("X-APPINFO", Manager.getAppInfo().getJsonObject().toString());
        connectionRequest.setRequestProperty("X-WEBSERVICEVERSION", "0.1");
        connectionRequest.setRequestProperty("X-TIMESTAMP", "" + time);

        return connectionRequest;
    }

    /**
     * The key comes from the PIN if there is one, otherwise from kd, otherwise from a fresh salt.
     * The result is Base64 of personId + ":" + hex HMAC. It is null if the MAC cannot be built.
     */
    private static String getSignature(String text, String pin) {
        String signature = null;
        try {
            byte[] key;
            if (pin != null) {
                Log.i(TAG, "Macing with pin");
                // The return value isn't used. The key is read back through getKsString
                // afterwards.
                SecurityGenerator.generateKsSHA256(pin);
                key = SecurityGenerator.getKsString().getBytes("UTF-8");
            } else if (Manager.getKd() != null) {
                key = Manager.getKd().getBytes("UTF-8");
            } else {
                Log.i(TAG, "Did not get a hold of kd");
                key = SecurityGenerator.generateSalt();
            }


            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret = new SecretKeySpec(key, "HmacSHA256");
            mac.init(secret);
            byte[] digest = mac.doFinal(text.getBytes());
            String macText = Manager.bytesToHexString(digest);
            // NO_WRAP keeps the value on one line, as an HTTP header value requires.
            signature = Base64.encodeToString((Manager.getPersonId() + ":" + macText).getBytes("UTF-8"), Base64.NO_WRAP);

        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return signature;
    }
}
