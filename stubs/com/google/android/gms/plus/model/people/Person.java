// Stand-in for com.google.android.gms.plus.model.people.Person (Google Play services Google+ API):
// the profile of a Google+ user.
package com.google.android.gms.plus.model.people;

import java.util.Collections;
import java.util.List;

/**
 * A place lived and an organization are listed only when given; an organization needs a title or a
 * name.
 */
public final class Person {

    private final String mDisplayName;
    private final Image mImage;
    private final String mUrl;
    private final List<PlacesLived> mPlacesLived;
    private final List<Organizations> mOrganizations;

    /**
     * Unlike the library, where Person is an interface filled in by Google Play services, this
     * stub is a class built from plain strings and holds at most one place lived and one
     * organization.
     */
    public Person(String displayName, String imageUrl, String url, String placeLived,
                  String organizationTitle, String organizationName) {
        mDisplayName = displayName;
        mImage = imageUrl != null ? new Image(imageUrl) : null;
        mUrl = url;
        mPlacesLived = placeLived != null
                ? Collections.singletonList(new PlacesLived(placeLived))
                : Collections.<PlacesLived>emptyList();
        mOrganizations = organizationTitle != null || organizationName != null
                ? Collections.singletonList(new Organizations(organizationTitle, organizationName))
                : Collections.<Organizations>emptyList();
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean hasImage() {
        return mImage != null;
    }

    public Image getImage() {
        return mImage;
    }

    /**
     * The profile page's URL.
     */
    public String getUrl() {
        return mUrl;
    }

    public List<PlacesLived> getPlacesLived() {
        return mPlacesLived;
    }

    public List<Organizations> getOrganizations() {
        return mOrganizations;
    }

    public static final class Image {

        private final String mUrl;

        Image(String url) {
            mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public static final class PlacesLived {

        private final String mValue;

        PlacesLived(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    public static final class Organizations {

        private final String mTitle;
        private final String mName;

        Organizations(String title, String name) {
            mTitle = title;
            mName = name;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getName() {
            return mName;
        }
    }
}
