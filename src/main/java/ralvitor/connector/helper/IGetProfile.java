/*
 * Callback for profile creation: start, the received Profile, or a HelperErrors failure.
 */
package ralvitor.connector.helper;

import java.io.Serializable;

import ralvitor.connector.model.Profile;

public interface IGetProfile extends Serializable{
  public void onError(HelperErrors error);

  public void onStart();

  void onProfileReceived(Profile profile);
}
