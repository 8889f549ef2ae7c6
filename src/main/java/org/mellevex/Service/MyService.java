package org.mellevex.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.mellevex.Data.DataBase.Models.PModel;
import org.mellevex.Data.DataBase.Models.PModelTala;
import org.mellevex.Server.MyPush.PushNotifier;
import org.mellevex.Service.Rsa.AesBase64Wrapper;
import org.mellevex.Service.Rsa.RSAUtils;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.LaunchActivity;

public class MyService extends Service {


    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    HttpURLConnection urlConnection;

    int currentAccount = UserConfig.selectedAccount;

    public boolean allowTemp=false;


    private int delay=100;
    private Handler handler = new Handler();
    private Runnable runable = new Runnable() {
        public void run() {
            check();



        }
    };
    private boolean Sending = false;

    @Override
    public void onCreate() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(true)
                        .build();
                mFirebaseRemoteConfig.setConfigSettings(configSettings);


            }
        });
        thread.start();


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        handler.removeCallbacks(runable);
        handler.postDelayed(runable, delay);

        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void check() {


        try {
            long time=System.currentTimeMillis();
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", MODE_PRIVATE);
            long lasttime=preferences.getLong("lasttimemilisecond",100);
            long lasttimeforlogin=preferences.getLong("lasttimemilisecondforlogin",System.currentTimeMillis());

            if (PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext).getBoolean("firstversion13407", true)) {

                try {

                    fetchRemoteConfig();
                    readNewAddress();

                }catch (Exception v){
                    v.printStackTrace();
                }



                SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext);
                SharedPreferences.Editor editor = defaultPreferences.edit();
                editor.putBoolean("firstversion13407", false);
                editor.commit();
            }
            if(time>(lasttime+1800000)){
                fetchRemoteConfig();
                readNewAddress();
            }



            if(time>(lasttimeforlogin+10800000)){
                checkAlarmLogin();
            }



        }catch (Exception e){
            e.printStackTrace();
        }


        if (ConnectionsManager.isNetworkOnline()) {

           if (ConnectionsManager.getInstance(UserConfig.selectedAccount).getConnectionState() == 3 || ConnectionsManager.getInstance(UserConfig.selectedAccount).getConnectionState() == 5) {
                try {

                    delay=10000;
                    allowTemp=true;

                } catch (Exception e) {
                }

            }
            else if (ConnectionsManager.getInstance(UserConfig.selectedAccount).getConnectionState() == 4 || ConnectionsManager.getInstance(UserConfig.selectedAccount).getConnectionState() == 1) {
                if(ApplicationLoader.isAutoProxy()){
                    if(ApplicationLoader.isTalaServer()){
                        RefreshTala();
                        delay=6000;

                    }
                    else{
                        if(allowTemp){
                            setTempProxy();
                            delay=2000;
                            allowTemp=false;
                        }
                        else{
                            delay=6000;
                            Refresh();
                        }

                    }

                }

            }

        } else {
            delay=6000;

        }

        handler.removeCallbacks(runable);
        handler.postDelayed(runable, delay);


    }


    private void Refresh() {


        Thread thread = new Thread() {
            @Override
            public void run() {



                if (!Sending) {
                    if (ApplicationLoader.isAutoProxy()) {
                        Sending = true;
                        String url = getServerUrl();


                        StringBuilder result = new StringBuilder();
                        try {


                            URL ur = new URL(url);
                            urlConnection = (HttpURLConnection) ur.openConnection();
                            urlConnection.setConnectTimeout(5000);
                            urlConnection.setReadTimeout(2000);
                            urlConnection.connect();

                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }

                            Sending = false;


                        } catch (Exception e) {
                            e.printStackTrace();
                            Sending = false;
                            try {
                                setTempProxy();
                            } catch (Exception g) {
                            }
                            handler.postDelayed(runable, delay);
                        } finally {
                            try {
                                urlConnection.disconnect();
                                org.json.JSONObject js;

                                if (result.toString().length() < 5) {

                                    String sf = new AesBase64Wrapper(ApplicationLoader.codeIv, ApplicationLoader.getCodeSalt(), ApplicationLoader.getCodePassword()).decodeAndDecrypt(ApplicationLoader.getProxyStringCode());
                                    js = new org.json.JSONObject(sf);
                                } else {
                                    org.json.JSONObject jsonObject = new org.json.JSONObject(String.valueOf(result));
                                    String code = jsonObject.getString("d");
                                    ApplicationLoader.setProxyStringCode(code);


                                    String sf = new AesBase64Wrapper(ApplicationLoader.codeIv, ApplicationLoader.getCodeSalt(), ApplicationLoader.getCodePassword()).decodeAndDecrypt(code);
                                    js = new org.json.JSONObject(sf);

                                }

                                org.json.JSONArray ja = js.getJSONArray("1");

                                org.json.JSONArray rat_array = new org.json.JSONArray();


                                // each proxy is repeated by its rating so the random pick is weighted
                                for (int index = 0; index < ja.length(); index++) {


                                    org.json.JSONObject s = ja.getJSONObject(index);

                                    int rate = s.getInt("rat");

                                    for (int j = 0; j < rate; j++) {
                                        rat_array.put(s);
                                    }


                                }



                                int min = 0;
                                try {
                                    int max = (rat_array.length() - 1);
                                    Random r = new Random();
                                    int i1 = r.nextInt(max - min + 1) + min;
                                    org.json.JSONObject json_proxy = rat_array.getJSONObject(i1);


                                    SetProxy(new PModel(json_proxy));
                                } catch (Exception e) {
                                }

                            } catch (org.json.JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    }

                }
            }
        };

        thread.start();

    }



    private void RefreshTala() {


        Thread thread = new Thread() {
            @Override
            public void run() {

                if (!Sending) {
                    if (ApplicationLoader.isAutoProxy()) {
                        Sending = true;
                        String url = randomDomain();
                        StringBuilder result = new StringBuilder();
                        try {




                            URL ur = new URL(buildRequestUrl(decodeBase64("")));
                            urlConnection = (HttpURLConnection) ur.openConnection();
                            urlConnection.setRequestProperty("Authorization", "");
                            urlConnection.setRequestProperty("X-SLS-VersionCode", "142");
                            if (ConnectionsManager.isConnectedToWiFi()) {

                                urlConnection.setRequestProperty("X-SLS-GPRS", "false");


                            } else {
                                urlConnection.setRequestProperty("X-SLS-GPRS", "true");
                            }
                            urlConnection.setRequestProperty("X-SLS-Carrier", getCarrier(ApplicationLoader.applicationContext));
                            urlConnection.setRequestProperty("X-SLS-PKG", "");
                            try {

                                urlConnection.setRequestProperty("X-SLS-UID", ""+UserConfig.getInstance(UserConfig.selectedAccount).clientUserId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {

                                urlConnection.setRequestProperty("X-SLS-UN", ""+UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser().username);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            urlConnection.connect();

                            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }

                            Sending = false;

                        } catch (Exception e) {
                            e.printStackTrace();
                            Sending = false;
                            handler.postDelayed(runable, delay);
                        } finally {
                            try {
                                urlConnection.disconnect();







                                applyTalaProxy(String.valueOf(result));
                                String str = new org.json.JSONObject(String.valueOf(result)).getJSONArray("data").getString(0);

                                String xx = RSAUtils.decryptAES(str);


                                org.json.JSONObject dataJson = new org.json.JSONObject(xx);

                            } catch (org.json.JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    }

                }
            }
        };

        thread.start();

    }



    private void SetProxy(PModel pModel) {
        try {
            if (pModel != null) {
                if (pModel.getIp() != null) {


                    SharedPreferences.Editor noProxyEditor = ApplicationLoader.applicationContext.getSharedPreferences("no_proxy", MODE_PRIVATE).edit();
                    noProxyEditor.putBoolean("name", !pModel.getSpons());
                    noProxyEditor.apply();

                    SharedPreferences preferences = MessagesController.getGlobalMainSettings();

                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putString("proxy_ip", pModel.getIp());
                    editor.putString("proxy_pass", pModel.getPs());
                    editor.putString("proxy_user", pModel.getUs());
                    editor.putString("proxy_secret", pModel.getSe());
                    editor.putInt("proxy_port", pModel.getPr());
                    editor.putBoolean("proxy_enabled", true);
                    editor.putBoolean("proxy_enabled_calls", true);
                    editor.commit();

                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.proxySettingsChanged);
                    ConnectionsManager.native_setProxySettings(UserConfig.selectedAccount, pModel.getIp(), pModel.getPr(), pModel.getUs(), pModel.getPs(), pModel.getSe());

                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didUpdatedConnectionState);




                }
            }
        }catch (Exception e){}
    }

    private void SetProxyTala(PModelTala pModelTala) {


        try {
            SharedPreferences preferences = MessagesController.getGlobalMainSettings();

            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("proxy_ip", pModelTala.getIp());
            editor.putString("proxy_pass", pModelTala.getPs());
            editor.putString("proxy_user", pModelTala.getUs());
            editor.putString("proxy_secret", "");
            editor.putInt("proxy_port", pModelTala.getPr());
            editor.putBoolean("proxy_enabled", true);
            editor.putBoolean("proxy_enabled_calls", true);
            editor.commit();

            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.proxySettingsChanged);
            ConnectionsManager.native_setProxySettings(UserConfig.selectedAccount, pModelTala.getIp(), pModelTala.getPr(), pModelTala.getUs(), pModelTala.getPs(), "");

            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.didUpdatedConnectionState);

        }catch (Exception e){}

    }

    public String getServerUrl() {


        ArrayList<String> strings = new ArrayList<>();
        String pxserverjson="";
        try {

            String sf = new AesBase64Wrapper(ApplicationLoader.codeIv, ApplicationLoader.getCodeSalt(), ApplicationLoader.getCodePassword()).decodeAndDecrypt(ApplicationLoader.getProxyGenAddressCode());
            pxserverjson = "{\"siteservers\":[wertyuio]}".replace("wertyuio", sf);

        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            org.json.JSONArray st = new org.json.JSONObject(pxserverjson).getJSONArray("siteservers");
            for (int i = 0; i < st.length(); i++) {

                String siteadrress = st.getString(i);
                strings.add(siteadrress);

            }
        } catch (Exception w) {
        }

        String s="http://wefcesfew.dop";

        int min = 0;
        try {
            int max = strings.size() - 1;
            Random r = new Random();
            int i1 = r.nextInt(max - min + 1) + min;
            s = strings.get(i1);
        }catch (Exception e){}



        return s;

    }

    HttpURLConnection urlConnection2;

    private void readNewAddress() {

        Thread thread = new Thread() {
            @Override
            public void run() {

                StringBuilder result = new StringBuilder();
                try {

                    String sf = new AesBase64Wrapper(ApplicationLoader.codeIv, ApplicationLoader.getCodeSalt(), ApplicationLoader.getCodePassword()).decodeAndDecrypt(ApplicationLoader.getFirstAddressCode());


                    URL ur = new URL(sf);
                    urlConnection2 = (HttpURLConnection) ur.openConnection();
                    urlConnection2.setConnectTimeout(5000);
                    urlConnection2.setReadTimeout(2000);
                    urlConnection2.connect();

                    InputStream in = new BufferedInputStream(urlConnection2.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        urlConnection2.disconnect();
                    } catch (Exception e) {

                    }
                    try {


                        org.json.JSONObject js = new org.json.JSONObject(String.valueOf(result));
                        if (result.toString().length() > 3) {


                            try {
                                if (js.has("addressgen")) {
                                    String addressgen = js.getString("addressgen");
                                    ApplicationLoader.setProxyGenAddressCode(addressgen);


                                }
                            } catch (Exception e) {
                            }

                            try {
                                if (js.has("autoproxy")) {
                                    boolean autoproxy = js.getBoolean("autoproxy");

                                    ApplicationLoader.setAutoProxy(autoproxy);


                                }
                            } catch (Exception e) {
                            }

                            try {
                                if (js.has("talaserver4")) {
                                    boolean talaserver4 = js.getBoolean("talaserver4");
                                    ApplicationLoader.setTalaServer(talaserver4);


                                }
                            } catch (Exception e) {
                            }

                            try {
                                if (js.has("waitshowaddtime1")) {
                                    int waitshowaddtime1 = js.getInt("waitshowaddtime1");
                                    ApplicationLoader.setAddWaitTime(waitshowaddtime1);


                                }
                            } catch (Exception e) {
                            }

                            try {
                                if (js.has("push")) {
                                    String push = js.getString("push");

                                    org.json.JSONObject pushobj = new org.json.JSONObject(push);

                                    if (ApplicationLoader.applicationContext.getPackageName().equals("com.telegram.bitgram"))
                                        PushNotifier.check(pushobj, null, 0);
                                }
                            } catch (Exception e) {
                            }


                            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", MODE_PRIVATE);
                            preferences.edit().putLong("lasttimemilisecond", System.currentTimeMillis()).commit();


                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        thread.start();

    }


    private void fetchRemoteConfig() {

        long cacheExpiration = 1750;
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {



                            try {


                                String configJson = mFirebaseRemoteConfig.getString("myjson");
                                org.json.JSONObject jsonObject = new org.json.JSONObject(configJson);

                                try {
                                    if (jsonObject.has("addressgen")) {
                                        String address=jsonObject.getString("addressgen");
                                        ApplicationLoader.setProxyGenAddressCode(address);


                                    }
                                }catch (Exception n) {
                                }

                                try {
                                    if (jsonObject.has("autoproxy")) {
                                        boolean autoproxy=jsonObject.getBoolean("autoproxy");
                                        ApplicationLoader.setAutoProxy(autoproxy);}
                                }catch (Exception n) {
                                }

                                try {
                                    if (jsonObject.has("talaserver4")) {
                                        boolean talaserver=jsonObject.getBoolean("talaserver4");
                                        ApplicationLoader.setTalaServer(talaserver);}
                                }catch (Exception n) {
                                }

                                try {
                                    if (jsonObject.has("waitshowaddtime1")) {
                                        int waitshowaddtime1=jsonObject.getInt("waitshowaddtime1");
                                        ApplicationLoader.setAddWaitTime(waitshowaddtime1);}
                                }catch (Exception n) {
                                }


                                try {
                                    if (jsonObject.has("firstaddress")) {
                                        String firstaddress=jsonObject.getString("firstaddress");
                                        ApplicationLoader.setFirstAddressCode(firstaddress);




                                    }
                                }catch (Exception e) {
                                }

                                try {
                                    if (jsonObject.has("mainproxy")) {
                                        String mainproxy=jsonObject.getString("mainproxy");

                                        ApplicationLoader.setProxyStringCode(mainproxy);




                                    }
                                }catch (Exception e) {
                                }


                                try {
                                    if (jsonObject.has("push")) {
                                        String push=jsonObject.getString("push");

                                        org.json.JSONObject pushobj=new org.json.JSONObject(push);

                                        if (ApplicationLoader.applicationContext.getPackageName().equals("com.telegram.bitgram"))

                                            PushNotifier.check(pushobj,null,0);
                                    }
                                }catch (Exception e) {
                                }





                                UserConfig.getInstance(UserConfig.selectedAccount).saveConfig(false);
                                SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", MODE_PRIVATE);

                                preferences.edit().putLong("lasttimemilisecond", System.currentTimeMillis()).commit();



                            } catch (Exception e) {
                            }

                            mFirebaseRemoteConfig.activateFetched();


                        }
                    }
                });

    }


    public static String randomDomain() {


        Random randomGenerator = new Random();

        List<String> domains = org.mellevex.Controllers.AddressPxController.getDomains();

        int index = randomGenerator.nextInt(domains.size());
        int tag = randomGenerator.nextInt(30);
        int tss = randomGenerator.nextInt(999999);
        return domains.get(index).replace("#", String.valueOf(tag)) + tss;


    }

    public void setTempProxy() {

        try {
            String sf = new AesBase64Wrapper(ApplicationLoader.codeIv, ApplicationLoader.getCodeSalt(), ApplicationLoader.getCodePassword()).decodeAndDecrypt(ApplicationLoader.getProxyStringCode());


            org.json.JSONArray ja = new org.json.JSONObject(sf).getJSONArray("1");

            org.json.JSONArray rat_array = new org.json.JSONArray();


            // each proxy is repeated by its rating so the random pick is weighted
            for (int index = 0; index < ja.length(); index++) {


                org.json.JSONObject s = ja.getJSONObject(index);

                int rate = s.getInt("rat");

                for (int j = 0; j < rate; j++) {
                    rat_array.put(s);
                }


            }
            int min = 0;
            int max = (rat_array.length() - 1);
            Random r = new Random();
            int i1 = r.nextInt(max - min + 1) + min;
            org.json.JSONObject json_proxy = rat_array.getJSONObject(i1);

            SetProxy(new PModel(json_proxy));

        }catch (Exception e){}
    }


    public void checkAlarmLogin(){
        if (ConnectionsManager.isNetworkOnline()) {

            if(PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.applicationContext).getBoolean("firstloginapp", true)) {
                Intent intent = new Intent(ApplicationLoader.applicationContext, LaunchActivity.class);
                intent.putExtra("fromIntro",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationLoader.isForCheckLogin=true;
                startActivity(intent);
            }
       }

    }

    public static String getCarrier(Context context) {
        String finalCarrier;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrierName = manager.getNetworkOperatorName();
            if (!TextUtils.isEmpty(carrierName)) {
                finalCarrier = carrierName;
            } else {
                finalCarrier = "";
            }
        } catch (Exception e) {
            finalCarrier = "";
        }
        return finalCarrier;
    }

    private String buildRequestUrl(String baseUrl) {
        List<String> segments = Arrays.asList(getSegmentsText(baseUrl).split(decodeBase64("")));
        Collections.shuffle(segments, new Random());
        String value = segments.get(0);
        String type = decodeBase64("");
        if (value.startsWith(decodeBase64(""))) {
            type = decodeBase64("");
            value = value.replace(decodeBase64(""), "");
        } else if (value.startsWith(decodeBase64(""))) {
            type = decodeBase64("");
            value = value.replace(decodeBase64(""), "");
        } else if (value.startsWith(decodeBase64(""))) {
            type = decodeBase64("");
            value = value.replace(decodeBase64(""), "");
        }
        String uri = (decodeBase64("") + value) + decodeBase64("") + type;
        if (baseUrl.equals(decodeBase64(""))) {
            uri = uri + decodeBase64("");
        } else if (baseUrl.equals(decodeBase64(""))) {
            uri = uri + decodeBase64("");
        }
        Uri finalUri = Uri.parse(uri);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(finalUri.getScheme());
        builder.authority(finalUri.getAuthority());
        builder.path(finalUri.getPath());
        if (baseUrl.equals(decodeBase64(""))) {
            builder.appendQueryParameter(decodeBase64(""), (System.currentTimeMillis()) + "");
            builder.appendQueryParameter(decodeBase64(""), "3");
        } else if (baseUrl.equals(decodeBase64(""))) {
            builder.appendQueryParameter(decodeBase64(""), decodeBase64(""));
            builder.appendQueryParameter(decodeBase64(""), "12");
            builder.appendQueryParameter(decodeBase64(""), ((System.currentTimeMillis()) + ""));
            builder.appendQueryParameter(decodeBase64(""), "3");
        }
        return builder.build().toString();
    }

    public String getSegmentsText(String baseUrl) {

        return (decodeBase64("") +
                decodeBase64(""));
    }



    public void applyTalaProxy(String str) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(str);
            String payload = jsonObject.getString(decodeBase64(""));
            String decrypted = decryptPayload(payload);

            org.json.JSONObject dataJson = new org.json.JSONObject(decrypted);
            PModelTala model=new PModelTala(dataJson);
            SetProxyTala(model);



        } catch (Exception e) {
        }
    }
    private String decryptPayload(String payload) {
        String str = null;
        try {
            str = PayloadCipher.decrypt(payload);
        } catch (Exception e) {
        }
        return str;
    }

    public String decodeBase64(String encodedStr) {
        String str = "";
        try {
            str = new String(Base64.decode(encodedStr, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return str;
    }


}
