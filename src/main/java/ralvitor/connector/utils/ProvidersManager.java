/*
 * Maps a network type to the drawable resource id of its logo. A null type, or any type other than
 * the four handled, gets the generic ico_custom icon.
 */
package ralvitor.connector.utils;

import ralvitor.connector.R;
import ralvitor.connector.model.SocialType;

public class ProvidersManager {
    public static int getProvidersLogo(SocialType target) {
        int logo = R.drawable.ico_custom;
        if (target != null) {
            switch (target) {
                case TWITTER:
                    logo = R.drawable.ic_twitter;
                    break;
                case GOOGLE_PLUS:
                    logo = R.drawable.ic_g_plus;
                    break;
                case VKONTAKTE:
                    logo = R.drawable.ic_vk;
                    break;
                case ODNOKLASSNIKI:
                    logo = R.drawable.ic_ok;
                    break;
            }
        }
        return logo;
    }

}
