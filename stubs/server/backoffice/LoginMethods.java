// Stand-in for the back-office login and logout web methods. PerformLogin checks the
// login id and password, or a card number, against the active users in stubs/data/users.json and
// answers Status ("OK" or "Failed"), Message, LoginId and IsManager; the device (MAC address) then
// holds that user's session until PerformLogout(loginId, macAddress) ends it (Status "Failed" when
// the device holds no session of that login id).
package backoffice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

public final class LoginMethods {

    /** Logged-in login id per device MAC address. */
    private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    static void register(BackOfficeServer server) {
        server.method("PerformLogin", LoginMethods::login);
        server.method("PerformLogout", LoginMethods::logout);
    }

    /** The login id the device with this MAC address is logged in as, or null. */
    public static String loggedIn(String macAddress) {
        return sessions.get(String.valueOf(macAddress));
    }

    private static String login(BackOfficeServer server, Element request) throws Exception {
        String loginId = BackOfficeServer.param(request, "loginId");
        String password = BackOfficeServer.param(request, "password");
        String cardNumber = BackOfficeServer.param(request, "cardNumber");
        if (loginId.isEmpty() && cardNumber.isEmpty()) {
            return failed("Enter login id and password or present a card");
        }
        for (Map<String, Object> user : BackOfficeServer.table("users")) {
            if (!"ACTIVE".equals(user.get("UserStatus"))) {
                continue;
            }
            boolean matches = cardNumber.isEmpty()
                    ? loginId.equals(user.get("LoginId")) && password.equals(user.get("Password"))
                    : cardNumber.equals(user.get("CardNumber"));
            if (matches) {
                sessions.put(BackOfficeServer.param(request, "macAddress"), (String) user.get("LoginId"));
                return BackOfficeServer.element("Status", "OK") + BackOfficeServer.element("Message", "")
                        + BackOfficeServer.element("LoginId", user.get("LoginId"))
                        + BackOfficeServer.element("IsManager", user.get("IsManager"));
            }
        }
        return failed(cardNumber.isEmpty() ? "Invalid login id or password" : "Card " + cardNumber + " is not registered to an active user");
    }

    private static String failed(String message) {
        return BackOfficeServer.element("Status", "Failed") + BackOfficeServer.element("Message", message)
                + BackOfficeServer.element("LoginId", "") + BackOfficeServer.element("IsManager", false);
    }

    private static String logout(BackOfficeServer server, Element request) {
        String loginId = BackOfficeServer.param(request, "loginId");
        if (!sessions.remove(BackOfficeServer.param(request, "macAddress"), loginId)) {
            return BackOfficeServer.element("Status", "Failed") + BackOfficeServer.element("Message", loginId + " is not logged in on this device");
        }
        return BackOfficeServer.element("Status", "OK");
    }
}
