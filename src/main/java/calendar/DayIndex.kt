/*
 * Gives today's local day number, which the tests use in today's key.
 */
package calendar

import java.time.LocalDate

class DayIndex {
    // Today's count of days since the epoch, in the local time zone.
    fun dayNumber(): Int = LocalDate.now().toEpochDay().toInt()
}
