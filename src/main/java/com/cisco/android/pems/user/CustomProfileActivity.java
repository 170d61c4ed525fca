/*
 * Shows the locally stored profile as read-only text fields, with a dash in place of any missing
 * value. The profile is read once in onCreate from PrefStore, and each field passes through
 * refineEmptyString before it is set. If no profile is stored, every field shows a dash instead.
 * getMenuType identifies this screen as MY_PROFILE to the menu base class.
 */
package com.cisco.android.pems.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.cisco.android.content.preference.PrefStore;
import com.cisco.android.pems.R;
import com.cisco.android.pems.menu.BaseMenuActivity;
import com.cisco.disti.data.constant.MenuType;
import com.cisco.disti.data.model.LocalProfile;

/**
 * Shows the locally stored user profile in the {@link R.layout#user_profile_view} layout.
 */
public class CustomProfileActivity extends BaseMenuActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_profile);
        setContentView(R.layout.user_profile_view);

        TextView userName = findViewById(R.id.userName);
        TextView jobTitle = findViewById(R.id.jobTitle);
        TextView company = findViewById(R.id.company);
        TextView userId = findViewById(R.id.userId);
        TextView userType = findViewById(R.id.userType);
        TextView phone = findViewById(R.id.phone);
        TextView email = findViewById(R.id.email);
        TextView address = findViewById(R.id.address);

        LocalProfile profile = PrefStore.main(this).getLocalProfile();

        if (profile != null) {
            // check null or empty
            String userFirstName = refineEmptyString(profile.getFirstName());
            String userLastName = refineEmptyString(profile.getLastName());
            String userJobTitle = refineEmptyString(profile.getJobTitle());
            String userCompany = refineEmptyString(profile.getCompany());
            String userCcoId = refineEmptyString(profile.getCCOUserId());
            String userUserType = refineEmptyString(profile.getUserType());
            String userPhone = refineEmptyString(profile.getPhone());
            String userEmail = refineEmptyString(profile.getEmail());
            // The address always spans five lines in a fixed order: street1, street2, city,
            // country, postal code. A missing part keeps its line as a dash, so with no street2
            // the second line reads "-".
            String userAddress = refineEmptyString(profile.getStreet1()) + '\n' +
                refineEmptyString(profile.getStreet2()) + '\n' +
                refineEmptyString(profile.getCity()) + '\n' +
                refineEmptyString(profile.getCountry()) + '\n' +
                refineEmptyString(profile.getPostalCode());

            // A missing last name shows as the first name followed by a space and a dash.
            userName.setText(TextUtils.concat(userFirstName, " ", userLastName));
            jobTitle.setText(userJobTitle);
            company.setText(userCompany);
            userId.setText(userCcoId);
            userType.setText(userUserType);
            phone.setText(userPhone);
            email.setText(userEmail);
            address.setText(userAddress);
        } else {
            userName.setText("-");
            jobTitle.setText("-");
            company.setText("-");
            userId.setText("-");
            userType.setText("-");
            phone.setText("-");
            email.setText("-");
            address.setText("-");
        }
    }

    @Override
    public MenuType getMenuType() {
        return MenuType.MY_PROFILE;
    }

    /**
     * Maps null, the empty string and the literal text "null" in any letter case to "-".
     * Whitespace-only strings pass through unchanged.
     */
    private static String refineEmptyString(String s) {
        if (s == null || s.equalsIgnoreCase("") || s.equalsIgnoreCase("null"))
            s = "-";

        return s;
    }
}
