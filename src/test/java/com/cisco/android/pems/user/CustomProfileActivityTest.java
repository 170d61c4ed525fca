/*
 * Signs in as the stub user and expects the profile screen to fill its name, user id, email and
 * address views from that stored profile. The address view is checked as one text, with a line for
 * each part in a fixed order, including a "-" line between the street and the city.
 */
package com.cisco.android.pems.user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cisco.android.pems.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.SignIn;

@RunWith(RobolectricTestRunner.class)
public class CustomProfileActivityTest {

    @Test
    public void showsTheSignedInUsersStoredProfile() throws Exception {
        SignIn.as("jdoe");
        CustomProfileActivity activity = Robolectric.buildActivity(CustomProfileActivity.class).setup().get();
        assertEquals("Jane Doe", ((TextView) activity.findViewById(R.id.userName)).getText().toString());
        assertEquals("jdoe", ((TextView) activity.findViewById(R.id.userId)).getText().toString());
        assertEquals("jane.doe@alpha.example", ((TextView) activity.findViewById(R.id.email)).getText().toString());
        assertEquals("100 Market Street\n-\nSan Jose\nUnited States\n95113",
                ((TextView) activity.findViewById(R.id.address)).getText().toString());
    }
}
