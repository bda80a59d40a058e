/*
 * Feeds a two-level notice list to an ExpandableListView, with each notice shown as a header row
 * and one detail row beneath it. Header rows come from the groups list and detail rows from the
 * children list, both read by the same index, so the two lists must be in the same order and of
 * the same length. Each row caches its text views in a NoticeViewHolder stored as its tag; header
 * and detail rows fill different fields of that holder.
 */
package com.bravitra.agplove53.y2014.nyjbus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.common.CommonUtil;
import com.bravitra.agplove53.y2014.nyjbus.vo.NoticeItem;

import java.util.ArrayList;

public class NoticeListAdapter extends BaseExpandableListAdapter {
	public static String TAG = "NoticeListAdapter";
	private ArrayList<NoticeItem> groups = null;
	private ArrayList<NoticeItem> children = null;
	private LayoutInflater inflater = null;
	/**
	 * Shared by both row builders and reassigned at the start of each call, so it is only valid
	 * inside the call that set it.
	 */
	private NoticeViewHolder holder = null;

	public NoticeListAdapter( Context c, ArrayList<NoticeItem> groups, ArrayList<NoticeItem> children ) {
		inflater = LayoutInflater.from( c );
		this.groups = groups;
		this.children = children;
	}
	
	/**
	 * The detail item is picked by groupPosition alone; with one child per group, childPosition is
	 * always 0.
	 */
	@Override
	public NoticeItem getChild(int groupPosition, int childPosition) {
		return children.get( groupPosition );
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Fills the detail row with the content text, an optional link and the registration date and
	 * time.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
		if ( convertView == null ) {
			
			holder = new NoticeViewHolder();
			
			// Inflated with a null parent, unlike the header row, so no layout params from the
			// list are applied.
			convertView = inflater.inflate( R.layout.activity_notice_list_child_listview_item, null );

			holder.tvContent = (TextView) convertView.findViewById( R.id.tvContent );
			holder.tvUrl = (TextView) convertView.findViewById( R.id.tvUrl );
			holder.tvDate = (TextView) convertView.findViewById( R.id.tvDate );
			
			convertView.setTag( holder );
			
		} else {
			
			holder = (NoticeViewHolder) convertView.getTag();
			
		}
		
		holder.tvContent.setText( getChild( groupPosition, childPosition).getContent() );
		
		
		String strUrl = getChild( groupPosition, childPosition).getUrl();

		// An empty or null URL hides the link view with GONE; it is set back to VISIBLE in the
		// other branch because a recycled row may have been hidden before.
		if ( TextUtils.isEmpty( strUrl ) ) {
			holder.tvUrl.setVisibility( View.GONE );
		} else {
			
			holder.tvUrl.setVisibility( View.VISIBLE );
			
			// 소스
			String title = parent.getResources().getString( R.string.msg_link_connect ) + " : " + strUrl;
			// Wraps the URL in an HTML anchor whose text is the link label plus the URL, for
			// example "<msg_link_connect> : URL".
			String sourceString = "<a href=\"" + strUrl + "\"> " +  title + " </a>";			
			
			holder.tvUrl.setText( CommonUtil.fromHtml( sourceString ) );
			// LinkMovementMethod lets a tap on the anchor text open the link.
			holder.tvUrl.setMovementMethod( LinkMovementMethod.getInstance() );
		}

		// The date and time are joined with one space.
		holder.tvDate.setText( getChild( groupPosition, childPosition ).getRegSelectDate() + " " + getChild( groupPosition, childPosition ).getRegSelectTime() );
		
		return convertView;
	}

	/**
	 * Every notice has exactly one detail row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public NoticeItem getGroup(int groupPosition) {
		return groups.get( groupPosition );
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * The position is used as the id, and hasStableIds reports true for these ids.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if ( convertView == null ) {
			
			holder = new NoticeViewHolder();
			
			// Inflated against the parent with attachToRoot false, so the list's layout params
			// apply to the header row.
			convertView = inflater.inflate( R.layout.activity_notice_list_group_listview_item, parent, false );
			
			holder.tvId = (TextView) convertView.findViewById( R.id.tvId );
			holder.tvTitle = (TextView) convertView.findViewById( R.id.tvTitle );
			
			convertView.setTag( holder );
			
		} else {
			
			holder = (NoticeViewHolder) convertView.getTag();
			
		}
		
		// Shows the notice id followed by a period, for example id 7 gives "7.".
		holder.tvId.setText( getGroup( groupPosition ).getId() + "." );
		holder.tvTitle.setText( getGroup( groupPosition ).getTitle() );
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
	
	class NoticeViewHolder {
		public TextView tvId;
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvUrl;
		public TextView tvDate;
	}
}
