/*
 * Hosts a video SurfaceView inside a LinearLayout and keeps it centered at a chosen aspect ratio.
 * When the surface is added, createScaledLayoutParams sizes it from the container or screen
 * dimensions and a ratio mode. computeSurfaceBounds then turns that size into centered edges
 * stored in the surface* fields. onLayout repeats the centering on every layout pass from the
 * surface's actual size, overriding the linear placement. The other public methods detach,
 * reattach or hide the same surface instance without recreating it.
 */
package com.rendara.sdk.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.bririrex.app.sdk.utils.VLog;

public class VPlayerContainerView extends LinearLayout {
   
   
    protected SurfaceView mSurfaceView;  
  
      
    private int viewWidth;  
    private int viewHeight;  
    
	protected Context context;
      
    /**
     * Centered bounds of the surface; only computeSurfaceBounds writes them and onLayout reads
     * them.
     */
    private int surfaceLeft = 0;  
    private int surfaceTop = 0;  
    private int surfaceRight = 0;  
    private int surfaceBottom = 0;  
    

	public VPlayerContainerView(Context context) {
		super(context);
	}

	public VPlayerContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VPlayerContainerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
    @Override  
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {  
        super.onLayout(changed, left, top, right, bottom);  
        if (mSurfaceView != null) {  
            // Uses the surface's current size, so a surface larger than the container gets a
            // negative left or top and is clipped evenly on both sides.
            computeSurfaceBounds(this.getWidth(), this.getHeight(), mSurfaceView.getWidth(),mSurfaceView.getHeight());  
            mSurfaceView.layout(surfaceLeft, surfaceTop, surfaceRight, surfaceBottom);  
        }  
    }  
      
    @Override  
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
        super.onSizeChanged(w, h, oldw, oldh);  
    }  


      
    /** 
     * Adds the surface view to the container, centered. 
     */  
    protected void  addSurfaceView(SurfaceView surfaceView, int format) { 
        if (surfaceView != null) {  
        	this.mSurfaceView = surfaceView;  
	        // A 0x0 source size sends createScaledLayoutParams down its fallback paths, and going
	        // through createLayoutParams always selects mode 2, the 16:9 box.
	        LayoutParams lp = createLayoutParams(0, 0); 
	        lp.gravity = Gravity.CENTER;  
	        addView(mSurfaceView, lp);  
        }  
    }  
      
    private LayoutParams createLayoutParams(int width, int height) {  
        return createScaledLayoutParams(2, width, height);
    }  
    
    /**
     * Modes: 0 fit source ratio, 1 crop to source ratio, 2 16:9 (also default),
     * 3 5:4, 4 4:3, 5 3:4, 6 9:16.
     */
    private LayoutParams createScaledLayoutParams(int ratioMode, int width, int height) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;  
        int screenHeight = getResources().getDisplayMetrics().heightPixels;  
        float scale =  getResources().getDisplayMetrics().density;  
        int layoutWidth = viewWidth;  
        int layoutHeight = viewHeight;  
        VLog.v("VPlayerContainerView", "screenWidth:"+screenWidth+" viewWidth: "+viewWidth+" screenHeight: "+screenHeight+" viewHeight: "+viewHeight+" scale:"+scale);
        // A zero view dimension falls back to the full screen size, for example a 1080x1920
        // portrait screen.
        if (layoutWidth == 0 || layoutHeight == 0) {
        	layoutWidth = screenWidth;
        	layoutHeight = screenHeight;
        }  
        VLog.v("VPlayerContainerView", "screenMode:"+ ratioMode +" screenWidth:"+screenWidth+" viewWidth: "+layoutWidth+" screenHeight: "+screenHeight+" viewHeight: "+layoutHeight+" scale:"+scale);
        int surfaceWidth;
        int surfaceHeight;
        switch (ratioMode) {  
        case 0:  
        	if(width > 0 && height > 0){
        		// Fit: a 640x480 source in 1920x1080 gives min(1440,1920)=1440 by
        		// min(1440,1080)=1080, a pillarboxed 4:3 area. Without a source size it fits 4:3.
        		surfaceWidth = Math.min(width*layoutHeight/height, layoutWidth);
        		surfaceHeight = Math.min(height*layoutWidth/width, layoutHeight);
        	}else{
        		 surfaceWidth  = Math.min(4*layoutHeight/3, layoutWidth);
                 surfaceHeight = Math.min(3*layoutWidth/4, layoutHeight); 
        	}
            break;  
        case 1:  
        	if(width > 0 && height > 0){
        		// Crop: the same 640x480 source in 1920x1080 gives 1920x1440, which is taller than
        		// the view, so the bounds get top = -180 and the overflow is cut off. Without a
        		// source size it falls back to fitting 4:3.
        		surfaceWidth = Math.max(width*layoutHeight/height, layoutWidth);
        		surfaceHeight = Math.max(height*layoutWidth/width, layoutHeight);
        	}else{
	        	 surfaceWidth  = Math.min(4*layoutHeight/3, layoutWidth);
	             surfaceHeight = Math.min(3*layoutWidth/4, layoutHeight); 
        	}
            break;  
        case 2:  
        default:  
        	// Each fixed ratio fits its box inside the layout. For 1080x1920, 16*1920/9=3413 is
        	// capped to 1080 and 9*1080/16=607 stays, giving 1080x607. Integer division truncates.
        	surfaceWidth  = Math.min(16*layoutHeight/9, layoutWidth);
            surfaceHeight = Math.min(9*layoutWidth/16, layoutHeight); 
            break;  
        case 3:  
            surfaceWidth  = Math.min(5*layoutHeight/4, layoutWidth);
            surfaceHeight = Math.min(4*layoutWidth/5, layoutHeight);            
            break;  
        case 4:  
            surfaceWidth  = Math.min(4*layoutHeight/3, layoutWidth);
            surfaceHeight = Math.min(3*layoutWidth/4, layoutHeight);  
            break;  
        case 5:   
            surfaceWidth  = Math.min(3*layoutHeight/4, layoutWidth);
            surfaceHeight = Math.min(4*layoutWidth/3, layoutHeight);  
            break;  
        case 6:
        	 surfaceWidth  = Math.min(9*layoutHeight/16, layoutWidth);
             surfaceHeight = Math.min(16*layoutWidth/9, layoutHeight);  
        break;       
        }  
        // Stores centered bounds for this size; for 1080x607 in 1080x1920 that is left 0, top 656,
        // right 1080, bottom 1263.
        computeSurfaceBounds(layoutWidth, layoutHeight, surfaceWidth, surfaceHeight);  
        return new LayoutParams(surfaceWidth, surfaceHeight);  
    }  
      
    private void computeSurfaceBounds(int viewWidth, int viewHeight, int surfaceWidth, int surfaceHeight) {  
    	// Integer division rounds an odd difference toward zero, so the spare pixel ends up on the
    	// right or bottom side.
    	surfaceLeft = (viewWidth - surfaceWidth) / 2;   
        surfaceTop = (viewHeight - surfaceHeight) /2;   
        surfaceRight = surfaceLeft + surfaceWidth;   
        surfaceBottom = surfaceTop + surfaceHeight;  
    }  
      
    public SurfaceView getSurfaceView() {  
        return mSurfaceView;  
    } 
    
    public void removeSurfaceView(){
	   	 // Removes the surface only when it is the first child; if another child sits before it,
	   	 // nothing is removed.
	   	 if(getChildCount()>0&&getChildAt(0).equals(mSurfaceView)){
	   		 this.removeView(mSurfaceView);  
	    	}
    }
    
    public void addSurfaceView(){
    	 // Re-adds the surface after removeSurfaceView, skipping when it is already the first
    	 // child or none was set. It goes in with default layout parameters, and onLayout
    	 // re-centers it.
    	 if((getChildCount()==0||!getChildAt(0).equals(mSurfaceView))&&mSurfaceView!=null){
    		 this.addView(mSurfaceView);
	     }   
    }
    
    public void setSurfaceViewVisible(boolean visible){
    	if(mSurfaceView != null){
    		if(visible){
    			mSurfaceView.setVisibility(View.VISIBLE);
    		}else{
    			// INVISIBLE rather than GONE, so the surface keeps its space in the layout.
    			mSurfaceView.setVisibility(View.INVISIBLE);
    		}
    	}
    	else{
    		VLog.e("VPlayerContainerView", "mSurfaceView == null");
    	} 
    }
}
