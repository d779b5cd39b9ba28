// Stand-in for com.google.android.gms.plus.People (Google Play services Google+ API): the person
// signed in on a connected GoogleApiClient.
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * The current person is the client's Google account plus the profile this stand-in is set to hold
 * with setCurrentPerson. The display name falls back to the account name; unset fields stay empty.
 */
public final class People {

    private volatile String mDisplayName;
    private volatile String mImageUrl;
    private volatile String mProfileUrl;
    private volatile String mPlaceLived;
    private volatile String mOrganizationTitle;
    private volatile String mOrganizationName;

    People() {
    }

    /**
     * Null when the client is not connected.
     */
    public Person getCurrentPerson(GoogleApiClient client) {
        Account account = client.getAccount();
        if (account == null) {
            return null;
        }
        String displayName = mDisplayName != null ? mDisplayName : account.name;
        return new Person(displayName, mImageUrl, mProfileUrl, mPlaceLived, mOrganizationTitle, mOrganizationName);
    }

    /**
     * Sets the profile of the signed-in person; any argument may be null (no image, no place, no
     * organization; a null displayName means the account name). All nulls reset it.
     */
    public void setCurrentPerson(String displayName, String imageUrl, String profileUrl, String placeLived,
                                 String organizationTitle, String organizationName) {
        mDisplayName = displayName;
        mImageUrl = imageUrl;
        mProfileUrl = profileUrl;
        mPlaceLived = placeLived;
        mOrganizationTitle = organizationTitle;
        mOrganizationName = organizationName;
    }
}
