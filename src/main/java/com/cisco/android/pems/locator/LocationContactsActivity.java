/*
 * Lists the contacts of one distributor location, received as a parcelable list in the intent.
 * createIntent and onCreate share the extra key. setUpContent appends one plain block per contact
 * to the contactsContent container, passing each field through StringUtils.takeNonBlankText.
 */
package com.cisco.android.pems.locator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseActivity;
import com.cisco.android.pems.util.DetailsLayoutGenerator;
import com.cisco.disti.data.model.LocationContactInfo;
import com.drarerio.android.text.StringUtils;

import java.util.ArrayList;

/**
 * Location Contacts screen.
 */

public class LocationContactsActivity extends BaseActivity {
    private static final String EXTRA_LOCATION_CONTACTS = "locationContacts";

    public static Intent createIntent(Context context, ArrayList<LocationContactInfo> locationContacts) {
        return new Intent(context, LocationContactsActivity.class)
                .putExtra(EXTRA_LOCATION_CONTACTS, locationContacts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_contacts);

        // If the extra is missing, the list is null and setUpContent adds nothing.
        setUpContent(getIntent().getParcelableArrayListExtra(EXTRA_LOCATION_CONTACTS));
    }

    private void setUpContent(@Nullable ArrayList<LocationContactInfo> contacts) {
        if (contacts != null) {
            for (LocationContactInfo contactInfo : contacts) {
                // A new generator is made for each contact but all of them target the same
                // container, so the blocks stack in list order, each framed by beginPlain and
                // endPlain.
                DetailsLayoutGenerator mGen = new DetailsLayoutGenerator(this, (ViewGroup)findViewById(R.id.contactsContent));
                mGen.beginPlain();

                StringUtils.takeNonBlankText(contactInfo.getTitle(), mGen::addFieldLabel);
                StringUtils.takeNonBlankText(contactInfo.getName(), name -> mGen.addContactField(R.mipmap.ic_contact, name, -1));
                // Phone and fax rows are linkified as phone numbers and the email row as an email
                // address; the name row passes -1 instead of a Linkify mask.
                StringUtils.takeNonBlankText(contactInfo.getPhone(), phone -> mGen.addContactField(R.mipmap.ic_call, phone, Linkify.PHONE_NUMBERS));
                StringUtils.takeNonBlankText(contactInfo.getEmail(), email -> mGen.addContactField(R.mipmap.ic_mail, email, Linkify.EMAIL_ADDRESSES));
                StringUtils.takeNonBlankText(contactInfo.getFax(), fax -> mGen.addContactField(R.mipmap.ic_fax, fax, Linkify.PHONE_NUMBERS));

                mGen.endPlain();
            }
        }
    }
}
