/*
 * Feeds a sticky-header list of bus routes at one station, grouping rows into sections by trimmed
 * route type. The constructor and both update methods rebuild sectionStarts and sectionTitles from
 * items. The header and section methods only read these arrays, so sections follow runs of equal
 * route types and assume the list is already ordered by type. getView builds the texts for each
 * row's first and second bus. The region code picks which fields are used and how they are
 * formatted. It then greys empty entries and tints the row whose route id equals
 * StationReal.S_ROUTE_ID_DIFF.
 */
package com.bravitra.agplove53.y2014.nyjbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.StationReal;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StationRealAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

	public static String TAG = "StationRealAdapter";

	LayoutInflater inflater = null;
	ArrayList<BaseVo> items = null;

	/**
	 * A single holder field shared by all getView calls; each call overwrites it with the current
	 * row's holder before using it, so it only ever means "the row being bound now".
	 */
	ItemViewHolder holder = null;

	/**
	 * Names longer than nameMaxLength are cut to nameCutLength characters plus "..", e.g. a
	 * 12-character name becomes 9 characters + ".." = 11. Regions 003 and the default path add 5
	 * to both limits.
	 */
	int nameMaxLength = 10;
	int nameCutLength = nameMaxLength - 1;

	/**
	 * Index of the first item of each run of equal trimmed route types, with sectionTitles
	 * parallel to it. Both stay null if the list was empty at construction, and keep their old
	 * values when an update delivers an empty list.
	 */
	private int[] sectionStarts;
	private String[] sectionTitles;

	private Context context;
	
	/**
	 * Keeps the caller's list object itself; the update methods later clear and refill that same
	 * object.
	 */
	public StationRealAdapter(Context c, ArrayList<BaseVo> items) {
		this.inflater = LayoutInflater.from(c);
		this.items = items;
		this.context = c;
		// Sections are only computed for a non-empty list because computeSectionStarts reads item
		// 0 unconditionally.
		if(this.items.size() > 0){
			this.sectionStarts = computeSectionStarts();
			this.sectionTitles = computeSectionTitles();
		}
	}

	/**
	 * Called only from finalize; drops the inflater, list and holder references.
	 */
	private void releaseReferences() {
		this.inflater = null;
		this.items = null;
		this.holder = null;
	}
	
	
	/**
	 * Records index 0, then every index whose trimmed route type differs from the previous item's.
	 * For example, types A,A,B,B,A give [0,2,4], so a type that reappears later forms a second
	 * section.
	 */
	private int[] computeSectionStarts() {
		List<Integer> result = new ArrayList<Integer>();
		String currentRouteType = items.get(0).getRouteType().trim();

		result.add(0);

		for (int i = 1; i < items.size(); i++) {
			if (!items.get(i).getRouteType().trim().equals(currentRouteType)) {
				currentRouteType = items.get(i).getRouteType().trim();
				result.add(i);
			}
		}

		// Convert List<Integer> to int[]
		int[] arrResult = new int[result.size()];
		for (int j = 0; j < result.size(); j++) {
			arrResult[j] = result.get(j);
		}

		return arrResult;
	}

	/**
	 * Each title is CommonUtil.getRouteTypeName of the trimmed route type of that section's first
	 * item, the same text getHeaderView shows.
	 */
	private String[] computeSectionTitles() {
		String[] result = new String[sectionStarts.length];

		for (int i = 0; i < sectionStarts.length; i++) {
			result[i] = CommonUtil
					.getRouteTypeName(items.get(sectionStarts[i]).getRouteType()
							.trim());
		}

		return result;
	}
	
	@Override
	protected void finalize() throws Throwable {
		releaseReferences();
		super.finalize();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Rows with equal route types get the same header id. A route type that is not a decimal
	 * integer makes Integer.parseInt throw NumberFormatException.
	 */
	@Override
	public long getHeaderId(int position) {
		return Integer.parseInt(getItem(position).getRouteType().trim());
	}

	/**
	 * Reuses a recycled header through its HeaderViewHolder tag. The header text is recomputed on
	 * every call from the row's own route type, so it never relies on sectionTitles.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderViewHolder holder;

		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.list_header, parent, false);
			holder.headerText = (TextView) convertView
					.findViewById(R.id.tvHeader);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		String headerText = CommonUtil.getRouteTypeName(getItem(position)
				.getRouteType().trim());
		holder.headerText.setText(headerText);

		return convertView;
	}

	@Override
	public BaseVo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clamps the index into range before the lookup. With starts [0,2,4], index 5 becomes 2 and
	 * returns 4, and index -1 becomes 0 and returns 0. Needs sectionStarts to have been computed
	 * from a non-empty list.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex >= sectionStarts.length) {
			sectionIndex = sectionStarts.length - 1;
		}
		else if (sectionIndex < 0) {
			sectionIndex = 0;
		}
		
		return sectionStarts[sectionIndex];
	}

	/**
	 * Linear scan returning the section before the first start that exceeds position. With
	 * [0,2,4], position 3 stops at start 4 and returns 1. Position 5 finds no larger start and
	 * returns the last section, 2.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < sectionStarts.length; i++) {
			if (position < sectionStarts[i]) {
				return i - 1;
			}
		}
		return sectionStarts.length - 1;
	}

	@Override
	public Object[] getSections() {
		return sectionTitles;
	}


	/**
	 * Binds one row. It collects every text into local strings first, chosen by region, then
	 * writes them all to the holder views. After that it sets the title, interval, destination,
	 * colours and background.
	 */
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		// A new row is inflated only when there is no recycled view. Its child views are looked up
		// once and cached in the tag.
		if (convertView == null) {

			holder = new ItemViewHolder();

			convertView = inflater.inflate(
					R.layout.activity_station_real_listview_item, parent,
					false);

			holder.RL = (RelativeLayout)convertView.findViewById(R.id.RL);
			holder.tvRouteNumber = (TextView) convertView
					.findViewById(R.id.tvRouteNumber);
			holder.tvRouteNumberSub = (TextView) convertView
					.findViewById(R.id.tvRouteNumberSub);

			holder.tvStationName1 = (TextView) convertView
					.findViewById(R.id.tvStationName1);
			holder.tvStationName2 = (TextView) convertView
					.findViewById(R.id.tvStationName2);

			holder.tvRemainSeat1 = (TextView) convertView
					.findViewById(R.id.tvRemainSeat1);
			holder.tvRemainSeat2 = (TextView) convertView
					.findViewById(R.id.tvRemainSeat2);

			holder.tvInterval = (TextView) convertView
					.findViewById(R.id.tvInterval);
			holder.tvStationName = (TextView) convertView
					.findViewById(R.id.tvStationName);
			holder.tvRouteDestName = (TextView) convertView
					.findViewById(R.id.tvRouteDestName);

			holder.tvCurrentPosition1 = (TextView) convertView
					.findViewById(R.id.tvCurrentPosition1);
			holder.tvArrivalTime1 = (TextView) convertView
					.findViewById(R.id.tvArrivalTime1);
			holder.tvRouteCategory1 = (TextView) convertView
					.findViewById(R.id.tvRouteCategory1);
			holder.tvIsLast1 = (TextView) convertView.findViewById(R.id.tvIsLast1);

			holder.tvCurrentPosition2 = (TextView) convertView
					.findViewById(R.id.tvCurrentPosition2);
			holder.tvArrivalTime2 = (TextView) convertView
					.findViewById(R.id.tvArrivalTime2);
			holder.tvRouteCategory2 = (TextView) convertView
					.findViewById(R.id.tvRouteCategory2);
			holder.tvIsLast2 = (TextView) convertView.findViewById(R.id.tvIsLast2);

			convertView.setTag(holder);

		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		holder.tvRouteNumber.setText(getItem(position).getRouteNumber());
		// The route number colour comes from CommonUtil.getRouteTypeColor. Color.parseColor throws
		// IllegalArgumentException if that string is not a colour it can parse.
		holder.tvRouteNumber.setTextColor(Color.parseColor(CommonUtil.getRouteTypeColor(getItem(position).getRouteType())));
		holder.tvRouteNumberSub.setText(getItem(position).getRouteNumberSub());

		// setting Holder data
		String stationName1Text = "";

		// All texts start empty, so anything a region branch leaves unset clears the recycled view
		// instead of showing the previous row's value.
		String currentPosition1Text = "";

		String remainSeat1Text = "";

		String isLast1Text = "";
		String arrivalTime1Text = "";

		String routeCategory1Text = "";
		String stationName2Text = "";

		String currentPosition2Text = "";
		String remainSeat2Text = "";

		String isLast2Text = "";
		String arrivalTime2Text = "";

		String routeCategory2Text = "";

		// A switch on a String throws NullPointerException when the region is null. Regions
		// without a case fall through to the common part below.
		switch (getItem(position).getRegion()) {
		case "001":
			// Region 001: an isLast value of "-1" or "-2" puts only a status message in the
			// position text. Name and arrival time stay empty, which later greys the position
			// text.
			if ("-1".equals(getItem(position).getIsLast1())) {
				// 기점 대기(회차지 출발)
				currentPosition1Text = parent.getResources().getString(
						R.string.msg_route_start_stand_by);
			} else if ("-2".equals(getItem(position).getIsLast1())) {
				// 종점 도착
				currentPosition1Text = parent.getResources().getString(
						R.string.msg_route_end);
			} else {
				// 첫번째 버스
				String tempbus1 = getItem(position).getStationName1();
				// The first bus name opens with "[ " only when it is non-empty. The closing " ]"
				// is added only together with the current-position text.
				stationName1Text = "";
				if (!TextUtils.isEmpty(tempbus1)) {
					stationName1Text = stationName1Text
							+ "[ "
							+ ((tempbus1.length() > nameMaxLength) ? (tempbus1
									.substring(0, nameCutLength) + "..")
									: tempbus1);
				}

				if (!TextUtils.isEmpty(getItem(position).getCurrentPosition1())) {

					currentPosition1Text = ""
							+ " | "
							+ getItem(position).getCurrentPosition1()
							+ parent.getResources().getString(
									R.string.msg_place_before) + " ]";
				}

				// Region 001 times are given in seconds and converted by
				// CommonUtil.parserSecondtoTime.
				arrivalTime1Text = CommonUtil.parserSecondtoTime(getItem(
						position).getArrivalTime1());

			}
			// 두번째 버스
			if ("-1".equals(getItem(position).getIsLast2())) {
				// 기점 대기(회차지 출발)
				currentPosition2Text = parent.getResources().getString(
						R.string.msg_route_start_stand_by);
			} else if ("-2".equals(getItem(position).getIsLast2())) {
				// 종점 도착
				currentPosition2Text = parent.getResources().getString(
						R.string.msg_route_end);
			} else {

				String tempbus1 = getItem(position).getStationName2();

				// For the second bus "[ " is always written. The position text, or " ] " when
				// there is none, closes the bracket.
				stationName2Text = "[ ";
				if (!TextUtils.isEmpty(tempbus1)) {

					stationName2Text = stationName2Text
							+ ((tempbus1.length() > nameMaxLength) ? (tempbus1
									.substring(0, nameCutLength) + "..")
									: tempbus1);
				}

				if (!TextUtils.isEmpty(getItem(position).getCurrentPosition2())) {
					currentPosition2Text = ""
							+ " | "
							+ getItem(position).getCurrentPosition2()
							+ parent.getResources().getString(
									R.string.msg_place_before) + " ]";
				} else {
					currentPosition2Text = " ] ";
				}

				arrivalTime2Text = CommonUtil.parserSecondtoTime(getItem(
						position).getArrivalTime2());

			}
			break;
		// Region 002 keys each bus on its current position. With none, only the no-info message is
		// set. Otherwise the arrival time is shown as given plus the minute suffix, with no
		// conversion.
		case "002":
			// 첫번째 버스
			if (TextUtils.isEmpty(getItem(position).getCurrentPosition1())) {
				// 정보 없음
				currentPosition1Text = parent.getResources().getString(
						R.string.msg_arrive_no_info);

			} else {
				// 있음
				String tempbus1 = getItem(position).getStationName1();

				stationName1Text = "[ ";
				if (!TextUtils.isEmpty(tempbus1)) {

					stationName1Text = stationName1Text
							+ ((tempbus1.length() > nameMaxLength) ? (tempbus1
									.substring(0, nameCutLength) + "..")
									: tempbus1);
				}

				if (!TextUtils.isEmpty(getItem(position).getCurrentPosition1())) {

					currentPosition1Text = ""
							+ " | "
							+ getItem(position).getCurrentPosition1()
							+ parent.getResources().getString(
									R.string.msg_place_before) + " ]";
				}

				arrivalTime1Text = getItem(position).getArrivalTime1()
						+ parent.getResources().getString(R.string.msg_minute);

			}
			// 두번째 버스
			if (TextUtils.isEmpty(getItem(position).getCurrentPosition2())) {
				// 없음
				currentPosition2Text = parent.getResources().getString(
						R.string.msg_arrive_no_info);
			} else {

				String tempbus1 = getItem(position).getStationName2();

				stationName2Text = "[ ";
				if (!TextUtils.isEmpty(tempbus1)) {

					stationName2Text = stationName2Text
							+ ((tempbus1.length() > nameMaxLength) ? (tempbus1
									.substring(0, nameCutLength) + "..")
									: tempbus1);
				}

				if (!TextUtils.isEmpty(getItem(position).getCurrentPosition2())) {
					currentPosition2Text = ""
							+ " | "
							+ getItem(position).getCurrentPosition2()
							+ parent.getResources().getString(
									R.string.msg_place_before) + " ]";
				} else {
					currentPosition2Text = " ] ";
				}

				arrivalTime2Text = getItem(position).getArrivalTime2()
						+ parent.getResources().getString(R.string.msg_minute);
			}
			break;
		// Region 003 handles only the first bus, keyed on arrivalTime1. Its result goes into
		// arrivalTime2Text, so it appears in the second bus's time view. Names are cut above 15
		// characters to 14 plus "..".
		case "003":
			// 첫번째 버스
			if (TextUtils.isEmpty(getItem(position).getArrivalTime1())) {
				// 정보 없음
				arrivalTime2Text = parent.getResources().getString(
						R.string.msg_arrive_no_info);
			} else {
				// 있음
				String tempbus1 = getItem(position).getStationName1();

				stationName1Text = "[ ";
				if (!TextUtils.isEmpty(tempbus1)) {

					stationName1Text = stationName1Text
							+ ((tempbus1.length() > nameMaxLength + 5) ? (tempbus1
									.substring(0, nameCutLength + 5) + "..")
									: tempbus1) + " ]";
				}

				// The raw arrival value is shown without a unit suffix.
				arrivalTime2Text = getItem(position).getArrivalTime1();

			}
			break;
		}
		// common part
		if ("001".equals(getItem(position).getRegion()) || "002".equals(getItem(position).getRegion())
				|| "003".equals(getItem(position).getRegion())) {
			// regions 001, 002 and 003 keep the text built in the switch
		} else if (TextUtils.isEmpty(getItem(position).getArrivalTime1())) {
			// For other regions with no first arrival time, the no-info message goes into the
			// station name view and the position and time texts are cleared.
			stationName1Text = parent.getResources().getString(
					R.string.msg_arrive_no_info);
			currentPosition1Text = "";
			arrivalTime2Text = "";
		} else {
			String tempbus2 = getItem(position).getStationName1();

			stationName1Text = "";
			if (!TextUtils.isEmpty(tempbus2)) {
				stationName1Text = stationName1Text
						+ "[ "
						+ ((tempbus2.length() > nameMaxLength + 5) ? (tempbus2
								.substring(0, nameCutLength + 5) + "..")
								: tempbus2) + " ]";
			}

			// Runs for every region without a case in the switch, and replaces stationName1Text,
			// currentPosition1Text and arrivalTime2Text, so whatever the switch put in those three
			// is not shown. Names here are cut above 15 characters to 14 plus "..", giving 16.
			currentPosition1Text = "";
			if (!TextUtils.isEmpty(getItem(position).getCurrentPosition1())) {
				// These regions use the msg_before_station suffix, whereas 001 and 002 use
				// msg_place_before.
				currentPosition1Text = "[ "
						+ getItem(position).getCurrentPosition1()
						+ parent.getResources().getString(
								R.string.msg_before_station) + " ]";
			}

			arrivalTime2Text = getItem(position).getArrivalTime1()
					+ parent.getResources().getString(R.string.msg_minute);
		}

		// Only the exact value "1" marks the last run or a low-floor bus; any other value,
		// including null, leaves the text empty.
		if ("1".equals(getItem(position).getIsLast1())) {
			isLast1Text = "[ " + context.getResources().getString(R.string.msg_last_route) + " ] ";	
		}
		if ("1".equals(getItem(position).getIsLast2())) {
			isLast2Text = "[ "  + context.getResources().getString(R.string.msg_last_route) + " ] ";	
		}
		
		if ("1".equals(getItem(position).getRouteCategory1())) {
			routeCategory1Text = "[ "  + context.getResources().getString(R.string.msg_low_floor) + " ] ";
		}
		
		if ("1".equals(getItem(position).getRouteCategory2())) {
			routeCategory2Text = "[ "  + context.getResources().getString(R.string.msg_low_floor) + " ] ";
		}
		
		// Seat counts of "0" or "-1" show nothing. Any other non-empty value is shown as "[n" plus
		// the short seat suffix "] ", e.g. "3" gives "[3…] ".
		if (!TextUtils.isEmpty(getItem(position).getRemainSeatCnt1())) {
			switch(getItem(position).getRemainSeatCnt1()){
			case "0":
			case "-1":
				break;
			default:
				remainSeat1Text = "[" + getItem(position).getRemainSeatCnt1()+ context.getResources().getString(R.string.msg_empty_seat_short) + "] ";
				break;
			}
		}
		
		if (!TextUtils.isEmpty(getItem(position).getRemainSeatCnt2())) {
			switch(getItem(position).getRemainSeatCnt2()){
			case "0":
			case "-1":
				break;
			default:
				remainSeat2Text = "[" + getItem(position).getRemainSeatCnt2() + context.getResources().getString(R.string.msg_empty_seat_short) +"] ";
				break;
			}
		}
		// set data to ui
		
		holder.tvArrivalTime1.setText(arrivalTime1Text);
		// Every view is set on each call, even to an empty string, so recycled rows carry nothing
		// over.
		holder.tvCurrentPosition1.setText(currentPosition1Text);
		holder.tvStationName1.setText(stationName1Text);		
		holder.tvRemainSeat1.setText(remainSeat1Text);
		holder.tvRouteCategory1.setText(routeCategory1Text);
		holder.tvIsLast1.setText(isLast1Text);
		holder.tvArrivalTime2.setText(arrivalTime2Text);
		holder.tvCurrentPosition2.setText(currentPosition2Text);
		holder.tvStationName2.setText(stationName2Text);
		holder.tvRemainSeat2.setText(remainSeat2Text);
		holder.tvRouteCategory2.setText(routeCategory2Text);
		holder.tvIsLast2.setText(isLast2Text);
		
		
		// Regions 001 and 002 leave the route title empty. Others build it from start and last
		// stations: "A" and "B" give "[ A ~ B ] ", and only a last station gives "[ ~ B ] ".
		String currentStartText = "";
		String currentLastText = "";
		String currentTitleText = "";
		
		switch (getItem(position).getRegion()) {
		case "001":
		case "002":	
			break;
		case "003":
			if (TextUtils.isEmpty(getItem(position).getStartStation())) {
				currentStartText = "";
			} else {
				currentStartText = getItem(position).getStartStation() + " ";
			}
			if (TextUtils.isEmpty(getItem(position).getLastStation())) {
				currentLastText = "";
			} else {
				currentLastText = "~ " + getItem(position).getLastStation();
			}
			currentTitleText = currentStartText + currentLastText;
			break;
		default:
			if (TextUtils.isEmpty(getItem(position).getStartStation())) {
				currentStartText = "";
			} else {
				currentStartText = getItem(position).getStartStation() + " ";
			}
			if (TextUtils.isEmpty(getItem(position).getLastStation())) {
				currentLastText = "";
			} else {
				currentLastText = "~ " + getItem(position).getLastStation();
			}
			currentTitleText = currentStartText + currentLastText;
			break;
		}
		if (!TextUtils.isEmpty(currentStartText) || !TextUtils.isEmpty(currentLastText)) {
			holder.tvStationName.setText("[ " + currentTitleText + " ] ");
		} else {
			holder.tvStationName.setText("");
		}
		
		
		
		
		
		
		String currentIntervalText = "";
		String currentDestNameText = "";
		
		// An empty or "0" weekday interval shows the no-interval message. Otherwise it shows the
		// label, " : ", the value and the minute suffix.
		String noRouteIntervalText = parent.getResources().getString(R.string.msg_no_route_interval);
		String weekDaysInterval = getItem(position).getWeekInterval();

		if (TextUtils.isEmpty(weekDaysInterval) || "0".equals(weekDaysInterval)) {
			currentIntervalText = noRouteIntervalText;
		} else {
			currentIntervalText = parent.getResources().getString(R.string.msg_route_interval) + " : " + getItem(position).getWeekInterval() + parent.getResources().getString(R.string.msg_minute);
		}
		holder.tvInterval.setText(currentIntervalText);
		
		
		// A destination over 10 characters is cut to 9 plus ".." and loses the direction suffix. A
		// shorter one gets a space and the direction suffix. Both forms start with two spaces.
		String tempBus2 = getItem(position).getRouteDestName();
		String tempBusText = "";
		if (TextUtils.isEmpty(tempBus2)) {
			tempBusText = "";
		} else if (tempBus2.length() > nameMaxLength) {
			// sliceText
			tempBusText = "  " + tempBus2.substring(0, nameCutLength) + "..";
		} else {
			tempBusText = "  " + tempBus2 + " " + parent.getResources().getString(R.string.msg_direction);
		}
		currentDestNameText = tempBusText;
		holder.tvRouteDestName.setText(currentDestNameText);
		
		
		
		
		// Greys station name 1 when arrivalTime2Text is empty. Region 003 and the default path
		// store the first bus's time there, so for them this tracks the first bus.
		if("".equals(arrivalTime2Text)){
			holder.tvStationName1.setTextColor(Color.parseColor("#ffABABAB"));
		}else{
			holder.tvStationName1.setTextColor(Color.parseColor("#FF000000"));
		}
			
		switch (getItem(position).getRegion()) {
		// For regions 001 and 002 each position text is greyed when its own bus has no arrival
		// time, as with the "-1"/"-2" statuses in region 001.
		case "001":
			if("".equals(arrivalTime1Text)){
				holder.tvCurrentPosition1.setTextColor(Color.parseColor("#ffABABAB"));
			}else{
				holder.tvCurrentPosition1.setTextColor(Color.parseColor("#FF000000"));
			}
			
			if("".equals(arrivalTime2Text)){
				holder.tvCurrentPosition2.setTextColor(Color.parseColor("#ffABABAB"));
			}else{
				holder.tvCurrentPosition2.setTextColor(Color.parseColor("#FF000000"));
			}		
			break;
		case "002":
			if("".equals(arrivalTime1Text)){
				holder.tvCurrentPosition1.setTextColor(Color.parseColor("#ffABABAB"));
			}else{
				holder.tvCurrentPosition1.setTextColor(Color.parseColor("#FF000000"));
			}
			
			if("".equals(arrivalTime2Text)){
				holder.tvCurrentPosition2.setTextColor(Color.parseColor("#ffABABAB"));
			}else{
				holder.tvCurrentPosition2.setTextColor(Color.parseColor("#FF000000"));
			}		
			break;
		case "003":
			if("".equals(arrivalTime2Text)){
				holder.tvStationName1.setTextColor(Color.parseColor("#ffABABAB"));
			}else{
				holder.tvStationName1.setTextColor(Color.parseColor("#FF000000"));
			}
			break;
		}
		
		String tempSId = "";
		// StationReal.S_ROUTE_ID_DIFF is read on every bind. The row whose route id matches it
		// gets the same blue at alpha 0x33. All other rows get alpha 0x00, fully transparent.
		// Setting the background in every branch resets recycled rows.
		if (TextUtils.isEmpty(StationReal.S_ROUTE_ID_DIFF)) {
			tempSId = "";
		} else {
			tempSId = StationReal.S_ROUTE_ID_DIFF;
		}
		
		
		// change background
		if (TextUtils.isEmpty(tempSId)) {
			holder.RL.setBackgroundColor(Color.parseColor("#004e8ae3"));
		} else if (tempSId.equals(getItem(position).getRouteId())) {
			holder.RL.setBackgroundColor(Color.parseColor("#334e8ae3"));
		} else {
			holder.RL.setBackgroundColor(Color.parseColor("#004e8ae3"));

		}
		
		return convertView;
	}

	/**
	 * Posts the swap to the UI thread, so context must be an Activity or the cast throws
	 * ClassCastException. The adapter's list is cleared before copying, so passing that same list
	 * object leaves the adapter empty. Sections are recomputed only for a non-empty result.
	 */
	public void updateArrayList(final ArrayList<BaseVo> items) {

		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				StationRealAdapter.this.items.clear();
				StationRealAdapter.this.items.addAll(items);
				StationRealAdapter.this.notifyDataSetChanged();
				if(StationRealAdapter.this.items.size() > 0){
					StationRealAdapter.this.sectionStarts = computeSectionStarts();
					StationRealAdapter.this.sectionTitles = computeSectionTitles();
				}
				
			}
		});
	}

	/**
	 * Same swap as updateArrayList, but it signals observers with notifyDataSetInvalidated instead
	 * of notifyDataSetChanged.
	 */
	public void updateArrayListUp(final ArrayList<BaseVo> items) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				StationRealAdapter.this.items.clear();
				StationRealAdapter.this.items.addAll(items);
				StationRealAdapter.this.notifyDataSetInvalidated();
				if(StationRealAdapter.this.items.size() > 0){
					StationRealAdapter.this.sectionStarts = computeSectionStarts();
					StationRealAdapter.this.sectionTitles = computeSectionTitles();
				}
			}
		});
	}


	/**
	 * One instance per inflated row view, stored as its tag, so findViewById runs only when a row
	 * is first inflated.
	 */
	class ItemViewHolder {
		public RelativeLayout RL = null;

		public TextView tvRouteNumber = null;
		public TextView tvRouteNumberSub = null;

		public TextView tvStationName1 = null;
		public TextView tvStationName2 = null;

		public TextView tvRemainSeat1 = null;
		public TextView tvRemainSeat2 = null;

		public TextView tvInterval = null;
		public TextView tvStationName = null;
		public TextView tvRouteDestName = null;

		public TextView tvCurrentPosition1 = null;
		public TextView tvArrivalTime1 = null;
		public TextView tvRouteCategory1 = null;
		public TextView tvIsLast1 = null;

		public TextView tvCurrentPosition2 = null;
		public TextView tvArrivalTime2 = null;
		public TextView tvRouteCategory2 = null;
		public TextView tvIsLast2 = null;
	}

	/**
	 * Stored as the tag of each inflated header view. getHeaderView reads only headerText.
	 */
	class HeaderViewHolder {
		TextView headerText;
		View rootView;
	}
}
