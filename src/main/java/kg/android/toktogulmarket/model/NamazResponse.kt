/*
 * Groups a title, date and day label with that day's list of NamazTime entries.
 */
package kg.android.toktogulmarket.model

data class NamazResponse (
        val title : String,
        val date : String,
        val day : String,
        val times : ArrayList<NamazTime>
)
