/*
 * Binds a list of bookmark BaseVo items to list rows, each showing a name, a key line built from
 * route or station fields, a relative registration date and, when enabled, an arrival-info row.
 * Whether the adapter is in sort mode depends on the class name of the context it was given, and
 * the arrival row also depends on the BOOKMARKSEARCH_YN preference. Rows are recycled through
 * ViewHolder tags. The two update methods swap in new contents on the UI thread, which requires an
 * Activity context.
 */
package com.bravitra.agplove53.y2014.nyjbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.common.AppLog;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookMarkAdapter extends BaseAdapter {

	public static String TAG = "BookMarkAdapter";

	LayoutInflater inflater = null;
	ArrayList<BaseVo> items = null;
	ViewHolder holder = null;
	private Context context = null;

	/**
	 * Becomes true only when the context's class is named BookMarkSort; any other class, including
	 * MainActivity, leaves it false.
	 */
	boolean isSortMode = false;
	
	SharedPreferences preferences;
	
	public BookMarkAdapter(Context context, ArrayList<BaseVo> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		
		// This preference file is read on every getView call, so changing BOOKMARKSEARCH_YN takes
		// effect the next time a row is bound.
		preferences = this.context.getSharedPreferences("pref", this.context.MODE_PRIVATE);
		
		if("MainActivity".equals(context.getClass().getSimpleName().trim())){
			isSortMode = false;
		}else if("BookMarkSort".equals(context.getClass().getSimpleName().trim())){
			isSortMode = true;
		}
	}

	private void clearReferences() {
		inflater = null;
		items = null;
		holder = null;
	}

	/**
	 * Drops the inflater, the list and the holder when the adapter is garbage collected.
	 */
	protected void finalize() throws Throwable {
		clearReferences();
		super.finalize();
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
		// Ids are positions, so they change when items are reordered or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A new row is inflated and its views are looked up once, then kept in the tag so recycled
		// rows skip findViewById.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.activity_book_mark_listview_item, parent, false);

			holder.tvViewName = (TextView) view.findViewById(R.id.tvViewName);
			
			holder.tvKey = (TextView) view.findViewById(R.id.tvKey);
			holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
			
			holder.tvArrivalTime1 = (TextView) view.findViewById(R.id.tvArrivalTime1);
			holder.tvCurrentPosition1 = (TextView) view.findViewById(R.id.tvCurrentPosition1);
			holder.tvStationName1 = (TextView) view.findViewById(R.id.tvStationName1);
			
			holder.tvArrivalTime2 = (TextView) view.findViewById(R.id.tvArrivalTime2);
			holder.tvCurrentPosition2 = (TextView) view.findViewById(R.id.tvCurrentPosition2);
			holder.tvStationName2 = (TextView) view.findViewById(R.id.tvStationName2);	
			
			holder.ivMark = (ImageView) view.findViewById(R.id.ivMark);

			holder.RL1 = (RelativeLayout) view.findViewById(R.id.RL1);
			holder.RL2 = (RelativeLayout) view.findViewById(R.id.RL2);			
			
			// Starting visibility only; the preference branch below sets both panels again on
			// every bind.
			if(isSortMode){
				holder.RL1.setVisibility(View.GONE);
				holder.RL2.setVisibility(View.GONE);				
			}else{
				holder.RL1.setVisibility(View.VISIBLE);
				holder.RL2.setVisibility(View.GONE);
			}
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tvViewName.setText(getItem(position).getViewName());

		String region = getItem(position).getRegion();
		String areaName = CommonUtil.getRegionName(region);
		
		// Empty or null fields become "" so the concatenations below never print "null". The
		// fields that follow another part carry their own " / " separator.
		String station_qr = TextUtils.isEmpty(getItem(position).getStationQr())?
							"":getItem(position).getStationQr();		
		
		String station_name = TextUtils.isEmpty(getItem(position).getStationName())?
				"":getItem(position).getStationName();

		String station_name_sum = TextUtils.isEmpty(getItem(position).getStationName())?
				"":" / "+getItem(position).getStationName();
		
		String station_area = TextUtils.isEmpty(getItem(position).getStationArea())?
				"":" / "+getItem(position).getStationArea();
		
		String station_type = TextUtils.isEmpty(getItem(position).getStationType())?
				"":" / "+CommonUtil.getStationTypeName(getItem(position).getStationType());
		
		String route_number = TextUtils.isEmpty(getItem(position).getRouteNumber())?
				"":getItem(position).getRouteNumber();
		
		String route_type = TextUtils.isEmpty(getItem(position).getRouteType())?
				"":getItem(position).getRouteType();

		String route_type_name = TextUtils.isEmpty(route_type)?"":CommonUtil.getRouteTypeName(route_type);
				
		String route_area = TextUtils.isEmpty(getItem(position).getRouteArea())?
				"":" / "+getItem(position).getRouteArea();
		
		
		// The key line format depends on the save type. For example, a routeId item with route
		// number 100 and an empty route area shows "[" + areaName + type name + "] 100". Unknown
		// types keep the recycled key text and change only the icon and color.
		if("routeId".equals(getItem(position).getSaveType())){
			holder.tvKey.setText("[" + areaName + route_type_name + "] "+ route_number+ route_area);		
			holder.ivMark.setImageResource(CommonUtil.getRouteTypeIcon(route_type));			
			holder.tvViewName.setTextColor(Color.parseColor(CommonUtil.getRouteTypeColor(route_type)));
		}else if("stationId".equals(getItem(position).getSaveType())){
			holder.tvKey.setText("[" + areaName + station_qr + "] "+ station_name+ station_area+ station_type);
			holder.ivMark.setImageResource(CommonUtil.getRegionIcon(region));
			holder.tvViewName.setTextColor(ContextCompat.getColor(context, R.color.black));
		}else if("routeId_stationId".equals(getItem(position).getSaveType())){
			holder.tvKey.setText("[" + areaName + station_qr + "] "+ route_number+ station_name_sum+ station_area+ station_type);
			holder.ivMark.setImageResource(R.drawable.ic_custom_station_route_sum);			
			holder.tvViewName.setTextColor(ContextCompat.getColor(context, R.color.black));
		}else{
			holder.ivMark.setImageResource(R.drawable.ic_custom_station_route);
			holder.tvViewName.setTextColor(ContextCompat.getColor(context, R.color.black));			
		}
		
		
		String regSelectDate = getItem(position).getRegSelectDate();
		String regDate = getItem(position).getRegDate();

		// Parses regDate with the "yyyy-MM-dd hh:mm:ss" pattern and reduces both it and today to
		// yyyyMMdd before comparing. If parsing or the comparison throws, regSelectDate keeps its
		// stored value.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");                                                                                                                           
			Date date1 = format.parse(regDate);
			String regDateStr = sdf.format(date1);
			
			Date date2 = new Date();
			String todayDateStr = sdf.format(date2);
			
			// A value of 0 gives msg_today and 1 gives msg_yesterday. A value of 2 or 3 gives the
			// number followed by msg_day_ago, so 3 becomes "3" plus that text. Any other value
			// keeps the stored date.
			int diff = (int) CommonUtil.diffOfDate(regDateStr, todayDateStr);

			// 오늘
			if (diff == 0) {
				regSelectDate = parent.getResources().getString(R.string.msg_today);
			} else if (diff == 1){
				// 어제
				regSelectDate = parent.getResources().getString(R.string.msg_yesterday);
			} else if (diff == 2){
				// ?일전
				regSelectDate = diff+parent.getResources().getString(R.string.msg_day_ago);
			} else if (diff == 3){
				// ?일전
				regSelectDate = diff+parent.getResources().getString(R.string.msg_day_ago);
			}
			
		} catch (Exception e) {
			
		}
				
		holder.tvDate.setTag(position);
		holder.tvDate.setText(regSelectDate + "\n" + getItem(position).getRegSelectTime());

		// The arrival row is shown only when the preference is "Y" (the default when it is unset),
		// the adapter is not in sort mode and the item is a routeId_stationId bookmark.
		if("Y".equals(preferences.getString("BOOKMARKSEARCH_YN", "Y"))){
			if(isSortMode){
				holder.RL1.setVisibility(View.GONE);
				holder.RL2.setVisibility(View.GONE);				
			}else{		
				if("routeId_stationId".equals(getItem(position).getSaveType())){
					holder.RL1.setVisibility(View.VISIBLE);	
					holder.RL2.setVisibility(View.GONE);
		
					if("003".equals(getItem(position).getRegion())){
						holder.RL2.setVisibility(View.GONE);
					}		
				}else{
					holder.RL1.setVisibility(View.GONE);
					holder.RL2.setVisibility(View.GONE);				
				}

				String arrivalTime1 = "";
				String currentPosition1 = "";
				String stationName1 = "";

				String arrivalTime2 = "";
				String currentPosition2 = "";
				String stationName2 = "";

				try {
					// a missing region falls through to the exception handler
					getItem(position).getRegion().hashCode();

					// Error types -777 and -888 show the item's own error message, and -999 shows
					// the loading text. Otherwise a non-empty arrival time builds the full arrival
					// line, and anything else shows the no-arrival-info text.
					if ("-777".equals(getItem(position).getErrorType1())) {
						currentPosition1 = getItem(position).getErrorMessage1();
					} else if ("-888".equals(getItem(position).getErrorType1())) {
						currentPosition1 = getItem(position).getErrorMessage1();
					} else if ("-999".equals(getItem(position).getErrorType1())) {
						currentPosition1 = parent.getResources().getString(
								R.string.msg_dataing);
					} else if (!TextUtils.isEmpty(getItem(position)
							.getArrivalTime1())) {
						// The brackets span two views: currentPosition1 opens with " [ " and
						// stationName1 closes with " ]", so together they read as one bracketed
						// phrase even when a part is empty.
						stationName1 = getItem(position).getStationName1();

						if (TextUtils.isEmpty(stationName1)) {
							stationName1 = " " + "]";
						} else {
							stationName1 = stationName1 + " " + "]";
						}

						if (TextUtils
								.isEmpty(getItem(position).getCurrentPosition1())) {
							currentPosition1 = " " + "[" + " ";
						} else {
							currentPosition1 = " "
									+ "[ "
									+ getItem(position).getCurrentPosition1()
											+ parent.getResources().getString(R.string.msg_before_station);
						}

						// The arrival time is followed by the minute string; for example "5"
						// becomes "5" plus that suffix.
						arrivalTime1 = getItem(position).getArrivalTime1()
								+ parent.getResources()
										.getString(R.string.msg_minute);
					} else {
						stationName1 = "";
						currentPosition1 = parent.getResources().getString(
								R.string.msg_arrive_no_info);  
						arrivalTime1 = "";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				AppLog.i(TAG,
						"BookMarkAdapter.java | getView (line 483) | "
								+ arrivalTime1 + " : " + currentPosition1 + " : "
								+ stationName1 + " : "
								+ getItem(position).getIsLast1() + " : "
								+ getItem(position).getRouteNumber());

				// The second-row texts are written as the empty strings set above.
				holder.tvArrivalTime1.setText(arrivalTime1);
				holder.tvCurrentPosition1.setText(currentPosition1);
				holder.tvStationName1.setText(stationName1);

				holder.tvArrivalTime2.setText(arrivalTime2);
				holder.tvCurrentPosition2.setText(currentPosition2);
				holder.tvStationName2.setText(stationName2);
			}
		}else{
			holder.RL1.setVisibility(View.GONE);
			holder.RL2.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		AppLog.i(TAG, "BookMarkAdapter.java | notifyDataSetChanged (line 498) | Abcd");
	}		

	/**
	 * Runs on the UI thread by casting the context to Activity, so any other context throws
	 * ClassCastException. Because items is cleared before copying, newItems must be a different
	 * list object than items.
	 */
	public void updateArrayList(final ArrayList<BaseVo> newItems) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				items.clear();
				items.addAll(newItems);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Same replacement as updateArrayList, but it calls notifyDataSetInvalidated instead of
	 * notifyDataSetChanged.
	 */
	public void updateArrayListSort(final ArrayList<BaseVo> newItems) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				items.clear();
				items.addAll(newItems);
				notifyDataSetInvalidated();
			}
		});
	}

	class ViewHolder {
		public TextView tvViewName = null;
		public TextView tvKey = null;
		public TextView tvDate = null;		
		public TextView tvArrivalTime1 = null;
		public TextView tvCurrentPosition1 = null;
		public TextView tvStationName1 = null;
		public TextView tvArrivalTime2 = null;
		public TextView tvCurrentPosition2 = null;
		public TextView tvStationName2 = null;
		public ImageView ivMark = null;
		public RelativeLayout RL1 = null;
		public RelativeLayout RL2 = null;
		public ImageView drag_handle = null;
	}
}
