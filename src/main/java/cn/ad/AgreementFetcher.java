/*
 * Fetches the user-agreement and privacy-policy URLs from the server and stores them on the
 * LBTUnityManager singleton, where PrivacyDialog falls back to them when its own URLs are null or
 * empty. run() picks the host from the manager's isDebug flag, sends a POST with a channel and
 * product header, reads the body only on status 200, and parses it as JSON. Any exception,
 * including network errors and missing keys, is caught and logged, and the stored URLs keep their
 * old values. run() does blocking network I/O, so it has to run on a worker thread.
 */
package cn.ad;

import android.util.Log;

import cn.garbevel.unitynative.manager.LBTUnityManager;
import cn.garbevel.unitynative.splash.SplashActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AgreementFetcher implements Runnable {

    private static final String TAG = "BaoFuPay";


    /**
     * Used only to look up the channel for the request header.
     */
    public final SplashActivity activity;


    public AgreementFetcher(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }


    @Override
    public void run() {


        try {


            // isDebug true selects testHost, otherwise productHost. The path is appended as is, so
            // a host ending in a slash would give a double slash.
            String host = LBTUnityManager.getInstance().isDebug ? LBTUnityManager.getInstance().testHost : LBTUnityManager.getInstance().productHost;


            String url = host + "/game/agreement";


            URL httpUrl = new URL(url);


            HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();


            connection.setRequestMethod("POST");


            // Both the connect and read timeouts are 30000 ms, so a stalled server can hold this
            // thread for up to about 30 s in each phase.
            connection.setConnectTimeout(30000);


            connection.setReadTimeout(30000);


            connection.setDoOutput(true);


            connection.setDoInput(true);


            connection.setUseCaches(false);


            connection.setInstanceFollowRedirects(true);


            // With channel abc and product p the header reads channel=abc&product=p. Neither value
            // is URL-encoded.
            connection.setRequestProperty("x-common-params",

                    "channel=" + LBTUnityManager.getInstance().getChannel(activity) +

                            "&product=" + LBTUnityManager.getInstance().product);


            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");


            connection.connect();


            String result = "";


            // Any status other than 200 leaves result empty. Parsing it below then throws, and the
            // catch only logs, so previously stored URLs stay as they were.
            // The reader and the connection are released even when reading fails.
            try {
                if (connection.getResponseCode() == 200) {


                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {


                        String line;


                        while ((line = reader.readLine()) != null) {
                            // Each line gets a trailing newline, which JSONObject skips as
                            // whitespace.
                            result += line + "\n";
                        }


                    }


                }
            } finally {


                connection.disconnect();
            }


            Log.d(TAG, result);


            JSONObject jsonObject = new JSONObject(result);


            int ret = jsonObject.getInt("ret");


            // Only ret 1 counts as success. Any other value returns before either stored URL is
            // touched.
            if (ret != 1) return;


            JSONObject data = jsonObject.getJSONObject("data");


            JSONObject userAgreement = data.getJSONObject("user_agreement");


            String agreementUrl = userAgreement.getString("agreement_url");


            String policyUrl = userAgreement.getString("policy_url");


            Log.d(TAG, agreementUrl);


            Log.d(TAG, policyUrl);


            // Both URLs are read before either one is assigned, so a missing policy_url throws and
            // neither field changes.
            LBTUnityManager.getInstance().agreementUrl = agreementUrl;


            LBTUnityManager.getInstance().policyUrl = policyUrl;


        } catch (Exception e) {

            Log.e(TAG, "RiskManager：" + e);

        }
    }


}
