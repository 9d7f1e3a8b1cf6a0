/*
 * Add carries the whole word, while Remove carries only the id that the receiver keys on.
 */
package core

// Changes to the bookmarked words; position is the word's place in the sender's list, or -1.
sealed class ComponentEvents {
    class Add(val position: Int, val word: Word) : ComponentEvents()

    class Remove(val position: Int, val id: Int) : ComponentEvents()
}
