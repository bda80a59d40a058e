/*
 * Binds schedule records to rows: the name, the alarm time, the selected weekdays joined by
 * spaces, a station line with region and stop number, and a route line coloured by route type.
 * Outside sort mode, each row's switch arms or cancels the schedule's alarm through
 * ScheduleManager and records useYn in the user database. A row tap opens ScheduleDialog for that
 * schedule with request code 100. Row views are recycled, so each holder carries its current item
 * and its switch listener, and binding swaps the listener out while the stored state is set.
 */
package com.bravitra.agplove53.y2014.nyjbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.nyjbus.MainActivity;
import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.ScheduleDialog;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.schedule.ScheduleManager;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;

/**
 * Schedule rows of the schedule tab and of ScheduleSort. In ScheduleSort the rows show the drag
 * handle instead of the on/off switch and take no taps.
 */
public class ScheduleAdapter extends BaseAdapter {

	public static String TAG = "ScheduleAdapter";

	LayoutInflater inflater = null;
	/**
	 * The caller's list is kept, not copied, so updateArrayList refills that same list.
	 */
	ArrayList<BaseVo> items = null;
	/**
	 * Must be an Activity: the row click and updateArrayList both cast it.
	 */
	private Context context = null;

	/**
	 * Set once in the constructor and never changed afterwards.
	 */
	boolean isSortMode = false;

	public ScheduleAdapter(Context context, ArrayList<BaseVo> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;

		// Same rule as BookMarkAdapter: the host class's simple name picks the mode.
		if ("ScheduleSort".equals(context.getClass().getSimpleName().trim())) {
			isSortMode = true;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public BaseVo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.activity_schedule_listview_item, parent, false);
			holder = new ViewHolder();
			holder.tvViewName = (TextView) view.findViewById(R.id.tvViewName);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			holder.tvDays = (TextView) view.findViewById(R.id.tvDays);
			holder.tvStation = (TextView) view.findViewById(R.id.tvStation);
			holder.tvRoute = (TextView) view.findViewById(R.id.tvRoute);
			holder.swUse = (CompoundButton) view.findViewById(R.id.swUse);
			holder.drag_handle = (ImageView) view.findViewById(R.id.drag_handle);

			// Mode is applied only when a row is first inflated. Because the mode never changes,
			// recycled rows already have the right visibility and listeners.
			if (isSortMode) {
				holder.swUse.setVisibility(View.GONE);
				holder.drag_handle.setVisibility(View.VISIBLE);
			} else {
				holder.swUse.setVisibility(View.VISIBLE);
				holder.drag_handle.setVisibility(View.GONE);

				// Built once per row view and kept in the holder, so each rebind can detach and
				// reattach the same instance. In sort mode it stays null, so the switch has no
				// listener.
				holder.useListener = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						changeUse(holder, isChecked);
					}
				};
				// Reads holder.item at tap time, so a recycled row opens the schedule it currently
				// shows, not the one it was built for.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, ScheduleDialog.class);
						i.putExtra("TYPE", "UPDATE");
						i.putExtra("TABLE_ID", holder.item.getId());
						((Activity) context).startActivityForResult(i, 100);
						((Activity) context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
					}
				});
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		BaseVo item = getItem(position);
		// Refreshed on every bind, because the switch and click handlers captured the holder and
		// act on whatever item it holds.
		holder.item = item;

		holder.tvViewName.setText(item.getViewName());
		holder.tvTime.setText(item.getAlarmTime());

		String[] weekDays = context.getResources().getStringArray(R.array.week_day);
		// day1 pairs with weekDays[0], and so on through day7. For example, day1 and day3 set to
		// "Y" give the first and third week_day labels with one space between them. week_day needs
		// at least seven entries.
		String[] dayYn = { item.getDay1(), item.getDay2(), item.getDay3(), item.getDay4(), item.getDay5(),
				item.getDay6(), item.getDay7() };
		StringBuilder days = new StringBuilder();
		for (int d = 0; d < dayYn.length; d++) {
			if ("Y".equals(dayYn[d])) {
				if (days.length() > 0) {
					days.append(" ");
				}
				days.append(weekDays[d]);
			}
		}
		holder.tvDays.setText(days.toString());

		// The region name is placed directly before the stop number, e.g. region "008" with stop
		// "12345" gives "[ " + the region name + "12345 ] " + the stop name.
		holder.tvStation.setText("[ " + CommonUtil.getRegionName(item.getRegion()) + item.getStationQr() + " ] "
				+ item.getStationName());
		holder.tvRoute.setText("[" + CommonUtil.getRouteTypeName(item.getRouteType()) + "] " + item.getRouteNumber());
		// getRouteTypeColor returns a "#RRGGBB" string for every input, including unknown types,
		// so parseColor always gets a valid colour.
		holder.tvRoute.setTextColor(Color.parseColor(CommonUtil.getRouteTypeColor(item.getRouteType())));

		// The listener is detached while the stored state is shown, so only the user's change acts.
		holder.swUse.setOnCheckedChangeListener(null);
		holder.swUse.setChecked("Y".equals(item.getUseYn()));
		holder.swUse.setOnCheckedChangeListener(holder.useListener);

		return view;
	}

	/**
	 * Switches the row's alarm: "Y" stores the flag and arms the alarm under the row id, "N"
	 * stores the flag and cancels it. On failure the switch goes back.
	 */
	void changeUse(ViewHolder holder, boolean isChecked) {
		BaseVo vo = holder.item;
		String useYn = isChecked ? "Y" : "N";
		AppLog.i(TAG, "changeUse " + vo.getId() + " : " + useYn);

		boolean result = false;
		try {
			if (isChecked) {
				// Eight slots: index 0 stays false and day1 to day7 fill indexes 1 to 7, so the
				// days passed to ScheduleManager are one-based.
				boolean[] weekday = { false, "Y".equals(vo.getDay1()), "Y".equals(vo.getDay2()),
						"Y".equals(vo.getDay3()), "Y".equals(vo.getDay4()), "Y".equals(vo.getDay5()),
						"Y".equals(vo.getDay6()), "Y".equals(vo.getDay7()) };
				// Arms the alarm under the row's own id with every stored field of the item and
				// "Y" as the use flag; its boolean result decides what happens next.
				result = ScheduleManager.ScheduleManagerInsert(context, vo.getId(), vo.getViewName(), vo.getRegion(),
						vo.getStationId(), vo.getStationIdSub(), vo.getStationQr(), vo.getStationName(),
						vo.getStationArea(), vo.getStationType(), vo.getStationOrder(), vo.getStationTemp(),
						vo.getRouteType(), vo.getRouteId(), vo.getRouteIdSub(), vo.getRouteNumber(),
						vo.getRouteNumberSub(), vo.getRouteClass(), vo.getRouteDirection(), vo.getRouteArea(),
						vo.getDistance(), vo.getDrivingCount(), vo.getWeekInterval(), vo.getSaturInterval(),
						vo.getHoliInterval(), vo.getStartStationId(), vo.getStartStation(), vo.getLastStationId(),
						vo.getLastStation(), vo.getTurnStationId(), vo.getTurnStation(), vo.getRouteTemp(),
						vo.getAlarmTime(), weekday, "Y", vo.getScheduleTemp());
			} else {
				result = ScheduleManager.ScheduleManagerCancel(context, vo.getId());
			}
			// The stored flag is written only after the alarm call returns true, and only while
			// MainActivity reports the user DB as open.
			if (result && MainActivity.isUserOpen) {
				MainActivity.dbUserHelper.updateScheduleUseYn(vo.getId(), useYn);
			}
		} catch (Exception e) {
			// After an exception, result keeps its last value: false if the alarm call threw, true
			// if only the DB update threw.
			e.printStackTrace();
		}

		if (result) {
			vo.setUseYn(useYn);
		} else {
			Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
			// The listener is detached so that turning the switch back does not call changeUse
			// again and start a loop.
			holder.swUse.setOnCheckedChangeListener(null);
			holder.swUse.setChecked(!isChecked);
			holder.swUse.setOnCheckedChangeListener(holder.useListener);
		}
	}

	/**
	 * The context must be an Activity. The list is copied first, so callers may pass this
	 * adapter's own list after clearing it.
	 */
	public void updateArrayList(ArrayList<BaseVo> newItems) {
		final ArrayList<BaseVo> copy = new ArrayList<BaseVo>(newItems);
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				items.clear();
				items.addAll(copy);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Static, so it holds no reference to the adapter; item is replaced on each bind, while the
	 * listener is created once per row.
	 */
	static class ViewHolder {
		TextView tvViewName;
		TextView tvTime;
		TextView tvDays;
		TextView tvStation;
		TextView tvRoute;
		CompoundButton swUse;
		ImageView drag_handle;
		CompoundButton.OnCheckedChangeListener useListener;
		BaseVo item;
	}
}
