/*
 * Shows a driver's profile with read-only name fields, then asks the server for the user info in
 * the background and fills the fields and photo when the reply arrives. Tapping the photo offers
 * camera or gallery, and either source goes through a crop activity whose output file becomes
 * filePathToUpload. Saving validates the names, uploads the picked image first if there is one,
 * then sends the profile update with the returned photo path. On success the stored user JSON in
 * preferences is merged, and a dialog tagged "edit_profile" reports back to DialogDelegate, which
 * copies the image and leaves edit mode. The fields userModel, driverImagePhotoPath,
 * filePathToUpload and imageLocalPathUri carry state between these separate asynchronous
 * callbacks.
 */
package com.galdalor.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galdalor.R;
import com.galdalor.application.ApplicationController;
import com.galdalor.delegate.CommunicationInterface;
import com.galdalor.dialogs.CommonInfoDialog;
import com.galdalor.filedownload.FileLoadAsyncTaskListDelegate;
import com.galdalor.fileupload.FileUploadApiDelegate;
import com.galdalor.fileupload.FileUploadAsyncTask;
import com.galdalor.model.BankDetailsModel;
import com.galdalor.model.CityModel;
import com.galdalor.model.MessageModel;
import com.galdalor.model.StateModel;
import com.galdalor.model.UserModel;
import com.galdalor.networking.AbstractApiModel;
import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.ui.AbstractFragmentActivity;
import com.galdalor.utils.AlertDialogMessage;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.FileUtils;
import com.galdalor.utils.Logger;
import com.galdalor.utils.ValidationRule;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DriverProfileActivity extends AbstractFragmentActivity {

    /**
     * Set to this in initUI and used as the Context for dialogs, tasks and resources inside the
     * inner classes.
     */
    private Activity activity;
    private AlertDialogMessage alertDialogMessage = new AlertDialogMessage();
    /**
     * apiCallAsyncTask sends profile edits, while driveProfileApiCallAsyncTask fetches the profile
     * when the screen opens.
     */
    private ApiCallAsyncTask apiCallAsyncTask, driveProfileApiCallAsyncTask;
    private DialogDelegate dialogDelegate;
    private ImageView imgDriver;
    private EditText etFirstNameDriver, etLastNameDriver, etEmailProfile, etMobile;
    private ArrayList<StateModel> stateList;

    /**
     * False means view mode. The save listener sets it to true, and both onBackPressed and
     * DialogDelegate set it back to false.
     */
    private boolean isEditProfile;
    /**
     * Starts as an empty model in initUI. It is later replaced by the fetch reply, which may be
     * null, and by the model built in updateUserDataOnServer.
     */
    private UserModel userModel;

    private ArrayList<CityModel> cityList;
    /**
     * Renders digits of the mobile number in Arabic. It is set before initUI and read again in
     * onResume, so setData uses the current one.
     */
    private NumberFormat formatter;

    /**
     * driverImagePhotoPath is the server-side photo path, taken from the fetch reply or the upload
     * reply. filePathToUpload is the local cropped file and stays null until a crop returns
     * RESULT_OK.
     */
    private String driverImagePhotoPath, filePathToUpload;
    private FileUploadAsyncTask fileUploadAsyncTask;
    /**
     * Each request code has its own value so onActivityResult can tell gallery, camera and crop
     * results apart.
     */
    private static final int SELECT_PICTURE_FROM_GALLERY = 64;
    private static final int REQUEST_TAKE_PHOTO = 128;
    private static final int PIC_CROP = 32;
    /**
     * Target file of the running camera or crop activity. It must still hold that value when
     * onActivityResult runs, because the crop preview reads it there.
     */
    private Uri imageLocalPathUri;
    private String imageFileName;

    private String firstNameDriver, lastNameDriver;
    private boolean isChecked;

    public static enum SwitchResult {
        Mailing,
        Billing,
        SelectMailing,
        SelectBilling
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI looks up views. The formatter must be ready before
        // setData can reach its Arabic branch.
        setContentView(R.layout.activity_edit_driver_profile);
        formatter = ApplicationController.getNumberFormatter();
        initUI();
    }

    @Override
    public void initUI() {
        super.initUI();
        // Must be assigned before setProfileUI, which reads resources through activity.
        activity = this;
        dialogDelegate = new DialogDelegate();

        txtNotificationCount.setVisibility(View.GONE);

        // Defining Views for Driver Info
        imgDriver = (ImageView) findViewById(R.id.img_driver_pic);
        etFirstNameDriver = (EditText) findViewById(R.id.et_firstname_driver);
        etLastNameDriver = (EditText) findViewById(R.id.et_lastname_driver);
        etEmailProfile = (EditText) findViewById(R.id.et_email_profile);
        etMobile = (EditText) findViewById(R.id.et_mobile);

        // An empty model gives loadDriverImage in setProfileUI a non-null argument before the
        // fetch reply arrives.
        userModel = new UserModel();

        setHeaderTypeface();
        changeEditableState();
        setProfileUI();
        setListeners();
        setStatusBar();

    }

    private void changeEditableState() {
    }

    private void setEditProfileUI() {
        txtHeader.setText(activity.getResources().getString(R.string.edit_profile));
        ibtnRight.setImageResource(R.drawable.btn_done);
        ibtnRight.setVisibility(View.INVISIBLE);
        changeUI(true);
        setData(userModel);

        checkForSameAsAddress();
    }

    /**
     * With false, the photo stops taking taps and the first and last name fields can't be focused
     * or edited. The email and mobile fields are not touched here.
     */
    private void changeUI(boolean value) {
        imgDriver.setEnabled(value);
        etFirstNameDriver.setEnabled(value);
        etFirstNameDriver.setFocusable(value);
        etFirstNameDriver.setFocusableInTouchMode(value);
        etLastNameDriver.setEnabled(value);
        etLastNameDriver.setFocusable(value);
        etLastNameDriver.setFocusableInTouchMode(value);
        etFirstNameDriver.setFocusable(value);

    }


    private void setProfileUI() {
        txtHeader.setText(activity.getResources().getString(R.string.profile));
        ibtnRight.setImageResource(R.drawable.icon_edit_profile);
        ibtnRight.setVisibility(View.INVISIBLE);
        changeUI(false);
        // The request runs asynchronously, so loadDriverImage below still sees the empty model
        // from initUI and requests nothing. GetDriverProfileApiCallResult loads the real image
        // when the reply arrives.
        getDriverInfo();
        loadDriverImage(userModel);
    }


    private void setListeners() {
        ibtnLeft.setOnClickListener(new LeftButtonOnClickListener());
        imgDriver.setOnClickListener(new DriverImgOnClickListener());
    }

    private void getDriverInfo() {
        // The task is passed to its own execute call as the parameter. Its reply is handled by
        // GetDriverProfileApiCallResult.
        driveProfileApiCallAsyncTask = AsyncTaskForRequest.getUserInfoAsyncTask(activity, new GetDriverProfileApiCallResult());
        driveProfileApiCallAsyncTask.execute(driveProfileApiCallAsyncTask);
    }

    /**
     * Any exception here is caught and dropped, so a failure part-way leaves the later fields with
     * their earlier text. For example, the Arabic branch turns "+05" into "+" followed by
     * formatter.format(0) and formatter.format(5).
     */
    private void setData(UserModel userModel) {
        try {
            etFirstNameDriver.setText(userModel.getFirstName());
            etLastNameDriver.setText(userModel.getLastName());
            etEmailProfile.setText(userModel.getEmail());

            if (!Locale.getDefault().getLanguage().equals(AppConstants.ARABIC_LOCALE_CONSTANT)) {
                etMobile.setText(userModel.getPhoneNo());
            } else {
                // In Arabic, each digit is rendered through the locale formatter, so a plus sign,
                // a leading zero and numbers of any length are kept as they are.
                StringBuilder mobile = new StringBuilder();
                String phoneNo = userModel.getPhoneNo() == null ? "" : userModel.getPhoneNo();
                for (char c : phoneNo.toCharArray()) {
                    mobile.append(Character.isDigit(c) ? formatter.format(Character.digit(c, 10)) : String.valueOf(c));
                }
                etMobile.setText(mobile);
            }

            // When the reply has no photo, the previous path is kept, so a later update does not
            // send a null photo.
            if (userModel.getPhotoUrl() != null) {
                driverImagePhotoPath = userModel.getPhotoUrl();
            }
        } catch (Exception e) {
        }


    }

    private void checkForSameAsAddress() {
        if (isMailingAndBillingAddressSame()) {
        }
    }

    private boolean isMailingAndBillingAddressSame() {
        // Compares the stored user JSON, not the fields on screen. All four mailing and billing
        // pairs must match, ignoring case.
        UserModel userModel = new Gson().fromJson(appPreferenceManager.getUserData(), UserModel.class);
        return userModel.getMailAddressLineOne().equalsIgnoreCase(userModel.getBillAddressLineOne())
                && userModel.getMailAddressLineTwo().equalsIgnoreCase(userModel.getBillAddressLineTwo())
                && userModel.getMailCityId().equalsIgnoreCase(userModel.getBillCityId())
                && userModel.getMailCountryId().equalsIgnoreCase(userModel.getBillCountryId());
    }

    private void loadDriverImage(UserModel userModel) {
        // The URL is plain concatenation: base IP, then project name, then the stored relative
        // photo path.
        String photoUrl = AbstractApiModel.SERVER_BASE_IP
                + AbstractApiModel.SERVER_BASE_PROJECT_NAME
                + userModel.getPhotoUrl();
        // Without a photo of the user no request is made and the layout's icon stays.
        if (userModel.getPhotoUrl() != null && !userModel.getPhotoUrl().equals("")) {
            Picasso.with(activity).load(photoUrl)
                    .placeholder(R.drawable.icon_profile)
                    .into(imgDriver);

        }
    }

    private String getDirectory() {
        // Uses the external cache directory when there is one and the internal cache otherwise.
        // The constant is appended to the path string with no separator added here.
        return getExternalCacheDir() == null ? getCacheDir()
                + AppConstants.DRIVER_PROFILE_DIR : getExternalCacheDir()
                + AppConstants.DRIVER_PROFILE_DIR;

    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode instead of closing the screen.
        if (isEditProfile) {
            isEditProfile = false;
            changeEditableState();
        } else {
            super.onBackPressed();
        }
    }

    private class LeftButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The header's left button acts exactly like the back key.
            onBackPressed();
        }

    }

    public class SaveProfileButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The first tap only enters edit mode. Later taps validate the input and then save.
            if (!isEditProfile) {
                isEditProfile = true;
                changeEditableState();
            } else {
                if (validationsForEditProfile()) {
                    // When an image was cropped, it is uploaded first.
                    // UserImageUploadDelegate.postExecute then sends the update with the photo
                    // path the server returns, so the two requests run in that order.
                    if (filePathToUpload != null) {
                        fileUploadAsyncTask = new FileUploadAsyncTask(
                                new UserImageUploadDelegate(), null);
                        fileUploadAsyncTask.addFilePart(
                                "fileName", filePathToUpload);
                        fileUploadAsyncTask
                                .setFileUploadUrl(AbstractApiModel.SERVER_BASE_IP
                                        + AbstractApiModel.USER_IMAGE_UPLOAD);
                        fileUploadAsyncTask.setActivity(activity);
                        fileUploadAsyncTask.execute(fileUploadAsyncTask);
                    } else {
                        // Without a new image, the update carries the known photo path, if any.
                        updateUserDataOnServer();
                    }

                }
            }
        }

    }

    /**
     * Builds a fresh model holding only the validated names, the photo path and empty bank
     * details. No other profile field is set before the edit request is sent.
     */
    private void updateUserDataOnServer() {
        userModel = new UserModel();
        userModel.setFirstName(firstNameDriver);
        userModel.setLastName(lastNameDriver);
        userModel.setPhotoUrl(driverImagePhotoPath);
        BankDetailsModel bankDetailsModel = new BankDetailsModel();
        bankDetailsModel.setBankName("");
        bankDetailsModel.setAccountNumber("");
        bankDetailsModel.setRoutingNumber("");
        bankDetailsModel.setAccountName("");
        bankDetailsModel.setType("");
        userModel.setDriverBankDetails(bankDetailsModel);
        apiCallAsyncTask = AsyncTaskForRequest
                .getDriverEditProfileApiTask(userModel, activity,
                        new EditProfileApiCallResult());
        apiCallAsyncTask.execute(apiCallAsyncTask);
    }

    private class EditProfileApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {
            MessageModel messageModel = responseParser.getSuccessModel(json);

            // Only a success-type message leads to any action. A null or failed reply is ignored
            // without a message.
            if (messageModel != null
                    && messageModel.getType()
                    .equalsIgnoreCase(AppConstants.SUCCESS_MSG)) {

                // Merges the new names and photo into the stored user JSON instead of overwriting
                // it, so the other stored fields stay as they were.
                UserModel userModel = responseParser
                        .getUserModel(appPreferenceManager
                                .getUserData());
                userModel.setFirstName(firstNameDriver);
                userModel.setLastName(lastNameDriver);
                userModel.setPhotoUrl(driverImagePhotoPath);
                Gson gson = new Gson();
                appPreferenceManager.setUserData(gson
                        .toJson(userModel));
                Logger.debug("userModel"+gson
                        .toJson(userModel));

                // The "edit_profile" tag is what DialogDelegate matches to finish the edit. The
                // dialog can't be cancelled, so the user must confirm it.
                CommonInfoDialog commonInfoDialog = new CommonInfoDialog(
                        activity, activity.getResources().getString(
                        R.string.ok),
                        messageModel.getMessages()[0], "edit_profile",
                        dialogDelegate);
                commonInfoDialog.show();
                commonInfoDialog.setCancelable(false);
            }
        }
    }


    private class GetDriverProfileApiCallResult implements ApiCallAsyncTaskDelegate {

        @Override
        public void apiCallResult(String json) {

            // The reply replaces the field even when it parses to null. In that case nothing on
            // screen changes.
            userModel = responseParser.getUserModel(json);
            Logger.debug("user Details--->> " + json);
            if (userModel != null) {

                setData(userModel);
                loadDriverImage(userModel);
            }

        }
    }

    private class UserImageUploadDelegate implements FileUploadApiDelegate {

        @Override
        public void preExecute() {
        }

        @Override
        public void publishProgress(Integer[] values) {
        }

        @Override
        public void postExecute(String json) {
            // The path parsed from the upload reply becomes the photo path sent in the update that
            // follows.
            driverImagePhotoPath = responseParser
                    .getUserImageUploadResponseModel(json);
            Logger.debug("imageUrl" + driverImagePhotoPath);
            updateUserDataOnServer();
        }

        @Override
        public void onError(String error) {
        }

    }

    private class DriverProfileImageResult implements FileLoadAsyncTaskListDelegate {

        private String imageLocalPath;

        public DriverProfileImageResult(String imageLocalPath) {

            this.imageLocalPath = imageLocalPath;
        }

        @Override
        public void imageLoadAsyncTaskListUpdates(String localPath) {
            imgDriver.setImageBitmap(FileUtils.decodeSampledBitmapFromPath(
                    imageLocalPath, 200, 200));
        }

        @Override
        public void imageLoadAsyncTaskListOnComplete() {
        }
    }

    private void copyImageFileInImageUrlDirectory() {
        // Only runs when an image was picked. The copy's name comes from the server photo path, so
        // the local file matches the uploaded name.
        if (filePathToUpload != null) {
            File srcFile = new File(filePathToUpload);
            String imageName = FileUtils
                    .generateFileNameFromUrl(driverImagePhotoPath);
            String imageLocalPath = getDirectory() + File.separator
                    + imageName;

            File destFile = new File(imageLocalPath);
            try {
                // A failed copy is only printed, and the steps after it still run.
                FileUtils.copy(srcFile, destFile);

            } catch (IOException e1) {
                e1.printStackTrace();
            }
            File cacheDir = null;
            // Passes the external cache directory to FileUtils.deleteDir, or null when the device
            // has none.
            if (getExternalCacheDir() != null) {
                cacheDir = getExternalCacheDir();
            }
            FileUtils.deleteDir(cacheDir);
        }

    }

    /**
     * Checks the first name, then the last name, and stops at the first problem. It shows a
     * cancelable dialog for that problem and focuses the field. Both names are kept in fields for
     * the save step that follows. For example, an empty first name shows msg_first_name, returns
     * false, and the last name is never read.
     */
    private boolean validationsForEditProfile() {
        boolean isValid = true;
        ValidationRule validationRule = new ValidationRule();
        firstNameDriver = etFirstNameDriver.getText().toString();
        if (firstNameDriver != null && !firstNameDriver.equalsIgnoreCase("")) {
            // A non-empty name must still pass isValidFullName, or invalid_first_name is shown.
            if (!validationRule.isValidFullName(firstNameDriver)) {
                isValid = false;
                CommonInfoDialog commonInfoDialog = new CommonInfoDialog(
                        activity, activity.getResources().getString(
                        R.string.ok),
                        activity.getResources().getString(
                                R.string.invalid_first_name), "", dialogDelegate);
                commonInfoDialog.show();
                commonInfoDialog.setCancelable(true);
                etFirstNameDriver.requestFocus();
                return isValid;
            }
        } else {
            isValid = false;
            CommonInfoDialog commonInfoDialog = new CommonInfoDialog(
                    activity, activity.getResources().getString(
                    R.string.ok),
                    activity.getResources().getString(
                            R.string.msg_first_name), "", dialogDelegate);
            commonInfoDialog.show();
            commonInfoDialog.setCancelable(true);
            etFirstNameDriver.requestFocus();
            return isValid;
        }
        lastNameDriver = etLastNameDriver.getText().toString();
        if (lastNameDriver != null && !lastNameDriver.equalsIgnoreCase("")) {
            // The same two checks as for the first name, but with the last-name messages.
            if (!validationRule.isValidFullName(lastNameDriver)) {
                isValid = false;
                CommonInfoDialog commonInfoDialog = new CommonInfoDialog(
                        activity, activity.getResources().getString(
                        R.string.ok),
                        activity.getResources().getString(
                                R.string.invalid_last_name), "", dialogDelegate);
                commonInfoDialog.show();
                commonInfoDialog.setCancelable(true);
                etLastNameDriver.requestFocus();
                return isValid;
            }
        } else {
            isValid = false;
            CommonInfoDialog commonInfoDialog = new CommonInfoDialog(
                    activity, activity.getResources().getString(
                    R.string.ok),
                    activity.getResources().getString(
                            R.string.msg_last_name), "", dialogDelegate);
            commonInfoDialog.show();
            commonInfoDialog.setCancelable(true);
            etLastNameDriver.requestFocus();
            return isValid;
        }

        // Reached only when both names are non-empty and valid.
        return isValid;
    }

    private void takePictureFromCamera() {
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create a temporary image file from string path
        imageFileName = "taxijetcamera.jpeg";
        imageLocalPathUri = getTempUri(imageFileName);

        // The camera writes its full image to this URI, and onActivityResult then sends it on to
        // crop.
        Log.d("uri", imageLocalPathUri.getPath());

        // Add image path to intent
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                imageLocalPathUri);

        // Launch activity to take picture
        startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
    }

    private void cropPicture(Uri picUri) {
        // call the standard crop action intent (the user device may not support
        // it)
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // indicate image type and Uri
        cropIntent.setDataAndType(picUri, "image/*");
        // set crop properties
        cropIntent.putExtra("crop", "true");
        // indicate aspect of desired crop
        cropIntent.putExtra("aspectX", 1);
        // A 1:1 aspect ratio with a 128 by 128 output gives a square profile picture.
        cropIntent.putExtra("aspectY", 1);
        // indicate output X and Y
        cropIntent.putExtra("outputX", 128);
        cropIntent.putExtra("outputY", 128);
        // retrieve data on return
        cropIntent.putExtra("return-data", true);
        // start the activity - we handle returning in onActivityResult

        imageFileName = "taxijetcrop" + new Date().getTime() + ".jpeg";
        // The time-based name gives each crop its own file. Only after the crop returns does
        // imageLocalPathUri point at this file.
        imageLocalPathUri = getTempUri(imageFileName);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                imageLocalPathUri);
        startActivityForResult(cropIntent, PIC_CROP);
    }

    private void takePictureFromGallery() {
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        // ACTION_GET_CONTENT limited to images. The chosen URI goes to cropPicture in
        // onActivityResult.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(
                Intent.createChooser(intent, "Select Picture"),
                SELECT_PICTURE_FROM_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the previous preview and filePathToUpload
        // stay as they were.
        if (resultCode == Activity.RESULT_OK) { // the result code needs to
            // be RESULT_OK

            switch (requestCode) {

                // Both sources lead to the crop, and only the crop result sets filePathToUpload.
                // The flows are gallery to crop, and camera to crop.
                case SELECT_PICTURE_FROM_GALLERY:
                    // get the Uri content
                    Uri selectedImageUri = data.getData();

                    cropPicture(selectedImageUri);
                    break;
                case PIC_CROP:
                    // Decodes the crop's output file, at about 200 by 200, as the preview. Its
                    // path becomes the file to upload.
                    imgDriver.setImageBitmap(FileUtils
                            .decodeSampledBitmapFromPath(
                                    imageLocalPathUri.getPath(), 200, 200));
                    filePathToUpload = imageLocalPathUri.getPath();
                    break;
                case REQUEST_TAKE_PHOTO:
                    cropPicture(imageLocalPathUri);
                    break;
            }

        }
    }

    private Uri getTempUri(String imageFileName) {
        return Uri.fromFile(getTempFile(imageFileName));
    }

    /**
     * if not able to find SD card then return null file. else return file
     */
    private File getTempFile(String imageFileName) {
        File file = null;
        if (isSDCARDMounted()) {

            if (getExternalCacheDir() != null) {
                file = new File(getExternalCacheDir(), imageFileName);
            } else {
                file = new File(getCacheDir(), imageFileName);
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        return file;
    }

    /**
     * check if external storage mounted or not.
     */
    private boolean isSDCARDMounted() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts. A read-only mount gives false.
        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The number formatter is read again every time the activity resumes.
        formatter = ApplicationController.getNumberFormatter();
    }

    public class DialogDelegate implements CommunicationInterface {

        @Override
        public void setCommunication(String status) {

            // Only the "edit_profile" tag acts. The validation dialogs pass "", which does nothing
            // here.
            if (status.equalsIgnoreCase("edit_profile")) {
                copyImageFileInImageUrlDirectory();
                isEditProfile = false;
                changeEditableState();
            }
        }
    }

    private class DriverImgOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Ask the user where the new profile picture comes from
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity);
            builder.setTitle(activity.getResources().getString(
                    (R.string.pick_picture)));
            // The item order sets the index passed to onClick: 0 is the camera and 1 is the
            // gallery.
            final String[] pickUserProfilePic = {
                    activity.getResources().getString(
                            R.string.pick_camera),
                    activity.getResources().getString(
                            R.string.pick_gallery) };
            builder.setItems(pickUserProfilePic,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            // Other indexes, such as the dialog being dismissed without a choice,
                            // start nothing.
                            if (which == 0) {
                                Logger.debug("Camera is clicked"); // Open
                                // Camera

                                takePictureFromCamera();
                            }
                            if (which == 1) {
                                Logger.debug("Gallery is clicked"); // Open
                                // Gallery

                                takePictureFromGallery();
                            }

                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    private class MaillingAddressZipTextWatcher implements
            TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChecked) {
            }
        }
    }

    private class MaillingAddressStreet1TextWatcher implements
            TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChecked) {
            }
        }

    }

    private class MaillingAddressStreet2TextWatcher implements
            TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isChecked) {
            }
        }

    }
}
