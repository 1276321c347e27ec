/*
 * Posts a purchase's package name, signature and signed JSON to a verify URL on a background
 * thread and reports an ErrorType to a listener on the UI thread. doInBackground builds the body
 * with genContent, sends it through excutePost and reads a 200 response fully. It then maps the
 * response's errorCode: a positive code gives SERVER_VERIFY_ERROR, zero or negative gives NONE.
 * I/O failures give TIMEOUT, and non-200 responses or other exceptions leave UNKNOWN.
 * onPostExecute hands the result to the listener.
 */
package com.game.billing;

import android.os.AsyncTask;

import com.melverio.dungeon.UnityHelper;
import com.game.utils.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseVerifyTask extends AsyncTask<Void, Void, ErrorType> {

    /**
     * In milliseconds, used for both the connect and read timeouts, so each phase may wait up to
     * 10 seconds.
     */
    private static final int HTTP_TIMEOUT = 10000;
    private Purchase _purchase = null;
    private String _url = null;
    private VerifyListener _listener = null;

    public PurchaseVerifyTask(Purchase purchase, String url, VerifyListener listener) {
        _purchase = purchase;
        _url = url;
        _listener = listener;
    }

    /**
     * The body is written before getResponseCode, which completes the exchange. On a 301 or 302 it
     * opens the URL in the Location header and re-posts the same body recursively, returning the
     * final connection. Any other code is returned to the caller unchanged.
     */
    private HttpURLConnection excutePost(URLConnection uc, String parame) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) uc;
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(HTTP_TIMEOUT);
        conn.setReadTimeout(HTTP_TIMEOUT);

        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
        wr.writeBytes(parame);
        wr.flush();
        wr.close();
        conn.connect();
        int responseCode = conn.getResponseCode();
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
            String location = conn.getHeaderField("location");
            URL newUrl = new URL(location);
            HttpURLConnection conn2 = excutePost(newUrl.openConnection(), parame);
            conn = conn2;
        }
        return conn;
    }

    @Override
    protected ErrorType doInBackground(Void... params) {
        // Stays UNKNOWN when the response code is not 200, or when a non-I/O exception such as a
        // JSONException is thrown.
        ErrorType result = ErrorType.UNKNOWN;

        HttpURLConnection urlConnection = null;
        InputStream is = null;
        ByteArrayOutputStream responseOut = null;
        try {
            URL url = new URL(_url);
            urlConnection = excutePost(url.openConnection(), genContent());

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final int BYTES_BLOCK = 1024;
                byte[] bytes = new byte[BYTES_BLOCK];
                is = urlConnection.getInputStream();

                responseOut = new ByteArrayOutputStream();
                int readCount = -1;
                // Appends the response in blocks of up to 1024 bytes until read returns 0 or -1.
                while ((readCount = is.read(bytes, 0, BYTES_BLOCK)) > 0) {
                    responseOut.write(bytes, 0, readCount);
                }

                String resstr = responseOut.toString();
                
            	JSONObject json_res = new JSONObject(resstr);
            	// getInt throws if errorCode is missing or not numeric, and the catch below then
            	// leaves UNKNOWN. For example {"errorCode":0} gives NONE and {"errorCode":3} gives
            	// SERVER_VERIFY_ERROR.
            	int errorCode = json_res.getInt("errorCode");
            	if (errorCode > 0) {
					result = ErrorType.SERVER_VERIFY_ERROR;
				}else
				{
					result = ErrorType.NONE;
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
            // SocketTimeoutException and MalformedURLException are both IOExceptions, so a
            // timeout, refused connection, unknown host or bad URL all report TIMEOUT.
            if (e instanceof SocketTimeoutException || e instanceof IOException) {
                result = ErrorType.TIMEOUT;
            }
        } finally {
            // Runs on every path; closeQuiet is called even on streams that were never opened and
            // are still null.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            IOUtil.closeQuiet(is);
            IOUtil.closeQuiet(responseOut);
        }
        return result;
    }

    private String genContent() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("packageName", UnityHelper.getPackageName());
        object.put("signature", _purchase.getSignature());
        object.put("signedData", _purchase.getOriginalJson());
        
        return object.toString();
    }
    

    @Override
    protected void onPostExecute(ErrorType result) {
        // Runs on the UI thread; the listener is called without a null check, so the constructor
        // must receive a non-null one.
        _listener.onVerifyFinished(result);
    }

    /**
     * Reads until -1 and decodes with the named charset. It returns an empty string for a null
     * stream or on an IOException, which includes UnsupportedEncodingException for an unknown
     * charset name.
     */
    private String readInputStream(InputStream inputStream, String encode) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        String result = "";
        if (inputStream != null) {
            try {

                while ((len = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, len);

                }

                result = new String(outputStream.toByteArray(), encode);

            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        return result;

    }

    public interface VerifyListener {
        public void onVerifyFinished(ErrorType result);
    }
}
