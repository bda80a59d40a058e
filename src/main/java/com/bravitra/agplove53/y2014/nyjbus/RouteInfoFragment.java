package com.bravitra.agplove53.y2014.nyjbus;

import com.bravitra.agplove53.y2014.nyjbus.vo.BaseVo;

/**
 * Page 1 of RouteRealMain: the run info of the route RouteRealMain shows. It is the same screen as
 * StationRouteInfoFragment, with the route taken from RouteRealMain.getInfo().
 */
public class RouteInfoFragment extends StationRouteInfoFragment {

    public RouteInfoFragment() {
    }

    @Override
    BaseVo getHostInfo() {
        return ((RouteRealMain) getActivity()).getInfo();
    }
}
