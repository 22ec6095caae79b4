/*
 * Runs a face capture screen: a live camera preview, Android's built-in face detection on a
 * captured photo, a review of the accepted photo, and then compression and upload. initData looks
 * up the views, wires every button and finally requests storage permission. Only a granted
 * permission creates the CameraPreviewMpm and adds it to the preview layout, which is why the
 * camera buttons check for a null preview. The photoTaken flag splits the shutter into two phases,
 * verification and then capture. Results are shared through AppConfig.faceVerified and
 * AppConfig.faceImagePath, which the upload button reads back before the file goes through
 * recursive Luban compression and faceupload.
 */
package com.meltatec.community.FaceCertification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.meltatec.community.R;
import com.meltatec.community.activity.PhotoSelectActivity;
import com.meltatec.community.activity.WebViewActivity;
import com.meltatec.community.base.BaseActivity;
import com.meltatec.community.model.GlideEngineModel;

import java.io.File;

import unnamed.AppConfig;
import unnamed.AppSettingsOpener;
import unnamed.BitmapUtils;
import unnamed.CameraSupport;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import unnamed.PermissionRequester;
import unnamed.PermissionResult;
import unnamed.ResultCallback;
import unnamed.StatusBarUtils;
import unnamed.ToastUtils;

public class FaceCertificateActivity extends BaseActivity {

    /**
     * Assigned only in handlePermissionResult, so it stays null until storage permission is
     * granted.
     */
    public FrameLayout previewLayout;
    /**
     * Phase flag for the shutter: TRUE means verifyFace has just reported success, so the next
     * shutter click captures and checks the photo instead of verifying again.
     */
    public Boolean photoTaken = false;
    /**
     * Null until storage permission is granted; the shutter, switch and flash handlers return
     * early while it is null.
     */
    public CameraPreviewMpm cameraPreview; // 相机预览组件
    public ImageView takePhotoButton; // 拍照按钮
    public ImageView switchButton; // 切换前后摄按钮
    public ImageView flashButton; // 闪光灯按钮
    public ImageView maskImage; // 蒙层ImageView
    public PhotoView photoView;
    public Uri imageUri = Uri.parse("");
    public Button cancelButton, uploadButton, remakeButton;

    public ProgressBar uploadProgressBar;

    @Override
    public int getLayoutId() {
        return R.layout.facecertificate;
    }

    @Override
    public void initView() {

    }

    @Override
    @SuppressLint("CheckResult")
    public void initData() {
        // 检查设备是否支持相机
        if (!CameraSupport.isSupported(this)) {
            // Returns before any view is looked up or listener is set, so on such a device no
            // button works and no permission is requested.
            Toast.makeText(this, "当前设备无法不支持相机！", Toast.LENGTH_SHORT).show();
            return;
        }

        StatusBarUtils.setStatusBarColor(this, R.color.share_text);
        StatusBarUtils.setStatusBarLightMode(this, false, false);

        takePhotoButton = findViewById(R.id.take_photo_button);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // 未授予存储权限时没有相机预览
                if (getCameraPreview(FaceCertificateActivity.this) == null) {
                    return;
                }
                // Capture phase. The flag is cleared first, so an early return below leaves the
                // next click back in the verification phase.
                if (isPhotoTaken(FaceCertificateActivity.this)) {
                    setPhotoTaken(FaceCertificateActivity.this, Boolean.FALSE);
                    AppConfig.faceVerified = Boolean.FALSE;
                    // capture returns a path string; it is parsed as a Uri and resolved to a file
                    // path through GlideEngineModel before decoding.
                    final String similarPath = getCameraPreview(FaceCertificateActivity.this).capture();
                    Log.i("返回路径", similarPath);
                    ToastUtils.showToast(getResources().getString(R.string.face_dete));
                    /**处理照片*/
                    String paths = similarPath;
                    // The photo is decoded downsampled through BitmapUtils using the bounds 600
                    // and 800. A null result returns with faceVerified FALSE and the UI unchanged.
                    Bitmap sourceBitmap = BitmapUtils.decodeSampledBitmap(GlideEngineModel.getRealFilePath(FaceCertificateActivity.this, Uri.parse(paths)), 600, 800);
                    if (sourceBitmap == null){
                        return;
                    }else {
                        // The detector is sized from the decoded bitmap because findFaces expects
                        // a bitmap of exactly the size it was built for. It reports at most 3
                        // faces.
                        FaceDetector faceDetector = new FaceDetector(sourceBitmap.getWidth(), sourceBitmap.getHeight(), 3);
                        // 最多识别人脸的数目
                        final FaceDetector.Face faces[] = new FaceDetector.Face[3];
                        // 实际返回识别到的人脸的数目
                        int faceCount = faceDetector.findFaces(sourceBitmap, faces);
                        // Only exactly one face is accepted. For example, two people in frame give
                        // faceCount 2, and zero faces give 0; both fall to the retry branch.
                        if (faceCount == 1) {
                            AppConfig.faceVerified = Boolean.TRUE;
                            // The capture path is kept here because the upload button reads the
                            // file back from this value.
                            AppConfig.faceImagePath = paths;
                            maskImage.setVisibility(View.GONE);
                            switchButton.setVisibility(View.GONE);
                            flashButton.setVisibility(View.GONE);
                            ToastUtils.show(getResources().getString(R.string.face_succe));
                            // Swaps the live preview for a review of the decoded bitmap and offers
                            // only remake and upload.
                            getPreviewLayout(FaceCertificateActivity.this).setVisibility(View.GONE);
                            photoView.setVisibility(View.VISIBLE);
                            photoView.setBackgroundColor(getResources().getColor(R.color.black));
                            photoView.setImageBitmap(sourceBitmap);
                            photoView.setAdjustViewBounds(true);
                            takePhotoButton.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            remakeButton.setVisibility(View.VISIBLE);
                            uploadButton.setVisibility(View.VISIBLE);
                        } else {
                            // Restores the mask, shutter icon and camera controls for another
                            // attempt.
                            AppConfig.faceVerified = Boolean.FALSE;
                            maskImage.setImageResource(R.mipmap.im_zhiyinxian);
                            takePhotoButton.setImageResource(R.mipmap.take_button);
                            switchButton.setVisibility(View.VISIBLE);
                            maskImage.setVisibility(View.VISIBLE);
                            flashButton.setVisibility(View.VISIBLE);
                            ToastUtils.show(getResources().getString(R.string.face_nosucce));
                            getCameraPreview(FaceCertificateActivity.this).reset();
                            // The flag is set to TRUE before the click so that the cancel handler
                            // takes its return-to-preview branch instead of finishing the
                            // activity.
                            setPhotoTaken(FaceCertificateActivity.this, Boolean.TRUE);
                            cancelButton.performClick();
                        }
                    }
                } else {
                    // Verification phase. Only the exact string "true" advances; any other result
                    // leaves the screen as it was.
                    getCameraPreview(FaceCertificateActivity.this).verifyFace(new ResultCallback() {
                        @Override
                        public void onResult(String result) {
                            if ("true".equals(result)) {
                                setPhotoTaken(FaceCertificateActivity.this, Boolean.TRUE);
                                switchButton.setVisibility(View.GONE);
                                flashButton.setVisibility(View.GONE);
                                maskImage.setImageResource(0);
                                // Re-enters the shutter listener with the flag now TRUE, so the
                                // capture branch runs without a second tap from the user.
                                takePhotoButton.performClick();
                            }
                        }
                    });
                }
            }
        });

        switchButton = findViewById(R.id.switch_button);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (getCameraPreview(FaceCertificateActivity.this) == null) {
                    return;
                }
                getCameraPreview(FaceCertificateActivity.this).switchCamera();
            }
        });

        cancelButton = findViewById(R.id.cancle_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // With the flag TRUE, cancel returns to the live preview; the failure branch
                // relies on this. With the flag FALSE, it leaves the screen.
                if (isPhotoTaken(FaceCertificateActivity.this)) {
                    setPhotoTaken(FaceCertificateActivity.this, Boolean.FALSE);
                    getCameraPreview(FaceCertificateActivity.this).reset();
                    maskImage.setImageResource(R.mipmap.im_zhiyinxian);
                    takePhotoButton.setImageResource(R.mipmap.take_button);
                    takePhotoButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    switchButton.setVisibility(View.VISIBLE);
                    maskImage.setVisibility(View.VISIBLE);
                    flashButton.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);
                    getPreviewLayout(FaceCertificateActivity.this).setVisibility(View.VISIBLE);
                    remakeButton.setVisibility(View.GONE);
                    uploadButton.setVisibility(View.GONE);
                } else {
                    AppConfig.pendingUrl = "";//重置默认值
                    finish();
                }

            }
        });

        flashButton = findViewById(R.id.flash_button);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (getCameraPreview(FaceCertificateActivity.this) == null) {
                    return;
                }
                getCameraPreview(FaceCertificateActivity.this).toggleFlash();
                // flashOn is static on CameraPreviewMpm and is read after the toggle so the icon
                // matches the new state.
                flashButton.setImageResource(CameraPreviewMpm.flashOn ? R.mipmap.flash_open : R.mipmap.flash_close);
            }
        });

        maskImage = findViewById(R.id.mask_img);
        photoView = findViewById(R.id.show);
        photoView.enable();
        uploadProgressBar = findViewById(R.id.uploadProgressBar);
        remakeButton = findViewById(R.id.remake);
        remakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Performs the same restore as cancel's preview branch without touching the flag,
                // which the capture branch already cleared. It also hides the progress bar left
                // over from an upload.
                getCameraPreview(FaceCertificateActivity.this).reset();
                maskImage.setImageResource(R.mipmap.im_zhiyinxian);
                takePhotoButton.setImageResource(R.mipmap.take_button);
                takePhotoButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                switchButton.setVisibility(View.VISIBLE);
                maskImage.setVisibility(View.VISIBLE);
                flashButton.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                getPreviewLayout(FaceCertificateActivity.this).setVisibility(View.VISIBLE);
                remakeButton.setVisibility(View.GONE);
                uploadButton.setVisibility(View.GONE);
                uploadProgressBar.setVisibility(View.GONE);
            }
        });
        uploadButton = findViewById(R.id.upload);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // The bar is passed on to faceupload; in this file it is hidden again only by a
                // compression error or a remake.
                uploadProgressBar.setVisibility(View.VISIBLE);
                // Resolves the path stored by a successful one-face capture back to a real file
                // path.
                String realPath = GlideEngineModel.getRealFilePath(FaceCertificateActivity.this, Uri.parse(AppConfig.faceImagePath));
                compressImagePath(realPath);
            }
        });

        // 请求设备读写权限
        requestStoragePermission();
    }

    /**
     * These static accessors take the activity explicitly and are how the anonymous listeners
     * reach its fields.
     */
    public static Boolean isPhotoTaken(FaceCertificateActivity faceCertificateActivity) {
        return faceCertificateActivity.photoTaken;
    }

    public static Boolean setPhotoTaken(FaceCertificateActivity faceCertificateActivity, Boolean photoTaken) {
        return faceCertificateActivity.photoTaken = photoTaken;
    }

    public static CameraPreviewMpm getCameraPreview(FaceCertificateActivity faceCertificateActivity) {
        return faceCertificateActivity.cameraPreview;
    }

    public static FrameLayout getPreviewLayout(FaceCertificateActivity faceCertificateActivity) {
        return faceCertificateActivity.previewLayout;
    }

    public static String languageOf(FaceCertificateActivity faceCertificateActivity) {
        return faceCertificateActivity.getLanguage();
    }

    /**
     * Fixed language code passed to faceupload through languageOf.
     */
    public final String getLanguage() {
        return "zh_CN";
    }

    // 压缩图片
    public void compressImage(final File file) {
        // The length of the input file is kept so that each recursive pass can tell whether
        // compression still shrinks the file.
        final long size = file.length();
        // Luban compresses asynchronously and, through ignoreBy(30), skips files under 30 KB.
        Luban.with(this)
                .load(file)                                // 传入要压缩的图片
                .ignoreBy(30)
                .setCompressListener(new OnCompressListener() {             // 设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // PhotoSelectActivity is instantiated only to reuse its getFileSize
                        // formatter, which returns a size string with a unit suffix.
                        PhotoSelectActivity p = new PhotoSelectActivity();
                        String fileSize = p.getFileSize(file.getPath());
                        // Example: "45KB" output that is smaller than its input is compressed
                        // again, while "28KB", or output that did not shrink, is uploaded.
                        if (fileSize.contains("KB")) {
                            // 只在上次压缩还能变小时再压缩，否则上传当前结果
                            if (Float.valueOf(fileSize.replace("KB", "").trim()) > 30 && file.length() < size){
                                compressImage(file);
                            }else {
                                WebViewActivity.Static.Companion.faceupload(FaceCertificateActivity.languageOf(FaceCertificateActivity.this), file, FaceCertificateActivity.this, uploadProgressBar);
                            }
                        } else if (fileSize.contains("MB") && file.length() < size) {
                            // Megabyte output is compressed again only if this pass made it
                            // smaller; otherwise, and for any size string without KB or MB, the
                            // file is uploaded.
                            compressImage(file);
                        } else {
                            WebViewActivity.Static.Companion.faceupload(FaceCertificateActivity.languageOf(FaceCertificateActivity.this), file, FaceCertificateActivity.this, uploadProgressBar);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Compression failure ends the upload attempt; nothing retries it.
                        uploadProgressBar.setVisibility(View.GONE);
                        ToastUtils.show("图片上传失败");
                    }
                }).launch();
    }

    @SuppressLint("CheckResult")
    public final void requestStoragePermission() {
        // The subscription is the only path to handlePermissionResult, so the camera preview
        // depends on this call completing.
        PermissionRequester pRequester = new PermissionRequester(this);
        pRequester
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(permissionResult -> {
                    handlePermissionResult(permissionResult);
                });
    }

    /**
     * Handles three outcomes: granted builds the preview; denied but still askable asks again;
     * denied with no further prompts opens the app settings.
     */
    private void handlePermissionResult(PermissionResult permissionResult) throws Exception {
        // 权限申请通过，初始化预览组件
        if (permissionResult.granted) {
            previewLayout = findViewById(R.id.camera_preview_layout);
            cameraPreview = new CameraPreviewMpm(FaceCertificateActivity.this);
            // Adding the preview to the layout is what makes the camera visible; every later
            // camera call goes through this instance.
            previewLayout.addView(cameraPreview);
        }
        // 拒绝权限申请
        else if (permissionResult.shouldShowRationale) {
            ToastUtils.showToast("拒绝权限申请,照片无法正常写入");
            // Asks again, so the request repeats for as long as the user keeps denying without
            // blocking further prompts.
            requestStoragePermission();
        }
        // 如果用户拒绝了权限并点了 "不在询问" 的按钮需要手动开打权限授予页面
        else {
            // The preview stays null here, so the camera buttons do nothing until permission is
            // granted and the request runs again.
            AppSettingsOpener.openSettings(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The preview can still be null because the permission result may arrive after the first
        // onResume and onPause.
        if (cameraPreview != null) {
            cameraPreview.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (cameraPreview != null) {
            cameraPreview.resume();
        }
    }

    // 压缩图片
    public void compressImagePath(String imagePath) {
        File file = new File(imagePath);
        // Only the immediate parent directory is created, with mkdir, and its result is not
        // checked before compression starts.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdir();
        }
        compressImage(file);
    }
}
