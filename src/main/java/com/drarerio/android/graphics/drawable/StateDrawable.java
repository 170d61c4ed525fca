/*
 * Wraps one drawable in a single-layer LayerDrawable and tints it with a colour filter chosen from
 * the drawable's state. The pressed filter applies while the drawable is enabled and either
 * pressed or focused. The disabled filter applies whenever it is not enabled, and no filter
 * applies otherwise.
 */
package com.drarerio.android.graphics.drawable;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class StateDrawable extends LayerDrawable
{
	public static final int COLOR_PRESSED = 0x4C000000; // 30%
	public static final int COLOR_DISABLED = 0xB3FFFFFF; // 70%
	public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_ATOP;

	/**
	 * SRC_ATOP paints the colour only over the drawable's existing pixels, so it darkens or
	 * lightens them without changing their shape.
	 */
	public static final ColorFilter STATE_PRESSED = new PorterDuffColorFilter(COLOR_PRESSED, DEFAULT_MODE);
	public static final ColorFilter STATE_DISABLED = new PorterDuffColorFilter(COLOR_DISABLED, DEFAULT_MODE);

	private ColorFilter pressedState;
	private ColorFilter disabledState;

	public StateDrawable(Drawable drawable)
	{
		this(drawable, STATE_PRESSED, STATE_DISABLED);
	}

	public StateDrawable(Drawable drawable, ColorFilter pressedState, ColorFilter disabledState)
	{
		super(new Drawable[] { drawable });
		
		this.pressedState = pressedState;
		this.disabledState = disabledState;
	}

	@Override
	protected boolean onStateChange(int[] states)
	{
		boolean enabled = false;
		boolean pressed = false;

		for(int state : states)
		{
			if(state == android.R.attr.state_enabled)
				enabled = true;
			else if(state == android.R.attr.state_pressed || state == android.R.attr.state_focused)
				pressed = true;
		}

		// Mutating first keeps the filter from reaching other drawables that share the wrapped
		// drawable's constant state.
		mutate();
		
		if(enabled && pressed)
		{
			setColorFilter(pressedState);
		}
		else if(!enabled)
		{
			setColorFilter(disabledState);
		}
		else
		{
			setColorFilter(null);
		}
		
		invalidateSelf();

		return super.onStateChange(states);
	}
	
	public ColorFilter getPressedState()
	{
		return pressedState;
	}

	public void setPressedState(ColorFilter pressedState)
	{
		// Takes effect on the next state change; the filter currently applied is not replaced.
		this.pressedState = pressedState;
	}

	public ColorFilter getDisabledState()
	{
		return disabledState;
	}

	public void setDisabledState(ColorFilter disabledState)
	{
		this.disabledState = disabledState;
	}

	@Override
	public boolean isStateful()
	{
		// Always true, so a host view passes its state changes on to onStateChange.
		return true;
	}
}
