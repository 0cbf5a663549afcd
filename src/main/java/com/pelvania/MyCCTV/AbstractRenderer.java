/*
 * Base for OpenGL ES 1.x renderers. It sets a grey clear colour and depth testing when the surface
 * is created, and a perspective projection fitted to the view's aspect ratio on each resize.
 * Before every frame it clears, places the camera and enables vertex arrays, then calls the
 * subclass's draw.
 */
package com.pelvania.MyCCTV;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class AbstractRenderer implements GLSurfaceView.Renderer {

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT,
				GL10.GL_FASTEST);

		gl.glClearColor(.5f, .5f, .5f, 1);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);


		// For 800x400 the ratio is 2, so the frustum spans x from -2 to 2. With the eye at z=6
		// below and near/far at 3 and 7, only geometry between world z=3 and z=-1 is drawn.
		float ratio = (float) width / height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-ratio, ratio, -1, 1, 3, 7);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glDisable(GL10.GL_DITHER);

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		GLU.gluLookAt(gl, 0, 0, 6, 0f, 0f, 0f, 0f, 1f, 0f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		draw(gl);
	}

	protected abstract void draw(GL10 gl);
}
