/*
 * Implemented by the screen that hosts components, such as MainActivity.
 */
package core

// Receives the events that a component sends to the screen hosting it.
interface ComponentBox {
    fun dispatch(event: ComponentEvents)
}
