/*
 * Feeds a list of bus routes into a list with sticky section headers and a fast-scroll index.
 * Consecutive items with the same trimmed route type form one section: computeSectionStarts
 * records the index where each section starts and computeSectionTitles names it. The sticky-header
 * library groups rows by getHeaderId and draws headers with getHeaderView, while the
 * SectionIndexer methods map between sections and positions using sectionStarts. getView builds
 * each row's text from many optional fields, and items that have a search date get a relative date
 * such as today or yesterday. updateArrayList swaps the contents on the UI thread and recomputes
 * the section arrays.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RouteAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
	public static String TAG = "RouteAdapter";
	LayoutInflater inflater = null;
	ArrayList<BaseVo> items = null;
	RouteItemHolder holder = null;
	private Context context;
	/**
	 * Parallel to sectionStarts: each title names the section that starts at the same index.
	 */
	private String[] sectionTitles;
	/**
	 * Ascending item indexes where a new section starts; the first is always 0.
	 */
	private int[] sectionStarts;

	public RouteAdapter(Context c, ArrayList<BaseVo> items) {
		inflater = LayoutInflater.from( c );
		this.items = items;
		this.context = c;

		// Sections are only computed for a non-empty list, because both compute methods read
		// items.get(0) or sectionStarts.
		if ( items.size() > 0 ) {
			sectionStarts = computeSectionStarts();
			sectionTitles = computeSectionTitles();
		}
	}
	
	/**
	 * Drops the references so they can be collected; the adapter cannot be used after this.
	 */
	private void release() {
		inflater = null;
		items = null;
		holder = null;
	}
	
	/**
	 * Starts a section at index 0 and again at each item whose trimmed route type differs from the
	 * one before it. For types ["11","11","13","13","11"] the result is {0, 2, 4}; a type seen
	 * earlier but not directly before still opens a new section.
	 */
	private int[] computeSectionStarts() {
		ArrayList<Integer> cellSections = new ArrayList<Integer>();
		
		String lastProductType = items.get( 0 ).getRouteType().trim();
		
		cellSections.add(0);
		
		for ( int i=1; i < items.size(); i++ ) {
			if ( !items.get( i ).getRouteType().trim().equals( lastProductType ) ) {
				lastProductType = items.get( i ).getRouteType().trim();
				cellSections.add(i);
			}
		}
		
		int[] sections = new int[cellSections.size()];
		for ( int i=0; i < cellSections.size(); i++ ) {
			sections[i] = cellSections.get( i );
		}
		
		return sections;
	}
	
	/**
	 * Each section is named from its first item: the route type name when that item has no search
	 * date, otherwise the search history label.
	 */
	private String[] computeSectionTitles() {
        String[] sectionTitles = new String[sectionStarts.length];
        for ( int i=0; i < sectionStarts.length; i++ ) {
        	String headerTitle = "";
        	if ( TextUtils.isEmpty( items.get( sectionStarts[i] ).getRegSelectDate() ) ) {
        		headerTitle = CommonUtil.getRouteTypeName( items.get( sectionStarts[i] ).getRouteType() );
        	} else {
        		headerTitle = context.getResources().getString( R.string.msg_search_history );
        	}
            sectionTitles[i] = headerTitle;
        }
        return sectionTitles;
    }
	
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Items with a search date all share header id 0, so they fall under one search history
	 * header; other items use their trimmed route type parsed as an int, for example "13" gives
	 * 13.
	 */
	@Override
	public long getHeaderId(int position) {
		long headerId = 0;
		if ( TextUtils.isEmpty( getItem( position ).getRegSelectDate() ) ) {
			headerId = Integer.parseInt( getItem( position ).getRouteType().trim() );
		} else {
			headerId = 0;
		}
		return headerId;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		RouteHeaderHolder holder;
		// Header views are recycled separately from row views and keep their own RouteHeaderHolder
		// as tag.
		if (convertView == null) {
			holder = new RouteHeaderHolder();
			convertView = inflater.inflate( R.layout.list_header, parent, false );
			holder.tvHeader = (TextView) convertView.findViewById( R.id.tvHeader );
			convertView.setTag( holder );
		} else {
			holder = (RouteHeaderHolder) convertView.getTag();
		}
		
		String headerText = "";
		// 헤더 텍스트 설정
		if ( TextUtils.isEmpty( getItem( position ).getRegSelectDate() ) ) {
			headerText = CommonUtil.getRouteTypeName( getItem( position ).getRouteType() );
		} else {
			headerText = parent.getResources().getString( R.string.msg_search_history );
		}
		holder.tvHeader.setText( headerText );
		
		return convertView;
		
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
	 * Clamps the section into range before looking up its start. With sectionStarts {0, 2, 4},
	 * section 5 becomes 2 and returns 4, and section -1 becomes 0 and returns 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section >= sectionStarts.length) {
			section = sectionStarts.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return sectionStarts[section];
	}

	/**
	 * Finds the first start greater than the position and returns the section before it. With
	 * sectionStarts {0, 2, 4}, position 3 stops at index 2 (3 < 4) and returns 1; position 9
	 * passes every start and returns the last section, 2.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int posI = 0;
        for(posI = 0; posI < sectionStarts.length; posI++) {
                        if (position < sectionStarts[posI]) { return posI - 1; }
        }
        return sectionStarts.length - 1;
	}

	@Override
	public Object[] getSections() {
		return sectionTitles;
	}
	
	/**
	 * Builds one route row: each optional field becomes "" when null or empty, the labels are
	 * joined into display strings, and the update date is shown only for items that have a search
	 * date.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// 뷰 홀더 생성
		if ( convertView == null ) {
			holder = new RouteItemHolder();
			// Inflated with a null parent, so no layout params from the list are applied.
			convertView = inflater.inflate( R.layout.activity_route_listview_item, null );
			holder.tvRouteNumber = (TextView) convertView.findViewById( R.id.tvRouteNumber );
			holder.tvRegion = (TextView) convertView.findViewById( R.id.tvRegion );
			holder.tvRouteType = (TextView) convertView.findViewById( R.id.tvRouteCategory );
			holder.tvStation = (TextView) convertView.findViewById( R.id.tvStation );
			holder.tvInfo = (TextView) convertView.findViewById( R.id.tvInfo );
			holder.tvTime = (TextView) convertView.findViewById( R.id.tvTime );
			holder.tvUpdateDate = (TextView) convertView.findViewById( R.id.tvUpdateDate );
			convertView.setTag( holder );
		} else {
			holder = (RouteItemHolder) convertView.getTag();
		}
		
		// 지역변수
		String region = "";
		
		if ( TextUtils.isEmpty(getItem( position ).getRegion()) ) {
			region = "";
		} else {
			region  = getItem( position ).getRegion();
		}
		
		// 노선 타입 코드값
		String routeTypeCode = "";
		
		if ( TextUtils.isEmpty( getItem( position ).getRouteType() ) ) {
			routeTypeCode = "";
		} else {
			routeTypeCode = getItem( position ).getRouteType();
		}

		// 노선번호
		String routeNumber = "";
		
		if ( TextUtils.isEmpty( getItem( position ).getRouteNumber() ) ) {
			routeNumber = "";
		} else {
			routeNumber = getItem( position ).getRouteNumber();
		}
		
		// 개별번호
		String routeNumberSub = "";
		
		if ( TextUtils.isEmpty( getItem( position ).getRouteNumberSub() ) ) {
			routeNumberSub = "";
		} else {
			routeNumberSub = getItem( position ).getRouteNumberSub();
		}
		
		// 운행구간
		String area = "";
		
		if ( TextUtils.isEmpty( getItem( position ).getRouteArea() ) ) {
			area = "";
		} else {
			area = getItem( position ).getRouteArea();
		}
		
		// 운행거리
		String distance = "";
		
		if ( TextUtils.isEmpty( getItem( position ).getDistance() ) ) {
			distance = "";
		} else {
			distance = getItem( position ).getDistance();
		}
		
		// 배차간격
		String weekInterval = "";
		
		if ( TextUtils.isEmpty( getItem( position ).getWeekInterval() ) ) {
			weekInterval = "";
		} else {
			weekInterval = getItem( position ).getWeekInterval();
		}
		
		// 기점
		String startStation = "";
		
		if ( TextUtils.isEmpty( getItem( position ).getStartStation() ) ) {
			startStation = "";
		} else {
			startStation = getItem( position ).getStartStation();
		}
		
		// 종점
		String lastStation = "";
		
		if ( TextUtils.isEmpty( getItem( position ).getLastStation() ) ) {
			lastStation = "";
		} else {
			lastStation = getItem( position ).getLastStation();
		}

		// 평일 기점 기출 시간
		String weekStartStationTime = "";
		
		if ( TextUtils.isEmpty( getItem( position ).getWeekStartTime() ) ) {
			weekStartStationTime = "";
		} else {
			weekStartStationTime = parent.getResources().getString( R.string.msg_start_station ) + " : " + getItem( position ).getWeekStartTime();
		}
		
		// 평일 종점 기출 시간
		String weekLastStationTime = "";
		
		if ( TextUtils.isEmpty( getItem( position ).getWeekLastTime() ) ) {
			weekLastStationTime = "";
		} else {
			weekLastStationTime = parent.getResources().getString( R.string.msg_last_staion ) + " : " + getItem( position ).getWeekLastTime();
		}
		
		// 시간 표시 값 텍스트 대입
		String stationTime = "";
		
		// When both times are missing, the row shows the scheduled-time label followed by a
		// no-information message instead of the times.
		if ( TextUtils.isEmpty( weekStartStationTime ) && TextUtils.isEmpty( weekLastStationTime ) ) {
			stationTime = parent.getResources().getString( R.string.msg_scheduled_time ) + " " + parent.getResources().getString( R.string.msg_no_information );
		} else {
			
			// 지역에 따른 차이가 있다면 구분하는 switch case~
			switch ( region ) {
				
				// Region "001" joins the times with " ~ " after a scheduled-time label; when only
				// one time exists, the other side of the "~" is left empty.
				case "001" :
					stationTime = parent.getResources().getString( R.string.msg_scheduled_time ) + " : " + weekStartStationTime + " ~ " + weekLastStationTime;
					break;
				
				// Regions "002" and "003" join the two labelled times with ", "; other regions use
				// " , ".
				case "002" :
				case "003" :
					stationTime = weekStartStationTime + ", " + weekLastStationTime;
					break;
					
				default :
					stationTime = weekStartStationTime + " , " + weekLastStationTime;
					break;
			}
		}
		
		// 운행구간 텍스트
		String regionText = "";
		// 버스종류 명 텍스트
		String routeTypeNameText = "";

		// 운행구간 값이 있는 경우에만
		if ( !TextUtils.isEmpty( area ) ) {
			regionText = "[" + area + "] ";
		}
		
		// 배차간격이 유무에 따른 텍스트 표기 방법
		String weekIntervalText = parent.getResources().getString( R.string.msg_no_route_interval );
		if ( !TextUtils.isEmpty( weekInterval ) ) {
			if ( "0".equals( weekInterval ) ) {
				
			} else {
				weekIntervalText = parent.getResources().getString( R.string.msg_route_interval ) + " : " + weekInterval + parent.getResources().getString( R.string.msg_minute );
			}
		}
		
		// 운행거리 유무에 따른 텍스트 표기 방법
		String distanceText = "";
		// A distance of "0" or an empty one adds no text; otherwise ", <msg_service_distance> :
		// 12km" is appended after the interval text.
		if ( !TextUtils.isEmpty( distance ) ) {
			// 기본 텍스트 추가
			if ( "0".equals( distance ) ) {
				
			} else {
				distanceText = ", " +parent.getResources().getString( R.string.msg_service_distance ) + " : " + distance + "km";
			}
		}
		
		// 지역 명 텍스트
		String regionNameText = "";
		// 지역 값이 있는 경우에만
		if ( !TextUtils.isEmpty( region ) ) {
			regionNameText = "[" + CommonUtil.getRegionName( region ) + "] ";
		}
		
		// 버스종류 명 텍스트
		if ( !TextUtils.isEmpty(routeTypeCode) ) {
			routeTypeNameText = "[ " + CommonUtil.getRouteTypeName( routeTypeCode ) + " ]";
		}
		
		// 패턴 번호를 이용해서 버스 종류의 라벨을 설정하고 색상 설정하기
		holder.tvRouteType.setText( routeTypeNameText );
		// The route number is coloured from the type code through CommonUtil.getRouteTypeColor,
		// whose result must be a colour string that Color.parseColor accepts.
		holder.tvRouteNumber.setTextColor( Color.parseColor( CommonUtil.getRouteTypeColor( routeTypeCode ) ) );
		// The main and sub numbers are joined with no separator, for example "100" and "-1" give
		// "100-1".
		holder.tvRouteNumber.setText( routeNumber + routeNumberSub );
		holder.tvStation.setText( startStation + " → " + lastStation );
		holder.tvInfo.setText( regionText  + weekIntervalText + distanceText );
		holder.tvTime.setText( stationTime );
				
		// Rows without a search date get their date text cleared, since a recycled row may still
		// show an earlier item's date.
		if ( TextUtils.isEmpty( getItem( position ).getRegSelectDate() ) ) {
			holder.tvUpdateDate.setText( "" );
		} else {
			// 기본 표시 텍스트
			String strDateText = getItem( position ).getRegSelectDate();
			// 등록 날짜
	 		String strRegDate = getItem( position ).getRegDate();
	 		// Both the registration date and today are cut down to yyyyMMdd before the day
	 		// difference is taken, so the time of day does not change the count.
	 		try {
				// 인터페이스 등록 시간
				SimpleDateFormat spf = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss" );
				
				SimpleDateFormat spfRes = new SimpleDateFormat( "yyyyMMdd" );
				
				// 등록일과 오늘의 날짜 차이 계산
				Date dt = spf.parse( strRegDate );
				String strRegDt = spfRes.format( dt ); // 문자열을 다시 텍스트로 변환
				String strToday = spfRes.format( new Date() );
				
		   		// Differences of 0 to 3 days replace the text with today, yesterday, or "2"/"3"
		   		// plus the days-ago label; any other result, or a parse failure caught below,
		   		// keeps the raw search date.
		   		switch ( (int) CommonUtil.diffOfDate( strRegDt, strToday ) ) {
		   			// 0일
		   			case 0 :
		   				strDateText = parent.getResources().getString( R.string.msg_today );
		            	break;
				    // 1일
		   			case 1 :
		   				strDateText = parent.getResources().getString( R.string.msg_yesterday );
		            	break;
		   			// 2일
		   			case 2 :
		   				strDateText = "2" + parent.getResources().getString( R.string.msg_day_ago );
		            	break;
		            // 3일
		   			case 3 :
		   				strDateText = "3" + parent.getResources().getString( R.string.msg_day_ago );
		            	break;
		        } // end switch
	 		} catch ( Exception e ) {
	 			
	 		}
			// The search time goes on a second line under the date text.
			holder.tvUpdateDate.setText( strDateText + "\n" + getItem( position ).getRegSelectTime() );
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's text views; tvRegion is looked up but no text is set on it.
	 */
	class RouteItemHolder {
		public TextView tvRouteNumber = null;
		public TextView tvRegion = null;
		public TextView tvRouteType = null;
		public TextView tvStation = null;
		public TextView tvInfo = null;
		public TextView tvTime = null;
		public TextView tvUpdateDate = null;
	}
	
	/**
	 * 리스트 갱신
	 * @param newList
	 */
	public void updateArrayList( final ArrayList<BaseVo> newList ) {
	    ((Activity) context).runOnUiThread(new Runnable() {
	        public void run() {
	        	items.clear();
	        	items.addAll( newList );
	            // notifyDataSetInvalidated is called before the sections are recomputed, inside
	            // the same UI-thread task.
	            notifyDataSetInvalidated();
	            // For an empty new list the previous section arrays are left as they were.
	            if ( items.size() > 0 ) {
					sectionStarts = computeSectionStarts();
					sectionTitles = computeSectionTitles();
				}
	        }
	    });
    }
	
	/**
	 * Holds the header's text view as the header view's tag.
	 */
	class RouteHeaderHolder {
		TextView tvHeader;
	}
}
