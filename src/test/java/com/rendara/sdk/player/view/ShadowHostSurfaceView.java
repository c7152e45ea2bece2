package com.rendara.sdk.player.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The host's part for a SurfaceView, as a phone gives it: a valid Surface once the view is attached
 * (surfaceCreated, then surfaceChanged with the view's size, again on setFixedSize), and a canvas
 * over a bitmap of that size, kept after each post (Robolectric's own holder has no surface and no
 * canvas). Registered for every test in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        holder.create(lp != null && lp.width > 0 ? lp.width : 16, lp != null && lp.height > 0 ? lp.height : 9);
    }

    /** The holder of a SurfaceView that uses this shadow. */
    public static Holder holderOf(SurfaceView view) {
        return (Holder) view.getHolder();
    }

    /** A surface that is valid as told (the host's own is not, under native graphics). */
    private static class HostSurface extends Surface {
        private final boolean valid;

        HostSurface(boolean valid) {
            super(new SurfaceTexture(0));
            this.valid = valid;
        }

        @Override
        public boolean isValid() {
            return valid;
        }
    }

    public static class Holder implements SurfaceHolder {
        private final Set<Callback> callbacks = new LinkedHashSet<>();
        private Surface surface;
        private Surface notYet;
        private Bitmap frame;
        private int format = android.graphics.PixelFormat.RGB_565;
        /** frames posted to the surface */
        public volatile int posted;
        /** canvases locked and not yet posted */
        public volatile int locked;
        /** run on the drawing thread once a canvas is locked */
        public volatile Runnable onLock;

        synchronized void create(int w, int h) {
            if (surface == null) {
                surface = new HostSurface(true);
                frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                for (Callback c : copy()) {
                    c.surfaceCreated(this);
                }
            }
            changed(w, h);
        }

        private void changed(int w, int h) {
            synchronized (this) {
                if (frame.getWidth() != w || frame.getHeight() != h) {
                    frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }
            }
            for (Callback c : copy()) {
                c.surfaceChanged(this, format, w, h);
            }
        }

        private synchronized List<Callback> copy() {
            return new ArrayList<>(callbacks);
        }

        /** The last frame posted (or being drawn). */
        public synchronized Bitmap frame() {
            return frame;
        }

        @Override
        public synchronized void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public synchronized void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
            if (surface != null && width > 0 && height > 0) {
                changed(width, height);
            }
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
            this.format = format;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            Canvas canvas;
            synchronized (this) {
                canvas = surface == null ? null : new Canvas(frame);
            }
            Runnable hook = onLock;
            if (canvas != null) {
                locked++;
                if (hook != null) {
                    hook.run();
                }
            }
            return canvas;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            locked--;
            posted++;
        }

        @Override
        public synchronized Rect getSurfaceFrame() {
            return frame == null ? new Rect() : new Rect(0, 0, frame.getWidth(), frame.getHeight());
        }

        @Override
        public synchronized Surface getSurface() {
            if (surface != null) {
                return surface;
            }
            if (notYet == null) {
                notYet = new HostSurface(false);
            }
            return notYet;
        }
    }
}
