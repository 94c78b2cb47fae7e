/*
 * Lists the swipe directions that can be allowed: all, right, left or none.
 */
package br.com.evbevio.util.widget

enum class SwipeDirection {
    ALL,
    RIGHT,
    LEFT,
    NONE
}
