/*
 * Shows the patient held in AppTools.patientInfo: name, sex, age, status, bed number, pathogeny,
 * drug allergy, bound device, alarm status and photo. It opens the bed number and device binding
 * screens. Tapping the photo takes a new one with the camera, once the camera and storage
 * permissions are granted, saves it into the patient image folder and uploads it with
 * NurSetPatImgThread; a photo the server has and the phone lacks is fetched with DownloadSaveImg.
 * Back, by key or button, returns to the patient list.
 */
package com.ixdaria.android.diapers.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdaria.android.diapers.entity.PatientInfo;
import com.ixdaria.android.diapers.thread.DownloadSaveImg;
import com.ixdaria.android.diapers.thread.NurSetPatImgThread;
import com.ixdaria.android.diapers.util.AppTools;
import com.ixdaria.android.diapers.util.FileHandlerTools;
import com.ixdaria.android.diapers.util.Toolz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the patient currently held in AppTools.patientInfo and lets the nurse replace that
 * patient's photo. onResume rebuilds the text and image each time the screen returns, so changes
 * made on the bed number or device screens appear. The photo tap first checks the camera and
 * storage permissions and may ask for them, then starts the camera; onActivityResult saves the
 * thumbnail and starts an upload thread. The upload reply comes back to mHandler, which records
 * the new name in the local database and redraws the photo. The patient object, the database
 * helper and the permission flag are all shared statics owned outside this screen.
 */
public class PatientInfoActivity extends Activity {

    /**
     * Request code that onActivityResult matches to tell the camera result apart from any other
     * result.
     */
    private static final int TAKE_PHOTO = 3;

    private Context mContext;
    private Button patient_info_back_bt, patient_info_bed_bt, patient_info_device_bt;
    private ImageView patient_info_img;
    private TextView patient_info_tv;
    /**
     * The photo being uploaded, saved under the patient image folder.
     */
    private String photo_name;

    /**
     * Receives the upload thread's reply as message what 0. Success needs both arg1 0 and an obj
     * of 0; any other pair shows the failure toast.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 上传头像返回
                    if (msg.arg1 == 0 && (Integer) msg.obj == 0) {
                        // Saves the new name to the local database first, then to the in-memory
                        // patient, so that showPhoto reads the new file name.
                        AppTools.mDBOpenHelper.updatePatientInfo(AppTools.patientInfo.getPatientId(), 4, photo_name, 0);
                        AppTools.patientInfo.setPatientImg(photo_name);
                        showPhoto();
                        Toast.makeText(mContext, getResources().getString(R.string.set_up_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.set_up_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // NOSENSOR keeps the screen from rotating as the device turns.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        setContentView(R.layout.activity_patient_info);

        patient_info_back_bt = (Button) findViewById(R.id.patient_info_back_bt);
        patient_info_img = (ImageView) findViewById(R.id.patient_info_img);
        patient_info_tv = (TextView) findViewById(R.id.patient_info_tv);
        patient_info_bed_bt = (Button) findViewById(R.id.patient_info_bed_bt);
        patient_info_device_bt = (Button) findViewById(R.id.patient_info_device_bt);

        mContext = this;

        patient_info_back_bt.setOnClickListener(new BackOnclick());
        patient_info_img.setOnClickListener(new PhotoOnclick());
        patient_info_bed_bt.setOnClickListener(new OpenOnclick(BedNumberSetActivity.class));
        patient_info_device_bt.setOnClickListener(new OpenOnclick(DeviceListActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        PatientInfo pat = AppTools.patientInfo;
        // With no chosen patient the text and photo stay as they are.
        if (pat == null) {
            return;
        }
        // A status of 1 reads as left hospital; any other value reads as in hospital. Likewise sex
        // 1 selects sex_1 and anything else selects sex_0.
        String status = pat.getPatientStatus() == 1 ? getResources().getString(R.string.leave_hospital)
                : getResources().getString(R.string.be_in_hospital);
        String sex = pat.getPatientSex() == 1 ? getResources().getString(R.string.sex_1)
                : getResources().getString(R.string.sex_0);
        String device = getResources().getString(R.string.unbound);
        String alarm = "";
        // The alarm line is added only when a device MAC is bound. Alarm status 0 shows normal;
        // any other value shows the alarm text in red.
        if (pat.getPatDeviceMac() != null && pat.getPatDeviceMac().length() > 0) {
            device = pat.getPatDeviceMac();
            alarm = "<br/>" + getResources().getString(R.string.alarm_status) + ": " + (pat.getPatientAlarmStatus() == 0
                    ? getResources().getString(R.string.normal)
                    : "<font color=\"red\">" + getResources().getString(R.string.alarm) + "</font>");
        }
        String info = getResources().getString(R.string.full_name) + " " + pat.getPatientName()
                + "<br/>" + getResources().getString(R.string.sex) + " " + sex
                + "  &nbsp;&nbsp;" + getResources().getString(R.string.age) + " " + pat.getPatientAge()
                + "<br/>" + getResources().getString(R.string.status_tv) + " " + status
                + "<br/>" + getResources().getString(R.string.bed_number) + " " + pat.getPatientNum()
                + "<br/>" + getResources().getString(R.string.pathogeny) + " " + pat.getPathogeny()
                + "<br/>" + getResources().getString(R.string.drug_allergy) + " " + pat.getDrugAllergyInfo()
                + "<br/>" + getResources().getString(R.string.bound_device) + ": " + device
                + alarm;
        // Html.fromHtml turns the br tags, non-breaking spaces and font colour into styled text.
        patient_info_tv.setText(Html.fromHtml(info));

        // 服务器有头像而本机没有时下载
        if (!showPhoto() && pat.getPatImgPath() != null && pat.getPatImgPath().length() > 0
                && pat.getPatientImg() != null && pat.getPatientImg().length() > 0) {
            // Creates the folder before the download so the image has somewhere to be written.
            FileHandlerTools.foundFolder(FileHandlerTools.patientImgFolder);
            new DownloadSaveImg().downloadImg(pat.getPatImgPath(), pat.getPatientImg());
        }
    }

    // 显示本机保存的头像，没有则返回false
    private boolean showPhoto() {
        String name = AppTools.patientInfo.getPatientImg();
        File file = new File(FileHandlerTools.patientImgFolder + "/" + name);
        // A null or empty name, or a path that is not an existing file, clears the image. For
        // example, name "" clears it and returns false.
        if (name == null || name.length() == 0 || !file.isFile()) {
            patient_info_img.setImageDrawable(null);
            return false;
        }
        patient_info_img.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        return true;
    }

    private void takePhoto() {
        // No output location is given, so the camera returns only a small bitmap in the result's
        // "data" extra.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks every permission instead of reading grantResults. The camera opens only if all
        // of them are now granted.
        if (requestCode == Toolz.WRITE_STORAGE && checkStoragePermission()) {
            takePhoto();
        }
    }

    // 相机与存储权限是否都已授予
    private boolean checkStoragePermission() {
        Toolz.mStoragePermission = true;
        for (String p : Toolz.PERMISSIONS_CAMERA_AND_STORAGE) {
            // The shared flag is ANDed across each permission, so a single denial leaves it false.
            Toolz.mStoragePermission &= checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
        }
        return Toolz.mStoragePermission;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled capture and a result with no extras.
        if (requestCode != TAKE_PHOTO || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        if (photo == null) {
            return;
        }
        // 保存到病人头像目录后上传
        String id = "" + AppTools.patientInfo.getPatientUserId();
        photo_name = id + ".jpg";
        // The folder must exist before FileOutputStream opens the path.
        FileHandlerTools.foundFolder(FileHandlerTools.patientImgFolder);
        String path = FileHandlerTools.patientImgFolder + "/" + photo_name;
        try {
            FileOutputStream fos = new FileOutputStream(path);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // If the write fails, nothing is uploaded and photo_name keeps the new value.
            return;
        }
        NurSetPatImgThread mThread = new NurSetPatImgThread();
        // InitThread has to run before start so the thread has the handler, id, path and name.
        mThread.InitThread(mHandler, id, path, photo_name);
        mThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so this activity is not finished by default. The main menu's
            // handler takes message 0 instead.
            MainMenuActivity.me.lets_get_start.obtainMessage(0).sendToTarget();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class BackOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MainMenuActivity.me.lets_get_start.obtainMessage(0).sendToTarget();
        }
    }

    // 打开床号或设备绑定页面
    private class OpenOnclick implements View.OnClickListener {
        /**
         * The screen class that a click opens, chosen per button in onCreate.
         */
        private final Class<?> page;

        OpenOnclick(Class<?> page) {
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            // Neither screen opens until a patient has been chosen.
            if (AppTools.patientInfo != null) {
                startActivity(new Intent(mContext, page));
            }
        }
    }

    // 点击头像拍照上传
    private class PhotoOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (AppTools.patientInfo == null) {
                return;
            }
            if (checkStoragePermission()) {
                takePhoto();
            } else {
                // The request code comes back in onRequestPermissionsResult, which then opens the
                // camera once all permissions are granted.
                requestPermissions(Toolz.PERMISSIONS_CAMERA_AND_STORAGE, Toolz.WRITE_STORAGE);
            }
        }
    }
}
