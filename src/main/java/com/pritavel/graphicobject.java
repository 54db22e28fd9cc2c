/*
 * Holds one sprite for drawing: an id, its bitmap, an int tag that setTag can change, and three
 * transform holders made in the constructor for position, rotation about a pivot, and scale. The
 * getters hand back those same holder instances, so callers change a sprite's transform in place
 * through them. The holders are inner classes, and Coordinates reads the owning object's bitmap to
 * convert between centre and corner.
 */
package com.pritavel;

import android.graphics.Bitmap;

public class graphicobject {

	private int _spriteid;
	private Bitmap _bitmap;
	private Coordinates _coordinates;
	private Rotate _rotate;
	private Scale _scale;
	private int _tag;
	
	public graphicobject(int spriteid, Bitmap bitmap, int tag){
		
		_spriteid = spriteid;
		_bitmap = bitmap;
		_tag = tag;
		_coordinates = new Coordinates();
		_rotate = new Rotate();
		_scale = new Scale();
		
	}
	
	
	public int getSpriteId(){
		return _spriteid;
	} 
	
	public Bitmap getGraphic(){
		return _bitmap;
	}
	
	public int getTag(){
		return _tag;
	}
	public void setTag(int tvalue){
		_tag = tvalue;
	}
	
	public Coordinates getCoordinates(){
		return _coordinates;
	}
	
	public Rotate getRotate(){
		return _rotate;
	}
	
	public Scale getScale(){
		return _scale;
	}
	
    /**
     * Stores the bitmap's top-left corner but takes and returns its centre, offsetting by half the
     * width and height with integer division: with a 100-pixel-wide bitmap, setX(200) stores 150
     * and getX returns 200. toString prints the stored corner values, not the centre.
     */
    public class Coordinates {

        private float _x = 0;
        private float _y = 0;
        
        public float getX() {
            return _x + _bitmap.getWidth()/2;
        }
        
        public void setX(float value) {
            _x = value - _bitmap.getWidth()/2;
        }
        
        public float getY() {
            return _y + _bitmap.getHeight()/2;
        }
        
        public void setY(float value) {
            _y = value - _bitmap.getHeight()/2;
        }

        public String toString(){
            return "Coordinates: (" + _x + "/" + _y + ")";
        }
    }
	
    /**
     * Angle and pivot are plain stored values that start at 0; nothing in this class applies them.
     */
    public class Rotate {

        private float _angle = 0;
        private float _px=0;
        private float _py=0;
        
        
        public float getAngle() {
            return _angle;
        }
        
        public void setAngle(float avalue) {
            _angle = avalue;
        }

        public float getpX() {
            return _px;
        }
        
        public void setpX(float pvalue) {
            _px = pvalue;
        }
        
        public float getpY() {
            return _py;
        }
        
        public void setpY(float pvalue) {
            _py = pvalue;
        }
        
        public String toString(){
            return "Rotation: (" + _angle + " " + _px + " " + _py + ")";
        }
    }
	
	
    public class Scale {

        private float _sx = 1;  //origin scale is set to 1
        private float _sy = 1;
        
        public float getsX() {
            return _sx;
        }
        
        public void setsX(float svalue) {
            _sx = svalue;
        }

        public float getsY() {
            return _sy;
        }
        
        public void setsY(float svalue) {
            _sy = svalue;
        }

        
        public String toString(){
            return "Rotation: (" + _sx + " " + _sy + ")";
        }
    }
}
