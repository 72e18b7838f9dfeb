/*
 * Displays video on a TextureView and hands its SurfaceTexture to a media player. The constructors
 * wire up two helpers. A MeasureHelper turns video size, sample aspect ratio, rotation and aspect
 * mode into measured dimensions. A SurfaceTextureHostImpl receives the platform's texture
 * lifecycle callbacks, stores the current texture and size, and passes each event on to every
 * registered RenderCallback. Callers get a RenderSurfaceHolder and bind it to a player. After
 * that, the host's keepOnDestroy, reuseSurface and releaseOnDetach flags decide whether a texture
 * outlives destruction or detach, and which textures releaseSurfaceTexture frees.
 */
package com.models.vod.views.medias;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.ISurfaceTextureHolder;
import tv.danmaku.ijk.media.player.ISurfaceTextureHost;

@TargetApi(14)
public class TextureRenderView extends TextureView implements RenderView {
   public MeasureHelper measureHelper;
   public TextureRenderView.SurfaceTextureHostImpl surfaceListener;

   public TextureRenderView(Context context) {
      super(context);
      this.init();
   }

   public TextureRenderView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.init();
   }

   public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.init();
   }

   /**
    * Every constructor calls this, so the helper and the listener exist before any measure pass or
    * texture callback. The listener keeps only a weak reference back to the view.
    */
   public final void init() {
      this.measureHelper = new MeasureHelper(this);
      this.surfaceListener = new TextureRenderView.SurfaceTextureHostImpl(this);
      this.setSurfaceTextureListener(this.surfaceListener);
   }

   @Override
   public boolean shouldWaitForResize() {
      return false;
   }

   /**
    * Wraps whatever texture the listener holds right now, which is null until the first
    * onSurfaceTextureAvailable.
    */
   public RenderView.SurfaceHolder getSurfaceHolder() {
      return new TextureRenderView.RenderSurfaceHolder(this, this.surfaceListener.surfaceTexture, this.surfaceListener);
   }

   @Override
   public void onDetachedFromWindow() {
      // reuseSurface is raised before super runs, so any texture callback fired during the base
      // detach sees it. releaseOnDetach is raised only afterwards, and releaseSurfaceTexture
      // checks it first from then on.
      this.surfaceListener.reuseSurface = true;
      super.onDetachedFromWindow();
      this.surfaceListener.releaseOnDetach = true;
   }

   @Override
   public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
      super.onInitializeAccessibilityEvent(event);
      event.setClassName(TextureRenderView.class.getName());
   }

   @Override
   public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
      super.onInitializeAccessibilityNodeInfo(info);
      info.setClassName(TextureRenderView.class.getName());
   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The helper computes the size from the specs and its stored video values. The result is
      // read back from its fields and must reach setMeasuredDimension, which onMeasure is required
      // to call.
      this.measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
      MeasureHelper helper = this.measureHelper;
      this.setMeasuredDimension(helper.measuredWidth, helper.measuredHeight);
   }

   @Override
   public void setAspectRatio(int aspectRatio) {
      this.measureHelper.currentAspectRatio = aspectRatio;
      this.requestLayout();
   }

   @Override
   public void setVideoRotation(int degree) {
      // The degree is stored for measuring and is also applied with setRotation, so the whole view
      // is rotated.
      this.measureHelper.videoRotationDegree = degree;
      this.setRotation((float)degree);
   }

   @Override
   public void removeRenderCallback(RenderView.RenderCallback callback) {
      this.surfaceListener.callbacks.remove(callback);
   }

   @Override
   public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
      // A non-positive part is ignored and the previous ratio stays, so 0:1 changes nothing and
      // triggers no layout.
      if(sarNum > 0 && sarDen > 0) {
         this.measureHelper.videoSarNum = sarNum;
         this.measureHelper.videoSarDen = sarDen;
         this.requestLayout();
      }
   }

   @Override
   public void setVideoSize(int videoWidth, int videoHeight) {
      // A zero or negative dimension is dropped, so a reported 0x0 keeps the last valid size.
      if(videoWidth > 0 && videoHeight > 0) {
         this.measureHelper.videoWidth = videoWidth;
         this.measureHelper.videoHeight = videoHeight;
         this.requestLayout();
      }
   }

   @Override
   public void addRenderCallback(RenderView.RenderCallback callback) {
      // Registers the callback and replays the current state so a late subscriber catches up. It
      // gets onSurfaceCreated if a texture exists, then onSurfaceChanged if a size change has been
      // seen since that texture became available.
      SurfaceTextureHostImpl host = this.surfaceListener;
      host.callbacks.put(callback, callback);
      TextureRenderView.RenderSurfaceHolder holder;
      if(host.surfaceTexture != null) {
         TextureRenderView view = host.viewRef.get();
         holder = new TextureRenderView.RenderSurfaceHolder(view, host.surfaceTexture, host);
         // Unlike the listener's own created event, which always reports 0x0, this replay passes
         // the stored size. That size is nonzero only after onSurfaceTextureSizeChanged.
         callback.onSurfaceCreated(holder, host.width, host.height);
      } else {
         holder = null;
      }

      if(host.sizeChanged) {
         TextureRenderView view = host.viewRef.get();
         if(holder == null) {
            holder = new TextureRenderView.RenderSurfaceHolder(view, host.surfaceTexture, host);
         }

         callback.onSurfaceChanged(holder, 0, host.width, host.height);
      }

   }

   @Override
   public View getView() {
      return this;
   }

   /**
    * Holds the texture given at construction; it does not follow later changes in the listener.
    */
   public static final class RenderSurfaceHolder implements RenderView.SurfaceHolder {
      public TextureRenderView view;
      public SurfaceTexture surfaceTexture;

      public RenderSurfaceHolder(TextureRenderView view, SurfaceTexture surfaceTexture, ISurfaceTextureHost host) {
         this.view = view;
         this.surfaceTexture = surfaceTexture;
      }

      @Override
      public RenderView getRenderView() {
         return this.view;
      }

      @TargetApi(16)
      @Override
      public void bindToMediaPlayer(IMediaPlayer player) {
         if(player != null) {
            if(player instanceof ISurfaceTextureHolder) {
               ISurfaceTextureHolder textureHolder = (ISurfaceTextureHolder)player;
               // Clearing keepOnDestroy makes onSurfaceTextureDestroyed return false, so
               // TextureView does not release the texture itself and the player can keep using it.
               // If the player already holds a texture from an earlier binding, the view adopts it
               // with setSurfaceTexture, which needs API 16. Otherwise the player receives this
               // holder's texture and the host it will later hand textures back to.
               this.view.surfaceListener.keepOnDestroy = false;
               SurfaceTexture playerTexture = textureHolder.getSurfaceTexture();
               if(playerTexture != null) {
                  this.view.setSurfaceTexture(playerTexture);
               } else {
                  textureHolder.setSurfaceTexture(this.surfaceTexture);
                  textureHolder.setSurfaceTextureHost(this.view.surfaceListener);
               }
            } else {
               // Other players get a new Surface wrapping the stored texture. When there is no
               // texture, null is passed to setSurface.
               SurfaceTexture texture = this.surfaceTexture;
               Surface surface;
               if(texture == null) {
                  surface = null;
               } else {
                  surface = new Surface(texture);
               }

               player.setSurface(surface);
            }
         }

      }
   }

   public static final class SurfaceTextureHostImpl implements SurfaceTextureListener, ISurfaceTextureHost {
      public WeakReference<TextureRenderView> viewRef;
      /**
       * Used as a concurrent set in which each callback maps to itself, so callbacks can be added
       * or removed while an event is being delivered.
       */
      public Map<RenderView.RenderCallback, Object> callbacks = new ConcurrentHashMap();
      public SurfaceTexture surfaceTexture;
      public boolean keepOnDestroy = true;
      public boolean reuseSurface = false;
      public boolean releaseOnDetach = false;
      public int width;
      public int height;
      public boolean sizeChanged;

      public SurfaceTextureHostImpl(TextureRenderView view) {
         this.viewRef = new WeakReference(view);
      }

      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
         // A new texture resets sizeChanged and the size to 0x0, and each callback is told the
         // surface exists at 0x0. The real size arrives through onSurfaceTextureSizeChanged.
         this.surfaceTexture = texture;
         this.sizeChanged = false;
         this.width = 0;
         this.height = 0;
         TextureRenderView.RenderSurfaceHolder holder = new TextureRenderView.RenderSurfaceHolder(this.viewRef.get(), texture, this);
         Iterator iterator = this.callbacks.keySet().iterator();

         while(iterator.hasNext()) {
            ((RenderView.RenderCallback)iterator.next()).onSurfaceCreated(holder, 0, 0);
         }

      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
         // The size is reset before callbacks hear of the destruction. The return value tells
         // TextureView whether to release the texture: true, the default, lets it release; false,
         // set by bindToMediaPlayer, leaves release to releaseSurfaceTexture.
         this.surfaceTexture = texture;
         this.sizeChanged = false;
         this.width = 0;
         this.height = 0;
         TextureRenderView.RenderSurfaceHolder holder = new TextureRenderView.RenderSurfaceHolder(this.viewRef.get(), texture, this);
         Iterator iterator = this.callbacks.keySet().iterator();

         while(iterator.hasNext()) {
            ((RenderView.RenderCallback)iterator.next()).onSurfaceDestroyed(holder);
         }

         return this.keepOnDestroy;
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
         this.surfaceTexture = texture;
         // This is the only event that records a nonzero size and sets sizeChanged, which
         // addRenderCallback uses to replay onSurfaceChanged. The format argument is always 0.
         this.sizeChanged = true;
         this.width = width;
         this.height = height;
         TextureRenderView.RenderSurfaceHolder holder = new TextureRenderView.RenderSurfaceHolder(this.viewRef.get(), texture, this);
         Iterator iterator = this.callbacks.keySet().iterator();

         while(iterator.hasNext()) {
            ((RenderView.RenderCallback)iterator.next()).onSurfaceChanged(holder, 0, width, height);
         }

      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture texture) {
      }

      @Override
      public void releaseSurfaceTexture(SurfaceTexture texture) {
         // A texture other than the current one is always released. The current texture is
         // released only when releaseOnDetach is set and keepOnDestroy is false. Otherwise a false
         // keepOnDestroy is reset to true and the texture is kept. A null texture is ignored.
         if(texture != null) {
            if(this.releaseOnDetach) {
               if(texture != this.surfaceTexture) {
                  texture.release();
               } else if(!this.keepOnDestroy) {
                  texture.release();
               }
            } else if(this.reuseSurface) {
               if(texture != this.surfaceTexture) {
                  texture.release();
               } else if(!this.keepOnDestroy) {
                  this.keepOnDestroy = true;
               }
            } else if(texture != this.surfaceTexture) {
               texture.release();
            } else if(!this.keepOnDestroy) {
               this.keepOnDestroy = true;
            }
         }

      }
   }
}
