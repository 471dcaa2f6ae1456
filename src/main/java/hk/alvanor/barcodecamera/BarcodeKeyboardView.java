/*
 * Draws every key itself, without calling the base drawing. onDraw picks a nine-patch background
 * for each key from the theme, the key code and the keyboard mode, and drawKey paints it with the
 * label or icon centred on top. The service calls setKeyboardWithMode so the drawing mode and text
 * size follow the layout shown, and setTheme to set background and text colour.
 */
package hk.alvanor.barcodecamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;

import hk.alvanor.barcodecamera.util.TypefaceCache;

import java.util.List;

@SuppressLint("DefaultLocale")
public class BarcodeKeyboardView extends KeyboardView implements View.OnFocusChangeListener {

	private Typeface typeface;
	private String theme = "light";
	private Paint textPaint;
	private Rect textBounds;
	private int keyboardMode;
	private Keyboard currentKeyboard;
	private Context context;
	
	/**
	 * textPaint must exist before setTheme runs, because setTheme sets its colour through
	 * applyTextColor.
	 */
	public BarcodeKeyboardView(Context context, AttributeSet attrs, String theme) {
		super(context, attrs);
		this.context = context;
		typeface = TypefaceCache.getDefaultTypeface(context);
		setOnFocusChangeListener(this);
		keyboardMode = 0;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);		
		setTheme(theme);
		textPaint.setTextSize(getResources().getDimension(R.dimen.keyTextSize));
		textPaint.setTypeface(typeface);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textBounds = new Rect();
	}
	
	public void setTheme(String theme)
	{
		this.theme = theme;
		applyTextColor();
		
		// Any theme other than "light" gets the dark background, and white text in applyTextColor.
		switch (theme)
		{
		case "light":
			setBackgroundResource(R.color.keyboard_background_light);
			break;
		default:
			setBackgroundResource(R.color.keyboard_background_dark);
		}
	}
	
	private void applyTextColor()
	{
		switch (theme)
		{
		case "light":
			textPaint.setColor(Color.BLACK);
			break;
		default:
			textPaint.setColor(Color.WHITE);
		}
	}
	@Override
	public void onDraw(Canvas canvas) {
		List<Keyboard.Key> keys = getKeyboard().getKeys();
		for (Keyboard.Key key : keys) {
			// The hide key 306 always gets its own background, whatever the theme or mode.
			if (key.codes[0] == 306)
			{
				drawKey(R.drawable.btn_keyboard_key_pressed_ics_light, key, canvas);
				continue;
			}
			else
				switch (key.codes[0])
				{
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					// Digit keys differ only on the T9 pad (mode 1) with a non-light theme, where
					// they get the pressed-style background.
					switch (keyboardMode)
					{
					case 1:
						switch (theme)
						{
						case "light":
							drawKey(R.drawable.btn_keyboard_key_normal_holo_light, key, canvas);
							continue;
						default:
							drawKey(R.drawable.btn_keyboard_key_pressed_klp_light, key, canvas);
							continue;
						}										
					default:
						switch (theme)
						{
						case "light":
							drawKey(R.drawable.btn_keyboard_key_normal_holo_light, key, canvas);
							continue;
						default:
							drawKey(R.drawable.btn_keyboard_key_normal_holo_dark, key, canvas);
							continue;
						}
				}

				default:
					switch (theme)
					{
					case "light":
						drawKey(R.drawable.btn_keyboard_key_normal_holo_light, key, canvas);
						continue;
					default:
						drawKey(R.drawable.btn_keyboard_key_normal_holo_dark, key, canvas);
					}				
				}
		}

	}
	
	/**
	 * Mode 1 uses the keyTextSizeT9 dimension; every other mode uses keyTextSize.
	 */
	public void setKeyboardWithMode(Keyboard keyboard, int mode) {

		super.setKeyboard(keyboard);		
		currentKeyboard = keyboard;
		keyboardMode = mode;
		
		switch (keyboardMode)
		{
		case 1:
			textPaint.setTextSize(getResources().getDimension(R.dimen.keyTextSizeT9));
			break;
		default:
			textPaint.setTextSize(getResources().getDimension(R.dimen.keyTextSize));
		}
	}
	
	private void drawKey(int drawable, Keyboard.Key key, Canvas canvas)
	{
		NinePatchDrawable background;
		// A pressed key swaps its background: the hide key's drawable maps to the active one, and
		// every other drawable maps to the pressed dark one.
		if (!key.pressed)
			background = (NinePatchDrawable) context
					.getResources().getDrawable(drawable);
		else
			switch (drawable)
			{
			case R.drawable.btn_keyboard_key_pressed_ics_light:
				background = (NinePatchDrawable) context.getResources()
						.getDrawable(R.drawable.btn_keyboard_key_active_ics_dark);
				break;
				default:
					background = (NinePatchDrawable) context.getResources()
							.getDrawable(R.drawable.btn_keyboard_key_pressed_klp_dark);
					break;
			}
		background.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
		background.draw(canvas);

		String label;
		if (key.label != null)
		{
			label = key.label.toString();
			// Labels are uppercased only for letter keys while the current layout is shifted.
			if (currentKeyboard.isShifted() && Character.isLetter((char) key.codes[0]))
			{
				label = key.label.toString().toUpperCase();
			}
			textPaint.getTextBounds(label, 0, key.label.length(), textBounds);
			// The baseline sits half the text height below the key centre, so the text is centred;
			// a key at y 0 and height 100 with text 40 high draws its baseline at 70.
			canvas.drawText(label, key.x + key.width/2, key.y + (key.height + textBounds.height())/2, textPaint);
		}
		else
		{
			// A key without a label draws its icon at intrinsic size, centred in the key.
			int iconX = key.x + (key.width - key.icon.getIntrinsicWidth())/2;
			int iconY = key.y + (key.height - key.icon.getIntrinsicHeight())/2;
			key.icon.setBounds(iconX, iconY, iconX + key.icon.getIntrinsicWidth(), iconY + key.icon.getIntrinsicHeight());
			key.icon.draw(canvas);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		
	}
}
