/*
 * Builds the About tab for one distributor's regional profile. createFragment stores the profile
 * in the fragment arguments, onCreateView inflates an empty layout, and onViewCreated reads the
 * profile back and passes its fields to a DetailsLayoutGenerator. The sections go through the
 * generator in a fixed order. Description, website, marketplace, link and account manager share
 * one plain block opened with beginPlain and closed with endPlain, and optional downloads and
 * social-channel blocks follow. Each link or email field gets a listener that reports a named
 * action to Analytics along with the profile.
 */
package com.cisco.android.pems.locator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cisco.analytics.Analytics;
import com.cisco.android.pems.R;
import com.cisco.android.pems.util.DetailsLayoutGenerator;
import com.cisco.disti.data.constant.SocialChannelType;
import com.cisco.disti.data.model.RegionalProfile;
import com.drarerio.util.NullSafety;

import java.util.ArrayList;

import static com.drarerio.android.text.StringUtils.takeNonBlankText;

public class AboutDistributorFragment extends Fragment {
    /**
     * Bundle key shared by createFragment, which writes the profile, and onViewCreated, which
     * reads it back; both must use the same key.
     */
    private static final String EXTRA_REGIONAL_PROFILE = "regionalProfile";

    @NonNull
    public static AboutDistributorFragment createFragment(RegionalProfile regionalProfile) {
        // The profile travels in the arguments rather than a constructor, so the framework can
        // restore it when it recreates the fragment. A null profile is stored as it is, and
        // onViewCreated then adds nothing.
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_REGIONAL_PROFILE, regionalProfile);

        AboutDistributorFragment fragment = new AboutDistributorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it (false), because the fragment manager attaches
        // the returned view itself.
        return inflater.inflate(R.layout.fragment_about_distributor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup detailsLayout = view.findViewById(R.id.aboutRegionalProfileContent);
        DetailsLayoutGenerator layoutGenerator = new DetailsLayoutGenerator(requireActivity(), detailsLayout);

        // Arguments may be absent, so the lookup goes through NullSafety.of. When no profile comes
        // back, the layout stays as inflated.
        RegionalProfile regionalProfile = NullSafety.of(getArguments(), (Bundle arguments) -> arguments.<RegionalProfile>getParcelable(EXTRA_REGIONAL_PROFILE));
        if (regionalProfile != null) {
            // The flags are worked out first, so a section's label is written only when at least
            // one of its values is non-empty. For example, a profile with only a marketplace
            // description still gets the Marketplace label, but no link field.
            final boolean allowMarketplace = !TextUtils.isEmpty(regionalProfile.getMarketplaceDescription()) || !TextUtils.isEmpty(regionalProfile.getMarketplaceURL());
            final boolean allowLink = !TextUtils.isEmpty(regionalProfile.getLink());
            final boolean allowDam = !TextUtils.isEmpty(regionalProfile.getDamName()) || !TextUtils.isEmpty(regionalProfile.getDamEmail());
            final boolean allowSocial = !TextUtils.isEmpty(regionalProfile.getFacebook())
                    || !TextUtils.isEmpty(regionalProfile.getTwitter())
                    || !TextUtils.isEmpty(regionalProfile.getYoutube())
                    || !TextUtils.isEmpty(regionalProfile.getLinkedIn());

            // Everything up to endPlain belongs to this first plain block; each beginPlain must
            // stay paired with an endPlain.
            layoutGenerator.beginPlain();

            takeNonBlankText(regionalProfile.getDescription(), layoutGenerator::addField);
            takeNonBlankText(regionalProfile.getWebsite(), webUrl -> {
                // An empty field goes ahead of each labelled section; the marketplace, link and
                // account manager sections repeat the same pattern.
                layoutGenerator.addField("");

                layoutGenerator.addFieldLabel(getString(R.string.website));
                // The URL serves as both the shown text and the target. The listener is built with
                // the profile and gets it back in onRegionalProfileAction, which sends the action
                // name to Analytics.
                layoutGenerator.addLinkableField(webUrl, webUrl, new OnRegionalActionClickListener(regionalProfile) {
                    @Override
                    protected void onRegionalProfileAction(RegionalProfile regionalProfile) {
                        Analytics.trackRegionalProfileAction(requireContext(), "Visit Distributor Website", regionalProfile);
                    }
                });
            });

            if (allowMarketplace) {
                // allowMarketplace can be true from the description alone, so the URL is checked
                // again before a link field is added.
                final boolean hasMarketplaceUrl = !TextUtils.isEmpty(regionalProfile.getMarketplaceURL());

                layoutGenerator.addField("");

                layoutGenerator.addFieldLabel(getString(R.string.marketplace));
                if (hasMarketplaceUrl) {
                    layoutGenerator.addLinkableField(regionalProfile.getMarketplaceURL(), regionalProfile.getMarketplaceURL(), new OnRegionalActionClickListener(regionalProfile) {
                        @Override
                        protected void onRegionalProfileAction(RegionalProfile regionalProfile) {
                            Analytics.trackRegionalProfileAction(requireContext(), "Visit Distributor Marketplace", regionalProfile);
                        }
                    });
                }

                // The description comes after the link, and the label appears even when only one
                // of the two is present.
                takeNonBlankText(regionalProfile.getMarketplaceDescription(), layoutGenerator::addField);
            }

            if (allowLink) {
                layoutGenerator.addField("");

                layoutGenerator.addFieldLabel(getString(R.string.link));
                layoutGenerator.addLinkableField(regionalProfile.getLink(), regionalProfile.getLink(), new OnRegionalActionClickListener(regionalProfile) {
                    @Override
                    protected void onRegionalProfileAction(RegionalProfile regionalProfile) {
                        Analytics.trackRegionalProfileAction(requireContext(), "View Distributor Link", regionalProfile);
                    }
                });
            }

            if (allowDam) {
                layoutGenerator.addField("");

                layoutGenerator.addFieldLabel(getString(R.string.distribution_account_manager));
                takeNonBlankText(regionalProfile.getDamName(), layoutGenerator::addField);
                // Name and email are handled separately, and the email field carries its own
                // Analytics action.
                takeNonBlankText(regionalProfile.getDamEmail(), damEmail -> layoutGenerator.addEmailField(damEmail, new OnRegionalActionClickListener(regionalProfile) {
                    @Override
                    protected void onRegionalProfileAction(RegionalProfile regionalProfile) {
                        Analytics.trackRegionalProfileAction(requireContext(), "Contact DAM by Email", regionalProfile);
                    }
                }));
            }

            // The first block is closed before the downloads heading, which sits between plain
            // blocks rather than inside one.
            layoutGenerator.endPlain();

            ArrayList attachments = regionalProfile.getAttachments();
            // A null or empty attachment list skips the whole Downloads section, heading included.
            if (attachments != null && attachments.size() > 0) {
                layoutGenerator.addHeading(getString(R.string.upper_case_downloads));

                // beginPlain returns the block's view, and its padding is cleared for the
                // downloads block only.
                layoutGenerator.beginPlain()
                        .setPadding(0, 0, 0, 0);
                layoutGenerator.addDownloadsField(attachments);
                layoutGenerator.endPlain();
            }

            if (allowSocial) {
                // A space separates the social block, which is opened with beginPlain(false)
                // instead of the no-argument form used above.
                layoutGenerator.addSpace();

                layoutGenerator.beginPlain(false);
                // Channels go in a fixed order: Facebook, Twitter, YouTube, LinkedIn, each passed
                // through takeNonBlankText.
                takeNonBlankText(regionalProfile.getFacebook(), facebookUrl -> layoutGenerator.addSocialChannel(SocialChannelType.Facebook, facebookUrl));
                takeNonBlankText(regionalProfile.getTwitter(), twitterUrl -> layoutGenerator.addSocialChannel(SocialChannelType.Twitter, twitterUrl));
                takeNonBlankText(regionalProfile.getYoutube(), youtubeUrl -> layoutGenerator.addSocialChannel(SocialChannelType.Youtube, youtubeUrl));
                takeNonBlankText(regionalProfile.getLinkedIn(), linkedInUrl -> layoutGenerator.addSocialChannel(SocialChannelType.LinkedIn, linkedInUrl));
                layoutGenerator.endPlain();
            }
        }
    }
}
