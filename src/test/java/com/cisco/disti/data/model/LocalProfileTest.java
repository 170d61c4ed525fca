/*
 * Builds one LocalProfile from a CiscoUser, culture code "fr" and country id 42. It checks three
 * ways the profile leaves the object: saved to and read from PrefStore.Main, written to and read
 * from a Parcel, and turned into the JSON body for a profile update. assertSameProfile compares
 * user id, first name, street, country, culture code and country id, so each round trip must keep
 * all six.
 */
package com.cisco.disti.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.cia.auth.profile.CiscoUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalProfileTest {

    private static LocalProfile newProfile() {
        CiscoUser user = new CiscoUser();
        user.setUserId("jdoe");
        user.setUserFirstName("Jane");
        user.setStreet("1 Main St");
        user.setCountry("Canada");
        // The street set with setStreet on the user is expected back from the profile's
        // getStreet1.
        LocalProfile profile = new LocalProfile("fr", user);
        profile.setCountryId(42L);
        return profile;
    }

    private static void assertSameProfile(LocalProfile expected, LocalProfile actual) {
        assertEquals(expected.getCCOUserId(), actual.getCCOUserId());
        assertEquals(expected.getFirstName(), actual.getFirstName());
        assertEquals(expected.getStreet1(), actual.getStreet1());
        assertEquals(expected.getCountry(), actual.getCountry());
        assertEquals(expected.getCultureCode(), actual.getCultureCode());
        assertEquals(expected.getCountryId(), actual.getCountryId());
    }

    @Test
    public void profileSavedAsJsonInPreferencesIsReadBack() {
        PrefStore.Main prefs = PrefStore.main(RuntimeEnvironment.getApplication());
        LocalProfile profile = newProfile();

        prefs.saveLocalProfile(profile);

        // Saving the profile also sets the user id that getCCOUserId returns.
        assertEquals("jdoe", prefs.getCCOUserId());
        assertSameProfile(profile, prefs.getLocalProfile());
    }

    @Test
    public void profileSurvivesParcel() {
        LocalProfile profile = newProfile();
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end of the data, so it is rewound to 0
        // before CREATOR reads.
        parcel.setDataPosition(0);

        assertSameProfile(profile, LocalProfile.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void updateBodyCarriesUserButNotServerAnswers() {
        JSONObject body = newProfile().toJSONObjectForUpdate();

        assertEquals("jdoe", body.optString("cCOUserId"));
        assertEquals("fr", body.optString("cultureCode"));
        // The country id was set to 42, yet it must be absent from the update body, as must
        // isCiscoEmployee. The user id key is spelled "cCOUserId".
        assertFalse(body.has("countryId"));
        assertFalse(body.has("isCiscoEmployee"));
        assertTrue(body.has("street1"));
    }
}
