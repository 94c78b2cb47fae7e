package br.com.evbevio.util

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Item decoration with equal spacing along directions.
 * The decoration provides also custom display mode where it's possible to set any size value for
 * the spacing
 * @param spacing the spacing in pixels
 * @param displayMode the display mode
 *
 * @see displayMode
 */
class EqualSpacingItemDecoration(private val spacing: Int,
                                 private var displayMode: Int = -1) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val childAdapterPosition = parent.getChildViewHolder(view).adapterPosition
        // This is the total item count, used by the branches to spot the last item or last row.
        val lastPosition = state.itemCount
        val layoutManager = parent.layoutManager!!
        setSpacingForDirection(outRect, layoutManager, childAdapterPosition, lastPosition)
    }

    /**
     * Sets the spacing according to the current layout manager
     */
    private fun setSpacingForDirection(outRect: Rect, layoutManager: RecyclerView.LayoutManager, position: Int, itemCount: Int) {
        // The first resolved mode is stored in displayMode, so later calls keep it even if the
        // layout manager changes.
        displayMode = if (displayMode == -1) resolveDisplayMode(layoutManager) else displayMode
        when (displayMode) {
            HORIZONTAL -> {
                // The first item gets no left offset. The others get spacing on both sides, so
                // neighbours end up 2 * spacing apart.
                if (position == 0) {
                    outRect.left = 0
                    outRect.right = spacing
                } else {
                    outRect.left = spacing
                    outRect.right = spacing
                }
            }

            VERTICAL -> {
                if (position == 0) {
                    outRect.bottom = 0
                } else {
                    outRect.bottom = spacing
                }

                // Every item gets top spacing, and only the last item gets bottom spacing.
                outRect.top = spacing
                outRect.bottom = if (position == itemCount - 1) spacing else 0
            }

            GRID -> {
                // Has no effect unless the layout manager is a GridLayoutManager.
                if (layoutManager is GridLayoutManager) {
                    val cols = layoutManager.spanCount
                    // Rounded up. With 7 items and 3 columns, rows is 3, so position 6 gets
                    // bottom spacing, and positions 2 and 5 get right spacing.
                    val rows = (itemCount + cols - 1) / cols
                    outRect.left = spacing
                    outRect.right = if (position % cols == cols - 1) spacing else 0
                    outRect.top = spacing
                    outRect.bottom = if (position / cols == rows - 1) spacing else 0
                }
            }
        }
    }

    /**
     * @param layoutManager the layout manager
     * @return the display mode for the layout manager
     */
    private fun resolveDisplayMode(layoutManager: RecyclerView.LayoutManager): Int {
        // Checked first because a GridLayoutManager can also scroll in a single direction.
        if (layoutManager is GridLayoutManager) {
            return GRID
        }

        return if (layoutManager.canScrollHorizontally()) HORIZONTAL else VERTICAL
    }

    companion object {

        /**
         * Horizontal [androidx.recyclerview.widget.RecyclerView.LayoutManager]
         */
        val HORIZONTAL = RecyclerView.HORIZONTAL

        /**
         * Vertical [androidx.recyclerview.widget.RecyclerView.LayoutManager]
         */
        val VERTICAL = RecyclerView.VERTICAL

        /**
         * Grid [androidx.recyclerview.widget.RecyclerView.LayoutManager]
         */
        val GRID = 2
    }
}
