/*
 * Builds a Profile from the signed-in Google+ account using GoogleApiClient with the Plus API.
 * createProfile starts the connection. onConnected reads the current person, maps the name,
 * avatar, first place lived and first organization into a PersonalProfile, hands it to the
 * listener and disconnects. A failed connection that has a resolution opens the resolution
 * activity, and onActivityResult retries the connection when it returns RESULT_OK.
 */
package ralvitor.connector.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.net.URI;
import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;

public class GooglePlusHelper implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, IOnActivityResult, ISocialHelper {

  /**
   * Request code passed to startResolutionForResult; onActivityResult matches it.
   */
  private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

  private GoogleApiClient mGoogleApiClient;

  /**
   * Last connection failure; it is cleared before the retry in onActivityResult.
   */
  private ConnectionResult mConnectionResult;
  private IGetProfile mListener;
  private Activity mActivity;
  private final String mWorkFormat;

  @Override
  public void updateProfile(Profile profile) {

  }

  @Override
  public void createProfile(IGetProfile getProfileListener) {
    mListener = getProfileListener;
    mListener.onStart();
    mGoogleApiClient.connect();
  }

  @Override
  public void sendMessage(String msg, IDialog dialog, ISuccess<String> sendSuccess) {

  }

  public GooglePlusHelper(Activity activity) {
    mActivity = activity;
    mWorkFormat = mActivity.getString(R.string.work_at);
    // Registers this object for both connection callbacks, so onConnected or onConnectionFailed
    // follows each connect call.
    mGoogleApiClient = new GoogleApiClient.Builder(activity)
        .addApi(Plus.API)
        .addScope(Plus.SCOPE_PLUS_LOGIN)
        .addScope(Plus.SCOPE_PLUS_PROFILE)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Only a successful resolution clears the stored failure and retries the connection; a
    // cancelled one ends the sign-in with an error.
    if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == Activity.RESULT_OK) {
      if (mListener != null) {
        mListener.onStart();
      }
      mConnectionResult = null;
      mGoogleApiClient.connect();
    } else if (requestCode == REQUEST_CODE_RESOLVE_ERR && mListener != null) {
      mListener.onError(HelperErrors.NONE);
    }
  }

  @Override
  public void onConnected(Bundle bundle) {
    String url = null;
    String email = null;

    Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
    if (currentPerson == null) {
      if (mListener != null) {
        mListener.onError(HelperErrors.GOOGLE_NO_SERVICE);
      }
    } else {
      String name = currentPerson.getDisplayName();

      if (currentPerson.hasImage()) {
        // Drop the original query and request a 200px avatar.
        String imageUrl = currentPerson.getImage().getUrl();
        URI uri = URI.create(imageUrl);
        url = uri.getScheme() + "://" + uri.getHost() + uri.getPath() + "?sz=200";
      }
      String selfUrl = currentPerson.getUrl();
      String currentlocation = null;

      List<Person.PlacesLived> placesLived = currentPerson.getPlacesLived();
      // Only the first place lived and the first organization are used; the location and work text
      // stay null when the lists are empty.
      if (placesLived != null && placesLived.size() > 0) {
        currentlocation = placesLived.get(0).getValue();
      }
      String work = null;
      List<Person.Organizations> organizations = currentPerson.getOrganizations();

      if (organizations != null && organizations.size() > 0) {
        Person.Organizations organization = organizations.get(0);
        work = organization.getTitle();
        if (work != null) {
          work = String.format(mWorkFormat, work, organization.getName());
        } else {
          work = organization.getName();
        }
      }
      Profile profile = new PersonalProfile(
          SocialType.GOOGLE_PLUS,
          name, email, url, currentlocation, work, selfUrl
          );
      if (mListener != null) {
        mListener.onProfileReceived(profile);
      }

      // Disconnects after delivering the profile, so the next createProfile starts a new
      // connection.
      if (mGoogleApiClient != null) {
        mGoogleApiClient.disconnect();
      }
    }
  }

  @Override
  public void onConnectionSuspended(int i) {

  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    if (connectionResult.hasResolution()) {
      try {
        connectionResult.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
      } catch (IntentSender.SendIntentException e) {
        mGoogleApiClient.connect();
      }
    } else {
      mListener.onError(HelperErrors.GOOGLE_NO_SERVICE);
    }
    mConnectionResult = connectionResult;
  }

  @Override
  public void removeProfile() {

  }

  @Override
  public void markDialogAsRead(IDialog poll, ISuccess<String> sendSuccess) {

  }

  @Override
  public void getMessages(ISuccess success) {

  }
}
