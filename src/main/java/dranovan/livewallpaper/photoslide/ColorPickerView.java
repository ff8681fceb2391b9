/*
 * Draws a hue ring with a saturation/value square inside it and turns touches into a color. A
 * touch-down chooses the mode (ring, square or none), moves keep editing in that mode, and lifting
 * ends it. The shared hsv array holds the current hue, saturation and value, and touches edit it
 * in place. onDraw renders the square from the hue in hsv, while applyColor stores the packed
 * color and notifies the listener.
 */
package dranovan.livewallpaper.photoslide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
	private Paint ringPaint;
	private Paint rectPaint;
	private Shader ringShader;
	private float ringWidth;
	private float[] hsv = new float[3];
	private  int  color;
	
	private OnColorChangeListener colorChangeListener = null;
	
	private ColorPickerMode mode = ColorPickerMode.none;
	
	public ColorPickerView(Context context) {
		super(context);		
		init(null);
		
	}
	public ColorPickerView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		init(attrs);
	}
	
	public ColorPickerView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		init(attrs);
				
	}
	
	// ring sets the hue, the inner square sets saturation (vertical) and value (horizontal)
	private void updateColor(float x,float y, float boxLen){
		if(mode == ColorPickerMode.ring){
			
			// Negating y turns the screen's downward y into an upward axis. atan2/PI lies in
			// -1..1, negatives are shifted by 2, and the result is scaled to 0..360 degrees. A
			// touch straight above the center (x 0, y -10) gives 0.5, so hue 90.
			float h = (float) (Math.atan2(-y, x) / Math.PI);
			if(h<0.0f){
				h = h+2.0f;
			}
			hsv[0] = 180.f*h;
			
			
			int color = Color.HSVToColor(hsv);
			applyColor(color,false);
		} else if(mode == ColorPickerMode.rect){
			// Here boxLen is half the square's side. The top edge (y = -boxLen) gives saturation 1
			// and the bottom edge 0; the left edge gives value 0 and the right edge 1.
			hsv[1] = ((-y+boxLen)/(2*boxLen));
			hsv[2] = ((x+boxLen)/(2*boxLen));
			
			int color = Color.HSVToColor(hsv);
			applyColor(color, false);
		}
	}
	private void init(AttributeSet attrs){
		final int[] ringColors = new int[]{
				Color.RED,Color.MAGENTA, Color.BLUE,
				Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED
		};
		ringShader = new SweepGradient(0,0,ringColors,null);
		Resources res  = getContext().getResources();
		ringWidth = res.getDimension(R.dimen.color_ring_width);
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setShader(ringShader);
		ringPaint.setStrokeWidth(ringWidth);
		
		rectPaint = new Paint();
		rectPaint.setStyle(Paint.Style.FILL);
		rectPaint.setDither(true);
	}
	
	/**
	 * hsv is rebuilt from the color only when fromUser is true. Touch updates pass false so the
	 * hue already in hsv survives, since a gray color converts back with hue 0.
	 */
	public void applyColor(int color,boolean fromUser){
		this.color = color;
		if(fromUser){
			Color.colorToHSV(color, hsv);
		}			
		this.invalidate();	
		
		if(colorChangeListener!= null){
			colorChangeListener.onColorChanged(color);
		}
	}
	public int getColor(){
		return color;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		int width = getWidth();
		int height = getHeight();		
		int min = Math.min(width,height);
		float r = (min - ringWidth)/2;
		
		canvas.save();
		canvas.translate(width/2, height/2);
		canvas.drawCircle(0, 0, r, ringPaint);		
		canvas.restore();
		
		// Side of the square inscribed in the ring's inner edge, whose radius is r - ringWidth/2,
		// shrunk by 2 pixels.
		float boxLen = (r - ringWidth/2)*FloatMath.sqrt(2) - 2;
		
		canvas.save();
		canvas.translate((width-boxLen)/2, (height-boxLen)/2);
		
		// Paints 100 horizontal strips: strip 0 at the bottom has saturation 0 and strip 99 at the
		// top has saturation 1. Each strip shades from value 0 on the left to 1 on the right, the
		// same layout updateColor reads.
		for(int i=0;i<100;i++){
			float scaleS = (float)i/(float)99;
			int color0 = Color.HSVToColor(new float[]{hsv[0],scaleS,0.0f});
			int color1 = Color.HSVToColor(new float[]{hsv[0],scaleS,1.0f});
			rectPaint.setShader(new LinearGradient(0,0, boxLen,0,color0,color1,Shader.TileMode.CLAMP));
			float scaleT0 = (float)(i+1)/(float)100;
			float scaleT1 = (float)i/(float)100;
			canvas.drawRect(0, (1-scaleT0)*boxLen, boxLen, (1-scaleT1)*boxLen, rectPaint);
		}
		canvas.restore();
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float width = getWidth()/2.0f;
		float height = getHeight()/2.0f;
		float min = Math.min(width, height); 
		// The ring stroke drawn in onDraw spans from half the short side minus ringWidth out to
		// half the short side, so r and min bound the ring's hit area.
		float r = min - ringWidth;
		float boxLen = r/FloatMath.sqrt(2);
		
		float x = event.getX() - width;
		float y = event.getY() - height;
		float distance = FloatMath.sqrt(x*x + y*y);
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN: 
				if( r <=distance && distance <= min){
					mode = ColorPickerMode.ring;
				}else if (-(boxLen-2) <=x &&x <= (boxLen-2) && -(boxLen-2) <=y &&y <= (boxLen-2) )	{
					mode = ColorPickerMode.rect;
				} else {
					mode = ColorPickerMode.none;
				}
				updateColor(x,y,boxLen);
				break;
			case MotionEvent.ACTION_MOVE:				
				updateColor(x,y,boxLen);
				break;
			case MotionEvent.ACTION_UP:
				updateColor(x,y,boxLen);
				// Resetting the mode stops later events from editing until a new touch-down.
				mode = ColorPickerMode.none;
				break;
			// Other actions, such as a cancel, are not consumed.
			default :
				return false;	
		}
		return true;
	}
	
	public void setColor(int color){
		applyColor(color, true);
	}
	
	public void setOnColorChangeListener(OnColorChangeListener listener){
		colorChangeListener = listener;
	}
}
