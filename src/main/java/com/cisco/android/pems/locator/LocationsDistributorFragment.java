/*
 * Shows the locations tab of a distributor profile. The profile arrives as a parcelable argument
 * from createFragment. onViewCreated writes one section per typed location into the
 * locationsRegionalProfileContent container through DetailsLayoutGenerator, with address, phone,
 * fax and website rows and a contacts menu that opens LocationContactsActivity. onResume records
 * an analytics event.
 */
package com.cisco.android.pems.locator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cisco.analytics.Analytics;
import com.cisco.android.pems.R;
import com.cisco.android.pems.util.DetailsLayoutGenerator;
import com.cisco.disti.data.constant.LocationType;
import com.cisco.disti.data.model.LocationInfo;
import com.cisco.disti.data.model.RegionalProfile;
import com.drarerio.android.text.StringUtils;
import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;

/**
 * Fragment showing Distributor regional information.
 */

public class LocationsDistributorFragment extends Fragment {
    private static final String EXTRA_REGIONAL_PROFILE = "regionalProfile";

    private RegionalProfile mRegionalProfile;

    public static LocationsDistributorFragment createFragment(RegionalProfile regionalProfile) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_REGIONAL_PROFILE, regionalProfile);
        LocationsDistributorFragment fragment = new LocationsDistributorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_locations_distributor, container, /* attachToRoot */ false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            mRegionalProfile = getArguments().getParcelable(EXTRA_REGIONAL_PROFILE);
        }

        // A fragment created without the profile argument fails here instead of rendering an empty
        // tab.
        if (mRegionalProfile == null) {
            throw new IllegalArgumentException("Regional Profile is required.");
        }

        DetailsLayoutGenerator mGen = new DetailsLayoutGenerator(requireActivity(), (ViewGroup)view.findViewById(R.id.locationsRegionalProfileContent));

        // One divider is added before all location sections.
        mGen.addDivider();

        ArrayList<LocationInfo> locations = mRegionalProfile.getLocations();
        if (ArrayUtils.hasData(locations)) {
            for (LocationInfo location : locations) {
                LocationType type = location.getType();
                // Locations without a type are skipped entirely, because the section heading comes
                // from the type's heading resource.
                if (type == null) {
                    continue;
                }

                mGen.addHeading(getString(type.getHeadingResId()));
                mGen.beginPlain();

                // address1 joins the street lines with a space and address2 joins the city through
                // the country with commas; together they form the map query.
                String address1 = StringUtils.join(" ", true, location.getAddress1(), location.getAddress2());
                String address2 = StringUtils.join(", ", true, location.getCity(), location.getStateProvince(), location.getPostalCode(), location.getCountry());
                // The displayed address keeps each street line on its own line, with the
                // city-to-country line last, while the map query uses the single-line form.
                String address = StringUtils.join("\n", true, location.getAddress1(), location.getAddress2(), address2);
                // Uri.encode leaves commas and spaces unencoded, and spaces then become plus
                // signs; for example "1 Main St, Springfield" becomes "1+Main+St,+Springfield".
                String locationParam = Uri.encode(StringUtils.join(", ", true, address1, address2), ", ").replaceAll(" ", "+");
                // The map row is added only when the display address has text.
                if (address.length() > 0) {
                    mGen.addContactField(R.mipmap.ic_map, mGen.linkifyText(address), view1 -> {
                        // The geo URI with 0,0 coordinates and a q parameter asks the map handler
                        // to search for the address text.
                        String uriString = String.format("geo:0,0?q=%s", locationParam);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(uriString));
                        startActivity(intent);
                    });
                }

                // The toll and direct numbers each get their own row with their matching
                // extension.
                StringUtils.takeNonBlankText(location.getPhoneToll(), phone -> mGen.addPhoneField(R.mipmap.ic_call, phone, location.getExtensionToll()));
                StringUtils.takeNonBlankText(location.getPhoneDirect(), phone -> mGen.addPhoneField(R.mipmap.ic_call, phone, location.getExtensionDirect()));
                StringUtils.takeNonBlankText(location.getFax(), fax -> mGen.addContactField(R.mipmap.ic_fax, fax, Linkify.PHONE_NUMBERS));
                StringUtils.takeNonBlankText(location.getWebsite(), field -> mGen.addContactField(R.mipmap.ic_web, field, Linkify.WEB_URLS));

                mGen.endPlain();

                // The contacts menu appears only when the location has contacts; tapping it logs
                // an action and then passes that list to LocationContactsActivity.
                if (ArrayUtils.hasData(location.getContacts())) {
                    mGen.addMenu(getString(R.string.contacts), view1 -> {
                        Analytics.trackRegionalProfileAction(requireContext(), "View Contacts", mRegionalProfile);
                        startActivity(LocationContactsActivity.createIntent(getActivity(), location.getContacts()));
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Under the pager's resume-only-current behavior, this fires when the Locations tab
        // becomes the current page.
        Analytics.trackRegionalProfileAction(requireContext(), "View Locations", mRegionalProfile);
    }
}
