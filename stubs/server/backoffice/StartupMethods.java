// Stand-in for the back-office web methods the app calls at start-up: the service check,
// the newest APK it holds (files named <apkName>-<versionCode>.apk) and the splash image (the
// newest file named splash*) with its modified date.
package backoffice;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

final class StartupMethods {

    static void register(BackOfficeServer server) {
        server.method("ValidateWebService", (s, request) -> BackOfficeServer.keyValue("OK", s.host()));
        server.method("GetApkInfo", StartupMethods::apkInfo);
        server.method("GetSplashScreenDetails", StartupMethods::splashScreenDetails);
    }

    private static String apkInfo(BackOfficeServer server, org.w3c.dom.Element request) {
        String prefix = BackOfficeServer.param(request, "apkName") + "-";
        int asked = Integer.parseInt(BackOfficeServer.param(request, "version"));
        File newest = null;
        int newestVersion = asked;
        for (File file : server.files().listFiles()) {
            String name = file.getName();
            if (name.startsWith(prefix) && name.endsWith(".apk")) {
                int version = Integer.parseInt(name.substring(prefix.length(), name.length() - 4));
                if (version > newestVersion) {
                    newest = file;
                    newestVersion = version;
                }
            }
        }
        return BackOfficeServer.keyValue("VersionCode", newest == null ? "" : newestVersion)
                + BackOfficeServer.keyValue("APKPath", newest == null ? "" : "http://" + server.address() + "/" + newest.getName());
    }

    private static String splashScreenDetails(BackOfficeServer server, org.w3c.dom.Element request) {
        File newest = null;
        for (File file : server.files().listFiles()) {
            if (file.getName().startsWith("splash") && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        return BackOfficeServer.keyValue("siteImageFileName", newest == null ? "" : newest.getName())
                + BackOfficeServer.keyValue("siteImageFileNameModifiedDate",
                newest == null ? "" : new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(newest.lastModified())));
    }
}
