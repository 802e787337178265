/*
 * Debug screen with a panel of test switches, which onCreate shows at once and a code typed into
 * triggerEditText can also reveal. It toggles DebugLog and saves the flag, backs up the song and
 * message databases plus badge preferences and records when, opens the audio chooser after a
 * one-second delay, and stores a chosen BI polling interval that takes effect after restart. A
 * second typed code calls SchoolDataHelper.fetchAllSchools. The panel's two checkboxes write
 * public static fields.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.common.filemanager.MessageDatabase;
import com.zaltatro.fanxing.common.filemanager.SongStore;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.DateUtils;
import com.zaltatro.fanxing.core.modul.user.helper.SchoolDataHelper;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioChoiceActivity;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.msgcenter.badge.MsgBadgeManager;

public class DebugActivity extends BaseUIActivity {

	private TextView configStatusText;
	private View debugPanel;
	private TextView clearCacheButton;
	private TextView lastTimeText;
	private TextView versionText;
	private View audioChoiceView;

	private SchoolDataHelper helper;
	/**
	 * Both codes are read from string resources through the application context when the activity
	 * object is constructed.
	 */
	private final String showPanelCode = FxApplication.appContext.getResources().getString(R.string.abx);
	private final String resetHelperCode = FxApplication.appContext.getResources().getString(R.string.abw);
	private EditText triggerEditText;

	/**
	 * Static, so the values outlive this activity; a checked box maps to 2 and an unchecked one to
	 * 0.
	 */
	public static boolean sCheckBoxOneChecked = false;
	public static boolean sCheckBoxTwoChecked = false;
	public static int sCheckBoxOneValue = 0;
	public static int sCheckBoxTwoValue = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c3);

		configStatusText = (TextView) findViewById(R.id.p_);
		refreshConfigText();
		configStatusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the global debug flag, then saves it under DEBUG_CONFIG so the choice
				// persists.
				DebugLog.setDebug(!DebugLog.debug);
				refreshConfigText();
				PrefsStore.putBool("DEBUG_CONFIG", DebugLog.debug);
			}
		});

		debugPanel = findViewById(R.id.pd);
		lastTimeText = (TextView)findViewById(R.id.pa);
		clearCacheButton = (TextView)findViewById(R.id.pb);
		versionText = (TextView)findViewById(R.id.p9);
		versionText.setText(String.format("Git version: %s, Channel id: %s", "238223d", Integer.valueOf(AndroidUtils.getChannel())));
		refreshLastTime();
		clearCacheButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The click backs up two databases and exports badge preferences, then stamps the
				// save time in seconds and updates the label.
				SongStore.backupDatabase();
				MessageDatabase.backupDatabase();
				MsgBadgeManager.getInstance().exportPreferences();
				PrefsStore.setDbSaveTime(AndroidUtils.getCurrentTimeSeconds());
				refreshLastTime();
			}
		});

		audioChoiceView = findViewById(R.id.pc);
		// The click listener is attached only after one second, so taps before then do nothing;
		// isFastClick also drops rapid repeat taps.
		audioChoiceView.postDelayed(new Runnable() {
			@Override
			public void run() {
				audioChoiceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!ClickUtils.isFastClick()) {
							startActivity(new Intent(DebugActivity.this, AudioChoiceActivity.class));
						}
					}
				});
			}
		}, 1000);


		pollIntervalText = (TextView) findViewById(R.id.pg);
		// A stored value of 0 or less falls back to the shortvideoBiSendTimeLength config value.
		pollIntervalSeconds = PrefsStore.getBiPostTimeLength();
		if(pollIntervalSeconds <= 0) {
			pollIntervalSeconds = ConfigManager.getInstance().getInt(FxConfigKeys.shortvideoBiSendTimeLength);
		}
		pollIntervalText.setText("设置bi上报的轮询时间(当前轮询时间为" + pollIntervalSeconds + "秒)，重启生效");
		pollIntervalText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String array[] = {"30秒", "60秒", "180秒", "300秒"};
				AlertDialog.Builder builder = new AlertDialog.Builder(DebugActivity.this);
				builder.setTitle("提示").setIcon(R.drawable.ro)
						.setAdapter(new ArrayAdapter<String>(DebugActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, array), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Maps the list position to seconds, e.g. position 2 gives 180;
								// the value is saved at once, while the label says it applies
								// after restart.
								switch (which) {
									case 0:
										pollIntervalSeconds = 30;
										break;
									case 1:
										pollIntervalSeconds = 60;
										break;
									case 2:
										pollIntervalSeconds = 180;
										break;
									case 3:
										pollIntervalSeconds = 300;
										break;
								}
								PrefsStore.setBiPostTimeLength(pollIntervalSeconds);
								pollIntervalText.setText("设置bi上报的轮询时间(当前轮询时间为" + pollIntervalSeconds + "秒)，重启生效");
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		triggerEditText = (EditText) findViewById(R.id.ph);
		triggerEditText.addTextChangedListener(triggerWatcher);
		showDebugPanel();
	}

	/**
	 * Compares the whole field text with each code on every change. The panel code acts only while
	 * the panel is GONE and then clears the field; the other code leaves the text in place, so the
	 * next keystroke compares again.
	 */
	private TextWatcher triggerWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null && s.length() != 0) {
				if (showPanelCode.equals(s.toString()) && debugPanel.getVisibility() == View.GONE) {
					showDebugPanel();
					// Clear input text.
					triggerEditText.setText("");
				}else if (resetHelperCode.equals(s.toString())) {
					getHelper().fetchAllSchools();
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Creates the helper on first use and reuses it afterwards.
	 */
	public SchoolDataHelper getHelper() {
		if (helper == null) {
			helper = new SchoolDataHelper();
		}
		return helper;
	}

	private void showDebugPanel() {
		debugPanel.setVisibility(View.VISIBLE);
		CheckBox cb1 = (CheckBox) findViewById(R.id.pf);
		CheckBox cb2 = (CheckBox) findViewById(R.id.pe);

		// Initial state comes from UserSession, status 2 meaning checked; listeners are attached
		// after setChecked, so this initial state does not write the static fields.
		cb1.setChecked(UserSession.getMasterStatus() == 2);
		cb2.setChecked(UserSession.getStudentStatus() == 2);
		cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sCheckBoxOneChecked = isChecked;
				sCheckBoxOneValue =  isChecked ? 2:0;
			}
		});
		cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sCheckBoxTwoChecked = isChecked;
				sCheckBoxTwoValue =  isChecked ? 2:0;
			}
		});
	}

	private void refreshConfigText() {
		configStatusText.setText(DebugLog.debug ? "开" : "关");
	}

	private void refreshLastTime() {
		long time =  PrefsStore.getDbSaveTime();
		if (time > 0) {
			// The stored time is in seconds, so it is multiplied by 1000 for formatting; with no
			// save recorded the label keeps its layout text.
			lastTimeText.setText("上次：" + DateUtils.format("MM-dd HH:mm", time * 1000));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AndroidUtils.hideKeyboardForFocus(this);
	}

	@Override
	protected String getPageName() {
		return "调试页面";
	}

	/**
	 * Assigned in onCreate; the dialog's click updates the value and the label together.
	 */
	private TextView pollIntervalText;
	private int pollIntervalSeconds;
}
