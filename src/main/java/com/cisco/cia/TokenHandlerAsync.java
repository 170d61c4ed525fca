/*
 * Sends one form POST on a background thread and reads the reply body. It then parses the body as
 * JSON and puts four token fields, each encrypted through Security, into a map. onPostExecute
 * hands that map to the delegate together with the HTTP status. Status and body live in instance
 * fields that doInBackground writes and later steps read, relying on AsyncTask's ordering between
 * the background and main threads. The delegate must be set before execute, because onPostExecute
 * calls it without a null check.
 */
package com.cisco.cia;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenHandlerAsync extends AsyncTask<String, Void, HashMap<String, String>> {

    /**
     * Receives the result; TokenHandler sets it before calling execute.
     */
    public Callback delegate = null;

    /**
     * Holds the encrypted token values and is passed to the delegate in place of doInBackground's
     * return value.
     */
    Map<String, String> eTokens = new HashMap<>();
    /**
     * Stays 0 when the request throws before a status is read.
     */
    int httpCodeResponse;
    String responseData = "";

    @Override
    protected void onPreExecute() {

    }

    /**
     * params[0] is the endpoint URL and params[1] the already form-encoded body.
     */
    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        Log.d(Constants.LOG_TAG, params[0]);
        URL url;
        HttpsURLConnection conn = null;
        DataOutputStream wr = null;
        BufferedReader in = null;
        HttpResponse httpResponse = new HttpResponse();

        try {

            url = new URL(params[0]);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches (false);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.connect();

            wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(params[1]);
            wr.flush();
            wr.close();

            int httpCode = conn.getResponseCode();


            // For an error status the body arrives on the error stream, so that stream is read in
            // place of the input stream; either way the text ends up in responseData.
            if (conn.getErrorStream() != null) {
                in = new BufferedReader( new InputStreamReader(conn.getErrorStream(), "UTF-8"));

            } else {
                in = new BufferedReader( new InputStreamReader(conn.getInputStream(), "UTF-8"));
            }

            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine drops line breaks, so a multi-line body is joined into one line, which does
            // not affect the JSON parse below.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }

            httpResponse.responseCode = httpCode;
            httpResponse.responseData = response.toString();

            httpCodeResponse = httpCode;
            responseData = response.toString();
            conn.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (ProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // These closes release the stream and connection when an exception cut the try block
            // short; closing an already closed stream again has no effect.
            if (wr != null) {
                try { wr.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            if (in != null) {
                try { in.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Runs even after a failed request: an empty responseData makes JSONObject throw
        // JSONException, which is caught and leaves eTokens empty.
        try {
            Security sEncrypt = new Security();
            sEncrypt.createNewKeys();

            JSONObject tokenJSONObject = new JSONObject(responseData.toString());
            JSONObject jObject = new JSONObject(responseData.toString());
            String jsonName  = jObject.toString(2);

            // All four getString calls run before any put, so a body missing any key throws first
            // and eTokens ends up holding all four values or none.
            String encryptedAccessToken = sEncrypt.encryptString("AndroidKeyStore", tokenJSONObject.getString("access_token"));
            String encryptedRefreshToken = sEncrypt.encryptString("AndroidKeyStore", tokenJSONObject.getString("refresh_token"));
            String encryptedTokenType = sEncrypt.encryptString("AndroidKeyStore", tokenJSONObject.getString("token_type"));
            // getString turns a numeric expires_in such as 3600 into the string "3600" before it
            // is encrypted.
            String encryptedExpiresIn = sEncrypt.encryptString("AndroidKeyStore", tokenJSONObject.getString("expires_in"));

            eTokens.put("access_token", encryptedAccessToken);
            eTokens.put("refresh_token", encryptedRefreshToken);
            eTokens.put("token_type", encryptedTokenType);
            eTokens.put("expires_in", encryptedExpiresIn);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is always null; onPostExecute ignores it and reads eTokens instead.
        return null;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {
        // Runs on the main thread; the status is 0 if no response was read.
        delegate.token(httpCodeResponse, (HashMap<String, String>)eTokens);
    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

    };
 }
