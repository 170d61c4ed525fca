/*
 * Shows a distributor's regional capabilities as a stack of plain blocks, one per capability.
 * createFragment stores the list in the arguments, onCreateView inflates the container, and
 * onViewCreated walks the list in order, writing each block through a DetailsLayoutGenerator. A
 * block can hold a title (with an accreditation icon when flagged), a definition, an Our services
 * part and a Contact us part. An empty field goes between parts only when a later part follows.
 */
package com.cisco.android.pems.locator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cisco.android.pems.R;
import com.cisco.android.pems.util.DetailsLayoutGenerator;
import com.cisco.disti.data.model.RegionalCapabilityInfo;
import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;

import static com.drarerio.android.text.StringUtils.takeNonBlankText;

public class CapabilitiesDistributorFragment extends Fragment {
    private static final String EXTRA_CAPABILITIES = "capabilities";

    @NonNull
    static CapabilitiesDistributorFragment createFragment(ArrayList<RegionalCapabilityInfo> capabilities) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_CAPABILITIES, capabilities);

        CapabilitiesDistributorFragment fragment = new CapabilitiesDistributorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_capabilities_distributor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup detailsLayout = view.findViewById(R.id.capabilitiesRegionalProfileContent);
        DetailsLayoutGenerator layoutGenerator = new DetailsLayoutGenerator(requireActivity(), detailsLayout);

        Bundle arguments = getArguments();
        // Missing arguments give null, and ArrayUtils.hasData then decides whether any block is
        // drawn.
        ArrayList<RegionalCapabilityInfo> capabilities = arguments != null ? arguments.getParcelableArrayList(EXTRA_CAPABILITIES) : null;
        if (ArrayUtils.hasData(capabilities)) {
            // This tracks whether a block has already been written, so addSpace goes between
            // blocks and never before the first; three capabilities give two spaces.
            boolean hasPreviousCapability = false;
            for (RegionalCapabilityInfo capability : capabilities) {
                if (hasPreviousCapability) {
                    layoutGenerator.addSpace();
                }

                layoutGenerator.beginPlain();

                // These flags are computed before anything is written, because the separators
                // below look ahead to the parts that follow.
                final boolean hasTitle = !TextUtils.isEmpty(capability.getCapabilityName());
                final boolean hasOurServices = !TextUtils.isEmpty(capability.getOurServices());
                // Any one of the eight contact values turns on the Contact us label. For example,
                // an extension with no phone number still shows the label, but then adds no phone
                // field.
                final boolean hasContactUs = !TextUtils.isEmpty(capability.getContactName())
                        || !TextUtils.isEmpty(capability.getContactEmail())
                        || !TextUtils.isEmpty(capability.getPhoneToll())
                        || !TextUtils.isEmpty(capability.getExtensionToll())
                        || !TextUtils.isEmpty(capability.getPhoneDirect())
                        || !TextUtils.isEmpty(capability.getExtensionDirect())
                        || !TextUtils.isEmpty(capability.getFax())
                        || !TextUtils.isEmpty(capability.getWebsite());

                if (hasTitle) {
                    if (capability.isAccreditation()) {
                        // addFieldLabel returns the label view, and the icon is set in the left of
                        // its four compound-drawable slots.
                        layoutGenerator.addFieldLabel(capability.getCapabilityName())
                                .setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_accreditation_blue, 0, 0, 0);
                    } else {
                        layoutGenerator.addFieldLabel(capability.getCapabilityName());
                    }
                }

                takeNonBlankText(capability.getCapabilityDefinition(), capabilityDefinition -> {
                    layoutGenerator.addField(capabilityDefinition);

                    // The separator after the definition is added only when Our services or
                    // Contact us follows, so this step never leaves a trailing empty field.
                    if (hasOurServices || hasContactUs) {
                        layoutGenerator.addField("");
                    }
                });

                if (hasOurServices) {
                    // Capabilities defined by the distributor show their services text without the
                    // Our services label.
                    if (!capability.isDistributorDefined()) {
                        layoutGenerator.addFieldLabel(getString(R.string.our_services));
                    }
                    takeNonBlankText(capability.getOurServices(), layoutGenerator::addField);

                    if (hasContactUs) {
                        layoutGenerator.addField("");
                    }
                }

                if (hasContactUs) {
                    layoutGenerator.addFieldLabel(getString(R.string.contact_us));

                    // Each contact kind passes its own icon and integer argument to
                    // addContactField, and the values are used exactly as written.
                    takeNonBlankText(capability.getContactName(), contactName -> layoutGenerator.addContactField(R.mipmap.ic_contact, contactName, -1));
                    takeNonBlankText(capability.getContactEmail(), contactEmail -> layoutGenerator.addContactField(R.mipmap.ic_mail, contactEmail, 2));

                    // Phone numbers go through addPhoneField, so each one carries its own
                    // extension: toll with the toll extension, direct with the direct extension.
                    takeNonBlankText(capability.getPhoneToll(), phoneNumber -> layoutGenerator.addPhoneField(R.mipmap.ic_call, phoneNumber, capability.getExtensionToll()));
                    takeNonBlankText(capability.getPhoneDirect(), phoneNumber -> layoutGenerator.addPhoneField(R.mipmap.ic_call, phoneNumber, capability.getExtensionDirect()));

                    takeNonBlankText(capability.getFax(), fax -> layoutGenerator.addContactField(R.mipmap.ic_fax, fax, 4));
                    takeNonBlankText(capability.getWebsite(), website -> layoutGenerator.addContactField(R.mipmap.ic_web, website, 1));
                }

                layoutGenerator.endPlain();

                // The flag is set only after the block is closed, so the next pass adds a space
                // before opening its own block.
                hasPreviousCapability = true;
            }
        }
    }
}
