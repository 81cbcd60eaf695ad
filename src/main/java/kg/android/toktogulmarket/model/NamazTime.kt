/*
 * Holds one named time, kept as a string, with a flag marking whether it is active.
 */
package kg.android.toktogulmarket.model

data class NamazTime (
        val time : String,
        val name : String,
        val active : Boolean
)
