/*
 * Keeps its own copy of the rows and binds each one as a station row with a region icon, name,
 * bracketed region and stop number, area and stop type. History rows also show when the entry was
 * used, as a relative day label or the stored date, with the stored time on the line below. As a
 * StickyListHeadersAdapter it gives each row a header id and a header view; neighbouring rows with
 * the same id share one header, titled either with the search-history label or with the region
 * name.
 */
package com.bravitra.agplove53.y2014.nyjbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Station search results and station history (StationFragment, ScheduleDialogList,
 * WidgetStationSetting). History rows (with a regSelectDate) share one header; other rows are
 * grouped by region, in the order the queries return them.
 */
public class StationAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	public static String TAG = "StationAdapter";
	LayoutInflater inflater = null;
	/**
	 * Starts empty and is filled by copying, so the constructor's list and this one are separate.
	 * In this class, only updateArrayList changes it afterwards.
	 */
	ArrayList<BaseVo> items = new ArrayList<BaseVo>();
	/**
	 * Must be an Activity, because updateArrayList casts it to post work to the UI thread.
	 */
	private Context context;

	public StationAdapter(Context c, ArrayList<BaseVo> items) {
		inflater = LayoutInflater.from( c );
		this.items.addAll( items );
		this.context = c;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public BaseVo getItem(int index) {
		return items.get( index );
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * History rows share id 0. Others use 1000 + the numeric region code ("008" gives 1008), or
	 * the code's hash when it is not numeric.
	 */
	@Override
	public long getHeaderId(int position) {
		// Any row with a regSelectDate counts as history whatever its region, so history rows are
		// tested first.
		if ( !TextUtils.isEmpty( getItem( position ).getRegSelectDate() ) ) {
			return 0;
		}
		// A null region becomes "" and spaces are trimmed, so " 008 " and "008" get the same
		// header. An empty region fails the parse and takes the hash branch.
		String region = TextUtils.isEmpty( getItem( position ).getRegion() ) ? "" : getItem( position ).getRegion().trim();
		try {
			// The 1000 offset keeps numeric regions away from the history id 0; "000" gives 1000
			// and "001" gives 1001.
			return 1000 + Integer.parseInt( region );
		} catch ( NumberFormatException e ) {
			return region.hashCode();
		}
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if ( convertView == null ) {
			convertView = inflater.inflate( R.layout.list_header, parent, false );
		}
		TextView tvHeader = (TextView) convertView.findViewById( R.id.tvHeader );
		// Uses the same regSelectDate test as getHeaderId, so each header's title matches the
		// group its id selects.
		if ( TextUtils.isEmpty( getItem( position ).getRegSelectDate() ) ) {
			tvHeader.setText( CommonUtil.getRegionName( getItem( position ).getRegion() ) );
		} else {
			tvHeader.setText( R.string.msg_search_history );
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StationItemHolder holder;
		if ( convertView == null ) {
			holder = new StationItemHolder();
			convertView = inflater.inflate( R.layout.activity_station_listview_item, parent, false );
			holder.ivRegion = (ImageView) convertView.findViewById( R.id.ivRegion );
			holder.tvStationName = (TextView) convertView.findViewById( R.id.tvStationName );
			holder.tvStationQr = (TextView) convertView.findViewById( R.id.tvStationQr );
			holder.tvStationArea = (TextView) convertView.findViewById( R.id.tvStationArea );
			holder.tvStationType = (TextView) convertView.findViewById( R.id.tvStationType );
			holder.tvUpdateDate = (TextView) convertView.findViewById( R.id.tvUpdateDate );
			convertView.setTag( holder );
		} else {
			holder = (StationItemHolder) convertView.getTag();
		}

		BaseVo item = getItem( position );
		// A null or empty stop number leaves only the region name in the brackets, e.g. region
		// "001" gives "[ 서울 ]".
		String stationQr = TextUtils.isEmpty( item.getStationQr() ) ? "" : item.getStationQr();
		// getRegionIcon falls back to the "etc" icon for unknown regions, so a drawable is always
		// set.
		holder.ivRegion.setImageResource( CommonUtil.getRegionIcon( item.getRegion() ) );
		holder.tvStationName.setText( TextUtils.isEmpty( item.getStationName() ) ? "" : item.getStationName() );
		holder.tvStationQr.setText( "[ " + CommonUtil.getRegionName( item.getRegion() ) + stationQr + " ]" );
		holder.tvStationArea.setText( TextUtils.isEmpty( item.getStationArea() ) ? "" : item.getStationArea() );
		holder.tvStationType.setText( CommonUtil.getStationTypeName( item.getStationType() ) );

		if ( TextUtils.isEmpty( item.getRegSelectDate() ) ) {
			// Non-history rows clear the text, so a recycled history row does not leave its date
			// behind.
			holder.tvUpdateDate.setText( "" );
		} else {
			// Same rule as RouteAdapter: 0 to 3 days old become today, yesterday or "N days ago";
			// otherwise, or when regDate does not parse, regSelectDate is shown.
			String strDateText = item.getRegSelectDate();
			try {
				// regDate is read as "yyyy-MM-dd HH:mm:ss", and both it and now are cut to
				// "yyyyMMdd", so only calendar dates count: an entry at 23:50 viewed at 00:10 the
				// next day gives days 1.
				SimpleDateFormat spf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
				SimpleDateFormat spfRes = new SimpleDateFormat( "yyyyMMdd" );
				Date dt = spf.parse( item.getRegDate() );
				long days = CommonUtil.diffOfDate( spfRes.format( dt ), spfRes.format( new Date() ) );
				// For example, days 2 gives "2" followed by the day-ago label. A negative count or
				// a count over 3 keeps regSelectDate.
				if ( days == 0 ) {
					strDateText = context.getString( R.string.msg_today );
				} else if ( days == 1 ) {
					strDateText = context.getString( R.string.msg_yesterday );
				} else if ( days == 2 || days == 3 ) {
					strDateText = days + context.getString( R.string.msg_day_ago );
				}
			} catch ( Exception e ) {
			}
			// A null or malformed regDate throws inside the try, and the text stays regSelectDate;
			// the time always goes on a second line.
			holder.tvUpdateDate.setText( strDateText + "\n" + item.getRegSelectTime() );
		}
		return convertView;
	}

	/**
	 * Runs on the UI thread. The list is copied first, since callers may pass a list they clear or
	 * replace afterwards.
	 */
	public void updateArrayList( final ArrayList<BaseVo> newList ) {
		final ArrayList<BaseVo> snapshot = new ArrayList<BaseVo>( newList );
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				items.clear();
				items.addAll( snapshot );
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Created once per inflated row and stored in its tag, so recycled rows skip the view lookups.
	 */
	class StationItemHolder {
		ImageView ivRegion;
		TextView tvStationName;
		TextView tvStationQr;
		TextView tvStationArea;
		TextView tvStationType;
		TextView tvUpdateDate;
	}
}
