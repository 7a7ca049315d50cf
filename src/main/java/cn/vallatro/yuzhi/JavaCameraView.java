package cn.vallatro.yuzhi;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

/**
 * CameraBridgeViewBase over android.hardware.Camera.
 */
public class JavaCameraView extends CameraBridgeViewBase implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "JavaCameraView";
    private Camera mCamera;
    private int mCameraFace = 1;
    private boolean mPreviewing = false;

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Opens the camera chosen by setCameraIndex if none is open, and starts the preview. Does nothing while it runs. */
    @Override
    public void enableView() {
        if (mPreviewing) return;
        try {
            if (mCamera == null) openCamera();
            Surface surface = getHolder().getSurface();
            // Without a surface yet the preview starts bare; surfaceCreated gives it one.
            if (surface != null && surface.isValid()) mCamera.setPreviewDisplay(getHolder());
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
            mPreviewing = true;
            Camera.Size size = getCameraParameters();
            post(new Runnable() {
                @Override
                public void run() {
                    fitParent();
                }
            });
            if (mListener != null) mListener.onCameraViewStarted(size.width, size.height);
        } catch (Exception e) {
            Log.e(TAG, "camera start failed", e);
            destoryView();
        }
    }

    private void openCamera() {
        int facing = mCameraIndex == CAMERA_ID_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int id = -1, count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) id = i;
        }
        if (id < 0 && count > 0) {
            id = 0;
            Camera.getCameraInfo(0, info);
            facing = info.facing;
        }
        mCamera = Camera.open(Math.max(id, 0));
        mCameraFace = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 0 : 1;
        // The screen stays portrait.
        mCamera.setDisplayOrientation(90);
    }

    /**
     * Sizes this view in pixels to cover its parent with the frame's portrait aspect ratio; the parent centres
     * it, so it overflows the parent equally on either side.
     */
    private void fitParent() {
        View parent = (View) getParent();
        if (mCamera == null || parent == null || parent.getWidth() == 0) return;
        Camera.Size size = getCameraParameters();
        float scale = Math.max(parent.getWidth() / (float) size.height, parent.getHeight() / (float) size.width);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = Math.round(size.height * scale);
        params.height = Math.round(size.width * scale);
        setLayoutParams(params);
    }

    /** Stops the preview and the frames, and releases the camera. */
    @Override
    public void disableView() {
        if (mCamera == null) return;
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        if (mPreviewing && mListener != null) mListener.onCameraViewStopped();
        mPreviewing = false;
    }

    /** Releases the camera, so that the next enableView opens the one setCameraIndex chose. */
    @Override
    public void destoryView() {
        disableView();
    }

    @Override
    public int getCameraFace() {
        return mCameraFace;
    }

    @Override
    public Camera.Size getCameraParameters() {
        return mCamera.getParameters().getPreviewSize();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mPreviewing && mListener != null) mListener.onCameraFrame(data);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (mCamera != null) mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.e(TAG, "preview display", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
