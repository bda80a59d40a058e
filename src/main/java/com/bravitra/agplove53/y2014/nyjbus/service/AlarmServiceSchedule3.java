package com.bravitra.agplove53.y2014.nyjbus.service;

/**
 * One schedule slot. AlarmServiceScheduleSwitch starts it when no instance of this class is
 * running, with the alarm extras and ALARM_SERVICE_CLASS_NAME set to 733333.
 * The same body as AlarmServiceSchedule8; only the class (compared by name) differs.
 */
public class AlarmServiceSchedule3 extends AlarmServiceSchedule8 {
}
