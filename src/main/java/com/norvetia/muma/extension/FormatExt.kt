/*
 * Turns epoch milliseconds, Date values and second counts into display strings and back, using
 * SimpleDateFormat and Calendar in the device's default time zone and locale. Every call builds
 * its own formatter and reads the clock anew, so no state is shared between calls. Extension
 * functions hold the logic, and same-named top-level wrappers marked @JvmName forward to them for
 * Java callers.
 */
package com.norvetia.muma.extension

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter

fun getTime(date: Date): String {
  return SimpleDateFormat("yyyy/MM/dd").format(date)
}

fun String.getTimeLong(): Long {
  val timeLong = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this)
  return timeLong.time
}

/**
 * String.getTimeLong compiles to a static method taking one String, which is the same JVM
 * signature as this wrapper, so the wrapper needs its own JVM name; the other wrappers here follow
 * the same rule.
 */
@JvmName("getTimeLongOf")
fun getTimeLong(s: String) = s.getTimeLong()

fun getDateAndWeek(isNewLine: Boolean = false): String {
  val date = Date()
  val week = getWeekOfDate(date)
  return SimpleDateFormat("yyyy/MM/dd").format(date) + if (isNewLine) " \n" + week else week;
}

fun getDate(): String {
  val date = Date()
  return SimpleDateFormat("yyyy/MM/dd").format(date)
}

fun getWeek(): String {
  return getWeekOfDate(Date())
}



fun getWeekOfDate(date: Date): String {
  val calendar = Calendar.getInstance()
  calendar.setTime(date)
  // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting one indexes this
  // Sunday-first array from 0 to 6.
  val j = calendar.get(Calendar.DAY_OF_WEEK) - 1
  val langList = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
  return langList[j]
}

/**
 * 获取当前周
 */
fun getCurrentWeek(): String {
  return getWeekOfDate(Date())
}

val currentWeek: String
  /**
   * Renamed because the getter's default JVM name, getCurrentWeek, would clash with the function
   * of that name; currentYear and currentDate do the same.
   */
  @JvmName("currentWeekValue") get() = getCurrentWeek()

/**
 * 获取yyyy格式
 */
fun getCurrentYear(): String {
  val date = Date()
  val format = SimpleDateFormat("yyyy")
  return format.format(date)
}

val currentYear: String
  @JvmName("currentYearValue") get() = getCurrentYear()

/**
 * 获取MM/dd格式
 */
fun getCurrentDate(): String {
  val date = Date()
  val format = SimpleDateFormat("MM/dd")
  return format.format(date)
}

val currentDate: String
  @JvmName("currentDateValue") get() = getCurrentDate()

fun Long.getRecentTimeFormat(): String {
  val currentTime = Date().time
  val time = Date(this)
  val diffValue = currentTime - time.time
  // A difference of a day or more gives a date. From one hour up to a day gives truncated hours,
  // so 5,400,000 ms shows 1. From 60,001 ms to just under an hour gives minutes. Everything else
  // takes the else branch, including exactly 60,000 ms and the negative differences from future
  // times.
  return when {
    diffValue >= 3600 * 24 * 1000-> {//超过1天
      return SimpleDateFormat("yyyy-MM-dd").format(time)
    }
    (3600 * 1000 <= diffValue) && (3600 * 24 * 1000 - 1 >= diffValue)-> {
      return "${diffValue / (3600 * 1000)}小时前"
    }
    (60 * 1000 + 1 <= diffValue) && (60 * 60 * 1000 - 1 >= diffValue)-> {
      return "${diffValue / (60 * 1000)}" + " 分钟前"
    }
    else -> {
      return "刚刚"
    }
  }
}

@JvmName("getRecentTimeFormatOf")
fun getRecentTimeFormat(l: Long) = l.getRecentTimeFormat()

fun Long.getRecentTimeFormat1(): String {
  val currentTime = Date().time
  val time = Date(this)
  val diffValue = currentTime - time.time
  return when {
    diffValue >= 3600 * 24 * 1000-> {//超过1天
      return SimpleDateFormat("MM/dd").format(time)
    }
    (3600 * 1000 <= diffValue) && (3600 * 24 * 1000 - 1 >= diffValue)-> {
      return "${diffValue / (3600 * 1000)}小时前"
    }
    (60 * 1000 + 1 <= diffValue) && (60 * 60 * 1000 - 1 >= diffValue)-> {
      return "${diffValue / (60 * 1000)}" + " 分钟前"
    }
    else -> {
      return "刚刚"
    }
  }
}

@JvmName("getRecentTimeFormat1Of")
fun getRecentTimeFormat1(l: Long) = l.getRecentTimeFormat1()

fun Long.getTimeFormat(): String {
  return SimpleDateFormat("yyyy/MM/dd").format(Date(this))
}

@JvmName("getTimeFormatOf")
fun getTimeFormat(l: Long) = l.getTimeFormat()

fun Long.getRecentContactFormat(): String {
  val time = Date(this)
  val today = Calendar.getInstance();
  today.set(Calendar.HOUR_OF_DAY, 0)//时
  today.set(Calendar.MINUTE, 0)//分
  today.set(Calendar.SECOND, 0)//秒
  today.set(Calendar.MILLISECOND, 0)
  val s = today.getTime()
  val t = s.getTime()
  val yesterday = t - 86400000
  val lastyesterday = Date(yesterday)
  // Times from midnight today onward, future ones included, count as today; times in the 24 hours
  // before that midnight count as yesterday; older ones take the month-day branch.
  return when {
    !time.before(s) -> {
      //今天
      return "今天 ${time.getHAndM()}"
    }
    !time.before(lastyesterday) -> "昨天 ${time.getHAndM()}"
    else -> {
      // Converting to Int drops leading zeros, so 7 March at 14:05 shows as 3-7 14:05.
      val dayStr = SimpleDateFormat("dd").format(Date(this)).toInt()
      val monthStr = SimpleDateFormat("MM").format(Date(this)).toInt()
      return "$monthStr-$dayStr ${time.getHAndM()}"
    }
  }
}


fun Date.getHAndM(): String {
  return SimpleDateFormat("HH:mm").format(this)
}

fun Int.timeFormat(): String {
  // 3725 seconds gives 1:02:05, while 125 seconds, under an hour, gives 02:05 with no hour field.
  val hour = this / 3600
  return if (hour > 0) Formatter().format(
      "%d:%02d:%02d",
      hour,
      this / 60 % 60,
      this % 60
  ).toString() else Formatter().format(
      "%02d:%02d",
      this / 60 % 60, this % 60
  ).toString()
}

@JvmName("timeFormatOf")
fun timeFormat(seconds: Int) = seconds.timeFormat()

fun String.getFormat(char: String, toChar: String): String {
  // Splitting on char and rejoining with toChar replaces every occurrence, so "a,b,c" with "," and
  // "-" gives "a-b-c".
  val strArray = this.split(char).toTypedArray()
  var str = ""
  for (i in strArray.indices) {
    str += strArray[i]
    if (i != strArray.size - 1) {
      str += toChar
    }
  }
  return str;
}

@JvmName("getFormatOf")
fun getFormat(s: String, char: String, toChar: String) = s.getFormat(char, toChar)

fun Int.getTimeFormat(): String {
  // Minutes are not capped at 59, so 3725 gives 62:05.
  val minutes = this/60
  val seconds = this%60
  val minutesFormat = if (minutes>9) "$minutes" else "0$minutes"
  val secondsFormat = if (seconds>9) "$seconds" else "0$seconds"
  return "$minutesFormat:$secondsFormat"
}

fun String.getFormatInt(): Int {
  val split = this.split(":")
  // Reverses Int.getTimeFormat, so 10:05 gives 605; text without a colon throws.
  return split[0].toInt()*60 + split[1].toInt()
}
