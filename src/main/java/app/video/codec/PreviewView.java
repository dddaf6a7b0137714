package app.video.codec;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import app.log.AppLog;
import com.cyrevia.rioslite.activities.VideoViewerActivity;

public class PreviewView extends GLSurfaceView implements SurfaceHolder.Callback
{
    Context     context;
    SurfaceHolder holder;         // Window holder controller

    public PreviewView(Context context)
    {
        super(context);
        this.context = context;
        setupHolder();

        // The return value is not used; only the holder setup above has an effect.
        isActivated();
    }

    protected void setupHolder() {
        holder = getHolder();

        holder.addCallback(this);
        // Kept for older platforms; newer ones set the surface type automatically.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setCustomDraw(boolean en)
    {
    }

    @Override public void draw(final Canvas canvas)
    {
        super.draw(canvas);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // holder is your reference to the SurfaceView that the user is seeing.
        AppLog.info("CAMCTRL", String.format(" surfaceChanged() width=%d height=%d ", width, height));
        // The view must be created with a VideoViewerActivity as its context, or this cast throws.
        // It can run on every size change, passing the same surface again.
        VideoViewerActivity ma = (VideoViewerActivity)this.context;
        ma.onSurfaceReady(holder.getSurface());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // holder is your reference to the SurfaceView that the user is seeing.
        AppLog.info("CAMCTRL", "surfaceCreated() ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // holder is your reference to the SurfaceView that the user is seeing.
        AppLog.info("CAMCTRL", " surfaceDestroyed(), stop, release, set-null ");
    }

}
