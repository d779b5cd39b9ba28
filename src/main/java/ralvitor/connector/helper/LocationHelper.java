/*
 * Turns a location into a text message with an address and a map link, and sends it through the
 * social helper of each queued dialog's network. sendLocation queues a request and asks GPS for a
 * single fix on the UI thread. sendGeoBox queues a request with a speed and uses the coordinates
 * it is given at once. Geocoding runs on a background thread, and the result is posted back to the
 * UI thread, where the whole queue is drained. Every request pending at that moment gets the same
 * address and link.
 */
package ralvitor.connector.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.applink.AppLinkService;
import ralvitor.connector.applink.LockScreenManager;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.social.SocialHelper;

public class LocationHelper {

	/**
	 * Set by every constructor call, so getInstance returns the most recently built helper, or
	 * null before the first one.
	 */
	private static LocationHelper instance;
    private ProgressDialog mDialog;
    /**
     * Filled by sendLocation and sendGeoBox and drained only in sendLocationMsg, so one location
     * answers every request queued before it.
     */
    private ConcurrentLinkedQueue<LocationMessage> mMessagesQueue = new ConcurrentLinkedQueue<>();
    private Activity mActivity;
	private String mProcessLocation;
	private LocationListener mLocationListener;

	public LocationHelper(Activity activity) {
		instance = this;
		mActivity = activity;
		mProcessLocation = mActivity.getString(R.string.messages_process_location);
    }

	public static LocationHelper getInstance() {
		return instance;
	}

	/**
	 * When isExternalCall is true, the GPS check and the progress dialog are skipped and updates
	 * are requested straight away.
	 */
	public void sendLocation(IDialog iDialog, ISuccess<String> success, final boolean isExternalCall) {
        mMessagesQueue.add(new LocationMessage(iDialog, success, null));
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getLocation(isExternalCall);
            }
        });
    }

	public boolean hasGPSEnabled() {
		final LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private void getLocation(boolean isExternalCall) {
        // An empty queue means nothing to answer, for example when restart runs after the queue
        // was already drained.
        if(mMessagesQueue == null || mMessagesQueue.size() == 0) {
            return;
        }else if(!isExternalCall) {
		    // Without GPS the request stays queued and only the settings alert is shown; a later
		    // restart can pick it up.
		    if(!hasGPSEnabled()){
		    	buildAlertMessageNoGps();
		    	return;
		    }
		    if(mDialog == null) {
                mDialog = new ProgressDialog(mActivity);
            }
		    // A dialog that is already showing is reused, so repeated requests do not stack
		    // progress dialogs.
		    if(!mDialog.isShowing()) {
		        mDialog.setMessage(mProcessLocation);
		        mDialog.setCancelable(true);
		        mDialog.show();
		    }
        }
		final LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		// One listener at a time: its fix flushes the whole queue.
		if(mLocationListener != null) {
			locationManager.removeUpdates(mLocationListener);
		}
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				processLocation(location);
				// Removing the listener after the first fix makes the request single-shot.
				locationManager.removeUpdates(this);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// A minimum time and distance of 0 deliver the first fix as soon as the provider has one.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
	}

	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(R.string.messages_no_gps)
		.setCancelable(false)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				mActivity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), MainActivity.LOCATION_SETTINGS_REQUEST);
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void processLocation(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		processLocation(latitude, longitude);
	}

	/**
	 * Uses the given coordinates instead of GPS. Any requests already queued by sendLocation are
	 * flushed with this same position.
	 */
	public void sendGeoBox(IDialog iDialog, ISuccess<String> success, double latitude, double longitude, String speed) {
	    mMessagesQueue.add(new LocationMessage(iDialog, success, speed));
	    processLocation(latitude, longitude);
    }

    private void processLocation(final double latitude, final double longitude) {
		// Geocoder.getFromLocation blocks on a lookup, so it runs off the UI thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				if(mActivity==null) {
					return;
				}

				Geocoder geocoder = new Geocoder(mActivity, Locale.getDefault());
				List<Address> addresses = null;
				try {
					addresses = geocoder.getFromLocation(latitude,longitude,1);
				} catch (IOException ioException) {
					// Catch network or other I/O problems
	                Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
	                ioException.printStackTrace();
				} catch (IllegalArgumentException illegalArgumentException) {
					// Catch invalid latitude or longitude values
					String errorString = "Illegal arguments "  + Double.toString(latitude) + " , " + Double.toString(longitude) + " passed to address service";
					Log.e("LocationSampleActivity", errorString);
					illegalArgumentException.printStackTrace();
				}

				// If the lookup fails or finds nothing, the message gets a single space for the
				// address.
				String addressString = " ";
				if(addresses!=null&&addresses.size()>0) {
					Address address = addresses.get(0);

	                // Format the first line of address (if available), city, and country name.
	                addressString = String.format("%s, %s, %s",
	                        // If there's a street address, add it.
	                        address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
	                        // Locality is usually a city.
	                        address.getLocality(),
	                        // The country of the address.
	                        address.getCountryName());
	            }

				final String finalMsg = addressString;
				// The raw coordinates go into the link, for example 48.85 and 2.35 give
				// "...q=loc:48.85+2.35".
				final String link = "https://www.google.com/maps?z=12&t=m&q=loc:" + latitude + "+" + longitude;
				// Copied to a local because destroy may set mActivity to null between the check
				// and runOnUiThread.
				final Activity activity = mActivity;
				if(activity!=null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendLocationMsg(finalMsg, link);
						}
					});
				}
			}
		});
		thread.start();
	}

    private void sendLocationMsg(String coords, String link) {
        int id = R.string.def_msg5send;
        // The car wording is used only when the lock screen status is on and the AppLinkService
        // instance exists and is connected.
        if(LockScreenManager.getLockScreenStatus() && AppLinkService.getInstance() != null && AppLinkService.getInstance().isConnected()) {
            id = R.string.def_msg5sendCar;
        }
        String format = mActivity.getString(id);
        // The format string takes the address first, then the link.
        String msg = String.format(format, coords, link);
		Log.d("TEST_COORDS","coords "+coords);
        while (!mMessagesQueue.isEmpty()) {
            LocationMessage locationMessage = mMessagesQueue.poll();
            processMessage(msg, locationMessage);
        }
        // The progress dialog is closed only after every queued message has been handed on.
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
			Log.d("TEST_COORDS","mDialog.dismiss() ");

        }
    }

    /**
     * Picks the helper from the dialog's network and adds the speed text when there is one.
     * Strings are immutable, so adding the speed here does not change msg for the next queued
     * item.
     */
    private void processMessage(String msg, LocationMessage locationMessage) {
        IDialog iDialog = locationMessage.getDialog();
        SocialType type = iDialog.getNetwork();
        ISocialHelper helper = SocialHelper.get().getHelper(type);
        String speed = locationMessage.getSpeed();
        if(speed != null && mActivity != null) {
            String format = mActivity.getString(R.string.def_msg5send_speed);
            String speedString = String.format(format, speed);
            msg += speedString;
        }
		Log.d("TEST_COORDS","processMessage");


		helper.sendMessage(msg, iDialog, locationMessage.getSuccess());
    }

    public void restart() {
		// Passes false, so GPS is checked again and the progress dialog shows before a fresh fix
		// is requested.
		getLocation(false);
	}

	public void destroy() {
		// After this, a lookup that reaches the activity check sends nothing. Queued messages are
		// kept, and a pending location request is dropped.
		if(mLocationListener != null) {
			((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
		}
		mActivity = null;
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

    /**
     * Holds one pending send; speed is null for sendLocation requests, which then get no speed
     * suffix.
     */
    private class LocationMessage {
        private IDialog dialog;
        private ISuccess<String> success;
        private String speed;

        private LocationMessage(IDialog dialog, ISuccess<String> success, String speed) {
            this.dialog = dialog;
            this.success = success;
            this.speed = speed;
        }

        public IDialog getDialog() {
            return dialog;
        }

        public ISuccess<String> getSuccess() {
            return success;
        }

        public String getSpeed() {
            return speed;
        }

    }
}
