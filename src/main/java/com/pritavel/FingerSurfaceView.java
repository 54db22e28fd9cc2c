/*
 * A finger-drawing canvas. Touches are converted from screen pixels into a centred coordinate
 * space that does not depend on zoom or pan, and are recorded as smoothed strokes, optionally
 * mirrored into two or four copies. A separate render thread keeps redrawing a background colour,
 * an optional background picture and every stored stroke onto the surface. Each stroke takes one
 * index in six parallel static lists: foreground path and paint, text, text-ready flag, background
 * path and paint; undo and redo move that index's entries between these lists and six matching
 * redo lists. In ZOOM mode touches change only the shared scale and pan offset, which both the
 * touch mapping and the renderer use, so strokes stay aligned with the picture. Nearly all state
 * is static, so strokes, paints and zoom outlive the surface being destroyed and recreated.
 */
package com.pritavel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * SurfaceView that owns one FingerThread and passes its surface lifecycle callbacks on to it;
 * registering itself as the holder's callback in the constructor is what lets surfaceCreated start
 * drawing.
 */
class FingerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * True between surfaceCreated and surfaceDestroyed; onTouchEvent ignores all input while it is
	 * false, so no stroke is recorded while there is no surface to draw on.
	 */
	private static boolean surfacecreatedbool = false;
	/**
	 * Set once the default paints have been built in updatePhysics; because it is static, the
	 * paints are built once per process rather than once per surface.
	 */
	private static boolean firstCreated = false;
	/**
	 * Surface size in pixels, set by setSurfaceSize; half of it is both the zoom pivot and the
	 * origin of stroke coordinates, and it also sizes the export bitmap.
	 */
	public static int mCanvasWidth = 1;
	public static int mCanvasHeight = 1;
	/**
	 * Pixel size that updatePhysics fits the background bitmap to; divided by mWidth/mHeight (the
	 * bitmap's own size) it gives the background scale factor, which the touch mapping and doDraw
	 * must share. With no background all four are 1, giving a factor of 1.
	 */
	private static float mScaleWidth = 1.0f;
	private static float mScaleHeight = 1.0f;
	private static int mWidth = 1;
	private static int mHeight = 1;
	/**
	 * Width-to-height ratio of the background bitmap, e.g. 2.0 for a 2000x1000 picture.
	 */
	private static float mratio = 1.0f;
	/**
	 * Background rotation in degrees: 90 for landscape bitmaps, so that their long side runs along
	 * the canvas height, and 0 otherwise.
	 */
	private static float angle = 0.0f;
	/**
	 * Filled over the whole canvas each frame, underneath the background bitmap and the strokes.
	 */
	private static int bkgcolor = Color.WHITE;
	/**
	 * Tool templates: touch_start copies the one matching MODE into a new Paint for each stroke,
	 * so later changes to these fields affect only strokes started afterwards. The bg, erbg and
	 * bgtxt variants style the companion background path that is drawn under each stroke.
	 */
	public static Paint mPaint = new Paint();
	public static Paint bgPaint = new Paint();
	public static Paint erPaint = new Paint();
	public static Paint erbgPaint = new Paint();
	public static Paint fgtxtPaint = new Paint(); // text paint
	public static Paint bgtxtPaint = new Paint(); // background text paint
    /**
     * Raised for each path added by touch_start or redo and lowered by undo; surfaceCreated resets
     * it to 0 without clearing the lists.
     */
    public static int mPathCount = 0;
    public static int rmPathCount = 0;
    /**
     * Display density taken in surfaceCreated and multiplied into the default stroke widths and
     * text size; at density 2 the pen is 20 pixels wide.
     */
    private static float tscale = 1.0f;
    /**
     * Text for new strokes, or null for ordinary strokes; a stroke keeps the value it started
     * with, and doDraw lays that text along the path once touch_up marks the stroke ready.
     */
    private static String txtpath = null;
	/**
	 * Background picture, or null; updatePhysics fits it once while its tag is 0.
	 */
	public static graphicobject bggraphic = null;
	/**
	 * Index i in all six of these lists describes the same stroke, so every add, remove and set
	 * must touch all six together; otherwise doDraw pairs a path with another stroke's paint or
	 * text. The list also serves as the lock for doDraw's stroke loop.
	 */
	private static ArrayList<Path> mPathArrayList = new ArrayList<Path>();
	private static ArrayList<Paint> mPaintArrayList = new ArrayList<Paint>();
	private static ArrayList<String> mPaintStringList = new ArrayList<String>();
	private static ArrayList<Boolean> mPaintBoolList = new ArrayList<Boolean>();
	private static ArrayList<Path> bgPathArrayList = new ArrayList<Path>(); // background paths
	private static ArrayList<Paint> bgPaintArrayList = new ArrayList<Paint>(); // background paints
	/**
	 * Redo stacks with the same parallel layout: undo pushes the last stroke entry here, redo pops
	 * it back, and setRedoClean empties them all when a new stroke begins.
	 */
	private static ArrayList<Path> rmPathArrayList = new ArrayList<Path>();
	private static ArrayList<Paint> rmPaintArrayList = new ArrayList<Paint>();
	private static ArrayList<String> rmPaintStringList = new ArrayList<String>();
	private static ArrayList<Boolean> rmPaintBoolList = new ArrayList<Boolean>();
	private static ArrayList<Path> rbgPathArrayList = new ArrayList<Path>(); // background removed paths
	private static ArrayList<Paint> rbgPaintArrayList = new ArrayList<Paint>(); // background removed paints
	/**
	 * Render thread; surfaceCreated replaces it once a previous run has ended, because a Thread
	 * that has terminated cannot be started again.
	 */
	private FingerThread thread;
    /**
     * Current tool: null (all touches ignored), "PENCIL", "ERASER", "ZOOM" or "TEXT", chosen
     * through setmode.
     */
    private static String MODE = null;
    /**
     * 0 draws one path; 1 adds a copy with y negated, 2 a copy with x negated, 3 a copy with both
     * negated, and 4 adds all three. Stroke coordinates are relative to the canvas centre, so
     * negating them mirrors about the centre lines.
     */
    private static int mirrormode = 0;
    /**
     * True while a finger is down; doDraw turns antialiasing off for every stroke during that time
     * and back on once the finger lifts.
     */
    private static boolean touchpaintbool = true;
    /**
     * touch_* hold the raw screen point and pathtouch_* the same point in stroke coordinates;
     * oldevent* is the screen point where a one-finger pan began, downoldevent* the pan offset
     * saved at the last lift, moveX/moveY the pan in use and tmpmove* the pan just computed.
     */
    private static float touch_x = 0.0f, touch_y = 0.0f, pathtouch_x = 0.0f, pathtouch_y = 0.0f, 
    		             downoldeventX = 0.0f, downoldeventY = 0.0f, oldeventX = 0.0f,
    		             oldeventY = 0.0f, moveX = 0.0f, moveY = 0.0f, tmpmoveX = 0.0f, tmpmoveY = 0.0f;
    /**
     * mX/mY hold the last accepted stroke point, which becomes the control point of the next
     * curve; tmpmX/tmpmY keep where a mode-0 stroke began so touch_up can tell whether it moved.
     * These four are instance fields, unlike almost everything else here.
     */
    private float mX, mY, tmpmX, tmpmY;
    /**
     * Paths of the stroke in progress: mPath/bgPath in mode 0, mPath1..4/bgPath1..4 in the mirror
     * modes. touch_move and touch_up extend these objects directly, which also changes the entries
     * already held in the lists.
     */
    private static Path mPath;
    private static Path mPath1;
    private static Path mPath2;
    private static Path mPath3;
    private static Path mPath4;
    private static Path bgPath;
    private static Path bgPath1;
    private static Path bgPath2;
    private static Path bgPath3;
    private static Path bgPath4;
    /**
     * Fresh paint copies made for each path in touch_start, so a stroke keeps the tool settings it
     * started with.
     */
    private static Paint sPaint;
    private static Paint sbgPaint;
    /**
     * Minimum movement on either axis, in stroke coordinates, before touch_move adds a segment; at
     * zoom 2 with a background factor of 1 this is 8 screen pixels.
     */
    private final static float TOUCH_TOLERANCE = 4;
    /**
     * Filled with the midpoint of the two fingers when the second finger goes down.
     */
    private static PointF mid = new PointF();
    /**
     * Pinch state: oldDist is the finger gap when the pinch began, oldscale the zoom at that
     * moment, and newscale the zoom used for drawing and for touch mapping.
     */
    private static float oldDist = 1f, newDist = 1f, oldscale = 1.0f, newscale = 1.0f;
    /**
     * Set when one finger of a ZOOM gesture lifts, and it blocks one-finger panning until the last
     * finger is up; otherwise the remaining finger would pan relative to the first finger's
     * starting point.
     */
    private static Boolean bool_pointerup = false;
    
    /**
     * Hooks this view into surface callbacks and creates the render thread, which does not start
     * until surfaceCreated.
     */
    public FingerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        thread = new FingerThread(holder, context);
               
        setFocusable(true); 
    }

    /**
     * The returned thread's methods are the control interface for modes, mirroring, colours,
     * background, undo/redo and export.
     */
    public FingerThread getThread() {
        return thread;
    } 

    /**
     * Maps each event into stroke coordinates and then branches by action: drawing modes build
     * strokes, while ZOOM pans with one finger and pinches with two. Returns true even when input
     * is ignored, so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Holder lock first and list lock second, the same order the render loop and doDraw use,
        // so a frame never draws a list that is half-updated.
        synchronized (thread.getSurfaceHolder()) {
        	synchronized (mPathArrayList) {
        		
        		if ( MODE!= null && surfacecreatedbool == true) {
    	    		
        			touch_x = event.getX();
    				touch_y = event.getY();
    				// Reverses doDraw's transform (scale about the centre by newscale times the
    				// background factor, then shift by centre plus pan): p = (screen - centre) /
    				// scale - pan. Example: width 800, touch x 500, newscale 2, factor 1, moveX 10
    				// gives (500-400)/2 - 10 = 40, and doDraw draws 40 back at 400 + 2*(40+10) =
    				// 500.
    				pathtouch_x = touch_x - (mCanvasWidth/2.0f); // center, then scale
    				pathtouch_x = pathtouch_x / (newscale * mScaleWidth/mWidth);
    				pathtouch_x = pathtouch_x - moveX;
    				pathtouch_y = touch_y - (mCanvasHeight/2.0f); // center, then scale
    				pathtouch_y = pathtouch_y / (newscale * mScaleHeight/mHeight);
    				pathtouch_y = pathtouch_y - moveY;
            	
    		    	// ACTION_MASK strips the pointer-index bits so that multi-touch actions match
    		    	// these cases.
    		    	switch (event.getAction() & MotionEvent.ACTION_MASK ) { 
    		    	case MotionEvent.ACTION_DOWN: 
    		    		touchpaintbool = true;
    		    		// Every mode except ZOOM starts a stroke; ZOOM with one finger only
    		    		// records the pan anchor, and only when there is a background or a stroke
    		    		// to move.
    		    		if ( !(MODE.equals("ZOOM")) ) {
    		    			touch_start(pathtouch_x, pathtouch_y);// user start touching the screen
    		    			// Drawing after an undo discards the redo stacks, so strokes undone
    		    			// earlier cannot be restored once a new stroke exists.
    		    			if ( !rmPathArrayList.isEmpty() ) thread.setRedoClean();
    		    		} else if ( (MODE.equals("ZOOM")) && 
    		    					(event.getPointerCount() == 1) && 
    		           			    ((bggraphic != null) || !(mPathArrayList.isEmpty())) ) {	
    		    				// Raw screen position: the pan is built from screen-pixel deltas,
    		    				// not from stroke coordinates.
    		    				oldeventX = touch_x;
                                oldeventY = touch_y;
    		    		}
    		        break;
    		    	
    		    	case MotionEvent.ACTION_POINTER_DOWN:
    		    		// Only the arrival of the second finger starts a pinch, so a third finger
    		    		// does not reset the baseline.
    		    		if ( event.getPointerCount() == 2 ) {
    		    				midPoint(mid, event);
    		    				oldDist = spacing(event); // get old distance values
    		    		}
    			    break;
    		        
    		    	case MotionEvent.ACTION_POINTER_UP:
    		    		// Lifting one finger of a pinch makes the current zoom the base of the
    		    		// next pinch; a pinch that ended at 2.25 makes the next one multiply 2.25.
    		    		if ( MODE.equals("ZOOM") ) { oldDist = newDist; oldscale = newscale; bool_pointerup = true; }
    			    break;
    		    	
    				case MotionEvent.ACTION_MOVE:
    					touchpaintbool = true;
    					// Every move goes to touch_move, which itself drops moves smaller than
    					// TOUCH_TOLERANCE.
    					if ( !MODE.equals("ZOOM") ) { touch_move(pathtouch_x, pathtouch_y); } 
    					else if ( (MODE.equals("ZOOM")) && (event.getPointerCount() == 1) &&
    							 ((bggraphic != null) || !(mPathArrayList.isEmpty())) ) {
    	                        // Pan = offset saved at the last lift plus the drag since this
    	                        // finger went down; with 30 saved, a down at 100 and the finger
    	                        // now at 160, the pan is 90.
    	                        tmpmoveX = downoldeventX + (touch_x - oldeventX);
    	                        tmpmoveY = downoldeventY + (touch_y - oldeventY);
    	                        // After one pinch finger has lifted, the value is computed but not
    	                        // applied (see bool_pointerup).
    	                        if ( bool_pointerup == false ) {
    	                        	moveX = tmpmoveX;
    	                        	moveY = tmpmoveY;
    	                        }
    					} else if ( (MODE.equals("ZOOM")) && (event.getPointerCount() == 2) ) {
    							newDist = spacing(event);
    			                // Gaps of 10 pixels or less are ignored, so fingers nearly
    			                // touching cannot drive the scale toward zero; an unchanged gap
    			                // means no change.
    			                if ( newDist > 10f && newDist != oldDist ) {
    			                	// Zoom is relative to where the pinch started: oldDist 200,
    			                	// newDist 300 and oldscale 1.5 give 2.25.
    			                	float tscl = newDist / oldDist;
    			                	tscl = tscl * oldscale;
    				                if ( (bggraphic != null) || !(mPathArrayList.isEmpty()) ) {
    			                	    newscale = tscl;
    				                }
    			                } // newDist > 10f && newDist != oldDist
    					} 
    				break;
    			    
    				case MotionEvent.ACTION_UP:
    					// With the finger up, the next frames draw strokes antialiased again.
    					touchpaintbool = false;
    					if ( !(MODE.equals("ZOOM")) ) { touch_up(); }
    					else if ( MODE.equals("ZOOM") ) {
    						if ( event.getPointerCount() == 1 ) {
                                // Saving the pan here lets the next drag continue from it;
                                // clearing bool_pointerup re-enables panning.
                                downoldeventX = moveX;
                                downoldeventY = moveY;
                                bool_pointerup = false;
    						}
    					}
    				break;
    			}
	    	} // if MODE && surface created
    	} // synchronized mPathArrayList
	    return true;    
        }
    }
    
    /**
     * Euclidean distance in pixels between the first two pointers; both callers use it only when
     * exactly two pointers are down, because getX(1) needs a second pointer.
     */
    private float spacing ( MotionEvent event ) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt( x * x + y * y );
    }
    
    /**
     * Average of the first two pointers' screen positions, written into the given point instead of
     * returning a new one.
     */
    private void midPoint (PointF point, MotionEvent event ) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2f, y / 2f);
    }

    /**
     * Adds one list entry per mirror copy. Each entry gets a new path, copies of the tool's
     * foreground and background paints, the current text and a not-ready flag. Each path starts
     * with a short segment so a tap leaves something to draw.
     */
    private void touch_start(float x, float y) { // notice touch_start is under synchronized, 
    	                                               // mPath will not be null when touch_move & touch_up are called.
    	                                               // Initialize a new Path every time the user touches the screen
    	                                               // this Path will be stored in an ArrayList.        	
        	// The mirror copies take the current tool's paints, as mode 0 does.
        	Paint toolPaint = MODE.equals("ERASER") ? erPaint : MODE.equals("TEXT") ? fgtxtPaint : mPaint;
        	Paint toolbgPaint = MODE.equals("ERASER") ? erbgPaint : MODE.equals("TEXT") ? bgtxtPaint : bgPaint;
        	// Mode 0 copies a paint only for PENCIL, ERASER or TEXT; any other MODE keeps a
        	// default new Paint. touch_start is never reached in ZOOM.
        	if ( mirrormode == 0 ) {
                mPath = new Path(); // Foreground Path
                sPaint = new Paint();
                if ( MODE.equals("PENCIL") ) { sPaint.set(mPaint); }
                else if ( MODE.equals("ERASER") ) { sPaint.set(erPaint); }
                else if ( MODE.equals("TEXT") ) { sPaint.set(fgtxtPaint); }
                mPath.moveTo(x, y); 
                bgPath = new Path(); // Background Path
                sbgPaint = new Paint();
                if ( MODE.equals("PENCIL") ) { sbgPaint.set(bgPaint); }
                else if ( MODE.equals("ERASER") ) { sbgPaint.set(erbgPaint); }
                else if ( MODE.equals("TEXT") ) { sbgPaint.set(bgtxtPaint); }
                bgPath.moveTo(x, y);
                mX = x;
                mY = y;
                // Saved only in mode 0; touch_up compares them with mX/mY.
                tmpmX = x;
                tmpmY = y;
                // Text strokes start with a zero-length segment; others with a one-unit diagonal,
                // so a tap without movement still strokes a visible dot with the round cap.
                if ( txtpath != null ) { mPath.lineTo(x, y); }
                else { mPath.lineTo(x + 1.0f,y + 1.0f); } // Foreground            	 
                // Appended together with its paint, text and flag, so all six lists keep the same
                // length and the same index for this stroke.
                mPathArrayList.add(mPath);
                mPathCount++; 
                mPaintArrayList.add(sPaint);
                mPaintStringList.add(txtpath);
                // False until touch_up; doDraw draws a not-ready text stroke with drawPath instead
                // of laying text along it.
                mPaintBoolList.add(false);
                if ( txtpath != null ) { bgPath.lineTo(x, y); }
                else { bgPath.lineTo(x + 1.0f,y + 1.0f); } // Background
                bgPathArrayList.add(bgPath);
                bgPaintArrayList.add(sbgPaint);
            } else if ( mirrormode == 1 ) {
                    mPath1 = new Path(); // Foreground Path 1
                    sPaint = new Paint();
                    sPaint.set(toolPaint);
                    mPath1.moveTo(x, y); 
                    bgPath1 = new Path(); // Background Path 1
                    sbgPaint = new Paint();
                    sbgPaint.set(toolbgPaint);
                    bgPath1.moveTo(x, y);
                    mX = x;
                    mY = y;
                    if ( txtpath != null ) { mPath1.lineTo(x, y); }
                    else { mPath1.lineTo(x + 1.0f,y + 1.0f); } // Foreground  
                    mPathArrayList.add(mPath1); 
                    mPathCount++; 
                    mPaintArrayList.add(sPaint);
                    mPaintStringList.add(txtpath);
                    mPaintBoolList.add(false);
                    if ( txtpath != null ) { bgPath1.lineTo(x, y); }
                    else { bgPath1.lineTo(x + 1.0f,y + 1.0f); } // Background
                    bgPathArrayList.add(bgPath1);
                    bgPaintArrayList.add(sbgPaint);
                    // Second copy with y negated, mirrored across the horizontal centre line; its
                    // starting segment goes to -y-1 so it mirrors the first copy's segment
                    // exactly.
                    mPath2 = new Path(); // Foreground Path 2
                    sPaint = new Paint();
                    sPaint.set(toolPaint);
                    mPath2.moveTo(x, -y); 
                    bgPath2 = new Path(); // Background Path 2
                    sbgPaint = new Paint();
                    sbgPaint.set(toolbgPaint);
                    bgPath2.moveTo(x, -y);
                    if ( txtpath != null ) { mPath2.lineTo(x, -y); }
                    else { mPath2.lineTo(x + 1.0f,-y - 1.0f); } // Foreground
                    mPathArrayList.add(mPath2);
                    mPathCount++;
                    mPaintArrayList.add(sPaint);
                    mPaintStringList.add(txtpath);
                    mPaintBoolList.add(false);
                    if ( txtpath != null ) { bgPath2.lineTo(x, -y); }
                    else { bgPath2.lineTo(x + 1.0f,-y - 1.0f); } // Background
                    bgPathArrayList.add(bgPath2);
                    bgPaintArrayList.add(sbgPaint);
            } else if ( mirrormode == 2 ) {
                    mPath1 = new Path(); // Foreground Path 1
                    sPaint = new Paint();
                    sPaint.set(toolPaint);
                    mPath1.moveTo(x, y); 
                    bgPath1 = new Path(); // Background Path 1
                    sbgPaint = new Paint();
                    sbgPaint.set(toolbgPaint);
                    bgPath1.moveTo(x, y);
                    mX = x;
                    mY = y;
                    if ( txtpath != null ) { mPath1.lineTo(x, y); }
                    else { mPath1.lineTo(x + 1.0f,y + 1.0f); } // Foreground 
                    mPathArrayList.add(mPath1); 
                    mPathCount++;
                    mPaintArrayList.add(sPaint);
                    mPaintStringList.add(txtpath);
                    mPaintBoolList.add(false);
                    if ( txtpath != null ) { bgPath1.lineTo(x, y); }
                    else { bgPath1.lineTo(x + 1.0f,y + 1.0f); } // Background
                    bgPathArrayList.add(bgPath1);
                    bgPaintArrayList.add(sbgPaint);
                    // Second copy with x negated, mirrored across the vertical centre line.
                    mPath2 = new Path(); // Foreground Path 2
                    sPaint = new Paint();
                    sPaint.set(toolPaint);
                    mPath2.moveTo(-x, y); 
                    bgPath2 = new Path(); // Background Path 2
                    sbgPaint = new Paint();
                    sbgPaint.set(toolbgPaint);
                    bgPath2.moveTo(-x, y);
                    if ( txtpath != null ) { mPath2.lineTo(-x, y); }
                    else { mPath2.lineTo(-x - 1.0f,y + 1.0f); } // Foreground
                    mPathArrayList.add(mPath2);
                    mPathCount++;
                    mPaintArrayList.add(sPaint);
                    mPaintStringList.add(txtpath);
                    mPaintBoolList.add(false);
                    if ( txtpath != null ) { bgPath2.lineTo(-x, y); }
                    else { bgPath2.lineTo(-x - 1.0f,y + 1.0f); } // Background
                    bgPathArrayList.add(bgPath2);
                    bgPaintArrayList.add(sbgPaint);
            } else if ( mirrormode == 3 ) {
                    mPath1 = new Path(); // Foreground Path 1
                    sPaint = new Paint();
                    sPaint.set(toolPaint);
                    mPath1.moveTo(x, y); 
                    bgPath1 = new Path(); // Background Path 1
                    sbgPaint = new Paint();
                    sbgPaint.set(toolbgPaint);
                    bgPath1.moveTo(x, y);
                    mX = x;
                    mY = y;
                    if ( txtpath != null ) { mPath1.lineTo(x, y); }
                    else { mPath1.lineTo(x + 1.0f,y + 1.0f); } // Foreground 
                    mPathArrayList.add(mPath1); 
                    mPathCount++;
                    mPaintArrayList.add(sPaint);
                    mPaintStringList.add(txtpath);
                    mPaintBoolList.add(false);
                    if ( txtpath != null ) { bgPath1.lineTo(x, y); }
                    else { bgPath1.lineTo(x + 1.0f,y + 1.0f); } // Background
                    bgPathArrayList.add(bgPath1);
                    bgPaintArrayList.add(sbgPaint);
                    // Second copy with both coordinates negated, a point reflection through the
                    // canvas centre.
                    mPath2 = new Path(); // Foreground Path 2
                    sPaint = new Paint();
                    sPaint.set(toolPaint);
                    mPath2.moveTo(-x, -y); 
                    bgPath2 = new Path(); // Background Path 2
                    sbgPaint = new Paint();
                    sbgPaint.set(toolbgPaint);
                    bgPath2.moveTo(-x, -y);
                    if ( txtpath != null ) { mPath2.lineTo(-x, -y); }
                    else { mPath2.lineTo(-x - 1.0f,-y - 1.0f); } // Foreground
                    mPathArrayList.add(mPath2);
                    mPathCount++;
                    mPaintArrayList.add(sPaint);
                    mPaintStringList.add(txtpath);
                    mPaintBoolList.add(false);
                    if ( txtpath != null ) { bgPath2.lineTo(-x, -y); }
                    else { bgPath2.lineTo(-x - 1.0f,-y - 1.0f); } // Background
                    bgPathArrayList.add(bgPath2);
                    bgPaintArrayList.add(sbgPaint);
            } else if ( mirrormode == 4 ) {
                    // Four entries are appended in the order original, x negated, y negated, both
                    // negated; touch_move and touch_up rely on this order when they index size()-4
                    // to size()-1.
                    mPath1 = new Path(); // Foreground Path 1
                    sPaint = new Paint();
                    sPaint.set(toolPaint);
                    mPath1.moveTo(x, y); 
                    bgPath1 = new Path(); // Background Path 1
                    sbgPaint = new Paint();
                    sbgPaint.set(toolbgPaint);
                    bgPath1.moveTo(x, y);
                    mX = x;
                    mY = y;
                    if ( txtpath != null ) { mPath1.lineTo(x, y); }
                    else { mPath1.lineTo(x + 1.0f,y + 1.0f); } // Foreground 
                    mPathArrayList.add(mPath1);
                    mPathCount++;
                    mPaintArrayList.add(sPaint);
                    mPaintStringList.add(txtpath);
                    mPaintBoolList.add(false);
                    if ( txtpath != null ) { bgPath1.lineTo(x, y); }
                    else { bgPath1.lineTo(x + 1.0f,y + 1.0f); } // Background
                    bgPathArrayList.add(bgPath1);
                    bgPaintArrayList.add(sbgPaint);
                    mPath2 = new Path(); // Foreground Path 2
                    sPaint = new Paint();
                    sPaint.set(toolPaint);
                    mPath2.moveTo(-x, y); 
                    bgPath2 = new Path(); // Background Path 2
                    sbgPaint = new Paint();
                    sbgPaint.set(toolbgPaint);
                    bgPath2.moveTo(-x, y);
                    if ( txtpath != null ) { mPath2.lineTo(-x, y); }
                    else { mPath2.lineTo(-x - 1.0f,y + 1.0f); } // Foreground
                    mPathArrayList.add(mPath2);
                    mPathCount++;
                    mPaintArrayList.add(sPaint);
                    mPaintStringList.add(txtpath);
                    mPaintBoolList.add(false);
                    if ( txtpath != null ) { bgPath2.lineTo(-x, y); }
                    else { bgPath2.lineTo(-x - 1.0f,y + 1.0f); } // Background
                    bgPathArrayList.add(bgPath2);
                    bgPaintArrayList.add(sbgPaint);
                    mPath3 = new Path(); // Foreground Path 3
                    sPaint = new Paint();
                    sPaint.set(toolPaint);
                    mPath3.moveTo(x, -y); 
                    bgPath3 = new Path(); // Background Path 3
                    sbgPaint = new Paint();
                    sbgPaint.set(toolbgPaint);
                    bgPath3.moveTo(x, -y);
                    if ( txtpath != null ) { mPath3.lineTo(x, -y); }
                    else { mPath3.lineTo(x + 1.0f,-y - 1.0f); } // Foreground
                    mPathArrayList.add(mPath3);
                    mPathCount++;
                    mPaintArrayList.add(sPaint);
                    mPaintStringList.add(txtpath);
                    mPaintBoolList.add(false);
                    if ( txtpath != null ) { bgPath3.lineTo(x, -y); }
                    else { bgPath3.lineTo(x + 1.0f,-y - 1.0f); } // Background
                    bgPathArrayList.add(bgPath3);
                    bgPaintArrayList.add(sbgPaint);
                    mPath4 = new Path(); // Foreground Path 4
                    sPaint = new Paint();
                    sPaint.set(toolPaint);
                    mPath4.moveTo(-x, -y); 
                    bgPath4 = new Path(); // Background Path 4
                    sbgPaint = new Paint();
                    sbgPaint.set(toolbgPaint);
                    bgPath4.moveTo(-x, -y);
                    if ( txtpath != null ) { mPath4.lineTo(-x, -y); }
                    else { mPath4.lineTo(-x - 1.0f,-y - 1.0f); } // Foreground
                    mPathArrayList.add(mPath4);
                    mPathCount++;
                    mPaintArrayList.add(sPaint);
                    mPaintStringList.add(txtpath);
                    mPaintBoolList.add(false);
                    if ( txtpath != null ) { bgPath4.lineTo(-x, -y); }
                    else { bgPath4.lineTo(-x - 1.0f,-y - 1.0f); } // Background
                    bgPathArrayList.add(bgPath4);
                    bgPaintArrayList.add(sbgPaint);
            } 
    } // touch_start

    
    /**
     * Smooths the stroke with quadratic curves: the previous accepted point becomes the control
     * point, and the curve ends halfway to the new point. From (0,0), a move to (10,0) adds a
     * curve ending at (5,0); a following move to (20,4) uses control (10,0) and ends at (15,2).
     */
    private void touch_move(float x, float y) {
    	float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moving 4 units on either axis is enough; smaller moves are dropped without updating
        // mX/mY, so a slow drag builds up until it crosses the threshold.
        if ( (dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE) ) {
        	if ( mirrormode == 0 ) {
                mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
                bgPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
                mX = x; // last point becomes the control point of the next quadTo
                mY = y;
                mPathArrayList.set(mPathArrayList.size() - 1, mPath);
                bgPathArrayList.set(bgPathArrayList.size() - 1, bgPath);
            } else if ( mirrormode == 1 ) {
                    mPath1.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
                    bgPath1.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
                    // The mirrored copy gets the same curve with y negated: control (mX,-mY) and
                    // an end halfway between -mY and -y.
                    mPath2.quadTo(mX, -mY, (mX + x)/2, (-y - mY)/2);
                    bgPath2.quadTo(mX, -mY, (mX + x)/2, (-y - mY)/2);
                    mX = x; // last point becomes the control point of the next quadTo
                    mY = y;
                    // The last two entries are taken to be this stroke's two copies, which holds
                    // only while mirrormode still has the value touch_start used and the lists
                    // have not changed since.
                    mPathArrayList.set(mPathArrayList.size() - 2, mPath1);
                    mPathArrayList.set(mPathArrayList.size() - 1, mPath2);
                    bgPathArrayList.set(bgPathArrayList.size() - 2, bgPath1);
                    bgPathArrayList.set(bgPathArrayList.size() - 1, bgPath2);
            } else if ( mirrormode == 2 ) {
                    mPath1.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
                    bgPath1.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
                    mPath2.quadTo(-mX, mY, (-x - mX)/2, (mY + y)/2);
                    bgPath2.quadTo(-mX, mY, (-x - mX)/2, (mY + y)/2);
                    mX = x; // last point becomes the control point of the next quadTo
                    mY = y;
                    mPathArrayList.set(mPathArrayList.size() - 2, mPath1);
                    mPathArrayList.set(mPathArrayList.size() - 1, mPath2);
                    bgPathArrayList.set(bgPathArrayList.size() - 2, bgPath1);
                    bgPathArrayList.set(bgPathArrayList.size() - 1, bgPath2);
            } else if ( mirrormode == 3 ) {
                    mPath1.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
                    bgPath1.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
                    mPath2.quadTo(-mX, -mY, (-x - mX)/2, (-y - mY)/2);
                    bgPath2.quadTo(-mX, -mY, (-x - mX)/2, (-y - mY)/2);
                    mX = x; // last point becomes the control point of the next quadTo
                    mY = y;
                    mPathArrayList.set(mPathArrayList.size() - 2, mPath1);
                    mPathArrayList.set(mPathArrayList.size() - 1, mPath2);
                    bgPathArrayList.set(bgPathArrayList.size() - 2, bgPath1);
                    bgPathArrayList.set(bgPathArrayList.size() - 1, bgPath2);
            } else if ( mirrormode == 4 ) {
                    mPath1.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
                    bgPath1.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
                    mPath2.quadTo(-mX, mY, (-x - mX)/2, (mY + y)/2);
                    bgPath2.quadTo(-mX, mY, (-x - mX)/2, (mY + y)/2);
                    mPath3.quadTo(mX, -mY, (mX + x)/2, (-y - mY)/2);
                    bgPath3.quadTo(mX, -mY, (mX + x)/2, (-y - mY)/2);
                    mPath4.quadTo(-mX, -mY, (-x - mX)/2, (-y - mY)/2);
                    bgPath4.quadTo(-mX, -mY, (-x - mX)/2, (-y - mY)/2);
                    mX = x; // last point becomes the control point of the next quadTo
                    mY = y;
                    // The four copies sit in the last four entries in touch_start's order.
                    mPathArrayList.set(mPathArrayList.size() - 4, mPath1);
                    mPathArrayList.set(mPathArrayList.size() - 3, mPath2);
                    bgPathArrayList.set(bgPathArrayList.size() - 4, bgPath1);
                    bgPathArrayList.set(bgPathArrayList.size() - 3, bgPath2);
                    mPathArrayList.set(mPathArrayList.size() - 2, mPath3);
                    mPathArrayList.set(mPathArrayList.size() - 1, mPath4);
                    bgPathArrayList.set(bgPathArrayList.size() - 2, bgPath3);
                    bgPathArrayList.set(bgPathArrayList.size() - 1, bgPath4);
            }            
        } // if TOUCH_TOLERANCE
    } //touch_move 

    /**
     * Ends each copy with a straight line to the last accepted point; for text strokes it marks
     * the copies ready, so doDraw lays the text along them. A final position within
     * TOUCH_TOLERANCE of mX/mY is never added.
     */
    private void touch_up() {
    	if ( mirrormode == 0 ) {
            // The last quadTo stopped halfway, so this line carries the stroke on to the last
            // accepted point.
            mPath.lineTo(mX, mY);
            bgPath.lineTo(mX,  mY);
            mPathArrayList.set(mPathArrayList.size() - 1, mPath);
            // In mode 0 a text stroke becomes ready only if touch_move accepted at least one
            // point, moving mX/mY off the start; a tap stays a drawPath stroke. The mirror modes
            // below mark their copies ready without this check.
            if ( (txtpath != null) && ((tmpmX != mX) || (tmpmY != mY)) ) mPaintBoolList.set(mPaintBoolList.size() - 1, true);
            bgPathArrayList.set(bgPathArrayList.size() - 1, bgPath);
        } else if ( mirrormode == 1 ) {
                mPath1.lineTo(mX, mY);
                bgPath1.lineTo(mX,  mY);
                mPath2.lineTo(mX, -mY);
                bgPath2.lineTo(mX,  -mY);
                mPathArrayList.set(mPathArrayList.size() - 2, mPath1);
                mPathArrayList.set(mPathArrayList.size() - 1, mPath2);
                if ( txtpath != null ) {
                  mPaintBoolList.set(mPaintBoolList.size() - 2, true);
                  mPaintBoolList.set(mPaintBoolList.size() - 1, true);
                }
                bgPathArrayList.set(bgPathArrayList.size() - 2, bgPath1);
                bgPathArrayList.set(bgPathArrayList.size() - 1, bgPath2);
        } else if ( mirrormode == 2 ) {
                mPath1.lineTo(mX, mY);
                bgPath1.lineTo(mX,  mY);
                mPath2.lineTo(-mX, mY);
                bgPath2.lineTo(-mX,  mY);
                mPathArrayList.set(mPathArrayList.size() - 2, mPath1);
                mPathArrayList.set(mPathArrayList.size() - 1, mPath2);
                if ( txtpath != null ) {
                  mPaintBoolList.set(mPaintBoolList.size() - 2, true);
                  mPaintBoolList.set(mPaintBoolList.size() - 1, true);
                }
                bgPathArrayList.set(bgPathArrayList.size() - 2, bgPath1);
                bgPathArrayList.set(bgPathArrayList.size() - 1, bgPath2);
        } else if ( mirrormode == 3 ) {
                mPath1.lineTo(mX, mY);
                bgPath1.lineTo(mX,  mY);
                mPath2.lineTo(-mX, -mY);
                bgPath2.lineTo(-mX,  -mY);
                mPathArrayList.set(mPathArrayList.size() - 2, mPath1);
                mPathArrayList.set(mPathArrayList.size() - 1, mPath2);
                if ( txtpath != null ) {
                  mPaintBoolList.set(mPaintBoolList.size() - 2, true);
                  mPaintBoolList.set(mPaintBoolList.size() - 1, true);
                }
                bgPathArrayList.set(bgPathArrayList.size() - 2, bgPath1);
                bgPathArrayList.set(bgPathArrayList.size() - 1, bgPath2);
        } else if ( mirrormode == 4 ) {
                mPath1.lineTo(mX, mY);
                bgPath1.lineTo(mX,  mY);
                mPath2.lineTo(-mX, mY);
                bgPath2.lineTo(-mX,  mY);
                mPathArrayList.set(mPathArrayList.size() - 4, mPath1);
                mPathArrayList.set(mPathArrayList.size() - 3, mPath2);
                if ( txtpath != null ) {
                  mPaintBoolList.set(mPaintBoolList.size() - 4, true);
                  mPaintBoolList.set(mPaintBoolList.size() - 3, true);
                }
                bgPathArrayList.set(bgPathArrayList.size() - 4, bgPath1);
                bgPathArrayList.set(bgPathArrayList.size() - 3, bgPath2);
                mPath3.lineTo(mX, -mY);
                bgPath3.lineTo(mX,  -mY);
                mPath4.lineTo(-mX, -mY);
                bgPath4.lineTo(-mX,  -mY);
                mPathArrayList.set(mPathArrayList.size() - 2, mPath3);
                mPathArrayList.set(mPathArrayList.size() - 1, mPath4);
                if ( txtpath != null ) {
                  mPaintBoolList.set(mPaintBoolList.size() - 2, true);
                  mPaintBoolList.set(mPaintBoolList.size() - 1, true);
                }
                bgPathArrayList.set(bgPathArrayList.size() - 2, bgPath3);
                bgPathArrayList.set(bgPathArrayList.size() - 1, bgPath4);
        } 
    	
    } //touch_up

    /**
     * Each new surface size goes to the thread, which reallocates the export bitmap.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        thread.setSurfaceSize(width, height);
    }

    /**
     * Order matters: tscale is set before the thread starts, so its first updatePhysics builds the
     * paints at the right density, and surfacecreatedbool is set last, so touches are accepted
     * only after the thread is running.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    		mPathCount = 0;
    		tscale = getResources().getDisplayMetrics().density;
    	    // A thread whose run has returned cannot be started again (Thread.start throws), so a
    	    // new one is created after a destroy-and-create cycle.
    	    if ( thread.getState() == Thread.State.TERMINATED ) {
                thread = new FingerThread(getHolder(), getContext());
            }

            // start the thread
            thread.setRunning(true);
            thread.start();	
            surfacecreatedbool = true;
    }    
    
    /**
     * Touches are disabled first; then the loop is told to stop and the call waits for the thread
     * to end, so the thread never locks the canvas of a destroyed surface. An interrupted join is
     * simply retried.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        surfacecreatedbool = false;
        thread.setRunning(false);
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }
    
    /**
     * Render loop plus the control interface. As a static nested class it reaches the view's
     * static state directly; most setters lock the SurfaceHolder, the same lock run holds while
     * updating and drawing, so their changes land between frames.
     */
    static class FingerThread extends Thread {
        private SurfaceHolder _surfaceHolder;
        private Canvas mCanvas;
        private boolean _run = false;
        private int bitmapsizelimit;
        private Bitmap _background;
        private boolean _backgroundBool;
        private Bitmap FinalPicture;
        private boolean drawBackdrop;
        private boolean bkgcatch;
        
        /**
         * With the factor of 2 that setBackgroundCam passes, the default limit of 256 aims decoded
         * backgrounds at about 512 pixels on their longest side.
         */
        public FingerThread(SurfaceHolder surfaceHolder, Context context) {
            _surfaceHolder = surfaceHolder;
            bitmapsizelimit = 256;
            _background = null;
            _backgroundBool = false;
            FinalPicture = null;
            drawBackdrop = true;
            bkgcatch = false;
        }
        
        public SurfaceHolder getSurfaceHolder() {
            return _surfaceHolder;
        }
        
        /**
         * Each pass locks the whole surface canvas, updates and draws under the holder lock, then
         * posts the result; lockCanvas returns null when no surface is available, and that pass is
         * skipped. The loop has no delay between frames.
         */
        @Override
        public void run() {
            while (_run) {
                Canvas c = null;
                try {
                    c = _surfaceHolder.lockCanvas(null);
                    if (c != null) {
                        // Synchronization part
                        synchronized (_surfaceHolder) {
                            updatePhysics();
                            doDraw(c);
                        }  
                    }
                } finally {// do this in a finally so that if an exception is thrown during the above,
                           // we don't leave the Surface in an inconsistent state
                    if (c != null) {
                        _surfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        } // run
        
        /**
         * Maps integer codes to the mode strings; 0 and unknown codes give null, which makes
         * onTouchEvent ignore input. Takes no lock.
         */
        public void setmode(int _mode) {
            if ( _mode == 0 ) MODE = null;
            else if ( _mode == 1 ) MODE = "PENCIL";
            else if ( _mode == 2 ) MODE = "ERASER";
            else if ( _mode == 3 ) MODE = "ZOOM";
            else if ( _mode == 4 ) MODE = "TEXT";
            else MODE = null;
        }
        
        public String getmode(){
        	return MODE;
        }

        /**
         * touch_start, touch_move and touch_up choose paths and list slots by the current value,
         * so a change in the middle of a stroke makes the later two use paths and slots that
         * touch_start did not set up.
         */
        public void setmirror(int _mirrormode) {
            mirrormode = _mirrormode;
        }
        
        /**
         * Longest side, in pixels, above which decodeFile downsamples.
         */
        public void setbmpsizelimit ( int _bmpsl ) { 
        	synchronized (_surfaceHolder) { 
        		bitmapsizelimit = _bmpsl;
        	}
        }
        
        /**
         * Decodes the file at reduced size and installs it as the background; updatePhysics fits
         * it on the next frame.
         */
        public void setBackgroundCam(String path, boolean bitmapbool) {
        	synchronized (_surfaceHolder) {
        	    _background = decodeFile(path, 2);
        	    // A file that does not decode leaves the last background in place.
        	    if ( _background != null ) bggraphic = new graphicobject(1176,_background,0); 
        	    _backgroundBool = bitmapbool;
        	    _background = null;
        	}
        }
        
        /**
         * Decodes an image with a power-of-two sample size chosen so its longest side lands near
         * bitmapsizelimit times _width; the first pass reads only the dimensions, and the second
         * decodes the pixels.
         */
        private Bitmap decodeFile(String _path, int _width) {
    		/*Decode image size*/
    		BitmapFactory.Options o = new BitmapFactory.Options();
    		o.inJustDecodeBounds = true;
    		BitmapFactory.decodeFile(_path, o);

    		/*Find the correct scale value - power of 2*/
    		int width_tmp = o.outWidth, height_tmp = o.outHeight;
    		int scale = 1;
    		// Example with limit 256 and _width 2 on a 4096x3072 image: q = 512/4096 = 0.125,
    		// whose log base 0.5 is 3, so scale is 8 and the result is 512x384. Images within the
    		// limit keep scale 1.
    		if ( (height_tmp > bitmapsizelimit) || (width_tmp > bitmapsizelimit) ) {
                double d = Math.max(height_tmp, width_tmp);
                double q = (bitmapsizelimit*(double)_width)/d;
                // Rounding picks the nearest power of two. For a 300-pixel side, q is about 1.71,
                // p = -1 and (int)0.5 is 0, which BitmapFactory treats as 1. An unreadable file
                // reports a size of -1, so scale stays 1.
                long p = Math.round(Math.log(q)/Math.log(0.5));
                scale = (int) Math.pow(2,p);
    		}

    		/*Decode with inSampleSize*/
    		BitmapFactory.Options o2 = new BitmapFactory.Options();
    		o2.inSampleSize = scale;
    		return BitmapFactory.decodeFile(_path, o2); 
        } 
        
		/**
		 * Installs a caller's bitmap as it is, without downsampling; it is fitted on the next
		 * frame.
		 */
		public void setBackground(Bitmap _bitmap) {
			synchronized (_surfaceHolder) {
			    bggraphic = new graphicobject(1176,_bitmap,0);
			    _backgroundBool = true;
			}
		}
		
		/**
		 * Renders into FinalPicture with bkgcatch set: the fills plus the background bitmap at its
		 * own size, centred and rotated by its fit angle, with no zoom, pan, fit scale or strokes.
		 * Returns the shared FinalPicture, which the next export call overwrites; that bitmap must
		 * already exist (setSurfaceSize, setFinalPicture or setClean).
		 */
		public Bitmap getBackground() {
			synchronized (_surfaceHolder) {
				// doDraw on background Bitmap 
				mCanvas = new Canvas(FinalPicture);
				bkgcatch = true;
		        // Draw
		        doDraw(mCanvas);
		        bkgcatch = false;
		        return FinalPicture;
			}
		}
        
        /**
         * Takes effect on the next frame, since doDraw reads bkgcolor every time.
         */
        public void setColor(int _color) { 
        	synchronized (_surfaceHolder) { 
        		bkgcolor = _color;
        	}
        }
        
        public int getColor() {
        	synchronized (_surfaceHolder) { 
        	    return bkgcolor;
        	}
        }
        
        public void setTextPath(String _txt) {  // text drawn along the path
        	synchronized (_surfaceHolder) {  
        		// Applies to strokes started afterwards; strokes already recorded keep their own
        		// text.
        		txtpath = _txt;
        	}
        }
        
        public String getTextPath() {
        	synchronized (_surfaceHolder) { 
        	    return txtpath;
        	}
        }

        /**
         * Replaces the export bitmap with a blank RGB_565 one at the current surface size.
         */
        public void setFinalPicture() {
            synchronized (_surfaceHolder) {
                FinalPicture = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.RGB_565);
            }
        }

        /**
         * Renders the full current view (colour, zoomed and panned background, all strokes) into
         * FinalPicture, switching off the dark backdrop for this call only, and returns that
         * shared bitmap.
         */
        public Bitmap getFinalPicture() {
            synchronized (_surfaceHolder) {
                mCanvas = new Canvas(FinalPicture);
        		drawBackdrop = false;
            	// Draw
                doDraw(mCanvas);
                drawBackdrop = true;
        	    return FinalPicture;
            }
        }

        /**
         * Resets pan and zoom to identity, which both the touch mapping and doDraw read.
         */
        public void setrescale() {
            synchronized (_surfaceHolder) {
            	moveX = 0.0f; downoldeventX = 0.0f;
            	moveY = 0.0f; downoldeventY = 0.0f;
            	newscale = 1.0f; oldscale = 1.0f;
            }
        }
        
        /**
         * Moves one entry, the last, from each of the six lists onto the redo stacks, so a stroke
         * drawn in mirror mode 1 to 4 needs two or four calls to vanish. Does nothing when there
         * are no strokes.
         */
        public void undo() {
        	synchronized (_surfaceHolder) {
        		if ( !(mPathArrayList.isEmpty()) ) {
        			rmPathArrayList.add(mPathArrayList.get(mPathArrayList.size() - 1)); rmPathCount++;
        			rmPaintArrayList.add(mPaintArrayList.get(mPaintArrayList.size() - 1));
        			rmPaintStringList.add(mPaintStringList.get(mPaintStringList.size() - 1));
        			rmPaintBoolList.add(mPaintBoolList.get(mPaintBoolList.size() - 1));
        			rbgPathArrayList.add(bgPathArrayList.get(bgPathArrayList.size() - 1));
        			rbgPaintArrayList.add(bgPaintArrayList.get(bgPaintArrayList.size() - 1));
        			//removing the Paths ....
        			mPathArrayList.remove(mPathArrayList.size() - 1); mPathCount--;
        			mPaintArrayList.remove(mPaintArrayList.size() - 1);
        			mPaintStringList.remove(mPaintStringList.size() - 1);
        			mPaintBoolList.remove(mPaintBoolList.size() - 1);
        			bgPathArrayList.remove(bgPathArrayList.size() - 1); 
        			bgPaintArrayList.remove(bgPaintArrayList.size() - 1);
        		}
        	}
            
        }

        /**
         * Pops the most recent redo entry back onto the stroke lists, so strokes return in the
         * reverse of the order they were undone.
         */
        public void redo() {
        	synchronized (_surfaceHolder) {
        		if ( !(rmPathArrayList.isEmpty()) ) {
        			//get the redo removed Paths back ...
        			mPathArrayList.add(rmPathArrayList.get(rmPathArrayList.size() - 1)); mPathCount++; 
        			mPaintArrayList.add(rmPaintArrayList.get(rmPaintArrayList.size() - 1));
        			mPaintStringList.add(rmPaintStringList.get(rmPaintStringList.size() - 1));
        			mPaintBoolList.add(rmPaintBoolList.get(rmPaintBoolList.size() - 1));
        			bgPathArrayList.add(rbgPathArrayList.get(rbgPathArrayList.size() - 1));
        			bgPaintArrayList.add(rbgPaintArrayList.get(rbgPaintArrayList.size() - 1));
        			//removing the Paths ....
        			rmPathArrayList.remove(rmPathArrayList.size() - 1); rmPathCount--;
        			rmPaintArrayList.remove(rmPaintArrayList.size() - 1);
        			rmPaintStringList.remove(rmPaintStringList.size() - 1);
        			rmPaintBoolList.remove(rmPaintBoolList.size() - 1);
        			rbgPathArrayList.remove(rbgPathArrayList.size() - 1); 
        			rbgPaintArrayList.remove(rbgPaintArrayList.size() - 1);
        		}
        	}
            
        }

        /**
         * Empties all six redo stacks; onTouchEvent calls this when a new stroke starts.
         */
        public void setRedoClean() {
            synchronized (_surfaceHolder) {
                //clean up the undo to restart redo
                rmPathArrayList.clear();
                rmPaintArrayList.clear();
                rmPaintStringList.clear();
                rmPaintBoolList.clear();
                rbgPathArrayList.clear();
                rbgPaintArrayList.clear();
            }
        }

        /**
         * Clears all strokes and redo stacks and replaces the export bitmap with a blank one; the
         * background picture stays (setBkgClean removes it).
         */
        public void setClean() {
            synchronized (_surfaceHolder) {
                FinalPicture = Bitmap.createBitmap(mCanvasWidth, mCanvasHeight, Bitmap.Config.RGB_565);
                mPathArrayList.clear();
                mPaintArrayList.clear();
                mPaintStringList.clear();
                mPaintBoolList.clear();
                //clean up the undo to restart from clean workspace and redo
                rmPathArrayList.clear();
                rmPaintArrayList.clear();
                rmPaintStringList.clear();
                rmPaintBoolList.clear();
                bgPathArrayList.clear(); // Background Path
                bgPaintArrayList.clear();
                rbgPathArrayList.clear();
                rbgPaintArrayList.clear();
            }
        }
        
        /**
         * Removes the background and resets the fit values to 1 and the angle to 0, so the touch
         * mapping factor mScaleWidth/mWidth becomes 1, matching the factor doDraw uses when there
         * is no background.
         */
        public void setBkgClean() {
            synchronized (_surfaceHolder) {
                bggraphic = null;
                //reset image scale ...	
                mScaleWidth = 1.0f;
                mScaleHeight = 1.0f;
                mWidth = 1;
                mHeight = 1;
                mratio = 1.0f;
                //reset image rotation ...
                angle = 0.0f;
            }
            
        }
        
        /**
         * False lets the run loop finish its current pass and return.
         */
        public void setRunning(boolean run) {
            _run = run;
        }
        
        public void setSurfaceSize(int width, int height) {
            // synchronized to make sure these all change atomically
            synchronized (_surfaceHolder) {
        	    mCanvasWidth = width;
        	    mCanvasHeight = height;
        	    // A new export bitmap is allocated for each size change, dropping the previous
        	    // contents.
        	    FinalPicture = Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
            }
        } // setSurfaceSize()
        
        /**
         * Runs before every frame: fits a newly set background once and builds the default paints
         * once.
         */
        private void updatePhysics() {
            // NO synchronized
            // This function is called from a synchronized function already !
            
        	// fit a newly set background picture to the canvas size
        	if ( bggraphic != null ) {
        	    // Tag 0 marks a background that has not been fitted; setting 76 afterwards stops
        	    // it being refitted every frame.
        	    if ( bggraphic.getTag() == 0 ) {
        	    	mWidth = bggraphic.getGraphic().getWidth(); 
        	        mHeight = bggraphic.getGraphic().getHeight(); 
        	        mratio = (float) mWidth / mHeight;  //width ratio

        	        // Landscape: the bitmap is turned 90 degrees, so its width is fitted to the
        	        // canvas height. A 2000x1000 picture on a 720x1280 canvas gives ratio 2,
        	        // mScaleWidth 1280, mScaleHeight 640, and both scale factors 0.64.
        	        if ( mWidth > mHeight ) {
        	            mScaleWidth = mCanvasHeight; // Attention 90 degrees
        	            mScaleHeight = mScaleWidth / mratio;  // Attention mratio > 1
        	            angle = 90.0f;
        	        } else if ( mHeight > mWidth ) {
        	            mScaleHeight = mCanvasHeight;
        	            mScaleWidth = mratio*mScaleHeight;  // mratio < 1
        	            angle = 0.0f;
        	        } else {
        	            // A square picture fits the canvas width.
        	            mScaleWidth = mCanvasWidth;
        	            mScaleHeight = mScaleWidth / mratio;
        	            angle = 0.0f;
        	        }
        	    
        	        // Rotation and scale pivot on the canvas centre, and the coordinates centre
        	        // the unscaled bitmap there, so scaling and rotating keep it centred.
        	        bggraphic.getRotate().setpX(mCanvasWidth / 2.0f);
        	        bggraphic.getRotate().setpY(mCanvasHeight / 2.0f);
        	        bggraphic.getRotate().setAngle(angle);
        	        bggraphic.getScale().setsX(mScaleWidth / mWidth);  // scale factor
        	        bggraphic.getScale().setsY(mScaleHeight / mHeight);
        	        bggraphic.getCoordinates().setX((mCanvasWidth - mWidth) / 2.0f);
        	        bggraphic.getCoordinates().setY((mCanvasHeight - mHeight) / 2.0f);
        	        bggraphic.setTag(76);
        	    }
        	}
        	
        	// Replaces whatever the public paint fields held before the first frame. The pencil is
        	// black; the background and eraser paints are transparent, and doDraw skips
        	// transparent paints.
        	if ( !(firstCreated) ) {
        		mPaint = new Paint(); // Foreground
        		mPaint.setColor(Color.BLACK);
        		mPaint.setStyle(Paint.Style.STROKE);
        		mPaint.setStrokeJoin(Paint.Join.ROUND);
        		mPaint.setStrokeCap(Paint.Cap.ROUND);
        		mPaint.setStrokeWidth(10.0f*tscale);
                bgPaint = new Paint(); // Background
                // Transparent, so doDraw skips each stroke's background companion unless this
                // paint's colour is changed before the stroke starts.
                bgPaint.setColor(Color.TRANSPARENT);
                bgPaint.setStyle(Paint.Style.STROKE);
                bgPaint.setStrokeJoin(Paint.Join.ROUND);
                bgPaint.setStrokeCap(Paint.Cap.ROUND);
                bgPaint.setStrokeWidth(0.0f);
        		erPaint = new Paint(); // Foreground Eraser
        		erPaint.setColor(Color.TRANSPARENT);
        		erPaint.setStyle(Paint.Style.STROKE);
        		erPaint.setStrokeJoin(Paint.Join.ROUND);
        		erPaint.setStrokeCap(Paint.Cap.ROUND);
        		erPaint.setStrokeWidth(10.0f*tscale);
                erbgPaint = new Paint(); // Background Eraser
                erbgPaint.setColor(Color.TRANSPARENT);
                erbgPaint.setStyle(Paint.Style.STROKE);
                erbgPaint.setStrokeJoin(Paint.Join.ROUND);
                erbgPaint.setStrokeCap(Paint.Cap.ROUND);
                erbgPaint.setStrokeWidth(10.0f*tscale);
                fgtxtPaint = new Paint(); // Foreground TXT
                fgtxtPaint.setAntiAlias(true);
                fgtxtPaint.setColor(Color.BLACK);
                fgtxtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                fgtxtPaint.setStrokeJoin(Paint.Join.ROUND);
                fgtxtPaint.setStrokeCap(Paint.Cap.ROUND);
                fgtxtPaint.setStrokeWidth(1.0f*tscale);
                // Text is 15 density-scaled pixels high, before canvas zoom.
                fgtxtPaint.setTextSize(15.0f*tscale);
                bgtxtPaint = new Paint(); // Background TXT
                bgtxtPaint.setAntiAlias(true);
                bgtxtPaint.setColor(Color.TRANSPARENT);
                bgtxtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                bgtxtPaint.setStrokeJoin(Paint.Join.ROUND);
                bgtxtPaint.setStrokeCap(Paint.Cap.ROUND);
                bgtxtPaint.setStrokeWidth(1.0f*tscale);
                bgtxtPaint.setTextSize(15.0f*tscale);  
        	    firstCreated = true;
        	}
        	
        } // updatePhysics()
        
        /**
         * Draws one full frame onto the given canvas: clear, fills, background bitmap, then every
         * stroke in list order, so later strokes cover earlier ones, each as its background
         * companion followed by its foreground path. Called from run and from both export methods,
         * always under the holder lock.
         */
        private void doDraw(Canvas canvas) {
        	canvas.save();
            // Clear the canvas
        	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // drawBackdrop is false only while getFinalPicture renders into FinalPicture.
            if ( drawBackdrop == true ) canvas.drawColor(0xFF333333);
            canvas.restore();

            // Thread Background 
            canvas.drawColor(bkgcolor);
        	
            // Getting the Background Bitmap
        	if ( bggraphic != null ) {
        	   	Bitmap d2b = bggraphic.getGraphic();
 	    	    graphicobject.Coordinates d2bCoord = bggraphic.getCoordinates();
                graphicobject.Rotate d2bRot = bggraphic.getRotate();
        	    graphicobject.Scale d2bSc = bggraphic.getScale();
			    float sX = d2bSc.getsX(); float sY = d2bSc.getsY();
			    canvas.save();
			    // Export of the background alone draws the bitmap at its own size, ignoring zoom,
			    // pan and fit scale; the scale(1, 1) leaves the matrix unchanged.
			    if ( bkgcatch ) {
			    	// Draw Bitmap ( all graphics ) 
                    //Scale the canvas ...
                	canvas.scale(1.0f, 1.0f, d2bRot.getpX(), d2bRot.getpY());
                    //Rotate the canvas ...
                    canvas.rotate(d2bRot.getAngle(), d2bRot.getpX(), d2bRot.getpY()); 
                    //Draw the image on canvas ... 
                    canvas.drawBitmap(d2b, d2bCoord.getX(), d2bCoord.getY(), null);
			    } else {
                    //Scale the canvas ...
                	canvas.scale(newscale * sX, newscale * sY, d2bRot.getpX(), d2bRot.getpY());
                    //Rotate the canvas ...
                    canvas.rotate(d2bRot.getAngle(), d2bRot.getpX(), d2bRot.getpY());                  
                    //Draw the image on canvas ...
                    if ( d2bRot.getAngle() == 90.0f ) {
                        // After the 90-degree turn, bitmap x runs down the screen and bitmap y
                        // runs right to left, so the screen pan (moveX, moveY) becomes (moveY,
                        // -moveX) in bitmap coordinates.
                        canvas.drawBitmap(d2b, d2bCoord.getX()+moveY, d2bCoord.getY()-moveX, null); 
                    } else {
                    	canvas.drawBitmap(d2b, d2bCoord.getX()+moveX, d2bCoord.getY()+moveY, null);
                    }
			    }
			    canvas.restore();
        	}
        	
            // Drawing on Canvas : By drawPath, the canvas is drawn according to the current matrix, then clipped, then drawn with the current paint.
			if ( !(bkgcatch) && !(mPathArrayList.isEmpty()) ) {
    	        synchronized (mPathArrayList) {
        			for ( int it_path = 0; it_path <= (mPathArrayList.size() - 1); it_path++ ) {
        			// With no background the stroke scale is 1, matching the touch mapping after
        			// setBkgClean.
        			float sX = 1.0f, sY = 1.0f;
		    	    if ( bggraphic != null ) {
 	    	    	    graphicobject.Scale d2bSc = bggraphic.getScale();
			    	    sX = d2bSc.getsX(); sY = d2bSc.getsY();
		    	    }
		    	    final String _PaintString = mPaintStringList.get(it_path);
		    	    final Boolean _PaintBool = mPaintBoolList.get(it_path);
		    	    final Path _bgPath = bgPathArrayList.get(it_path);
		    	    final Paint _bgPaint = bgPaintArrayList.get(it_path);
                    // Transparent paints are skipped entirely, so a stroke whose two paints are
                    // both transparent draws nothing.
                    if ( _bgPaint.getColor() != Color.TRANSPARENT ) {
            			// Antialiasing is set on the stored paint itself, so it keeps its last
            			// setting between frames: off while a finger is down, on after it lifts.
            			if ( touchpaintbool == false ) { _bgPaint.setAntiAlias(true); } 
            			else { _bgPaint.setAntiAlias(false); } 
            			canvas.save(); // ............... Start Background canvas Save & Restore
            	    	// The transform that onTouchEvent inverts: scale about the canvas centre,
            	    	// then move the origin to the centre plus the pan.
            	    	canvas.scale(newscale * sX, newscale * sY, mCanvasWidth/2.0f, mCanvasHeight/2.0f);
            	    	canvas.translate(mCanvasWidth/2.0f + moveX, mCanvasHeight/2.0f + moveY);   	
	        			if ( _PaintString != null ) {
	        				// A ready text stroke lays its string along the path, starting at its
	        				// beginning and offset 30 units below it in stroke space, so the
	        				// offset grows with the zoom.
	        				if ( _PaintBool == true ) { canvas.drawTextOnPath(_PaintString, _bgPath, 0.0f, 30.0f, _bgPaint); }
	        				else { canvas.drawPath(_bgPath, _bgPaint); }
	        			} else { canvas.drawPath(_bgPath, _bgPaint); } // drawing paths on canvas
	        	        canvas.restore();
                    }
                    // The foreground path is drawn after its background companion, so it lies on
                    // top.
                    final Path _Path = mPathArrayList.get(it_path);
                    final Paint _Paint = mPaintArrayList.get(it_path);
	        	    if ( _Paint.getColor() != Color.TRANSPARENT ) {
	        			if ( touchpaintbool == false ) { _Paint.setAntiAlias(true); } 
	        			else { _Paint.setAntiAlias(false); } 
	        			canvas.save(); // ...............Start Foreground canvas Save & Restore
	        	    	canvas.scale(newscale * sX, newscale * sY, mCanvasWidth/2.0f, mCanvasHeight/2.0f);
	        	    	canvas.translate(mCanvasWidth/2.0f + moveX, mCanvasHeight/2.0f + moveY);
	        			if ( _PaintString != null ) {
	        				if ( _PaintBool == true ) { canvas.drawTextOnPath(_PaintString, _Path, 0.0f, 30.0f, _Paint); }
	        				else { canvas.drawPath(_Path, _Paint); }
	        			} else { canvas.drawPath(_Path, _Paint); } // drawing paths on canvas
	        	        canvas.restore();
	        	    }
    			}
    	        }
			}
        } // doDraw()
    } // class FingerThread
}
