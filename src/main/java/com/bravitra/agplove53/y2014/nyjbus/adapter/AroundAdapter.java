/*
 * Feeds a list of nearby stops, held as BaseVo items, into an Android list view, and opens a map
 * screen for a stop when either of its two icons is tapped. getView inflates or recycles a row,
 * keeps the row's child views in an AroundViewHolder stored as the row tag, and fills them from
 * the item at that position, with empty fields shown as blank text. Both icon listeners call
 * startActivity, which copies the item's fields into Intent extras for GoogleMapView. The Context
 * given to the constructor must be an Activity, because startActivity and updateArrayList cast it
 * to one.
 */
package com.bravitra.agplove53.y2014.nyjbus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.GoogleMapView;
import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;

/**
 * 목록 클래스
 */
public class AroundAdapter extends BaseAdapter {
	public static String TAG = "MyAroundAdapter";
	/**
	 * Used for string resources and, cast to Activity, for starting the map screen and for posting
	 * list updates to the UI thread.
	 */
	private Context context = null;
	LayoutInflater inflater = null;
	/**
	 * The constructor stores the caller's list itself, so updateArrayList clears and refills that
	 * same list object.
	 */
	ArrayList<BaseVo> items = new ArrayList<BaseVo>();
	/**
	 * Shared by every getView call and reassigned at the start of each one, so it only means
	 * something during the call that set it.
	 */
	AroundViewHolder holder = null;
	
	/**
	 * The inflater is taken once here and reused for every new row.
	 */
	public AroundAdapter(Context context, ArrayList<BaseVo> items) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}
	
	/**
	 * Drops the references so the inflater, list and views can be collected sooner; getCount or
	 * getView called after this would fail on the null list.
	 */
	private void release() {
		inflater = null;
		items = null;
		holder = null;
	}
	
	/**
	 * Calls release when the adapter is collected, then lets the superclass finalize.
	 */
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public BaseVo getItem(int index) {
		return items.get(index);
	}

	/**
	 * The position is the id, so ids follow the current order of items rather than the items
	 * themselves.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Builds or reuses one row; the row's holder comes from its tag, so each recycled row keeps
	 * the same child views it was inflated with.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// child views are looked up once and cached.
		if ( convertView == null ) {
			
			holder = new AroundViewHolder();
			
			// Inflated with a null parent, so no layout params from the list are applied to the
			// root.
			convertView = inflater.inflate( R.layout.activity_my_around_listview_item, null );
			holder.ivStation = (ImageView) convertView.findViewById(R.id.ivStation);
			holder.ic_layers_grey600_36dp = (ImageView) convertView.findViewById(R.id.ic_layers_grey600_36dp);
			holder.tvRegion = (TextView) convertView.findViewById( R.id.tvRegion );
			holder.tvStationName = (TextView) convertView.findViewById( R.id.tvStationName );
			holder.tvStationArea = (TextView) convertView.findViewById( R.id.tvStationArea );
			holder.tvStationType = (TextView) convertView.findViewById( R.id.tvStationType );
			holder.tvStationQr = (TextView) convertView.findViewById( R.id.tvStationQr );
			holder.tvStationDistance = (TextView) convertView.findViewById( R.id.tvStationDistance );
			holder.tvStationWark = (TextView) convertView.findViewById( R.id.tvStationWark );
			
			convertView.setTag( holder );
			
		} else {
			
			// A recycled row already holds its AroundViewHolder as tag, so findViewById is
			// skipped.
			holder = (AroundViewHolder) convertView.getTag();
			
		}
		
		// 지역 코드값 변수
		String regionCode = "";
		
		// The region code chooses both the icon and the region name; an empty or null code stays
		// "", and no region name is looked up for it.
		if ( TextUtils.isEmpty( getItem( position ).getRegion() ) ) {
			regionCode = "";
		} else {
			regionCode = getItem( position ).getRegion();
		}
		
		// 지역명
		String regionName = "";
		if ( !TextUtils.isEmpty( regionCode ) ) {
			regionName = CommonUtil.getRegionName( regionCode );
		}
		
		// 정거장 명
		String stationName = "";
		if ( !TextUtils.isEmpty( getItem( position ).getStationName() ) ) {
			stationName = getItem( position ).getStationName();
		}
		
		// QR코드 번호
		String stationQr = "";
		if ( !TextUtils.isEmpty( getItem( position ).getStationQr() ) ) {
			stationQr = getItem( position ).getStationQr();
		}

		// 정거장 구분
		String stationType = "";
		
		if ( TextUtils.isEmpty( getItem( position ).getStationType() ) ) {
			stationType = "";
		} else {
			stationType = getItem( position ).getStationType();
		}

		// 정거장 구분 명칭
		String stationTypeName = "";
		if ( !TextUtils.isEmpty( stationType ) ) {
			// The type name is wrapped as " [ name ] " and left empty when the item has no type,
			// so the row never shows empty brackets.
			stationTypeName = " [ " + CommonUtil.getStationTypeName( stationType ) + " ]";
		}

		// 정거장 시군구 명
		String stationArea = "";
		
		if ( !TextUtils.isEmpty( getItem( position ).getStationArea() ) ) {
			// The district is wrapped the same way, for example "X" becomes " [ X ] ".
			stationArea = " [ " + getItem( position ).getStationArea() + " ]";
		}
		
		// 지역 아이콘
		holder.ivStation.setImageResource(  CommonUtil.getRegionIcon( regionCode ) );
		holder.tvStationName.setText( stationName );
		holder.tvStationArea.setText( stationArea );
		holder.tvStationType.setText( stationTypeName );
		// The region name and QR number are joined with no space between them, for example name
		// "A" and QR "12" give "[A12] ".
		holder.tvStationQr.setText( "["+ regionName + stationQr + "] " );
		
		// The double distance is rounded to whole metres, for example 123.6 becomes 124 and 123.4
		// becomes 123.
		int station_distance = Integer.parseInt( String.valueOf( Math.round( getItem( position ).getStationDistance() )) );
		
		// Shows the rounded distance in metres, for example "<msg_distance> : 124m".
		holder.tvStationDistance.setText( context.getResources().getString( R.string.msg_distance ) + " : " + station_distance + "m" );
		// Walking time assumes 50 m per minute, rounded to the nearest minute: 124 m gives
		// 2 minutes and 49 m gives 1.
		holder.tvStationWark.setText( ", " + context.getResources().getString( R.string.msg_wark ) + " " + ( Math.round( ( station_distance/50f) ) + context.getResources().getString( R.string.msg_minute ) )  );
		
		// The listeners are set again each time the row is bound, so a recycled row opens the item
		// at its current position and not the one it first showed.
		holder.ivStation.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity( position, parent );
			}
		});
		
		holder.ic_layers_grey600_36dp.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity( position, parent );				
			}
		});
		return convertView;
	}

	/**
	 * 액티비티 실행
	 * @param position
	 * @param parent
	 */
	public void startActivity ( int position, ViewGroup parent ) {
		// 지역코드
		String region = "";
		// Each text field is passed as "" when null or empty, so GoogleMapView always gets a
		// non-null string for every key.
		if ( !TextUtils.isEmpty(getItem(position).getRegion()) ) {
			region = getItem(position).getRegion();
		}
		
		// 정거장ID
		String stationId = "";
		if ( !TextUtils.isEmpty( getItem(position).getStationId() ) ) {
			stationId = getItem(position).getStationId();
		}
		
		// 보조정거장ID
		String stationIdSub = "";
		if ( !TextUtils.isEmpty( getItem(position).getStationIdSub() ) ) {
			stationIdSub = getItem(position).getStationIdSub();
		}
		
		// QR코드
		String stationQr = "";
		if ( !TextUtils.isEmpty( getItem(position).getStationQr() ) ) {
			stationQr = getItem(position).getStationQr();
		}
		
		// 정거장명
		String stationName = "";
		if ( !TextUtils.isEmpty( getItem(position).getStationName() ) ) {
			stationName = getItem(position).getStationName();
		}
		
		// 정거장 위치 시군구
		String stationArea = "";
		if ( !TextUtils.isEmpty( getItem(position).getStationArea() ) ) {
			stationArea = getItem(position).getStationArea();
		}

		// 정거장 타입
		String stationType = "";
		if ( !TextUtils.isEmpty( getItem(position).getStationType() ) ) {
			stationType = getItem(position).getStationType();
		}
		
		// 정거장 노면온도
		String stationTemp = "";
		if ( !TextUtils.isEmpty( getItem(position).getStationTemp() ) ) {
			stationTemp = getItem(position).getStationTemp();
		}

		// 위도
		double latX = getItem(position).getLatX();
		
		// 경도
		double longY = getItem(position).getLongY();

		// GoogleMapView reads the keys below; latitude and longitude go as doubles with no empty
		// check.
		Intent i = new Intent( parent.getContext(), GoogleMapView.class );
		i.putExtra( "REGION", region );
		i.putExtra( "STATION_ID" , stationId );
		i.putExtra( "STATION_ID_SUB", stationIdSub );
		i.putExtra( "STATION_QR", stationQr );
		i.putExtra( "STATION_NAME", stationName );
		i.putExtra( "STATION_AREA", stationArea );
		i.putExtra( "STATION_TYPE", stationType );
		i.putExtra( "STATION_TEMP", stationTemp );
		i.putExtra( "LAT_X", latX );
		i.putExtra( "LONG_Y", longY );
		
		((Activity) context).startActivity( i );
		((Activity) context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}
	
	/**
	 * 리스트 갱신
	 * @param newList
	 */
	public void updateArrayList( final ArrayList<BaseVo> newList ) {
	    ((Activity) context).runOnUiThread(new Runnable() {
	        // Runs on the UI thread because the list data may only change there while the list
	        // view reads it.
	        public void run() {
	        	// Clearing first and then adding the new items replaces the whole contents;
	        	// notifyDataSetChanged makes the list bind its rows again.
	        	items.clear();
	        	items.addAll(newList);
	            notifyDataSetChanged();
	        }
	    });
	    
    }
	
	/**
	 * Caches the row's child views so getView does not look them up on every bind; tvRegion is
	 * looked up but no text is set on it.
	 */
	class AroundViewHolder {
		public ImageView ivStation = null;
		public ImageView ic_layers_grey600_36dp = null;
		public TextView tvRegion = null;
		public TextView tvStationQr = null;
		public TextView tvStationName = null;
		public TextView tvStationArea = null;
		public TextView tvStationType = null;
		public TextView tvStationDistance = null;
		public TextView tvStationWark = null;
	}
}
