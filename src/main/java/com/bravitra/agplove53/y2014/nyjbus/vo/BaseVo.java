/*
 * Holds one bus-app record in a single mutable class whose public fields cover stations, routes,
 * live arrival data for two buses, favorites with alarm schedules, and error results. Each
 * parameterised constructor fills the fields of one record shape and leaves every other field at
 * its Java default: null for strings, 0 for id and sort, and 0.0 for the coordinate and distance
 * doubles. Fields can be read or written directly or through getters and setters that only return
 * or assign, with no checks, conversion or copying. The list field lets one instance carry further
 * instances, and toString prints most fields on one line.
 */
package com.bravitra.agplove53.y2014.nyjbus.vo;

import java.util.ArrayList;

/**
 * One class serves every record shape, so a given instance has meaningful values only in the
 * fields its constructor or later setters filled. Because the fields are public, a value may also
 * change without any setter being called.
 */
public class BaseVo {
	
	/**
	 * Primitive, so an instance built by the default or nearby-station constructor reports 0 here
	 * rather than null, and that is indistinguishable from a stored id of 0.
	 */
	public int id;
	/**
	 * The only field that every parameterised constructor sets.
	 */
	public String region;					// 지역명
	public String routeType;				// 노선종류
	public String routeId;					// 노선 id(시작 ~ 종점 순번)
	public String routeIdSub;				// 노선 서브 id(종점 ~ 시작 순번)
	public String routeNumber;				// 노선 번호
	public String routeNumberSub;			// 반대방향 노선 번호
	public String routeClass;				// 노선계통
	public String routeDirection;			// 노선 방향
	public String routeArea;				// 노선 지역구분
	/**
	 * Kept as text like the interval and time fields below, so this class never checks or converts
	 * a number or time format; a caller needing a number must parse it and deal with malformed or
	 * null text itself.
	 */
	public String distance;				// 배차거리
	public String drivingCount;			// 배차대수
	public String weekInterval;			// 평일 배차간격
	public String saturInterval;			// 토요일 배차간격
	public String holiInterval;			// 일요일 배차간격
	public String startStationId;			// 시점 정류장 id
	public String startStation;			// 시점 정류장
	public String lastStationId;			// 종점 정류장 id
	public String lastStation;				// 종점 정류장
	public String turnStationId;			// 회차지 정류장 id
	public String turnStation;				// 회차지 정류장 이름
	/**
	 * These six schedule times are set by the route constructor and by setters only, not by the
	 * favorites constructor.
	 */
	public String weekStartTime;			// 평일 첫차시간
	public String weekLastTime;			// 평일 막차시간
	public String saturStartTime;			// 토요일 첫차시간
	public String saturLastTime;			// 토요일 막차시간
	public String holiStartTime;			// 일요일 첫차시간
	public String holiLastTime;			// 일요일 막차시간
	public String company;					// 운수회사
	public String tel;						// 대표전화
	public String fax;						// 팩스번호
	/**
	 * Set only by the favorites constructor or by setUseYn.
	 */
	public String useYn;					// 사용유무
	public String routeTemp;				// 노선 임시저장 필드
	public String regDate;                	// 등록일
	/**
	 * Set together with regDate by every constructor that takes regDate, which is all of them
	 * except the nearby-station one.
	 */
	public String regSelectDate;
	public String regSelectTime;
    /**
     * Set by the route-station and favorites constructors; held as text, so ordering by this value
     * compares strings, not numbers.
     */
    public String stationOrder;            // 노선순번(정류소 순번)
    public String drivingYn;               // 운행여부
    /**
     * The numbered pairs from here to remainSeatCnt2 describe up to two buses, and no constructor
     * sets any of them, so they stay null until a setter or direct assignment fills them.
     */
    public String stationName1;             // 버스 위치 도착예정 정류소 (1)
    public String stationName2;             // 버스 위치 도착예정 정류소 (2)
    public String arrivalTime1;             // 버스 위치 도착 시간 (1)
    public String arrivalTime2;             // 버스 위치 도착 시간 (2)
    public String currentPosition1;         // 버스 위치 현재 위치 (1)
    public String currentPosition2;         // 버스 위치 현재 위치 (2)
    public String vehicleId1;               // 버스 위치 차량 고유 ID (1)
    public String vehicleId2;               // 버스 위치 차량 고유 ID (2)
    public String vehicleNumber1;           // 버스 위치 차량 번호 (1)
    public String vehicleNumber2;           // 버스 위치 차량 번호 (2)
    public String routeCategory1;			 // 노선 카테고리 (1)
    public String routeCategory2;			 // 노선 카테고리 (2)
    public String isLast1;                  // 막차 여부 (1)
    public String isLast2;                  // 막차 여부 (2)
    public String stopFlag1;                // 정류소 기점 종점 표시 (1)
    public String stopFlag2;                // 정류소 기점 종점 표시 (2)
    public String remainSeatCnt1;           // 버스 위치 잔여좌석 (1)
    public String remainSeatCnt2;           // 버스 위치 잔여좌석 (2)
    /**
     * routeDestName, routeDiff and upDown are also never set by a constructor; upDown is the only
     * one of the three left out of toString.
     */
    public String routeDestName;            // 버스 노선 종점
    public String routeDiff;                // 버스 노선 순번 (시작-종점)
    public String upDown;                   // 상행/하행 구분
	public String stationId;				// 정류장
	public String stationIdSub;			// 서브 정류장 id
	public String stationQr;				// 정류장 qr코드
	public String stationName;				// 정류장 이름
	public String stationArea;				// 정류장 지역
	public String stationType;				// 정류장 종류
	/**
	 * Default 0.0 is itself a possible coordinate, so an instance that never received coordinates
	 * cannot be told apart by value alone.
	 */
	public double latX;					// 정류장 X 좌표
	public double longY;					// 정류장 Y 좌표
	/**
	 * The four trig values are stored exactly as passed to the station constructor or their
	 * setters; nothing here derives them from latX or longY, and setLatX and setLongY leave them
	 * untouched. After setLatX(37.5), cosLatX still holds whatever it held before.
	 */
	public double cosLatX;					// 정류장 cos(latX)값
	public double sinLatX;					// 정류장 sin(latX)값
	public double cosLongY;				// 정류장 cos(longY)값
	public double sinLongY;				// 정류장 sin(longY)값
	public String stationTemp;				// 정류장 임시저장 필드
    /**
     * sectionId and stationDiff are filled only through setters or direct assignment.
     */
    public String sectionId;				// 구간 고유 id
    public String stationDiff;            // 정류장 순번 (시작-종점) 
    /**
     * Set only by the nearby-station constructor or setStationDistance; nothing here computes it
     * from the coordinates, so it stays 0.0 otherwise.
     */
    public double stationDistance;		    // 정류장간 거리
    /**
     * saveType and saveKey are set only by the route-station constructor; viewName is set by that
     * one and by the favorites constructor.
     */
    public String saveType;
    public String saveKey;
    public String viewName;
	
	// 즐겨찾기
	public int sort;						// 정렬
    public String alarmTime;               // 알람 시간
    /**
     * Seven separate fields rather than an array, so code that loops over the days has to name
     * each one; the favorites constructor sets all seven together.
     */
    public String day1;                    // day 정보 (일 ~ 토)
    public String day2;
    public String day3;
    public String day4;
    public String day5;
    public String day6;
    public String day7;
    /**
     * Set only by the favorites constructor or setScheduleTemp.
     */
    public String scheduleTemp;            // 스케쥴 예약 임시 값

    /**
     * Never set by a constructor and left out of toString, so an error stored here shows only
     * through the getters or the field itself.
     */
    public String errorType;				// 에러 타입
    public String errorMessage;            // 에러 메세지
    
    /**
     * errorType1 and errorType2 are the last two arguments of the route-station constructor; the
     * two messages below are filled only by setters.
     */
    public String errorType1;				// 에러 타입(즐겨찾기 alarm데이터)
    public String errorType2;				// 에러 타입(즐겨찾기 alarm데이터)
    public String errorMessage1;			// 에러 메세지(즐겨찾기 alarm데이터)
    public String errorMessage2;			// 에러 메세지(즐겨찾기 alarm데이터)
    
    /**
     * Only setRouteInfo or direct assignment fills this, and toString does not print it.
     */
    public String routeInfo;				// 노선 정보(즐겨찾기 alarm데이터)

	/**
	 * Null until assigned; setList stores the caller's list object itself, so later changes to
	 * that list by either side are seen by both.
	 */
	public ArrayList<BaseVo> list;			// 리스트 셋팅
	
	
	/**
	 * Default Constructor
	 */
	public BaseVo() {
		// Leaves every field at its default value; callers fill the shape they need through
		// setters or the public fields.
		super();
	}


	/**
	 * 정류장 셋팅 생성자
	 */
	public BaseVo(int id, String region, String stationId,
			String stationIdSub, String stationQr, String stationName,
			String stationArea, String stationType, double latX, double longY,
			double cosLatX, double sinLatX, double cosLongY, double sinLongY,
			String stationTemp, String regDate, String regSelectDate,
			String regSelectTime) {
		// Builds the station shape by copying each argument straight into its field. The four trig
		// values are taken as given and not checked against latX or longY. All route, favorites
		// and live arrival fields stay null, and sort stays 0.
		super();
		this.id = id;
		this.region = region;
		this.stationId = stationId;
		this.stationIdSub = stationIdSub;
		this.stationQr = stationQr;
		this.stationName = stationName;
		this.stationArea = stationArea;
		this.stationType = stationType;
		// Coordinates are stored unchanged; there is no range check, so any double, including NaN,
		// is accepted.
		this.latX = latX;
		this.longY = longY;
		this.cosLatX = cosLatX;
		this.sinLatX = sinLatX;
		this.cosLongY = cosLongY;
		this.sinLongY = sinLongY;
		this.stationTemp = stationTemp;
		this.regDate = regDate;
		this.regSelectDate = regSelectDate;
		this.regSelectTime = regSelectTime;
	}

	/**
	 * 노선 정류장 생성자
	 */
	public BaseVo(int id, String saveType, String saveKey, String viewName, String region,
			String routeType, String routeId, String routeIdSub,
			String routeNumber, String routeNumberSub, String routeClass,
			String routeDirection, String routeArea, String stationId,
			String stationIdSub, String stationQr, String stationName,
			String stationArea, String stationType, String stationOrder,
			String routeTemp, String stationTemp, int sort, String regDate,
			String regSelectDate, String regSelectTime, String errorType1, String errorType2) {
		// Builds the route-station shape and is the only constructor that sets saveType, saveKey,
		// errorType1 and errorType2. Coordinates stay 0.0 here. Because nearly every parameter is
		// a String, swapping two adjacent arguments still compiles and silently stores values in
		// the wrong fields.
		super();
		this.id = id;
		this.saveType = saveType;
		this.saveKey = saveKey;
		this.viewName = viewName;
		this.region = region;
		this.routeType = routeType;
		this.routeId = routeId;
		this.routeIdSub = routeIdSub;
		this.routeNumber = routeNumber;
		this.routeNumberSub = routeNumberSub;
		this.routeClass = routeClass;
		this.routeDirection = routeDirection;
		this.routeArea = routeArea;
		this.stationId = stationId;
		this.stationIdSub = stationIdSub;
		this.stationQr = stationQr;
		this.stationName = stationName;
		this.stationArea = stationArea;
		this.stationType = stationType;
		this.stationOrder = stationOrder;
		this.routeTemp = routeTemp;
		this.stationTemp = stationTemp;
		// Primitive sort taken as passed, with no check for negatives or duplicates among
		// instances.
		this.sort = sort;
		this.regDate = regDate;
		this.regSelectDate = regSelectDate;
		this.regSelectTime = regSelectTime;
		// Only these two error types are set here; errorMessage1 and errorMessage2 remain null.
		this.errorType1 = errorType1;
		this.errorType2 = errorType2;
	}
	
	/**
	 * 노선 생성자
	 */
	public BaseVo(int id, String region, String routeType, String routeId,
			String routeIdSub, String routeNumber, String routeNumberSub,
			String routeClass, String routeDirection, String routeArea,
			String distance, String drivingCount, String weekInterval,
			String saturInterval, String holiInterval, String startStationId,
			String startStation, String lastStationId, String lastStation,
			String turnStationId, String turnStation, String weekStartTime,
			String weekLastTime, String saturStartTime, String saturLastTime,
			String holiStartTime, String holiLastTime, String company,
			String tel, String fax, String routeTemp, String regDate,
			String regSelectDate, String regSelectTime) {
		// Builds the full route shape and is the only constructor that sets the weekday, Saturday
		// and holiday start and last times, company, tel and fax. No station field besides the
		// start, last and turn station pairs is set, so stationId, stationName and the coordinates
		// stay null or 0.0.
		super();
		this.id = id;
		this.region = region;
		this.routeType = routeType;
		this.routeId = routeId;
		this.routeIdSub = routeIdSub;
		this.routeNumber = routeNumber;
		this.routeNumberSub = routeNumberSub;
		this.routeClass = routeClass;
		this.routeDirection = routeDirection;
		this.routeArea = routeArea;
		this.distance = distance;
		this.drivingCount = drivingCount;
		this.weekInterval = weekInterval;
		this.saturInterval = saturInterval;
		this.holiInterval = holiInterval;
		// The start, last and turn stations are stored as separate id and name pairs; nothing ties
		// them to the stationId fields of this or any other instance.
		this.startStationId = startStationId;
		this.startStation = startStation;
		this.lastStationId = lastStationId;
		this.lastStation = lastStation;
		this.turnStationId = turnStationId;
		this.turnStation = turnStation;
		this.weekStartTime = weekStartTime;
		this.weekLastTime = weekLastTime;
		this.saturStartTime = saturStartTime;
		this.saturLastTime = saturLastTime;
		this.holiStartTime = holiStartTime;
		this.holiLastTime = holiLastTime;
		this.company = company;
		this.tel = tel;
		this.fax = fax;
		this.routeTemp = routeTemp;
		this.regDate = regDate;
		this.regSelectDate = regSelectDate;
		this.regSelectTime = regSelectTime;
	}

	/**
	 * 즐겨찾기 데이터 생성자
	 */
	public BaseVo(int id, String viewName, String region, String stationId,
			String stationIdSub, String stationQr, String stationName,
			String stationArea, String stationType, String stationOrder,
			String stationTemp, String routeType, String routeId,
			String routeIdSub, String routeNumber, String routeNumberSub,
			String routeClass, String routeDirection, String routeArea,
			String distance, String drivingCount, String weekInterval,
			String saturInterval, String holiInterval, String startStationId,
			String startStation, String lastStationId, String lastStation,
			String turnStationId, String turnStation, String routeTemp,
			String alarmTime, String day1, String day2, String day3,
			String day4, String day5, String day6, String day7, String useYn, String scheduleTemp, int sort,
			String regDate, String regSelectDate, String regSelectTime) {
		// Builds the favorites shape, combining station and route fields with the alarm schedule.
		// It is the only constructor that sets alarmTime, day1 to day7, useYn and scheduleTemp,
		// but it leaves the six schedule times, company, tel, fax and the coordinates at their
		// defaults.
		super();
		this.id = id;
		this.viewName = viewName;
		this.region = region;
		this.stationId = stationId;
		this.stationIdSub = stationIdSub;
		this.stationQr = stationQr;
		this.stationName = stationName;
		this.stationArea = stationArea;
		this.stationType = stationType;
		this.stationOrder = stationOrder;
		this.stationTemp = stationTemp;
		this.routeType = routeType;
		this.routeId = routeId;
		this.routeIdSub = routeIdSub;
		this.routeNumber = routeNumber;
		this.routeNumberSub = routeNumberSub;
		this.routeClass = routeClass;
		this.routeDirection = routeDirection;
		this.routeArea = routeArea;
		this.distance = distance;
		this.drivingCount = drivingCount;
		this.weekInterval = weekInterval;
		this.saturInterval = saturInterval;
		this.holiInterval = holiInterval;
		this.startStationId = startStationId;
		this.startStation = startStation;
		this.lastStationId = lastStationId;
		this.lastStation = lastStation;
		this.turnStationId = turnStationId;
		this.turnStation = turnStation;
		this.routeTemp = routeTemp;
		// The alarm time and the seven day values are stored as text with no format or range
		// check.
		this.alarmTime = alarmTime;
		this.day1 = day1;
		this.day2 = day2;
		this.day3 = day3;
		this.day4 = day4;
		this.day5 = day5;
		this.day6 = day6;
		this.day7 = day7;
		// useYn and scheduleTemp are stored exactly as passed, including null.
		this.useYn = useYn;
		this.scheduleTemp = scheduleTemp;
		this.sort = sort;
		this.regDate = regDate;
		this.regSelectDate = regSelectDate;
		this.regSelectTime = regSelectTime;
	}


	/**
	 * 인근 정류장 생성자
	 */
	public BaseVo(String region, String stationId,
			String stationIdSub, String stationQr, String stationName,
			String stationArea, String stationType, double latX, double longY, String stationTemp, double stationDistance) {
		// Builds the nearby-station shape; it is the only constructor whose first parameter is a
		// String, and it takes no id or registration values, so id stays 0 and regDate,
		// regSelectDate and regSelectTime stay null. The trig fields are not filled, so they stay
		// 0.0 even though latX and longY are set.
		super();
		this.region = region;
		this.stationId = stationId;
		this.stationIdSub = stationIdSub;
		this.stationQr = stationQr;
		this.stationName = stationName;
		this.stationArea = stationArea;
		this.stationType = stationType;
		this.stationTemp = stationTemp;
		this.latX = latX;
		this.longY = longY;
		// The distance is supplied by the caller and not checked against the coordinates stored
		// just above.
		this.stationDistance = stationDistance;
	}


	/**
	 * Each getter returns its field unchanged, with no null check or substitute value, so a field
	 * the chosen constructor did not set comes back null, or 0 or 0.0 for primitives.
	 */
	public String getAlarmTime() {
		return alarmTime;
	}


	public String getArrivalTime1() {
		return arrivalTime1;
	}


	public String getArrivalTime2() {
		return arrivalTime2;
	}


	public String getCompany() {
		return company;
	}


	/**
	 * Returns the stored value, not a cosine computed from getLatX; the two can disagree if only
	 * one was updated.
	 */
	public double getCosLatX() {
		return cosLatX;
	}


	public double getCosLongY() {
		return cosLongY;
	}


	public String getCurrentPosition1() {
		return currentPosition1;
	}


	public String getCurrentPosition2() {
		return currentPosition2;
	}


	/**
	 * Each day getter returns its own field; the seven are unrelated as far as this class goes.
	 */
	public String getDay1() {
		return day1;
	}


	public String getDay2() {
		return day2;
	}


	public String getDay3() {
		return day3;
	}


	public String getDay4() {
		return day4;
	}


	public String getDay5() {
		return day5;
	}


	public String getDay6() {
		return day6;
	}


	public String getDay7() {
		return day7;
	}


	/**
	 * Returns the raw text; a value such as "12.5" stays a String and must be parsed by the
	 * caller.
	 */
	public String getDistance() {
		return distance;
	}


	public String getDrivingCount() {
		return drivingCount;
	}


	public String getDrivingYn() {
		return drivingYn;
	}


	public String getErrorMessage() {
		return errorMessage;
	}


	public String getErrorMessage1() {
		return errorMessage1;
	}


	public String getErrorMessage2() {
		return errorMessage2;
	}


	public String getErrorType() {
		return errorType;
	}
	


	public String getErrorType1() {
		return errorType1;
	}


	public String getErrorType2() {
		return errorType2;
	}


	public String getFax() {
		return fax;
	}



	public String getHoliInterval() {
		return holiInterval;
	}


	public String getHoliLastTime() {
		return holiLastTime;
	}


	public String getHoliStartTime() {
		return holiStartTime;
	}


	/**
	 * Returns 0 for instances built without an id.
	 */
	public int getId() {
		return id;
	}


	public String getIsLast1() {
		return isLast1;
	}


	public String getIsLast2() {
		return isLast2;
	}


	public String getLastStation() {
		return lastStation;
	}


	public String getLastStationId() {
		return lastStationId;
	}


	/**
	 * Returns 0.0 when no coordinate was ever stored, for example after the route constructor.
	 */
	public double getLatX() {
		return latX;
	}


	/**
	 * Returns the stored list object itself, not a copy, or null if none was set; adding to or
	 * removing from it changes this instance's list.
	 */
	public ArrayList<BaseVo> getList() {
		return list;
	}


	public double getLongY() {
		return longY;
	}


	public String getRegDate() {
		return regDate;
	}


	public String getRegSelectDate() {
		return regSelectDate;
	}


	public String getRegSelectTime() {
		return regSelectTime;
	}


	public String getRegion() {
		return region;
	}


	public String getRemainSeatCnt1() {
		return remainSeatCnt1;
	}


	public String getRemainSeatCnt2() {
		return remainSeatCnt2;
	}


	public String getRouteArea() {
		return routeArea;
	}


	public String getRouteCategory1() {
		return routeCategory1;
	}


	public String getRouteCategory2() {
		return routeCategory2;
	}


	public String getRouteClass() {
		return routeClass;
	}


	public String getRouteDestName() {
		return routeDestName;
	}


	public String getRouteDiff() {
		return routeDiff;
	}


	public String getRouteDirection() {
		return routeDirection;
	}


	public String getRouteId() {
		return routeId;
	}


	public String getRouteIdSub() {
		return routeIdSub;
	}


	public String getRouteInfo() {
		return routeInfo;
	}


	public String getRouteNumber() {
		return routeNumber;
	}


	public String getRouteNumberSub() {
		return routeNumberSub;
	}


	public String getRouteTemp() {
		return routeTemp;
	}


	public String getRouteType() {
		return routeType;
	}


	public String getSaturInterval() {
		return saturInterval;
	}


	public String getSaturLastTime() {
		return saturLastTime;
	}


	public String getSaturStartTime() {
		return saturStartTime;
	}
	
	


	public String getSaveKey() {
		return saveKey;
	}


	public String getSaveType() {
		return saveType;
	}


	public String getScheduleTemp() {
		return scheduleTemp;
	}


	public String getSectionId() {
		return sectionId;
	}


	public double getSinLatX() {
		return sinLatX;
	}


	public double getSinLongY() {
		return sinLongY;
	}


	/**
	 * Returns 0 when no constructor or setter supplied a sort value.
	 */
	public int getSort() {
		return sort;
	}


	public String getStartStation() {
		return startStation;
	}


	public String getStartStationId() {
		return startStationId;
	}


	public String getStationArea() {
		return stationArea;
	}


	public String getStationDiff() {
		return stationDiff;
	}


	/**
	 * Non-zero only after the nearby-station constructor or setStationDistance.
	 */
	public double getStationDistance() {
		return stationDistance;
	}


	public String getStationId() {
		return stationId;
	}


	public String getStationIdSub() {
		return stationIdSub;
	}


	public String getStationName() {
		return stationName;
	}


	public String getStationName1() {
		return stationName1;
	}


	public String getStationName2() {
		return stationName2;
	}


	public String getStationOrder() {
		return stationOrder;
	}


	public String getStationQr() {
		return stationQr;
	}


	public String getStationTemp() {
		return stationTemp;
	}


	public String getStationType() {
		return stationType;
	}


	public String getStopFlag1() {
		return stopFlag1;
	}


	public String getStopFlag2() {
		return stopFlag2;
	}


	public String getTel() {
		return tel;
	}


	public String getTurnStation() {
		return turnStation;
	}


	public String getTurnStationId() {
		return turnStationId;
	}

	
	/**
	 * Returns null unless setUpDown or a direct assignment supplied a value.
	 */
	public String getUpDown() {
		return upDown;
	}


	public String getUseYn() {
		return useYn;
	}


	public String getVehicleId1() {
		return vehicleId1;
	}


	public String getVehicleId2() {
		return vehicleId2;
	}


	public String getVehicleNumber1() {
		return vehicleNumber1;
	}


	public String getVehicleNumber2() {
		return vehicleNumber2;
	}


	public String getViewName() {
		return viewName;
	}


	public String getWeekInterval() {
		return weekInterval;
	}


	public String getWeekLastTime() {
		return weekLastTime;
	}


	public String getWeekStartTime() {
		return weekStartTime;
	}


	/**
	 * Each setter assigns its argument unchanged, accepting null, empty or malformed text, and
	 * updates no other field.
	 */
	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}


	public void setArrivalTime1(String arrivalTime1) {
		this.arrivalTime1 = arrivalTime1;
	}


	public void setArrivalTime2(String arrivalTime2) {
		this.arrivalTime2 = arrivalTime2;
	}


	public void setCompany(String company) {
		this.company = company;
	}


	/**
	 * Sets only this trig value; latX and the other trig fields are left as they were.
	 */
	public void setCosLatX(double cosLatX) {
		this.cosLatX = cosLatX;
	}


	public void setCosLongY(double cosLongY) {
		this.cosLongY = cosLongY;
	}


	public void setCurrentPosition1(String currentPosition1) {
		this.currentPosition1 = currentPosition1;
	}


	public void setCurrentPosition2(String currentPosition2) {
		this.currentPosition2 = currentPosition2;
	}


	public void setDay1(String day1) {
		this.day1 = day1;
	}


	public void setDay2(String day2) {
		this.day2 = day2;
	}


	public void setDay3(String day3) {
		this.day3 = day3;
	}


	public void setDay4(String day4) {
		this.day4 = day4;
	}


	public void setDay5(String day5) {
		this.day5 = day5;
	}


	public void setDay6(String day6) {
		this.day6 = day6;
	}


	public void setDay7(String day7) {
		this.day7 = day7;
	}


	public void setDistance(String distance) {
		this.distance = distance;
	}


	public void setDrivingCount(String drivingCount) {
		this.drivingCount = drivingCount;
	}


	public void setDrivingYn(String drivingYn) {
		this.drivingYn = drivingYn;
	}


	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


	public void setErrorMessage1(String errorMessage1) {
		this.errorMessage1 = errorMessage1;
	}


	public void setErrorMessage2(String errorMessage2) {
		this.errorMessage2 = errorMessage2;
	}


	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}


	public void setErrorType1(String errorType1) {
		this.errorType1 = errorType1;
	}


	public void setErrorType2(String errorType2) {
		this.errorType2 = errorType2;
	}


	public void setFax(String fax) {
		this.fax = fax;
	}

	


	public void setHoliInterval(String holiInterval) {
		this.holiInterval = holiInterval;
	}


	public void setHoliLastTime(String holiLastTime) {
		this.holiLastTime = holiLastTime;
	}


	public void setHoliStartTime(String holiStartTime) {
		this.holiStartTime = holiStartTime;
	}


	public void setId(int id) {
		this.id = id;
	}


	public void setIsLast1(String isLast1) {
		this.isLast1 = isLast1;
	}


	public void setIsLast2(String isLast2) {
		this.isLast2 = isLast2;
	}


	public void setLastStation(String lastStation) {
		this.lastStation = lastStation;
	}


	public void setLastStationId(String lastStationId) {
		this.lastStationId = lastStationId;
	}


	/**
	 * Changes only latX; cosLatX and sinLatX keep their earlier values unless their own setters
	 * are called too.
	 */
	public void setLatX(double latX) {
		this.latX = latX;
	}


	/**
	 * Stores the reference passed in, so the caller and this instance share one list, and passing
	 * null clears it.
	 */
	public void setList(ArrayList<BaseVo> list) {
		this.list = list;
	}


	public void setLongY(double longY) {
		this.longY = longY;
	}


	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}


	public void setRegSelectDate(String regSelectDate) {
		this.regSelectDate = regSelectDate;
	}


	public void setRegSelectTime(String regSelectTime) {
		this.regSelectTime = regSelectTime;
	}


	public void setRegion(String region) {
		this.region = region;
	}


	public void setRemainSeatCnt1(String remainSeatCnt1) {
		this.remainSeatCnt1 = remainSeatCnt1;
	}


	public void setRemainSeatCnt2(String remainSeatCnt2) {
		this.remainSeatCnt2 = remainSeatCnt2;
	}


	public void setRouteArea(String routeArea) {
		this.routeArea = routeArea;
	}


	public void setRouteCategory1(String routeCategory1) {
		this.routeCategory1 = routeCategory1;
	}


	public void setRouteCategory2(String routeCategory2) {
		this.routeCategory2 = routeCategory2;
	}


	public void setRouteClass(String routeClass) {
		this.routeClass = routeClass;
	}


	public void setRouteDestName(String routeDestName) {
		this.routeDestName = routeDestName;
	}


	public void setRouteDiff(String routeDiff) {
		this.routeDiff = routeDiff;
	}


	public void setRouteDirection(String routeDirection) {
		this.routeDirection = routeDirection;
	}


	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}


	public void setRouteIdSub(String routeIdSub) {
		this.routeIdSub = routeIdSub;
	}


	public void setRouteInfo(String routeInfo) {
		this.routeInfo = routeInfo;
	}


	public void setRouteNumber(String routeNumber) {
		this.routeNumber = routeNumber;
	}


	public void setRouteNumberSub(String routeNumberSub) {
		this.routeNumberSub = routeNumberSub;
	}


	public void setRouteTemp(String routeTemp) {
		this.routeTemp = routeTemp;
	}


	public void setRouteType(String routeType) {
		this.routeType = routeType;
	}


	public void setSaturInterval(String saturInterval) {
		this.saturInterval = saturInterval;
	}


	public void setSaturLastTime(String saturLastTime) {
		this.saturLastTime = saturLastTime;
	}


	public void setSaturStartTime(String saturStartTime) {
		this.saturStartTime = saturStartTime;
	}


	public void setSaveKey(String saveKey) {
		this.saveKey = saveKey;
	}


	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}


	public void setScheduleTemp(String scheduleTemp) {
		this.scheduleTemp = scheduleTemp;
	}


	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}


	public void setSinLatX(double sinLatX) {
		this.sinLatX = sinLatX;
	}


	public void setSinLongY(double sinLongY) {
		this.sinLongY = sinLongY;
	}


	/**
	 * Accepts any int, including negatives; nothing here reorders other instances.
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}


	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}


	public void setStartStationId(String startStationId) {
		this.startStationId = startStationId;
	}


	public void setStationArea(String stationArea) {
		this.stationArea = stationArea;
	}


	public void setStationDiff(String stationDiff) {
		this.stationDiff = stationDiff;
	}


	/**
	 * Accepts any double and does not recompute from the coordinates.
	 */
	public void setStationDistance(double stationDistance) {
		this.stationDistance = stationDistance;
	}


	public void setStationId(String stationId) {
		this.stationId = stationId;
	}


	public void setStationIdSub(String stationIdSub) {
		this.stationIdSub = stationIdSub;
	}


	public void setStationName(String stationName) {
		this.stationName = stationName;
	}


	public void setStationName1(String stationName1) {
		this.stationName1 = stationName1;
	}


	public void setStationName2(String stationName2) {
		this.stationName2 = stationName2;
	}


	public void setStationOrder(String stationOrder) {
		this.stationOrder = stationOrder;
	}


	public void setStationQr(String stationQr) {
		this.stationQr = stationQr;
	}


	public void setStationTemp(String stationTemp) {
		this.stationTemp = stationTemp;
	}


	public void setStationType(String stationType) {
		this.stationType = stationType;
	}


	public void setStopFlag1(String stopFlag1) {
		this.stopFlag1 = stopFlag1;
	}


	public void setStopFlag2(String stopFlag2) {
		this.stopFlag2 = stopFlag2;
	}


	public void setTel(String tel) {
		this.tel = tel;
	}


	public void setTurnStation(String turnStation) {
		this.turnStation = turnStation;
	}


	public void setTurnStationId(String turnStationId) {
		this.turnStationId = turnStationId;
	}

	
	public void setUpDown(String upDown) {
		this.upDown = upDown;
	}


	/**
	 * Stored as given; no particular values are enforced.
	 */
	public void setUseYn(String useYn) {
		this.useYn = useYn;
	}


	public void setVehicleId1(String vehicleId1) {
		this.vehicleId1 = vehicleId1;
	}


	public void setVehicleId2(String vehicleId2) {
		this.vehicleId2 = vehicleId2;
	}


	public void setVehicleNumber1(String vehicleNumber1) {
		this.vehicleNumber1 = vehicleNumber1;
	}


	public void setVehicleNumber2(String vehicleNumber2) {
		this.vehicleNumber2 = vehicleNumber2;
	}


	public void setViewName(String viewName) {
		this.viewName = viewName;
	}


	public void setWeekInterval(String weekInterval) {
		this.weekInterval = weekInterval;
	}


	public void setWeekLastTime(String weekLastTime) {
		this.weekLastTime = weekLastTime;
	}


	public void setWeekStartTime(String weekStartTime) {
		this.weekStartTime = weekStartTime;
	}


	/**
	 * Builds one line by string concatenation, so null fields print as "null" and doubles use
	 * Java's default formatting, for example latX=37.5. It leaves out upDown, errorType,
	 * errorMessage, errorType1, errorType2, errorMessage1, errorMessage2, routeInfo and list, so
	 * those never appear and items held in list are not printed.
	 */
	@Override
	public String toString() {
		return "BaseVo [id=" + id + ", region=" + region + ", routeType="
				+ routeType + ", routeId=" + routeId + ", routeIdSub="
				+ routeIdSub + ", routeNumber=" + routeNumber
				+ ", routeNumberSub=" + routeNumberSub + ", routeClass="
				+ routeClass + ", routeDirection=" + routeDirection
				+ ", routeArea=" + routeArea + ", distance=" + distance
				+ ", drivingCount=" + drivingCount + ", weekInterval="
				+ weekInterval + ", saturInterval=" + saturInterval
				+ ", holiInterval=" + holiInterval + ", startStationId="
				+ startStationId + ", startStation=" + startStation
				+ ", lastStationId=" + lastStationId + ", lastStation="
				+ lastStation + ", turnStationId=" + turnStationId
				+ ", turnStation=" + turnStation + ", weekStartTime="
				+ weekStartTime + ", weekLastTime=" + weekLastTime
				+ ", saturStartTime=" + saturStartTime + ", saturLastTime="
				+ saturLastTime + ", holiStartTime=" + holiStartTime
				+ ", holiLastTime=" + holiLastTime + ", company=" + company
				+ ", tel=" + tel + ", fax=" + fax + ", useYn=" + useYn
				+ ", routeTemp=" + routeTemp + ", regDate=" + regDate
				+ ", regSelectDate=" + regSelectDate + ", regSelectTime="
				+ regSelectTime + ", stationOrder=" + stationOrder
				+ ", drivingYn=" + drivingYn + ", stationName1=" + stationName1
				+ ", stationName2=" + stationName2 + ", arrivalTime1="
				+ arrivalTime1 + ", arrivalTime2=" + arrivalTime2
				+ ", currentPosition1=" + currentPosition1
				+ ", currentPosition2=" + currentPosition2 + ", vehicleId1="
				+ vehicleId1 + ", vehicleId2=" + vehicleId2
				+ ", vehicleNumber1=" + vehicleNumber1 + ", vehicleNumber2="
				+ vehicleNumber2 + ", routeCategory1=" + routeCategory1
				+ ", routeCategory2=" + routeCategory2 + ", isLast1=" + isLast1
				+ ", isLast2=" + isLast2 + ", stopFlag1=" + stopFlag1
				+ ", stopFlag2=" + stopFlag2 + ", remainSeatCnt1="
				+ remainSeatCnt1 + ", remainSeatCnt2=" + remainSeatCnt2
				+ ", routeDestName=" + routeDestName + ", routeDiff="
				+ routeDiff + ", stationId=" + stationId + ", stationIdSub="
				+ stationIdSub + ", stationQr=" + stationQr + ", stationName="
				+ stationName + ", stationArea=" + stationArea
				+ ", stationType=" + stationType + ", latX=" + latX + ", longY="
				+ longY + ", cosLatX=" + cosLatX + ", sinLatX=" + sinLatX
				+ ", cosLongY=" + cosLongY + ", sinLongY=" + sinLongY
				+ ", stationTemp=" + stationTemp + ", sectionId=" + sectionId
				+ ", stationDiff=" + stationDiff + ", stationDistance="
				+ stationDistance + ", saveType=" + saveType + ", saveKey="
				+ saveKey + ", viewName=" + viewName + ", sort=" + sort
				+ ", alarmTime=" + alarmTime + ", day1=" + day1 + ", day2="
				+ day2 + ", day3=" + day3 + ", day4=" + day4 + ", day5="
				+ day5 + ", day6=" + day6 + ", day7=" + day7 + ", scheduleTemp="
				+ scheduleTemp + "]";
	}
}
