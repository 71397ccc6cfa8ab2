/*
 * Draws one line of text itself with a red-to-green radial gradient, placed by one of nine gravity
 * codes, before TextView draws its own content. Size, colour, text and gravity live in fields;
 * each setter stores its value and invalidates, and onDraw recomputes the position from the last
 * laid-out size.
 */
package com.oblalio.mmv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义文字样式、颜色、大小、方向
 *
 */
@SuppressLint("AppCompatCustomView")
public class GradientTextView extends TextView{

	/**
	 * Centre-aligned, so textX is always the middle of the text.
	 */
	private Paint paint;
	private Paint.FontMetrics fontMetrics;
	private String text;
	private float textX,textY;
	private int textSize,textColor,gravity;
	private int viewWidth,viewHeight;
	private Context context;
	
	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}
	
	/**
	 * 初始化paint
	 * 
	 * @param context 上下文信息
	 */
	private void initPaint(Context context) {
		
		this.context = context;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// This calls TextView's setTextSize; the drawn text takes the same size, in pixels.
		setTextSize(18);
		// getTextSize returns pixels, and that value is reused for the paint.
		textSize = (int) getTextSize();
		setText("The Office - FirstSeason");
		// center vertical | left
		gravity = 257;
		textColor = Color.WHITE;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The cached size drives both the text placement and the gradient radius.
		viewWidth = getWidth();
		viewHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		updateTextPosition();
		
		// Centred on the top-left corner with a radius equal to the view width: red at that
		// corner, green at that distance and, by clamping, beyond it. A new gradient is built on
		// every draw.
		RadialGradient radial = new RadialGradient(0, 0, viewWidth, Color.RED, Color.GREEN, Shader.TileMode.CLAMP);// 设置渐变色
		paint.setShader(radial);
		canvas.drawText(text, textX, textY, paint);
		// The custom text is drawn first, so TextView's own drawing lands on top of it.
		super.onDraw(canvas);
	}
	
	/*
	 * 更新新文字的位置
	 */
	private void updateTextPosition() {
		
		// Once a shader is set, the shader supplies the drawn colours and textColor contributes
		// only its alpha.
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		fontMetrics = paint.getFontMetrics();

		float textWidth = paint.measureText(text);
		// Centres the glyph box vertically. For example, height 100 with ascent -20 and descent 5
		// gives 50 - 5 + 12.5 = 57.5, so the text spans 37.5 to 62.5 around 50. The height is
		// halved in integer arithmetic.
		float baseY = viewHeight / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;
		
		// Any code not listed keeps the previous position, which is 0,0 before the first match.
		switch (gravity) {
			// top
			case 65537: // top | left
				// Because the paint aligns to the centre, half the width pins the left edge at 0;
				// the right-aligned cases subtract that half from viewWidth.
				textX = textWidth / 2;
				// A baseline at -ascent puts the top of the glyphs on the top edge.
				textY = -fontMetrics.ascent;
				break;
			case 69632: // top | center horizontal
				textX = viewWidth / 2;
				textY = -fontMetrics.ascent;
				break;
			case 65552: // top | right
				textX = viewWidth - textWidth / 2;
				textY = -fontMetrics.ascent;
				break;
			// center
			case 257: // center vertical | left
				textX = textWidth / 2;
				textY = baseY;
				break;
			case 4352: // center vertical | center horizontal
				textX = viewWidth / 2.0F;
				textY = baseY;
				break;
			case 272: // center vertical | right
				textX = viewWidth - textWidth / 2;
				textY = baseY;
				break;
			// bottom
			case 1048577: // bottom | left
				textX = textWidth / 2;
				// The bottom cases put the lowest glyph extent on the bottom edge.
				textY = viewHeight - fontMetrics.bottom;
				break;
			case 1052672: // bottom | center horizontal
				textX = viewWidth / 2;
				textY = viewHeight - fontMetrics.bottom;
				break;
			case 1048592: // bottom | right
				textX = viewWidth - textWidth / 2;
				textY = viewHeight - fontMetrics.bottom;
				break;
		}
	}
	
	public void setText(String text) {
		// Only the field changes; TextView's own text is left as it was.
		this.text = text;
		invalidate();
	}
	
	public void setTextAlign(int gravity){
		this.gravity = gravity;
		invalidate();
	}
	
	@Override
	public void setTextColor(int textColor) {
		// TextView's setTextColor is not called, so only the paint for the custom text is
		// affected.
		this.textColor = textColor;
		invalidate();
	}
	
	int offset = 0;
    
}
