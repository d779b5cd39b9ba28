/*
 * Lets the user create a custom card or edit an existing one, pick or shoot an avatar, crop it and
 * save the card. A "profile" argument switches the fragment into edit mode: it selects the edit
 * layout, prefills the fields and lends its key to the saved card. Avatar images flow from the
 * gallery or camera into the single cache file mFileTemp, then to the crop screen, then into the
 * avatar view, and the HAS_NEW_AVATAR flag in the arguments records that. On save, the card is
 * stored locally and backed up, and when that flag is set, UploadAvatarService receives the card
 * key and the mFileTemp path.
 */
package ralvitor.connector.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralvitor.connector.R;
import ralvitor.connector.api.Api;
import ralvitor.connector.api.BackupApi;
import ralvitor.connector.backup.PersonalBackupHelper;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.dialog.ChooseAvatarDialog;
import ralvitor.connector.helper.HelperErrors;
import ralvitor.connector.helper.IGetProfile;
import ralvitor.connector.model.BitLy;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.service.UploadAvatarService;
import ralvitor.connector.utils.ProvidersManager;
import ralvitor.core.model.ErrorResponse;
import ralvitor.core.utils.RalvitorLogger;
import ralvitor.core.utils.StringUtils;
import ralvitor.core.utils.ViewUtils;
import ralvitor.core.volley.ResponseStatus;
import ralvitor.core.volley.helper.GetHelper;
import ralvitor.core.volley.helper.IRequestListener;

public class AddCardFragment extends XFragment {

	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult; MAKE_PHOTO
	 * deliberately shares handling with CROP_PHOTO.
	 */
	public static final int SELECT_PHOTO = 100;
    public static final int MAKE_PHOTO = 101;
    public static final int CROP_PHOTO = 102;
	/**
	 * Stored in the arguments bundle rather than a field, so the flag lives with the fragment's
	 * arguments and is read back in saveProfile.
	 */
	private static final String HAS_NEW_AVATAR = "new_avatar";
	private static final String PHOTO_FILE = "photo_file";

	private ProgressDialog mConnectionProgressDialog;

    private static final String TEMP_PHOTO_FILE_NAME = "temp.jpg";

    /**
     * Shared working file in the cache dir: the picked or shot image is copied here, the crop
     * screen is pointed at its path, and saveProfile uploads from the same path.
     */
    private File mFileTemp;
    /**
     * Camera output file, set by createImageFile before the camera starts and read when MAKE_PHOTO
     * returns; kept across recreation through onSaveInstanceState.
     */
    private File mCurrentPhotoPath;

    private Profile profile;
    /**
     * Makes showProfile handle a VKONTAKTE profile at most once per fragment instance.
     */
    private boolean addedVk;

	/**
	 * A null args becomes an empty Bundle, so fragments built here always have arguments to hold
	 * the avatar flag and to reach the listener wiring in onActivityCreated.
	 */
	public static AddCardFragment newInstance(Bundle args) {
		AddCardFragment fragment = new AddCardFragment();
		fragment.setArguments(args == null ? new Bundle() : args);
		return fragment;
	}

	public AddCardFragment() {
		super();
	}

	@Override
	public String getTitle(Context ctx) {
		return ctx.getString(R.string.title_add_card);
	}

	@Override
	protected int getFragmentLayout() {
        // Edit layout when a "profile" argument is present, otherwise the add layout.
        int layoutRes = R.layout.fragment_addcart;
        Bundle arguments = getArguments();
        if (arguments != null) {
            Profile profile = (Profile) getArguments().getSerializable("profile");
            if (profile != null) {
                layoutRes = R.layout.fragment_editcart;
            }
        }
		return layoutRes;
	}

	@Override
	protected void onActivityCreated(Bundle savedInstanceState, Context ctx, View view) {
        // Created before any photo result arrives; runCropImage recreates it only if it is still
        // null.
        mFileTemp = new File(ctx.getCacheDir(), TEMP_PHOTO_FILE_NAME);
        // A screen rebuilt while the camera was open still needs the file it was given.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = (File) savedInstanceState.getSerializable(PHOTO_FILE);
        }
		Bundle arguments = getArguments();
		// All button and editor listeners are wired only inside this check, so a fragment without
		// arguments shows fields that do nothing.
		if (arguments != null) {
			profile = (Profile) getArguments().getSerializable("profile");
			if (profile != null) {
				initEditText(view, profile);
			}

			View saveProfileButton = view.findViewById(R.id.saveProfile);
			saveProfileButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveProfile(profile);
				}
			});

			// With no profile the stub drawable is shown and the NONE provider logo is used.
			View avatar = ViewUtils.setImage(view, R.id.cardUserAvatar, profile == null ? null : profile.getAvatar(),
					R.drawable.ic_upload_image_stab);
			ViewUtils.setImage(view, R.id.cardTypeLogo, ProvidersManager.getProvidersLogo(profile == null ? SocialType.NONE
					: profile.getSocialType()));

			View newAvatarButton = view.findViewById(R.id.changeAvatar);
			if (newAvatarButton != null) {
				newAvatarButton.setOnClickListener(changeAvatarListener);
			}

			if (avatar != null) {
				avatar.setOnClickListener(changeAvatarListener);
			}

			EditText comment = (EditText) view.findViewById(R.id.custom_comment);
			// The IME "Go" action on the comment field saves the same way the save button does;
			// returning false for other actions leaves them to the default handling.
			comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_GO) {
						saveProfile(profile);
						handled = true;
					}
					return handled;
				}
			});
		}
	}

	/**
	 * Both the avatar image and the change-avatar button open the same chooser dialog as a child
	 * fragment.
	 */
	private View.OnClickListener changeAvatarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            ChooseAvatarDialog mAvatarDialog = ChooseAvatarDialog.newInstance();
            mAvatarDialog.show(getChildFragmentManager(), "avatar");
		}
	};

	private void initEditText(View view, Profile profile) {
		setField(view, R.id.custom_first_name, profile.getFirstName());
		setField(view, R.id.custom_last_name, profile.getLastName());
		setField(view, R.id.custom_place, profile.getLocation());
		setField(view, R.id.custom_comment, profile.getComment());
		setField(view, R.id.custom_contact, profile.getUrl());
		setField(view, R.id.custom_work, profile.getWork());
	}

	/**
	 * Missing fields are skipped, so one method serves both layouts even if one lacks a field.
	 */
	private void setField(View view, int custom_field, String value) {
		EditText target = (EditText) view.findViewById(custom_field);
		if (target != null) {
			target.setText(value, TextView.BufferType.EDITABLE);
		}
	}

	/**
	 * Validates in order, first name and then contact, stopping at the first missing one with its
	 * own toast; last name becomes "" when blank, while other blank fields stay null. The card is
	 * always typed SocialType.NONE, so showProfile saves it directly with no URL shortening. In
	 * edit mode the old key is copied over, so the save overwrites the existing card instead of
	 * adding one.
	 */
	private void saveProfile(Profile profile) {
		View parent = getView();
		if (parent != null) {
			String firstname = getTrimmedText(parent, R.id.custom_first_name);
			if (firstname == null) {
				showToast(getString(R.string.msg_add_card_name));
			} else {
				String lastname = getTrimmedText(parent, R.id.custom_last_name);
				String contact = getTrimmedText(parent, R.id.custom_contact);
				if (contact == null) {
					showToast(getString(R.string.msg_add_card_contact));
				} else {
					String location = getTrimmedText(parent, R.id.custom_place);
					String position = getTrimmedText(parent, R.id.custom_work);
					String comment = getTrimmedText(parent, R.id.custom_comment);
					Profile custom = new PersonalProfile(SocialType.NONE, firstname, lastname == null ? "" : lastname, null, location,
							position, contact, comment);
					if (profile != null) {
						custom.setKey(profile.getKey());
					}
					// Avatar URL is derived from the key, so it is set after the key is settled.
					custom.setAvatar(BackupApi.generateAvatarUrl(custom.getKey()));
					showProfile(custom);
					Bundle arguments = getArguments();
                    FragmentActivity activity = getActivity();
					// The upload runs only when a cropped image reached the avatar view during
					// this session; in every branch the fragment is closed.
					if (activity != null && arguments != null && arguments.getBoolean(HAS_NEW_AVATAR, false)) {
                        if (mFileTemp == null) {
                            Intent errorIntent = new Intent("error_upload");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(errorIntent);
                            finishFragment();
                        } else {
                            Intent intent = new Intent(activity, UploadAvatarService.class);
                            // The service gets the key as a one-element long array.
                            intent.putExtra("key", new long[]{custom.getKey()});
                            intent.putExtra("image_file_path", mFileTemp.getAbsolutePath());
                            activity.startService(intent);
                            finishFragment();
                        }
					} else {
						finishFragment();
					}
				}
			}
		}
	}

	/**
	 * Returns trimmed text, or null when the view is missing, is not an EditText, or holds only
	 * whitespace; for example "  Ann " gives "Ann" and "   " gives null, which is what the
	 * required-field checks in saveProfile test for.
	 */
	protected String getTrimmedText(View parent, int resId) {
		String text = null;
		View view = parent.findViewById(resId);
		if (view != null && view instanceof EditText) {
			EditText editText = (EditText) view;
			Editable base = editText.getText();
			text = base == null ? null : base.toString().trim();
			if (TextUtils.isEmpty(text)) {
				text = null;
			}
		}
		return text;
	}

	/**
	 * NONE profiles are saved at once; other types first get their URL shortened through the Bitly
	 * API.
	 */
	private void showProfile(final Profile profile) {
		if (profile.getSocialType() == SocialType.VKONTAKTE && addedVk) {
			return;
		}

		if (profile.getSocialType() == SocialType.VKONTAKTE) {
			addedVk = true;
		}

		if (profile.getSocialType() == SocialType.NONE) {
			saveSocialProfile(profile);
		} else {
			new GetHelper<>(Api.getBitlyUrl(profile.getUrl()), BitLy.class,
					new IRequestListener<BitLy>() {
						@Override
						public void onStartLoad() {

						}

						@Override
						public void onSuccess(BitLy response, ResponseStatus status) {
							// The profile is saved after shortening only on a VALID status with a
							// non-empty short URL; on a request error it is saved with its
							// original URL.
							if ((status == ResponseStatus.VALID) && (response != null) && (!StringUtils.isEmpty(response.getShortUrl()))) {
								profile.setShortUrl(response.getShortUrl());
								saveSocialProfile(profile);
							}
						}

						@Override
						public void onError(VolleyError error, ErrorResponse response) {
							saveSocialProfile(profile);
						}
					}, true);
		}
	}

	private void saveSocialProfile(Profile profile) {
		// The add-card event is logged only when no profile was passed in, meaning a new card
		// rather than an edit.
		if (this.profile == null) {
			RalvitorLogger.logEvent(RalvitorLogger.LOG_ADD_CUSTOM_CARD);
		}
		PersonalManager.getInstance().addItem(profile);
		// Marks the stored card as not synced (0) before the backup is started.
		PersonalManager.getInstance().updateSynced(profile, 0);
		hideProgressDialog();
		PersonalBackupHelper.doBackup(profile);
	}

    /**
     * The camera writes the full-size image into the file from createImageFile; an IOException
     * only logs and the camera is not started.
     */
    public void onCameraClick() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        try {
            Uri mImageCaptureUri = Uri.fromFile(createImageFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            startActivityForResult(intent, MAKE_PHOTO);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public void onGalleryClick() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    /**
     * Open the file and pass the stream on; a missing file leaves the stream null, which makes
     * runCropImage(InputStream) do nothing.
     */
    private void runCropImage(String file) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        runCropImage(stream);
    }

    private void runCropImage(File file) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        runCropImage(stream);
    }

    private void startCrop(FragmentActivity activity) {
        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getAbsolutePath());
        intent.putExtra(CropImage.SCALE, false);
        intent.putExtra(CropImage.ASPECT_X, 1);
        intent.putExtra(CropImage.ASPECT_Y, 1);

        startActivityForResult(intent, CROP_PHOTO);
    }

    /**
     * Copies the source image into mFileTemp and closes both streams, then opens the crop screen
     * on that file. Nothing happens when the fragment is detached or the stream is null; a copy
     * that fails partway is only logged and cropping still starts.
     */
    private void runCropImage(InputStream is) {
        FragmentActivity activity = getActivity();
        if (activity != null && is != null) {
            if (mFileTemp == null) {
                mFileTemp = new File(activity.getCacheDir(), TEMP_PHOTO_FILE_NAME);
            }
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                copyStream(is, fileOutputStream);
                fileOutputStream.close();
                is.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            startCrop(activity);
        }
    }
    /**
     * Copies in 1024-byte chunks until read returns -1 and leaves both streams open for the
     * caller; a 2500-byte input is written as 1024, 1024 and 452 bytes.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException
    {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * From KitKat on the stream is built from a read-only file descriptor of the Uri; earlier
     * versions cast the resolver's input stream to FileInputStream.
     */
    FileInputStream getSourceStream(Context ctx, Uri u) throws FileNotFoundException {
        FileInputStream is;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ParcelFileDescriptor parcelFileDescriptor;
            parcelFileDescriptor = ctx.getContentResolver().openFileDescriptor(u, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            is = new FileInputStream(fileDescriptor);
        } else {
            is = (FileInputStream) ctx.getContentResolver().openInputStream(u);
        }
        return is;
    }

    /**
     * Names the file "_camera_" plus the current millis with a random suffix from createTempFile,
     * in the app's external files dir, and records it in mCurrentPhotoPath for the MAKE_PHOTO
     * result; returns null when the fragment is detached.
     */
    public File createImageFile() throws IOException {
        String imageFileName = "_camera_" + System.currentTimeMillis();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            File storageDir = activity.getExternalFilesDir(null);
            File image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );

            mCurrentPhotoPath = image;
            return image;
        } else {
            return null;
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(PHOTO_FILE, mCurrentPhotoPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        switch (requestCode) {
            case SELECT_PHOTO:
                FragmentActivity activity = getActivity();
                // A gallery result may carry a Uri or only a bitmap extra; each is turned into a
                // file path, and when no path comes out the Uri is read as a stream instead.
                if (activity != null && data != null && resultCode == Activity.RESULT_OK){
                    Uri selectedImage = data.getData();
                    String path;
                    if(selectedImage==null){
                        path = getPath(data);
                    }else{
                        path = getPath(selectedImage);
                    }
                    if (path != null) {
                        runCropImage(path);
                    }else{
                        try {
                            runCropImage(getSourceStream(activity,selectedImage));
                        } catch (FileNotFoundException e1) {
                            Toast.makeText(activity,"Error obtain image",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            break;
            case MAKE_PHOTO:
                // There is no break, so the CROP_PHOTO branch below runs next with the same result
                // data. A cancelled camera leaves the file empty, so it is cropped only on RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    runCropImage(mCurrentPhotoPath);
                }
            case CROP_PHOTO:
                // Only a result that names an image path is shown; the flag is set only when the
                // avatar view exists, so saveProfile uploads only what was actually displayed.
                if(data!=null){
                    String croppath = data.getStringExtra(CropImage.IMAGE_PATH);
                    Bitmap bitmap;
                    if (croppath != null){
                        bitmap = BitmapFactory.decodeFile(croppath);
                        View view = getView();
                        if (view != null) {
                            ImageView avatarView = (ImageView) view.findViewById(R.id.cardUserAvatar);
                            if (avatarView != null) {
                                avatarView.setImageBitmap(bitmap);
                                Bundle arguments = getArguments();
                                if (arguments != null) {
                                    arguments.putBoolean(HAS_NEW_AVATAR, true);
                                }
                            }
                        }
                    }
                }
             break;
        }
    }

    /**
     * Handles results that return a bitmap in the "data" extra instead of a Uri: the bitmap is
     * written as a quality-100 JPEG into the cache dir and its path is returned, or null when
     * there is no bitmap, no activity or a write error.
     */
    private String getPath(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap bmp = (Bitmap) extras.get("data");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (bmp != null) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                FileOutputStream fo = null;
                try {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return null;
                    }
                    //TODO придумать что делать с этим, пока сохраняем во внутреннюю память как jpeg
                    String path = activity.getCacheDir()
                            + "/_camera"
                            + System.currentTimeMillis() + ".jpg";
                    fo = new FileOutputStream(new File(path));
                    fo.write(byteArray);
                    fo.flush();
                    fo.close();
                    return path;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fo != null) {
                        try {
                            fo.flush();
                            fo.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks up the media DATA column for the Uri; when the resolver returns no cursor, the Uri's
     * own path is used. A null result makes onActivityResult fall back to getSourceStream.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        String path;
        if (cursor == null) {
            path = uri.getPath();
        } else {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
            cursor.close();
        }
        return path;
    }

	/**
	 * Progress callbacks for loading a profile: the dialog is created once and reused, a received
	 * profile goes through showProfile, whose save hides the dialog, and an error shows a toast
	 * and hides it.
	 */
	private IGetProfile mGetProfileListener = new IGetProfile() {

		@Override
		public void onStart() {
			FragmentActivity activity = getActivity();
			if (activity != null){
				Log.e("LOADING_CARD", "start");

				if (mConnectionProgressDialog == null){
					mConnectionProgressDialog = new ProgressDialog(activity);
					mConnectionProgressDialog.setMessage(activity.getString(R.string.msg_dialog_loading));
				}
				if (!mConnectionProgressDialog.isShowing()){
					mConnectionProgressDialog.show();
				}
			}
		}

		@Override
		public void onProfileReceived(Profile profile) {
			showProfile(profile);

            Log.e("LOADING_CARD", "finish");
		}

		@Override
		public void onError(HelperErrors error){
			showToast(error.value());
			hideProgressDialog();
            Log.e("LOADING_CARD", "error");
        }
	};

	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	private void hideProgressDialog() {
		if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing()) {
			mConnectionProgressDialog.dismiss();
		}
	}

}
