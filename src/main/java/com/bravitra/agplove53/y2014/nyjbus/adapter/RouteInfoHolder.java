/*
 * Adapts a route's stop list to list rows and reuses each row's views through a holder kept in the
 * view tag. A row shows the stop name and number, a bus icon when drivingYn is "true", and a turn
 * label when the stop is the route's turn stop. It also gets a light tint when the stop id equals
 * RouteRealFragment.S_STATION_DIFF. New data arrives through updateArrayList, which swaps the
 * contents on the UI thread.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.nyjbus.R;
import com.bravitra.agplove53.y2014.nyjbus.RouteRealFragment;
import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

import java.util.ArrayList;

/**
 * The stops of one route, in order, with the stops that have a bus on them marked.
 */
public class RouteInfoHolder extends BaseAdapter {
	public static String TAG = "RouteInfoHolder";
	LayoutInflater inflater = null;
	/**
	 * The caller's list itself is kept, not a copy, so updateArrayList clears and refills that
	 * same list.
	 */
	ArrayList<BaseVo> items = null;
	/**
	 * Must be an Activity, because updateArrayList casts it to post work to the UI thread.
	 */
	private Context context;

	public RouteInfoHolder(Context c, ArrayList<BaseVo> items) {
		this.inflater = LayoutInflater.from(c);
		this.items = items;
		this.context = c;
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
		ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.activity_route_real_listview_item, parent, false);
			holder.tvStationName = (TextView) convertView.findViewById(R.id.tvStationName);
			holder.tvStationQr = (TextView) convertView.findViewById(R.id.tvStationQr);
			holder.tvTurn = (TextView) convertView.findViewById(R.id.tvTurn);
			holder.ivBus = (ImageView) convertView.findViewById(R.id.ivBus);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		BaseVo vo = getItem(position);
		// A null or empty id becomes "". The turn and highlight checks below also require a
		// non-empty id, so such a row never matches.
		String stationId = TextUtils.isEmpty(vo.getStationId()) ? "" : vo.getStationId();

		holder.tvStationName.setText(vo.getStationName());
		holder.tvStationQr.setText(vo.getStationQr());
		// INVISIBLE rather than GONE keeps the icon's space in every row, whether or not a bus is
		// there.
		holder.ivBus.setVisibility("true".equals(vo.getDrivingYn()) ? View.VISIBLE : View.INVISIBLE);
		// Shown only when this stop's id equals the turn stop id stored on the same item;
		// otherwise GONE.
		holder.tvTurn.setVisibility(!TextUtils.isEmpty(stationId) && stationId.equals(vo.getTurnStationId()) ? View.VISIBLE : View.GONE);

		// change background
		if (!TextUtils.isEmpty(RouteRealFragment.S_STATION_DIFF) && RouteRealFragment.S_STATION_DIFF.equals(stationId)) {
			// Both colours share the same RGB: alpha 0x33 tints the matching stop and alpha 0x00
			// is fully transparent. The else branch is needed because a recycled row would
			// otherwise keep an earlier tint.
			convertView.setBackgroundColor(Color.parseColor("#334e8ae3"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#004e8ae3"));
		}

		return convertView;
	}

	/**
	 * The fragment may pass this adapter's own list, so a copy is taken before the list is
	 * cleared.
	 */
	public void updateArrayList(final ArrayList<BaseVo> list) {
		final ArrayList<BaseVo> newItems = new ArrayList<BaseVo>(list);
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				items.clear();
				items.addAll(newItems);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Created once per inflated row and stored in its tag, so getView skips the findViewById
	 * lookups on reuse.
	 */
	class ItemViewHolder {
		public TextView tvStationName = null;
		public TextView tvStationQr = null;
		public TextView tvTurn = null;
		public ImageView ivBus = null;
	}
}
