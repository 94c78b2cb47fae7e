/*
 * A ViewPager that filters touch events by an allowed swipe direction before handing them to the
 * normal paging logic, and offers one-step animated page moves. Both touch overrides consult the
 * same check, which remembers the x position where each gesture starts.
 */
package br.com.evbevio.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import br.com.evbevio.util.widget.SwipeDirection

class StratefyViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

  private var initialXValue = 0f

  private var enabledSwipe = true

  /**
   * Changed only through setAllowedSwipeDirection; by default every direction is allowed.
   */
  private var direction = SwipeDirection.ALL

  override fun onTouchEvent(event: MotionEvent): Boolean {
    return if (isSwipeAllowed(event)) {
      super.onTouchEvent(event)
    } else false
  }

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    return if (isSwipeAllowed(event)) {
      super.onInterceptTouchEvent(event)
    } else false
  }

  /**
   * For example, a touch down at x=100 followed by a move to x=140 gives diffX 40, so the move is
   * rejected under RIGHT and passes under LEFT. Actions other than down and move, such as
   * ACTION_UP, pass through.
   */
  private fun isSwipeAllowed(event: MotionEvent): Boolean {
    if (direction === SwipeDirection.ALL) return true
    if (direction === SwipeDirection.NONE) return false //disable any swipe
    if (event.action == MotionEvent.ACTION_DOWN) {
      // Stored so later ACTION_MOVE events of the same gesture can be compared with it; it is
      // updated only when the direction is neither ALL nor NONE.
      initialXValue = event.x
      return true
    }
    if (event.action == MotionEvent.ACTION_MOVE) {
      try {
        val diffX = event.x - initialXValue
        if (diffX > 0 && direction === SwipeDirection.RIGHT) {
          return false
        } else if (diffX < 0 && direction === SwipeDirection.LEFT) {
          return false
        }
      } catch (e: java.lang.Exception) {
        e.printStackTrace()
      }
    }
    return true
  }

  fun setAllowedSwipeDirection(direction: SwipeDirection) {
    this.direction = direction
  }

  fun nextPage() {
    setCurrentItem(this.currentItem + 1, true)
  }

  fun previusPage() {
    // This stops the index from going below 0; nextPage does no bounds check of its own.
    if (this.currentItem > 0)
      setCurrentItem(this.currentItem - 1, true)
  }
}
