/*
 * Turns a past timestamp into a relative label (just now, minutes, hours or days ago, yesterday,
 * the day before, or a date) in three variants. updateBean fills a TimeBean and also sets its
 * refresh delay. formatMoment works on a Date. formatTimeString works on a string and stops at one
 * week. Each variant measures against the current system clock. Strings are parsed as yyyy-MM-dd
 * HH:mm:ss.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.time;

import com.zaltatro.shortvideo.common.util.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 计算moment显示的时间差, 单例
 *
 */

public class TimeFormatter {

	/**
	 * Millisecond units; DAY is 86,400,000, which still fits in an int.
	 */
	private final int SECOND = 1000;
	private final int MINUTE = SECOND * 60;
	private final int HOUR = MINUTE * 60;
	private final int DAY = HOUR * 24;

	/**
	 * 使用静态内部类 初始化
	 */
	private static class Holder {
		/**
		 * Created on the first getInstance call; class initialization makes that creation
		 * thread-safe.
		 */
		private static final TimeFormatter INSTANCE = new TimeFormatter();
	}

	/**
	 * 获取该类的单例
	 * @return TimeFormatter 实例
     */
	public static TimeFormatter getInstance() {
		return Holder.INSTANCE;
	}

	private TimeFormatter() { }

	/**
	 * 供 {@link TimeBean} 更新宿主
	 * @param map 需要更新的 Model
	 * @return 是否已更新
	 */
	public boolean updateBean(TimeBean map) {
		// Returns false without touching the bean while its refresh window has not elapsed.
		if (!map.isDue(System.currentTimeMillis())) return false;
		// Stays 0 when parsing fails or the time is in the future, so the bean is due again on the
		// very next call.
		long dstNextTask = 0;
		String momentString = "";
		// If parsing fails, the bean receives an empty string.
		Date momentDate = parseDate(map.getTimeString(), "yyyy-MM-dd HH:mm:ss");
		if (momentDate != null) {
			Date now = new Date();
			// moment dst 到现在多少时间
			long now_dst = now.getTime() - momentDate.getTime();
			if (DebugLog.debug) {
				DebugLog.infoTag("PastTime", "moment dst:" + now_dst);
			}
			if (now_dst < 0) {
				momentString= formatDate(momentDate,"yyyy-MM-dd");
			} else if (now_dst < 30 * SECOND) {
				momentString= "刚刚";
				// The delay until the label changes, e.g. 10 s old means recheck in 20 s.
				dstNextTask = 30 * SECOND - now_dst;
			} else if (now_dst < MINUTE) {
				momentString= "1分钟前";
				dstNextTask = MINUTE - now_dst;
			} else if (now_dst < HOUR) {
				momentString= now_dst / MINUTE + "分钟前";
				// E.g. 150 s old gives 2 minutes, with a recheck in 30 s when it turns 3.
				dstNextTask = MINUTE - now_dst % MINUTE;
			} else if (now_dst < DAY) {
				momentString= now_dst / HOUR + "小时前";
				dstNextTask = HOUR - now_dst % HOUR;
			} else if (now_dst < 2 * DAY) {
				// getDay gives 0 for Sunday to 6 for Saturday; shifting early-week days by 7
				// handles the wrap, e.g. now Monday (1→8) and moment Sunday (0→7) differ by 1,
				// giving yesterday.
				int now_day = now.getDay();
				int moment_day = momentDate.getDay();
				if (now_day <= 2) {
					now_day += 7;
					if (moment_day <= 2) {
						moment_day += 7;
					}
				}
				if (now_day - moment_day == 1) {
					momentString= "昨天";
				} else {
					momentString= "前天";
				}
				dstNextTask = DAY - now_dst % DAY;
			} else if (now_dst < 10 * DAY) {
				momentString= now_dst / DAY + "天前";
				dstNextTask = DAY - now_dst % DAY;
			} else if (now.getYear() - momentDate.getYear() == 0) {
				momentString= formatDate(momentDate, "MM-dd");
				// Absolute dates no longer change, so a fixed 16-day delay is used.
				dstNextTask = DAY * 16;
			} else {
				momentString= formatDate(momentDate, "yyyy-MM-dd");
				dstNextTask = DAY * 16;
			}
		}
		map.setRefreshRemain(dstNextTask);
		map.setMomentString(momentString);
		return true;
	}

	/**
	 * 格式化 moment 时间显示
	 * @param momentDate Moment 的时间
	 * @return 格式化字符串
     */
	public String formatMoment(Date momentDate) {
		// A null date yields null instead of a label.
		if (momentDate == null) {
			return null;
		}
		Date now = new Date();
		// moment dst 到现在多少时间
		long now_dst = now.getTime() - momentDate.getTime();
		if (DebugLog.debug) {
			DebugLog.infoTag("PastTime", "moment dst:" + now_dst);
		}
		if (now_dst < 0) {
			// Unlike updateBean, dates here use the year, month and day characters instead of
			// dashes.
			return formatDate(momentDate,"yyyy年MM月dd日");
		} else if (now_dst < 30 * SECOND) {
			return "刚刚";
		} else if (now_dst < MINUTE) {
			return "1分钟前";
		} else if (now_dst < HOUR) {
			return now_dst / MINUTE + "分钟前";
		} else if (now_dst < DAY) {
			return now_dst / HOUR + "小时前";
		} else if (now_dst < 2 * DAY) {
			int now_day = now.getDay();
			int moment_day = momentDate.getDay();
			if (now_day <= 2) {
				now_day += 7;
				if (moment_day <= 2) {
					moment_day += 7;
				}
			}
			if (now_day - moment_day == 1) {
				return "昨天";
			} else {
				 return "前天";
			}
		} else if (now_dst < 10 * DAY) {
			return now_dst / DAY + "天前";
		} else if (now.getYear() - momentDate.getYear() == 0) {
			return formatDate(momentDate, "MM月dd日");
		} else {
			return formatDate(momentDate, "yyyy年MM月dd日");
		}
	}

	/**
	 * 格式化 moment 时间显示 带\"前\"
	 * @param timeString 时间串
	 * @return 格式化后字符串
     */
	public String formatTimeString(String timeString) {
		Date momentDate = parseDate(timeString, "yyyy-MM-dd HH:mm:ss");
		// An unparseable string yields null.
		if (momentDate == null) return null;
		Date now = new Date();
		// moment dst 到现在多少时间
		long now_dst = now.getTime() - momentDate.getTime();
		if (DebugLog.debug) {
			DebugLog.infoTag("PastTime", "moment dst:" + now_dst);
		}
		// No future branch: a negative difference also lands here and reads as just now.
		if (now_dst < 30 * SECOND) {
			return "刚刚";
		} else if (now_dst < MINUTE) {
			return "1分钟前";
		} else if (now_dst < HOUR) {
			return now_dst / MINUTE + "分钟前";
		} else if (now_dst < DAY) {
			return now_dst / HOUR + "小时前";
		} else if (now_dst < 2 * DAY) {
			int now_day = now.getDay();
			int moment_day = momentDate.getDay();
			if (now_day <= 2) {
				now_day += 7;
				if (moment_day <= 2) {
					moment_day += 7;
				}
			}
			if (now_day - moment_day == 1) {
				return "昨天";
			} else {
				return "前天";
			}
		} else if (now_dst < 7 * DAY) {
			return now_dst / DAY + "天前";
		} else {
			return "一周前";
		}
	}

	/**
	 * 解析日期
	 * @param time 时间串
	 * @param format 格式
	 * @return 日期实例
     */
	private Date parseDate(String time, String format) {
		// A new formatter on each call keeps SimpleDateFormat's mutable state out of the shared
		// singleton.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		try {
			return dateFormat.parse(time);
		} catch (ParseException e) {
			if (DebugLog.debug) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 格式化
	 * @param date 日期
	 * @param format 格式
	 * @return 返回日期字符串
     */
	private String formatDate(Date date, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date);
	}
}
