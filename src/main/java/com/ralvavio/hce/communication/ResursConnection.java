package com.ralvavio.hce.communication;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.security.SecurityGenerator;
import com.ralvavio.hce.communication.security.TLSSocketFactory;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.util.Storage;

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
 * Sends one JSON request to the partner wallet REST API over HTTPS and maps the reply onto the
 * class of the passed response.
 */
public class ResursConnection {
  private static final String TAG = ResursConnection.class.getSimpleName();

  /**
   * type picks the verb: 2 is POST, 1 is PUT, 3 is DELETE, and null or any other value is GET. If
   * an IOException is thrown first, the passed response is returned unchanged.
   */
  public static JsonResponse sendRequest(JsonRequest jsonRequest, JsonResponse response, Integer type) {
    String signData = "";
    HttpsURLConnection con = null;

    String partnerEndpoint = Manager.getText(R.string.PARTNER_ENDPOINT);

    String apiVersion = String.valueOf(1);
    // Example: with apiVersion 1 the path is the partner endpoint followed by
    // "/wallet/rest/resurs/v1/".
    String apiURL = partnerEndpoint + "/wallet/rest/resurs/v" + apiVersion +"/";
    try {
      URL url = null;

      try {
        // The server base is resolved once and cached in Manager.JSON_SERVER, and later calls
        // reuse it.
        if(Manager.JSON_SERVER == null) {
            if ("PROD".equals("PROD")) {
              Manager.JSON_SERVER = Manager.getText(R.string.RALVAVIO_SERVER_URL_PROD);
            } else if ("PROD".equals("QA")) {
              Manager.JSON_SERVER = Manager.getText(R.string.RALVAVIO_SERVER_URL_QA);
            } else if ("PROD".equals("DEV")) {
              Manager.JSON_SERVER = Manager.getText(R.string.RALVAVIO_SERVER_URL_DEV);
            }
        }

        if (jsonRequest.getSpecialRequestUrl() == null) {
          url = new URL(Manager.JSON_SERVER + apiURL);
          // signData holds only the path, not the host. It is part of the MAC input, and addHeader
          // also checks it for "graphics".
          signData += apiURL;
        } else {
          url = new URL(Manager.JSON_SERVER + apiURL + jsonRequest.getSpecialRequestUrl());
          signData += apiURL + jsonRequest.getSpecialRequestUrl();


          Log.d(TAG, "This is the whole url: " + url);
        }
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }

      if (url != null) {
        con = (HttpsURLConnection) url.openConnection();
      }
      String jsonString = "";
      if (con != null) {
        try {
            con.setSSLSocketFactory(new TLSSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        con.setRequestProperty("Content-Type", "application/json");
	    /*
	     * POST / PUT
	     */
        if (type != null && (type == 2 || type == 1)) { //Post json = 2 Put json = 1
          String method = "POST";
          if (type == 2) {
              method = "POST";
          } else {
              method = "PUT";
          }
          con.setRequestMethod(method);
          con.setDoOutput(true);

          if (jsonRequest.getjSONObject() != null) {
            jsonString = new Gson().toJson(jsonRequest.getjSONObject());
          }

          Log.i(TAG, "Sending: " + jsonString);
        }
	    /*
	     * Delete
	     */
        else if (type != null && type == 3) {
          con.setRequestMethod("DELETE");
        }
	    /*
	     * GET
	     */
        else {
          con.setRequestMethod("GET");
        }

        // Headers are added only after jsonString is built, because the signature covers the body.
        // For GET and DELETE the body part is the empty string.
        con = addHeader(jsonRequest, con, jsonString, signData);

	    /*
	     * Send request to server
	     */
        if (type != null && (type == 2 || type == 1)) { //Post Json = 2 Put json = 1
          OutputStream os = con.getOutputStream();
          os.write(jsonString.getBytes());
          os.flush();
          os.close();
        }

        // getResponseCode sends the request if it has not been sent yet.
        long result = con.getResponseCode();

        Log.i(TAG, "Request sent with result " + result);
        InputStreamReader inputStreamreader = null;
        // Codes of 400 and above expose their body only through getErrorStream; getInputStream
        // throws for them.
        if (result < 400) //If success then handle getInputStream else handle getErrorStream.
        {
          inputStreamreader = new InputStreamReader(con.getInputStream());
        } else {
          InputStream errorStream = con.getErrorStream();
          inputStreamreader = new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
        }
        BufferedReader br = new BufferedReader(inputStreamreader);
        String line = null;
        StringBuilder sb = new StringBuilder();

	    /*
	     * read response
	     */
        try {
          while ((line = br.readLine()) != null) {
            // Every line gets "\n" appended, the last one included.
            sb.append(line + "\n");
          }
        } finally {
          br.close();
        }
        String responseBody = sb.toString();

        Log.i(TAG, "Response from server: " + responseBody);

	      /*
	       * convert response to object
	       */

        JsonResponse passedResponse = response;
        try {
        response = new Gson().fromJson(responseBody, response.getClass());
        } catch (JsonSyntaxException e) {
          e.printStackTrace();
        }

        // An empty body makes Gson return null, so the passed object takes its place, as it does
        // on a syntax error. Callers cast the result to the class they passed.
        if (response == null)
            response = passedResponse;

        // The body's own statusCode moves to statusCodeFromServer (null when absent, so the HTTP
        // code alone decides success) before the HTTP code overwrites statusCode.
        response.setStatusCodeFromServer(response.getStatusCode());
        response.setStatusCode((int) result);
        Log.i(TAG, "Status code:  " + response.getStatusCode() + " status code from server: " + response.getStatusCodeFromServer());
      }

      response.checkForSuccess(); //set false/true if success.

      Log.i(TAG, response.toString() + " Code : [" + response.getStatusCode() + "] Message [" + response.getStatusMessage() + "]");
      try {
        Map<String, List<String>> map = con.getHeaderFields();
        if (map != null) {
          for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            Log.i(TAG, "Headers Key [" + entry.getKey() + "] ,Value [" + entry.getValue() + "]");
          }

        }
      } catch (NullPointerException e) {
        Log.i(TAG, "Something went wrong, no headers in the response");
      }
    } catch (IOException e) {
      Log.e(TAG, "Error sending request", e);
      if (con != null) {
        con.disconnect();
      }
    }

    return response;
  }

  /**
   * X-TIMESTAMP and X-APPINFO carry the same time and app info that went into the MAC, so the
   * headers match the signed data.
   */
  private static HttpsURLConnection addHeader(JsonRequest request, HttpsURLConnection con, String jsonString, String signData) {
    long currentTime = System.currentTimeMillis();

    String appInfo = Manager.getAppInfo().getJsonObject().toString();
    String message = jsonString;
    String timeStamp = "" + currentTime;

    // The order is timestamp, app info JSON, body, then path. Changing the order or any part
    // changes the signature.
    String dataToMac = timeStamp + appInfo + message + signData;
    Log.i(TAG, "Data to mac: " + dataToMac);

    String signature = getSignature(dataToMac, PurchaseUtil.getPin());

    if (request.isSendAuthenticationHeader()) {
      con.setRequestProperty("authorization", "PAAPPA " + signature);
    }

    if(request.getOrderRef() != null) {
      Log.i(TAG, "Adding order ref to request : " +request.getOrderRef());
      con.setRequestProperty("X-ORDER-REF", request.getOrderRef());
    }
    con.setRequestProperty("X-APPINFO", Manager.getAppInfo().getJsonObject().toString());
    con.setRequestProperty("X-WEBSERVICEVERSION", "0.1");
    con.setRequestProperty("X-TIMESTAMP", "" + currentTime);



    // Only paths containing "graphics" send If-Modified-Since, taken from the stored
    // CARD_GRAPHIC_LAST_MODIFIED value.
    if (signData.contains("graphics")) {
      String lastModified = Storage.getKey("CARD_GRAPHIC_LAST_MODIFIED");
      if (lastModified != null) {
        con.setRequestProperty("If-Modified-Since", lastModified);
      }
    }
    return con;
  }


  /**
   * The key is derived from the pin when one exists, otherwise Manager.getKd() is used, otherwise
   * a newly generated salt. The result is the Base64 of "personId:hexMac", or null if the MAC
   * cannot be built.
   */
  private static String getSignature(String dataToMac, String pin) {
    String signature = null;
    try {
      byte[] ks;
      if (pin != null) {
        Log.i(TAG, "Macing with pin");
        SecurityGenerator.generateKsSHA256(pin);
        ks = SecurityGenerator.getKsString().getBytes("UTF-8");
      } else if (Manager.getKd() != null) {
        ks = Manager.getKd().getBytes("UTF-8");
      } else {
        Log.i(TAG, "Did not get a hold of kd");
        ks = SecurityGenerator.generateSalt();
      }

      Mac sha256_HMAC = Mac.getInstance("HmacSHA256");


      SecretKeySpec secret_key = new SecretKeySpec(ks, "HmacSHA256");


      sha256_HMAC.init(secret_key);


      byte[] full_line_sha256 = sha256_HMAC.doFinal(dataToMac.getBytes());


      //byte to hexadecimal

      String hex_shaline = Manager.bytesToHexString(full_line_sha256);

      //prefix with PersonId
      String preSign = Manager.getPersonId() + ":" + hex_shaline;

      // NO_WRAP keeps the value on one line, which an HTTP header value needs.
      signature = Base64.encodeToString(preSign.getBytes("UTF-8"), Base64.NO_WRAP);


    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return signature;
  }
}
