/*
 * Stand-in for Google Play services' token part (package com.google.android.gms), which Robolectric lacks: without it
 * FirebaseMessaging.getToken() fails with MISSING_INSTANCEID_SERVICE. The package manager knows the package, with the
 * permission to send messages to apps and the registration service (action com.google.android.c2dm.intent.REGISTER)
 * that the messaging library binds. That service answers the library's Messenger requests as Play services does:
 * request {pkg, data: {appid, sender, scope, subtype, ...}}, answer {data: {registration_id}}; it makes a random token
 * the first time an app instance (appid, its Firebase installation id) asks for a sender and scope, answers the same
 * token after that, and forgets it on a "delete" request. When the token is new, the library delivers it to the app's
 * FirebaseMessagingService.onNewToken through a binding to the app's messaging service, which the device makes here.
 * The library's Firebase Installations calls go to the local server (stubs/hosts, StubServer).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

final class PlayServices extends Handler {

    static final String PACKAGE = "com.google.android.gms";
    private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";

    private final Map<String, String> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private PlayServices(Looper looper) {
        super(looper);
    }

    /** Installs the package and its registration service, and binds the app's messaging service for the library. */
    static void install(Application app) throws ClassNotFoundException {
        PackageInfo gms = new PackageInfo();
        gms.packageName = PACKAGE;
        gms.versionCode = 243_000_000; // from 12000000 on, the library asks through a bound service
        gms.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        gms.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(gms);
        ComponentName service = new ComponentName(PACKAGE, PlayServices.class.getName());
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(REGISTER));
        // Play services runs in its own process: here, its own thread.
        HandlerThread thread = new HandlerThread("PlayServices");
        thread.start();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(REGISTER).setPackage(PACKAGE), service,
                new Messenger(new PlayServices(thread.getLooper())).getBinder());

        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        ServiceInfo messaging = app.getPackageManager().resolveService(event, 0).serviceInfo;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event, new ComponentName(messaging.packageName, messaging.name),
                Robolectric.buildService(Class.forName(messaging.name).asSubclass(Service.class), event).create().get().onBind(event));
    }

    @Override
    public void handleMessage(Message message) {
        Bundle request = message.getData().getBundle("data");
        String app = message.getData().getString("pkg");
        String key = app + ' ' + request.getString("appid") + ' ' + request.getString("sender") + ' '
                + request.getString("scope") + ' ' + request.getString("subtype");
        Bundle answer = new Bundle();
        if ("1".equals(request.getString("delete"))) {
            tokens.remove(key);
            answer.putString("unregistered", app);
        } else {
            String token = tokens.get(key);
            if (token == null) {
                byte[] bytes = new byte[105];
                random.nextBytes(bytes);
                token = request.getString("appid") + ":APA91b" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                tokens.put(key, token);
                System.out.println("play services: new token for " + app + ": " + token);
            }
            answer.putString("registration_id", token);
        }
        Message reply = Message.obtain();
        reply.arg1 = message.arg1;
        Bundle data = new Bundle();
        data.putBundle("data", answer);
        reply.setData(data);
        try {
            message.replyTo.send(reply);
        } catch (RemoteException e) {
            System.out.println("play services: " + e);
        }
    }
}
