/*
 * Fills two radio groups with the same colour names and pre-selects the first button in each. On
 * OK, the checked position in each group is mapped to the parallel colour-value array, and both
 * values are stored under keys that end in the widget id. After the commit, an update broadcast is
 * sent to that widget's own provider so the new colours are drawn right away.
 */
package com.bravitra.agplove53.y2014.nyjbus;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;

/**
 * Second step of the widget configuration (started by WidgetStationSetting with
 * EXTRA_APPWIDGET_ID): picks the title and content colours of one widget, saves them in
 * "widget_pref" and redraws that widget. Leaving without saving keeps the providers' fallback
 * colours.
 */
public class WidgetStationSettingColor extends AppCompatActivity {

	public static String TAG = "WidgetStationSettingColor";

	/**
	 * Stays INVALID_APPWIDGET_ID when the extra is missing, and the saved keys then end in that
	 * value.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	RadioGroup titleGroup;
	RadioGroup contentGroup;
	/**
	 * Parallel to the names array: the name at index i is shown and the value at index i is saved,
	 * so both resource arrays need the same order and length.
	 */
	String[] colorValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_station_setting_color);

		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		AppLog.i(TAG, "widgetId : " + appWidgetId);

		colorValues = getResources().getStringArray(R.array.widget_color_values);
		String[] colorNames = getResources().getStringArray(R.array.widget_color_names);

		titleGroup = (RadioGroup) findViewById(R.id.rgTitleColor);
		contentGroup = (RadioGroup) findViewById(R.id.rgContentColor);
		addChoices(titleGroup, colorNames);
		addChoices(contentGroup, colorNames);

		Button okButton = (Button) findViewById(R.id.btnColorOk);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveColors();
				finish();
			}
		});
	}

	private void addChoices(RadioGroup group, String[] colorNames) {
		for (String name : colorNames) {
			RadioButton button = new RadioButton(this);
			// Buttons built in code have no id, and a RadioGroup tracks its checked button by id,
			// so each button gets a generated unique id.
			button.setId(View.generateViewId());
			button.setText(name);
			group.addView(button);
		}
		// Checking the first child means every group has a selection when checkedColor reads it.
		// The names array needs at least one entry, or getChildAt(0) returns null.
		group.check(group.getChildAt(0).getId());
	}

	private String checkedColor(RadioGroup group) {
		// Turns the checked id back into the button's position among the group's children. For
		// example, if the third button is checked the index is 2, so colorValues[2] is saved.
		return colorValues[group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()))];
	}

	private void saveColors() {
		SharedPreferences.Editor editor = getSharedPreferences("widget_pref", Context.MODE_PRIVATE).edit();
		editor.putString("WIDGET_TITLE_COLOR_" + appWidgetId, checkedColor(titleGroup));
		editor.putString("WIDGET_CONTENT_COLOR_" + appWidgetId, checkedColor(contentGroup));
		// commit() writes synchronously, so both values are stored before the update broadcast
		// below goes out.
		editor.commit();

		// One/Two redraw every widget of their class; Three/Stack redraw the one in EXTRA_APPWIDGET_ID.
		AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Setting the widget's provider component makes the broadcast explicit, so only that
		// provider receives it.
		update.setComponent(info.provider);
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		sendBroadcast(update);
	}
}
