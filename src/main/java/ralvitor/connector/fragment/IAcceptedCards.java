/*
 * Single-method callback that passes a Profile to onAcceptedCard.
 */
package ralvitor.connector.fragment;

import ralvitor.connector.model.Profile;

public interface IAcceptedCards {
    public void onAcceptedCard(Profile profile);

}
