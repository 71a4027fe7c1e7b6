/*
 * Opens sessions on TestServer for the profile, ranking and reward screen tests, and writes each
 * token into the StaticData singleton that the screens read. Every helper that opens a session
 * ends in use(). use() stores the token and sets isGuest and isChEnable to false, so whichever
 * helper ran last decides the user the next launched screen sees.
 */
package com.solriren.b2b;

import com.solriren.b2b.manager.StaticData;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

/** Sessions on the backend stand-in for the profile, ranking and reward screen tests. */
final class ProfileTests {
    private ProfileTests() {
    }

    /** Signs in a seeded member (mira holds prizes of round 1) and uses the session. */
    static String signIn(String email, String password) throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("email", email);
        form.put("password", password);
        form.put("device_id", "test-device");
        // Element 1 of the request result is the reply body. That body is a JSON array whose
        // second object holds the access-token.
        return use(new JSONArray(TestServer.start().request("POST", "/user/auth/email/sign-in", null, form)[1])
                .getJSONObject(1).getString("access-token"));
    }

    /** A new member holding the given cash, signed in. */
    static String newMember(String email, int cash) {
        String token = TestServer.start().signUp(email, "secret1", email.substring(0, email.indexOf('@')));
        TestServer.server().addCash(token, cash);
        return use(token);
    }

    static String guest() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("device_id", "guest-device");
        return use(new JSONArray(TestServer.start().request("POST", "/user/auth/guest/sign-in", null, form)[1])
                .getJSONObject(1).getString("access-token"));
    }

    /**
     * isGuest is set to false for every session, including the one opened by guest().
     */
    private static String use(String token) {
        StaticData data = StaticData.GetInstance();
        data.userToken = token;
        data.isGuest = false;
        data.isChEnable = false;
        return token;
    }

    /**
     * Returns only the reply body, element 1 of the request result, and leaves the StaticData
     * session untouched.
     */
    static String get(String path, String token) {
        return TestServer.server().request("GET", path, token, null)[1];
    }
}
