/*
 * Converts between the app's Profile and vCard text using ez-vcard. generateVCard maps name,
 * avatar, location, work, comment and one contact value to vCard properties, and appendContact
 * decides from the contact's form whether it is stored as an e-mail, a phone number or a URL.
 * readVCard parses text, uses only the first card and builds an ImportedProfile from the first
 * entry of each property list, while addUrl infers the social network from the URL. A location is
 * written as a street address and read back as a comma-joined string, so a value does not always
 * survive a round trip unchanged.
 */
package ralvitor.connector.helper;

import android.telephony.PhoneNumberUtils;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.parameter.ImageType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Url;

import ralvitor.connector.model.ImportedProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.core.utils.IntentUtils;
import ralvitor.core.utils.StringUtils;

public class VCardHelper {

    public static String generateVCard(Profile profile) {
        VCard vcard = new VCard();

        StructuredName structuredName = new StructuredName();
        // The name is always set, even when parts are empty; every other field is added only when
        // it is not empty.
        structuredName.setGiven(profile.getFirstName());
        structuredName.setFamily(profile.getLastName());
        vcard.setStructuredName(structuredName);

        String url = profile.getAvatar();
        if (!StringUtils.isEmpty(url)) {
            // The avatar is referenced by URL and typed as JPEG whatever its real format.
            Photo photo = new Photo(url, ImageType.JPEG);
            vcard.addProperty(photo);
        }

        String location = profile.getLocation();
        if (!StringUtils.isEmpty(location)) {
            Address address = new Address();
            // The whole free-text location goes into the street field.
            address.setStreetAddress(location);
            vcard.addProperty(address);
        }

        String work = profile.getWork();
        if (!StringUtils.isEmpty(work)) {
            Organization organization = new Organization();
            organization.addValue(work);
            vcard.addProperty(organization);
        }

        String comment = profile.getComment();
        if (!StringUtils.isEmpty(comment)) {
            Note note = new Note(comment);
            vcard.addProperty(note);
        }

        String contact = profile.getUrl();
        if (!StringUtils.isEmpty(contact)) {
            appendContact(contact, vcard);
        }

        return vcard.write();
    }

    // stores the contact as e-mail, phone number or link, depending on what it looks like
    private static void appendContact(String value, VCard vcard) {
        if (!StringUtils.isEmpty(value)) {
            if (IntentUtils.isEmailValid(value)) {
                Email email = new Email(value);
                vcard.addProperty(email);
            } else {
                // A short value with no link-like fragment is tried as a phone number. "+1 (555)
                // 123-4567" strips to "+15551234567", 12 characters, and is stored as a Telephone
                // with its original formatting. Any value containing "id", such as "vk.com/id1",
                // goes straight to Url.
                if (value.length() < 25
                        && !value.contains("http")
                        && !value.contains("www")
                        && !value.contains(".com")
                        && !value.contains("id")) {
                    String phoneNumber = PhoneNumberUtils.stripSeparators(value);
                    if (phoneNumber.length() < 15
                            && PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
                        Telephone telephone = new Telephone(value);
                        vcard.addProperty(telephone);
                        return;
                    }
                }
                // Anything that is neither an e-mail nor an accepted phone number is stored as a
                // URL.
                Url url = new Url(value);
                vcard.addProperty(url);
            }
        }
    }

    public static Profile readVCard(String profile) {
        Ezvcard.ParserChainTextString p = Ezvcard.parse(profile);
        // When the text holds several cards, only the first is read.
        return p == null ? null : readVCard(p.first());
    }

    /**
     * Returns null for a null card. Otherwise the social type starts as NONE and only addUrl can
     * change it.
     */
    public static Profile readVCard(VCard vCard) {
        Profile profile = null;
        if (vCard != null) {
            profile = new ImportedProfile();
            profile.setSocial(SocialType.NONE);
            // vCard 4.0 requires only the formatted name; it is then taken as the first name.
            if (vCard.getStructuredName() != null) {
                profile.setFirstName(vCard.getStructuredName().getGiven());
                profile.setLastName(vCard.getStructuredName().getFamily());
            } else if (vCard.getFormattedName() != null) {
                profile.setFirstName(vCard.getFormattedName().getValue());
            }
            // Only one contact is kept, in order of preference: the first URL, else the first
            // e-mail, else the first phone number.
            if (!vCard.getUrls().isEmpty()) {
                addUrl(profile, vCard);
            } else if (!vCard.getEmails().isEmpty()) {
                profile.setUrl(vCard.getEmails().get(0).getValue());
            } else if (!vCard.getTelephoneNumbers().isEmpty()) {
                profile.setUrl(vCard.getTelephoneNumbers().get(0).getText());
            }
            // Joins country, region and street with ", " after a leading space. Country "Spain",
            // region "Madrid" and street "Main 1" give " Spain, Madrid, Main 1", while a street
            // alone gives " Main 1".
            if (!vCard.getAddresses().isEmpty()) {
                StringBuilder location = new StringBuilder();
                Address address = vCard.getAddresses().get(0);
                String delim = " ";
                if (!StringUtils.isEmpty(address.getCountry())) {
                    location.append(delim).append(address.getCountry());
                    delim = ", ";
                }
                if (!StringUtils.isEmpty(address.getRegion())) {
                    location.append(delim).append(address.getRegion());
                    delim = ", ";
                }
                if (!StringUtils.isEmpty(address.getStreetAddress())) {
                    location.append(delim).append(address.getStreetAddress());
                }
                profile.setLocation(location.toString());
            }
            if (!vCard.getOrganizations().isEmpty()) {
                // Only the first value of the first organization is used as work.
                if (!vCard.getOrganizations().get(0).getValues().isEmpty()) {
                    profile.setWork(vCard.getOrganizations().get(0).getValues().get(0));
                }
            }
            if (!vCard.getNotes().isEmpty()) {
                profile.setComment(vCard.getNotes().get(0).getValue());
            }
            if (!vCard.getPhotos().isEmpty()) {
                profile.setAvatar(vCard.getPhotos().get(0).getUrl());
            }
        }
        return profile;
    }

    /**
     * The URL is matched by substring and the first match wins. Other URLs keep the NONE type set
     * by readVCard.
     */
    private static void addUrl(Profile profile, VCard vCard) {
        String url = vCard.getUrls().get(0).getValue();
        profile.setUrl(url);
        if (url.contains("plus.google.com")) {
            profile.setSocial(SocialType.GOOGLE_PLUS);
        } else if (url.contains("vk.com")) {
            profile.setSocial(SocialType.VKONTAKTE);
        } else if (url.contains("twitter.com")) {
            profile.setSocial(SocialType.TWITTER);
        }
    }

}
