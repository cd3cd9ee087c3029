/*
 * Drives the sound-effects screen: five band sliders, bass-boost and surround knobs, a reverb
 * list, a preset list, an on/off switch and a music-volume slider. Control listeners push each
 * value straight into the equalizer held by FreeMusicPlayer, while the presenter stores presets
 * and per-song settings and answers through the view methods. Start-up runs in order: onCreate
 * reads the volume, sets up adapters and listeners, then asks for presets; showPresets asks for
 * the song's saved settings; showEqualizer fills the controls and applies them if that setting is
 * on. A ContentObserver keeps the volume slider in step until onDestroy.
 */
package org.dormerex.freemusic.freemusic.ui.equalizer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import java.util.List;

import org.dormerex.freemusic.freemusic.audio.Equalizer;
import org.dormerex.freemusic.freemusic.audio.EqualizerUtil;
import org.dormerex.freemusic.freemusic.data.model.EqualizerEntity;
import org.dormerex.freemusic.freemusic.data.model.PresetEntity;
import org.dormerex.freemusic.freemusic.data.repository.RecentRepository;
import org.dormerex.freemusic.freemusic.player.FreeMusicPlayer;
import org.dormerex.freemusic.freemusic.ui.base.BasePresenter;
import org.dormerex.freemusic.freemusic.ui.base.BasePresenterActivity;
import org.dormerex.freemusic.freemusic.ui.widget.KnobView;
import org.dormerex.freemusic.freemusic.ui.widget.VerticalSeekBar;

import remix.myplayer.flashstudio.R;

/**
 * Acts as the view side of EqualizerContract; the presenter updates it through showPresets,
 * showEqualizer, addPreset, removePreset, onPresetChanged and showSaveSuccess.
 */
public class EqualizerActivity extends BasePresenterActivity implements EqualizerContract.EqualizerView
{

	@BindView(R.id.toolbar)
	Toolbar mToolbar;
	//预设列表
	@BindView(R.id.spinner_custom)
	AppCompatSpinner mSpinnerEqualizer;
	//编辑按钮
	@BindView(R.id.tv_edit)
	TextView mTvEdit;
	//保存按钮
	@BindView(R.id.tv_save)
	TextView mTvSave;
	//混响预设列表
	@BindView(R.id.spinner_reverberation)
	AppCompatSpinner mSpinnerReverberation;
	//音量seekbar
	@BindView(R.id.vsb_vol)
	VerticalSeekBar mVsbVol;
	//60Hz
	@BindView(R.id.vsb_hz_60)
	VerticalSeekBar mVsbHz60;
	//230Hz
	@BindView(R.id.vsb_hz_230)
	VerticalSeekBar mVsbHz230;
	//910Hz
	@BindView(R.id.vsb_hz_910)
	VerticalSeekBar mVsbHz910;
	//3.6KHz
	@BindView(R.id.vsb_hz_36)
	VerticalSeekBar mVsbHz36;
	//14KHz
	@BindView(R.id.vsb_hz_14)
	VerticalSeekBar mVsbHz14;
	//低音提升
	@BindView(R.id.kv_mb)
	KnobView mKvMb;
	//3D环绕
	@BindView(R.id.kv_vz)
	KnobView mKvVz;
	//总开关
	@BindView(R.id.sc_status)
	SwitchCompat mScStatus;
	//开关状态
	@BindView(R.id.tv_status)
	TextView mTvStatus;

	//歌曲的id
	private int songId = -1;

	/**
	 * System audio service, set in initVolume before the volume listener or the observer can run;
	 * the volume slider writes through it and the observer reads from it.
	 */
	private AudioManager audioManager;
	/**
	 * The player's equalizer, fetched in initViews; every band, knob and reverb change on this
	 * screen lands on this object.
	 */
	private Equalizer equalizer;
	/**
	 * Stays null until registerVolumeObserver runs, which is why onDestroy checks it before
	 * unregistering.
	 */
	private VolumeObserver volumeObserver;
	//当前客户端的系统音量
	private int currentVolume = 5;
	//混响预设监听器
	private AdapterView.OnItemSelectedListener reverbListener = new AdapterView.OnItemSelectedListener()
	{
		// Maps the spinner position to a PresetReverb constant, so the order of the presenter's
		// reverb names must match these seven cases; a position above 6 changes nothing.
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Does nothing when the player gives no equalizer; applyPresetToPlayer also calls this
			// method directly.
			if (equalizer != null)
			{
				if (position == 0)
				{
					equalizer.getPresetReverb().setPreset(PresetReverb.PRESET_NONE);
				} else if (position == 1)
				{
					equalizer.getPresetReverb().setPreset(PresetReverb.PRESET_LARGEHALL);
				} else if (position == 2)
				{
					equalizer.getPresetReverb().setPreset(PresetReverb.PRESET_LARGEROOM);
				} else if (position == 3)
				{
					equalizer.getPresetReverb().setPreset(PresetReverb.PRESET_MEDIUMHALL);
				} else if (position == 4)
				{
					equalizer.getPresetReverb().setPreset(PresetReverb.PRESET_MEDIUMROOM);
				} else if (position == 5)
				{
					equalizer.getPresetReverb().setPreset(PresetReverb.PRESET_SMALLROOM);
				} else if (position == 6)
				{
					equalizer.getPresetReverb().setPreset(PresetReverb.PRESET_PLATE);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	};
	//预设列表adapter
	private ArrayAdapter<PresetEntity> presetAdapter;

	//区分当成第一次选择预设和正常选择，使得第一次不加载预设，转由presenter加载最近一次保存的预设
	int presetSelectCount = 0;
	//预设列表监听器
	private AdapterView.OnItemSelectedListener presetListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// The spinner reports its first selection once the listener is in place; with the
			// counter at 0 that call is ignored, so the song settings loaded by loadEqualizer are
			// not overwritten by the first preset. Later picks load the chosen preset into the
			// controls.
			if (presetSelectCount > 0)
			{
				PresetEntity presetEntity = presetAdapter.getItem(position);
				if (presetEntity != null)
				{
					mVsbHz60.setProgressAndThumb(presetEntity.getEq60Hz());
					mVsbHz230.setProgressAndThumb(presetEntity.getEq230Hz());
					mVsbHz910.setProgressAndThumb(presetEntity.getEq910Hz());
					mVsbHz36.setProgressAndThumb(presetEntity.getEq36Hz());
					mVsbHz14.setProgressAndThumb(presetEntity.getEq14Hz());
					mKvMb.setProgress(presetEntity.getBassBoost());
					mKvVz.setProgress(presetEntity.getVirtualizer());
					// setProgress tells no listener, so the preset's strengths are handed to the player here.
					bassBoostListener.onProgressChanged(mKvMb, presetEntity.getBassBoost());
					virtualizerListener.onProgressChanged(mKvVz, presetEntity.getVirtualizer());
					// Passing false skips the animation; the reverb spinner's own listener applies
					// the reverb once the new selection is reported. Reverb is kept as a spinner
					// position, e.g. 1 is the large hall.
					mSpinnerReverberation.setSelection(presetEntity.getReverb(), false);
				}
			}
			// Counted on every call, so only the first callback after showPresets resets the
			// counter is skipped.
			presetSelectCount++;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{

		}
	};

	//音量滑动条监听器
	private SeekBar.OnSeekBarChangeListener volumeListener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Changes not flagged as coming from the user, such as slider moves made by code for
			// the observer, are not written back to the system. Because initVolume sets the
			// slider's maximum to the stream's maximum, progress is already a volume index.
			if (fromUser)
			{
				//调整音量时直接修改系统音量
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}
	};

	//频率60滑动条监听器
	private SeekBar.OnSeekBarChangeListener band60Listener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Unlike the volume slider, each band listener acts on code and user changes alike.
			// The band is named by its frequency times 1000, so 60 Hz is passed as 60000.
			EqualizerUtil.setBandLevel(equalizer, 60000, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}
	};

	//频率230滑动条监听器
	private SeekBar.OnSeekBarChangeListener band230Listener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// 230 Hz times 1000 gives 230000.
			EqualizerUtil.setBandLevel(equalizer, 230000, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}
	};

	//频率910滑动条监听器
	private SeekBar.OnSeekBarChangeListener band910Listener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			EqualizerUtil.setBandLevel(equalizer, 910000, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}
	};

	//频率3.6K滑动条监听器
	private SeekBar.OnSeekBarChangeListener band36Listener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// 3.6 kHz is 3600 Hz, so the value passed is 3600000.
			EqualizerUtil.setBandLevel(equalizer, 3600000, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}
	};

	//频率14K滑动条监听器
	private SeekBar.OnSeekBarChangeListener band14Listener = new SeekBar.OnSeekBarChangeListener()
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// 14 kHz is 14000 Hz, passed as 14000000.
			EqualizerUtil.setBandLevel(equalizer, 14000000, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

		}
	};

	//低音提升监听器
	private KnobView.OnKnobChangeListener bassBoostListener = new KnobView.OnKnobChangeListener()
	{
		@Override
		public void onProgressChanged(KnobView knobView, int progress)
		{
			// The knob's progress is cast to short, so it reaches setStrength unchanged only while
			// it stays within the short range.
			equalizer.getBassBoost().setStrength((short) progress);
		}

		@Override
		public void onKnobReleased(KnobView knobView)
		{

		}
	};

	//3D环绕监听器
	private KnobView.OnKnobChangeListener virtualizerListener = new KnobView.OnKnobChangeListener()
	{
		@Override
		public void onProgressChanged(KnobView knobView, int progress)
		{
			// Applied at once like bass boost, both for knob turns and for the direct call from
			// presetListener.
			equalizer.getVirtualizer().setStrength((short) progress);
		}

		@Override
		public void onKnobReleased(KnobView knobView)
		{

		}
	};

	@Override
	protected BasePresenter getPresenter()
	{
		// Returns a new presenter from createPresenter on each call.
		return createPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equalizer_freemusic);
		// ButterKnife.bind fills the view fields and wires the edit and save clicks and the
		// switch; every later step here uses those fields.
		ButterKnife.bind(this);

		setupToolbar(mToolbar);
		mToolbar.setTitle(R.string.mp_fragment_title_equalizer);

		initVolume();
		// initViews creates presetAdapter and fetches the equalizer, both of which are needed by
		// the time the presenter answers loadPresets through showPresets.
		initViews();

		((EqualizerContract.Presenter) presenter).loadPresets();
	}

	@Override
	protected void handleIntent(Intent intent)
	{
		super.handleIntent(intent);
		// -1 is kept when no song id is passed; onSaveEqualizer then saves nothing, and
		// showEqualizer accepts only an entity whose song id is also -1.
		songId = intent.getIntExtra("song_id", -1);
	}

	private void initViews()
	{
		// Fetched before the listeners are attached below, since each of them writes to it.
		equalizer = FreeMusicPlayer.getInstance().getEqualizer();

		ArrayAdapter<String> reverbAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, ((EqualizerContract.Presenter) presenter).getReverbNames());
		reverbAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerReverberation.setOnItemSelectedListener(reverbListener);//这里设置监听器的话，当Adapter设置以后监听器就会起效，相当于添加了一个默认的预设
		mSpinnerReverberation.setAdapter(reverbAdapter);

		// Starts empty; showPresets fills it once the presenter has loaded the presets.
		presetAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerEqualizer.setOnItemSelectedListener(null);//这里为null,等Adapter设置完毕之后再设置监听器
		mSpinnerEqualizer.setAdapter(presetAdapter);

		// The slider's range and start value are already set by initVolume, which runs first.
		mVsbVol.setOnSeekBarChangeListener(volumeListener);
		mVsbHz60.setOnSeekBarChangeListener(band60Listener);
		mVsbHz230.setOnSeekBarChangeListener(band230Listener);
		mVsbHz910.setOnSeekBarChangeListener(band910Listener);
		mVsbHz36.setOnSeekBarChangeListener(band36Listener);
		mVsbHz14.setOnSeekBarChangeListener(band14Listener);

		mKvMb.setListener(bassBoostListener);
		mKvVz.setListener(virtualizerListener);
	}

	private void initVolume()
	{
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The slider starts at the system volume, and the observer moves it on later changes.
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// This leaves the music stream's volume as it is, without sound or vibration, each time the
		// screen opens.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

		// A range of 0 to the stream's maximum makes progress a volume index, e.g. a maximum of 15
		// and a volume of 7 put the thumb at 7.
		mVsbVol.setMax(maxVolume);
		mVsbVol.setProgressAndThumb(currentVolume);

		//注册ContentObserver监听系统音量变化
		registerVolumeObserver();
	}

	private void registerVolumeObserver()
	{
		// new Handler() binds to the thread running onCreate, so onChange runs on the UI thread
		// and may move the slider.
		volumeObserver = new VolumeObserver(new Handler());
		// Watches all of Settings.System, descendants included, so volume changes arrive here
		// along with unrelated setting changes.
		getContentResolver().
				registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
	}

	/**
	 * Reacts to system settings changes by re-reading the music volume and moving the slider when
	 * it has changed.
	 */
	public class VolumeObserver extends ContentObserver
	{
		public VolumeObserver(Handler handler)
		{
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications()
		{
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			// The local shadows the cached field; comparing the two filters out unrelated setting
			// changes, so the slider only moves when the volume really differs.
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (EqualizerActivity.this.currentVolume != currentVolume)
			{
				EqualizerActivity.this.currentVolume = currentVolume;
				mVsbVol.setProgressAndThumb(currentVolume);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (volumeObserver != null)
			getContentResolver().unregisterContentObserver(volumeObserver);
	}

	protected EqualizerContract.Presenter createPresenter()
	{
		// The presenter gets the shared RecentRepository and this activity as its view.
		return new EqualizerPresenter(RecentRepository.getInstance(), this);
	}

	@Override
	public void showLoading()
	{

	}

	@Override
	public void hideLoading()
	{

	}

	@Override
	public void showError(Throwable error)
	{

	}

	@Override
	public void showPresets(List<PresetEntity> presetEntities)
	{
		//第一次时填充预设列表，但是此时spinner的选择监听器为null，所以没有回调
		presetAdapter.addAll(presetEntities);
		//填充完spinner第一次选择监听器才生效则有回调的选择才生效
		mSpinnerEqualizer.setOnItemSelectedListener(presetListener);
		presetSelectCount = 0;
		//加载该歌曲保存的均衡器设置
		((EqualizerContract.Presenter) presenter).loadEqualizer(songId);
	}

	@Override
	public void showEqualizer(EqualizerEntity entity)
	{
		// Discards null entities and ones saved for another song, e.g. with songId 7 an entity for
		// song 3 is ignored and the controls keep their start-up values.
		if (entity != null && entity.getSongId() == songId)
		{
			applyEqualizer(entity);
			//是否需要应用到播放器
			if (entity.isTurnOn())
				applyPresetToPlayer();
		}
	}

	//填充到UI
	private void applyEqualizer(EqualizerEntity entity)
	{
		// Stored values are written to the controls as they are; no range check is done here.
		mVsbHz60.setProgressAndThumb(entity.getEq60Hz());
		mVsbHz230.setProgressAndThumb(entity.getEq230Hz());
		mVsbHz910.setProgressAndThumb(entity.getEq910Hz());
		mVsbHz36.setProgressAndThumb(entity.getEq36Hz());
		mVsbHz14.setProgressAndThumb(entity.getEq14Hz());

		mKvMb.setProgress(entity.getBassBoost());//低音提升
		mKvVz.setProgress(entity.getVirtualizer());//3D环绕

		mSpinnerReverberation.setSelection(entity.getReverb(), false);//混响预设

		// setChecked reaches onTurnStatusChanged through the bound listener whenever the state
		// differs, which also enables or disables the controls.
		mScStatus.setChecked(entity.isTurnOn());//总开关
		mTvStatus.setText(entity.isTurnOn() ? R.string.mp_equalizer_on : R.string.mp_equalizer_off);
	}

	//点击编辑按钮
	@OnClick(R.id.tv_edit)
	void onEditEqualizer(View view)
	{
		// The edit button is passed on as the popup's anchor.
		showEditMenu(view);
	}

	//展示编辑菜单
	private void showEditMenu(View view)
	{
		PopupMenu popup = new PopupMenu(this, view, Gravity.END | Gravity.BOTTOM);
		// Menu items act on whichever preset the spinner shows at this moment.
		PresetEntity preset = presetAdapter.getItem(mSpinnerEqualizer.getSelectedItemPosition());
		if (preset != null)
		{
			Menu menu = popup.getMenu();
			// Item ids 0, 1 and 2 are matched in the click switch below; system presets get only
			// save, so they can't be renamed or deleted here.
			menu.add(0, 0, 0, R.string.mp_equalizer_menu_save);
			if (!preset.isSystem())
			{
				menu.add(0, 1, 1, R.string.mp_equalizer_menu_rename);
				menu.add(0, 2, 2, R.string.mp_equalizer_menu_delete);
			}
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				switch (item.getItemId())
				{
					case 0:
						showSaveDialog();
						break;
					case 1:
						showRenameDialog();
						break;
					case 2:
						showDeleteDialog();
						break;
				}
				// Returning true marks every click as handled, an unknown id included.
				return true;
			}
		});
		popup.show();
	}

	//显示删除配置的对话框
	private void showDeleteDialog()
	{
		new AlertDialog.Builder(this).setTitle(R.string.mp_local_files_dialog_delete)
				.setMessage(R.string.mp_equalizer_dialog_delete_msg)
				.setNegativeButton(R.string.mp_cancel, null)
				.setPositiveButton(R.string.mp_Confirm, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The preset is read again at confirm time, from the spinner's current
						// selection.
						PresetEntity preset = presetAdapter.getItem(mSpinnerEqualizer.getSelectedItemPosition());
						if (preset != null)
						{
							((EqualizerContract.Presenter) presenter).deletePreset(preset);
						}
					}
				}).show();
	}

	//显示重命名配置的对话框
	private void showRenameDialog()
	{
		// Opens the name dialog on the selected preset; only onRename is used, and it hands the
		// renamed preset to the presenter.
		PresetNameDialog.newRenameInstance(presetAdapter.getItem(mSpinnerEqualizer.getSelectedItemPosition()))
				.setCallback(new PresetNameDialog.Callback()
				{
					@Override
					public void onSave(PresetEntity preset)
					{

					}

					@Override
					public void onRename(PresetEntity preset)
					{
						((EqualizerContract.Presenter) presenter).renamePreset(preset);
					}
				}).show(getSupportFragmentManager().beginTransaction(), "RenameEqualizer");
	}

	//显示保存配置的对话框
	private void showSaveDialog()
	{
		// The dialog supplies a new preset; onSave fills it with the current control values before
		// handing it to the presenter.
		PresetNameDialog.newSaveInstance()
				.setCallback(new PresetNameDialog.Callback()
				{
					@Override
					public void onSave(PresetEntity preset)
					{
						preset.setBassBoost(mKvMb.getProgress());
						preset.setVirtualizer(mKvVz.getProgress());
						// Reverb is saved as the spinner position, the same index that
						// reverbListener maps to a PresetReverb constant.
						preset.setReverb(mSpinnerReverberation.getSelectedItemPosition());

						preset.setEq60Hz(mVsbHz60.getProgress());
						preset.setEq230Hz(mVsbHz230.getProgress());
						preset.setEq910Hz(mVsbHz910.getProgress());
						preset.setEq36Hz(mVsbHz36.getProgress());
						preset.setEq14Hz(mVsbHz14.getProgress());
						((EqualizerContract.Presenter) presenter).savePreset(preset);
					}

					@Override
					public void onRename(PresetEntity preset)
					{

					}
				}).show(getSupportFragmentManager().beginTransaction(), "SaveEqualizer");
	}

	//点击保存按钮
	@OnClick(R.id.tv_save)
	void onSaveEqualizer()
	{
		//保存当前的EQ参数
		if (songId >= 0)
			((EqualizerContract.Presenter) presenter).saveEqualizer(buildEqualizerEntity());
	}

	//获取当前UI的状态，以便保存
	private EqualizerEntity buildEqualizerEntity()
	{
		// Snapshots the controls for the current song, including the switch state, which
		// showEqualizer later uses to decide whether to apply the values.
		EqualizerEntity entity = new EqualizerEntity();
		entity.setSongId(songId);

		entity.setBassBoost(mKvMb.getProgress());//低音提升
		entity.setVirtualizer(mKvVz.getProgress());//3D环绕
		entity.setReverb(mSpinnerReverberation.getSelectedItemPosition());//混响预设

		//自定义频率
		entity.setEq60Hz(mVsbHz60.getProgress());
		entity.setEq230Hz(mVsbHz230.getProgress());
		entity.setEq910Hz(mVsbHz910.getProgress());
		entity.setEq36Hz(mVsbHz36.getProgress());
		entity.setEq14Hz(mVsbHz14.getProgress());

		entity.setTurnOn(mScStatus.isChecked());
		return entity;
	}

	@Override
	public void showSaveSuccess(EqualizerEntity entity)
	{
		// The saved entity is not shown; only a fixed message appears.
		Toast.makeText(this, R.string.mp_equalizer_save_song_equalizer_success, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void removePreset(PresetEntity preset)
	{
		// ArrayAdapter.remove drops the first item equal to preset and refreshes the spinner.
		presetAdapter.remove(preset);
	}

	@Override
	public void addPreset(PresetEntity preset)
	{
		// Appended at the end of the preset list.
		presetAdapter.add(preset);
	}

	@Override
	public void onPresetChanged(PresetEntity preset)
	{
		// notifyDataSetChanged does not fire a selection callback, so the counter stays as it is and
		// the user's next choice loads its preset.
		presetAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs for user taps and for setChecked in applyEqualizer alike. Turning on reapplies every
	 * current control value to the player; turning off hands the equalizer to
	 * EqualizerUtil.disable while the controls keep their values for the next turn-on.
	 */
	@OnCheckedChanged(R.id.sc_status)
	void onTurnStatusChanged(CompoundButton buttonView, boolean isChecked)
	{
		setControlsEnabled(isChecked);
		mTvStatus.setText(isChecked ? R.string.mp_equalizer_on : R.string.mp_equalizer_off);
		if (isChecked)
			applyPresetToPlayer();
		else
			EqualizerUtil.disable(equalizer);
	}

	//把当前参数应用到播放器
	private void applyPresetToPlayer()
	{
		//混响、低音提升、3D环绕的实时应用
		// The effects are switched back on, and the reverb position is mapped as reverbListener
		// maps it.
		equalizer.setEnabled(true);
		// A null view and an id of 0 are enough, because reverbListener reads only the position.
		reverbListener.onItemSelected(mSpinnerReverberation, null, mSpinnerReverberation.getSelectedItemPosition(), 0);
		// Strengths come from the knobs as they are now, cast to short as in the knob listeners.
		equalizer.getBassBoost().setStrength((short) mKvMb.getProgress());
		equalizer.getVirtualizer().setStrength((short) mKvVz.getProgress());

		//自定义频率
		{
			// Uses the same frequency-times-1000 values as the band listeners, so turning on
			// restores what the sliders show.
			EqualizerUtil.setBandLevel(equalizer, 60000, mVsbHz60.getProgress());
			EqualizerUtil.setBandLevel(equalizer, 230000, mVsbHz230.getProgress());
			EqualizerUtil.setBandLevel(equalizer, 910000, mVsbHz910.getProgress());
			EqualizerUtil.setBandLevel(equalizer, 3600000, mVsbHz36.getProgress());
			EqualizerUtil.setBandLevel(equalizer, 14000000, mVsbHz14.getProgress());
		}
	}

	//根据总开关状态改变UI控件可用不可用
	private void setControlsEnabled(boolean enabled)
	{
		// The volume slider and the save button are left out, so volume changes and per-song
		// saving still work while the effects are off.
		mVsbHz60.setEnabled(enabled);
		mVsbHz230.setEnabled(enabled);
		mVsbHz910.setEnabled(enabled);
		mVsbHz36.setEnabled(enabled);
		mVsbHz14.setEnabled(enabled);

		mKvMb.setEnabled(enabled);
		mKvVz.setEnabled(enabled);
		//预设
		mSpinnerReverberation.setEnabled(enabled);
		mSpinnerEqualizer.setEnabled(enabled);
		mTvEdit.setEnabled(enabled);
	}
}
