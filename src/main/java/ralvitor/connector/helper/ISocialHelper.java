/*
 * Shared contract for social network helpers: create or remove a linked profile, fetch messages,
 * send a message and mark a dialog read, with results delivered through callbacks.
 */
package ralvitor.connector.helper;

import java.io.Serializable;

import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.Profile;

public interface ISocialHelper extends Serializable {

  void updateProfile(Profile profile);
  void createProfile(IGetProfile mGetProfileListener);


  void sendMessage(String msg, IDialog dialog, ISuccess<String> sendSuccess);
  void removeProfile();

  void markDialogAsRead(IDialog poll, ISuccess<String> sendSuccess);

  void getMessages(ISuccess success);
}
