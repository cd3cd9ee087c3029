/*
 * Connects EqualizerActivity to its layout with ButterKnife: the constructor finds each view by
 * id, stores it in the matching field, and hooks the edit and save clicks and the switch change to
 * the activity's methods. unbind reverses all of it and may run only once, throwing
 * IllegalStateException on a second call.
 */
package org.dormerex.freemusic.freemusic.ui.equalizer;

import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;

import org.dormerex.freemusic.freemusic.ui.widget.KnobView;
import org.dormerex.freemusic.freemusic.ui.widget.VerticalSeekBar;

import remix.myplayer.flashstudio.R;

public class EqualizerActivity_ViewBinding<T extends EqualizerActivity> implements Unbinder
{
	/**
	 * Set to null by unbind, which is how a repeated unbind is detected.
	 */
	protected T target;
	/**
	 * Kept so unbind can remove the listeners set on these views.
	 */
	private View editView;
	private View saveView;
	private View statusView;

	public EqualizerActivity_ViewBinding(final T target, View source)
	{
		this.target = target;

		// findRequiredViewAsType fails at bind time if the id is missing or the view has another
		// type, with the quoted text naming the field in the error.
		target.mToolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
		target.mSpinnerEqualizer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.spinner_custom, "field 'mSpinnerEqualizer'", AppCompatSpinner.class);
		View view;
		view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_edit, "field 'mTvEdit' and method 'onEditEqualizer'");
		target.mTvEdit = butterknife.internal.Utils.castView(view, R.id.tv_edit, "field 'mTvEdit'", TextView.class);
		editView = view;
		// DebouncingOnClickListener drops clicks that follow too quickly after one already taken,
		// so a double tap opens a single menu.
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clicked)
			{
				target.onEditEqualizer(clicked);
			}
		});
		view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_save, "field 'mTvSave' and method 'onSaveEqualizer'");
		target.mTvSave = butterknife.internal.Utils.castView(view, R.id.tv_save, "field 'mTvSave'", TextView.class);
		saveView = view;
		// The save button gets the same debouncing, so a double tap asks the presenter to save
		// only once.
		view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clicked)
			{
				target.onSaveEqualizer();
			}
		});
		target.mSpinnerReverberation = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.spinner_reverberation, "field 'mSpinnerReverberation'", AppCompatSpinner.class);
		target.mVsbVol = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vsb_vol, "field 'mVsbVol'", VerticalSeekBar.class);
		target.mVsbHz60 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vsb_hz_60, "field 'mVsbHz60'", VerticalSeekBar.class);
		target.mVsbHz230 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vsb_hz_230, "field 'mVsbHz230'", VerticalSeekBar.class);
		target.mVsbHz910 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vsb_hz_910, "field 'mVsbHz910'", VerticalSeekBar.class);
		target.mVsbHz36 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vsb_hz_36, "field 'mVsbHz36'", VerticalSeekBar.class);
		target.mVsbHz14 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vsb_hz_14, "field 'mVsbHz14'", VerticalSeekBar.class);
		target.mKvMb = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.kv_mb, "field 'mKvMb'", KnobView.class);
		target.mKvVz = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.kv_vz, "field 'mKvVz'", KnobView.class);
		// The switch gets a plain listener with no debouncing, so every state change, including
		// setChecked from code, reaches onTurnStatusChanged.
		view = butterknife.internal.Utils.findRequiredView(source, R.id.sc_status, "field 'mScStatus' and method 'onTurnStatusChanged'");
		target.mScStatus = butterknife.internal.Utils.castView(view, R.id.sc_status, "field 'mScStatus'", SwitchCompat.class);
		statusView = view;
		((CompoundButton)view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				target.onTurnStatusChanged(buttonView,isChecked);
			}
		});
		target.mTvStatus = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mTvStatus'", TextView.class);
	}

	@Override
	public void unbind()
	{
		T target = this.target;
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}

		// Clearing the fields drops the activity's references to its views.
		target.mToolbar = null;
		target.mSpinnerEqualizer = null;
		target.mTvEdit = null;
		target.mTvSave = null;
		target.mSpinnerReverberation = null;
		target.mVsbVol = null;
		target.mVsbHz60 = null;
		target.mVsbHz230 = null;
		target.mVsbHz910 = null;
		target.mVsbHz36 = null;
		target.mVsbHz14 = null;
		target.mKvMb = null;
		target.mKvVz = null;
		target.mScStatus = null;
		target.mTvStatus = null;

		// Listeners are removed before the saved views are dropped, so these views no longer call
		// back into the activity.
		editView.setOnClickListener(null);
		editView = null;
		saveView.setOnClickListener(null);
		saveView = null;
		((CompoundButton)statusView).setOnCheckedChangeListener(null);
		statusView = null;

		// Marks the binding as cleared for the check at the top.
		this.target = null;
	}
}
