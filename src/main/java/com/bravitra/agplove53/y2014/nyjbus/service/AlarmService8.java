package com.bravitra.agplove53.y2014.nyjbus.service;

/**
 * One arrival alarm slot. StationRealDialog starts it when no instance of this class is
 * running, with the alarm extras and ALARM_SERVICE_CLASS_NAME set to 988888.
 * The same body as AlarmServiceSchedule8; only the class (compared by name) differs.
 */
public class AlarmService8 extends AlarmServiceSchedule8 {
}
