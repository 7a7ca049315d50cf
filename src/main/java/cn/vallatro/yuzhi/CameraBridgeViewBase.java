package cn.vallatro.yuzhi;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The camera preview view: it shows the preview and hands each preview frame (NV21) to its listener.
 */
public abstract class CameraBridgeViewBase extends SurfaceView {
    public static final int CAMERA_ID_FRONT = 98;
    public static final int CAMERA_ID_BACK = 99;

    protected int mCameraIndex = CAMERA_ID_BACK;
    protected CvCameraViewListener mListener;

    public interface CvCameraViewListener {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        /** One preview frame, NV21, in the sensor's orientation. */
        void onCameraFrame(byte[] inputFrame);
    }

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCvCameraViewListener(CvCameraViewListener listener) {
        mListener = listener;
    }

    /** CAMERA_ID_FRONT or CAMERA_ID_BACK; it takes effect when the camera is next opened. */
    public void setCameraIndex(int cameraIndex) {
        mCameraIndex = cameraIndex;
    }

    public abstract void enableView();

    public abstract void disableView();

    public abstract void destoryView();

    /** 1 for the back camera, 0 for the front one. */
    public abstract int getCameraFace();

    /** The preview size of the open camera, that is the size of the frames. */
    public abstract Camera.Size getCameraParameters();
}
