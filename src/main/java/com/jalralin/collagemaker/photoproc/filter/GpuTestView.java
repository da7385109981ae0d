package com.jalralin.collagemaker.photoproc.filter;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GL surface that reads the GPU's renderer name once its surface exists, then sends what=8,
 * with itself as obj, to the handler given to startTest.
 */
public class GpuTestView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private Handler handler;
    private volatile String model;

    public GpuTestView(Context context) {
        super(context);
    }

    public void startTest(Handler handler) {
        this.handler = handler;
        setEGLContextClientVersion(2);
        setRenderer(this);
    }

    public String getModel() {
        return model;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        model = gl.glGetString(GL10.GL_RENDERER);
        if (handler != null) {
            handler.obtainMessage(8, this).sendToTarget();
            handler = null;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
